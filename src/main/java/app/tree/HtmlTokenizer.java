package app.tree;

import java.util.Stack;

public class HtmlTokenizer implements Parseable {
    private final SourceReader input;
    private int mode = 0;
    private char current = 0;
    private Stack<Token> pending = new Stack<Token>();
    private boolean eof = false;
    private StringBuilder textBuffer = new StringBuilder();
    private StringBuilder cdataBuffer = new StringBuilder();
    private StringBuilder tokenBuffer = new StringBuilder();
    private HistoryBuffer history = new HistoryBuffer(this, null);

    public HtmlTokenizer(SourceReader reader) {
        super();
        this.input = reader;

        try {
            this.current = readChar();
        } catch (Exception e) {
            ErrorDialogs.reportError(literals[11], (Throwable) e);
        }
    }

    public void setContentModel(String name) {
        String[] namePair = Node.getStrings();

        if(name == null || name.length() == 0) {
            this.mode = 0;
            if (namePair == null) return;
        }
        if(name.equalsIgnoreCase(literals[0])) {
            this.mode = 1;
            if (namePair == null) return;
        }
        if(name.equalsIgnoreCase(literals[12])) {
            this.mode = 2;
            if (namePair == null) return;
        }
        this.mode = 0;
        return;
    }

    public String describe() {
        return String.format(literals[2], this.input.describePosition(), this.history.toString());
    }

    public Token nextToken() {
        String[] namePair = Node.getStrings();

        this.textBuffer.delete(0, this.textBuffer.length());
        while (true) {
            int next;
            if (this.eof) {
                next = this.textBuffer.length();
                if (namePair == null) {
                    if (next > 0) return Token.create(0, this.textBuffer.toString());
                    return Token.EOF;
                }
            } else {
                next = this.current;
            }
            if (next == '<') {
                if (this.textBuffer.length() > 0) {
                    String text = this.textBuffer.toString().trim();
                    if (text.length() > 0) return Token.create(0, text);
                }
                Token token = this.takeToken();
                if (token.getType() == 13) return this.readCdata();
                return token;
            }
            if (this.current == '&') {
                if (this.input.matches(literals[5], true)) {
                    this.textBuffer.append('<');
                    if (namePair == null) {
                        this.current = this.readChar();
                        continue;
                    }
                }
                if (this.input.matches(literals[13], true)) {
                    this.textBuffer.append('&');
                    if (namePair == null) {
                        this.current = this.readChar();
                        continue;
                    }
                }
                if (this.input.matches(literals[10], true)) {
                    this.textBuffer.append('>');
                    if (namePair == null) {
                        this.current = this.readChar();
                        continue;
                    }
                }
                if (this.input.matches(literals[1], true)) {
                    this.textBuffer.append('"');
                    if (namePair == null) {
                        this.current = this.readChar();
                        continue;
                    }
                }
                if (this.input.matches(literals[4], true)) {
                    this.textBuffer.append('\'');
                    if (namePair == null) {
                        this.current = this.readChar();
                        continue;
                    }
                }
                this.textBuffer.append(this.current);
                if (namePair != null) {
                    this.textBuffer.append(this.current);
                }
            } else {
                this.textBuffer.append(this.current);
            }
            this.current = this.readChar();
        }
    }

    private Token readCdata() {
        this.cdataBuffer.delete(0, this.cdataBuffer.length());
        String[] namePair = Node.getStrings();
        int state = 0;

        while (true) {
            if (this.eof) {
                return Token.create(0, this.cdataBuffer.toString());
            }
            twoBrackets: {
                switch (state) {
                    case 0:
                        if (this.current == ']') {
                            state = 1;
                            if (namePair != null) {
                                this.cdataBuffer.append(this.current);
                            }
                        } else {
                            this.cdataBuffer.append(this.current);
                        }
                        this.current = this.readChar();
                        if (namePair != null) {
                            break;
                        }
                        continue;
                    case 1:
                        break;
                    case 2:
                        break twoBrackets;
                    default:
                        continue;
                }
                // one ']' seen
                if (this.current == ']') {
                    state = 2;
                    if (namePair != null) {
                        this.cdataBuffer.append(']');
                        this.cdataBuffer.append(this.current);
                        state = 0;
                    }
                } else {
                    this.cdataBuffer.append(']');
                    this.cdataBuffer.append(this.current);
                    state = 0;
                }
                this.current = this.readChar();
                if (namePair == null) {
                    continue;
                }
            }
            // "]]" seen, a '>' ends the section
            if (this.current == '>') {
                break;
            }
            this.cdataBuffer.append(']');
            state = 1;
            this.current = this.readChar();
        }
        this.current = this.readChar();
        return Token.create(0, this.cdataBuffer.toString());
    }

    public void skipComment() {
        String[] namePair = Node.getStrings();
        int state = 0;

        while (true) {
            twoDashes: {
                if (this.eof) {
                    if (namePair == null) {
                        return;
                    }
                } else {
                    switch (state) {
                        case 0:
                            if (this.current == '-') {
                                state = 1;
                            }
                            this.current = this.readChar();
                            if (namePair != null) {
                                break;
                            }
                            continue;
                        case 1:
                            break;
                        case 2:
                            break twoDashes;
                        default:
                            continue;
                    }
                }
                // one '-' seen
                if (this.current == '-') {
                    state = 2;
                    if (namePair != null) {
                        state = 0;
                    }
                } else {
                    state = 0;
                }
                this.current = this.readChar();
                if (namePair == null) {
                    continue;
                }
            }
            // "--" seen, a '>' ends the comment
            if (this.current == '>') {
                this.current = this.readChar();
                return;
            }
            state = 1;
            this.current = this.readChar();
        }
    }

    public Token takeToken() {
        if (this.pending.empty()) {
            return this.scanToken();
        }
        return this.pending.pop();
    }

    public Token takeRawToken() {
        if (this.pending.empty()) {
            return this.scanDelimited();
        }
        return this.pending.pop();
    }

    public void pushToken(Token t) {
        this.pending.push(t);
    }

    private char readChar() {
        char next = this.decodeChar();
        this.history.record(next);
        return next;
    }

    private char decodeChar() {
        if (this.eof) {
            return ' ';
        }
        byte first;
        try {
            first = this.input.readByte();
            if (this.mode == 0) {
                return (char) (first & 255);
            }
            // mode 1 decodes UTF-8 sequences, any other mode yields blanks
            if (this.mode != 1) return ' ';
            if ((first & 128) == 0) {
                return (char) first;
            }

            byte second = this.input.readByte();

            if ((first & 224) == 192) {
                return (char) ((first & 31) << 6 | second & 63);
            }
            byte third = this.input.readByte();
            if ((first & 240) == 224) {
                return (char) (((first & 15) << 6 | second & 63) << 6 | third & 63);
            }
            return (char) ((((first & 7) << 6 | second & 63) << 6 | third & 63) << 6 | this.input.readByte() & 63);
        } catch (Exception e) {
            this.eof = true;
            return ' ';
        }
    }

    private Token scanToken() {
        String[] namePair = Node.getStrings();

        if (this.eof) {
            return Token.EOF;
        }
        this.tokenBuffer.delete(0, this.tokenBuffer.length());
        int next;
        // skip whitespace before the token
        while (true) {
            if (!this.eof) {
                next = Character.isWhitespace(this.current) ? 1 : 0;
                if (namePair != null) {
                    break;
                }
                if (next != 0) {
                    this.current = this.readChar();
                    if (namePair == null) {
                        continue;
                    }
                }
            }
            this.input.rewind();
            next = this.current;
            break;
        }
        switch (next) {
            case '<': {
                if (this.input.matches(literals[9], true)) {
                    this.current = this.readChar();
                    return Token.START_COMMENT;
                }
                if (this.input.matches(literals[8], true)) {
                    this.current = this.readChar();
                    return Token.START_DECL;
                }
                if (this.input.matches("", true)) {
                    this.current = this.readChar();
                    return Token.START_CDATA;
                }
                if (this.input.matches("", true)) {
                    this.current = this.readChar();
                    return Token.START_PI;
                }
                if (this.input.matches("", true)) {
                    this.current = this.readChar();
                    return Token.START_MARKUP;
                }
                this.current = this.readChar();
                return Token.LESS_THAN;
            }

            case '>': {
                this.current = this.readChar();
                return Token.TAG_END;
            }

            case '?': {
                this.current = this.readChar();
                if (this.current == '>') {
                    this.current = this.readChar();
                    return Token.PI_END;
                }
                return Token.create(40, "");
            }

            case '/': {
                this.current = this.readChar();
                if (this.current == '>') {
                    this.current = this.readChar();
                    return Token.SELF_CLOSE;
                }
                return Token.create(40, "");
            }

            case '=': {
                this.current = this.readChar();
                return Token.EQUALS;
            }

            case '"':
            case '\'': {
                char quote = this.current;
                this.current = this.readChar();
                int type;
                while (true) {
                    if (this.current != quote) {
                        type = this.eof ? 1 : 0;
                        if (namePair != null) {
                            break;
                        }
                        if (type == 0 || namePair != null) {
                            if (this.current == '&') {
                                if (this.input.matches(literals[15], true)) {
                                    this.tokenBuffer.append('<');
                                    if (namePair == null) {
                                        this.current = this.readChar();
                                        continue;
                                    }
                                }
                                if (this.input.matches(literals[14], true)) {
                                    this.tokenBuffer.append('&');
                                    if (namePair == null) {
                                        this.current = this.readChar();
                                        continue;
                                    }
                                }
                                if (this.input.matches(literals[6], true)) {
                                    this.tokenBuffer.append('>');
                                    if (namePair == null) {
                                        this.current = this.readChar();
                                        continue;
                                    }
                                }
                                if (this.input.matches(literals[3], true)) {
                                    this.tokenBuffer.append('"');
                                    if (namePair == null) {
                                        this.current = this.readChar();
                                        continue;
                                    }
                                }
                                if (this.input.matches(literals[7], true)) {
                                    this.tokenBuffer.append('\'');
                                    if (namePair == null) {
                                        this.current = this.readChar();
                                        continue;
                                    }
                                }
                                this.tokenBuffer.append(this.current);
                                if (namePair != null) {
                                    this.tokenBuffer.append(this.current);
                                }
                            } else {
                                this.tokenBuffer.append(this.current);
                            }
                            this.current = this.readChar();
                            if (namePair == null) {
                                continue;
                            }
                        }
                    }
                    this.current = this.readChar();
                    type = 2;
                    break;
                }
                return Token.create(type, this.tokenBuffer.toString());
            }

            default: {
                if (this.isNameStart(this.current)) {
                    while (this.isNameChar(this.current)) {
                        this.tokenBuffer.append(this.current);
                        if (namePair != null) {
                            break;
                        }
                        this.current = this.readChar();
                    }
                    return Token.create(1, this.tokenBuffer.toString());
                }
                if (Character.isDigit(this.current)) {
                    do {
                        if (Character.isDigit(this.current)) {
                            this.tokenBuffer.append(this.current);
                        } else if (namePair == null) {
                            if (this.current != '.') {
                                break;
                            }
                            this.tokenBuffer.append(this.current);
                        }
                        this.current = this.readChar();
                    } while (namePair == null);
                    return Token.create(1, this.tokenBuffer.toString());
                }
                this.tokenBuffer.append(this.current);
                this.current = this.readChar();
                return Token.create(40, this.tokenBuffer.toString());
            }
        }
    }

    private boolean isNameStart(char ch) {
        if (Character.isLetter(ch)) return true;
        if (ch == '_') return true;
        if (ch == ':') return true;
        if (ch == '[') return true;
        return false;
    }

    private boolean isNameChar(char ch) {
        if (Character.isLetterOrDigit(ch)) return true;
        if (ch == '.') return true;
        if (ch == '-') return true;
        if (ch == '_') return true;
        if (ch == ':') return true;
        if (ch == '[' || ch == ']') return true;
        return false;
    }

    private Token scanDelimited() {
        String[] namePair = Node.getStrings();

        if (this.eof) {
            return Token.EOF;
        }
        this.tokenBuffer.delete(0, this.tokenBuffer.length());
        int first;
        // skip whitespace before the opening delimiter
        while (true) {
            if (!this.eof) {
                first = Character.isWhitespace(this.current) ? 1 : 0;
                if (namePair != null) {
                    break;
                }
                if (first != 0) {
                    this.current = this.readChar();
                    if (namePair == null) {
                        continue;
                    }
                }
            }
            this.input.rewind();
            first = this.current;
            break;
        }

        // brackets are closed by their partner, any other delimiter by itself
        int closing;
        pickClosing: {
            if (first == '(') {
                closing = ')';
                if (namePair == null) {
                    break pickClosing;
                }
            }
            if (first == '[') {
                closing = ']';
                if (namePair == null) {
                    break pickClosing;
                }
            }
            if (first == '{') {
                closing = '}';
                if (namePair != null) {
                    closing = first;
                }
            } else {
                closing = first;
            }
        }
        this.current = this.readChar();
        int result;
        while (true) {
            if (this.current != closing) {
                result = this.eof ? 1 : 0;
                if (namePair != null) {
                    break;
                }
                if (result == 0 || namePair != null) {
                    // entity substitution
                    if (this.current == '&') {
                        if (this.input.matches(literals[5], true)) {
                            this.tokenBuffer.append('<');
                            if (namePair == null) {
                                this.current = this.readChar();
                                continue;
                            }
                        }
                        if (this.input.matches(literals[13], true)) {
                            this.tokenBuffer.append('&');
                            if (namePair == null) {
                                this.current = this.readChar();
                                continue;
                            }
                        }
                        if (this.input.matches(literals[10], true)) {
                            this.tokenBuffer.append('>');
                            if (namePair == null) {
                                this.current = this.readChar();
                                continue;
                            }
                        }
                        if (this.input.matches(literals[1], true)) {
                            this.tokenBuffer.append('"');
                            if (namePair == null) {
                                this.current = this.readChar();
                                continue;
                            }
                        }
                        if (this.input.matches(literals[4], true)) {
                            this.tokenBuffer.append('\'');
                            if (namePair == null) {
                                this.current = this.readChar();
                                continue;
                            }
                        }
                        this.tokenBuffer.append(this.current);
                        if (namePair != null) {
                            this.tokenBuffer.append(this.current);
                        }
                    } else {
                        this.tokenBuffer.append(this.current);
                    }
                    this.current = this.readChar();
                    if (namePair == null) {
                        continue;
                    }
                }
            }
            this.current = this.readChar();
            result = 2;
            break;
        }
        return Token.create(result, this.tokenBuffer.toString());
    }

    private static final String[] literals;
    static {
        String[] s = new String[16];
        int t = 0;

        // the table is packed as length-prefixed chunks in two parts
        String p = "";
        int length = "".length();
        char ch = '\u0005';
        int idx = -1;
        int key = 107;
        boolean secondPart = false;
        while (true) {
            if (p.isEmpty()) break;
            idx++;
            char[] ca = p.substring(idx, idx + ch).toCharArray();
            int j = 0;
            boolean checked = ca.length > 1;
            while (!checked || j < ca.length) {
                char q1;
                switch (j % 7) {
                    case 0:
                        q1 = '9';
                        break;
                    case 1:
                        q1 = '<';
                        break;
                    case 2:
                        q1 = 'Z';
                        break;
                    case 3:
                        q1 = 4;
                        break;
                    case 4:
                        q1 = '=';
                        break;
                    case 5:
                        q1 = ';';
                        break;
                    case 6:
                    default:
                        q1 = 'H';
                }
                ca[j] = (char) (ca[j] ^ (key ^ q1));
                j++;
                checked = true;
            }
            s[t++] = new String(ca).intern();
            idx += ch;
            if (idx < length) {
                ch = p.charAt(idx);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            p = "";
            length = "".length();
            ch = '\u0004';
            idx = -1;
            key = 62;
        }
        literals = s;
    }
}
