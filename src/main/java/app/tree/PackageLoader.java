package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

public class PackageLoader extends DocumentIO {
    private final ModuleResolver primaryRegistry = new ModuleResolver();
    private final ModuleResolver secondaryRegistry = new UpperCaseContext();
    private final ConditionRegistry firstQueue = new ConditionRegistry();
    private final ConditionRegistry secondQueue = new ConditionRegistry(1);
    private final ConditionRegistry thirdQueue = new ConditionRegistry(1);
    private final SourceIndex fileTracker = new SourceIndex();
    private static final String[] STRINGS;

    // Decodes the string table: two encoded sources, each a run of length-prefixed parts.
    static {
        String[] decoded = new String[67];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u000e';
        int position = -1;
        int key = 92;
        boolean lastPart = false;
        while (true) {
            if (encoded.isEmpty()) break;
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\n';
            position = -1;
            key = 96;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    @Override
    public ModuleResolver getPrimaryList() {
        return primaryRegistry;
    }

    @Override
    public ModuleResolver getSecondaryList() {
        return secondaryRegistry;
    }

    @Override
    public ConditionRegistry getFirstItems() {
        return firstQueue;
    }

    @Override
    public ConditionRegistry getSecondItems() {
        return secondQueue;
    }

    @Override
    public ConditionRegistry getThirdItems() {
        return thirdQueue;
    }

    @Override
    public SourceIndex getSession() {
        return fileTracker;
    }

    @Override
    public void importFile(File file, GraphicsConfiguration configuration) throws IOException, TopicException {
        FileRegistry.register(file);
        primaryRegistry.reset();
        firstQueue.clearAll();
        try {
            parseArchive(file, configuration);
        } catch (ParseException2 parseFailure) {
            throw new BundleException(file.getName());
        }
    }

    private void parseArchive(File file, GraphicsConfiguration configuration) throws IOException, TopicException, ParseException2 {
        HeaderParser headerStream = new HeaderParser(file.getName(), new FileInputStream(file), configuration);
        InputStream stream = new GZIPInputStream(headerStream);
        Node root = HtmlParser.parse(file.getName(), stream);
        stream.close();

        Node packageNode = root.firstElementByName(STRINGS[64]);
        AppRegistry.setLabel(packageNode.putAttribute("", STRINGS[1]));
        AppRegistry.setTag(packageNode.outerHtml());
        AppRegistry.setFileName(file);
        AppRegistry.setEnabled(packageNode.getBoolAttribute(STRINGS[50]));
        AppRegistry.loadSource(packageNode);

        EntryRegistry2.loadEntries(packageNode.firstElementByName(STRINGS[65]), null);
        primaryRegistry.load(packageNode.firstElementByName(STRINGS[60]), null);
        secondaryRegistry.invalidate();
        secondaryRegistry.load(packageNode.firstElementByName(STRINGS[7]), null);
        AssetCatalog.load(packageNode.firstElementByName(STRINGS[59]), null);
        Categories.load(packageNode.firstElementByName(STRINGS[52]), null);

        Node sharedNode = packageNode.firstElementByName(STRINGS[26]);
        if (sharedNode != null) {
            Settings settings = new Settings();
            settings.loadXml(sharedNode.firstElementByName(STRINGS[61]));
            ItemRegistry.initialize(sharedNode, settings);
        }

        BadgeNode.load(packageNode.firstElementByName(STRINGS[8]), null);
        firstQueue.load(packageNode.firstElementByName(STRINGS[9]), null);
        secondQueue.load(packageNode.firstElementByName(STRINGS[27]), null);
        thirdQueue.load(packageNode.firstElementByName(STRINGS[15]), null);
    }

    @Override
    public void exportFile(File file, GraphicsConfiguration configuration) {
        String[] resources = AppRegistry.getResources();
        File parentFile = file.getParentFile();
        loadDefaultConfig(configuration);
        FileSelectionPanel selection = new FileSelectionPanel(parentFile, configuration);
        for (String[] pair : Messages.getDirectives()) {
            dispatchCommand(parentFile, pair[0], pair[1], selection, configuration);
            if (resources == null) {
                break;
            }
        }

        File[] files = parentFile.listFiles();
        int length = files.length;
        int i = 0;
        while (i < length) {
            File entry = files[i];
            String name = entry.getName();
            if (name.toLowerCase().startsWith(STRINGS[36])) {
                MenuPopulator.load(entry);
            }
            if (name.equalsIgnoreCase(STRINGS[14])) {
                ModuleResolver.loadFile(entry);
            }
            i++;
            if (resources == null) {
                break;
            }
        }
    }

    private void processEntry(String directive, FileSelectionPanel selection, String argument, File file, GraphicsConfiguration configuration) throws BundleException {
        String[] resources = AppRegistry.getResources();
        try {
            if (selection == null || selection.isSelected(file)) {
                logFileAction(file);
                InputStream stream = new EncryptedFile(file).openInputStream(configuration);
                ConfigElement config = HtmlParser.parse(argument, stream);
                stream.close();
                Topic topic = Topic.loadTopic(config, file);
                if (topic != null) {
                    AppRegistry.moveToFront(topic);
                    int indexOf = directive.indexOf(58);
                    if (indexOf >= 0) {
                        for (String part : Splitter.tokens(directive.substring(indexOf + 1))) {
                            if (resources == null) {
                                return;
                            }
                        }
                    }
                }
                return;
            }
            return;
        } catch (Exception e) {
            throw new BundleException();
        }
    }

    private File resolveFile(File file, String s) {
        File candidate = new File(s);
        if (file == null) {
            return candidate;
        }
        if (candidate.isAbsolute()) {
            return candidate;
        }
        return new File(file, s);
    }

    private void dispatchCommand(File file, String directive, String argument, FileSelectionPanel selection, GraphicsConfiguration configuration) {
        String[] resources = AppRegistry.getResources();
        try {
            String lower = directive.toLowerCase();
            dispatch: {
                if (lower.equals(STRINGS[57])) {
                    ItemLoader.loadFromFile(new File(file, argument));
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.equals(STRINGS[62])) {
                    TierTable.loadFile(new File(file, argument));
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.equals(STRINGS[18])) {
                    ConfigElement config = readEntryDocument(file, argument, configuration);
                    ItemRegistry.loadCategories(config);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.equals(STRINGS[54])) {
                    NoticeManager.loadMessagesFrom(new File(file, argument));
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.equals(STRINGS[6])) {
                    File target = resolveFile(file, argument);
                    logFileAction(target);
                    ConfigLoader2.load(target);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.equals(STRINGS[66])) {
                    ConfigElement config = readEntryDocument(file, argument, configuration);
                    ItemRegistry.reload(config);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.equals(STRINGS[38])) {
                    Node document = readEntryDocument(file, argument, configuration);
                    try {
                        ConfigElement config = document.firstElementByName(STRINGS[55]);
                        if (config == null) {
                            config = document.firstElementByName(STRINGS[10]);
                        }
                        if (config != null) {
                            registerEntries(argument, config);
                        }
                    } catch (Exception wrapped) {
                        AppLog.wrap(wrapped);
                    }
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.equals(STRINGS[41])) {
                    for (String part : Splitter.split(argument, ',')) {
                        File target = resolveFile(file, part.trim());
                        logFileAction(target);
                        fileTracker.addFile(target);
                        if (resources == null) {
                            break dispatch;
                        }
                        if (resources == null) {
                            break;
                        }
                    }
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.equals(STRINGS[63])) {
                    File target = resolveFile(file, argument.trim());
                    logFileAction(target);
                    EntryTable.loadFile(target, configuration);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.equals(STRINGS[4])) {
                    ConfigElement config = readEntryDocument(file, argument, configuration);
                    ConfigLoader3.loadConfig(config);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.startsWith(STRINGS[16])) {
                    File target = resolveFile(file, argument);
                    processEntry(lower, selection, argument, target, configuration);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.startsWith(STRINGS[32])) {
                    Percentage ruleSet = Percentage.load(resolveFile(file, argument));
                    EntryRegistry.register(ruleSet);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.startsWith(STRINGS[47])) {
                    File target = resolveFile(file, argument);
                    DefinitionRegistry.loadFile(target);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.startsWith(STRINGS[5])) {
                    File target = resolveFile(file, argument);
                    RuleLoader.loadFile(target);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (directive.equals(STRINGS[3])) {
                    loadEntryFile(resolveFile(file, argument), configuration);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.startsWith(STRINGS[19])) {
                    for (String part : Splitter.split(argument, ',')) {
                        File target = resolveFile(file, part.trim());
                        AppRegistry.getSettings().addFile(directive, target);
                        if (resources == null) {
                            break dispatch;
                        }
                        if (resources == null) {
                            break;
                        }
                    }
                    if (resources != null) {
                        break dispatch;
                    }
                }
                if (lower.equals(STRINGS[21])) {
                    loadDefaultConfig(configuration);
                    if (resources != null) {
                        break dispatch;
                    }
                }
                LogWindow.logLine(LogLevel.INFO, STRINGS[58] + directive);
            }
            // Every directive also registers the files named in its argument.
            for (String part : Splitter.tokens(argument)) {
                FileRegistry.register(resolveFile(file, part));
                if (resources == null) {
                    return;
                }
            }
        } catch (FileNotFoundException missingFile) {
            ErrorDialogs.reportExceptionOnScreen(configuration, argument, missingFile);
        } catch (ParseException2 parseFailure) {
            ErrorDialogs.reportExceptionOnScreen(configuration, argument, parseFailure);
        } catch (BundleException bundleFailure) {
            ErrorDialogs.reportExceptionOnScreen(configuration, argument, bundleFailure);
        } catch (Exception failure) {
            ErrorDialogs.reportError(argument, (Throwable) failure);
        }
    }

    private ConfigElement readEntryDocument(File file, String s, GraphicsConfiguration configuration) {
        try {
            File target = resolveFile(file, s);
            logFileAction(target);
            return HtmlParser.parse(target);
        } catch (IOException readFailure) {
            ErrorDialogs.reportExceptionOnScreen(configuration, s, readFailure);
        } catch (ParseException2 parseFailure) {
            ErrorDialogs.reportExceptionOnScreen(configuration, s, parseFailure);
        } catch (Exception failure) {
            ErrorDialogs.reportError(s, (Throwable) failure);
        }
        return null;
    }

    private boolean loadEntryFile(File file, GraphicsConfiguration configuration) {
        try {
            String name = file.getName();
            InputStream stream = new EncryptedFile(file).openInputStream(configuration);
            Node root = HtmlParser.parse(name, stream);
            stream.close();
            if (root == null) {
                LogLevel logLevel = LogLevel.ERROR;
                LogWindow.logFormat(logLevel, STRINGS[17], Messages.getText(STRINGS[48]), name);
                return true;
            }
            ConfigElement config = root.firstElementByName(STRINGS[22]);
            if (config != null) {
                registerEntries(name, config);
                return true;
            }
            if (root.firstElementByName(STRINGS[35]) != null) {
                ItemLoader.loadFromNode(root);
                return true;
            }
            if (root.firstElementByName(STRINGS[34]) != null) {
                NoticeManager.loadMessages(root);
                return true;
            }
            if (root.firstElementByName(STRINGS[42]) != null) {
                ConfigLoader2.init(root);
                return true;
            }
            if (root.firstElementByName(STRINGS[66]) != null) {
                ItemRegistry.reload(root);
                return true;
            }
            if (root.firstElementByName(STRINGS[40]) != null) {
                fileTracker.addFile(file);
                return true;
            }
            if (root.firstElementByName(STRINGS[33]) != null) {
                ConfigLoader3.loadConfig(root);
                return true;
            }
            if (root.firstElementByName(STRINGS[39]) != null) {
                logFileAction(file);
                Topic topic = Topic.loadTopic(root, file);
                if (topic != null) {
                    AppRegistry.moveToFront(topic);
                }
                return true;
            }
        } catch (IOException readFailure) {
            ErrorDialogs.reportExceptionOnScreen(configuration, file.getName(), readFailure);
        } catch (ParseException2 parseFailure) {
            ErrorDialogs.reportExceptionOnScreen(configuration, file.getName(), parseFailure);
        } catch (Exception failure) {
            ErrorDialogs.reportError(file.getName(), (Throwable) failure);
        }
        LogLevel logLevel = LogLevel.ERROR;
        LogWindow.logFormat(logLevel, STRINGS[37], Messages.getText(STRINGS[29]), file.getName());
        return false;
    }

    private void registerEntries(String key, Node parent) {
        String[] resources = AppRegistry.getResources();
        Iterator iterator = parent.childElements().iterator();
        String[] resources2 = resources;
        while (iterator.hasNext()) {
            Node child = (Node)iterator.next();
            String tag = child.nodeName().toLowerCase();
            if (tag.equals(STRINGS[66])) {
                loadTypeEntries(child);
                if (resources2 != null) continue;
            }
            if (tag.equals(STRINGS[56])) {
                AppRegistry.getBackupStore().addEntry(key, child);
                if (resources2 != null) continue;
            }
            if (tag.equals(STRINGS[23])) {
                primaryRegistry.loadSection(key, child);
                if (resources2 != null) continue;
            }
            if (tag.equals(STRINGS[44])) {
                EntryRegistry2.loadDocument(child);
                if (resources2 != null) continue;
            }
            if (tag.equals(STRINGS[21])) {
                AssetCatalog.loadSection(key, child);
                if (resources2 != null) continue;
            }
            if (tag.equals(STRINGS[30])) {
                TreeParser.buildTree(child);
                if (resources2 != null) continue;
            }
            AppLog.printPair(STRINGS[12], (Object)tag);
            if (resources2 == null) break;
        }
    }

    private void loadDefaultConfig(GraphicsConfiguration configuration) {
        String fileName = Messages.getProperty(STRINGS[21]);
        if (fileName == null) {
            return;
        }
        File file = new File(Messages.getBaseDirectory(), fileName);
        if (!file.exists()) {
            LogWindow.logLine(LogLevel.ERROR, Messages.format(STRINGS[0], file.getAbsolutePath()));
            return;
        }
        logFileAction(file);
        try {
            AssetCatalog.load(HtmlParser.parse(fileName, new FileInputStream(file)), null);
        }
        catch (IOException readFailure) {
            ErrorDialogs.reportExceptionOnScreen(configuration, fileName, readFailure);
        }
        catch (ParseException2 parseFailure) {
            ErrorDialogs.reportExceptionOnScreen(configuration, fileName, parseFailure);
        }
    }

    private void loadTypeEntries(Node node) {
        String[] resources = AppRegistry.getResources();
        try {
            TypeNode parentType = ItemRegistry.findItem(node.putAttribute(STRINGS[25], (String)null));
            for (Node child : node.childElementsByNames(STRINGS[43], STRINGS[46], STRINGS[66])) {
                loadTypeEntry(parentType, child);
                if (resources == null) {
                    return;
                }
            }
        }
        catch (Exception exception) {
            // Broken type definitions are skipped silently.
        }
    }

    private void loadTypeEntry(TypeNode parentType, Node node) {
        String[] resources = AppRegistry.getResources();
        if (node.getBoolAttributeOr(STRINGS[45], false)) return;
        String markup = node.outerHtml();
        String name = node.putAttribute(STRINGS[11], (String)null);
        if (name == null) {
            LogWindow.logLine(LogLevel.ERROR, STRINGS[2]);
            return;
        }
        String fullName = name;
        if (name.startsWith("") && parentType != null) {
            fullName = parentType.getFullName() + name;
        }
        if (ItemRegistry.findItem(fullName) != null) {
            LogLevel logLevel = LogLevel.ERROR;
            StringBuilder stringBuilder = new StringBuilder();
            LogWindow.logLine(logLevel, stringBuilder.append(STRINGS[53]).append(Messages.format(STRINGS[49], fullName)).toString());
            return;
        }
        int level = node.getIntAttribute(STRINGS[28], -1);
        if (level < 0) {
            level = node.getIntAttribute(STRINGS[13], -1);
        }
        if (level < 0 && parentType != null) {
            level = parentType.getLevel();
        }
        TypeNode entry = new TypeNode(fullName, markup, parentType, level);
        entry.mark();
        ItemRegistry.addItem(parentType, entry);
        for (Node child : node.childElementsByNames(STRINGS[31], STRINGS[20], STRINGS[66])) {
            loadTypeEntry(entry, child);
            if (resources == null) break;
        }
    }

    private void logFileAction(File file) {
        String[] resources = AppRegistry.getResources();
        if (file.getParentFile().equals(Messages.getDataDirectory())) {
            LogWindow.logLine(LogLevel.INFO, STRINGS[51] + file.getName());
            if (resources != null) return;
        }
        LogWindow.logLine(LogLevel.INFO, STRINGS[24] + file.getAbsolutePath());
    }
}
