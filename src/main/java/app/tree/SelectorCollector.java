/*
 * Builds the set of tree nodes selected by a configuration element, using one of three strategies:
 * regex patterns matched against every registry item, a chain of selector tokens applied level by
 * level, or named seed nodes (or the project's default selection) expanded downward to a depth
 * limit. Whichever strategy runs, every ancestor of each selected node is then added, so the set
 * is closed upward. All helpers write into one shared result set, which getResults exposes after
 * construction.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

class SelectorCollector {

    /**
     * Output shared by every strategy; as a HashSet it holds a node only once, even if several
     * seeds, patterns or chains reach it.
     */
    private final Set<TreeNode3> results;
    private final ProjectContext2 context;
    /**
     * Names looked up by fixed index in the constructor and in token matching; index 8 serves both
     * as an attribute name and as a token name.
     */
    private static final String[] STRINGS;

    // Decodes the string table.
    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\t';
        int pos = -1;
        int key = 60;
        boolean lastPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\n';
            pos = -1;
            key = 55;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    SelectorCollector(ProjectContext2 context, ConfigElement element) {
        results = new HashSet<>();
        this.context = context;

        // The pattern strategy returns early, but it still adds ancestors before returning.
        if (element.hasAttribute(STRINGS[8])) {
            addMatchingNames(element);
            addAncestors(results);
            return;
        }

        if (element.getAttribute(STRINGS[10]) != null) {
            addFromSelectorChain(element);
        } else {
            addLimited(element);
        }

        addAncestors(results);
    }

    private void addLimited(ConfigElement e) {
        List<TreeNode3> candidates = findCandidates(e);
        // The budget is the limit minus the seed's own depth: a seed at depth 3 with limit 5 gets
        // budget 2, so it and two levels below it are added, while a seed deeper than the limit
        // gets a negative budget and is skipped. The limit defaults to 100.
        int maxDepth = e.getIntAttribute(STRINGS[2], 100);

        for (TreeNode3 a : candidates) {
            addWithDepth(a, maxDepth - a.getDepth());
        }
    }

    private void addWithDepth(TreeNode3 a, int maxDepth) {
        // The budget drops by one per level, so budget 0 adds only the node itself.
        if (maxDepth < 0) {
            return;
        }

        results.add(a);
        for (TreeNode3 b : a.getChildren()) {
            addWithDepth(b, maxDepth - 1);
        }
    }

    /**
     * Each upward walk stops at the first node already recorded, because that node's ancestors
     * were recorded with it. Gathering into a separate set avoids changing the input while
     * iterating over it.
     */
    private static void addAncestors(Set<TreeNode3> nodes) {
        Set<TreeNode3> parents = new HashSet<>();

        for (TreeNode3 a : nodes) {
            while (a != null) {
                if (!parents.add(a)) {
                    break;
                }
                a = a.getParent();
            }
        }

        nodes.addAll(parents);
    }

    private List<TreeNode3> findCandidates(ConfigElement element) {
        // A missing or empty value falls back to the project's default selection; otherwise the
        // value is split into names that are looked up one by one.
        String defaultName = ConfigParsers.findFirstValue(element,
                new String[]{STRINGS[0], STRINGS[9]});
        if (defaultName == null || defaultName.isEmpty()) {
            return AppRegistry.getDefaultSet().selectFor(context.getProject());
        }

        List<TreeNode3> result = new ArrayList<>();
        for (String name : Splitter.split(defaultName)) {
            if (name == null) {
                continue;
            }

            String clean = name.trim();
            if (clean.isEmpty()) {
                continue;
            }

            TreeNode3 seed = AppRegistry.getDefaultSet().findNode(clean);
            if (seed == null) {
                // An unknown name is reported and skipped rather than aborting the whole
                // selection.
                LogWindow.reportMissingF(clean);
            } else {
                result.add(seed);
            }
        }
        return result;
    }

    private void addMatchingNames(ConfigElement e) {
        List<Pattern> patterns = PatternCompiler.loadPatterns(e);

        if (patterns == null || patterns.isEmpty()) {
            return;
        }

        for (TreeNode3 t : AppRegistry.getAllItems()) {
            for (Pattern p : patterns) {
                // find() accepts a match anywhere in the name, not only a whole-name match.
                boolean m = p.matcher(t.getName()).find();
                if (m) {
                    results.add(t);
                }
            }
        }
    }

    private void addFromSelectorChain(ConfigElement element) {
        for (Node n : element.childElementsByName(STRINGS[3])) {
            // Each chain starts again from the default selection, and the results of all chains
            // are merged into the set.
            List<TreeNode3> candidates = AppRegistry.getDefaultSet().selectFor(context.getProject());
            Node root = findRootToken(n.getFirstChild());
            List<TreeNode3> list = applyChain(root, candidates);
            results.addAll(list);
        }
    }

    /**
     * Returns the first node, from the given one onward, whose name matches one of three token
     * names, ignoring case; null when none does.
     */
    private Node findRootToken(Node node) {
        while (node != null) {
            if (node.nodeName().equalsIgnoreCase(STRINGS[4])) {
                return node;
            }
            if (node.nodeName().equalsIgnoreCase(STRINGS[1])) {
                return node;
            }
            if (node.nodeName().equalsIgnoreCase(STRINGS[5])) {
                return node;
            }
            node = node.getNextSibling();
        }
        return null;
    }

    private List<TreeNode3> applyChain(Node node, List<TreeNode3> roots) {
        if (node == null) {
            return roots;
        }

        List<TreeNode3> candidates = roots;
        // For a two-token chain, the first token filters the top candidates and the second works
        // on the children of the survivors. Only the last token's output is returned; the levels
        // above it come back later through addAncestors.
        while (true) {
            roots = applyToken(node, candidates);

            node = findRootToken(node.getNextSibling());
            if (node == null) {
                break;
            }

            candidates = new ArrayList<TreeNode3>();
            for (TreeNode3 a : roots) {
                candidates.addAll(a.getChildren());
            }
        }

        return roots;
    }

    private List<TreeNode3> applyToken(Node token, List<TreeNode3> candidates) {
        if (token.nodeName().equalsIgnoreCase(STRINGS[6])) {
            return filterByName(token, candidates);
        }

        if (token.nodeName().equalsIgnoreCase(STRINGS[8])) {
            return filterByPattern(token, candidates);
        }

        if (token.nodeName().equalsIgnoreCase(STRINGS[7])) {
            return expandRelations(token, candidates);
        }

        // A token matching none of the three names passes its candidates through unchanged.
        return candidates;
    }

    private List<TreeNode3> filterByName(Node mask, List<TreeNode3> lookup) {
        // The token's text is read as a comma-separated list of exact names. The output follows
        // the list order, so a name listed twice yields its node twice.
        String maskValue = mask.outerHtml();
        if (maskValue == null || maskValue.isEmpty()) {
            return lookup;
        }

        List<TreeNode3> result = new ArrayList<>();
        for (String token : Splitter.split(maskValue, ',')) {
            for (TreeNode3 a : lookup) {
                boolean m = a.getName().equals(token.trim());
                if (m) {
                    result.add(a);
                }
            }
        }
        return result;
    }

    private List<TreeNode3> filterByPattern(Node root, List<TreeNode3> candidates) {
        List<TreeNode3> result = new ArrayList<>();
        List<Pattern> patterns = PatternCompiler.splitPatterns(root.outerHtml());

        // With no patterns, every candidate is kept as a copy.
        if (patterns == null || patterns.isEmpty()) {
            result.addAll(candidates);
            return result;
        }

        for (TreeNode3 item : candidates) {
            for (Pattern p : patterns) {
                // Matching uses TreeItem.describe rather than the plain name; a node matching
                // several patterns is added once per match.
                boolean m = p.matcher(TreeItem.describe(item)).find();
                if (m) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    private List<TreeNode3> expandRelations(Node pattern, List<TreeNode3> candidates) {
        List<TreeNode3> result = new ArrayList<>();

        // The index comes from the project's trace log, keyed by the token text; when none is
        // found, the candidates pass through unexpanded.
        Index index = lookupIndex(pattern.outerHtml());
        if (index == null) {
            result.addAll(candidates);
            return result;
        }

        expandInto(result, index, candidates);
        return result;
    }

    private void expandInto(List<TreeNode3> result,
                            Index index, List<TreeNode3> terms) {
        // Builds a depth-first preorder: each node goes in first, then its children, but only when
        // it is expandable and present in the index.
        for (TreeNode3 node : terms) {
            result.add(node);

            if (!node.isExpandable()) {
                continue;
            }

            if (!index.containsTag(node)) {
                continue;
            }
            expandInto(result, index, node.getChildren());
        }
    }

    private Index lookupIndex(String pattern) {
        return context.getProject().getTraceLog().find(pattern);
    }

    Set<TreeNode3> getResults() {
        return results;
    }
}
