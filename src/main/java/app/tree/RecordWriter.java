/*
 * Selects a concrete record writer from the output file's name and provides shared number
 * formatting for subclasses. Three constants are decoded once when the class loads: open uses two
 * as file-name suffixes and formatDouble uses the third as its format pattern. formatDouble scales
 * and rounds a value, formats it, and then passes the text through compactNumber, which trims it
 * to a digit budget. trimTrailingZeros tidies the fractional result. Both helpers call
 * Node.getStrings() and behave differently when it returns non-null.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Abstract base for record output formats. Chooses a concrete writer from the
 * file name and holds the shared number formatting helpers.
 */
public abstract class RecordWriter {
    /**
     * Decoded constants: index 0 and 1 are file-name suffixes for open, and index 2 is the format
     * pattern for formatDouble.
     */
    private static final String[] strings;

    // XOR-decodes the packed constants; each part is preceded by its length.
    static {
        // Parts are stored back to back, each preceded by one length character except the first,
        // whose length is fixed at 5. pos starts at -1 so the increment at the top of each pass
        // lands on the first character of a part, or steps past a length character.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = 5;
        int pos = -1;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 27;
                        break;
                    case 1:
                        key = 49;
                        break;
                    case 2:
                        key = 3;
                        break;
                    case 3:
                        key = 66;
                        break;
                    case 4:
                        key = 14;
                        break;
                    case 5:
                        key = 40;
                        break;
                    default:
                        key = 45;
                        break;
                }
                // Each character is XORed with 2 ^ key, where key cycles through seven values by
                // character position within the part.
                chars[i] = (char) (chars[i] ^ (2 ^ key));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= packedLength) {
                break;
            }
            // Reads the next part's length from the character at pos; the pos++ at the top of the
            // next pass then skips it.
            partLength = packed.charAt(pos);
        }
        strings = decoded;
    }
    
    /**
     * Suffixes are tested in order, so a name matching both resolves to MarkupWriter. Only the
     * fallback CompactMarkupWriter receives the tool argument.
     */
    public static RecordWriter open(
        File dumpFile,
        String tool, Workspace workspace)
        throws FileNotFoundException, UnsupportedEncodingException {
        try {
            if (dumpFile.getName().endsWith(strings[0])) {
                return new MarkupWriter(dumpFile, workspace);
            }
        } catch (FileNotFoundException e) {
            throw e;
        }
        try {
            if (dumpFile.getName().endsWith(strings[1])) {
                return new IndentedMarkupWriter(dumpFile, workspace);
            }
        } catch (FileNotFoundException e) {
            throw e;
        }

        return new CompactMarkupWriter(dumpFile, tool, workspace);
    }

    public abstract void beginGroup(String attributeName);

    public abstract void endGroup();

    public abstract void writeComment(String value);

    abstract void writeRaw(String value);

    abstract void flush();

    abstract void startSection(String attributeName);

    abstract void putBoolean(String name, boolean booleanValue);

    public abstract void putInt(String name, int intValue);

    public abstract void putLong(String name, long longValue);

    public abstract void putDouble(String name, double doubleVal);

    public abstract void putString(String name, String stringValue);

    public abstract void putVariant(String attributeName, Rank rank);

    public abstract void putTimestamp(String attributeName, Quantity quantity);

    public abstract void putObject(String attributeName, Object object);

    public abstract void endSection(String attributeName);

    /**
     * Skips null and empty values entirely, and calls writeString directly rather than the public
     * putString.
     */
    public void putOptionalString(String name, String stringValue) {
        if ((stringValue != null) && (stringValue.length() != 0)) {
            writeString(name, stringValue);
        }
    }

    abstract void writeBoolean(String name, boolean booleanValue);

    abstract void writeInt(String name, int intValue);

    abstract void writeLong(String name, long longValue);

    abstract void writeDouble(String name, double doubleVal);

    abstract void writeString(String name, String stringValue);

    abstract void endRecord();

    public abstract void close();

    // Round a number to three or four significant digits.
    static String formatDouble(double d) {
      // With b null, 12.3456 scales to r = 1234.56 and order = 100, then rounds to 1235 / 100 =
      // 12.35, giving four digits. By contrast, 5.4321 scales to 543.21 and rounds to 5.43, giving
      // three.
      final String[] b=Node.getStrings();
        // Zero returns early, before the scaling loops below could run.
        if (d == 0.0) {
            return "";
        }
        double order = 1.0;
      double r = Math.abs(d);
        scale:
        {
            // These loops scale r into the range 199.5 to 1999.5, and order records the power of
            // ten needed to undo the scaling after rounding.
            while (r < 199.5) {
                order = order * 10.0;
                r = r * 10.0;
                if (b != null) {
                    break scale;
                }
            }
            while (r > 1999.5) {
                order = order / 10.0;
                r = r / 10.0;
                if (b != null) {
                    break scale;
                }
            }
            r = Math.floor(r + 0.5) / order;
        }
        if (d < 0) {
          r*=-(b!=null?-1:1);
        }
        return compactNumber(String.format((Locale) null, strings[2], r));
    }

    /**
     * state 0 reads the integer part and state 10 reads the fraction. precision starts at 100 so
     * leading zeros keep it above 10 until the first significant digit sets the budget.
     */
    private static String compactNumber(String number) {
        StringBuilder buf = new StringBuilder();
        int state = 0;
        int precision = 100;
      final String[] b=Node.getStrings();
        for (int i = 0; i < number.length(); i++) {
            // Leaves the input unchanged when Node.getStrings() is set.
            if (b != null) {
                return number;
            }
            char c = number.charAt(i);
            switch (state) {
            case 0:
                if (c == '.'){
                    if (precision <= 0){
                        return buf.toString();
                    }
                    // Ensures a fraction such as ".5" is written as "0.5".
                    if (buf.length() == 0){
                        buf.append('0');
                    }
                    buf.append('.');
                    state = 10;
                } else if (c == '0'){
                    buf.append('0');
                    precision--;
                } else if (c == '1'){
                  // A leading '1' allows four significant digits and any other leading digit
                  // allows three. For "12345.6" this yields 1, 2, 3, 4, then '0' for the 5, and
                  // the '.' returns "12340".
                  if (precision > 10){
                    precision = 4;
                  }
                  if (precision > 0){
                    buf.append(c);
                    if (b!=null){
                      buf.append('0');
                    }
                  } else {
                    buf.append('0');
                  }
                  precision--;
                }else {
                  if (precision > 10){
                    precision = 3;
                  }
                  if (precision > 0){
                    buf.append(c);
                    if (b!=null){
                      buf.append('0');
                    }
                  } else {
                    buf.append('0');
                  }
                  precision--;
                }
                break;

            case 10:
                if (precision <= 0){
                    return trimTrailingZeros(buf);
                }
                precision--;
                buf.append(c);
                // precision was already decremented, so 3 and 2 here mean four and three digits
                // counting this one. For "0.001234" this keeps 1, 2, 3 and 4 and returns
                // "0.001234".
                if (precision > 10){
                  if (c == '1'){
                    precision = 3;
                  }
                  if (c > '1'){
                    precision = 2;
                  }
                }
                break;
            }
        }
        return buf.toString();
    }

    /**
     * Only called from the fractional state, where buf contains '.', so the loop stops at the
     * decimal point at the latest. A bare trailing point is then dropped, turning "12.300" into
     * "12.3" and "5.000" into "5".
     */
    private static String trimTrailingZeros(StringBuilder buf) {
        int i = buf.length() - 1;
      final String[] b=Node.getStrings();
        while (buf.charAt(i) == '0') {
            i--;
            if (b != null) {
                return buf.substring(0, i + 1);
            }
        }
        if (buf.charAt(i) == '.') {
            i--;
        }
        return buf.substring(0, i + 1);
    }
}
