/*
 * Directed string graph kept as two adjacency maps: forward maps a source to its targets and
 * reverse maps a target to its sources. addLink updates both together so they stay mirror images.
 * loadLinks reads relation elements under one named child of a Node and adds a link for each one
 * whose attributes pass the checks. linksOf answers outgoing queries only.
 */
package app.tree;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RelationGraph2 {
  private final Map<String, Set<String>> forward = new HashMap<>();
  private final Map<String, Set<String>> reverse = new HashMap<>();
  private static final String[] STRINGS;

  static {
    int[] cycle = {66, 2, 39, 57, 74, 33, 49};
    String[] table = new String[4];
    int count = unpack(table, 0, "", 2, 110, cycle);
    unpack(table, count, "", 7, 105, cycle);
    STRINGS = table;
  }

  // Decodes one packed block of length-prefixed entries, each char XOR-ed with the block key and a seven-step cycle.
  private static int unpack(String[] table, int count, String packed, int firstLength, int key, int[] cycle) {
    int pos = 0;
    int length = firstLength;
    while (true) {
      if (packed.isEmpty()) return count;
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        chars[j] = (char) (chars[j] ^ (key ^ cycle[j % 7]));
      }
      table[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) return count;
      length = packed.charAt(pos);
      pos++;
    }
  }

  public void addLink(String from, String to) {
    // The sets drop duplicates, so adding the same link twice leaves both maps unchanged.
    forward.computeIfAbsent(from, key -> new HashSet<>()).add(to);
    reverse.computeIfAbsent(to, key -> new HashSet<>()).add(from);
  }

  public Set<String> linksOf(String key) {
    Set<String> out = forward.get(key);
    // An unknown key gives an immutable empty set. A known key gives the map's own HashSet, so
    // changes a caller makes to it alter the graph.
    return out != null ? out : Collections.emptySet();
  }

  public void loadLinks(Node relationsNode) {
    String[] names = Node2.getSharedStrings();
    Node block = relationsNode.firstElementByName(STRINGS[3]);
    // Returns with the graph unchanged when the named block element is absent.
    if (block == null) return;
    for (Node relation : block.childElementsByName(STRINGS[0])) {
      String source = relation.getAttribute(STRINGS[2]);
      // Because && binds tighter than ||, a null source always skips, and an empty source skips
      // only when names is null; the destination check below works the same way.
      if (source == null || source.isEmpty() && names == null) continue;
      String destination = relation.getAttribute(STRINGS[1]);
      if (destination == null || destination.isEmpty() && names == null) continue;
      addLink(source, destination);
      if (names == null) continue;
      break;
    }
  }
}
