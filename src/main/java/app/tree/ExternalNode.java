package app.tree;

/** A node known only by name, defined outside the workspace. */
public class ExternalNode {
    private final Workspace workspace;
    private final String name;

    public ExternalNode(Workspace workspace, String name) {
        this.workspace = workspace;
        this.name = name;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
