/*
 * Turns the attributes of a ConfigElement condition into project entities: lists of types,
 * helpers, targets, units, variants, extras, roles, flags, identifiers, categories and markers,
 * single entities, yes/no and enum option sets, a numeric value and a role range. Each parser
 * reads the first attribute present among a fixed set of alternative names stored in
 * lookupStrings, splits its value into tokens, trims them and skips blank ones. Most list parsers
 * then resolve each token first as a named group from ProjectContext2, merged through
 * addAllUnique, and otherwise as a single entity through Lookup or a registry. A null result means
 * the attribute was absent, and the contains* helpers treat a null list as matching everything,
 * while an empty list matches nothing. lookupStrings is filled by the static initializer when the
 * class loads, before any parser can run.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Every member is static, and the only shared state is lookupStrings, which is written once in the
 * static initializer and only read afterwards.
 */
public class ConfigParsers {
    /**
     * Tries the names in the order given and returns the first non-null attribute value, so an
     * attribute that is present but empty still counts as found and hides later names; a null
     * parent or an empty name list gives null.
     */
    static String findFirstValue(ConfigElement parent, String... attributeNames) {
        if (parent == null) {
            return null;
        }

        String[] names = attributeNames;
        int count = attributeNames.length;

        for(int i = 0; i < count; ++i) {
            String attributeName = names[i];
            String value = parent.getAttribute(attributeName);
            if (value != null) {
                return value;
            }
        }

        return null;
    }

    /**
     * Returns null when neither type attribute is present, so callers using containsType treat
     * that as no restriction, and returns a possibly empty list otherwise; names that resolve to
     * nothing are dropped silently.
     */
    public static List<SymbolEntry> parseTypes(ProjectContext2 project, ConfigElement condition) {
        String typeList = findFirstValue(condition, lookupStrings[25], lookupStrings[33]);
        if (typeList == null) {
            return null;
        } else {
            ArrayList<SymbolEntry> types = new ArrayList();
            Iterator tokens = Splitter.split(typeList).iterator();

            while(true) {
                // The do/while(false) block exists so that each break acts as a continue: it
                // leaves the block and the outer while(true) takes the next token, and the only
                // way out of the loop is the return taken once the tokens run out.
                do {
                    if (!tokens.hasNext()) {
                        return types;
                    }

                    String rawToken = (String)tokens.next();
                    if (rawToken == null) {
                        break;
                    }

                    String token = rawToken.trim();
                    if (token.isEmpty()) {
                        break;
                    }

                    if (token.equals("")) {
                        addAllUnique(types, project.getAllTypes());
                        break;
                    }

                    // The group lookup is tried before the single-entity lookup, so a name that is
                    // both a group and an entity resolves as the whole group.
                    List indexedTypes = project.getTypeGroup(token);
                    if (indexedTypes != null) {
                        addAllUnique(types, indexedTypes);
                        break;
                    }

                    // A single type is appended with a plain add and is not checked against
                    // earlier entries, so naming the same type twice, or naming a type already
                    // brought in by a group, can leave it in the list twice.
                    SymbolEntry type = EntryRegistry2.find(token);
                    if (type != null) {
                        types.add(type);
                    }
                } while(false);
            }
        }
    }

    /**
     * Helpers are never resolved as groups; each token maps through Adjustment.fromName, and
     * unlike the type parser, an unknown name is reported to LogWindow instead of being dropped
     * silently.
     */
    public static List<Adjustment> parseHelpers(ProjectContext2 project, ConfigElement condition) {
        String helperList = findFirstValue(condition, lookupStrings[15], lookupStrings[11]);
        if (helperList == null) {
            return null;
        } else {
            ArrayList<Adjustment> helpers = new ArrayList();
            Iterator tokens = Splitter.split(helperList).iterator();

            while(tokens.hasNext()) {
                String token = (String)tokens.next();
                if (token == null) {
                    continue;
                }

                token = token.trim();
                if (!token.isEmpty()) {
                    if (token.equals("")) {
                        // addAll here does not remove duplicates, unlike the addAllUnique calls
                        // used by the other parsers.
                        helpers.addAll(project.getAllHelpers());
                    } else {
                        Adjustment helper = Adjustment.fromName(token);
                        if (helper != null) {
                            helpers.add(helper);
                        } else {
                            LogWindow.logErrorValue(token);
                        }
                    }
                }
            }

            return helpers;
        }
    }

    /**
     * Combines the explicit target list with the targets selected through units: null when neither
     * attribute is present, one list when only that one is present, and otherwise the explicit
     * targets that also appear in the unit-derived list.
     */
    public static List<TreeNode5> parseFilteredTargets(ProjectContext2 project, ConfigElement condition) {
        List<TreeNode5> explicitTargets = parseTargets(project, condition);
        List<TreeNode5> unitTargets = findMatchingTargets(project, condition);
        if (explicitTargets != null || unitTargets != null) {
            if (unitTargets == null) {
                return explicitTargets;
            } else if (explicitTargets == null) {
                return unitTargets;
            } else {
                // The intersection keeps the order of the explicit list; for example, explicit [A,
                // B, C] with unit targets [C, A] gives [A, C], and if the unit attribute resolved
                // to no units the result is empty.
                ArrayList<TreeNode5> merged = new ArrayList();
                Iterator targets = explicitTargets.iterator();

                while(targets.hasNext()) {
                    TreeNode5 target = (TreeNode5)targets.next();
                    if (containsTarget(unitTargets, target)) {
                        merged.add(target);
                    }
                }

                return merged;
            }
        } else {
            return null;
        }
    }

    /**
     * Target names are split on commas, unlike the Splitter.split used for types, and each name is
     * resolved against the project's workspace after the group lookup fails.
     */
    private static List<TreeNode5> parseTargets(ProjectContext2 project, ConfigElement condition) {
        String nameList = findFirstValue(condition, lookupStrings[37], lookupStrings[14], lookupStrings[28], lookupStrings[1]);
        if (nameList == null) {
            return null;
        } else {
            ArrayList<TreeNode5> resolved = new ArrayList();
            Iterator tokens = Splitter.splitOn(nameList, ',').iterator();

            while(true) {
                do {
                    if (!tokens.hasNext()) {
                        return resolved;
                    }

                    String rawToken = (String)tokens.next();
                    if (rawToken == null) {
                        break;
                    }

                    String token = rawToken.trim();
                    if (token.length() == 0) {
                        break;
                    }

                    if (token.equals("")) {
                        resolved.addAll(project.getAllTargets());
                        break;
                    }

                    List group = project.getTargetGroup(token);
                    if (group != null) {
                        addAllUnique(resolved, group);
                        break;
                    }

                    TreeNode5 target = Lookup.findTarget(project.getWorkspace(), token);
                    if (target != null) {
                        resolved.add(target);
                    }
                } while(false);
            }
        }
    }

    /**
     * Selects every workspace target whose options contain at least one unit named by the
     * alternate unit attribute; it returns null only when that attribute is absent, so a present
     * attribute naming no known unit yields an empty list.
     */
    private static List<TreeNode5> findMatchingTargets(ProjectContext2 project, ConfigElement condition) {
        List<NameNode2> selectedUnits = parseAltUnits(condition);
        if (selectedUnits == null) {
            return null;
        } else {
            // A HashSet collects the matches so that each target appears once, but the returned
            // list does not follow the workspace order.
            Set<TreeNode5> results = new HashSet();
            Iterator targets = project.getWorkspace().getTargets().iterator();

            while(targets.hasNext()) {
                TreeNode5 target = (TreeNode5)targets.next();

                // The scan of a target's options stops at its first matching unit, because a
                // single match is enough to include the target.
                for (NameNode2 targetUnit : target.getOptions()) {
                    if (selectedUnits.contains(targetUnit)) {
                        results.add(target);
                        break;
                    }
                }
            }

            return new ArrayList(results);
        }
    }

    /**
     * Resolves comma-separated unit names through the main store from AppRegistry.getStore();
     * names it cannot find are passed to LogWindow.reportUniqueMember and left out of the list.
     */
    static List<NameNode2> parseUnits(ConfigElement condition) {
        String nameList = findFirstValue(condition, lookupStrings[41], lookupStrings[36], lookupStrings[39], lookupStrings[27]);
        if (nameList == null) {
            return null;
        } else {
            ArrayList<NameNode2> units = new ArrayList();
            Iterator tokens = Splitter.splitOn(nameList, ',').iterator();

            while(tokens.hasNext()) {
                String token = (String)tokens.next();
                if (token == null) {
                    continue;
                }

                String unitName = token.trim();
                if (unitName.length() != 0) {
                    NameNode2 unit = AppRegistry.getStore().findUnit(unitName);
                    if (unit != null) {
                        units.add(unit);
                    } else {
                        LogWindow.reportUniqueMember(unitName);
                    }
                }
            }

            return units;
        }
    }

    /**
     * Has the same steps as parseUnits, but reads a different set of attribute names and resolves
     * through AppRegistry.getBackupStore(); its result feeds only findMatchingTargets.
     */
    private static List<NameNode2> parseAltUnits(ConfigElement condition) {
        String nameList = findFirstValue(condition, lookupStrings[50], lookupStrings[8], lookupStrings[38], lookupStrings[32]);
        if (nameList == null) {
            return null;
        } else {
            ArrayList<NameNode2> units = new ArrayList();
            Iterator tokens = Splitter.splitOn(nameList, ',').iterator();

            while(tokens.hasNext()) {
                String token = (String)tokens.next();
                if (token == null) {
                    continue;
                }

                String unitName = token.trim();
                if (unitName.length() != 0) {
                    NameNode2 unit = AppRegistry.getBackupStore().findUnit(unitName);
                    if (unit != null) {
                        units.add(unit);
                    } else {
                        LogWindow.reportUniqueMember(unitName);
                    }
                }
            }

            return units;
        }
    }

    /**
     * Variants follow the same group-then-single resolution as types, but the single lookup takes
     * no workspace, only the token.
     */
    public static List<Asset> parseVariants(ProjectContext2 project, ConfigElement condition) {
        String assetList = findFirstValue(condition, lookupStrings[35], lookupStrings[12]);
        if (assetList == null) {
            return null;
        } else {
            ArrayList<Asset> assets = new ArrayList();
            Iterator tokens = Splitter.split(assetList).iterator();

            while(true) {
                do {
                    if (!tokens.hasNext()) {
                        return assets;
                    }

                    String rawToken = (String)tokens.next();
                    if (rawToken == null) {
                        break;
                    }

                    String token = rawToken.trim();
                    if (token.isEmpty()) {
                        break;
                    }

                    if (token.equals("")) {
                        addAllUnique(assets, project.getAllVariants());
                        break;
                    }

                    List group = project.getVariantGroup(token);
                    if (group != null) {
                        addAllUnique(assets, group);
                        break;
                    }

                    Asset asset = Lookup.findVariant(token);
                    if (asset != null) {
                        assets.add(asset);
                    }
                } while(false);
            }
        }
    }

    /**
     * Extras are resolved within project.getWorkspace() once the group lookup has failed;
     * unresolved names are dropped without a report.
     */
    public static List<ModelEntity> parseExtras(ProjectContext2 project, ConfigElement condition) {
        String extraList = findFirstValue(condition, lookupStrings[46], lookupStrings[21]);
        if (extraList == null) {
            return null;
        } else {
            ArrayList<ModelEntity> results = new ArrayList();
            Iterator tokens = Splitter.split(extraList).iterator();

            while(true) {
                do {
                    if (!tokens.hasNext()) {
                        return results;
                    }

                    String rawToken = (String)tokens.next();
                    if (rawToken == null) {
                        break;
                    }

                    String token = rawToken.trim();
                    if (token.isEmpty()) {
                        break;
                    }

                    if (token.equals("")) {
                        addAllUnique(results, project.getAllExtras());
                        break;
                    }

                    List matches = project.getExtraGroup(token);
                    if (matches != null) {
                        addAllUnique(results, matches);
                        break;
                    }

                    ModelEntity extra = Lookup.findExtra(project.getWorkspace(), token);
                    if (extra != null) {
                        results.add(extra);
                    }
                } while(false);
            }
        }
    }

    /**
     * When neither role attribute is present and the element's own node name matches the first
     * role attribute name, ignoring case, a second pair of attribute names is tried; condition
     * must therefore be non-null when the first lookup fails.
     */
    public static List<TreeNode4> parseRoles(ProjectContext2 project, ConfigElement condition) {
        String roleList = findFirstValue(condition, lookupStrings[6], lookupStrings[23]);
        if (roleList == null && condition.nodeName().equalsIgnoreCase(lookupStrings[6])) {
            roleList = findFirstValue(condition, lookupStrings[43], lookupStrings[34]);
        }

        if (roleList == null) {
            return null;
        } else {
            ArrayList<TreeNode4> roles = new ArrayList();
            Iterator tokens = Splitter.split(roleList).iterator();

            while(true) {
                do {
                    if (!tokens.hasNext()) {
                        return roles;
                    }

                    String rawToken = (String)tokens.next();
                    if (rawToken == null) {
                        break;
                    }

                    String token = rawToken.trim();
                    if (token.isEmpty()) {
                        break;
                    }

                    if (token.equals("")) {
                        roles.addAll(project.getAllRoles());
                        break;
                    }

                    List group = project.getRoleGroup(token);
                    if (group != null) {
                        addAllUnique(roles, group);
                        break;
                    }

                    TreeNode4 role;
                    // One keyword, compared ignoring case, maps directly to TreeNode4.NONE instead
                    // of going through Lookup.findRole, so the list can hold that sentinel role.
                    if (!token.equalsIgnoreCase(lookupStrings[40])) {
                        role = Lookup.findRole(project.getWorkspace(), token);
                    } else {
                        role = TreeNode4.NONE;
                    }

                    if (role != null) {
                        roles.add(role);
                    }
                } while(false);
            }
        }
    }

    /**
     * Uses the same fallback as parseRoles: if no flag attribute is present and the node name
     * matches the first flag attribute name, a second pair of names is tried.
     */
    public static List<RecordNode> parseFlags(ProjectContext2 project, ConfigElement condition) {
        String flagList = findFirstValue(condition, lookupStrings[9], lookupStrings[17]);
        if (flagList == null && condition.nodeName().equalsIgnoreCase(lookupStrings[9])) {
            flagList = findFirstValue(condition, lookupStrings[4], lookupStrings[19]);
        }

        if (flagList == null) {
            return null;
        } else {
            ArrayList<RecordNode> results = new ArrayList();
            Iterator tokens = Splitter.split(flagList).iterator();

            while(true) {
                do {
                    if (!tokens.hasNext()) {
                        return results;
                    }

                    String rawToken = (String)tokens.next();
                    if (rawToken == null) {
                        break;
                    }

                    String token = rawToken.trim();
                    if (token.isEmpty()) {
                        break;
                    }

                    if (token.equals("")) {
                        results.addAll(project.getAllFlags());
                        break;
                    }

                    List group = project.getFlagGroup(token);
                    if (group != null) {
                        addAllUnique(results, group);
                        break;
                    }

                    RecordNode flag = Lookup.findFlag(project.getWorkspace(), token);
                    if (flag != null) {
                        results.add(flag);
                    }
                } while(false);
            }
        }
    }

    /**
     * Identifiers follow the shared group-then-single resolution, looking them up in the project's
     * workspace; unknown names are dropped.
     */
    public static List<TreeNode6> parseIdentifiers(ProjectContext2 project, ConfigElement condition) {
        String identifierList = findFirstValue(condition, lookupStrings[20], lookupStrings[13]);
        if (identifierList == null) {
            return null;
        } else {
            ArrayList<TreeNode6> results = new ArrayList();
            Iterator tokens = Splitter.split(identifierList).iterator();

            while(true) {
                do {
                    if (!tokens.hasNext()) {
                        return results;
                    }

                    String rawToken = (String)tokens.next();
                    if (rawToken == null) {
                        break;
                    }

                    String token = rawToken.trim();
                    if (token.isEmpty()) {
                        break;
                    }

                    if (token.equals("")) {
                        results.addAll(project.getAllIdentifiers());
                        break;
                    }

                    List group = project.getIdentifierGroup(token);
                    if (group != null) {
                        addAllUnique(results, group);
                        break;
                    }

                    TreeNode6 identifier = Lookup.findIdentifier(project.getWorkspace(), token);
                    if (identifier != null) {
                        results.add(identifier);
                    }
                } while(false);
            }
        }
    }

    /**
     * Each single-value reader below checks one attribute, returns null when it is absent, and
     * otherwise returns exactly what the matching Lookup method gives for that name.
     */
    public static TreeNode5 readTarget(Workspace workspace, ConfigElement condition) {
        String targetName = findFirstValue(condition, lookupStrings[5]);
        if (targetName == null) {
            return null;
        } else {
            TreeNode5 target = Lookup.findTarget(workspace, targetName);
            return target;
        }
    }

    /**
     * The role name is compared, ignoring case, with a keyword from a different slot than the one
     * parseRoles uses; a match returns TreeNode4.NONE without calling Lookup.
     */
    public static TreeNode4 readRole(Workspace workspace, ConfigElement condition) {
        String roleName = findFirstValue(condition, lookupStrings[3]);
        if (roleName == null) {
            return null;
        } else {
            TreeNode4 role;
            if (roleName.equalsIgnoreCase(lookupStrings[44])) {
                role = TreeNode4.NONE;
            } else {
                role = Lookup.findRole(workspace, roleName);
            }

            return role;
        }
    }

    public static RecordNode readFlag(Workspace workspace, ConfigElement condition) {
        String flagName = findFirstValue(condition, lookupStrings[22]);
        if (flagName == null) {
            return null;
        } else {
            RecordNode flagItem = Lookup.findFlag(workspace, flagName);
            return flagItem;
        }
    }

    public static Element readCategory(Workspace workspace, ConfigElement condition) {
        String categoryName = findFirstValue(condition, lookupStrings[10]);
        if (categoryName == null) {
            return null;
        } else {
            Element category = Lookup.findCategory(workspace, categoryName);
            return category;
        }
    }

    public static ConfigItem readMarker(Workspace workspace, ConfigElement condition) {
        String markerName = findFirstValue(condition, lookupStrings[18]);
        if (markerName == null) {
            return null;
        } else {
            ConfigItem configItem = Lookup.findMarker(workspace, markerName);
            return configItem;
        }
    }

    public static TreeNode6 readIdentifier(Workspace workspace, ConfigElement condition) {
        String identifierName = findFirstValue(condition, lookupStrings[45]);
        if (identifierName == null) {
            return null;
        } else {
            TreeNode6 identifier = Lookup.findIdentifier(workspace, identifierName);
            return identifier;
        }
    }

    /**
     * The attribute value is handed to Lookup.findVariant as it is, with no trimming and no
     * workspace.
     */
    public static Asset readVariant(ConfigElement condition) {
        String assetPath = findFirstValue(condition, lookupStrings[26]);
        if (assetPath == null) {
            return null;
        } else {
            Asset asset = Lookup.findVariant(assetPath);
            return asset;
        }
    }

    public static ModelEntity readExtra(Workspace workspace, ConfigElement condition) {
        String extraName = findFirstValue(condition, lookupStrings[47]);
        if (extraName == null) {
            return null;
        } else {
            ModelEntity extra = Lookup.findExtra(workspace, extraName);
            return extra;
        }
    }

    public static SymbolEntry readType(ConfigElement condition) {
        String typeName = findFirstValue(condition, lookupStrings[31]);
        if (typeName == null) {
            return null;
        } else {
            SymbolEntry type = Lookup.findType(typeName);
            return type;
        }
    }

    /**
     * Unlike the other readers, this does not return early when the attribute is absent; the name,
     * null or not, goes straight to Adjustment.fromName.
     */
    public static Adjustment readHelper(ConfigElement condition) {
        String helperName = findFirstValue(condition, lookupStrings[7]);
        Adjustment helper = Adjustment.fromName(helperName);
        return helper;
    }

    /**
     * A null list means the condition did not restrict targets, so it matches every value; for
     * example, containsTarget(null, t) is true, while containsTarget(emptyList, t) is false.
     */
    public static boolean containsTarget(List<TreeNode5> list, TreeNode5 value) {
        return list == null || list.contains(value);
    }

    /**
     * Applies the same null-means-everything rule to identifiers.
     */
    public static boolean containsIdentifier(List<TreeNode6> list, TreeNode6 value) {
        return list == null || list.contains(value);
    }

    /**
     * Applies the same null-means-everything rule to types.
     */
    public static boolean containsType(List<SymbolEntry> list, SymbolEntry value) {
        return list == null || list.contains(value);
    }

    /**
     * Appends each source item not already in target, which also drops duplicates inside source
     * itself; every check is a linear contains, so the cost grows with the product of the two
     * sizes.
     */
    static void addAllUnique(List target, Collection source) {
        Iterator items = source.iterator();

        while(items.hasNext()) {
            Object item = items.next();
            if (!target.contains(item)) {
                target.add(item);
            }
        }

    }

    /**
     * With the attribute absent the result is {YES}; one keyword gives {YES}, another {NO}, a
     * third both values, and any other value, a mistyped one included, gives an empty set.
     */
    static EnumSet<YesNoOption> parseYesNo(ConfigElement element) {
        EnumSet<YesNoOption> result = EnumSet.noneOf(YesNoOption.class);
        String raw = element.getAttribute(lookupStrings[51]);
        if (raw == null) {
            result.add(YesNoOption.YES);
            return result;
        } else {
            if (raw.equalsIgnoreCase(lookupStrings[49])) {
                result.add(YesNoOption.YES);
                return result;
            }

            if (raw.equalsIgnoreCase(lookupStrings[29])) {
                result.add(YesNoOption.NO);
                return result;
            }

            if (raw.equalsIgnoreCase(lookupStrings[48])) {
                result.add(YesNoOption.YES);
                result.add(YesNoOption.NO);
            }

            return result;
        }
    }

    /**
     * Returns null for an absent or empty attribute; otherwise Score.parse converts the text, and
     * its value is widened to a boxed Double.
     */
    static Double readDouble(ConfigElement element, String... attributeNames) {
        String attributeValue = findFirstValue(element, attributeNames);
        if (attributeValue != null && attributeValue.length() != 0) {
            Score score = Score.parse(attributeValue);
            return (double)score.getValue();
        } else {
            return null;
        }
    }

    /**
     * Builds Bounds from a range attribute; any failure, including an unknown role name, equal
     * ends or an exception thrown during parsing, results in null instead of an error.
     */
    static Bounds parseRange(ProjectContext2 project, ConfigElement condition) {
        try {
            String rawRange = condition.getAttribute(lookupStrings[16]);
            if (rawRange == null) {
                return null;
            } else {
                TreeNode4 minRole;
                TreeNode4 maxRole;
                int sep = rawRange.indexOf("");
                if (sep < 0) {
                    // Without a separator the range spans the first and last known role
                    List<TreeNode4> allRoles = new ArrayList(project.orderRoles(project.getAllRoles()));
                    // NONE is removed so that the sentinel role can never become an end of the
                    // default range; for example, ordered roles [NONE, R1, R2, R3] give Bounds(R1,
                    // R3).
                    allRoles.remove(TreeNode4.NONE);
                    // At least two real roles are needed, since a single role would make the
                    // minimum and the maximum the same.
                    if (allRoles.size() < 2) {
                        return null;
                    }

                    minRole = (TreeNode4)allRoles.get(0);
                    maxRole = (TreeNode4)allRoles.get(allRoles.size() - 1);
                } else {
                    // The text before the separator names the minimum and the text after it names
                    // the maximum; each part is trimmed and resolved through project.getRole.
                    String minRaw = rawRange.substring(0, sep).trim();
                    minRole = project.getRole(minRaw);
                    if (minRole == null) {
                        // An unresolved name is reported to LogWindow and stops the parse with
                        // null.
                        LogWindow.reportDuplicate(minRaw);
                        return null;
                    }

                    String maxRaw = rawRange.substring(sep + 1).trim();
                    maxRole = project.getRole(maxRaw);
                    if (maxRole == null) {
                        LogWindow.reportDuplicate(maxRaw);
                        return null;
                    }
                }

                // A range whose two ends are the same role is rejected, so any Bounds returned
                // spans two distinct roles.
                return minRole != null && maxRole != null && minRole != maxRole ? new Bounds(minRole, maxRole) : null;
            }
        } catch (Exception e) {
            // Every exception is swallowed here, so callers cannot tell a malformed range from an
            // absent one.
            return null;
        }
    }

    /**
     * Returns null when the attribute is absent and a possibly empty set otherwise; tokens are
     * compared untrimmed against each EnumOption name ignoring case, and tokens that match no
     * constant are ignored.
     */
    static EnumSet<EnumOption> parseEnumSet(ConfigElement element) {
        String raw = element.getAttribute(lookupStrings[30]);
        if (raw == null) {
            return null;
        } else {
            EnumSet<EnumOption> result = EnumSet.noneOf(EnumOption.class);
            Iterator values = Splitter.split(raw).iterator();

            while(values.hasNext()) {
                String val = (String)values.next();

                EnumOption[] options = EnumOption.values();
                int count = options.length;

                for(int i = 0; i < count; ++i) {
                    EnumOption enumOption = options[i];
                    if (val.equalsIgnoreCase(enumOption.name())) {
                        result.add(enumOption);
                    }
                }
            }

            return result;
        }
    }

    /**
     * Category names are split on commas and resolved directly through Lookup.findCategory with no
     * group step; unknown names are dropped.
     */
    static List<Element> parseCategories(ProjectContext2 project, ConfigElement conditionElement) {
        String categoryNamesRaw = findFirstValue(conditionElement, lookupStrings[2], lookupStrings[42]);
        if (categoryNamesRaw == null) {
            return null;
        } else {
            List<Element> categories = new ArrayList();
            Iterator names = Splitter.splitOn(categoryNamesRaw, ',').iterator();

            while(true) {
                do {
                    if (!names.hasNext()) {
                        return categories;
                    }

                    String categoryName = (String)names.next();
                    if (categoryName == null) {
                        break;
                    }

                    String trimmed = categoryName.trim();
                    if (trimmed.length() == 0) {
                        break;
                    }

                    if (trimmed.equals("")) {
                        categories.addAll(project.getAllCategories());
                        break;
                    }

                    Element category = Lookup.findCategory(project.getWorkspace(), trimmed);
                    if (category != null) {
                        categories.add(category);
                    }
                } while(false);
            }
        }
    }

    /**
     * Markers are parsed the same way as categories: comma split, trim, skip blanks, and resolve
     * each name in the project's workspace.
     */
    static List<ConfigItem> parseMarkers(ProjectContext2 project, ConfigElement conditionElement) {
        String markerNamesRaw = findFirstValue(conditionElement, lookupStrings[24], lookupStrings[52]);
        if (markerNamesRaw == null) {
            return null;
        } else {
            List<ConfigItem> markers = new ArrayList();
            Iterator names = Splitter.splitOn(markerNamesRaw, ',').iterator();

            while(true) {
                do {
                    if (!names.hasNext()) {
                        return markers;
                    }

                    String markerName = (String)names.next();
                    if (markerName == null) {
                        break;
                    }

                    String trimmed = markerName.trim();
                    if (trimmed.length() == 0) {
                        break;
                    }

                    if (trimmed.equals("")) {
                        markers.addAll(project.getAllMarkers());
                        break;
                    }

                    ConfigItem marker = Lookup.findMarker(project.getWorkspace(), trimmed);
                    if (marker != null) {
                        markers.add(marker);
                    }
                } while(false);
            }
        }
    }

    /**
     * The name that equals the marker attribute key is mapped to a different message key; every
     * other name is used as its own message key.
     */
    public static String normalizeName(String name) {
        return name.equals(lookupStrings[18]) ? Messages.get(lookupStrings[0]) : Messages.get(name);
    }

    /**
     * Holds the 53 attribute names and keywords that every parser reads by fixed index, so
     * changing an index changes which attribute a parser looks at.
     */
    private static final String[] lookupStrings;

    static {
        // Two packed blobs of length-prefixed entries, each entry XOR-masked
        String[] strings = new String[53];
        // stringIndex is the next slot of strings to fill; index is the read position inside the
        // current blob, partLength is the length of the entry being read, and mask is the per-blob
        // part of the XOR key.
        int stringIndex = 0;
        String string = "";
        int length = string.length();
        int partLength = 12;
        int mask = 71;
        int index = -1;
        boolean secondPart = false;
        while (true) {
            if (string.isEmpty()) break;
            index++;
            // index starts at -1 and is incremented first, so the first entry begins at position 0
            // with the initial partLength, while each later entry starts one character after the
            // length character that precedes it.
            char[] value = string.substring(index, index + partLength).toCharArray();
            for (int i = 0; i < value.length; i++) {
                int key;
                // The second part of the key cycles through seven values by position inside the
                // entry, so the same character decodes differently depending on where it sits.
                switch (i % 7) {
                    case 0:
                        key = 14;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 16;
                        break;
                    case 3:
                        key = 59;
                        break;
                    case 4:
                        key = 82;
                        break;
                    case 5:
                        key = 123;
                        break;
                    default:
                        key = 54;
                }

                // Each character is restored by XOR with mask combined with the positional key,
                // and XOR applied twice with the same key gives the character back.
                value[i] = (char) (value[i] ^ (mask ^ key));
            }
            // Interning lets equal decoded names share a single String instance.
            strings[stringIndex++] = new String(value).intern();
            index += partLength;
            if (index < length) {
                // The character just after an entry holds the length of the next entry, read as
                // its numeric char value.
                partLength = string.charAt(index);
                continue;
            }
            // After the first blob is used up, the loop switches to the second blob with its own
            // first length and mask, and it ends once the second blob is used up too.
            if (secondPart) {
                break;
            }
            secondPart = true;
            string = "";
            length = string.length();
            partLength = 7;
            mask = 78;
            index = -1;
        }
        // The array is published to the static final field only after the loop ends, so the
        // parsers always see it fully built.
        lookupStrings = strings;
    }
}
