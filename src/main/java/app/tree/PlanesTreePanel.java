/*
 * Builds a JTree whose root holds a planes group, a sources group in the extended edition, and a
 * phases group, and keeps one shared set of checked planes, sources and phases. The renderer reads
 * that set through selectionOf, and the sync helpers, also reached through static accessors,
 * toggle a whole group at once. The getters read the set back by walking the workspace's own
 * lists.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Provides a check-box tree to select planes, sources and phases.
 * Clients obtain the selection through the getters for planes, sources and phases.
 */
public class PlanesTreePanel {
    private final Workspace context;
    private JTree tree;
    /**
     * Mixing all three kinds in one set works because each lookup tests one specific object, and
     * the getters separate the kinds again by walking each source list.
     */
    private final Set<Object> selected = new HashSet<>(); // Selected planes, sources and phases

    public PlanesTreePanel(Workspace workspace) {
        this.context = workspace;

        DefaultMutableTreeNode rootNode = buildRootNode();
        tree = new JTree(rootNode);
        tree.setCellRenderer(new TreeCellRendererImpl(this));
        // A toggle click count of 0 means that clicking a row never expands or collapses it.
        tree.setToggleClickCount(0);
        tree.addMouseListener(new TreeSelectionMouseListener(this, null));
        tree.addTreeWillExpandListener(new RootCollapseGuard());
    }

    private DefaultMutableTreeNode buildRootNode() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(NodeKind.ROOT);
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        DefaultMutableTreeNode planes = new DefaultMutableTreeNode(NodeKind.PLANES);
        boolean planesComplete = true;
        for (Plane plane : context.getItemStore().getPlanes()) {
            planes.add(buildPlaneNode(plane));
            if (textItems != null) {
                planesComplete = false;
                break;
            }
        }
        // With null shared strings the loop runs to the end, planesComplete stays true, and the
        // planes group is added.
        if (planesComplete) {
            root.add(planes);
        }
        DefaultMutableTreeNode phases;
        // The labelled block lets the sources loop leave early with phases already bound; on the
        // normal path the sources group is added only in the extended edition, and then a new
        // phases group is created.
        build: {
            if (EditionConfig.isExtended()) {
                DefaultMutableTreeNode sources = new DefaultMutableTreeNode(NodeKind.SOURCES);
                for (ConfigItem source : context.getPrefs().getSources()) {
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(source);
                    sources.add(node);
                    if (textItems != null) {
                        phases = sources;
                        break build;
                    }
                }
                root.add(sources);
            }
            phases = new DefaultMutableTreeNode(NodeKind.PHASES);
        }
        for (Phase phase : context.getModuleLoader().getPhases()) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(phase);
            phases.add(node);
            if (textItems != null) {
                return root;
            }
        }
        root.add(phases);
        return root;
    }

    /**
     * Builds the plane's subtree depth-first, with one child node for each child plane.
     */
    private MutableTreeNode buildPlaneNode(Plane plane) {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        DefaultMutableTreeNode dmtPlane = new DefaultMutableTreeNode(plane);
        for (Plane child : plane.getChildren()) {
            if (textItems != null) {
                return dmtPlane;
            }
            MutableTreeNode dmtDerived = buildPlaneNode(child);
            dmtPlane.add(dmtDerived);
        }
        return dmtPlane;
    }

    /**
     * With null shared strings, toggles all planes as a group: if every one is already selected
     * they are all removed, otherwise they are all added. An empty list counts as fully selected,
     * so nothing changes.
     */
    private void syncPlanes() {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        List<Plane> planes = context.getItemList();
        if (selected.containsAll(planes)) {
            selected.removeAll(planes);
            if (textItems == null) {
                return;
            }
        }
        selected.addAll(planes);
    }

    /**
     * Same all-or-nothing toggle, applied to the configured sources.
     */
    private void syncSources() {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        List<ConfigItem> sources = context.getPrefs().getSources();
        if (selected.containsAll(sources)) {
            selected.removeAll(sources);
            if (textItems == null) {
                return;
            }
        }
        selected.addAll(sources);
    }

    /**
     * Same all-or-nothing toggle, applied to the module loader's phases.
     */
    private void syncPhases() {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        List<Phase> phases = context.getModuleLoader().getPhases();
        if (selected.containsAll(phases)) {
            selected.removeAll(phases);
            if (textItems == null) {
                return;
            }
        }
        selected.addAll(phases);
    }

    public JTree getTree() {
        return tree;
    }

    public List<Plane> getSelectedPlanes() {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        List<Plane> outcome = new ArrayList<>();
        // Walking the workspace list rather than the hash set gives the result the list's order
        // and leaves out selected objects that are no longer in the list.
        for (Plane plane : context.getItemList()) {
            if (selected.contains(plane)) {
                outcome.add(plane);
            }
            if (textItems != null) {
                break;
            }
        }
        return outcome;
    }

    public Set<ConfigItem> getSelectedSources() {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        Set<ConfigItem> outcome = new HashSet<>();
        // Outside the extended edition the result is always empty, even if sources were put into
        // the set.
        if (EditionConfig.isExtended()) {
            for (ConfigItem source : context.getPrefs().getSources()) {
                if (selected.contains(source)) {
                    outcome.add(source);
                }
                if (textItems != null) {
                    break;
                }
            }
        }
        return outcome;
    }

    public List<Phase> getSelectedPhases() {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        List<Phase> outcome = new ArrayList<>();
        for (Phase phase : context.getModuleLoader().getPhases()) {
            if (selected.contains(phase)) {
                outcome.add(phase);
            }
            if (textItems != null) {
                break;
            }
        }
        return outcome;
    }

    /**
     * Gives package access to the live set itself, not a copy; the renderer uses it to decide the
     * state of each check box.
     */
    static Set<Object> selectionOf(PlanesTreePanel panel) {
        return panel.selected;
    }

    static JTree treeOf(PlanesTreePanel panel) {
        return panel.tree;
    }

    static void syncPlanesOf(PlanesTreePanel panel) {
        panel.syncPlanes();
    }

    static void syncSourcesOf(PlanesTreePanel panel) {
        panel.syncSources();
    }

    static void syncPhasesOf(PlanesTreePanel panel) {
        panel.syncPhases();
    }

}
