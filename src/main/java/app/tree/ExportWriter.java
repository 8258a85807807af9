/*
 * Looks up a file name and a source asset in the report's settings element, then emits one text
 * for that asset, chosen by the element's node name. writeFileName resolves the name with two
 * fallbacks and stops early when no asset is found. writeByFormat picks what to emit by comparing
 * the lowercased node name against entries of the settingKeys table, which the static initializer
 * fills.
 */
package app.tree;

public class ExportWriter {
  public static void writeFileName(ProjectContext2 report) {
    ConfigElement config = report.getSettings();
    String fileName = ConfigParsers.findFirstValue(config, settingKeys[2]);
    // When the lookup under table entry 2 yields nothing, the element's outer HTML is tried next;
    // the report name is used only if that is also null or empty.
    if (fileName == null) {
      fileName = config.outerHtml();
    }
    if (fileName == null || fileName.isEmpty()) {
      fileName = report.getName();
    }
    // Lowercasing happens only on the element side, so writeByFormat's equals checks match only
    // table entries that are themselves lowercase.
    String fileType = config.nodeName().toLowerCase();
    Asset source = report.findAsset(ConfigParsers.findFirstValue(config, new String[]{settingKeys[0], settingKeys[6], settingKeys[5]}));
    // A missing asset ends the call without emitting anything, so writeByFormat is only reached
    // from here with a non-null source.
    if (source == null) {
      return;
    }
    writeByFormat(report, fileName, fileType, source);
  }

  private static void writeByFormat(ProjectContext2 report, String fileName, String fileType, Asset source) {
    if (source == null) {
      report.emit(settingKeys[7]);
      return;
    }
    // Branches are tested in the order of entries 4, 1 and 3, and at most one emits; a node name
    // matching none of them emits nothing, and only the entry-3 branch uses fileName.
    if (fileType.equals(settingKeys[4])) {
      report.emit(source.getName());
      return;
    }
    if (fileType.equals(settingKeys[1])) {
      report.emit(source.getTitle());
      return;
    }
    if (fileType.equals(settingKeys[3])) {
      report.emit(MessageFormatter.formatBounded(fileName, source));
    }
  }
  /**
   * Eight-entry table assigned by the static initializer; every settingKeys[n] reference in this
   * class depends on it.
   */
  private static final String[] settingKeys;

  static {
    // Decodes the string table used by this class.
    String[] labels = new String[8];
    int writeIdx = 0;
    String source = "";
    int limit = "".length();
    int step = 6;
    int offset = -1;
    chunks:
    while (true) {
      if (source.isEmpty()) break;
      int key = 16;
      offset++;
      // Each chunk's length is the initial step for the first chunk, and afterwards the character
      // just after the previous chunk, which is why offset is advanced once more before each
      // substring.
      String part = source.substring(offset, offset + step);
      int variant = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int i = 0;
        do {
          int salt;
          switch (i % 7) {
            case 0: salt = 87; break;
            case 1: salt = 38; break;
            case 2: salt = 117; break;
            case 3: salt = 21; break;
            case 4: salt = 21; break;
            case 5: salt = 111; break;
            default: salt = 101; break;
          }
          // Each character is XORed with key ^ salt, where salt cycles with the position modulo 7;
          // for example position 8 uses salt 38, giving mask 16 ^ 38 = 54 in the first segment.
          chars[i] = (char) (chars[i] ^ (key ^ salt));
          i++;
        } while (i < chars.length);
        String decoded = new String(chars).intern();
        switch (variant) {
          case 0:
            labels[writeIdx++] = decoded;
            offset += step;
            if (offset < limit) {
              step = source.charAt(offset);
              break;
            }
            settingKeys = labels;
            break chunks;
          default:
            labels[writeIdx++] = decoded;
            offset += step;
            if (offset < limit) {
              step = source.charAt(offset);
              continue chunks;
            }
            source = "";
            limit = "".length();
            step = 4;
            offset = -1;
            break;
        }
        key = 126;
        offset++;
        part = source.substring(offset, offset + step);
        variant = 0;
      }
    }
  }
}
