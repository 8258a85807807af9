/*
 * Builds a filtered list of TreeNode6 items from a ProjectContext2 and caches it on first use. The
 * pipeline starts from identifiers parsed from the settings, or from all items, and narrows them
 * by version range, owner, scope, category, level and tag, in that order. A filter whose criterion
 * is null passes its input through unchanged. Owner, scope and category filters return an empty
 * list for an empty criterion, while the level filter treats empty like null. A filter handed a
 * null list starts again from all items.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ItemFilter3 {
    private final ProjectContext2 source;
    /**
     * Set by the first resolve call and returned as-is afterwards, so later changes in the source
     * are not picked up.
     */
    private List<TreeNode6> cachedResults;
    /**
     * Entry 0 is the setting key for tags, and entries 2 and 1 are the keys tried for the version
     * range.
     */
    private static final String[] strings;

    static {
        // Decodes the string table from a packed block of length-prefixed chunks
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk's length is fixed here. Each later length is the char stored right
        // after the previous chunk.
        int chunkLength = 5;
        int position = -1;

        while (true) {
            if (packed.isEmpty()) break;
            // Starting at -1, this step lands on 0 for the first chunk and later skips the length
            // char. With a first length of 5, chunk one is substring(0,5), its length char sits at
            // 5, and chunk two starts at 6.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 93;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                // The key is 38 ^ mask, with the mask chosen by position mod 7.
                chars[index] = (char) (chars[index] ^ (38 ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }

        strings = decoded;
    }

    ItemFilter3(ProjectContext2 source) {
        this.source = source;
    }

    List<TreeNode6> resolve() {
        // Every call after the first returns the same list instance.
        if (cachedResults != null) return cachedResults;

        // A null result from parseIdentifiers means no identifiers were configured, so every item
        // becomes the starting set.
        cachedResults = ConfigParsers.parseIdentifiers(source, source.getSettings());
        if (cachedResults == null) cachedResults = source.getAllItems();

        // The filters run in sequence, so once any filter yields an empty list, the later ones
        // have nothing left to keep.
        cachedResults = filterByVersion(cachedResults);
        cachedResults = filterByIds(cachedResults);
        cachedResults = filterByNames(cachedResults);
        cachedResults = filterByCategories(cachedResults);
        cachedResults = filterByLevels(cachedResults);

        cachedResults = filterByTags(cachedResults);

        return cachedResults;
    }

    private List<TreeNode6> filterByVersion(List<TreeNode6> items) {
        boolean valid = ProjectContext2.getStrings() != null;
        // The first of the two keys that has a value in the settings wins.
        String versionFilter = ConfigParsers.findFirstValue(source.getSettings(), new String[] {strings[2], strings[1]});
        if (versionFilter == null) return items;

        int dashIndex = versionFilter.indexOf('-');

        int minVersion;
        int maxVersion;
        // With no dash, a single number selects exactly that version. A value that cannot be
        // parsed widens the range to 0..100.
        if (dashIndex < 0) {
            try {
                minVersion = Integer.parseInt(versionFilter);
                maxVersion = minVersion;
            } catch (Exception e) {
                minVersion = 0;
                maxVersion = 100;
            }
        } else {
            try {
                // A missing or non-numeric bound falls back to 0 on the low side and 100 on the
                // high side. "3-7" gives 3..7, "-7" gives 0..7 and "5-" gives 5..100.
                minVersion = Integer.parseInt(versionFilter.substring(0, dashIndex));
            } catch (Exception e) {
                minVersion = 0;
            }

            try {
                maxVersion = Integer.parseInt(versionFilter.substring(dashIndex + 1));
            } catch (Exception e) {
                maxVersion = 100;
            }
        }

        if (items == null) items = source.getAllItems();
        List<TreeNode6> result = new ArrayList<>();

        int index = 0;
        while (index < items.size()) {
            TreeNode6 node = items.get(index);

            int version = node.getDepth();

            // Both bounds are inclusive, and depth is the value compared.
            if (version >= minVersion && version <= maxVersion) {
                result.add(node);
            }

            // When ProjectContext2's string table is null, only the first item is examined. The
            // other loops below share this behaviour.
            if (!valid) break;

            index++;
        }

        return result;
    }

    private List<TreeNode6> filterByIds(List<TreeNode6> items) {
        boolean valid = ProjectContext2.getStrings() != null;
        Collection<String> targetIds = source.getOwners();
        if (targetIds == null) return items;
        // An empty owner collection matches no item, unlike a null one, which disables the filter.
        if (targetIds.isEmpty()) return Collections.emptyList();

        if (items == null) items = source.getAllItems();
        List<TreeNode6> result = new ArrayList<>();

        int index = 0;
        while (index < items.size()) {
            TreeNode6 node = items.get(index);
            // Kept when the node's owner is one of the requested ids.
            if (targetIds.contains(node.getOwner())) result.add(node);
            if (!valid) break;
            index++;
        }

        return result;
    }

    private List<TreeNode6> filterByNames(List<TreeNode6> items) {
        boolean valid = ProjectContext2.getStrings() != null;
        List<String> targetNames = source.getScopes();
        if (targetNames == null) return items;
        // As with owners, null disables this filter and empty excludes everything.
        if (targetNames.isEmpty()) return Collections.emptyList();

        if (items == null) items = source.getAllItems();
        List<TreeNode6> result = new ArrayList<>();

        int index = 0;
        while (index < items.size()) {
            TreeNode6 node = items.get(index);
            if (targetNames.contains(node.getScope())) result.add(node);
            if (!valid) break;
            index++;
        }

        return result;
    }

    private List<TreeNode6> filterByTags(List<TreeNode6> items) {
        boolean valid = ProjectContext2.getStrings() != null;
        String tagFilter = ConfigParsers.findFirstValue(source.getSettings(), strings[0]);
        if (tagFilter == null) return items;

        Set<TreeNode6> tagSet = new HashSet<>();

        // The tag setting is split into names, and each name is resolved to a node through
        // findNode.
        Iterator<String> tags = Splitter.split(tagFilter).iterator();
        while (tags.hasNext()) {
            String tag = tags.next();
            TreeNode6 item = source.findNode(tag);

            if (!valid) break;

            if (tag != null) tagSet.add(item);
        }

        // No resolved tags means no item can match.
        if (tagSet.isEmpty()) return Collections.emptyList();

        if (items == null) items = source.getAllItems();
        List<TreeNode6> result = new ArrayList<>();

        int index = 0;
        while (index < items.size()) {
            TreeNode6 node = items.get(index);
            // One shared tag is enough to keep a node.
            if (hasAnyTag(node, tagSet)) result.add(node);
            if (!valid) break;
            index++;
        }

        return result;
    }

    private boolean hasAnyTag(TreeNode6 node, Set<TreeNode6> tagSet) {
        boolean valid = ProjectContext2.getStrings() != null;
        // Tags are compared against the node's related set, and the first hit returns true. An
        // empty tag set yields false.
        Set<TreeNode6> nodeTags = node.getRelated();
        Iterator<TreeNode6> it = tagSet.iterator();

        while (it.hasNext()) {
            TreeNode6 tag = it.next();

            boolean contains = nodeTags.contains(tag);

            if (!valid) return contains;

            if (contains) {
                return true;
            }

            if (!valid) break;
        }

        return false;
    }

    private List<TreeNode6> filterByCategories(List<TreeNode6> items) {
        boolean valid = ProjectContext2.getStrings() != null;
        List<TreeNode6> targetCategories = source.getCategories();
        if (targetCategories == null) return items;
        if (targetCategories.isEmpty()) return Collections.emptyList();

        // Copied into a HashSet so that repeated membership checks do not scan the list.
        Set<TreeNode6> categorySet = new HashSet<>(targetCategories);

        if (items == null) items = source.getAllItems();
        List<TreeNode6> result = new ArrayList<>();

        int index = 0;
        while (index < items.size()) {
            TreeNode6 node = items.get(index);
            // The node is kept only if hasAllFlags accepts the whole category set, not just one
            // member.
            if (node.hasAllFlags(categorySet))
                result.add(node);
            if (!valid) break;
            index++;
        }

        return result;
    }

    private List<TreeNode6> filterByLevels(List<TreeNode6> items) {
        boolean valid = ProjectContext2.getStrings() != null;
        List<ConfigItem> targetLevels = source.getLevels();
        // Unlike the other list filters, an empty level list leaves the items unfiltered.
        if (targetLevels == null || targetLevels.isEmpty()) return items;

        if (items == null) items = source.getAllItems();
        List<TreeNode6> result = new ArrayList<>();

        Iterator<TreeNode6> iterator = items.iterator();
        while (iterator.hasNext()) {
            TreeNode6 node = iterator.next();
            Iterator<ConfigItem> it = node.getTagSet().iterator();

            boolean contains;
            // contains takes the loop condition first, and then the membership result for each
            // tag.
            while ((contains = it.hasNext())) {
                ConfigItem level = it.next();
                contains = targetLevels.contains(level);

                if (!valid) break;

                if (contains) {
                    result.add(node);
                    // The break adds a node at most once, even when several of its tags match.
                    break;
                }

                if (!valid) break;
            }

            if (!valid) break;
        }

        return result;
    }
}
