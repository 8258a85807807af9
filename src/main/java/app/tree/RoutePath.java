package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A route through the model: starts at a name node of an entity and goes on
 * from entity to entity over connections. Each step knows the link end it
 * was reached through (its context), the route item it passes (its hop) and
 * its parent step. A route also carries the style overrides and value cells
 * attached to it.
 */
public class RoutePath {

    /** Computes the link ends reachable from the given end over the accessible name nodes. */
    public interface Algorithm {
        void apply(Set<LinkEnd> result, LinkEnd from, Set<NameNode2> accessible);
    }

    /** A step of a route: its position from the start and the entity it reaches. */
    public static final class Stage {
        private final int index;
        private final ModelEntity entity;

        Stage(int index, ModelEntity entity) {
            this.index = index;
            this.entity = entity;
        }

        public int getIndex() {
            return index;
        }

        public ModelEntity getEntity() {
            return entity;
        }

        public String getLabel() {
            return entity == null ? "" : entity.getLabel();
        }
    }

    /** Collects the weights of the accessible name nodes, scaled by the weight of the end reached so far. */
    private static final Algorithm WEIGHTS = (result, from, accessible) -> {
        float coefficient = from == null ? 1.0F : (float) from.getWeight().getValue();
        for (NameNode2 node : accessible) {
            SourceIndex index = node.getAttachment();
            if (index != null) {
                index.collectNodeWeights(result, coefficient, node);
            }
        }
    };

    private final RoutePath parent;
    private final NameNode2 group;
    private final ModelEntity entity;
    private final LinkEnd context;
    private final TreeNode6 hop;
    private final int depth;
    private final Map<TreeNode4, Brush> weights = new HashMap<>();
    private final Map<TreeNode4, Pen> limits = new HashMap<>();
    private final Map<TreeNode4, Style2> bounds = new HashMap<>();
    private final List<ValueCell> listeners = new ArrayList<>();

    protected RoutePath(RoutePath parent, NameNode2 group, ModelEntity entity, LinkEnd context, TreeNode6 hop) {
        this.parent = parent;
        this.group = group;
        this.entity = entity;
        this.context = context;
        this.hop = hop;
        this.depth = parent == null ? 1 : parent.depth + 1;
    }

    /** The route that starts at a name node of an entity. */
    public static RoutePath fromRoot(NameNode2 group, ModelEntity entity) {
        return new RoutePath(null, group, entity, null, null);
    }

    /** The routes that continue a route to the target entity through the link end, one per route item of the connection. */
    public static List<RoutePath> expand(RoutePath trail, Connection2 connection, LinkEnd end, ModelEntity target) {
        List<RoutePath> result = new ArrayList<>();
        for (TreeNode6 route : connection.getRoutes()) {
            result.add(new RoutePath(trail, trail.group, target, end, route));
        }
        return result;
    }

    public RoutePath getParent() {
        return parent;
    }

    /** The name node the route starts at. */
    public NameNode2 getRoot() {
        return group;
    }

    public NameNode2 getGroup() {
        return group;
    }

    public ModelEntity getEntity() {
        return entity;
    }

    public LinkEnd getContext() {
        return context;
    }

    /** The asset of the link end this step was reached through; null at the start. */
    public Asset getToken() {
        return context == null ? null : context.getAsset();
    }

    public TreeNode6 getHop() {
        return hop;
    }

    /** The route item this step ends on. */
    public TreeNode6 getTarget() {
        return hop;
    }

    public Stage getStage() {
        return new Stage(depth - 1, entity);
    }

    public int depth() {
        return depth;
    }

    public Algorithm getAlgorithm() {
        return WEIGHTS;
    }

    public boolean containsStage(ModelEntity stage) {
        for (RoutePath p = this; p != null; p = p.parent) {
            if (p.entity == stage) {
                return true;
            }
        }
        return false;
    }

    /**
     * The share of the route: the product of the weights of the link ends it
     * passes, over at most {@code level} steps back (all steps when negative).
     */
    public double computeScore(SymbolEntry symbol, int level) {
        double score = 1.0;
        int steps = 0;
        for (RoutePath p = this; p != null && p.context != null; p = p.parent) {
            if (level >= 0 && steps++ >= level) {
                break;
            }
            score *= p.context.getWeight().getValue();
        }
        return score;
    }

    /** Appends the assets passed, from the start on, each after a '/'. */
    public void writePath(StringBuilder sb) {
        if (parent != null) {
            parent.writePath(sb);
        }
        Asset token = getToken();
        if (token != null) {
            sb.append('/').append(token.getName());
        }
    }

    /** The path of assets passed, as written by {@link #writePath}. */
    public String getLocation() {
        StringBuilder sb = new StringBuilder();
        writePath(sb);
        return sb.toString();
    }

    public void putWeight(TreeNode4 attribute, Brush weight) {
        weights.put(attribute, weight);
    }

    public void putLimit(TreeNode4 attribute, Pen limit) {
        limits.put(attribute, limit);
    }

    public void putBound(TreeNode4 attribute, Style2 bound) {
        bounds.put(attribute, bound);
    }

    public Brush getWeight(TreeNode4 attribute) {
        return weights.get(attribute);
    }

    public Pen getLimit(TreeNode4 attribute) {
        return limits.get(attribute);
    }

    public Style2 getBound(TreeNode4 attribute) {
        return bounds.get(attribute);
    }

    public void addListeners(Collection<ValueCell> cells) {
        listeners.addAll(cells);
    }

    public List<ValueCell> getListeners() {
        return listeners;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (group != null) {
            sb.append(group.getPrimaryName());
        }
        writePath(sb);
        return sb.toString();
    }
}
