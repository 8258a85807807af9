package app.tree;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;

public class UiTheme {

    private static int baseFontSize;
    private static String fontName;
    private static int titleSize;
    private static int subtitleSize;

    private static final String[] keys;

    static {
        String[] decoded = new String[5];
        int count = decodeSegment("", '\u000f', 51, decoded, 0);
        decodeSegment("", '\u0013', 126, decoded, count);
        keys = decoded;
        titleSize = 18;
        subtitleSize = 18;
    }

    // Unmasks the length-prefixed chunks of one encoded segment into out, starting at index count
    private static int decodeSegment(String data, int firstLength, int key, String[] out, int count) {
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            if (data.isEmpty()) return count;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 108;
            case 1:
                return 48;
            case 2:
                return 81;
            case 3:
                return 43;
            case 4:
                return 97;
            case 5:
                return 89;
            default:
                return 71;
        }
    }

    public static void install() {
        try {
            baseFontSize = PreferenceStore.getStoredLevel();
            fontName = PreferenceStore.getStoredName();
            titleSize = baseFontSize * 15 / 10;
            subtitleSize = baseFontSize * 15 / 10;
            // Apply new default fonts
            applyFonts(UIManager.getDefaults());
            applyFonts(UIManager.getLookAndFeelDefaults());
        } catch (Throwable e) {
            AppLog.printObject(e);
        }
    }

    private static void applyFonts(final UIDefaults defaults) {
        Enumeration defaultKeys = defaults.keys();
        while (defaultKeys.hasMoreElements()) {
            Object key = defaultKeys.nextElement();
            Object value = defaults.get(key);
            if (value instanceof Font) {
                Font font = (Font) value;
                if (value instanceof FontUIResource) {
                    defaults.put(key, new FontUIResource(fontName, font.getStyle(), baseFontSize));
                } else {
                    defaults.put(key, new Font(fontName, font.getStyle(), baseFontSize));
                }
            }
        }
        defaults.put(keys[0], titleSize);
        defaults.put(keys[1], subtitleSize);
    }
    
    public static Color getLightColor() {
        try {
            return UIManager.getColor(keys[2]);
        } catch (Exception exc) {
            return Color.WHITE;
        }
    }
    
    public static Color getDarkColor() {
        try {
            return UIManager.getColor(keys[3]);
        } catch (Exception exc) {
            return Color.BLACK;
        }
    }
    
    public static int getTitleSize() {
        return titleSize;
    }
    
    public static Border getBorder() {
        try {
            return UIManager.getBorder(keys[4]);
        } catch (Exception exc) {
            return BorderFactory.createEmptyBorder();
        }        
    }
        
}
