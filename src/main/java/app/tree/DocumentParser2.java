/*
 * Reads a configuration file into a node tree and passes what it finds to a SourceIndex. loadFile
 * loads the file with ConfigParser, picks one root element by name and hands it to parseDocument,
 * which walks the root's children and dispatches on each child's name: filters go to the sink's
 * filter list, id lists go through splitTrackIds into parseSegment, path children add files, and
 * node lists add nodes or reset the sink. parseSegment builds a per-category override array with
 * parseIndexOverride for each asset from parseStyleList and hands it to addMatch. Element and
 * attribute names come from the static strings table.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DocumentParser2
{
    /**
     * Shared target of every filter, file, node and match this parser produces; set once in the
     * constructor.
     */
    private final SourceIndex sink;
    
    public DocumentParser2(final SourceIndex sink) {
        this.sink = sink;
    }
    
    public void loadFile(final File file) {
        try {
            // getElement returns null when the loaded tree has no root of that name, and then
            // nothing is parsed.
            final ConfigElement root = ConfigParser.load(file).getElement(DocumentParser2.strings[10]);
            if (root != null) {
                this.parseDocument(file, root);
            }
        }
        catch (IOException ex) {
            // IOException and ParseException2 go to reportException and any other exception goes
            // to reportError, so loadFile itself never throws.
            ErrorDialogs.reportException(DocumentParser2.strings[7], ex);
        }
        catch (ParseException2 ex) {
            ErrorDialogs.reportException(DocumentParser2.strings[2], ex);
        }
        catch (Exception ex) {
            ErrorDialogs.reportError(DocumentParser2.strings[2], ex);
        }
    }
    
    public void parseDocument(final File file, final Node node) {
        // The flag is read once per call; every branch below compares it with zero to decide
        // whether to leave the labeled block or the child loop.
        final int flag = AbstractItem.getFlag();
        if (node == null) {
            return;
        }
        node.removeAttributes("");
        node.removeAttributesExcept(file.getName(), new String[] { DocumentParser2.strings[16], DocumentParser2.strings[9], DocumentParser2.strings[11], DocumentParser2.strings[14], DocumentParser2.strings[0] });
        // Each recognized branch can leave the labeled block with break handled, so the ERROR log
        // at the end of the block is reached only when no branch left early.
        for (final Node child : node.childElements()) {
            handled: {
                if (child.nodeName().equalsIgnoreCase(DocumentParser2.strings[3])) {
                    this.sink.getFilters().add(new Filter(child));
                    if (flag != 0) {
                        break handled;
                    }
                }
                if (child.nodeName().equalsIgnoreCase(DocumentParser2.strings[8])) {
                    // The boolean attribute defaults to false; when it is true and the flag is
                    // non-zero the child is skipped without logging.
                    if (child.getBoolAttributeOr(DocumentParser2.strings[1], false) && flag != 0) {
                        continue;
                    }
                    // splitTrackIds has already dropped blank parts and ids that ColumnLookup does
                    // not know, so each graphNode here is non-null.
                    for (final NameNode2 graphNode : this.splitTrackIds(child.getAttribute(""))) {
                        this.parseSegment(graphNode, child);
                        if (flag == 0) {
                            break handled;
                        }
                        if (flag == 0) {
                            break;
                        }
                    }
                    if (flag != 0) {
                        break handled;
                    }
                }
                if (child.nodeName().equalsIgnoreCase(DocumentParser2.strings[13])) {
                    // The child's outerHtml text is the path; a relative path is resolved against
                    // the loaded file's directory, so "x.cfg" read from "/data/main.cfg" becomes
                    // "/data/x.cfg".
                    final String path = child.outerHtml();
                    File file0 = new File(path);
                    if (!file0.isAbsolute()) {
                        file0 = new File(file.getParent(), path);
                    }
                    this.sink.addFile(file0);
                    if (flag != 0) {
                        break handled;
                    }
                }
                if (child.nodeName().equalsIgnoreCase(DocumentParser2.strings[5])) {
                    // Each split value is looked up and handed to addNode without a null check;
                    // when the attribute is absent the code goes straight to sink.reset below.
                    if (child.hasAttribute("")) {
                        for (final String value : Splitter.split(child.getAttribute(""))) {
                            this.sink.addNode(ColumnLookup.findNode(value));
                            if (flag == 0) {
                                break handled;
                            }
                            if (flag == 0) {
                                break;
                            }
                        }
                        if (flag != 0) {
                            break handled;
                        }
                    }
                    this.sink.reset();
                    if (flag != 0) {
                        break handled;
                    }
                }
                // Children whose name matches none of the table entries are logged at ERROR level
                // together with the element.
                LogWindow.logValue(LogLevel.ERROR, child);
            }
            // A zero flag ends the walk after the current child.
            if (flag == 0) {
                break;
            }
        }
    }
    
    /**
     * Calls removeNode for the key before any addMatch, then adds one match per asset named by
     * each matching child.
     */
    public void parseSegment(final NameNode2 artistKey, final Node node) {
        final int flagMask = AbstractItem.getFlagMask();
        this.sink.removeNode(artistKey);
        final Iterator<Node> iterator = node.childElementsByName(DocumentParser2.strings[15]).iterator();
        // current serves both as the outer loop's iterator and as the inner iterator over override
        // children; it is set back to iterator after each child so the outer condition tests the
        // outer list again.
        Iterator<Node> current = iterator;
        outer:
        while (current.hasNext()) {
            final Node child = iterator.next();
            // The weight defaults to 0.0 when the attribute is missing.
            final double doubleAttribute = child.getDoubleAttribute("", 0.0);
            final Adjustment adjustment = Adjustment.parse(child.getAttribute(""));
            for (final Asset bits : this.parseStyleList(child.getAttribute(""))) {
                final boolean boolAttributeOr = child.getBoolAttributeOr(DocumentParser2.strings[17], false);
                // A fresh array per asset keeps matches from sharing override values; -1 marks a
                // category with no override, and the length covers every registered category.
                final int[] array = new int[EntryRegistry2.getCount()];
                Arrays.fill(array, -1);
                current = child.childElementsByName(DocumentParser2.strings[6]).iterator();
                if (flagMask != 0) {
                    continue outer;
                }
                while (current.hasNext()) {
                    parseIndexOverride(array, current.next());
                }
                this.sink.addMatch(artistKey, bits, doubleAttribute, adjustment, array, boolAttributeOr);
            }
            if (flagMask != 0) {
                return;
            }
            current = iterator;
        }
    }
    
    /**
     * Writes one category slot only when both attributes are present and the category name
     * resolves; otherwise the array is left unchanged.
     */
    public static void parseIndexOverride(final int[] array, final Node node) {
        if (node.hasAttribute("") && node.hasAttribute(DocumentParser2.strings[4])) {
            final Category2 category = ColumnLookup.findCategory(node.getAttribute(""));
            if (category == null) {
                return;
            }
            final float floatAttribute = node.getFloatAttribute(DocumentParser2.strings[12], -1.0f);
            // A missing or negative value stores -1; otherwise the fraction is scaled to a whole
            // percentage, so 0.756 becomes 76. The category index must fit the array, which the
            // callers size from EntryRegistry2.getCount().
            array[category.getIndex()] = ((floatAttribute < 0.0f) ? -1 : Math.round(100.0f * floatAttribute));
        }
    }
    
    /**
     * Trims each split part, skips empty ones and keeps only ids that ColumnLookup resolves; with
     * a non-zero mask it stops after the first part.
     */
    private List<NameNode2> splitTrackIds(final String s) {
        final int flagMask = AbstractItem.getFlagMask();
        final List<NameNode2> list = new ArrayList<>();
        for (final String part : Splitter.split(s)) {
            final String trim = part.trim();
            if (trim.length() == 0 && flagMask == 0) {
                continue;
            }
            final NameNode2 graphNode = ColumnLookup.findNode(trim);
            if (graphNode != null) {
                list.add(graphNode);
            }
            if (flagMask != 0) {
                break;
            }
        }
        return list;
    }
    
    /**
     * Same trimming, skipping and lookup as splitTrackIds, but resolved through AssetCatalog, so
     * unknown names are dropped and the list may be empty.
     */
    private List<Asset> parseStyleList(final String s) {
        final int flagMask = AbstractItem.getFlagMask();
        final List<Asset> list = new ArrayList<>();
        final Iterator<String> iterator = Splitter.split(s).iterator();
        while (iterator.hasNext()) {
            final String trim = iterator.next().trim();
            if (trim.length() == 0 && flagMask == 0) {
                continue;
            }
            final Asset find = AssetCatalog.find(trim);
            if (find != null) {
                list.add(find);
            }
            if (flagMask != 0) {
                break;
            }
        }
        return list;
    }
    
    /**
     * Element and attribute names indexed by position; the static block fills all 18 slots from
     * two packed tables.
     */
    private static final String[] strings;
    
    static {
        // decodes the packed string table
        final String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first entry's length is set here; each later length is read from the character that
        // follows the previous entry.
        int partLength = 5;
        int pos = -1;
        int base = 27;
        boolean lastTable = false;
        while (true) {
            if (packed.isEmpty()) break;
            // pos points at the length character, so the increment steps past it to the entry's
            // first character.
            ++pos;
            final char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            final int length = chars.length;
            int i = 0;
            do {
                final int key;
                switch (i % 7) {
                    case 0:
                        key = 85;
                        break;
                    case 1:
                        key = 41;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 110;
                        break;
                    case 4:
                        key = 30;
                        break;
                    case 5:
                        key = 59;
                        break;
                    default:
                        key = 27;
                        break;
                }
                // The key cycles through seven values by position within the entry and is combined
                // with the current table's base.
                chars[i] = (char) (chars[i] ^ (base ^ key));
                i++;
            } while (i < length);
            decoded[count++] = new String(chars).intern();
            // While characters remain, the character at pos gives the next entry's length.
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // The second table runs once and the loop ends after it; the same decoded array keeps
            // filling from where the first table stopped.
            if (lastTable) {
                break;
            }
            // the remaining entries come from a second packed table with its own key
            packed = "";
            packedLength = "".length();
            partLength = 6;
            pos = -1;
            base = 74;
            lastTable = true;
        }
        strings = decoded;
    }
}
