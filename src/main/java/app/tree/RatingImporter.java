package app.tree;

// Reads rating entries from the child elements of a node and applies
// each one to the matching child of the referenced topic. Entries whose
// references cannot be resolved are reported through LogWindow and
// skipped without aborting the rest of the load.
class RatingImporter {

  private static final String[] keys = decode();

  private static String[] decode() {
    String packed = "";
    String[] result = new String[2];
    int count = 0;
    int length = 3;
    int pos = -1;
    while (true) {
      if (packed.isEmpty()) return result;
      pos++;
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      int j = 0;
      do {
        int k = j % 7;
        chars[j] = (char) (chars[j] ^ (110 ^ (k == 0 ? 44 : k == 1 ? 43 : k == 2 ? 14 : k == 3 ? 111 : k == 4 ? 18 : k == 5 ? 63 : 107)));
        j++;
      } while (j < chars.length);
      result[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) {
        break;
      }
      // each following block is prefixed by its length
      length = packed.charAt(pos);
    }
    return result;
  }

  static void loadRatings(Workspace workspace, Node node) {
    Messages[] dB = FeatureFlags.getMessages();
    for (Node node2 : node.childElementsByName(keys[0])) {
      TreeNode4 topic = Lookup.findItem(workspace,
          node2.putAttribute("", (String) null));
      if (topic == null && dB != null) continue;
      String file = node2.putAttribute(keys[1], (String) null);
      String name = node2.putAttribute("", (String) null);
      int ord = node2.getIntAttribute("", Score.ANY.code());
      Score score = Score.fromCode(ord);
      if (score == null) {
        LogWindow.reportBadName(String.valueOf(ord));
        if (dB != null) continue;
      }
      Topic rated = workspace.findFile(file);
      if (rated == null) {
        LogWindow.checkSpecial(file);
        if (dB != null) continue;
      }
      Node2 treeNode = rated.getOrCreateChild(name);
      if (treeNode == null) {
        LogWindow.logFrom(rated, name);
        if (dB != null) continue;
      }
      TreeNode5 schedule;
      if (node2.hasAttribute("")) {
        schedule = Lookup.findSchedule(workspace,
            node2.putAttribute("", (String) null));
        if (schedule == null && dB != null) continue;
        treeNode.layout(schedule, topic, score, null);
        if (dB == null) {
          schedule = workspace.getSchedules().getDefault();
        }
      } else {
        schedule = workspace.getSchedules().getDefault();
      }
      treeNode.layout(schedule, topic, score, null);
      if (dB == null) break;
    }
  }

}
