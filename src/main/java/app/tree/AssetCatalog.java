package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetCatalog {
    public static final String name;
    private static final List<Asset> roots;
    private static final Map<String, Asset> assetsByKey;
    private static final Set<Asset> flaggedAssets;
    private static List<Asset> flatList;
    private static boolean ready;
    private static final String[] strings;

    static {
        // Decodes the obfuscated string table: two chunks of length-prefixed, XOR-masked segments.
        String[] table = new String[35];
        int count = 0;
        String data = "";
        int length = data.length();
        char segmentLength = '\u0003';
        int pos = -1;
        boolean lastChunk = false;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                int xorKey;
                switch (j % 7) {
                    case 0:
                        xorKey = 54;
                        break;
                    case 1:
                        xorKey = 45;
                        break;
                    case 2:
                        xorKey = 4;
                        break;
                    case 3:
                        xorKey = 109;
                        break;
                    case 4:
                        xorKey = 7;
                        break;
                    case 5:
                        xorKey = 66;
                        break;
                    default:
                        xorKey = 72;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (5 ^ xorKey));
                j++;
            } while (j < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += segmentLength) < length) {
                segmentLength = data.charAt(pos);
            } else if (!lastChunk) {
                data = "";
                length = data.length();
                segmentLength = '\u0007';
                pos = -1;
                lastChunk = true;
            } else {
                break;
            }
        }
        strings = table;
        name = Messages.applyCase(strings[14], CaseMode.Upper);
        flaggedAssets = new HashSet<>();
        assetsByKey = new HashMap<>();
        roots = new ArrayList<>();
    }

    public AssetCatalog() {
        assetsByKey.put("", Asset.EMPTY);
    }

    @Override
    public String toString() {
        return name;
    }

    public static void load(Node assetsRoot, Settings settings) {
        int skip = AbstractItem.getFlag();
        roots.clear();
        assetsByKey.clear();
        flatList = null;
        if (assetsRoot != null) {
            Node assetsNode = assetsRoot.firstElementByName(strings[11]);
            if (assetsNode == null) {
                assetsNode = assetsRoot.firstElementByName(strings[33]);
            }

            if (assetsNode == null) {
                assetsNode = assetsRoot.firstElementByName(strings[12]);
            }

            if (assetsNode == null) {
                return;
            }

            String[] assetTypes = new String[]{strings[16], strings[10], strings[20]};
            Iterator iterator = assetsNode.childElementsByNames(assetTypes).iterator();

            Asset asset;
            do {
                if (!iterator.hasNext()) {
                    break;
                }

                Node node = (Node) iterator.next();
                asset = loadAsset((Asset) null, node, settings);
                if (asset != null) {
                    roots.add(asset);
                }
            } while (skip != 0);
        }

    }

    private static Asset loadAsset(Asset parent, Node node, Settings settings) {
        int skip = AbstractItem.getFlag();
        if (node.getBoolAttributeOr(strings[4], false)) {
            return null;
        } else {
            String qualifiedKey;
            resolveKey:
            {
                if (node.hasAttribute(strings[27])) {
                    qualifiedKey = node.putAttribute(strings[19], strings[31]);
                    if (skip != 0) {
                        break resolveKey;
                    }
                }

                String leafKey = node.putAttribute("", (String) null);
                if (leafKey == null) {
                    leafKey = node.putAttribute(strings[6], (String) null);
                }

                if (leafKey == null) {
                    ErrorDialogs.showWarning(Messages.localize(strings[14]), Messages.localize(strings[29]));
                    return null;
                }

                qualifiedKey = parent == null ? leafKey : parent.getName() + leafKey;
            }

            String title = settings == null ? node.outerHtml() : settings.getValueOrDefault(qualifiedKey, "");
            Asset asset = new Asset(qualifiedKey, title, parent);
            asset.enable(node.getBoolAttribute(""));
            AssetProperty.loadProperties(asset.getProperties(), node);
            ItemFlag.loadFlags(asset.getItemFlags(), node);
            AssetBits.loadFlags(asset.getBits(), node);
            asset.setLeaf(node.getBoolAttribute(strings[7]));
            asset.setSelectable(node.getBoolAttribute(strings[18]));
            List<String> aliases = readAliases(node);
            registerKeys:
            {
                if (aliases != null) {
                    Iterator aliasIterator = aliases.iterator();

                    do {
                        if (!aliasIterator.hasNext()) {
                            break;
                        }

                        String alias = (String) aliasIterator.next();
                        assetsByKey.put(alias.trim(), asset);
                        if (skip == 0) {
                            break registerKeys;
                        }
                    } while (skip != 0);
                }

                asset.addThreats(node.getAttribute(strings[2]));
                asset.addThreats(node.getAttribute(strings[28]));
                assetsByKey.put(qualifiedKey, asset);
            }

            String[] elementNames = new String[]{strings[0], strings[13], strings[22]};
            Iterator childIterator = node.childElementsByNames(elementNames).iterator();

            do {
                if (!childIterator.hasNext()) {
                    break;
                }

                Node sub = (Node) childIterator.next();
                Asset child = loadAsset(asset, sub, settings);
                if (skip == 0) {
                    return child;
                }

                if (child != null) {
                    asset.addChild(child);
                }
            } while (skip != 0);

            return asset;
        }
    }

    private static List<String> readAliases(Node node) {
        String value = node.putAttribute(strings[17], (String) null);
        return value != null && !value.isEmpty() ? Splitter.split(value) : null;
    }

    public static Asset find(String key) {
        if (key == null) {
            return null;
        } else {
            key = key.trim();
            return key.isEmpty() ? null : assetsByKey.get(key);
        }
    }

    public static List<Asset> getRoots() {
        return roots;
    }

    public static List<Asset> getFlatList() {
        int skip = AbstractItem.getFlag();
        if (flatList == null) {
            flatList = new ArrayList<>();

            Iterator iterator = roots.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }

                ((Asset) iterator.next()).flatten(flatList);
            } while (skip != 0);
        }

        return flatList;
    }

    public static void register(Asset asset) {
        int skip = AbstractItem.getFlag();
        Asset parent = asset.getParent();
        assetsByKey.put(asset.getName(), asset);
        if (parent == null) {
            roots.add(asset);
            if (skip == 0) {
                parent.addChild(asset);
            }
        } else {
            parent.addChild(asset);
        }

        flatList = null;
    }

    static Asset findNearest(String key) {
        int skip = AbstractItem.getFlag();
        while (key != null && !key.isEmpty()) {
            Asset asset = assetsByKey.get(key);
            if (asset != null) {
                return asset;
            }

            int pos = key.lastIndexOf(46);
            if (pos <= 0 && skip != 0) {
                break;
            }

            key = key.substring(0, pos);
            if (skip == 0) {
                break;
            }
        }

        return null;
    }

    public static void flag(Asset asset) {
        flaggedAssets.add(asset);
    }

    public static void loadSection(String name, Node section) {
        int skip = AbstractItem.getFlagMask();
        int structureMode = section.getIntAttribute(strings[23], 1);
        if (structureMode == 2) {
            loadGroup(name, section);
            if (skip == 0) {
                return;
            }
        }

        loadRoot(section);
    }

    private static void loadGroup(String name, Node group) {
        int skip = AbstractItem.getFlagMask();
        Iterator iterator = group.childElements().iterator();

        while (iterator.hasNext()) {
            Node node = (Node) iterator.next();
            if (node.nodeName().equalsIgnoreCase(strings[13])) {
                loadNode(name, node, null);
                if (skip != 0) {
                    LogWindow.logErrorDetails(name, node);
                }
            } else {
                LogWindow.logErrorDetails(name, node);
            }

            if (skip != 0) {
                break;
            }
        }

    }

    private static void loadNode(String name, Node node, Asset parent) {
        int skip = AbstractItem.getFlag();
        if (!node.getBoolAttributeOr(strings[21], false)) {
            String key = node.getAttribute(strings[25]);
            if (key == null) {
                LogWindow.logErrorDetails(name, node);
            } else {
                if (key.charAt(0) == '.' && parent != null) {
                    key = parent.getName() + key;
                }

                String title = node.outerHtml();
                Asset asset = find(key);
                createAsset:
                {
                    if (asset != null) {
                        asset.setTitle(title);
                        if (skip != 0) {
                            break createAsset;
                        }
                    }

                    asset = new Asset(key, title, parent);
                    register(asset);
                }

                AssetProperty.loadProperties(asset.getProperties(), node);
                ItemFlag.loadFlags(asset.getItemFlags(), node);
                asset.addThreats(node.getAttribute(strings[30]));
                asset.addThreats(node.getAttribute(strings[1]));
                Iterator iterator = node.childElements().iterator();

                do {
                    if (!iterator.hasNext()) {
                        break;
                    }

                    Node child = (Node) iterator.next();
                    if (child.nodeName().equalsIgnoreCase(strings[13])) {
                        loadNode(name, child, asset);
                        if (skip == 0) {
                            LogWindow.logErrorDetails(name, child);
                        }
                    } else {
                        LogWindow.logErrorDetails(name, child);
                    }
                } while (skip != 0);

            }
        }
    }

    private static void loadRoot(Node section) {
        int skip = AbstractItem.getFlag();
        String rootKey = section.putAttribute(strings[8], (String) null);
        Asset rootAsset = find(rootKey);
        if (rootKey != null && !rootKey.isEmpty() && rootAsset == null) {
            rootAsset = new Asset(rootKey, "", (Asset) null);
            rootAsset.markFinished();
            register(rootAsset);
        }

        Iterator iterator = section.childElementsByName(strings[13]).iterator();

        do {
            if (!iterator.hasNext()) {
                return;
            }

            Node item = (Node) iterator.next();
            loadItem(rootAsset, item);
        } while (skip != 0);

    }

    private static void loadItem(Asset parent, Node node) {
        int skip = AbstractItem.getFlagMask();
        if (node.getBoolAttributeOr(strings[21], false)) {
            return;
        }

        String title;
        if (node.firstElementByName(strings[26]) != null) {
            title = node.firstElementByName(strings[9]).outerHtml();
            if (skip != 0) {
                title = node.outerHtml();
            }
        } else {
            title = node.outerHtml();
        }

        String key = node.putAttribute(strings[25], (String) null);
        if (key == null) {
            LogWindow.logLine(LogLevel.ERROR, strings[5]);
        } else {
            String qualifiedKey = key;
            if (key.startsWith("") && parent != null) {
                qualifiedKey = parent.getName() + key;
            }

            Asset asset = find(qualifiedKey);
            createAsset:
            {
                if (asset != null) {
                    String scope = node.putAttribute(strings[34], "");
                    if (!strings[15].equalsIgnoreCase(scope)) {
                        LogWindow.logLine(LogLevel.WARNING, strings[32] + Messages.format(strings[3], key));
                    }

                    if (skip == 0) {
                        break createAsset;
                    }
                }

                asset = new Asset(qualifiedKey, title, parent);
                if (parent != null) {
                    asset.enable(parent.isEnabled());
                }

                asset.markFinished();
                register(asset);
            }

            asset.addThreats(node.getAttribute(strings[30]));
            asset.addThreats(node.getAttribute(strings[1]));
            asset.setCategory(node.getAttribute(strings[24]));
            Iterator iterator = node.childElementsByName(strings[13]).iterator();

            do {
                if (!iterator.hasNext()) {
                    return;
                }

                Node child = (Node) iterator.next();
                loadItem(asset, child);
            } while (skip == 0);

        }
    }

    public static void remove(String key) {
        int skip = AbstractItem.getFlag();
        if (key != null) {
            Asset asset = find(key);
            if (asset != null) {
                Asset parent = asset.getParent();
                if (parent == null) {
                    roots.remove(asset);
                    if (skip == 0) {
                        parent.getChildren().remove(asset);
                    }
                } else {
                    parent.getChildren().remove(asset);
                }

                flatList = null;
            }
        }
    }

    public static Asset lookup(String key) {
        if (key == null) {
            return null;
        } else {
            key = key.trim();
            if (key.isEmpty()) {
                return null;
            } else {
                Asset asset = assetsByKey.get(key);
                return asset != null ? asset : resolve(key, key);
            }
        }
    }

    private static Asset resolve(String key, String title) {
        Asset asset = find(key);
        if (asset != null) {
            return asset;
        } else {
            int dot = key.lastIndexOf(46);
            if (dot < 0) {
                Asset rootAsset = new Asset(key, title, null);
                rootAsset.markFinished();
                register(rootAsset);
                return rootAsset;
            }

            String parentKey = key.substring(0, dot);
            String childKey = key.substring(dot + 1);
            Asset parent = resolve(parentKey, parentKey);
            String fullKey = parent.getName() + "" + childKey;
            String finalTitle = title.equals(key) ? childKey : title;
            Asset asset2 = new Asset(fullKey, finalTitle, parent);
            asset2.markFinished();
            register(asset2);
            return asset2;
        }
    }

    public static boolean isReady() {
        return ready;
    }
}
