/*
 * Lazily builds the Connection2 objects for one graph's layer inside a workspace. The first call
 * to getConnections, or the first after reset, clears all routes, pairs each layer node with each
 * later node, and attaches every routing route that contains both. Connections left with no routes
 * are then dropped, so pairs that no longer share a route disappear between rebuilds.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConnectionRegistry {

    private final Workspace network;
    private final Category2 graph;
    private final Collection<Connection2> connections;
    /**
     * While true, getConnections returns the cached list without rebuilding; only reset clears it.
     */
    private boolean built = false;
    
    public ConnectionRegistry(Workspace network, Category2 graph) {
        this.network = network;
        this.graph = graph;
        this.connections = new ArrayList<>();
    }
    
    public void reset() {
        built = false;
    }
    
    private void build() {
        if (built) return;
        // Set before the work starts, so a call back into getConnections during the build cannot
        // start a second build.
        built = true;
        for (Connection2 conn : connections) {
            // Existing connections are kept and emptied rather than recreated, so a connection
            // returned earlier stays the same object when its pair is still linked.
            conn.clearRoutes();
        }
        List<TreeNode6> routes = network.getRouting().getRoutes();
        List<ModelEntity> nodes = network.getLayer(graph).getNodes();
        for (int i = 0; i < nodes.size(); ++i) {
            final ModelEntity start = nodes.get(i);
            // Starting at i + 1 visits each unordered pair once and never pairs a node with
            // itself.
            for (int j = i + 1; j < nodes.size(); ++j) {
                final ModelEntity end = nodes.get(j);
                for (TreeNode6 route : routes) {
                    if (route.contains(start) && route.contains(end)) {
                        Connection2 conn = connectionFor(start, end);
                        conn.addRoute(route);
                    }
                }
            }
        }
        final Set<Connection2> empty = new HashSet<>();
        for (Connection2 conn : connections) {
            // Routes are first gathered into a separate set and removed afterwards, because
            // removing from the HashSet while iterating it would fail.
            final Set<TreeNode6> toRemove = new HashSet<>();
            for (TreeNode6 route : conn.getRoutes()) {
                if (!conn.spans(route)) {
                    toRemove.add(route);
                }
            }
            for (TreeNode6 route : toRemove) {
                conn.removeRoute(route);
            }
            if (conn.getRoutes().isEmpty()) {
                empty.add(conn);
            }
        }
        // Drops connections from earlier builds whose pair no longer shares any route.
        connections.removeAll(empty);
    }
    
    /**
     * Looks up an existing {@code Connection2} for the given endpoint nodes
     * or creates a new {@code Connection2} if none already exists.
     * 
     * @param start First endpoint
     * @param end Second endpoint
     * @return Connection representing the link between the specified nodes
     */
    private Connection2 connectionFor(ModelEntity start, ModelEntity end) {
        Connection2 conn;
        // Linear search over all connections; because connects accepts either endpoint, (a, b) and
        // (b, a) find the same connection.
        for (Iterator<Connection2> i = connections.iterator(); ; ) {
            if (i.hasNext()) {
                conn = i.next();
                if (conn.connects(start) && conn.connects(end)) {
                    return conn;
                }
            }
            else {
                conn = Connection2.of(start, end);
                break;
            }
        }
        connections.add(conn);
        return conn;
    }
    
    /**
     * Builds the {@link Connection2}s if needed and returns them.
     * 
     * @return {@code Collection} of all {@code Connection2}s
     */
    public Collection<Connection2> getConnections() {
        build();
        return connections;
    }
}
