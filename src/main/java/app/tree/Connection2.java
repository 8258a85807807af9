/*
 * Models a link between two entities (start and end) together with the set of routes that contain
 * both ends. compute walks the graph's root tree once per held route, gathers every tree node that
 * lies on some route, and hands that set to the optimizer's algorithm. The static helpers work on
 * one route: evaluate runs an Evaluator over the route's workspace and picks one metric dimension,
 * while maxLength and maxScore take the highest per-vertex Profile value found through the root's
 * SourceIndex. ConnectionRegistry creates these objects and fills and prunes their routes.
 */
package app.tree;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Connection2 {

    /**
     * Filled once by the static initializer; slot 0 is the log message used by addRoute and slot 1
     * is the format used by toString.
     */
    private static final String[] STRINGS;

    // Decodes the string table: each chunk is XOR-ed with a rotating key,
    // the char after a chunk holds the length of the next one.
    static {
        String[] strings = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u0015';
        int pos = -1;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 36;
                        break;
                    case 3:
                        key = 79;
                        break;
                    case 4:
                        key = 126;
                        break;
                    case 5:
                        key = 109;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (106 ^ key));
            }
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else {
                break;
            }
        }
        STRINGS = strings;
    }
    
    private final Category2 graph;
    private final Workspace network;
    private final ModelEntity start;
    private final ModelEntity end;
    private final NameNode2 root;
    private final Set<TreeNode6> routes = new HashSet<>();
    
    static Connection2 of(ModelEntity start, ModelEntity end) {
        return new Connection2(start, end);
    }
    
    public Connection2(ModelEntity start, ModelEntity end) {
        // The graph and workspace are both taken from start, so end is treated as part of the same
        // graph.
        this.graph = start.getGraph();
        this.network = start.network;
        this.start = start;
        this.end = end;
        // The root is fixed at construction; addRoute checks against it and compute walks down
        // from it.
        root = AppRegistry.rootOf(graph);
    }
    
    @Override
    public String toString() {
        return String.format(STRINGS[1], start, end);
    }
    
    void addRoute(TreeNode6 route) {
        // A route outside the root's tree is only logged and is still stored; the set ignores a
        // route that is added twice.
        if (!route.belongsTo(root)) AppLog.log(STRINGS[0], route);
        routes.add(route);
    }
    
    void removeRoute(TreeNode6 route) {
        routes.remove(route);
    }
    
    void clearRoutes() {
        routes.clear();
    }
    
    boolean connects(ModelEntity node) {
        // Matches by identity and not by equals, so either endpoint counts and the order does not
        // matter.
        return node == start || node == end;
    }
    
    public ModelEntity opposite(ModelEntity node) {
        if (node == start) return end;
        if (node == end) return start;
        // Returns null for an entity that is neither endpoint, so callers must check.
        return null;
    }
    
    public Set<TreeNode6> getRoutes() {
        // Hands back the live set, so callers that change it affect this connection directly.
        return routes;
    }
    
    /**
     * Collects the vertices reachable on this connection's routes and
     * passes them to the path's algorithm.
     * 
     * @param optimizer Route path optimizer
     * @return Links produced by the algorithm
     */
    public Collection<LinkEnd> compute(RoutePath optimizer) {
        Set<LinkEnd> result = new HashSet<>();
        // Because this is a set, a node that lies on several routes is passed to the algorithm
        // only once.
        Set<NameNode2> accessible = new HashSet<>();
        for (TreeNode6 route : routes) {
            collectVertices(accessible, route, root);
        }
        optimizer.getAlgorithm().apply(result, optimizer.getContext(), accessible);
        return result;
    }
    
    /**
     * Recursively collect accessible vertices in tree.
     */
    private void collectVertices(
        final Set<NameNode2> vertices, final TreeNode6 route, final NameNode2 v
    ) {
        // Depth-first walk over the whole subtree: children are visited even when their parent is
        // not on the route, so nodes deeper down are still found.
        if (v == null) return;
        if (route.contains(v)) vertices.add(v);
        for (NameNode2 child : v.getChildren()) {
            collectVertices(vertices, route, child);
        }
    }
    
    public boolean spans(TreeNode6 route) {
        return route.contains(start) && route.contains(end);
    }

    private static double[] computeValues(Category2 graph, final TreeNode6 route, Asset v) {
        // The route's own workspace is used for evaluation, not the graph's.
        Workspace p = route.network;
        final Evaluator eval = new Evaluator(p);
        eval.evaluate(new EvaluationContext(graph, route), v);
        final List<?> dims = p.getMetrics().getDimensions();
        // Holds one slot per metric dimension, filled in order from the evaluator.
        final double[] result = new double[dims.size()];
        for (int i = 0; i < dims.size(); ++i) {
            result[i] = eval.valueAt(i);
        }
        return result;
    }

    public static double evaluate(
        Category2 graph, final TreeNode6 route, Asset v, final TreeNode4 attribute
    ) {
        // Each call evaluates every dimension and then keeps just one, so reading several
        // attributes repeats the whole evaluation.
        return computeValues(graph, route, v)[attribute.getIndex()];
    }
    
    public static double maxLength(
        final TreeNode6 route, final NameNode2 root, Asset v, SymbolEntry t
    ) {
        // Percentages are compared as whole numbers and scaled at the end, for example percents 40
        // and 75 give 75 / 100.0 = 0.75; an empty route gives 0.0.
        int max = 0;
        final SourceIndex agg = root.getSourceIndex();
        for (NameNode2 node : route.getVertices()) {
            Profile score = (Profile) agg.lookup(node).get(v);
            final int length = max;
            // A vertex with no Profile for v counts as 0 percent.
            final int candidate = score == null ? 0 : score.getPercent(t);
            max = Math.max(length, candidate);
        }
        return max / 100.0;
    }

    public static double maxScore(
        final TreeNode6 route, final NameNode2 root, Asset v
    ) {
        final SourceIndex agg = root.getSourceIndex();
        // Starting at 0.0 means the result is never negative, and a route with no profiled
        // vertices scores 0.0.
        double max = 0.0;
        for (NameNode2 node : route.getVertices()) {
            Profile score = (Profile) agg.lookup(node).get(v);
            final double candidate = score == null ? 0.0 : score.getScore();
            max = Math.max(max, candidate);
        }
        return max;
    }
}
