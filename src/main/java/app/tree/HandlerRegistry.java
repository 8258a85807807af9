package app.tree;

/**
 * Holds the most recently installed {@link OutcomeTable} handler.
 */
public class HandlerRegistry {



    private static OutcomeTable handler;

    /**
     * Installs a new handler built from {@code logic},
     * {@code resultsFrame} and {@code point}.
     */
    public static void install(BaseEvaluator logic, TreeNode4 resultsFrame,
                               Topic point) {
        handler = new OutcomeTable( logic, resultsFrame, point );
    }

    /**
     * Installs a new handler built from {@code tree}, {@code panel}
     * and {@code registry}.
     */
    public static void install(Layout tree, TreeNode4 panel,
                               ConditionRegistry registry) {
        handler = new OutcomeTable(tree, panel, registry);
    }

    /**
     * Installs a new handler built from {@code evaluator}, {@code panel}
     * and {@code item}.
     */
    public static void install(BaseEvaluator evaluator, TreeNode4 panel,
                               TreeItem item) {
        handler = new OutcomeTable(evaluator, panel, item);
    }

    /**
     * Installs a new handler built from {@code dds}, {@code panel}
     * and {@code hotkeys}.
     */
    public static void install(Layout dds, TreeNode4 panel,
                               TreeNode3 hotkeys) {
        handler = new OutcomeTable(dds, panel, hotkeys);
    }

    /**
     * Applies the installed handler to {@code requester} and the attribute
     * {@code a}, then refreshes {@code requester}.
     *
     * @return {@code false} if no handler is installed
     */
    public static boolean dispatch(BaseProcessor requester, TreeNode4 a) {
        if (handler == null) {
            return false;
        }
        handler.applyOutcomes( requester, a );
        requester.refresh();
        return true;
    }

}
