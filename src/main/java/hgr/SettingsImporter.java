package hgr;

import app.tree.*;
import java.awt.GraphicsConfiguration;

public class SettingsImporter {
    private final Workspace primaryProject;
    private final EntryList2 primaryTableEntries;
    private ChildIndex secondaryTable;
    private final TreeItem primaryTableItems;
    private ElementIndex primaryTable;
    private final ItemCatalog itemCatalog;
    private RenderSettings settings;
    private final FeatureFlags primaryMappings;
    private final AppConfig primaryTableStatus;
    private final Topic primaryCache;
    private final Topic secondaryCache;
    private final FeatureFlags secondaryMappings;
    private final AppConfig secondaryTableStatus;
    private boolean initialized;
    private boolean strictMode;

    public SettingsImporter(Workspace myTable, Workspace table, GraphicsConfiguration config) throws ConnectionException {
        this(myTable, table, null, config);
    }

    public SettingsImporter(Workspace myTable, Workspace table, Topic group,
              GraphicsConfiguration config) throws ConnectionException {
        primaryProject = myTable;
        primaryTableEntries = myTable.getPrefs();
        primaryMappings = myTable.getConnections();
        primaryTableStatus = myTable.getCursorState();
        primaryTableItems = table.getItemStore();
        itemCatalog = table.getModuleLoader();
        secondaryMappings = table.getConnections();
        secondaryTableStatus = table.getCursorState();
        primaryCache = myTable.registerFile(group);
        secondaryCache = table.registerFile(group);
        try {
            settings = new DefaultRenderSettings(myTable, group);
            if (!settings.validate(Messages
                    .ownerFor(config), true)) {
                throw new ConnectionException();
            }
            strictMode = settings.isStrict();
            MappingTree mappings =
                    MappingTree.create(myTable, table);
            ContentDialog mapping = new ContentDialog(
                    Messages.getString(strings[0]), mappings, config);
            mapping.showWithBorder();
            if (mapping.isCancelled()) {
                throw new ConnectionException();
            }
            primaryTable = mappings.collectPairs(myTable);
            if (primaryTable == null || primaryTable.count() == 0) throw new ConnectionException();
            OptionTree options =
                    OptionTree.create(myTable, table);
            ContentDialog option = new ContentDialog(
                    Messages.getString(strings[1]), options, config);
            option.showWithBorder();
            if (option.isCancelled()) {
                throw new ConnectionException();
            }
            secondaryTable = options.buildOptionNodes(myTable);
            if (secondaryTable == null || secondaryTable.count() == 0) throw new ConnectionException();
            initialized = true;
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception error) {
            ErrorDialogs.reportError(strings[2], error);
        }
    }

    public void apply() {
        // a non-null key cuts the loops below short
        String key = RuntimeFlags.getKey();
        if (!initialized) return;
        if (secondaryCache == null) {
            applyTables();
            if (key == null)
                return;
        }
        applyGroups();
    }

    private void applyTables() {
        String key = RuntimeFlags.getKey();
        for (TreeNode5 item : primaryTableItems.getAllNodes()) {
            for (TreeNode5 myStep : primaryTable.getChildren(item))
                for (TreeNode4 step : itemCatalog.getItems())
                    for (TreeNode4 attribute : secondaryTable.getChildren(step)) {
                        primaryMappings.applyMapping(myStep, attribute, item, step, secondaryMappings);
                        if (key != null)
                            break;
                    }
            if (key != null)
                break;
        }
        for (TreeNode3 node : AppRegistry.getAllItems()) {
            applyItem(node);
            if (key != null)
                break;
        }
    }

    private void applyItem(TreeNode3 myCategory) {
        String key = RuntimeFlags.getKey();
        for (TreeNode5 myStep : primaryTableItems.getAllNodes())
            for (TreeNode5 step : primaryTable.getChildren(myStep)) {
                applyItemPair(myCategory, step, myStep);
                if (key != null)
                    break;
            }
    }

    private void applyItemPair(TreeNode3 myCategory, TreeNode5 step, TreeNode5 myStep) {
        AudioClip myCheckpoint = myStep.getFieldLink(myCategory);
        String key = RuntimeFlags.getKey();
        AudioClip checkpoint = step.getFieldLink(myCategory);

        if (settings.copiesTargets() && myCheckpoint.isDisabled())
            checkpoint.disable();

        if (settings.isPruning() && !myCheckpoint.isAvailable())
            step.getPolicy().apply(myCategory, false);

        if (settings.copiesEntries())
            for (ConfigItem entry : myCheckpoint.getEntries())
                checkpoint.getEntries().add(copyEntry(entry));

        for (TreeNode4 step2 : itemCatalog.getItems()) {
            for (TreeNode4 attribute : secondaryTable.getChildren(step2)) {
                applyItemStep(myCategory, step,
                        attribute, myStep, step2);
                if (key != null)
                    break;
            }
        }
    }

    private void applyItemStep(TreeNode3 myCategory, TreeNode5 step,
                               TreeNode4 myStep,
                               TreeNode5 originStep,
                               TreeNode4 originAttrType) {
        if (settings.logsChanges()) {
            String mexplanation = StringChecks.combine(
                    primaryTableStatus.describe(step, myCategory, myStep),
                    secondaryTableStatus.describe(originStep, myCategory, originAttrType));
            primaryTableStatus.record(
                    step, myCategory, myStep, mexplanation);
        }
        if (myCategory.countItems() == 2) {
            TreeNode3 item = secondaryMappings.resolveNode(myCategory,
                    originStep, originAttrType);
            if (item != null)
                primaryMappings.setTarget(step, myStep, item);
        }
        if (!myCategory.isContainer()) {
            Score value = primaryMappings.getScore(step, myStep, myCategory);
            Binding mapping = secondaryMappings.getBinding(originStep, originAttrType, myCategory);
            Score funcValue = mapping == null ? null : pickValue(value, mapping.value);
            if (funcValue != value)
                primaryMappings.putScore(myCategory, step, myStep, funcValue);
        }
    }

    private void applyGroups() {
        String key = RuntimeFlags.getKey();
        for (Node2 myGroup : primaryCache.getChildren()) {
            applyGroup(myGroup);
            if (key != null)
                break;
        }
    }

    private void applyGroup(Node2 myGroup) {
        String key = RuntimeFlags.getKey();
        for (TreeNode5 myStep : primaryTableItems.getAllNodes())
            for (TreeNode5 step : primaryTable.getChildren(myStep))
                for (TreeNode4 step2 : itemCatalog.getItems())
                    for (TreeNode4 attribute : secondaryTable.getChildren(step2)) {
                        primaryMappings.applyMapping(
                                primaryCache, step, attribute,
                                myStep, step2, secondaryMappings);
                        if (key != null)
                            break;
                    }
        for (TreeNode5 myStep : primaryTableItems.getAllNodes())
            for (TreeNode5 step : primaryTable.getChildren(myStep)) {
                applyGroupPair(myGroup, step, myStep);
                if (key != null)
                    break;
            }
    }

    private void applyGroupPair(Node2 myGroup,
                                TreeNode5 step,
                                TreeNode5 myStep) {
        String key = RuntimeFlags.getKey();
        Node2 originGroup = secondaryCache.getChild(myGroup.getIdentifier());
        if (originGroup == null) return;
        VideoClip myCheckpoint = myStep.getMethodLink(originGroup);
        VideoClip checkpoint = step.getMethodLink(myGroup);

        if (settings.copiesTargets() && myCheckpoint.isDisabled())
            checkpoint.disable();

        if (settings.isPruning() && !myCheckpoint.isAvailable())
            step.getPolicy().apply(myGroup, false);

        if (settings.copiesEntries())
            for (ConfigItem entry : myCheckpoint.getEntries())
                checkpoint.getEntries().add(copyEntry(entry));

        for (TreeNode4 step2 : itemCatalog.getItems())
            for (TreeNode4 attribute : secondaryTable.getChildren(step2)) {
                applyGroupStep(myGroup, step, attribute, myStep, step2);
                if (key != null)
                    break;
            }

    }

    private void applyGroupStep(Node2 myGroup,
                                TreeNode5 step, TreeNode4 myStep,
                                TreeNode5 originStep,
                                TreeNode4 originAttrType) {
        String key = RuntimeFlags.getKey();
        if (myGroup.isSeparator()) return;
        Node2 originGroup = secondaryCache.getChild(myGroup.getIdentifier());
        if (originGroup == null)
            return;
        if (settings.logsChanges()) {
            String mexplanation = StringChecks.combine(
                    primaryTableStatus.describe(step, myGroup, myStep),
                    secondaryTableStatus.describe(originStep,
                            originGroup, originAttrType));
            primaryTableStatus.record(step, myGroup, myStep, mexplanation);
        }
        if (myGroup.countItems() == 2 && originGroup.countItems() == 2) {
            Node2 group = secondaryMappings
                    .resolveGroup(originGroup, originStep, originAttrType);
            if (group != null) {
                Node2 group2 = primaryCache
                        .getChild(group.getIdentifier());
                primaryMappings.setTarget(step, myStep, group2);
            }
        }
        Score value = primaryMappings.getGroupScore(step, myStep, myGroup);
        Score originValue = secondaryMappings.getValue(originStep, originAttrType, originGroup);

        Score funcValue = pickValue(value, originValue);
        if (myGroup.getChildren(true, true, false, false).isEmpty() && funcValue != value)
            primaryMappings.putGroupScore(myGroup, step, myStep, funcValue);
        if (!strictMode) return;
        for (Node2 child : myGroup.getChildren(false, false, false, true)) {
            TreeNode3 node = child.getNode();
            primaryMappings.applyScore(node, step, myStep, funcValue);
            if (key != null)
                break;
        }
    }

    private ConfigItem copyEntry(ConfigItem entry) {
        ConfigItem src = primaryTableEntries.findByName(entry.getName());
        if (src != null) return src;
        LogWindow.reportMissingC(entry.getName());
        src = new ConfigItem(primaryProject);
        src.update(entry.getName(), entry.getValue());
        src.setNote(entry.getNote());
        primaryTableEntries.addEntry(src);
        return src;
    }


    private Score pickValue(Score v1, Score v2) {
        if (!(v2 == null || v2.isBlank() || v2 == Score.ANY))
            return v2;
        else return v1; // do not clear value

    }

    public void shutdown() {
        if (settings != null)
            settings.apply();
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0006';
        int offset = -1;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 55;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (67 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
