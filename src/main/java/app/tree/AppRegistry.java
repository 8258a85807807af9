/*
 * Holds application-wide static state and hands data access to a pluggable DocumentIO. The state
 * is a label, a tag and a title built from them, a file name with any "_xx" part removed, an
 * enabled flag, a settings object and an ordered topic list with a filtered cached view. Stores,
 * workspace, condition registries, import and export all go through resolveProvider. It returns
 * the override provider when one is set, otherwise a PackageLoader created on first use. Two
 * caches are kept: allItems, built once, and visibleEntries, rebuilt whenever it is empty and
 * emptied by moveToFront.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppRegistry {
    /**
     * Default provider, created lazily by resolveProvider and then reused.
     */
    private static DocumentIO provider;
    /**
     * When non-null this wins over provider for every delegated call; nothing in this class
     * assigns it.
     */
    private static DocumentIO overrideProvider;

    private static String label;
    private static String fileName;
    private static String tag;
    /**
     * Derived from label and tag through a format string each time either setter runs.
     */
    private static String title;

    /**
     * Topic order matters: moveToFront relocates a topic to the end of this list.
     */
    private static final List<Topic> entries;
    /**
     * Derived cache of entries; an empty list means it must be rebuilt by getVisibleEntries.
     */
    private static final List<Topic> visibleEntries;

    private static boolean enabled;

    private static final LayerLoader settings;
    /**
     * Null until the first getAllItems call, which fills it once.
     */
    private static List<TreeNode3> allItems;

    private static String[] resources;
    private static final String[] stringTable;

    /**
     * Every public accessor goes through here, so setting an override redirects all of them at
     * once.
     */
    private static DocumentIO resolveProvider() {
        if (overrideProvider != null) {
            return overrideProvider;
        }
        if (provider == null) {
            provider = new PackageLoader();
        }
        return provider;
    }

    public static void writeImage(File sourceFile, GraphicsConfiguration preset) throws IOException, TopicException {
        resolveProvider().importFile(sourceFile, preset);
    }
    public static void renderImage(File targetFile, GraphicsConfiguration preset) {
        resolveProvider().exportFile(targetFile, preset);
    }
    /**
     * Returns quietly when the attribute value is null, empty or marked ignored by
     * ClickDispatcher; any other value raises SourceException.
     */
    static void loadSource(Node node) throws SourceException {
        var source = node.putAttribute(stringTable[3], (String)null);
        if (source == null || source.isEmpty()) {
            return;
        }
        if (ClickDispatcher.isIgnored(source)) {
            return;
        }
        throw wrap(new SourceException());
    }

    // Removes a "_xx" language code from the file name
    private static String stripLocaleSuffix(File sourceFile)
    {
        String[] strArray1 = AppRegistry.getResources();
        String fileName = sourceFile.getName();
        // Without a matching suffix the check starts three characters from the end. Each suffix
        // that matches, stringTable[8] and then stringTable[4], moves it back four more. A name
        // shorter than the computed offset makes charAt throw StringIndexOutOfBoundsException.
        int location = fileName.length() - 3;
        if (fileName.endsWith(stringTable[8])) {
            location -= 4;
        }
        if (fileName.endsWith(stringTable[4])) {
            location -= 4;
        }
        var ch1 = fileName.charAt(location);
        var ch2 = fileName.charAt(location + 1);
        var ch3 = fileName.charAt(location + 2);
        // Example, assuming neither suffix matches: "notes_en" has length 8, so location is 5 and
        // the chars are '_', 'e', 'n'. The result is "notes".
        if (ch1 == '_' && Character.isLetter(ch2) && Character.isLetter(ch3)) {
            return fileName.substring(0, location) + fileName.substring(location + 3);
        }

        // Fallback scan from the left removes the first "_" followed by two letters found anywhere
        // in the name.
        for (var locationIdx = 0; locationIdx < fileName.length() - 3;) {
            var char4 = fileName.charAt(locationIdx);
            var char5 = fileName.charAt(locationIdx + 1);
            if (strArray1 == null) {
                return fileName;
            }
            var char6 = fileName.charAt(locationIdx + 2);
            if (char4 == '_' && Character.isLetter(char5) && Character.isLetter(char6)) {
                return fileName.substring(0, locationIdx) + fileName.substring(locationIdx + 3);
            }
            ++locationIdx;
            if (strArray1 == null) {
                break;
            }
        }
        return fileName;
    }

    public static String getFileName() {
        return fileName;
    }

    public static String getLabel() {
        return label;
    }

    public static String getTag() {
        return tag;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static LayerLoader getSettings() {
        return settings;
    }

    /**
     * DfKindMap turns the enum into case numbers. LOG, PHYS and TEMPEST each depend on a Messages
     * flag that defaults to true and give null when it is off. Every other kind maps to 0 and
     * always gets the object node.
     */
    public static NameNode2 findByKind(Category2 totalTreeKind) {
        switch (DfKindMap.ordinalMap[totalTreeKind.ordinal()]) {
            case 1:
                return (Messages.getBoolean(stringTable[7], true) ? getStore().getObjectNode() : null);
            case 2:
                return (Messages.getBoolean(stringTable[1], true) ? getStore().getArrayNode() : null);
            case 3:
                return (Messages.getBoolean(stringTable[9], true) ? getStore().getNullNode() : null);
            default:
                return getStore().getObjectNode();
        }
    }

    /**
     * setLabel formats with stringTable[6] and setTag with stringTable[5], so the title's form
     * depends on which setter ran last.
     */
    public static void setLabel(String label) {
        AppRegistry.label = label;
        title = String.format(stringTable[6], label, tag);
    }

    public static void setTag(String tag) {
        AppRegistry.tag = tag;
        title = String.format(stringTable[5], label, tag);
    }

    public static void setEnabled(boolean enabled) {
        AppRegistry.enabled = enabled;
    }

    /**
     * The list is built only once, so later changes in the registries are not reflected. Callers
     * get the live list itself.
     */
    public static List<TreeNode3> getAllItems() {
        var strArray1 = getResources();
        if (allItems == null) {
            allItems = new ArrayList<>(AppRegistry.getDefaultSet().getFlatNodes());
            for (var totalTreeKind : ModelEntity.defaultKinds) {
                if (strArray1 == null) {
                    return allItems;
                }
                allItems.addAll(AppRegistry.getSetFor(totalTreeKind).getFlatNodes());
            }
        }

        return allItems;
    }

    public static String getTitle() {
        return title;
    }

    public static ModuleResolver getStore() {
        return resolveProvider().getPrimaryList();
    }

    public static ModuleResolver getBackupStore() {
        return resolveProvider().getSecondaryList();
    }

    public static SourceIndex getWorkspace() {
        return resolveProvider().getSession();
    }

    /**
     * Removing before adding keeps a single copy and puts the topic last; a topic not yet present
     * is simply appended. Clearing the view forces a rebuild on the next read.
     */
    public static void moveToFront(Topic topic) {
        if (topic == null) {
            return;
        }
        entries.remove(topic);
        entries.add(topic);
        visibleEntries.clear();
    }

    /**
     * The rebuild first adds each allowed entry in list order. It then removes every topic that
     * one of the Messages keys resolves to. The cached list is returned directly.
     */
    public static List<Topic> getVisibleEntries() {
        String[] strings = getResources();
        if (visibleEntries.isEmpty()) {
            for (var topic : entries) {
                addIfMatching(topic);
                if (strings == null) {
                    break;
                }
            }
            for (var key : Messages.getKeys()) {
                final var topicVal = Topic.find(key);
                if (topicVal != null) {
                    visibleEntries.remove(topicVal);
                }
                if (strings == null) {
                    break;
                }
            }
        }

        return visibleEntries;
    }

    /**
     * Skips nulls and duplicates, and keeps only topics EditionConfig allows.
     */
    private static void addIfMatching(Topic topic) {
        if (topic == null) {
            return;
        }

        if (visibleEntries.contains(topic)) {
            return;
        }
        if (EditionConfig.isAllowed(topic)) {
            visibleEntries.add(topic);
        }
    }

    public static ConditionRegistry getDefaultSet() {
        return resolveProvider().getFirstItems();
    }

    /**
     * LOG goes to the second item set and PHYS to the third. All other kinds fall back to the
     * first set, and TEMPEST logs a line before doing so.
     */
    public static ConditionRegistry getSetFor(Category2 totalTreeKind) {
        if (totalTreeKind == Category2.LOG) {
            return getLogSet();
        }
        if (totalTreeKind == Category2.PHYS) {
            return getPhysSet();
        }
        if (totalTreeKind == Category2.TEMPEST) {
            AppLog.printLine(stringTable[0]);
        }

        return resolveProvider().getFirstItems();
    }

    public static ConditionRegistry getLogSet() {
        return resolveProvider().getSecondItems();
    }

    public static ConditionRegistry getPhysSet() {
        return resolveProvider().getThirdItems();
    }

    public static void setEntries(List<Topic> entries) {
    }

    /**
     * Compares each visible topic's lower-cased name against stringTable[12] and stops at the
     * first match.
     */
    public static boolean hasMatchingPrefix() {
        var todo = getResources();
        var startsWithPrefix = false;
        for (var topic : getVisibleEntries()) {
            startsWithPrefix = topic.getName().toLowerCase().startsWith(stringTable[12]);
            if (todo == null) {
                return startsWithPrefix;
            }
            if (startsWithPrefix) {
                return true;
            }
        }
        return false;
    }

    public static void setFileName(File f)
    {
        // Stores the name without its locale part; the directory is dropped because only getName
        // is used.
        fileName = stripLocaleSuffix(f);
    }

    /**
     * A null, empty or blank name gives null. Otherwise the trimmed name is looked up first in the
     * default set, then in each Category2 set in declaration order. Kinds other than LOG and PHYS
     * resolve back to the default set, and the first hit wins.
     */
    public static TreeNode3 findItem(String itemName) {
        var strArray = getResources();
        if (itemName != null && !itemName.isEmpty()) {
            var cleaned = itemName.trim();
            {
                if (cleaned.isEmpty()) {
                    return null;
                }

                final var found = getDefaultSet().findNode(cleaned);
                if (found != null) {
                    return found;
                }

                for (var dfKind : Category2.values()) {
                    var registry = AppRegistry.getSetFor(dfKind);
                    var match = (registry == null) ? null : registry.findNode(cleaned);
                    if (match != null) {
                        return match;
                    }
                    if (strArray == null) {
                        break;
                    }
                }
            }
        }
        return null;
    }

    public static void setResources(String[] resources) {
        AppRegistry.resources = resources;
    }

    public static String[] getResources() {
        return AppRegistry.resources;
    }



    static {
        // Decodes the string table from two encoded parts
        String[] stringTableLocal = new String[13];
        int i = 0;
        var strs = new String[3];
        // Installed first so getResources returns a non-null array once the class is initialised,
        // until something replaces it.
        setResources(strs);
        String encoded = "";
        int length = encoded.length();
        int blockSize = 22;
        int key = 55;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            if (encoded.isEmpty()) break;
            pos++;
            // Each block's length comes from the character just before it; the increment above
            // skips that length character.
            var chars = encoded.substring(pos, pos + blockSize).toCharArray();
            int charIdx = 0;
            do {
                int mask = switch (charIdx % 7) {
                    case 0 -> 63;
                    case 1 -> 76;
                    case 2 -> 10;
                    case 3 -> 54;
                    case 4 -> 103;
                    case 5 -> 90;
                    default -> 28;
                };
                // Each character is XORed with the part key combined with one of seven masks
                // chosen by its position.
                chars[charIdx] = (char) (chars[charIdx] ^ (key ^ mask));
                charIdx++;
            } while (charIdx < chars.length);
            stringTableLocal[i++] = new String(chars).intern();
            pos += blockSize;
            if (pos < length) {
                // The character after a block gives the next block's length.
                blockSize = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switches to the second part with its own key and first block size; lastPart ends the
            // loop after that part.
            encoded = "";
            length = encoded.length();
            blockSize = 4;
            key = 110;
            lastPart = true;
            pos = -1;
        }
        stringTable = stringTableLocal;

        // Initial values come from the table, and the title uses the same format as setLabel.
        label = stringTable[10];
        fileName = stringTable[2];
        tag = stringTable[11];
        title =  String.format(stringTable[6], label, tag);
        entries = new ArrayList<>();
        visibleEntries = new ArrayList<>();
        settings = new LayerLoader();

    }
    /**
     * Returns its argument unchanged.
     */
    private static SourceException wrap(SourceException e) {
        return e;
    }
}
