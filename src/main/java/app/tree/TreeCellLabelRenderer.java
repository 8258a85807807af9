/*
 * Renders tree nodes as top-aligned, opaque labels. If a renderer is registered for the exact
 * class of a node's user object, the call is handed to it. Otherwise an icon and a text are chosen
 * by long instanceof chains over the user object, and the row is then coloured. Many icon choices
 * ask the Workspace filter whether an entry is excluded or reachable, and the mode field switches
 * Cell4 entries between column-based and key-based display. The format strings are decoded once,
 * when the class loads, by unpack and decode.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class TreeCellLabelRenderer extends JLabel implements TreeCellRenderer {
  /**
   * May be null. Each icon helper treats null in its own way: iconForFilterable shows the redo
   * icon, iconForSizedItem shows the paste icon, and iconForCounted and iconForGroup skip the
   * filter check.
   */
  private final Workspace filter;
  /**
   * When this is 1, Cell4 entries without a route show the file icon and the key's text, and
   * routed Cell4 text gets a key-id suffix; any other value uses the column's qualifier and its
   * filter state.
   */
  private int mode = 0;
  /**
   * Looked up by the user object's exact runtime class, so a subclass of a registered class does
   * not match.
   */
  private Map<Class, TreeCellRenderer> rendererMap = new HashMap<>();

  public TreeCellLabelRenderer(Workspace wsVal) {
    filter = wsVal;
    setOpaque(true);
    setVerticalTextPosition(SwingConstants.TOP);
    setVerticalAlignment(SwingConstants.TOP);
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                boolean sel, boolean expanded, boolean leaf,
                                                int row, boolean hasFocus) {
    // Null when the tree is not an ExpandingTree, and in that case the yellow highlight check
    // below is skipped.
    ExpandingTree path = (tree instanceof ExpandingTree) ? (ExpandingTree) tree : null;
    // The user object must be non-null, because getClass is called on it before iconFor and
    // textFor. Their null branches are therefore reached only through nested values, such as a
    // wrapper's inner value.
    Object item = ((DefaultMutableTreeNode) value).getUserObject();
    TreeCellRenderer specialRenderer = rendererMap.get(item.getClass());
    if (null != specialRenderer) {
      // The delegate's component is returned as it is, so none of the icon, text or colour logic
      // below applies to it.
      return specialRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    }
    setIcon(iconFor(item, expanded));
    setText(textFor(item));
    // Colour precedence: selection (blue) wins over highlight (yellow), which wins over the Cell4
    // description background, which wins over the alternating row colour set here.
    setBackground(Messages.rowColors[row & 1]);
    if (sel) {
      setBackground(Color.BLUE);
      setForeground(Color.WHITE);
      return this;
    }
    if (null != path && path.isHighlighted(item)) {
      setBackground(Color.YELLOW);
      setForeground(Color.BLACK);
      return this;
    }
    // Only a Cell4 with a non-null, non-empty description gets the configured highlight
    // background; its foreground stays dark grey like any unselected, unhighlighted row.
    boolean description = (item instanceof Cell4) && hasText(((Cell4) item).getDescription());
    if (description) {
      setBackground(AppConfig.highlightBackground);
    }
    setForeground(Color.DARK_GRAY);
    return this;
  }

  private static boolean hasText(String text) {
    return text != null && !text.isEmpty();
  }

  /**
   * Branches are tested in order and the first match wins, so a value that is an instance of
   * several listed types gets the icon of the earliest one.
   */
  private Icon iconFor(Object value, boolean expanded) {
    // A LabeledValue is replaced by its wrapped value before dispatch, so the icon follows the
    // inner value's type.
    if (value instanceof LabeledValue) {
      try {
        value = ((LabeledValue) value).getValue();
      } catch (Exception ignored) {
        // keep the wrapper itself when its value cannot be read
      }
    }
    if (value == null) {
      return null;
    } else if (value instanceof String) {
      return null;
    } else if (value instanceof Workspace) {
      return Icons.getFolderIcon();
    } else if (value instanceof ProjectModel) {
      return Icons.getFolderIcon();
    } else if (value instanceof Element) {
      return Icons.getErrorIcon();
    } else if (value instanceof TreeNode6) {
      return iconForEntry((TreeNode6) value, expanded);
    } else if (value instanceof TreeNode5) {
      return Icons.getPlayIcon();
    } else if (value instanceof ModelEntity) {
      return Icons.getStopIcon();
    } else if (value instanceof EntryRegistry2) {
      return Icons.getFolderIcon();
    } else if (value instanceof SymbolEntry) {
      return iconForFilterable((SymbolEntry) value);
    } else if (value instanceof VersionList) {
      return Icons.getFolderIcon();
    } else if (value instanceof Adjustment) {
      return iconForFlag((Adjustment) value);
    } else if (value instanceof ModuleResolver) {
      return Icons.getFolderIcon();
    } else if (value instanceof NameNode2) {
      return iconForGroup((NameNode2) value, expanded);
    } else if (value instanceof AssetCatalog) {
      return Icons.getFolderIcon();
    } else if (value instanceof Asset) {
      return iconForSizedItem((Asset) value);
    } else if (value instanceof ConditionRegistry) {
      return Icons.getFolderIcon();
    } else if (value instanceof Topic) {
      return Icons.getFolderIcon();
    } else if (value instanceof Node2) {
      return ((Node2) value).getIcon();
    } else if (value instanceof TreeNode3) {
      return ((TreeNode3) value).getIcon();
    } else if (value instanceof ItemRegistry) {
      return Icons.getFolderIcon();
    } else if (value instanceof TypeNode) {
      return iconForCounted((TypeNode) value, expanded);
    } else if (value instanceof BadgeNode) {
      return Icons.getFolderIcon();
    } else if (value instanceof CellTag) {
      return iconForSized((CellTag) value, expanded);
    } else if (value instanceof Relation) {
      return Icons.getSearchIcon();
    } else if (value instanceof IdPair) {
      IdPair i = (IdPair) value;
      return i.getEntry().getIcon(expanded);
    } else if (value instanceof KeyHolder) {
      return iconForWrapper((KeyHolder) value);
    } else if (value instanceof Cell4) {
      Cell4 cell = (Cell4) value;
      // A Cell4 with a route always gets the help icon. Without a route, mode 1 gives the file
      // icon, and any other mode falls through to the filter state of the cell's column.
      return (cell.getRoute() != null) ? Icons.getHelpIcon() :
              (mode == 1) ? Icons.getFileIcon() : iconForValue((Cell4) value);
    } else if (value instanceof RoutePath) {
      return Icons.getHelpIcon();
    } else if (value instanceof TreeItem2) {
      return ((TreeItem2) value).getIcon();
    } else if (value instanceof ProxyNode) {
      // ProxyNode and LabeledValue2 without an icon of their own recurse on their inner value, so
      // nested wrappers are unwrapped one level per call.
      return iconFor(((ProxyNode) value).target, expanded);
    } else if (value instanceof ItemColumnRef) {
      return null;
    } else if (value instanceof PlaceholderNodeB) {
      return null;
    } else if (value instanceof ComponentRef) {
      return Icons.getPasteIcon();
    } else if (value instanceof LabeledValue2) {
       LabeledValue2 ext = (LabeledValue2) value;
      return (ext.getIcon() != null) ?
              ext.getIcon() :
              iconFor(ext.getValue(), expanded);
    } else {
      return null;
    }
  }
  private Icon iconForFilterable(SymbolEntry t) {
    // The redo icon appears when there is no filter or the entry is excluded, and the refresh icon
    // only when a filter exists and does not exclude it.
    return (filter == null || filter.isExcluded(t)) ?
                      Icons.getRedoIcon() :
                      Icons.getRefreshIcon();
  }
  private Icon iconForFlag(Adjustment h) {
    return h.isActive() ? Icons.getCopyIcon() :
                     Icons.getRefreshIcon();
  }
  private Icon iconForEntry(TreeNode6 id, boolean expanded) {
    return id.getIcon(expanded);
  }
  private Icon iconForCounted(TypeNode it, boolean expanded) {
    // With a filter that does not exclude the type, the refresh icon wins. Otherwise the result
    // depends on the child count: with no filter and childCount 3, getCheckIcon(expanded) is
    // returned, and with childCount 0 the zoom-out icon is returned.
    boolean bindingInvalid = filter != null && !filter.isTypeExcluded(it);
    return bindingInvalid
                 ? Icons.getRefreshIcon() : it.childCount() > 0
            ? Icons.getCheckIcon(expanded) : Icons.getZoomOutIcon();
  }
  private Icon iconForSized(CellTag t, boolean expanded) {
    // Any positive count gives the expandable check icon, and zero or a negative count gives the
    // zoom-in icon.
    return t.getCount() > 0 ? Icons.getCheckIcon(expanded) :
                       Icons.getZoomInIcon();
  }
  private Icon iconForGroup(NameNode2 group, boolean expanded) {
    // Same rule as iconForCounted, but with public children: the refresh icon for a group the
    // filter does not exclude, then the check icon if it has public children, else the undo icon.
    return ((filter != null) &&
            (!filter.isGroupExcluded(group)))
            ?  Icons.getRefreshIcon()
            : group.countPublicChildren() > 0
            ?  Icons.getCheckIcon(expanded) : Icons.getUndoIcon();
  }
  private Icon iconForSizedItem(Asset v) {
    // A null filter counts as reachable, so the paste icon appears unless a filter reports the
    // asset unreachable.
    return ((filter == null) ||
               (filter.isAssetReachable(v)))
                  ?  Icons.getPasteIcon()
                  :  Icons.getRefreshIcon();
  }
  private Icon iconForWrapper(KeyHolder h) {
      // KeyHolder and Cell4 icons both come down to the filter state of an inner SymbolEntry: the
      // holder's context or the cell's column.
      return iconForFilterable(h.getContext());
  }
  private Icon iconForValue(Cell4 cell) {
    return iconForFilterable(cell.getColumn());
  }
  /**
   * The dispatch order differs from iconFor (for example, Element is tested after Cell4 here but
   * before it in iconFor), so a value matching several types can take its icon and its text from
   * different branches. Unmatched values fall back to toString.
   */
  private String textFor(Object value) {
    if (value == null) {
      return formatStrings[1];
    } else if (value instanceof TreeNode6) {
      return textForEntry((TreeNode6) value);
    } else if (value instanceof SymbolEntry) {
      return filterableText((SymbolEntry) value);
    } else if (value instanceof Adjustment) {
      return flagText((Adjustment) value);
    } else if (value instanceof NameNode2) {
      return textForGroup((NameNode2) value);
    } else if (value instanceof Asset) {
      return sizedItemText((Asset) value);
    } else if (value instanceof TypeNode) {
      return textForCounted((TypeNode) value);
    } else if (value instanceof CellTag) {
      return textForSized((CellTag) value);
    } else if (value instanceof IdPair) {
      return textForHolder((IdPair) value);
    } else if (value instanceof KeyHolder) {
      return wrapperText((KeyHolder) value);
    } else if (value instanceof Cell4) {
      return valueText((Cell4) value);
    } else if (value instanceof Element) {
      return textForMarker((Element) value);
    } else if (value instanceof RoutePath) {
      return textForFailure((RoutePath) value);
    } else if (value instanceof TreeItem2) {
      return ((TreeItem2) value).toString();
    } else if (value instanceof ItemColumnRef) {
      ItemColumnRef ic = (ItemColumnRef) value;
      return filterableText(ic.getSymbol());
    } else if (value instanceof PlaceholderNodeB) {
      // PlaceholderNodeB contributes text through its wrapped value but always gets a null icon in
      // iconFor.
      return textFor(((PlaceholderNodeB) value).getValue());
    } else if (value instanceof ComponentRef) {
      // The text follows source, then owner, then asset, so each link in that chain must be
      // non-null.
      return sizedItemText(((ComponentRef) value).getSource().getOwner().getAsset());
    } else if (value instanceof LabeledValue2) {
      LabeledValue2 ext = (LabeledValue2) value;
      return (ext.getLabel() != null) ?
                   ext.getLabel() :
                   textFor(ext.getValue());
    } else {
      return value.toString();
    }
  }
  private String textForEntry(TreeNode6 id) {
    return id.getDisplayName();
  }
  private String textForCounted(TypeNode it) {
    return it.describe();
  }
  private String textForSized(CellTag t) {
    return t.getName();
  }
  private String textForGroup(NameNode2 group) {
    return group.getCloseTag();
  }
  private String filterableText(SymbolEntry t) {
    return t.getFullText();
  }
  private String flagText(Adjustment h) {
    return h.getName();
  }
  private String sizedItemText(Asset v) {
    return v.getLabel();
  }
  private String textForHolder(IdPair i) {
    return i.getEntry().toString();
  }
  private String wrapperText(KeyHolder h) {
    return h.getContext().getQualifier();
  }
  /**
   * Without a route, the text is the key in mode 1 or the column's qualifier otherwise. With a
   * route, it is the group's primary name followed by whatever writePath appends. In mode 1 the
   * key id is then added between formatStrings[2] and a closing bracket.
   */
  private String valueText(Cell4 cell) {
    RoutePath vm = cell.getRoute();
    if (vm == null) {
      return (mode == 1) ?
              cell.getKey().toString() :
              cell.getColumn().getQualifier();
    }
    // Unlike textForFailure, this path does not check for a null group before calling
    // getPrimaryName.
    NameNode2 group = vm.getGroup();
    vm.getLocation();
    StringBuilder sb = new StringBuilder();
    sb.append(group.getPrimaryName());
    vm.writePath(sb);
    if (mode == 1) {
      Object object = formatStrings[2];
      sb.append(object).append(cell.getKey().getId()).append(']');
    }
    return sb.toString();
  }
  private String textForMarker(Element i) {
    return i.format();
  }
  /**
   * With a group, formatStrings[3] receives three values: the group name, the entity title and the
   * target's name. Without one, formatStrings[0] receives the entity title and the target object
   * itself. Any exception along the way is turned into its message, which may be null and then
   * leaves the label text empty.
   */
  private String textForFailure(RoutePath route) {
    try {
      NameNode2 group = route.getGroup();
      ModelEntity entity = route.getEntity();
      return (group != null) ?
              String.format(formatStrings[3],
                      group.getPrimaryName(),
                      entity.getTitle(),
                      route.getTarget().getName())
              :  String.format(formatStrings[0], entity.getTitle(), route.getTarget());
    } catch (Exception x) {
      return x.getMessage();
    }
  }

  /**
   * Four entries: 0 and 3 are failure formats, 1 is the text for a null value, and 2 is the prefix
   * before a key id.
   */
  private final static String[] formatStrings = unpackStrings();

  // Decodes the packed string table: each entry is XOR-masked and prefixed by its length.
  private static String[] unpackStrings() {
    String[] strings = new String[4];
    // The second call continues at the index returned by the first, so both packed strings fill
    // the one four-slot array.
    int count = unpack("", 5, 103, strings, 0);
    unpack("", 4, 51, strings, count);
    return strings;
  }

  /**
   * Same length-prefixed layout as described for the label table: the first entry is firstLength
   * chars, each later entry is preceded by a char holding its length, and the next free index is
   * returned. An empty input adds nothing.
   */
  private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
    int length = firstLength;
    int pos = 0;
    while (true) {
      if (packed.isEmpty()) return count;
      out[count++] = decode(packed.substring(pos, pos + length), key);
      pos += length;
      if (pos >= packed.length()) {
        return count;
      }
      length = packed.charAt(pos);
      pos++;
    }
  }

  /**
   * Each char is XORed with key ^ mask(i), cycling every seven positions, and the result is
   * interned; an empty part is returned unchanged.
   */
  private static String decode(String part, int key) {
    char[] chars = part.toCharArray();
    int i = 0;
    do {
      if (part.isEmpty()) return part;
      chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  /**
   * Seven mask values, selected by index modulo 7.
   */
  private static int mask(int index) {
    switch (index % 7) {
      case 0: return 127;
      case 1: return 19;
      case 2: return 107;
      case 3: return 79;
      case 4: return 48;
      case 5: return 10;
      default: return 49;
    }
  }
}
