package app.tree;

import java.util.ArrayList;
import java.util.List;

public class HeaderSelector {
    private int typeIndex = -1;
    private int valueIndex = -1;
    private List<Asset> values;
    private static final String[] keywords;

    HeaderSelector(EntryList list) throws TopicException {
        values = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            values.add(null);
            Header header = list.getHeader(i);
            if (header == null || !header.isVisible()) continue;
            String lower = header.getTitle().toLowerCase();
            if (lower.startsWith(keywords[6])) {
                typeIndex = i;
                continue;
            }
            if (lower.startsWith(keywords[0])) {
                valueIndex = i;
                continue;
            }
            Asset entry = Lookup.lookup(header.toString());
            if (entry == null) continue;
            values.set(i, entry);
        }
        if (valueIndex < 0) {
            throw new BundleException(list.toString());
        }
    }

    public boolean isUsableValue(EntryList list) {
        Header header = list.getHeader(typeIndex);
        if (header == null) {
            return true;
        }
        try {
            String entry = list.getValue(typeIndex);
            if (entry.length() == 0) {
                return true;
            }
            if (entry.equalsIgnoreCase(keywords[3])) {
                return false;
            }
            if (entry.equalsIgnoreCase(keywords[2])) {
                return false;
            }
            if (entry.equalsIgnoreCase(keywords[5])) {
                return false;
            }
            if (entry.equalsIgnoreCase(keywords[1])) {
                return false;
            }
            return !entry.equalsIgnoreCase(keywords[4]);
        } catch (Exception exception) {
            // an unreadable value counts as usable
        }
        return true;
    }

    public String getValue(EntryList list) {
        if (valueIndex < 0 || list.size() <= valueIndex) {
            return null;
        }
        try {
            return list.getValue(valueIndex);
        } catch (Exception exception) {
            return null;
        }
    }

    public Asset getValueAt(int index) {
        try {
            return values.get(index);
        } catch (Exception exception) {
            return null;
        }
    }

    public Brush getResult(EntryList list, int index) {
        try {
            return Brush.parse(list.getValue(index));
        } catch (Exception exception) {
            return Brush.DEFAULT;
        }
    }

    static {
        // decodes the string table, read as length-prefixed chunks from two encoded parts
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0003';
        int offset = -1;
        int key = 61;
        boolean secondPart = false;
        while (true) {
            if (encoded.isEmpty()) break;
            char[] chars = encoded.substring(++offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (secondPart) {
                keywords = decoded;
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0002';
            offset = -1;
            key = 62;
            secondPart = true;
        }
    }
}
