package app.tree;

public class StringTable2 {
    private static final String[] strings;

    public StringTable2() {
    }

    public static String canonicalize(String value) {
        if (value == null) {
            return value;
        } else if (value.isEmpty()) {
            return value;
        } else if (value.equals(strings[59])) {
            return strings[15];
        } else if (value.equals(strings[20])) {
            return strings[58];
        } else if (value.equals(strings[36])) {
            return strings[4];
        } else if (value.equals(strings[45])) {
            return strings[30];
        } else if (value.equals(strings[53])) {
            return strings[41];
        } else if (value.equals(strings[22])) {
            return strings[6];
        } else if (value.equals(strings[0])) {
            return strings[19];
        } else if (value.equals(strings[37])) {
            return strings[3];
        } else if (value.equals(strings[48])) {
            return strings[5];
        } else if (value.equals(strings[26])) {
            return strings[38];
        } else if (value.equals(strings[61])) {
            return strings[54];
        } else if (value.equals(strings[29])) {
            return strings[25];
        } else if (value.equals(strings[44])) {
            return strings[12];
        } else if (value.equals(strings[13])) {
            return strings[12];
        } else if (value.equals(strings[46])) {
            return strings[24];
        } else if (value.equals(strings[23])) {
            return strings[55];
        } else if (value.equals(strings[42])) {
            return strings[55];
        } else if (value.equals(strings[16])) {
            return strings[55];
        } else if (value.equals("")) {
            return strings[21];
        } else if (value.equals(strings[27])) {
            return strings[49];
        } else if (value.equals(strings[1])) {
            return strings[28];
        } else if (value.equals(strings[14])) {
            return strings[7];
        } else if (value.equals(strings[32])) {
            return strings[39];
        } else if (value.equals(strings[56])) {
            return strings[50];
        } else if (value.equals(strings[33])) {
            return strings[50];
        } else if (value.equals(strings[51])) {
            return strings[8];
        } else if (value.equals(strings[57])) {
            return strings[5];
        } else if (value.equals(strings[35])) {
            return strings[5];
        } else if (value.equals(strings[17])) {
            return strings[2];
        } else if (value.equals(strings[31])) {
            return strings[43];
        } else if (value.equals(strings[9])) {
            return strings[12];
        } else if (value.equals(strings[52])) {
            return strings[12];
        } else if (value.equals(strings[18])) {
            return strings[12];
        } else if (value.equals(strings[60])) {
            return strings[55];
        } else if (value.equals(strings[34])) {
            return strings[55];
        } else if (value.equals(strings[47])) {
            return strings[55];
        } else if (value.equals(strings[40])) {
            return strings[7];
        } else if (value.equals(strings[11])) {
            return strings[39];
        } else {
            return value.equals(strings[10]) ? strings[50] : value;
        }
    }

    static {
        // Decodes two packed blocks of length-prefixed chunks; each chunk is XOR-masked
        // with its block's key and a repeating 7-step pattern.
        String[] table = new String[62];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int key = 126;
        boolean secondBlock = false;
        int pos = -1;

        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\n';
            pos = -1;
            key = 32;
            secondBlock = true;
        }

        strings = table;
    }
}
