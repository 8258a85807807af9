/*
 * Models one node of a name hierarchy. Each node holds one or more names, a full name, a parent
 * link, and labels, flags and a scope that it inherits from its parent. Each constructor takes a
 * unique id from a static counter, adds the names, and calls link. link copies the exported and
 * blocked flags, depth and ancestor bits from the parent and builds the labels. Children, the
 * cached exported-children list and the name index change through addChild, removeChild,
 * clearCache and indexNames, and each change to the children invalidates the shared
 * ModuleResolver. Scope and kind are read from Node attributes after construction.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NameNode2
{
  public static final NameNode2 ROOT;

  /**
   * Incremented once per constructed node, so ids follow creation order; ROOT is built right after
   * the reset below and takes id 0.
   */
  private static int nextId;

  private final ModuleResolver context;

  private final int id;

  /**
   * Indexed by node id: holds this node's own id, every ancestor's id copied at link time, and ids
   * merged in from dependents by addDependent.
   */
  private final BitSet ancestorIds;

  private String simpleName;

  private String fullName;

  /**
   * Ordered list of names with no duplicates; index 0 is the primary name used for labels, child
   * matching and containsName, and indexNames may put a parent-qualified name in front.
   */
  private final List<String> names;

  private String openTag;

  private String closeTag;

  private String label;

  private NameNode2 parent;

  private int depth;

  private final List<NameNode2> children;

  /**
   * Cache of exported children, filled by getPublicChildren only while it is empty and emptied by
   * clearCache.
   */
  private final List<NameNode2> publicChildren;

  private PropertyTable properties;

  private boolean frozen;

  private Adjustment kind;

  /**
   * Null means the scope is inherited; getScope then resolves it from the parent and stores the
   * result.
   */
  private Percentage scope;

  private boolean exported;

  /**
   * Copied from the parent at link time and can only be switched on through restrict; while it is
   * set, isExported defers to a platform filter.
   */
  private boolean blocked;

  private SourceIndex attachment;

  private Set<NameNode2> dependents;

  private boolean dirty;

  private String description;

  private double weight;

  private static final String[] strings;

  static
  {
    String[] table = new String[14];
    int count = unpack(table, 0, "", '\020', 96);
    unpack(table, count, "", '\007', 58);
    // The table must be filled before ROOT is built, because the constructor chain reads strings
    // in addName, link and rebuildLabels.
    strings = table;
    nextId = 0;
    ROOT = new NameNode2(strings[3], LocaleStrings.lookup(strings[9]), 
      AppRegistry.getStore());
  }

  public NameNode2(String name, String id, ModuleResolver context)
  {
    this.ancestorIds = new BitSet();
    this.names = new ArrayList(1);
    this.children = new ArrayList(0);
    this.publicChildren = new ArrayList(0);
    this.kind = null;

    // The id is assigned before addName, which uses it to build a name when the given name is
    // null.
    this.id = nextId++;

    this.context = context;

    this.parent = null;

    addName(name);

    // this.parent is still null here, so link treats the node as a root: exported, not blocked,
    // depth 1.
    link(id, this.parent);
  }

  public NameNode2(String name, String id, NameNode2 parent)
  {
    this.ancestorIds = new BitSet();
    this.names = new ArrayList(1);
    this.children = new ArrayList(0);
    this.publicChildren = new ArrayList(0);
    this.kind = null;

    this.id = nextId++;

    // A missing parent is logged, and the node takes the registry store as its context instead of
    // a parent's.
    if (parent == null) {
      AppLog.printPair(strings[0], (Object) name);
    }
    this.context = (parent == null ? AppRegistry.getStore() : parent.context);

    addName(name);

    link(id, parent);
  }

  public NameNode2(List<String> names, String id, NameNode2 parent)
  {
    this.ancestorIds = new BitSet();
    this.names = new ArrayList(1);
    this.children = new ArrayList(0);
    this.publicChildren = new ArrayList(0);
    this.kind = null;

    this.id = nextId++;

    if (parent == null) {
      AppLog.printPair(strings[8], (Object) names.get(0));
    }
    this.context = (parent == null ? AppRegistry.getStore() : parent.context);

    // Each name goes through addName, so nulls become generated names, duplicates are dropped, and
    // only the first name sets simpleName.
    for (String n : names) {
      addName(n);
    }

    link(id, parent);
  }

  void addNames(List<String> list)
  {
    for (String n : list)
      addName(n);
  }

  private void addName(String n)
  {
    // A null name becomes a fixed prefix followed by the id, so node 7 gets the prefix plus "7".
    if (n == null) {
      n = strings[4] + this.id;
    }

    if (this.simpleName == null) {
      this.simpleName = simpleNameOf(n);
    }

    if (!this.names.contains(n))
      this.names.add(n);
  }

  /**
   * Keeps the text after the last '.' (char 46): "a.b.c" gives "c", and a name without a dot comes
   * back whole because lastIndexOf gives -1 and substring(0) is the whole string.
   */
  private String simpleNameOf(String name)
  {
    String s;
    try
    {
      s = name.substring(name.lastIndexOf(46) + 1);
    }
    catch (Exception e) {
      s = name;
    }
    return s;
  }

  private void link(String id, NameNode2 parent)
  {
    // When the simple name matches a configured name and Messages has a default, the default is
    // added as an extra name and replaces the full name passed in.
    if ((this.simpleName.equalsIgnoreCase(strings[13])) && 
      (Messages.defaultName() != null)) {
      addName(Messages.defaultName());

      id = Messages.defaultFullName();
    }

    this.parent = parent;
    this.fullName = id;
    // Exported unless the parent is not, and blocked if the parent is; depth starts at 1 for a
    // root, so a root's grandchild has depth 3.
    this.exported = ((parent == null) || (parent.exported));
    this.blocked = ((parent != null) && (parent.blocked));
    this.depth = (parent == null ? 1 : parent.depth + 1);

    // The own id is set first and then the parent's bits are ORed in, so the set covers the whole
    // chain up to the root.
    this.ancestorIds.set(this.id);
    if (parent != null) {
      this.ancestorIds.or(parent.ancestorIds);
    }

    rebuildLabels();
  }

  /**
   * Rebuilds label, openTag and closeTag and recurses into every child, so a rename or relink
   * reaches the whole subtree.
   */
  void rebuildLabels()
  {
    String primaryName = getPrimaryName();
    String simple = getSimpleName();

    this.label = String.format(strings[12], new Object[] { primaryName, this.fullName });

    // openTag is the first primaryName.length() + 2 characters of the label; a primary name "abc"
    // gives its first 5 characters.
    this.openTag = this.label.substring(0, primaryName.length() + 2);

    this.closeTag = String.format(strings[11], new Object[] { simple, this.fullName });

    for (NameNode2 child : this.children)
      child.rebuildLabels();
  }

  public NameNode2 getParent()
  {
    return this.parent;
  }

  public String getSimpleName()
  {
    return this.simpleName == null ? strings[2] + this.id : this.simpleName;
  }

  public String getPrimaryName()
  {
    try
    {
      return (String)this.names.get(0);
    } catch (Exception e) {
    }
    // Reached when names is empty and get(0) throws, so a node always reports some primary name.
    return strings[2] + this.id;
  }

  public int getDepth()
  {
    return this.depth;
  }

  public String getOpenTag()
  {
    return this.openTag;
  }

  public String getCloseTag()
  {
    return this.closeTag;
  }

  public String getLabel()
  {
    return this.label;
  }

  public String toString()
  {
    return getLabel();
  }

  /**
   * Matches by primary name rather than by identity, so any child with the same primary name can
   * be the one removed.
   */
  void removeChild(NameNode2 child)
  {
    if (child == null)
      return;
    removeChildNamed(child.getPrimaryName());
  }

  private void removeChildNamed(String name)
  {
    if ((name == null) || (name.isEmpty()))
      return;
    NameNode2 target = null;
    // If several children share the name, the last match wins and only that child is removed; the
    // context is invalidated even when nothing matched.
    for (NameNode2 child : this.children) {
      if (name.equals(child.getPrimaryName())) {
        target = child;
      }
    }
    if (target != null) {
      this.children.remove(target);
    }
    this.context.invalidate();
  }

  void clearChildren()
  {
    this.children.clear();
    this.context.invalidate();
  }

  public List<NameNode2> getPublicChildren()
  {
    // The cache is refilled only while empty, so a node with no exported children scans again on
    // every call, and changed export flags show up only after clearCache.
    if (this.publicChildren.isEmpty())
      for (NameNode2 child : this.children)
        if (child.isExported())
          this.publicChildren.add(child);
    return this.publicChildren;
  }

  void addChild(NameNode2 child)
  {
    // link recomputes the child's flags, depth, ancestor bits and labels under this node before
    // the child is stored.
    child.link(child.fullName, this);
    this.children.add(child);

    if (this.parent != null)
      child.depth = (this.parent.depth + 1);
    this.context.invalidate();
  }

  public int countPublicChildren()
  {
    return getPublicChildren().size();
  }

  public boolean hasPublicChildren()
  {
    return !getPublicChildren().isEmpty();
  }

  public PropertyTable getProperties()
  {
    return this.properties;
  }

  /**
   * Puts every name of this node and, recursively, of its descendants into index, and a later put
   * for the same key replaces the earlier node.
   */
  void indexNames(Map<String, NameNode2> index)
  {
    if (this.names.contains(strings[7])) {
      AppLog.printPair(strings[1], this.names);
    }

    if (this.parent != null) {
      // The parent-qualified name is removed before it is inserted at index 0, so indexing again
      // moves it to the front instead of duplicating it.
      String fullName = this.parent.getPrimaryName() + "" + getSimpleName();
      if (this.names.contains(fullName)) {
        this.names.remove(fullName);
      }
      this.names.add(0, fullName);
    }

    for (String name : this.names) {
      index.put(name, this);
    }

    for (NameNode2 child : this.children)
      child.indexNames(index);
  }

  /**
   * Preorder walk that stops at a node that is not exported, so its whole subtree is skipped even
   * if some descendants are exported.
   */
  void collectExported(List<NameNode2> nodes)
  {
    if (!isExported()) {
      return;
    }
    nodes.add(this);

    for (NameNode2 child : this.children)
      child.collectExported(nodes);
  }

  public void addProperty(String namespace, String key, String value)
  {
    // Created on first use, so getProperties returns null until a property has been added.
    if (this.properties == null) {
      this.properties = new PropertyTable();
    }

    this.properties.addProperty(namespace, key, value);
  }

  public int getId()
  {
    return this.id;
  }

  public String getFullName()
  {
    return this.fullName;
  }

  public void freeze()
  {
    this.frozen = true;
  }

  void loadScope(Node node)
  {
    // An unset scope is seeded from the parent's simplified scope, or FULL for a root, before the
    // attribute is read.
    if (this.scope == null) {
      if (this.parent == null) {
        this.scope = Percentage.FULL;
      }
      else {
        this.scope = Percentage.simplify(this.parent.getScope());
      }
    }
    String scopeSpec = node.putAttribute(strings[5], (String) null);
    if (scopeSpec == null) {
      return;
    }
    String polarityStr = node.putAttribute(strings[6], (String) null);

    Shade base = new Shade();

    // Blank entries and symbols Lookup cannot resolve are skipped in both lists without any error.
    for (String entry : TextSplitter.split(scopeSpec, ',')) {
      entry = entry.trim();
      if (entry.isEmpty()) {
        continue;
      }
      SymbolEntry primary = Lookup.find(entry);
      if (primary == null) {
        continue;
      }
      if (polarityStr == null) {
        // Without a second list, a symbol at index 3 sets cell (3,3) to 100; with a second symbol
        // at index 5 it sets (5,3) instead.
        base.set(primary.getIndex(), primary.getIndex(), 100);
      }
      else {
        for (String subEntry : TextSplitter.split(polarityStr, ',')) {
          subEntry = subEntry.trim();

          if (subEntry.isEmpty()) {
            continue;
          }
          SymbolEntry secondary = Lookup.find(subEntry);
          if (secondary == null) {
            continue;
          }
          base.set(secondary.getIndex(), primary.getIndex(), 100);
        }
      }
    }

    Percentage resolved = Percentage.fromShade(base);
    mergeScope(resolved);
  }

  /**
   * Null incoming leaves the scope unchanged; a null current scope takes incoming as it is,
   * otherwise the two are unioned.
   */
  private void mergeScope(Percentage incoming) {
    if (incoming == null) {
      return;
    }
    if (this.scope == null) {
      this.scope = incoming;
      return;
    }
    this.scope = this.scope.union(incoming);
  }

  void loadKind(Node node, String name)
  {
    String raw = node.getAttribute(name);
    if (raw == null) {
      return;
    }
    try
    {
      // The value is tried as a number first; any exception falls back to a lookup by name, so "2"
      // goes to ofCode(2) and "foo" to ofName. A missing attribute leaves kind unchanged.
      int code = Integer.parseInt(raw);
      this.kind = Adjustment.ofCode(code);
    } catch (Exception ignored) {
      this.kind = Adjustment.ofName(raw);
    }
  }

  void loadDescription(Node node, String name) {
    String content = node.getAttribute(name);
    if (content == null) {
      return;
    }
    // Loading a description also clears the dirty flag.
    this.description = content;
    this.dirty = false;
  }

  public Percentage getScope()
  {
    // Walks up through ancestors until one has a scope or the root is reached, and stores the
    // result here, so a later change in a parent is not seen.
    if ((this.scope == null) && (this.parent != null)) {
      this.scope = this.parent.getScope();
    }
    return this.scope;
  }

  public void restrict(boolean condition)
  {
    // OR-assignment, so a call can block the node but never unblock it.
    this.blocked |= condition;
  }

  public boolean isExported()
  {
    if (!this.exported) {
      return false;
    }

    if (this.blocked) {
      return PlatformFilter.isPackageEnabled(strings[10]);
    }
    return true;
  }

  public SourceIndex getAttachment()
  {
    return this.attachment;
  }

  public void setAttachment(SourceIndex value)
  {
    this.attachment = value;
  }

  public void addDependent(NameNode2 node)
  {
    // The set is created on first use, so getDependents returns null before any call; the
    // dependent's ancestor bits are merged into this node's.
    if (this.dependents == null) {
      this.dependents = new HashSet();
    }
    this.dependents.add(node);
    this.ancestorIds.or(node.ancestorIds);
  }

  public Set<NameNode2> getDependents()
  {
    return this.dependents;
  }

  public void setWeight(double value)
  {
    this.weight = value;
  }

  public void setScope(Percentage value)
  {
    this.scope = value;
  }

  public boolean isCoveredBy(NameNode2 other)
  {
    // True for a null other or one with an empty primary name, for equal names, or when this name
    // extends the other's at a dot: "a.b.c" is covered by "a.b", "a.bc" is not.
    if (other == null) {
      return true;
    }
    String otherName = other.getPrimaryName();
    if ((otherName == null) || (otherName.isEmpty())) {
      return true;
    }
    String myName = getPrimaryName();
    if (myName.equals(otherName)) {
      return true;
    }
    if (myName.length() <= otherName.length()) {
      return false;
    }
    return (myName.startsWith(otherName)) && (myName.charAt(otherName.length()) == '.');
  }

  public void rename(String newFullName)
  {
    // Null or empty names are ignored; otherwise labels are rebuilt for the whole subtree.
    if ((newFullName == null) || (newFullName.isEmpty())) {
      return;
    }
    this.fullName = newFullName;
    rebuildLabels();
  }

  public List<String> getNames()
  {
    return this.names;
  }

  public NameNode2 getTypeNode()
  {
    return null;
  }

  /**
   * Clears exported for the whole subtree; cached publicChildren lists are not touched, so
   * clearCache is needed after it.
   */
  void hide()
  {
    this.exported = false;
    for (NameNode2 child : this.children)
      child.hide();
  }

  /**
   * Sets exported on this node and every ancestor up to the root, but not on children.
   */
  public void show()
  {
    this.exported = true;
    for (NameNode2 node = this; node != null; node = node.parent)
      node.exported = true;
  }

  public void clearCache()
  {
    this.publicChildren.clear();
    for (NameNode2 child : this.children)
      child.clearCache();
  }

  // Splits a packed string into length-prefixed chunks and decodes each into the table.
  private static int unpack(String[] table, int count, String packed, int firstLength, int key)
  {
    int len = packed.length();
    int prefix = firstLength;
    int offset = -1;
    // Each chunk's length is the character right after the previous chunk, and the caller gives
    // the first length; the return value is the next free slot, so a second call goes on filling
    // the same table.
    while (true)
    {
      if (packed.isEmpty()) return count;
      offset++;
      table[count++] = decrypt(packed.substring(offset, offset + prefix), key);
      offset += prefix;
      if (offset >= len) {
        return count;
      }
      prefix = packed.charAt(offset);
    }
  }

  /**
   * XORs each character with key and one of seven constants picked by position mod 7, so positions
   * 0 and 7 use the same constant, and interns the result.
   */
  private static String decrypt(String part, int key)
  {
    char[] arr = part.toCharArray();
    int pos = 0;
    do {
      if (part.isEmpty()) return part;
      switch (pos % 7) { case 0:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x23);
        break;
      case 1:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x73);
        break;
      case 2:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x55);
        break;
      case 3:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x7);
        break;
      case 4:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x39);
        break;
      case 5:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x4B);
        break;
      default:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x65);
      }
      pos++;
    } while (pos < arr.length);
    return new String(arr).intern();
  }
}
