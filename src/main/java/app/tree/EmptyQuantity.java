package app.tree;

class EmptyQuantity extends Quantity {

    private static final String[] strings;

    static {
        // Decodes the packed string table in chunks.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer:
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            int end = chars.length;
            int key = 32;
            boolean checkEnd = end > 1;
            while (true) {
                if (!checkEnd) {
                    int mask = key;
                    int index = position;
                    while (true) {
                        char ch = chars[index];
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 11;
                                break;
                            case 1:
                                salt = 72;
                                break;
                            case 2:
                                salt = 98;
                                break;
                            case 3:
                                salt = 73;
                                break;
                            case 4:
                                salt = 104;
                                break;
                            case 5:
                                salt = 57;
                                break;
                            default:
                                salt = 93;
                                break;
                        }
                        chars[index] = (char) (ch ^ (mask ^ salt));
                        position++;
                        if (key != 0) {
                            break;
                        }
                        mask = key;
                        index = key;
                    }
                    checkEnd = true;
                    continue;
                }
                if (end <= position) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    break outer;
                }
                checkEnd = false;
            }
        }
    }

    public EmptyQuantity(Workspace workspace) {
        super((Tier2) null);
    }

    @Override
    public int getIntValue() {
        return 0;
    }

    @Override
    public int getIntPart() {
        return 0;
    }

    @Override
    public double getRawValue() {
        return 0.0D;
    }

    @Override
    public double getDoubleValue() {
        return 0.0D;
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public void writeTo(RecordWriter out) {
        String[] keys = EmptyQuantity.strings;
        out.putInt(keys[1], 0);
        out.putInt(keys[0], 0);
    }
}
