package app.tree;

import java.util.Iterator;

class ListItem {
    final TreeNode4 item;
    private static final String[] texts;
    
    ListItem(final TreeNode4 treeItem) {
        this.item = treeItem;
    }
    
    @Override
    public String toString() {
        boolean scan = WindowUtils.isEnabled();
        if (item.getTagSet().isEmpty()) {
            return String.format(ListItem.texts[0], this.item);
        }
        final StringBuilder sb = new StringBuilder(this.item.toString());
        sb.append(ListItem.texts[2]);
        boolean first = true;
        final Iterator it = item.getTagSet().iterator();
        while (it.hasNext()) {
            final ConfigItem entry = (ConfigItem) it.next();
            if (scan) break;
            if (!first) {
                sb.append(ListItem.texts[1]);
            }
            sb.append(entry.getName());
            first = false;
            if (scan) continue;
        }
        sb.append("");
        return sb.toString();
    }
    
    // Decodes the string table chunk by chunk.
    static {
        final String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        chunks: while (true) {
            if (data.isEmpty()) break;
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int charCount = chars.length;
            int index = 0;
            int key = 43;
            int checkDone;
            if (charCount <= 1) {
                checkDone = 0;
            } else {
                checkDone = 1;
            }
            while (true) {
                if (checkDone == 0) {
                    int charKey = key;
                    char[] target = chars;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 103;
                                break;
                            case 1:
                                mask = 104;
                                break;
                            case 2:
                                mask = 116;
                                break;
                            case 3:
                                mask = 127;
                                break;
                            case 4:
                                mask = 21;
                                break;
                            case 5:
                                mask = 124;
                                break;
                            default:
                                mask = 105;
                                break;
                        }
                        target[position] = (char) (current ^ (charKey ^ mask));
                        index++;
                        if (key != 0) {
                            break;
                        }
                        charKey = key;
                        target = chars;
                        position = key;
                    }
                    checkDone = 1;
                    continue;
                }
                if (charCount <= index) {
                    String value = new String(chars).intern();
                    decoded[count++] = value;
                    if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        break;
                    }
                    texts = decoded;
                    break chunks;
                }
                checkDone = 0;
            }
        }
    }
}
