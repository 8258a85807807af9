/*
 * Represents one lexer token as an int type code plus an optional value. The factory methods make
 * the value tokens (10 null, 11 boolean, 12 int, 13 double, 14 string), and the predicates let
 * JsonParser tell these apart from the structural codes 4 to 7.
 */
package app.tree;

class JsonToken {

    final int type;
    Object value;

    private static final String nullTokenText;

    static {
        // decodes the XOR-encoded text
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            if (chars.length == 0) break;
            int key;
            switch (i % 7) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 29;
                    break;
                case 4:
                    key = 113;
                    break;
                case 5:
                    key = 108;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (69 ^ key));
            i++;
        } while (i < chars.length);
        nullTokenText = new String(chars).intern();
    }

    /**
     * Used directly for tokens with no value, such as the structural types and the separator types
     * 2 and 3 that JsonParser skips.
     */
    JsonToken(int type) {
        this.type = type;
    }

    static JsonToken ofNull() {
        JsonToken token = new JsonToken(10);
        token.value = null;
        return token;
    }

    static JsonToken ofBoolean(boolean b) {
        JsonToken token = new JsonToken(11);
        token.value = b;
        return token;
    }

    static JsonToken ofInt(int i) {
        JsonToken token = new JsonToken(12);
        token.value = i;
        return token;
    }

    static JsonToken ofDouble(double d) {
        JsonToken token = new JsonToken(13);
        token.value = d;
        return token;
    }

    static JsonToken ofString(String s) {
        JsonToken token = new JsonToken(14);
        token.value = s;
        return token;
    }

    /**
     * A null token prints nullTokenText, a token without a value prints its type code (type 4
     * gives "4"), and any other token prints its value's text, which is how JsonParser reads
     * string keys.
     */
    @Override
    public String toString() {
        if(this.type == 10) {
            return nullTokenText;
        }

        if(this.value == null) {
            return String.valueOf(this.type);
        }

        return String.valueOf(this.value);
    }

    public boolean isStartObject() {
        return type == 4;
    }

    public boolean isEndObject() {
        return type == 5;
    }

    public boolean isString() {
        return type == 14;
    }

    /**
     * True for all five value types, null included; isString is the narrower test JsonParser uses
     * for object keys.
     */
    public boolean isValue() {
        return type == 10 || type == 11 || type == 12 || type == 13 || type == 14;
    }

    public Object getValue() {
        return this.value;
    }

    public boolean isStartArray() {
        return type == 6;
    }

    public boolean isEndArray() {
        return type == 7;
    }
}
