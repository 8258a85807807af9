/*
 * Appends one piece of text for the report's current configuration node. writeTitle takes the
 * node's explicit name, or its outer HTML when there is none, and uses the lowercased node name as
 * a key. It looks up a topic from the report and gives all three to writeSeries. writeSeries
 * appends the topic's name, its title or a formatted quoted message, depending on which label the
 * key equals.
 */
package app.tree;

public class ElementWriter {

    /**
     * Appends text for the report's current node, chosen by the node's name.
     */
    public static void writeTitle(Report report) {
        ConfigElement node = report.getNode();
        // An empty explicit name counts as absent, so the node's outer HTML is used instead.
        String explicitName = ConfigParsers.findFirstValue(node, labels[1]);
        String outer = (explicitName != null && !explicitName.isEmpty()) ? explicitName : node.outerHtml();
        // The node name is lowercased before it is compared with labels through equals.
        String key = node.nodeName().toLowerCase();

        // When no topic is found nothing is appended, so the null branch of writeSeries is not
        // reached from here.
        Topic coordinate = report.findElement(null);
        if (coordinate == null) {
            return;
        }
        writeSeries(report, outer, key, coordinate);
    }

    /**
     * Appends the element's name, title or formatted text, depending on the key.
     */
    private static void writeSeries(Report report, String outer, String key, Topic coordinate) {
        String[] names = Report.getNames();
        // A null topic appends labels[2] instead of any topic text.
        if (coordinate == null) {
            report.append(labels[2]);
            if (names != null) {
                return;
            }
        }
        // The key is checked against labels[0], labels[3] and labels[4] in that order; a key
        // matching none of them appends nothing.
        if (key.equals(labels[0])) {
            report.append(coordinate.getName());
            if (names != null) {
                return;
            }
        }
        if (key.equals(labels[3])) {
            report.append(coordinate.getTitle());
            if (names != null) {
                return;
            }
        }
        if (key.equals(labels[4])) {
            // Only this branch uses the outer text, formatting it together with the topic.
            report.append(MessageFormatter.formatQuoted(outer, coordinate));
        }
    }

    /**
     * Five entries, used above as the explicit-name attribute, the match keys and the fallback
     * text.
     */
    private static final String[] labels;

    static {
        // Fills labels with five strings taken from segments of the encoded string, in the same
        // way as the initializer in ChartExporter.
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();

        char segmentLength = 8;
        int pos = -1;
        outer:
        do {
            if (encoded.isEmpty()) break;
            int seed = 96;
            pos++;
            String segment = encoded.substring(pos, pos + segmentLength);
            int start = -1;
            do {
                int mode = start;
                int savedStart = start;
                char[] segmentChars = segment.toCharArray();
                int charCount = segmentChars.length;
                int k = 0;
                int end = charCount;
                char[] chars = segmentChars;
                int keyBase = seed;
                int needsMore;
                if (charCount <= 1) {
                    needsMore = 0;
                } else {
                    needsMore = 1;
                }
                do {
                    if (needsMore != 0) {
                        int endCopy = end;
                        char[] chars2 = chars;
                        int keyCopy = keyBase;
                        end = endCopy;
                        if (endCopy <= k) {
                            break;
                        }
                        needsMore = 0;
                        continue;
                    }
                    int keyBase2 = keyBase;
                    char[] chars2b = chars;
                    int idx2 = k;
                    do {
                        char[] target = chars2b;
                        int idxCopy = idx2;
                        int keyCopy2 = keyBase2;
                        char ch = chars2b[idx2];
                        int keyByte;
                        switch (k % 7) {
                            case 0:
                                keyByte = 16;
                                break;
                            case 1:
                                keyByte = 21;
                                break;
                            case 2:
                                keyByte = 94;
                                break;
                            case 3:
                                keyByte = 36;
                                break;
                            case 4:
                                keyByte = 58;
                                break;
                            case 5:
                                keyByte = 36;
                                break;
                            default:
                                keyByte = 36;
                                break;
                        }
                        target[idxCopy] = (char) (ch ^ (keyCopy2 ^ keyByte));
                        k++;
                        if (keyBase != 0) {
                            needsMore = 1;
                            break;
                        }
                        keyBase2 = keyBase;
                        chars2b = chars;
                        idx2 = keyBase;
                    } while (true);
                } while (true);
                String decodedString = new String(chars).intern();
                int endSnapshot = end;
                switch (mode) {
                    case 0:
                        decoded[count++] = decodedString;
                        pos += segmentLength;
                        if (pos < encodedLength) {
                            segmentLength = encoded.charAt(pos);
                            break;
                        }
                        do {
                            labels = decoded;
                            break outer;
                        } while (true);
                    default:
                        decoded[count++] = decodedString;
                        pos += segmentLength;
                        if (pos < encodedLength) {
                            segmentLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        segmentLength = 8;
                        pos = -1;
                        break;
                }
                seed = 106;
                pos++;
                segment = encoded.substring(pos, pos + segmentLength);
                start = 0;
            } while (true);
        } while (true);
    }
}
