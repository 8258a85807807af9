package app.tree;

import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public abstract class PageWindow
{
  private final RuleMenu optionMenu;
  private PrevButton prevButton;
  private NextButton nextButton;
  private final boolean editable;
  protected final Workspace context;
  protected final String title;
  protected final JFrame frame;
  private final IndexCallback listener;
  protected ItemPanel2 currentView;
  private JButton undoButton;
  private final JButton saveButton;
  protected ActionContext actionState;
  protected final Map<Object, AbstractViewPanel> pageViews;
  protected final UndoHistory session;
  private TreeNavigator loader;

  private static final String[] strings;

  static
    {
      // Decodes the string table used by this window.
      String[] table = new String[12];
      int tableIndex = 0;
        String data = "";
        int dataLength = "".length();
        char step = '\u0017';
        int pos = -1;
        l1: while (true) {
            if (data.isEmpty()) break;
            int seed = 103;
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
                                    strings = table;
                                    break l1;
                                default:
                                    table[tableIndex++] = result;
                                    if ((pos += step) < dataLength) {
                                        step = data.charAt(pos);
                                        continue l1;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    step = '\u0006';
                                    pos = -1;
                                    break;
                            }
                            seed = 96;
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
                                mask = 116;
                                break;
                            case 1:
                                mask = 117;
                                break;
                            case 2:
                                mask = 30;
                                break;
                            case 3:
                                mask = 59;
                                break;
                            case 4:
                                mask = 127;
                                break;
                            case 5:
                                mask = 11;
                                break;
                            default:
                                mask = 120;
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

  PageWindow(
      Workspace context,
      JFrame frame,
      IndexCallback listener,
      String title)
    {
      String[] shared = AbstractViewPanel.getSharedStrings();
      String[] sharedCopy = shared;
      pageViews = new HashMap<>();
      this.context = context;
      this.frame = frame;
      this.listener = listener;

      editable = !Workspace.isUnrestricted(context);

      context.getConnections()
          .start();
      context.activateServices();

      session = context.getConnections()
          .getHistory();
      session.clear();

      this.title = title;
      frame.setTitle(this.title);

      frame.setDefaultCloseOperation(
          WindowConstants.DO_NOTHING_ON_CLOSE);
      frame.addWindowListener(new ProjectCloseAndActivateListener(this, null));

      ExportAction exportAction = new ExportAction(this);
      OpenAction openAction = new OpenAction(this);
      SaveAction saveAction = new SaveAction(this);
      CloseAction closeAction = new CloseAction(this);

      JMenuBar bar = new JMenuBar();
      frame.setJMenuBar(bar);
      JMenu menu = new JMenu(Messages.text(
          strings[2],
          TextCase.Sentence));
      bar.add(menu);

      if (!editable)
        {
          menu.add(openAction);
          menu.add(saveAction);
        }
      menu.add(closeAction);
      menu = new JMenu(Messages.text(
          strings[4],
          TextCase.Sentence));
      bar.add(menu);

      menu.add(new NewRecordAction(this));
      menu.add(new DuplicateAction(this));
      menu.add(new RenameAction(this));
      menu.add(new MoveAction(this));
      menu.add(new ReplaceAction(this));
      menu.add(new SearchAction(this));
      JMenu menu4 = new JMenu(Messages.text(strings[7]));
      menu.add(menu4);
      MenuBuilder builder = new MenuBuilder(
          frame,
          context,
          menu4,
          integer -> currentPage().setIndex(
              integer.intValue()),
          r -> currentPage().setFilter(r),
          r -> currentPage().removeFilter(r));
      builder.build();

      menu = new JMenu(Messages.text(strings[1], TextCase.Sentence));
      bar.add(menu);

      if (!EditionConfig.isSecondary())
        {
          menu.add(new ModeAction(this));
          menu.addSeparator();
        }
      optionMenu = new RuleMenu(context, sorted -> currentPage().setSorted(sorted.booleanValue()));
      optionMenu.attachTo(menu, false);

      menu = new JMenu(Messages.text(
          strings[5],
          TextCase.Sentence));
      bar.add(menu);

      menu.add(new CopyAction(this));
      menu.add(new AlignAction(this, true));
      menu.add(new AlignAction(this, false));
      menu.add(new PasteAction(this));
      menu.add(new CutAction(this));
      menu.add(new UndoMenuAction(this));
      menu.add(new RedoMenuAction(this));
      menu.add(new SelectAllAction(this));
      menu.add(new ClearAction(this));
      menu.add(new HelpAction(this));

      menu = new JMenu(Messages.text(strings[11], TextCase.Sentence));
      bar.add(menu);
      menu.add(new ExpandAction(this));
      menu.add(new CollapseAction(this));
      if (Flags.isDefaultEnabled())
        menu.add(new FilterAction(this, 0, true));
      if (Flags.isAltEnabled())
        menu.add(new FilterAction(this, 1, true));
      menu.add(new RefreshAction(this));

      menu = new JMenu(Messages.text(strings[8], TextCase.Sentence));
      bar.add(menu);
      menu.add(new SortAction(this, 1));

      if (Flags.isPackageEnabled(strings[3]))
        {
          menu = new JMenu(strings[9]);
          bar.add(menu);
          menu.add(new DisplayInfo(frame.getGraphicsConfiguration()));
        }

      actionState = new ActionContext(context);
      actionState.window = frame;
      actionState.exportAction = exportAction;
      actionState.openAction = openAction;
      actionState.saveAction = saveAction;
      actionState.closeAction = closeAction;

      JToolBar bar1 = new JToolBar();
      bar1.setFloatable(false);
      IntegerSpinner spinner = new IntegerSpinner(1, 1);
      spinner.setMaximumSize(spinner.getPreferredSize());
      spinner.addListener(new SliderListener(this, spinner));
      bar1.add(spinner);
      if (EditionConfig.isExtended())
        {
          var markerAction = new ToolAction(this);
          bar1.add(markerAction);
        }

      if (!editable)
        {
          bar1.add(Box.createHorizontalGlue());

        prevButton = new PrevButton(this);
        nextButton = new NextButton(this);
          bar1.add(prevButton);
          bar1.add(nextButton);
        }

      if (!editable)
        {
          bar1.add(Box.createHorizontalGlue());
          undoButton = new JButton(new UndoToolAction(this));
          bar1.add(undoButton);

          var redoAction = new RedoToolAction(this);
          bar1.add(redoAction);
        }
      bar1.add(Box.createHorizontalGlue());
      saveButton = new JButton(new SaveToolAction(this));
      bar1.add(saveButton);
      bar1.add(new PrintToolAction(this));
      bar1.add(Box.createHorizontalStrut(20));
      bar1.add(context.getUpdateNotifier());

      bar1.add(Box.createHorizontalStrut(10));
      bar1.add(new HelpToolAction(this));

      bar1.add(ButtonFactory.create(strings[10], strings[0]));
      bar1.add(new CloseToolAction(this));

      Container contentPane = frame.getContentPane();
      contentPane.add(bar1, strings[6]);

      if (optionMenu != null)
          frame.addComponentListener(new ComponentShownListener2(this));

      if (sharedCopy != null)
          Messages.load(new String[1]);
    }

  public abstract AbstractViewPanel currentPage();

  public void showItem(TreeNode3 node)
    {
      if (node == null)
        return;

      currentPage().setHandler(node);
    }

  private void discardChanges()
    {
      session.clear();
      context.deactivateServices();
      context.getCursorState()
          .reset();

      if (listener != null)
        listener.accept(0);
      WindowStack.pop(context);
    }

  private void commitChanges()
    {
      session.clear();
      context.getConnections()
          .stop();
      context.shutdownServices();

      if (listener != null)
        listener.accept(1);
      WindowStack.pop(context);
    }

  private boolean anyPageModified()
    {
      String[] shared = AbstractViewPanel.getSharedStrings();
      if (editable)
        return false;

      for (AbstractViewPanel page : pageViews.values())
        {
          boolean modified = page.isDirty();
          if (shared != null)
            return modified;
          if (modified)
            return true;
          if (shared != null)
            break;
        }
      return false;
    }

  abstract void splitWith(
      int index,
      JPanel panel);

  abstract void unsplit(int index);
}
