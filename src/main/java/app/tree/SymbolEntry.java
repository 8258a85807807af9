/*
 * Describes one entry built from an alias specification and a label. It keeps the entry's
 * position, a BitSet with that position's bit, and a selection flag. The constructor splits the
 * aliases, then derives name, qualifier, full text and prefix in one of two ways. If the label
 * lacks the separator, it formats them from the first alias. Otherwise it slices the label around
 * the separator. The other methods read these values, build a lowercase language-plus-name key, or
 * compare text against the aliases case-insensitively.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class SymbolEntry
{
    /**
     * Filled once by the constructor; the first alias is the primary one.
     */
    private final List<String> aliases = new ArrayList<>();
    private final String name;
    private final String qualifier;
    private final String prefix;
    private final String fullText;
    private int index;
    private final BitSet flags;
    private boolean selected;
    private static final String[] stringTable;

    /**
     * The alias spec must split into at least one alias or aliases.get(0) throws. A negative
     * position makes BitSet.set throw IndexOutOfBoundsException.
     */
    public SymbolEntry(String aliasSpec, String specLabel, int position)
    {
        this.index = position;
        this.flags = new BitSet();
        var strArray = AppRegistry.getResources();
        this.flags.set(position);
        aliases.addAll(Splitter.split(aliasSpec));
        var spec1 = aliases.get(0);
        {
            var pos = specLabel.indexOf(stringTable[1]);
            // Without the separator the full text is built from the first alias
            if (pos < 0 && strArray != null)
            {
                this.name = spec1;
                this.qualifier = specLabel;
                this.fullText = String.format(stringTable[0], spec1, specLabel);
                // The prefix is the first alias plus the two characters after it in the formatted
                // text. For an alias "run" it takes the first five characters.
                this.prefix = fullText.substring(0, spec1.length() + 2);
            }
            else
            {
                // The separator is treated as one character. For a separator at index 4 in a
                // nine-character label, name is characters 1 to 3, qualifier is characters 5 to 8
                // trimmed, and prefix is characters 0 to 4.
                var endIdx = pos;
                this.name = specLabel.substring(1, endIdx);
                this.qualifier = specLabel.substring(endIdx + 1).trim();
                this.fullText = specLabel;
                this.prefix = fullText.substring(0, pos + 1);
            }
        }
        // Without a locale override, the constructor replaces the shared resources array with a
        // new five-element one.
        var result = Messages.getLocaleOverride();
        if (result != null)
        {
            return;
        }
        AppRegistry.setResources(new String[5]);
    }
    public String getPrimaryAlias()
    {
        return aliases.get(0);
    }
    public String getName()
    {
        return this.name;
    }
    /**
     * Prepends the language code to the name and lowercases the whole, so language "en" and name
     * "Foo" give "enfoo".
     */
    public String getLookupKey()
    {
        
            String temp2 = LocaleStrings.getLanguage();
            String temp = temp2;
            var lowerInput = temp + "" + name;
            return lowerInput.toLowerCase();
        
    }
    public String getQualifier()
    {
        return this.qualifier;
    }
    public String getPrefix()
    {
        return this.prefix;
    }
    public String getFullText()
    {
        return this.fullText;
    }
    @Override
    public String toString()
    {
        return this.fullText;
    }
    public int getIndex()
    {
        return this.index;
    }
    /**
     * Returns the live BitSet, so changes by callers affect this entry.
     */
    public BitSet getFlags()
    {
        return flags;
    }
    public boolean isSelected()
    {
        return this.selected;
    }
    public void setSelected(boolean flag)
    {
        this.selected = flag;
    }
    public List<String> getAliases()
    {
        return this.aliases;
    }
    /**
     * Only the index changes; the bit set in flags still marks the constructor's position.
     */
    void setIndex(int position)
    {
        this.index = position;
    }
    /**
     * Returns true at the first alias equal to the text ignoring case. No match, or null text,
     * gives false.
     */
    public boolean matchesAlias(String text)
    {
        var strArray = AppRegistry.getResources();
        var result = false;
        for (var alias : this.aliases)
        {
            result = alias.equalsIgnoreCase(text);
            if (strArray == null)
            {
                return result;
            }
            if (result)
            {
                return true;
            }
        }
        return false;
    }

    static {
        // Decodes the string table
        String[] decoded = new String[2];
        int decodedIdx = 0;
        String encoded = "";
        int encodedLen = "".length();
        int blockSize = 7;
        int keyIdx = 127;
        int pos = -1;
        while (true) {
            if (encoded.isEmpty()) break;
            pos++;
            String chunk = encoded.substring(pos, pos + blockSize);
            char[] chars = chunk.toCharArray();
            int charIdx = 0;
            do {
                int keyVal;
                switch (charIdx % 7) {
                    case 0:
                        keyVal = 50;
                        break;
                    case 1:
                        keyVal = 113;
                        break;
                    case 2:
                        keyVal = 91;
                        break;
                    case 3:
                        keyVal = 79;
                        break;
                    case 4:
                        keyVal = 16;
                        break;
                    case 5:
                        keyVal = 77;
                        break;
                    default:
                        keyVal = 77;
                        break;
                }

                // Each character is XORed with the key combined with one of seven position masks,
                // the last two of which are equal.
                chars[charIdx] = (char) (chars[charIdx] ^ (keyIdx ^ keyVal));
                charIdx++;
            } while (charIdx < chars.length);
            decoded[decodedIdx++] = new String(chars).intern();
            pos += blockSize;
            // Decoding stops once the position reaches the end; otherwise the next character gives
            // the next block's length.
            if (pos >= encodedLen) {
                break;
            }
            blockSize = encoded.charAt(pos);
        }
        stringTable = decoded;
    }
}
