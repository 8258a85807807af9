/*
 * Holds one node of a JSON tree, either an object backed by JsonMap or an array backed by a list,
 * built by JsonParser or through put and add. Typed getters look a value up and convert it
 * leniently, falling back to a default on a missing key, wrong type or bad text. toJsonString
 * writes the tree out recursively through writeTo, scalarText and writeQuoted, taking some of the
 * output text from the strings table filled by the static block.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class JsonNode {

    /**
     * Exactly one of map and array is set, by createObject or createArray; the put methods act
     * only on object nodes and add only on array nodes, and otherwise ignore the call.
     */
    private JsonMap map;
    private List    array;

    /**
     * Text pieces for the writer and helpers, filled once by the static block below and read by
     * index.
     */
    private static final String[] strings;
    static {
        // decodes the XOR-encoded strings, stored in two blocks with their lengths between them
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int blockKey = 24;
        int length = 5;
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            if (encoded.isEmpty()) break;
            pos++;
            char[] chars = encoded.substring(pos, pos + length).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 14;
                        break;
                    case 2:
                        key = 35;
                        break;
                    case 3:
                        key = 104;
                        break;
                    case 4:
                        key = 54;
                        break;
                    case 5:
                        key = 127;
                        break;
                    default:
                        key = 78;
                        break;
                }
                // The key cycles with period seven over i and is combined with the current block's
                // key, so each block has its own key sequence.
                chars[i] = (char) (chars[i] ^ (blockKey ^ key));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += length;
            if (pos < encoded.length()) {
                length = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Once the first block is used up, the loop restarts on the second block with its own
            // key and first chunk length; lastBlock makes the next exhaustion end the loop.
            encoded = "";
            blockKey = 46;
            length = 6;
            pos = -1;
            lastBlock = true;
        }
        strings = decoded;
    }

    private JsonNode() {

    }

    public static JsonNode createObject() {
        JsonNode node = new JsonNode();
        node.map = new JsonMap();
        return node;
    }

    public static JsonNode createArray() {
        JsonNode node = new JsonNode();
        node.array = new ArrayList();
        return node;
    }

    /**
     * The int is boxed to Integer, which scalarText later writes as a bare number.
     */
    public void put(String key, int value) {
        if(this.map == null) {
            return;
        }
        this.map.put(key, value);
    }

    public void put(String key, Object value) {
        if(this.map == null) {
            return;
        }
        this.map.put(key, value);
    }

    public void add(Object value) {
        if(this.array == null) {
            return;
        }
        this.array.add(value);
    }

    public int size() {
        if(this.map != null) {
            return this.map.size();
        }
        if(this.array != null) {
            return this.array.size();
        }
        return 0;
    }

    public Collection<String> keys() {
        return this.map.keySet();
    }

    public Object get(String key) {
        if(this.map == null) {
            return null;
        }
        return this.map.get(key);
    }

    public String getString(String key) {
        if(this.map == null) {
            return null;
        }
        return this.asString(this.map.get(key), null);
    }

    /**
     * An out-of-range i throws from List.get, because only conversion errors are caught, inside
     * asString.
     */
    public String getString(int i) {
        if(this.array == null) {
            return null;
        }
        return this.asString(this.array.get(i), null);
    }

    /**
     * On an array node this returns null rather than defaultValue; on an object node a missing key
     * or an unconvertible value gives defaultValue.
     */
    public String getString(String key, String defaultValue) {
        if(this.map == null) {
            return null;
        }
        return this.asString(this.map.get(key), defaultValue);
    }

    /**
     * Converts only Boolean, Integer, Double and String, returning a String unchanged; any other
     * type, such as a nested JsonNode, yields defaultValue.
     */
    private String asString(Object value, String defaultValue) {
        if(value == null) {
            return defaultValue;
        }
        try {
            if (value instanceof Boolean) {
                return String.valueOf((Boolean) value);
            }
            if (value instanceof Integer) {
                return String.valueOf((Integer) value);
            }
            if (value instanceof Double) {
                return String.valueOf((Double) value);
            }
            if (value instanceof String) {
                return (String) value;
            }
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if(this.map == null) {
            return defaultValue;
        }
        return this.asBoolean(this.map.get(key), defaultValue);
    }

    /**
     * Numbers never become booleans here: an Integer or Double gives defaultValue, while a String
     * is lowercased and passed to parseBoolean.
     */
    private boolean asBoolean(Object value, boolean defaultValue) {
        if(value == null) {
            return defaultValue;
        }
        try {
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof Integer) {
                return defaultValue;
            }
            if (value instanceof Double) {
                return defaultValue;
            }
            if (value instanceof String) {
                return parseBoolean(((String) value).toLowerCase(), defaultValue);
            }
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    private boolean parseBoolean(String s, boolean defaultValue) {
        if(s.startsWith("")) {
            return true;
        }
        if(s.startsWith("")) {
            return false;
        }
        if(s.startsWith("")) {
            return true;
        }
        if(s.startsWith("")) {
            return false;
        }
        if(s.startsWith(strings[7])) {
            return true;
        }
        if(s.startsWith(strings[4])) {
            return false;
        }
        if(s.startsWith("")) {
            return true;
        }
        if(s.startsWith("")) {
            return false;
        }

        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        if(this.map == null) {
            return defaultValue;
        }
        return this.asInt(this.map.get(key), defaultValue);
    }

    /**
     * Booleans map to 1 or 0 and Doubles are truncated toward zero (2.9 gives 2, -2.9 gives -2);
     * Strings are parsed as decimal, so "12" gives 12 while "12.5" throws NumberFormatException,
     * which is caught and gives defaultValue.
     */
    private int asInt(Object value, int defaultValue) {
        if(value == null) {
            return defaultValue;
        }
        try {
            if (value instanceof Boolean) {
                boolean b = (Boolean) value;
                return b ? 1 : 0;
            }
            if (value instanceof Integer) {
                return (Integer) value;
            }
            if (value instanceof Double) {
                return ((Double) value).intValue();
            }
            if (value instanceof String) {
                return Integer.parseInt((String) value);
            }
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    /**
     * A missing key, a value that is not a node (ClassCastException) or an array receiver
     * (NullPointerException on map) all end in null.
     */
    public JsonNode getObject(String key) {
        try {
            return (JsonNode) this.map.get(key);
        } catch (Exception ignore) {
            return null;
        }
    }

    @Override
    public String toString() {
        if(this.map != null) {
            return this.map.toString();
        }
        if(this.array != null) {
            return this.array.toString();
        }
        return strings[1];
    }

    public String toJsonString() {
        StringBuilder buf = new StringBuilder();
        this.writeTo(buf);
        return buf.toString();
    }

    private void writeTo(StringBuilder buf) {
        // ssq gates the writer: map entries and array elements are written only while
        // Node.getStrings() returned null.
        String[] ssq = Node.getStrings();
        // si counts the entries written so far, so a separator goes before each entry but the
        // first.
        int si = 0;
        if(this.map != null) {
            buf.append("");
            Iterator<String> it = JsonMap.keysOf(this.map).iterator();
            while(true) {
                if(it.hasNext()) {
                    String key = it.next();
                    if(ssq == null) {
                        if (si++ > 0) {
                            buf.append("");
                        }
                        // Each key is written followed by strings[2] and then its value.
                        buf.append("").append(key).append(strings[2]);

                        Object value = this.map.get(key);
                        // A value goes first through scalarText (null, Boolean, Integer, Double),
                        // then through recursion if it is a nested node, and otherwise is quoted
                        // from its toString.
                        String s = scalarText(value);
                        if (s != null) {
                            buf.append(s);
                        } else if (value instanceof JsonNode) {
                            ((JsonNode) value).writeTo(buf);
                            if(!(ssq==null)) {
                                writeQuoted(buf, value.toString());
                            }
                        } else {
                            writeQuoted(buf, value.toString());
                        }
                        continue;
                    }
                } else {
                    // After the last key the closing text is appended; with ssq null the method
                    // then returns, so the array branch below is not reached.
                    buf.append("");
                }
                if(ssq != null) {
                    break;
                }
                return;
            }
        }
        if(this.array != null) {
            buf.append("");
            for(Object value : this.array) {
                if(ssq != null) {
                    return;
                }
                if(si++ > 0) {
                    buf.append("");
                }
                String s = scalarText(value);
                if(s != null) {
                    buf.append(s);
                } else if (value instanceof JsonNode) {
                    ((JsonNode) value).writeTo(buf);
                    if(!(ssq==null)) {
                        writeQuoted(buf, value.toString());
                    }
                } else {
                    writeQuoted(buf, value.toString());
                }
            }
            buf.append("");
        }
    }

    /**
     * Returns literal text for null, booleans and numbers, or null when the value must be quoted
     * or written as a nested node; Integer 42 gives "42" and Double 1.0 gives "1.0".
     */
    static String scalarText(Object value) {
        if(value == null) {
            return strings[8];
        }
        if(value instanceof Boolean) {
            boolean b = (Boolean)value;
            return b ? strings[5] : strings[0];
        }
        if(value instanceof Integer) {
            int d = (Integer)value;
            return String.valueOf(d);
        }
        if(value instanceof Double) {
            double d = (Double)value;
            return String.valueOf(d);
        }
        return null;
    }

    /**
     * Wraps value in double quotes, putting a backslash before each quote and backslash and
     * writing each other character below space as strings[6] followed by a four-character code.
     */
    static void writeQuoted(StringBuilder buf, String value) {
        String[] ssa = Node.getStrings();
        if(value == null) {
            buf.append(strings[8]);
            return;
        }
        buf.append('"');
        char[] ca = value.toCharArray();
        for(char c : ca) {
            if(ssa!=null) {return;}
            switch(c) {
                case '"' : case '\\' : {
                    buf.append('\\').append(c); continue;
                }
            }
            if(c < ' ') {
                // Integer.toHexString adds no padding (a tab gives "9", 0x1F gives "1f"), so
                // strings[3] goes in front and only the last four characters are kept.
                String s = new StringBuilder().append(strings[3]).append(Integer.toHexString(c)).toString();
                buf.append(strings[6]).append(s.substring(s.length() - 4));
                if(ssa!=null) {buf.append(c);}
            } else {
                buf.append(c);
            }
        }
        buf.append('"');
    }

    /**
     * Converts each element of the array node under key with asString, so null or non-scalar
     * elements become strings[10]; a missing key or a value that is not an array node gives an
     * immutable empty list.
     */
    public List<String> getStringList(String key) {
        String[] ssa = Node.getStrings();
        try {
            JsonNode node = (JsonNode) this.map.get(key);
            List<String> ret = new ArrayList<String>();
            Iterator it = node.array.iterator();
            while(it.hasNext()&&ssa==null) {
                ret.add(this.asString(it.next(), strings[10]));
            }
            return ret;
        } catch (Exception ignore) {
            return Collections.emptyList();
        }
    }

    /**
     * Keeps only the JsonNode elements of the array under key and drops scalars; failures give an
     * immutable empty list, as in getStringList.
     */
    public List<JsonNode> getObjectList(String key) {
        try {
            JsonNode node = (JsonNode) this.map.get(key);
            List<JsonNode> ret = new ArrayList<JsonNode>();
            for(Object value : node.array) {
                if(value instanceof JsonNode) {
                    ret.add((JsonNode) value);
                }
            }
            return ret;
        } catch (Exception ignore) {
            return Collections.emptyList();
        }
    }

    public JsonMap getMap() {
        return this.map;
    }

    public List getList() {
        return this.array;
    }

    /**
     * Returns the child array node's own list, or null when the key is missing, the value is not a
     * node, or the child is an object node.
     */
    public List getArray(String key) {
        try {
            JsonNode node = (JsonNode) this.map.get(key);
            return node.array;
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Appends a new object to the array stored under arrayKey plus strings[11], creating that
     * array if needed; the object gets strings[12] set to objectKey when it is non-null, and
     * strings[9] set to objectValue even when that is null.
     */
    public void addNested(String arrayKey, String objectKey, String objectValue) {
        if(this.map == null) {
            return;
        }
        // The call is skipped only when both are null; a single null still adds an entry.
        if(objectKey == null&&objectValue==null) {
            return;
        }

        JsonNode array = this.getOrCreateObject(new StringBuilder().append(arrayKey).append(strings[11]).toString());
        JsonNode node = JsonNode.createObject();
        array.add(node);
        if(objectKey != null) {
            node.put(strings[12], (Object) objectKey);
        }
        node.put(strings[9], (Object) objectValue);
    }

    /**
     * Returns an array node: an existing value is reused only if it is an array node, otherwise a
     * new array replaces whatever was stored under key.
     */
    private JsonNode getOrCreateObject(String key) {
        try {
            JsonNode obj = (JsonNode) this.map.get(key);
            if(obj.array != null) {
                return obj;
            }
        } catch (Exception ignore) {
        }
        JsonNode node = JsonNode.createArray();
        this.map.put(key, node);
        return node;
    }

}
