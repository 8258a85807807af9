/*
 * Turns a token stream from HtmlTokenizer into a chain of sibling nodes. parseNodes loops over
 * tokens: text becomes TextNode, kind 10 starts a ConfigElement that parseSection reads, and some
 * kinds are skipped or read as attributes. parseSection calls parseNodes again for an element
 * body, so nested elements are handled by mutual recursion. parseNodes pushes a kind 15 token back
 * so the enclosing parseSection can read it as the end tag. Top-level attribute pairs collect in a
 * single map that getValues exposes.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

class DocumentParser implements Parseable {

  private final HtmlTokenizer tokens;
  /**
   * Filled by readAttributes across every call; a repeated key keeps only its last value.
   */
  private final Map<String, String> values = new HashMap<>();
  /**
   * Maps a node name to a filter; when no map is set, every parsed element is kept.
   */
  private Map<String, NodeFilter2> handlers;

  DocumentParser(HtmlTokenizer tokens) {
    this.tokens = tokens;
  }

  void setHandlers(Map<String, NodeFilter2> map) {
    this.handlers = map;
  }

  /**
   * Always throws, so code after a failed check never runs; the message is messages[0] used as a
   * format with the tokenizer's description and the specific message.
   */
  void fail(Token token, String str) throws ParseException2 {
    throw new ParseException2(str, token.toString(),
        String.format(messages[0], tokens.describe(), str));
  }

  /**
   * Returns the head of the sibling chain, or null when the input yields no nodes; nodes are
   * linked in input order through setNextSibling, with last tracking the tail.
   */
  Node parseNodes() throws ParseException2 {
    String[] arr = Node.getStrings();
    Node first = null;
    Node last = null;
    while (true) {
      Token token = tokens.nextToken();
      switch (token.kind()) {
        case 0:
          if (first == null) {
            first = last = new TextNode(token.text());
            if (arr == null) {
              continue;
            }
          }
          last.setNextSibling(new TextNode(token.text()));
          last = last.getNextSibling();
          if (arr == null) {
            continue;
          }
          // fall through
        case 10: {
          // The start token is pushed back because parseSection checks for it itself.
          tokens.pushToken(token);
          Node node = parseSection();
          NodeFilter2 filter = null;
          if (handlers != null) {
            filter = handlers.get(node.nodeName());
          }
          // An element whose filter rejects it is dropped and never linked into the chain.
          if (filter != null && !filter.accept(node) && arr == null) {
            continue;
          }
          if (first == null) {
            last = first = node;
            if (arr == null) {
              continue;
            }
          }
          last.setNextSibling(node);
          last = last.getNextSibling();
          if (arr == null) {
            continue;
          }
          tokens.pushToken(token);
          return first;
        }
        case 11:
          skipBlock();
          if (arr == null) {
            continue;
          }
          // fall through
        case 12:
          tokens.skipComment();
          if (arr == null) {
            continue;
          }
          // fall through
        case 14:
          readAttributes();
          if (arr == null) {
            continue;
          }
          return first;
        // A kind 15 token ends this level; it is pushed back for the parseSection call that opened
        // the body.
        case 15:
          tokens.pushToken(token);
          return first;
        case 99:
          return first;

        default:
          continue;
      }
    }
  }

  /**
   * Drops one leading token, then reads key (kind 1), separator (kind 30) and value (kind 2)
   * triples until kind 22 or any other unexpected kind.
   */
  private void readAttributes() throws ParseException2 {
    String[] arr = Node.getStrings();
    tokens.takeToken();
    while (true) {
      Token token = tokens.takeToken();
      if (token.kind() == 22) {
        if (arr == null) {
          return;
        }
      } else if (token.kind() != 1) {
        // A token that cannot start a pair belongs to the caller, so it is returned to the stream.
        tokens.pushToken(token);
        return;
      }

      Token t2 = tokens.takeToken();
      if (t2.kind() != 30) {
        fail(t2, messages[1]);
      }

      Token t3 = tokens.takeToken();
      if (t3.kind() != 2) {
        fail(t3, messages[11]);
      }

      String key = token.toString();
      String value = t3.toString();
      values.put(key, value);

      // A key matching messages[7] in any case also changes the tokenizer's content model, so
      // tokens after it may be split differently.
      if (key.equalsIgnoreCase(messages[7])) {
        tokens.setContentModel(value);
      }
    }
  }

  /**
   * Consumes tokens through the matching kind 20; a nested kind 11 recurses, so inner blocks close
   * first, and kind 99 stops the loop at end of input.
   */
  private void skipBlock() {
    String[] arr = Node.getStrings();
    while (true) {
      Token token = tokens.takeToken();
      if (token.kind() == 20) {
        if (arr == null) {
          return;
        }
      } else if (token.kind() == 11) {
        skipBlock();
        if (arr == null) {
          continue;
        }
      }

      if (token.kind() == 99) {
        return;
      } else if (token.kind() == 12) {
        tokens.skipComment();
      }
    }
  }

  /**
   * Expects kind 10, a name, optional pairs, then kind 23 for an element with no body, or kind 20
   * followed by a body, kind 15, and either kind 20 directly or the same name and kind 20; for
   * example a body opened as "item" must close with "item" or with no name.
   */
  private ConfigElement parseSection() throws ParseException2 {
    Token nameToken = tokens.takeToken();
    if (nameToken.kind() != 10) {
      fail(nameToken, messages[9]);
    }

    Token t = tokens.takeToken();
    if (t.kind() != 1) {
      fail(t, messages[10]);
    }

    String name = t.toString();
    ConfigElement elt = new ConfigElement(name);
    readPairs(elt.attributeMap());

    t = tokens.takeToken();
    if (t.kind() == 23) {
      return elt;
    } else if (t.kind() != 20) {
      fail(t, messages[8]);
    }

    Node child = parseNodes();
    elt.setBody(child);

    Token endTag = tokens.takeToken();
    if (endTag.kind() != 15) {
      fail(endTag, messages[4]);
    }

    Token exitElt = tokens.takeToken();
    if (exitElt.kind() == 20) {
      return elt;
    } else if (exitElt.kind() != 1) {
      fail(exitElt, messages[3]);
    } else if (!exitElt.toString().equals(name)) {
      fail(exitElt, messages[6] + name);
    }

    Token end = tokens.takeToken();
    if (end.kind() != 20) {
      fail(end, messages[2]);
    }
    return elt;
  }

  /**
   * Reads name or name=value pairs into vals; a name without a following kind 30 gets messages[12]
   * as its value, and the lookahead token is put back for the next round.
   */
  private void readPairs(Map<String, String> vals) throws ParseException2 {
    String[] strs = Node.getStrings();
    while (true) {
      Token key = tokens.takeToken();
      if (key.kind() != 1 && strs == null) {
        tokens.pushToken(key);
        return;
      }
      Token eql = tokens.takeToken();
      if (eql.kind() == 30) {
        // The value is read with takeRawToken, not takeToken, and must come back as kind 2.
        Token value = tokens.takeRawToken();
        if (value.kind() != 2) {
          fail(value, messages[5]);
        }
        vals.put(key.toString(), value.toString());
        if (strs == null) {
          continue;
        }
      }
      vals.put(key.toString(), messages[12]);
      tokens.pushToken(eql);
    }
  }

  Map<String, String> getValues() {
    return values;
  }

  /**
   * Message and format strings used by fail, and messages[7] used as the content-model key.
   */
  private static final String[] messages = new String[13];

  // each string is prefixed by its length and masked with a key and a 7-step table;
  // the second block of strings uses another key
  static {
    int m = 0;
    String str = "";
    int len = "".length();
    char delta = 6;
    int k = 31;
    boolean lastPart = false;

    int i = -1;

    while (true) {
      if (str.isEmpty()) break;
      i++;
      String sub = str.substring(i, i + delta);
      char[] parts = sub.toCharArray();
      int j = 0;
      do {
        char ch = parts[j];
        parts[j] = (char) (ch ^ (k ^ ((j % 7 == 0) ? 10 : ((j % 7 == 1) ? 123 : ((j % 7 == 2) ? 79 : ((j % 7 == 3) ? 22 : ((j % 7 == 4) ? 112 : ((j % 7 == 5) ? 110 : 117))))))));
        j++;
      } while (j < parts.length);

      messages[m++] = new String(parts).intern();

      i += delta;
      if (i < len) {
        delta = str.charAt(i);
        continue;
      }
      if (lastPart) {
        break;
      }
      str = "";
      len = "".length();
      delta = 15;
      i = -1;
      k = 115;
      lastPart = true;
    }
  }
}
