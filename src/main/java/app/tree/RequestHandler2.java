package app.tree;

public class RequestHandler2 {
private static final String[] strings;

  public static void handleRequest(Report report) {
    String[] guard = Report.getGuard();
    Settings settings = report.getSettings();
    String nodeName = settings.nodeName().toLowerCase();
    String[] guardCopy = guard;
    String value = AttributeReader.findFirstValue(settings, new String[]{strings[(int)3L], strings[(int)0L], strings[(int)2L]});
    if(value == null) {
      setResponse(report, nodeName, report.getDefaultMethod());
    } else {
      MethodInfo method = MethodInfo.fromString(value.trim());
      if(method == null) {
        Logger2.logErrorValue(value);
        if(guardCopy != null) return;
      }

      setResponse(report, nodeName, method);
    }
  }

  private static void setResponse(Report report, String nodeName, MethodInfo method) {
    String[] guard = Report.getGuard();
    if(method == null) {
      report.setValue(strings[(int)4L]);
      if(guard != null) return;
    }

    if(nodeName.equals(strings[(int)1L])) report.setValue(method.toString());
  }


  static {
    // Decodes the string table from two encoded blocks.
    String[] decoded = new String[5];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\u0004';
    int position = -1;
    int key = 35;
    boolean lastBlock = false;
    while(true) {
      if (encoded.isEmpty()) break;
      ++position;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch(index % 7) {
        case 0:
          mask = 13;
          break;
        case 1:
          mask = 123;
          break;
        case 2:
          mask = 80;
          break;
        case 3:
          mask = 9;
          break;
        case 4:
          mask = 33;
          break;
        case 5:
          mask = 12;
          break;
        default:
          mask = 81;
        }

        chars[index] = (char)(chars[index] ^ (key ^ mask));
        ++index;
      } while(index < chars.length);

      decoded[count++] = new String(chars).intern();
      if((position += chunkLength) < length) {
        chunkLength = encoded.charAt(position);
        continue;
      }

      if(lastBlock) {
        break;
      }

      lastBlock = true;
      encoded = "";
      length = "".length();
      chunkLength = '\u0004';
      position = -1;
      key = 41;
    }

    strings = decoded;
  }
}
