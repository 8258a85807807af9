package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a tree of {@link NameNode2} instances and resolves nodes by name or alias.
 *
 * <p>Roots are kept separately from the name index, which maps canonical names and aliases to nodes.
 * Utility methods cover lookups of built-in nodes and a textual summary of a set of nodes.</p>
 */
public class ModuleResolver {
  private static final String[] strings;

  static {
    String[] array = new String[84];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    setFlags(19);
    char chunkLength = '\n';
    int position = -1;
    int salt = 16;
    boolean lastPart = false;
    while (true) {
      if (packed.isEmpty()) break;
      position++;
      final char[] chars = packed.substring(position, position + chunkLength).toCharArray();

      // Each character is XOR-ed with the part's salt and a key cycling over seven values
      int index = 0;
      do {
        final int key;
        switch (index % 7) {
          case 0:
            key = 74;
            break;
          case 1:
            key = 23;
            break;
          case 2:
            key = 13;
            break;
          case 3:
            key = 96;
            break;
          case 4:
            key = 90;
            break;
          case 5:
            key = 9;
            break;
          default:
            key = 71;
            break;
        }
        chars[index] = (char) (chars[index] ^ (salt ^ key));
        index++;
      } while (index < chars.length);

      array[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }

      if (lastPart) {
        break;
      }

      packed = "";
      packedLength = "".length();
      chunkLength = '\u0004';
      position = -1;
      salt = 84;
      lastPart = true;
    }
    strings = array;
  }

  /** Display label returned by {@link #toString()}. */
  private String name = Messages.convertCase(strings[69], TextCase.Upper);

  /** Index of nodes by name and alias. */
  private final Map<String, NameNode2> nodesByName = new HashMap<>();

  /** Aliases registered while loading, merged into the index when it is rebuilt. */
  private final Map<String, NameNode2> aliases = new HashMap<>();

  /** Cached list of nodes collected from the roots. */
  private final List<NameNode2> orderedNodes = new ArrayList<>();

  /** Root nodes. */
  private final List<NameNode2> rootNodes = new ArrayList<>();

  /** Cached exported root nodes. */
  private final List<NameNode2> markedNodes = new ArrayList<>();

  /** Built-in nodes cached by their first candidate name. */
  private final Map<String, NameNode2> lookupCache = new HashMap<>();

  /** The base node and its public descendants. */
  private final Set<NameNode2> supertypeSet = new HashSet<>();

  /** Nodes checked by {@link #matchesFilter(TreeNode6)}. */
  private Set<NameNode2> filterTypes;

  /** Load mode read from the definition table. */
  private int loadMode = 1;

  /** Enabled flag. */
  private boolean enabled;

  /** Clears all nodes and refreshes the index. */
  public void reset() {
    rootNodes.clear();
    invalidate();
  }

  @Override
  public String toString() {
    return name;
  }

  /** Clears cached indexes and the caches of the root nodes. */
  public void invalidate() {
    nodesByName.clear();
    orderedNodes.clear();
    markedNodes.clear();

    filterTypes = null;
    for (final NameNode2 root : rootNodes) {
      root.clearCache();
    }
  }

  /**
   * Builds the index of canonical names and aliases.
   */
  private void buildIndex() {
    if (!nodesByName.isEmpty()) {
      return;
    }

    for (final NameNode2 root : rootNodes) {
      root.indexNames(nodesByName);
      root.rebuildLabels();
    }

    // Aliases registered by the loader are merged into the index
    nodesByName.putAll(aliases);
  }

  /**
   * Collects the nodes of all roots into the cached list.
   */
  private void buildOrdered() {
    int n = getGuard();
    if (!orderedNodes.isEmpty()) {
      return;
    }

    for (final NameNode2 root : rootNodes) {
      root.collectExported(orderedNodes);

      if (n != 0) return;
    }
  }

  /**
   * Loads container definitions from a document into this resolver.
   *
   * @param root Document containing the definition table.
   * @param configuration Settings supplying descriptions, or {@code null} to use the elements.
   */
  public void load(final Node root, final Settings configuration) {
    int n = getFlags();
    if (root == null) return;

    // Find the definition table, trying a second element name when the first is missing
    Node tableNode = root.firstElementByName(strings[9]);

    if (tableNode == null) {
      tableNode = root.firstElementByName(strings[67]);
    }

    if (tableNode == null) return;

    loadMode = tableNode.getIntAttribute(strings[25], 1);

    for (final Node container : tableNode.childElementsByNames(strings[26], strings[20])) {
      final NameNode2 config = createNode(null, container, configuration);
      if (config != null) rootNodes.add(config);

      if (n == 0) break;
    }
  }

  /**
   * Constructs a node graph from a container definition.
   *
   * @param convert Parent node, or {@code null} when creating a root.
   * @param container Container element.
   * @param configuration Settings supplying descriptions, or {@code null}.
   * @return New node, or {@code null} when the element has no name.
   */
  private NameNode2 createNode(final NameNode2 convert, final Node container, final Settings configuration) {
    int n = getGuard();

    final List<String> nameList = new ArrayList<>();

    // Resolve the primary name, falling back to a second attribute
    String canonical = container.getAttribute("");
    if ((canonical == null) || canonical.isEmpty()) {
      canonical = container.getAttribute(strings[5]);
    }

    if (canonical == null) {
      ErrorDialogs.showWarning(
        Messages.text(strings[79]),
        Messages.text(strings[44])
      );

      return null;
    }

    String name = canonical;

    final int lastPeriod = canonical.lastIndexOf('.');
    if (lastPeriod >= 0) name = canonical.substring(lastPeriod + 1);

    if (canonical.startsWith("") && (convert != null)) {
      addWithPrefix(nameList, convert, canonical);

      if (n != 0) {
        addUnique(nameList, canonical);
      }
    } else {
      addUnique(nameList, canonical);
    }

    // Add the name qualified by the parent's primary name
    if (convert != null) {
      addUnique(nameList, convert.getPrimaryName() + "" + name);
    }

    // The description comes from the settings if available, otherwise from the element
    NameNode2 ug;
    final String description = nameList.get(0);
    final String html;

    if (configuration == null) {
      html = container.outerHtml();
    } else {
      html = configuration.getValueOrDefault(description, "");
    }

    created: {
      if (description.equalsIgnoreCase(strings[70])) {
        ug = NameNode2.root;

        if (n == 0) break created;
      }

      if (convert == null) {
        ug = new NameNode2(description, html, this);

        if (n == 0) break created;
      }

      ug = new NameNode2(description, html, convert);
    }

    if (container.getBoolAttributeOr(strings[39], false)) ug.hide();
    ug.restrict(container.getBoolAttributeOr(strings[66], false));

    // Add aliases
    String aliases = container.putAttribute(strings[36], null);
    String parts = container.putAttribute(strings[43], aliases);

    int scopeMode;
    aliasing: {
      if (parts != null) {
        for (final String part : Splitter.split((parts))) {
          final String alias = part.trim();
          scopeMode = alias.isEmpty() ? 1 : 0;
          if (n != 0) {
            break aliasing;
          }

          if (alias.isEmpty() && (n == 0)) {
            continue;
          }

          addWithPrefix(nameList, convert, alias);

          // Add well-known alternate names
          if (alias.equals("")) addUnique(nameList, strings[72]);
          else if (alias.equals("")) addUnique(nameList, strings[33]);
          else if (alias.equals("")) addUnique(nameList, strings[71]);
          else if (alias.equals(strings[58])) addUnique(nameList, strings[0]);
          else if (alias.equals(strings[77])) addUnique(nameList, strings[30]);

          if (n != 0) {
            break;
          }
        }
      }

      ug.setNames(nameList);
      invalidate();

      ug.loadKind(container, "");
      ug.loadKind(container, strings[82]);
      ug.loadDescription(container, "");
      scopeMode = loadMode;
    }

    scopes: {
      if (scopeMode == 1) {
        // Load scope rules from child elements
        for (final Node child : container.childElementsByName(strings[21])) {
          ug.loadScope(child);

          if (n != 0) {
            break scopes;
          }
        }
      }

      if (loadMode == 2) {
        // Build the scope from the attributes of the rule elements
        Percentage scope = Percentage.FULL;

        for (final Node child : container.childElementsByName(strings[11])) {
          scope = addExcludes(addRules(scope, child.getAttribute(strings[23]), child.getAttribute(strings[19])), child.getAttribute(strings[31]));
          scope = addRulesFor(scope, child.getAttribute(strings[38]));

          if (n != 0) break scopes;
        }

        ug.setScope(scope);
      }

      // Load the weight, -1 when absent
      ug.setWeight(container.getDoubleAttribute(strings[78], -1.0));
    }

    // Recursively create children
    for (final Node child : container.childElementsByNames(strings[24], strings[73])) {
      final NameNode2 subtype = createNode(ug, child, configuration);
      if (n != 0) {
        return subtype;
      }
      if (subtype != null) ug.addChild(subtype);

      if (n != 0) break;
    }

    return ug;
  }

  /**
   * Adds a value to the list if not already present.
   *
   * @param nameList The list of alternate names.
   * @param canonical The value to add.
   */
  private void addUnique(final List<String> nameList, final String canonical) {
    if (!nameList.contains(canonical)) nameList.add(canonical);
  }

  /**
   * Adds a name, expanding a prefixed alias with each of the parent's names.
   *
   * @param nameList The list of names to add to.
   * @param parent The parent node (may be null).
   * @param alias The alias string, possibly prefixed.
   */
  private void addWithPrefix(final List<String> nameList, final NameNode2 parent, final String alias) {
    int n = getFlags();
    // Without the prefix the alias is added as-is
    if (!alias.startsWith("")) {
      nameList.add(alias);
      return;
    }

    // Without a parent only the part after the prefix is used
    if (parent == null) {
      addUnique(nameList, alias.substring(1));
      return;
    }

    // Combine each of the parent's names with the alias
    for (final String s : parent.getNames()) {
      addUnique(nameList, String.format(strings[59], s, alias));

      if (n == 0) {
        break;
      }
    }
  }

  /**
   * Finds a node by name or alias after normalizing the name.
   *
   * @param name The name to look up.
   * @return The found node, or null if not found.
   */
  public NameNode2 findNode(final String name) {
    if (name == null) {
      return null;
    }

    final String strip = name.trim();
    if (strip.isEmpty()) {
      return null;
    }

    final String normalize = normalize(strip);
    return getIndex().get(normalize);
  }

  /**
   * Resolves a name to a node, creating a placeholder if not found.
   *
   * @param container The name to resolve.
   * @return The resolved or newly created node.
   */
  public NameNode2 resolve(String container) {
    int n = getFlags();

    // Strip the prefix before the lookup
    while (container.startsWith(strings[63])) {
      container = container.substring(6);
      if (n == 0) {
        break;
      }
    }

    final NameNode2 found = findNode(container);
    if (found != null) return found;

    // Create a placeholder
    return getOrCreate(strings[40] + container);
  }

  /**
   * Retrieves a node by its exact name or creates a placeholder for it.
   *
   * @param name Name associated with the node.
   * @return Existing or newly created node, or {@code null} when {@code name} is blank.
   */
  public NameNode2 getOrCreate(final String name) {
    if (name == null) return null;

    String normalize = name.trim();
    if (normalize.isEmpty()) return null;

    NameNode2 found = getIndex().get(normalize);
    if (found != null) return found;

    // Create new placeholder node
    return getOrAddNode(normalize, normalize);
  }

  /**
   * Returns the default node, creating it when missing.
   *
   * @return The default node.
   */
  public NameNode2 getDefaultNode() {
    return getOrCreate(strings[22]);
  }

  /**
   * Returns the exported root nodes.
   *
   * @return Mutable list containing the exported roots in order.
   */
  public List<NameNode2> getMarkedNodes() {
    int n = getGuard();

    if (markedNodes.isEmpty()) {
      for (final NameNode2 ug : rootNodes) {
        if (ug.isExported()) {
          markedNodes.add(ug);
        }

        if (n != 0) {
          break;
        }
      }
    }

    return markedNodes;
  }

  /**
   * Returns the full node index map.
   *
   * @return The node index, built when empty.
   */
  public Map<String, NameNode2> getIndex() {
    buildIndex();

    return nodesByName;
  }

  /**
   * Returns the nodes collected from the roots.
   *
   * @return Cached list of nodes.
   */
  public List<NameNode2> getOrderedNodes() {
    buildOrdered();

    return orderedNodes;
  }

  /** Resolves a built-in node, creating a placeholder when it is missing. */
  public NameNode2 getBaseNode() {
    return resolveFirst(strings[14]);
  }

  /** Resolves a built-in node, creating a placeholder when it is missing. */
  public NameNode2 getNumberNode() {
    return resolveFirst(strings[17]);
  }

  /** Resolves a built-in node, creating a placeholder when it is missing. */
  public NameNode2 getBoolNode() {
    return resolveFirst(strings[56]);
  }

  /** Resolves a built-in node from three candidate names, creating a placeholder when it is missing. */
  public NameNode2 getAnyNode() {
    return resolveFirst(strings[8], strings[50], strings[75]);
  }

  /** Resolves a built-in node, creating a placeholder when it is missing. */
  public NameNode2 getStringNode() {
    return resolveFirst(strings[32]);
  }

  /** Resolves a built-in node from three candidate names, creating a placeholder when it is missing. */
  public NameNode2 getObjectNode() {
    return resolveFirst(strings[35], strings[61], strings[15]);
  }

  /** Resolves a built-in node, creating a placeholder when it is missing. */
  public NameNode2 getArrayNode() {
    return resolveFirst(strings[65]);
  }

  /** Resolves a built-in node, creating a placeholder when it is missing. */
  public NameNode2 getNullNode() {
    return resolveFirst(strings[10]);
  }

  /** Resolves a built-in node, creating a placeholder when it is missing. */
  public NameNode2 getEnumNode() {
    return resolveFirst(strings[68]);
  }

  /** Resolves a built-in node, creating a placeholder when it is missing. */
  public NameNode2 getDateNode() {
    return resolveFirst(strings[47]);
  }

  /** Resolves a built-in node, creating a placeholder when it is missing. */
  public NameNode2 getListNode() {
    return resolveFirst(strings[4]);
  }

  /** Resolves a built-in node, creating a placeholder when it is missing. */
  public NameNode2 getMapNode() {
    return resolveFirst(strings[18]);
  }

  /**
   * Searches the candidate names and returns the first matching node, caching the result.
   *
   * @param names Candidate names to check.
   * @return First present node, or a placeholder named after the first candidate.
   */
  private NameNode2 resolveFirst(final String... names) {
    final String cacheKey = names[0];

    NameNode2 config = lookupCache.get(cacheKey);
    if (config != null) {
      return config;

    }

    // 1. Nodes of the backup store
    for (final String candidate : names) {
      config = AppRegistry.getBackupStore().findNode(candidate);

      if (config != null) {
        break;
      }
    }

    // 2. If not found, nodes of this resolver
    if (config == null) {
      for (final String candidate : names) {
        config = findNode(candidate);

        if (config != null) {
          break;
        }
      }
    }

    // 3. If still not found, a placeholder
    if (config == null) {
      config = getOrCreate(cacheKey);
    }

    lookupCache.put(cacheKey, config);
    return config;
  }

  /**
   * Returns the base node and all of its public descendants.
   *
   * @return Mutable set of nodes.
   */
  public Set<NameNode2> getAllSupertypes() {
    if (supertypeSet.isEmpty()) {
      final NameNode2 baseNode = getBaseNode();
      collectSupertypes(supertypeSet, baseNode);
    }

    return supertypeSet;
  }

  /**
   * Collects the node and all of its public descendants into the result set.
   *
   * @param out Collector that accumulates visited nodes.
   * @param contextNode Node to start from, or {@code null}.
   */
  private void collectSupertypes(final Set<NameNode2> out, final NameNode2 contextNode) {
    if (contextNode == null) return;
    out.add(contextNode);

    if (contextNode.hasPublicChildren()) {
      for (final NameNode2 child : contextNode.getPublicChildren()) {
        collectSupertypes(out, child);
      }
    }
  }

  /**
   * Adds a new node beneath the specified parent (or root set when {@code parent} is {@code null}).
   *
   * @param parent Parent node, or {@code null} for root-level insertion.
   * @param child Node to insert.
   */
  public void attach(final NameNode2 parent, final NameNode2 child) {
    if (parent == null) {
      rootNodes.add(child);
    } else {
      parent.addChild(child);
    }

    invalidate();
  }

  /**
   * Clears the node's children and rebuilds the indexes.
   *
   * @param n Node to refresh.
   */
  public void refresh(final NameNode2 n) {
    n.clearChildren();
    invalidate();
  }

  /**
   * Produces a readable tree expression describing the provided nodes and their ancestors.
   *
   * @param nodes Nodes to include.
   * @return Display string summarizing the nodes.
   */
  public String describe(final Set<NameNode2> nodes) {
    int n = getGuard();

    buildIndex();

    // Mark all ancestors
    final BitSet marked = new BitSet();
    nodeLoop:
    for (final NameNode2 node : nodesByName.values()) {
      if (nodes.contains(node)) {
        NameNode2 current = node;
        while (current != null) {
          marked.set(current.getId());
          current = current.getParent();
          if (n != 0) continue nodeLoop;
        }
      }

      if (n != 0) {
        break;
      }
    }

    return joinNames(marked);
  }

  /**
   * Builds the full expression from the marked bitset.
   */
  private String joinNames(final BitSet marked) {
    int n = getGuard();
    final StringBuilder shapeBuilder = new StringBuilder();

    for (final NameNode2 root : rootNodes) {
      String part = describeNode(root, marked);
      if (n != 0) return part;
      if (part != null) {
        if ((part.isEmpty()) && ((n == 0))) {
          continue;
        }
        if (shapeBuilder.length() > 0) {
          shapeBuilder.append(strings[42]);
        }
        shapeBuilder.append(part);
      }

      if (n != 0) break;
    }

    if (shapeBuilder.length() == 0) return strings[28];
    return String.format(strings[27], shapeBuilder);
  }

  /**
   * Recursively describes a marked node and its marked children.
   */
  private String describeNode(final NameNode2 node, final BitSet marked) {
    int n = getGuard();
    if (!marked.get(node.getId())) {
      return null;
    }

    // If leaf, just return name
    if (!node.hasPublicChildren()) {
      return nameOf(node);
    }

    // Collect children
    final StringBuilder childBuilder = new StringBuilder();
    String children = null;
    boolean taken = false;
    for (final NameNode2 child : node.getPublicChildren()) {
      String childExpr = describeNode(child, marked);
      if (n != 0) {
        children = childExpr;
        taken = true;
        break;
      }
      if (childExpr != null) {
        if ((childExpr.isEmpty()) && ((n == 0))) {
          continue;
        }
        if (childBuilder.length() > 0) {
          childBuilder.append(strings[34]);
        }
        childBuilder.append(childExpr);
      }

      if (n != 0) {
        break;
      }
    }

    if (!taken) {
      if (childBuilder.length() == 0) {
        return nameOf(node);
      }

      children = childBuilder.toString();
    }

    if (children.indexOf(',') > 0) {
      return String.format(strings[52], nameOf(node), children);
    } else {
      return String.format(strings[54], nameOf(node), children);
    }
  }

  /**
   * Returns the name used for display.
   *
   * @param n Node to name.
   * @return The node's simple name.
   */
  private String nameOf(final NameNode2 n) {
    return n.getSimpleName();
  }

  /**
   * Loads a section, choosing the format by its mode attribute.
   *
   * @param methodName Name prefix passed on to the loaders.
   * @param section Section element.
   */
  public void loadSection(String methodName, final Node section) {
    int n = getGuard();
    final int modeAttribute = section.getIntAttribute(strings[53], 1);

    if (modeAttribute == 2) {
      loadEntries(methodName, section);

      if (n == 0) {
        return;
      }
    }

    loadBlock(section);
  }

  /**
   * Loads the child elements of a section in document order.
   *
   * @param methodName Name passed on to the loaders and error reports.
   * @param section Section element.
   */
  private void loadEntries(final String methodName, final Node section) {
    int n = getGuard();

    for (final Node child : section.childElements()) {
      final String tag = child.nodeName();

      handled: {
        if (tag.equals(strings[64])) {
          loadNode(methodName, child, null);

          if (n == 0) {
            break handled;
          }
        }

        if (tag.equals(strings[49])) {
          applyFlags(child.getAttribute(strings[83]));

          if (n == 0) {
            break handled;
          }
        }

        if (tag.equals(strings[2])) {
          ignore(child.getAttribute(strings[83]));

          if (n != 0) {
            LogWindow.reportError(methodName, child);
          }
        } else {
          LogWindow.reportError(methodName, child);
        }
      }

      if (n != 0) {
        break;
      }
    }
  }

  private void ignore(String abName) {
    // Intentionally does nothing
  }

  /**
   * Splits a list of names and hides each node found.
   *
   * @param invalidate List of names to hide.
   */
  public void applyFlags(final String invalidate) {
    int n = getGuard();
    if ((invalidate == null) || invalidate.isEmpty()) {
      return;
    }

    for (String name : Splitter.split(invalidate)) {
      final NameNode2 node = Lookup.lookupNode(name);
      if (n != 0) return;
      if (node != null) {
        node.hide();
      }

      if (n != 0) {
        break;
      }
    }

    // Rebuild the indexes after hiding
    invalidate();
  }

  /**
   * Loads a node element and its nested elements.
   *
   * @param methodName Name passed on to error reports.
   * @param item Node element.
   * @param scope Parent node, or {@code null} for a root.
   */
  private void loadNode(final String methodName, final Node item, final NameNode2 scope) {
    int n = getGuard();
    final String value = item.getAttribute(strings[83]);
    if ((value == null) || value.isEmpty()) {
      LogWindow.reportError(methodName, item);
      return;
    }

    final List<String> names = new ArrayList<>();
    expand: {
      if ((value.charAt(0) == '.') && (scope != null)) {
        // Relative name - expand with scope names
        for (final String scopeName : scope.getNames()) {
          names.add(scopeName + value);
          if (n != 0) {
            break expand;
          }
        }
        if (n != 0) {
          names.add(value);
        }
      } else {
        names.add(value);
      }
    }

    // Extract description
    final String description = item.outerHtml();

    NameNode2 node = findAny(names);
    if (node != null) {
      node.rename(description);
    }
    if ((node == null) || (n != 0)) {
      node = new NameNode2(names, description, scope);
      attach(scope, node);
    }

    final String depends = item.getAttribute(strings[12]);
    for (final String parentName : Splitter.split(depends)) {
      final NameNode2 parentNode = Lookup.lookupNode(parentName);
      if (parentNode != null) {
        node.addDependent(parentNode);
      }

      if (n != 0) break;
    }

    DocumentParser2 p2 = new DocumentParser2(AppRegistry.getWorkspace());
    p2.parseSegment(node, item);

    // Process any nested tags
    for (final Node child : item.childElements()) {
      final String tag = child.nodeName();

      if (tag.equals(strings[29])) {
        loadNode(methodName, child, node);

        if (n == 0) {
          continue;
        }
      }

      if (!tag.equals(strings[37]) || (n != 0)) {
        LogWindow.reportError(methodName, child);
      }

      if (n != 0) break;
    }
  }

  /**
   * Searches for an existing node using the candidate names.
   */
  private NameNode2 findAny(final List<String> names) {
    int n = getFlags();
    for (final String name : names) {
      final NameNode2 node = findNode(name);
      if (node != null) {
        return node;
      }

      if (n == 0) {
        break;
      }
    }
    return null;
  }

  /**
   * Loads a section in the older format.
   *
   * @param section Section element.
   */
  private void loadBlock(final Node section) {
    int n = getGuard();
    String o = section.putAttribute(strings[55], null);

    if ((o != null) && !o.isEmpty() && (findNode(o) == null)) {
      LogWindow.reportUniqueMember(o);
      return;
    }

    // Load value entries
    for (final Node subnode : section.childElementsByNames(strings[64], strings[48])) {
      loadItem(o, subnode);

      if (n != 0) {
        break;
      }
    }
  }

  /**
   * Loads a single entry of the older format and its nested entries.
   *
   * @param methodName Name prefix, or {@code null}.
   * @param sub Entry element.
   */
  private void loadItem(final String methodName, final Node sub) {
    int n = getFlags();
    String value;

    if (sub.firstElementByName(strings[16]) != null) {
      value = sub.firstElementByName(strings[74]).outerHtml();

      if (n == 0) {
        value = sub.outerHtml();
      }
    } else {
      value = sub.outerHtml();
    }

    String name = sub.putAttribute(strings[83], null);
    if (name == null) {
      LogWindow.logLine(LogLevel.ERROR, strings[62]);
      return;
    }

    // Apply the name prefix
    String fullName;
    qualify: {
      if ((methodName == null) || methodName.isEmpty()) {
        fullName = name.startsWith("") ? name.substring(1) : name;
        if (n != 0) {
          break qualify;
        }
      }

      if (name.startsWith("") && (n != 0)) {
        fullName = methodName + name;
      } else {
        fullName = String.format(strings[7], methodName, name);
      }
    }

    // Find an existing node or create a placeholder
    NameNode2 ugg = findNode(fullName);
    if (ugg == null) {
      ugg = getOrAddNode(fullName, value);
    }

    aliasing: {
      // Register aliases
      final String opt = sub.putAttribute(strings[60], "");
      for (final String alt : Splitter.split(opt)) {
        aliases.put(alt, ugg);

        if (n == 0) break aliasing;
      }

      // Link the nested entries
      String tag = sub.nodeName();
      if (tag.equalsIgnoreCase(strings[48])) {
        for (final Node subNon : sub.childElementsByName(strings[64])) {
          linkChild(ugg, subNon);

          if (n == 0) {
            break;
          }
        }
      }
    }

    DocumentParser2 p2 = new DocumentParser2(AppRegistry.getWorkspace());
    p2.parseSegment(ugg, sub);

    // Process nested value definitions
    final String tag = sub.nodeName();
    if (tag.equalsIgnoreCase(strings[64])) {
      for (final Node subNon : sub.childElementsByName(strings[64])) {
        loadItem(fullName, subNon);

        if (n == 0) {
          break;
        }
      }
    }
  }

  /**
   * Finds a node by its dotted name, creating it and any missing parents.
   *
   * @param name Dotted node name.
   * @param description Description for a new node; a description equal to the name is replaced by the local name.
   * @return Existing or new node.
   */
  private NameNode2 getOrAddNode(final String name, String description) {
    final NameNode2 found = findNode(name);
    if (found != null) {
      return found;
    }

    final int lastPeriod = name.lastIndexOf('.');
    if (lastPeriod < 0) {
      final NameNode2 node = new NameNode2(name, description, this);
      node.markImplicit();
      attach(null, node);
      return node;
    }

    final String parentName = name.substring(0, lastPeriod);
    final String localName = name.substring(lastPeriod + 1);
    final NameNode2 parent = getOrAddNode(parentName, parentName);
    final String qualified = parent.getPrimaryName() + "" + localName;
    if (description.equals(name)) {
      description = localName;
    }

    final NameNode2 node = new NameNode2(qualified, description, parent);

    // Give the node a name under each of the parent's names
    final List<String> parentNames = parent.getNames();
    if (parentNames.size() > 1) {
      final List<String> names = node.getNames();
      for (final String parentAlias : parentNames) {
        final String alias = parentAlias + "" + localName;
        if (!names.contains(alias)) {
          names.add(alias);
        }
      }
      invalidate();
    }

    node.markImplicit();
    attach(parent, node);
    return node;
  }

  /**
   * Adds the node named by the element as a dependent of the given node.
   *
   * @param node Node receiving the dependent.
   * @param element Element naming the dependent.
   */
  private void linkChild(final NameNode2 node, final Node element) {
    int n = getFlags();
    final String name = element.getAttribute(strings[57]);
    final NameNode2 dependent = findNode(name);
    if (dependent == null) {
      LogWindow.reportUniqueMember(name);
      if (n != 0) {
        return;
      }
    }

    node.addDependent(dependent);
  }

  /**
   * Checks if a tree node or any of its descendants carries the filter nodes.
   *
   * @param item The item to check.
   * @return True if the item or a descendant matches.
   */
  public boolean matchesFilter(final TreeNode6 item) {
    int n = getFlags();
    if (filterTypes == null) {
      filterTypes = new HashSet<>();
      NameNode2 firstType = AppRegistry.getStore().findNode(strings[76]);
      if (firstType != null) filterTypes.add(firstType);
      NameNode2 secondType = AppRegistry.getStore().findNode(strings[80]);
      if (secondType != null) filterTypes.add(secondType);
    }

    if (filterTypes.isEmpty()) {
      return false;
    }

    if (item.hasAllFlags(filterTypes)) {
      return true;
    }

    for (final TreeNode6 n1 : item.getChildren()) {
      boolean matches = matchesFilter(n1);
      if (n == 0) {
        return matches;
      }

      if (matches) {
        return true;
      }

      if (n == 0) {
        break;
      }
    }

    return false;
  }

  /**
   * Removes a node and updates the name index.
   *
   * @param name The name of the node to remove.
   */
  public void removeNode(final String name) {
    int n = getGuard();

    if (name == null) {
      return;
    }

    final NameNode2 ug = findNode(name);
    if (ug == null) return;

    final NameNode2 container = ug.getParent();
    if (container == null) {
      rootNodes.remove(ug);

      if (n != 0) {
        container.removeChild(ug);
      }
    } else {
      container.removeChild(ug);
    }

    invalidate();
  }

  /**
   * Loads a file of import elements, handling each by its version attribute.
   *
   * @param file The file to load.
   */
  public static void loadFile(final File file) {
    int n = getFlags();

    try {
      final Node root = HtmlParser.parse(file);

      for (final Node importNode : root.childElementsByName(strings[25])) {
        // Get the version (default to 1)
        final int version = importNode.getIntAttribute(strings[41], 1);

        try {
          if (n == 0) return;

          if (version == 1) {
            warnUnsupported(importNode);
          }

          if (version == 2) {
            loadDependencies(importNode);
          }

          continue;
        } catch (final Exception ex) {
          throw wrap(ex);
        }

      }
    } catch (final Exception ex) {
      ErrorDialogs.reportException(file.getName(), ex);
    }
  }

  /**
   * Handles a version 1 import element by logging the caller.
   *
   * @param importNode The import element.
   */
  private static void warnUnsupported(final Node importNode) {
    AppLog.logCaller();
  }

  /**
   * Handles a version 2 import element by setting the scope of each named node from its rule elements.
   *
   * @param importNode The import element.
   */
  private static void loadDependencies(final Node importNode) {
    int n = getFlags();
    for (final Node dependenciesNode : importNode.childElementsByName(strings[64])) {
      final NameNode2 node = Lookup.lookupNode(dependenciesNode.getAttribute(strings[83]));
      if ((node == null) && (n != 0)) {
        continue;
      }

      Percentage scope = Percentage.FULL;
      rules: {
        for (final Node rule : dependenciesNode.childElementsByName(strings[25])) {
          scope = addRulesFor(addExcludes(addRules(scope, rule.getAttribute(strings[81]), rule.getAttribute(strings[1])), rule.getAttribute(strings[3])), rule.getAttribute(strings[45]));
          if (n == 0) {
            break rules;
          }
        }

        node.setScope(scope);
      }

      if (n == 0) {
        return;
      }
    }
  }

  /**
   * Sets 100 for every pair of a category from the second list and one from the first list.
   */
  private static Percentage addRules(Percentage scope, final String names, final String targetNames) {
    int n = getGuard();
    if (names == null) {
      return scope;
    }
    if (targetNames == null) {
      return scope;
    }

    for (final String name : Splitter.split(names)) {
      final Category category = Lookup.lookupCategory(name);
      if ((category == null) && (n == 0)) {
        continue;
      }

      for (final String targetName : Splitter.split(targetNames)) {
        final Category target = Lookup.lookupCategory(targetName);
        if (n != 0) {
          return scope;
        }
        if (target != null) {
          scope = scope.with(target, category, 100);
        }
      }

      if (n != 0) {
        return scope;
      }
    }

    return scope;
  }

  /**
   * Sets each category's value with itself: 100 for the listed categories, 0 for all others.
   */
  private static Percentage addExcludes(Percentage scope, final String names) {
    int n = getGuard();
    if (names == null) {
      return scope;
    }

    final Set<Category> included = new HashSet<>();
    for (final String name : Splitter.split(names)) {
      final Category category = Lookup.lookupCategory(name);
      if (n != 0) {
        return scope.with(category, category, 0);
      }
      if (category != null) {
        included.add(category);
      }
    }

    for (final Category category : Categories.all()) {
      if (included.contains(category)) {
        scope = scope.with(category, category, 100);
      } else {
        scope = scope.with(category, category, 0);
      }

      if (n != 0) {
        return scope;
      }
    }

    return scope;
  }

  /**
   * Sets 0 for every pair of a listed category and any category.
   */
  private static Percentage addRulesFor(Percentage scope, final String names) {
    int n = getFlags();
    if (names == null) {
      return scope;
    }
    if (names.equals("")) {
      return Percentage.NONE;
    }

    for (final String name : Splitter.split(names)) {
      final Category category = Lookup.lookupCategory(name);
      if ((category == null) && (n != 0)) {
        continue;
      }

      for (final Category other : Categories.all()) {
        scope = scope.with(category, other, 0);
        if (n == 0) {
          break;
        }
      }

      if (n == 0) {
        return scope;
      }
    }

    return scope;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public boolean isEnabledFlag() {
    return enabled;
  }

  public String normalize(final String name) {
    if ((name == null) || name.isEmpty()) return name;

    String normalizedName = name;
    if (name.startsWith(strings[6])) {
      AppLog.printPair(strings[46], (Object) name);
      normalizedName = strings[51] + name.substring(strings[13].length());
    }

    return normalizedName;
  }

  public static void setFlags(int flags) {
    ModuleResolver.flags = flags;
  }

  public static int getFlags() {
    return flags;
  }

  public static int getGuard() {
    if (getFlags() == 0) return 95;
    return 0;
  }

  private static int flags;

  private static Exception wrap(Exception exception) {
    return exception;
  }

}
