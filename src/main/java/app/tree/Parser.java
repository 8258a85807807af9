/*
 * Reads a token stream into nested nodes and runs registered handlers as each node opens and
 * closes. parse makes a tokenizer and a fresh context, then parseDocument dispatches on token
 * type. Type 10 leads into parseHeader, which reads the name and attributes, runs enter handlers,
 * recurses into parseDocument for children, checks the closing tokens and runs exit handlers.
 * Handlers are found by full dotted path, by plain name and by prefix/suffix match. Handler
 * exceptions are logged, while unexpected tokens throw ParseException2 through fail.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Parser {

    /**
     * Keyed either by full dotted path or by plain node name; both lookups run for every node.
     */
    private final Map<String, NodeHandler>           handlers       = new HashMap();
    /**
     * Outer key is a path prefix and inner key a suffix of what remains; findHandler returns the
     * first inner match it meets.
     */
    private final Map<String, Map<String, NodeHandler>> nestedHandlers = new HashMap();
    private HtmlTokenizer tokens;
    private ParseContext  context;

    public void register(String key, NodeHandler handler) {
        if (key == null || key.isEmpty()) return;

        // A key that does not start with a dot is logged with a fixed message, but it is still
        // stored when the handler is non-null.
        if (key.charAt(0) != '.')
            AppLog.printPair(strings[14], key);

        if (handler == null) return;

        handlers.put(key, handler);
    }

    public Object parse(File file) throws IOException, ParseException2 {
        SourceReader               reader        = SourceReader.fromFile(file);
        tokens  = new HtmlTokenizer(reader);

        context = new ParseContext();

        parseDocument();

        // When the tags balance, every pushed frame has been popped, so this reads the root
        // frame's value without a type check.
        Object rootValue = context.currentValue(null);

        if (Messages.checkGuard() == null) {
            ParseContext.setMarks(new int[2]);
        }

        return rootValue;
    }

    private void parseDocument() throws ParseException2 {
        int[] marks = ParseContext.getMarks();

        while (true) {
            Token token = tokens.nextToken();

            // With marks set, each handled case also runs the cases below it.
            switch (token.getType()) {
                case 0:
                    context.put(strings[11], token.getValue());
                    // With marks null, each handled case loops back for the next token, so type 0
                    // only records its value and reading goes on.
                    if (marks == null) continue;
                    // fall through
                case 10:
                    // The token is pushed back so that parseHeader can take it again and check it.
                    tokens.pushToken(token);
                    parseHeader();
                    if (marks == null) continue;
                    // fall through
                case 15:
                    // Type 15 stays in the stream for the enclosing parseHeader to take as its
                    // close; at top level, parsing simply stops here.
                    tokens.pushToken(token);
                    return;

                case 11:
                    skipNested();
                    if (marks == null) continue;
                    // fall through
                case 12:
                    tokens.skipComment();
                    if (marks == null) continue;
                    // fall through
                case 14:
                    parseBlock();
                    if (marks == null) continue;
                    // fall through
                case 99:
                    // Type 99 ends the document; the default case skips unknown types.
                    return;

                default:
                    continue;
            }
        }
    }

    private void parseHeader() throws ParseException2 {
        Token openBracket = tokens.takeToken();
        if (openBracket.getType() != 10)
            fail(openBracket, strings[2]);

        Token nameToken  = tokens.takeToken();
        if (nameToken.getType() != 1)
            fail(nameToken, strings[9]);

        String nodeName = nameToken.toString();
        // The frame is pushed before parseValues so that the attributes land in the new node's
        // frame.
        context.pushFrame(nodeName);

        parseValues();

        Token nextToken  = tokens.takeToken();

        // Type 23 ends a node that has no children, so enter and exit handlers run back to back.
        if (nextToken.getType() == 23) {
            enterNode();
            exitNode();
            return;
        }

        if (nextToken.getType() != 20)
            fail(nextToken, strings[5]);

        enterNode();

        // Returns on a pushed-back type 15 or on type 99, so for a proper close the next token
        // taken must be type 15.
        parseDocument();

        Token closeOpen   = tokens.takeToken();
        if (closeOpen.getType() != 15)
            fail(closeOpen, strings[0]);

        Token afterSlash   = tokens.takeToken();

        // A type 20 right after the type 15 closes the node without repeating its name.
        if (afterSlash.getType() == 20) {
            exitNode();
            return;
        }

        if (afterSlash.getType() != 1)
            fail(afterSlash, strings[13]);

        // The closing name must equal the opening one exactly; for example, div closed by span
        // fails with the message followed by div.
        if (!afterSlash.toString().equals(nodeName))
            fail(afterSlash, strings[6] + nodeName);

        Token closeToken   = tokens.takeToken();
        if (closeToken.getType() != 20)
            fail(closeToken, strings[1]);

        exitNode();
    }

    /**
     * Order is full path, then plain name, then prefix/suffix match; a handler stored under both
     * the path and the name runs twice.
     */
    private void enterNode() {
        String path = context.currentPath();
        callEnter(handlers.get(path));
        callEnter(handlers.get(context.currentName()));
        callEnter(findHandler(path));
    }

    private void exitNode() {
        String path = context.currentPath();
        callExit(handlers.get(path));
        callExit(handlers.get(context.currentName()));
        callExit(findHandler(path));
        // The frame is popped only after all exit handlers, so they still see this node's path and
        // attributes.
        context.popFrame();
    }

    // Looks up a handler registered by path prefix and suffix.
    private NodeHandler findHandler(String path) {
        int[] marks = ParseContext.getMarks();

        Iterator<String> iterator = nestedHandlers.keySet().iterator();
        boolean flag = iterator.hasNext();
        outer:
        while (flag) {
            String firstKey = iterator.next();
            // With marks null, prefixes that do not start the path are skipped. For a match, the
            // rest of the path is tested against each suffix: prefix a.b and path a.b.c.d leave
            // .c.d, which ends with suffix c.d.
            if (!path.startsWith(firstKey) && marks == null) {
                flag = iterator.hasNext();
                continue;
            }

            Map<String, NodeHandler> nested       = nestedHandlers.get(firstKey);
            String                   substring     = path.substring(firstKey.length());
            Iterator<String>         nestedKeyIter = nested.keySet().iterator();
            // HashMap order is unspecified, so when several suffixes match, which handler wins is
            // not fixed.
            while (nestedKeyIter.hasNext()) {
                String key    = nestedKeyIter.next();
                flag = substring.endsWith(key);
                if (marks != null)
                    continue outer;

                if (flag)
                    return nested.get(key);
            }

            if (marks != null)
                return null;
            flag = iterator.hasNext();
        }
        return null;
    }

    private void callEnter(NodeHandler handler) {
        // Any exception from a handler is logged and swallowed, so one failing handler stops
        // neither the other handlers nor the parse.
        if (handler == null) return;
        try {
            handler.onEnter(context);
        } catch (Exception error) {
            AppLog.printError(error);
        }
    }

    private void callExit(NodeHandler handler) {
        if (handler == null) return;
        try {
            handler.onExit(context);
        } catch (Exception error) {
            AppLog.printError(error);
        }
    }

    private void parseValues() throws ParseException2 {
        int[] marks = ParseContext.getMarks();

        while (true) {
            Token keyToken     = tokens.takeToken();
            // Attributes are read until a token that is not type 1; that token is pushed back for
            // parseHeader to inspect.
            if (keyToken.getType() != 1 && marks == null) {
                tokens.pushToken(keyToken);
                return;
            }

            Token separatorToken = tokens.takeToken();

            // A type 30 after the key means a value follows; it is read raw and must be type 2.
            if (separatorToken.getType() == 30) {
                Token valueToken = tokens.takeRawToken();
                if (valueToken.getType() != 2)
                    fail(valueToken, strings[10]);

                context.put(keyToken.toString(), valueToken.toString());
                if (marks == null) continue;
            }

            // Without a type 30 the key gets a fixed default value, and the separator is pushed
            // back to be read as the next key.
            context.put(keyToken.toString(), strings[7]);
            tokens.pushToken(separatorToken);
        }
    }

    private void parseBlock() throws ParseException2 {
        int[] marks = ParseContext.getMarks();

        // The block's opening token is discarded unchecked.
        tokens.takeToken();

        while (true) {
            Token keyToken = tokens.takeToken();

            // Type 22 ends the block; any other token that is not type 1 is pushed back and also
            // ends it.
            if (keyToken.getType() == 22) {
                if (marks == null) return;
            } else if (keyToken.getType() != 1) {
                tokens.pushToken(keyToken);
                return;
            }

            Token separatorToken = tokens.takeToken();
            if (separatorToken.getType() != 30)
                fail(separatorToken, strings[8]);

            Token valueToken = tokens.takeToken();

            if (valueToken.getType() != 2)
                fail(valueToken, strings[3]);

            String key = keyToken.toString();
            String val = valueToken.toString();

            context.put(key, val);
            // A key matching a fixed name, ignoring case, also sets the tokenizer's content model
            // to the value, which changes how later tokens are read.
            if (key.equalsIgnoreCase(strings[4])) {
                tokens.setContentModel(val);
            }
        }
    }

    private void skipNested() {
        int[] marks = ParseContext.getMarks();

        while (true) {
            Token token = tokens.takeToken();

            // Tokens are skipped up to a type 20. Each nested type 11 recurses, so inner pairs are
            // consumed whole, type 99 stops the loop at the end of input, and type 12 comments are
            // skipped by the tokenizer.
            if (token.getType() == 20) {
                if (marks == null) return;
            } else if (token.getType() == 11) {
                skipNested();
                if (marks == null) continue;
            }

            if (token.getType() == 99)
                return;

            if (token.getType() == 12) {
                tokens.skipComment();
            }
        }
    }

    private void fail(Token token, String message) throws ParseException2 {
        // The exception carries the message, the offending token's text, and a formatted detail
        // made from the tokenizer's describe() output and the message.
        throw new ParseException2(message, token.toString(), String.format(strings[12], tokens.describe(), message));
    }

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] parts = new String[15];
        int count = 0;

        String text = "";
        int textLen = "".length();
        char step = 14;
        int pos = -1;
        int key = 105;
        int state = -1;

        while (true) {
            if (text.isEmpty()) break;
            pos++;
            char[] chars = text.substring(pos, pos + step).toCharArray();

            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: mask = 112; break;
                    case 1: mask = 37; break;
                    case 2: mask = 56; break;
                    case 3: mask = 27; break;
                    case 4: mask = 32; break;
                    case 5: mask = 72; break;
                    default: mask = 111; break;
                }
                // Each char is XORed with the current key combined with one of seven masks by
                // index modulo 7; the key can differ between the two passes.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);

            String str = new String(chars).intern();
            parts[count++] = str;
            pos += step;
            if (pos < textLen) {
                step = text.charAt(pos);
                continue;
            }
            // Once the first text is used up, the loop starts once more with a second text, step
            // and key; state 0 marks that the second pass is done.
            if (state == 0) {
                break;
            }

            text = "";
            textLen = "".length();
            step = 23;
            pos = -1;
            key = 76;
            state = 0;
        }

        strings = parts;
    }
}
