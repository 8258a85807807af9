package app.tree;

/** What an evaluation runs on: the kind of model and the route (node) to evaluate. */
public class EvaluationContext {
    private final Category2 kind;
    private final TreeNode6 route;

    public EvaluationContext(Category2 kind, TreeNode6 route) {
        this.kind = kind;
        this.route = route;
    }

    public Category2 getKind() {
        return kind;
    }

    public TreeNode6 getRoute() {
        return route;
    }
}
