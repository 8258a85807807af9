package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class KeyWindow extends PageWindow
{
  private final ConditionRegistry styleSet =
      AppRegistry.getDefaultSet();
  private TreeNode5 selected;
  private JTextField primaryField;
  private JTextField secondaryField;

  private static final String label;

  private static final String[] strings2;

  static
    {
      // Decodes the string table used by this window.
      String[] table = new String[5];
      int tableIndex = 0;
        String data = "";
        int dataLength = "".length();
        char step = '\u0006';
        int pos = -1;
        l1: while (true) {
            if (data.isEmpty()) break;
            int seed = 39;
            pos++;
            String piece = data.substring(pos, pos + step);
            int state = -1;
            while (true) {
                int mode = state;
                int spare = state;
                char[] chars = piece.toCharArray();
                int charCount = chars.length;
                int k = 0;
                int remaining = charCount;
                char[] charsCopy = chars;
                int seedCopy = seed;
                int more;
                if (charCount <= 1) {
                    more = 0;
                } else {
                    more = 1;
                }
                while (true) {
                    if (more != 0) {
                        int left = remaining;
                        char[] chars2 = charsCopy;
                        int seedCopy2 = seedCopy;
                        remaining = left;
                        if (left <= k) {
                            String result = new String(charsCopy).intern();
                            int endIndex = remaining;
                            switch (mode) {
                                case 0:
                                    table[tableIndex++] = result;
                                    if ((pos += step) < dataLength) {
                                        step = data.charAt(pos);
                                        break;
                                    }
                                    strings2 = table;
                                    label = Messages.text(
                                        strings2[2],
                                        TextCase.Sentence);
                                    break l1;
                                default:
                                    table[tableIndex++] = result;
                                    if ((pos += step) < dataLength) {
                                        step = data.charAt(pos);
                                        continue l1;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    step = '\u0007';
                                    pos = -1;
                                    break;
                            }
                            seed = 3;
                            pos++;
                            piece = data.substring(pos, pos + step);
                            state = 0;
                            break;
                        }
                        more = 0;
                        continue;
                    }
                    int keyBase = seedCopy;
                    char[] chars2 = charsCopy;
                    int idx = k;
                    while (true) {
                        char[] out = chars2;
                        int idx2 = idx;
                        int seedKey = keyBase;
                        char ch = chars2[idx];
                        int mask;
                        switch (k % 7) {
                            case 0:
                                mask = 115;
                                break;
                            case 1:
                                mask = 117;
                                break;
                            case 2:
                                mask = 6;
                                break;
                            case 3:
                                mask = 105;
                                break;
                            case 4:
                                mask = 26;
                                break;
                            case 5:
                                mask = 49;
                                break;
                            default:
                                mask = 33;
                                break;
                        }
                        out[idx2] = (char) (ch ^ (seedKey ^ mask));
                        k++;
                        if (seedCopy != 0) {
                            more = 1;
                            break;
                        }
                        keyBase = seedCopy;
                        chars2 = charsCopy;
                        idx = seedCopy;
                    }
                }
            }
        }
    }

  public KeyWindow(
      Workspace workspace,
      IndexCallback callback,
      String popupTitle,
      GraphicsConfiguration config)
    {
      super(workspace,
          Messages.fromConfig(config),
          callback,
          popupTitle);
      buildView(FilteredList.EMPTY);
    }

  public KeyWindow(
      Workspace workspace,
      Collection<Item> items,
      IndexCallback callback,
      String popupTitle,
      GraphicsConfiguration config)
    {
      super(workspace,
          Messages.fromConfig(config),
          callback,
          popupTitle);
      buildView(new FilteredList(items));
    }

  public KeyWindow(
      Workspace workspace,
      TreeNode5 node,
      IndexCallback callback,
      String popupTitle,
      GraphicsConfiguration config)
    {
      super(workspace,
          Messages.fromConfig(config),
          callback,
          popupTitle);
      RankedIndex index = workspace.getOptions();
      FilteredList filtered =
          new FilteredList(index.getResults());
      filtered.filterByType(node);
      buildView(new FilteredList(filtered));
    }

  private void buildView(FilteredList filter)
    {
      String[] shared = AbstractViewPanel.getSharedStrings();
      Container contentPane = frame.getContentPane();

      JPanel panel = new JPanel(new GridLayout(1, 0));
      contentPane.add(panel, strings2[4]);
      actionState.document = filter;

      Collection<TreeNode5> collection;
      if (filter == null || filter.isEmpty())
        {
          collection = context.getItemList();
          if (shared != null)
            collection = collectKeys(filter);
        }
      else
        collection = collectKeys(filter);
      selected = chooseCurrent(collection);
      primaryField = new JTextField(
          selected.toString(),
          50);
      primaryField.setEditable(false);
      primaryField.setBackground(
          StatusColors.highlightColor);
      primaryField.setForeground(Color.WHITE);

      if (collection.size() > 1)
        primaryField.addMouseListener(
            new SelectionMouseHandler(this, collection));
      panel.add(primaryField);

      if (EditionConfig.isExtended())
        {
          secondaryField = new JTextField(
              Messages.text(strings2[3]),
              50);
          secondaryField.setEditable(false);
          secondaryField.setBackground(Color.WHITE);
          secondaryField.setForeground(Color.BLUE);
          secondaryField.addMouseListener(
              new ViewOpenHandler(this, null));

          panel.add(secondaryField);
        }

      UsageMarker marker = UsageMarker.create(
          selected,
          styleSet);
      TreeTablePanel view = new TreeTablePanel(
          this, 0, marker, actionState);

      pageViews.put(selected, view);
      contentPane.add(view, strings2[0]);

      WindowUtils.attach(frame);
      WindowStack.push(context, frame);
    }

  private Collection<TreeNode5> collectKeys(
      FilteredList filter)
    {
      String[] shared = AbstractViewPanel.getSharedStrings();
      Set<TreeNode5> set = new HashSet<>();

      for (Item item : filter)
        {
          if (shared != null)
            return set;
          set.add(item.getKind()
              .getParent());
          if (shared != null)
            break;
        }
      return set;
    }

  private TreeNode5 chooseCurrent(Collection<TreeNode5> collection)
    {
      String[] shared = AbstractViewPanel.getSharedStrings();

      for (TreeNode5 node : context.getItemList())
        {
          if (shared != null)
            return node;

          if (collection.contains(node))
            return node;

          if (shared != null)
            break;
        }
      return context.getItemStore()
          .getDefault();
    }

  @Override
  public TreeTablePanel currentPage()
    {
      return (TreeTablePanel) pageViews.get(selected);
    }

  @Override
  public void splitWith(
      int index,
      JPanel panel)
    {
      String[] shared = AbstractViewPanel.getSharedStrings();
      Container contentPane = frame.getContentPane();
      Component[] components =
          contentPane.getComponents();

      for (Component component : components)
        {
          if (component instanceof TreeTablePanel)
            contentPane.remove(component);
          if (shared != null)
            break;
        }
      TreeTablePanel view = currentPage();
      JSplitPane pane = new JSplitPane(
          JSplitPane.VERTICAL_SPLIT,
          view,
          panel);
      pane.setResizeWeight(0.67);
      contentPane.add(pane, strings2[0]);
      contentPane.validate();
    }

  @Override
  public void unsplit(int index)
    {
      String[] shared = AbstractViewPanel.getSharedStrings();
      Container contentPane = frame.getContentPane();
      Component[] components =
          contentPane.getComponents();

      for (Component component : components)
        {
          if (component instanceof JSplitPane)
            contentPane.remove(component);
          if (shared != null)
            break;
        }
      TreeTablePanel view = currentPage();
      contentPane.add(view, strings2[0]);
      contentPane.validate();
    }

  public void showKey(
      TreeNode5 node,
      TreeNode4 first,
      TreeNode4 second)
    {
      TreeTablePanel view = (TreeTablePanel) (pageViews.get(node));

      if (view == null)
        {
          UsageMarker marker = UsageMarker.create(
              node,
              styleSet);
          view = new TreeTablePanel(
              this, 0, marker, actionState);
          pageViews.put(node, view);
        }

      view.applyColumnFilter(first);
      view.toggleColumnFilter(second);
      Container contentPane = frame.getContentPane();
      clearViews(contentPane);

      selected = node;
      primaryField.setText(selected.toString());
      Set<TreeNode1> set =
          view.getSummary().getEntries();

      if (secondaryField != null)
        secondaryField.setText(
            EntryList2.describe(context, set));
      contentPane.add(view, strings2[1]);
      view.layoutContent();
      contentPane.validate();
    }

  public NodeSelectionState getSelection()
    {
      return currentPage().getTableModel()
          .getSelectionState();
    }

  private void clearViews(Container container)
    {
      String[] shared = AbstractViewPanel.getSharedStrings();
      Component[] components =
          container.getComponents();

      for (Component component : components)
        {
          if (component instanceof TreeTablePanel)
            {
              container.remove(component);
              if (shared != null)
                break;
            }

          if (component instanceof JSplitPane)
            container.remove(component);
          if (shared != null)
            break;
        }
    }
}
