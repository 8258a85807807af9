package app.tree;

/**
 * A lexical token of the markup tokenizer: a type code and its text (empty
 * for the fixed punctuation tokens).
 * Codes: 0 text, 1 name, 2 quoted value, 10 '<', 11 '<!', 12 comment start,
 * 13 CDATA start, 14 processing-instruction start, 15 end-tag start, 20 '>',
 * 22 '?>', 23 '/>', 30 '=', 40 other character, 99 end of input.
 */
public class Token {
    public static final Token EOF = new Token(99, "");
    public static final Token EQUALS = new Token(30, "");
    public static final Token LESS_THAN = new Token(10, "");
    public static final Token START_DECL = new Token(11, "");
    public static final Token START_COMMENT = new Token(12, "");
    public static final Token START_CDATA = new Token(13, "");
    public static final Token START_PI = new Token(14, "");
    public static final Token START_MARKUP = new Token(15, "");
    public static final Token TAG_END = new Token(20, "");
    public static final Token PI_END = new Token(22, "");
    public static final Token SELF_CLOSE = new Token(23, "");

    private final int type;
    private final String text;

    private Token(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public static Token create(int type, String text) {
        return new Token(type, text);
    }

    public int getType() {
        return type;
    }

    public int kind() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String text() {
        return text;
    }

    public String getValue() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
