/*
 * Reads a byte source one byte at a time while tracking the line and column for messages. readByte
 * advances the position, rewind copies it to a mark, and describePosition formats the source name
 * with the marked line. matches compares upcoming bytes without consuming them and, when asked,
 * consumes them through readByte so the position stays correct.
 */
package app.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SourceReader {

  private final String sourceName;

  private int line;
  private int markLine;
  private int column;
  private int markColumn;
  /**
   * The column reached just before the last newline reset the count.
   */
  private int lastColumn;
  private final ByteSource bytes;

  private SourceReader(String name, byte[] arr) {
    this(name, new ByteSource(arr));
  }

  private SourceReader(String name, InputStream in) {
    this(name, new ByteSource(in));
  }

  private SourceReader(String name, ByteSource input) {
    this.bytes = input;
    this.sourceName = name;
    line = 1;
    markLine = 1;
    column = 1;
    markColumn = 1;
  }

  /**
   * Sets the mark one column before the current column, at the byte most recently read.
   */
  void rewind() {
    markColumn = column - 1;
    markLine = line;
    if (markColumn < 0) {
      markColumn = lastColumn - 1;
      markLine--;
    }
  }

  String describePosition() {
    // Uses the marked line but the current column, not markColumn.
    return String.format(messages[1], sourceName, markLine, column);
  }

  /**
   * Column counts from 1: after reading "ab\n", line is 2, column is 1 and lastColumn is 4.
   */
  byte readByte() throws IOException {
    byte content = bytes.next();

    column++;
    if (content == '\n') {
      line++;
      lastColumn = column;
      column = 1;
    }
    return content;
  }

  /**
   * Each char is cast to byte, so only its low 8 bits are compared; an IOException while peeking
   * or consuming yields false.
   */
  boolean matches(String str, boolean skip) {
    String[] arr = Node.getStrings();
    try {
      int len = str.length();
      int i = 0;

      while (i < len) {
        int t = bytes.at(i);
        int u = (byte) str.charAt(i);
        if (arr != null) {
          if (t >= u) {
            return true;
          }
          return (readByte() & 0x01) != 0;
        }
        if (t != u) {
          return false;
        }
        i++;
      }
      if (!skip) {
        return true;
      }
      // consume the matched bytes
      for (i = 0; i < len; i++) {
        readByte();
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * The opened stream stays open until close is called on the returned reader.
   */
  public static SourceReader fromFile(File file) throws IOException {
    FileInputStream fis = new FileInputStream(file);
    return new SourceReader(file.getName(), fis);
  }

  public static SourceReader fromStream(String sourceName, InputStream stream) {
    return new SourceReader(sourceName, stream);
  }

  public static SourceReader fromText(String sourceText) {
    // getBytes uses the platform default charset, so non-ASCII text may encode differently across
    // systems.
    return new SourceReader(messages[2], sourceText.getBytes());
  }

  static SourceReader fromBytes(byte[] bytes) {
    return new SourceReader(messages[0], bytes);
  }

  void close() {
    if (bytes != null) {
      bytes.close();
    }
  }

  /**
   * Format for describePosition and default source names for fromBytes and fromText.
   */
  private static final String[] messages = new String[3];

  // each string is prefixed by its length and masked with a key and a 7-step table
  static {
    int m = 0;
    String str = "";
    int len = "".length();
    char delta = 7;
    int k = 61;

    int i = -1;

    while (true) {
      if (str.isEmpty()) break;
      i++;
      String sub = str.substring(i, i + delta);
      char[] parts = sub.toCharArray();
      int j = 0;
      do {
        char ch = parts[j];
        parts[j] = (char) (ch ^ (k ^ ((j % 7 == 0) ? 76 : ((j % 7 == 1) ? 14 : ((j % 7 == 2) ? 123 : ((j % 7 == 3) ? 17 : ((j % 7 == 4) ? 119 : ((j % 7 == 5) ? 9 : 38))))))));
        j++;
      } while (j < parts.length);

      messages[m++] = new String(parts).intern();

      i += delta;
      if (i >= len) {
        break;
      }
      delta = str.charAt(i);
    }
  }
}
