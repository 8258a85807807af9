package app.tree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ValueOverrides {

    Map<String, Boolean> flags = new HashMap<String, Boolean>();
    Map<String, String> values = new HashMap<String, String>();

    private static final String[] strings;

    // decodes the string table in two passes over the encoded sources
    static {
        String[] d = new String[5];
        int i = 0;
        String e = "";
        int l = "".length();
        char dk = '\u0004';
        int z = -1;
        int xorKey = 118;
        boolean secondPass = false;
        while (true) {
            if (e.isEmpty()) break;
            z++;
            char[] cv = e.substring(z, z + dk).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 61;
                        break;
                    case 4:
                        key = 62;
                        break;
                    case 5:
                        key = 105;
                        break;
                    default:
                        key = 14;
                        break;
                }
                cv[j] = (char) (cv[j] ^ (xorKey ^ key));
                j++;
            } while (j < cv.length);
            d[i++] = new String(cv).intern();
            if ((z += dk) < l) {
                dk = e.charAt(z);
                continue;
            }
            if (secondPass) {
                break;
            }
            e = "";
            l = "".length();
            dk = '\u0005';
            z = -1;
            xorKey = 87;
            secondPass = true;
        }
        strings = d;
    }

    private ValueOverrides() {
    }

    void parseAndStore(String key, String value) {
        if (value == null || value.isEmpty()) {
        } else {
            if (value.toLowerCase().startsWith(strings[1])) {
                flags.put(key, true);
                values.put(key, value.substring(5));
            } else {
                if (value.equalsIgnoreCase(strings[0])) {
                    flags.put(key, true);
                } else {
                    if (value.equalsIgnoreCase(strings[3])) {
                    } else {
                        values.put(key, value);
                    }
                }
            }
        }
    }

    void setFlag(String key, boolean flag) {
        flags.put(key, flag);
    }

    void setValue(String key, String value) {
        values.put(key, value);
    }

    boolean isFlag(String key) {
        Boolean flag = flags.get(key);
        if (flag == null) {
            return false;
        } else {
            return flag;
        }
    }

    String getValue(String key) {
        return values.get(key);
    }

    String getDisplayValue(String key) {
        String value = values.get(key);
        if (isFlag(key)) {
            if (value == null) {
                return strings[2];
            } else {
                return strings[4] + value;
            }
        } else {
            return value;
        }
    }

    public Set<String> keys() {
        Set<String> ks = new HashSet<String>();
        ks.addAll(flags.keySet());
        ks.addAll(values.keySet());
        return ks;
    }

}
