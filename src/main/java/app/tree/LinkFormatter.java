package app.tree;

public class LinkFormatter {

  private final String template;

  private static final String[] strings;

  // 文字列表を復号する。
  static {
    String[] decoded = new String[5];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '\u0007';
    int mask = 66;
    boolean lastPart = false;
    int pos = -1;
    while (true) {
      if (data.isEmpty()) break;
      pos++;
      decoded[count++] = decode(data.substring(pos, pos + chunkLength), mask);
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart) break;
      data = "";
      dataLength = data.length();
      chunkLength = '\u0004';
      mask = 127;
      lastPart = true;
      pos = -1;
    }
    strings = decoded;
  }

  private static String decode(String chunk, int mask) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      if (chunk.isEmpty()) return chunk;
      int key;
      switch (i % 7) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 106;
          break;
        case 2:
          key = 114;
          break;
        case 3:
          key = 71;
          break;
        case 4:
          key = 110;
          break;
        case 5:
          key = 31;
          break;
        default:
          key = 50;
          break;
      }
      chars[i] ^= mask ^ key;
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  LinkFormatter(ConfigElement settings) {
    this(settings.putAttribute(strings[3], (String) null));
  }

  private LinkFormatter(String template) {
    this.template = template;
  }

  public String format(TreeItem item) {
    if (item instanceof TreeNode3) {
      return formatRef((TreeNode3) item);
    }
    if (item instanceof Node2) {
      return formatDoc((Node2) item);
    }
    return strings[2];
  }

  String formatRef(TreeNode3 node) {
    return applyTemplate(node.getText(), node.getTitle());
  }

  String formatDoc(Node2 node) {
    String id = node.getIdentifier();
    String title = node.getTitle();
    TreeNode3 nodeRef = node.getNodeView();
    if (nodeRef != null) id = nodeRef.getText();
    GroupNode2 bind = node.getDelegate();
    if (bind != null) id = bind.getText();
    return applyTemplate(id, title);
  }

  private String applyTemplate(String id, String title) {
    if (template == null) return String.format(strings[0], id, title);
    return template
        .replaceAll(strings[4], id)
        .replaceAll(strings[1], title);
  }

}
