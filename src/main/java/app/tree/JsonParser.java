/*
 * Builds a JsonNode tree from a JsonLexer token stream by recursive descent, while a path stack
 * records the markers and keys leading to the current value. Each nested object or array goes
 * through accepts, where the first ValidationRule whose PathMatcher fits the path decides whether
 * it is kept, so rules prune subtrees during parsing. parse runs once and caches the root, and
 * later calls return that same result.
 */
package app.tree;

import java.io.IOException;
import java.util.Set;
import java.util.Stack;

public class JsonParser {

    private final JsonLexer lexer;
    private final Set<ValidationRule> rules;

    /**
     * Gains one marker per open object or array and one key per object entry, and loses each when
     * it is finished, so it names where the current value sits.
     */
    private Stack<String> path = new Stack<String>();

    private JsonNode root;

    private static final String[] symbols;

    static {
        // decodes the XOR-encoded strings, stored with their lengths between them
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = 2;
        int pos = -1;
        while (true) {
            if (encoded.isEmpty()) break;
            pos++;
            char[] chars = encoded.substring(pos, pos + length).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 69;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 18;
                        break;
                    case 4:
                        key = 54;
                        break;
                    case 5:
                        key = 111;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (84 ^ key));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += length;
            if (pos >= encoded.length()) {
                break;
            }
            length = encoded.charAt(pos);
        }
        symbols = decoded;
    }

    JsonParser(JsonLexer lexer, Set<ValidationRule> rules) {
        this.lexer = lexer;
        this.rules = rules;
    }

    /**
     * An exception from lexing or parsing goes to AppLog.wrap and root is left unset, so a later
     * call tries to parse again.
     */
    public JsonNode parse() {
        try {
            if (this.root == null) {
                JsonToken token = lexer.nextToken();
                this.root = parseValue(token);
            }
        } catch (Exception ioe) {
            AppLog.wrap(ioe);
        }
        return this.root;
    }

    /**
     * A scalar token at this level becomes a one-element array node, because every node is either
     * an object or an array.
     */
    private JsonNode parseValue(JsonToken token) throws IOException {
        if(token.isValue()) {
            JsonNode wrapper = JsonNode.createArray();
            wrapper.add(token.getValue());
            return wrapper;
        }
        if(token.isStartObject()) {
            JsonNode node = JsonNode.createObject();
            path.push(symbols[2]);

            token = lexer.nextToken();
            while (!token.isEndObject()) {
                if (token.isString()) {
                    String key = token.toString();

                    path.push(key);
                    JsonToken valueToken = lexer.nextToken();
                    // skip the token between key and value
                    if (valueToken.type == 3) {
                        valueToken = lexer.nextToken();
                    }

                    if (valueToken.isValue()) {
                        // Scalar values are stored directly and never reach accepts; only nested
                        // nodes are filtered.
                        node.put(key, valueToken.getValue());
                    } else {
                        JsonNode value = parseValue(valueToken);
                        if (value == null) {
                            return null;
                        }

                        // At this point the path ends with the key, because the child has popped
                        // its own marker: a list under key "items" of the root object is checked
                        // at path [symbols[2], "items"].
                        if (accepts(value)) {
                            node.put(key, value);
                        }
                    }
                    path.pop();
                }

                token = lexer.nextToken();
                // If the lexer runs out, the object built so far is returned as it stands.
                if (token == null) {
                    return node;
                }

                // skip the token between entries
                if (token.type == 2) {
                    token = lexer.nextToken();
                }
            }

            path.pop();
            return node;
        }
        if(token.isStartArray()) {
            JsonNode node = JsonNode.createArray();
            // Array elements push no key, so rules for elements match paths that end in
            // symbols[0].
            path.push(symbols[0]);

            token = lexer.nextToken();
            while(true) {
                if (token.isEndArray()) {
                    path.pop();
                    return node;
                }

                if (token.isValue()) {
                    node.add(token.getValue());
                } else {
                    JsonNode element = parseValue(token);
                    if (element == null) {
                        return null;
                    }

                    if (accepts(element)) {
                        node.add(element);
                    }
                }

                token = lexer.nextToken();
                // A null token leaves the loop without returning, so control falls through to the
                // wrapper code below with token null.
                if (token == null) {
                    break;
                }
                // skip the token between elements
                if (token.type == 2) {
                    token = lexer.nextToken();
                }
            }
        }

        // Any other token type is wrapped in an object that stores the token itself under
        // symbols[1].
        JsonNode wrapper = JsonNode.createObject();
        wrapper.put(symbols[1], token);
        return wrapper;
    }

    /**
     * Rules are tried in the set's iteration order and the first match alone decides; a null rule
     * set, or a path that no rule matches, keeps the node.
     */
    private boolean accepts(JsonNode node) {
        if(this.rules == null) {
            return true;
        }
        for(ValidationRule rule : this.rules) {
            if(rule.getPattern().matches(this.path)) {
                return rule.getValidator().accept(node);
            }
        }
        return true;
    }

}
