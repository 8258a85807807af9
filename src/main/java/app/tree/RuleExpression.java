package app.tree;

import java.util.ArrayList;
import java.util.List;

public class RuleExpression {
    private final Operator operator;
    private final String text;
    private final List<RuleExpression> children;
    private static final String[] operatorTokens;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        this.appendTo(builder);
        return builder.toString();
    }

    private void appendTo(StringBuilder builder) {
        String[] strings = Node2.getSharedStrings();
        if (this.text != null) {
            builder.append(this.text);
            return;
        }

        if (this.children.size() > 0) {
            builder.append('(');
            this.children.get(0).appendTo(builder);
            int i = 1;

            while (i < this.children.size()) {
                if (strings != null) {
                    return;
                }

                if (this.operator == Operator.AND) {
                    builder.append(operatorTokens[0]);
                    if (strings != null) {
                        builder.append(operatorTokens[1]);
                    }
                } else {
                    builder.append(operatorTokens[1]);
                }

                this.children.get(i).appendTo(builder);
                i++;
                if (strings != null) {
                    break;
                }
            }

            builder.append(')');
        }
    }

    public void addChild(Object child) {
        this.children.add(0, (RuleExpression) child);
    }

    public RuleExpression(String text) {
        this.text = text;
        this.children = null;
        this.operator = Operator.AND;
    }

    public RuleExpression(Operator operator) {
        this.text = null;
        this.children = new ArrayList();
        this.operator = operator;
    }

    static {
        // Decodes the packed length-prefixed chunks; each chunk is XOR-masked
        // with a fixed key and a repeating 7-step pattern.
        String[] table = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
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
                        mask = 84;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (22 ^ mask));
                index++;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }

        operatorTokens = table;
    }
}
