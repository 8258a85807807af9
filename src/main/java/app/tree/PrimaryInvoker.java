/*
 * Supplies a cell value worked out from the current ProjectContext2, together with a DataSeries
 * that getType returns. The constructor builds that series once: eleven grade labels in fast mode,
 * or the quantities of the workspace settings store otherwise. getValue gathers a target, the
 * context root and the asset, then chooses one of two resolvers according to EditionConfig. Each
 * resolver is taken from the workspace on its first use and cached in a field. In fast mode the
 * value is a Rank, or Grade.UNRATED when none is found; otherwise it is a Quantity, or
 * Quantity.blank().
 */
package app.tree;

import java.util.List;

class PrimaryInvoker extends CellValue {

    /**
     * Built once in the constructor, and its kind follows the fast-mode flag as it was read at
     * that time.
     */
    private final DataSeries table;

    /**
     * Both resolver fields start null, and each is set once, by the first call of the path that
     * uses it.
     */
    private RankedIndex resolver;
    private ReflectiveExecutor reflectiveResolver;

    private static final String[] keys;

    static {
        // Decodes the message keys; the length of every chunk after the first
        // is stored in the character before it, each character is XOR-masked
        String encoded = "";
        String[] decoded = new String[3];
        int index = 0;
        int length = encoded.length();
        // Length of the first chunk only; every later length is read from the encoded text itself.
        int chunkLength = 17;
        // Starts at -1 so the first increment lands on index 0. Later increments step over the
        // length character: after a 17-character chunk, offset 17 holds the next length and
        // decoding resumes at 18.
        int offset = -1;

        while (true) {
            if (encoded.isEmpty()) break;
            offset++;
            char[] block = encoded.substring(offset, offset + chunkLength).toCharArray();
            int i = 0;
            do {
                // Each character is XORed with 126 combined with one of seven constants chosen by
                // its position modulo 7, so the mask repeats every seven characters of a chunk.
                block[i] = (char) (block[i] ^ (126 ^
                        switch (i % 7) {
                            case 0 -> 57;
                            case 1 -> 123;
                            case 2 -> 80;
                            case 3 -> 19;
                            case 4 -> 43;
                            case 5 -> 12;
                            default -> 112;
                        }));
                i++;
            } while (i < block.length);
            String key = new String(block).intern();
            decoded[index++] = key;
            // Stops when the chunk reaches the end of the text; otherwise the character at the new
            // offset gives the length of the next chunk.
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }

        keys = decoded;
    }

    public PrimaryInvoker(ProjectContext2 report) {
        super(report);
        String[] names = ProjectContext2.getNames();
        Workspace workspace = report.getWorkspace();

        if (workspace.isFastMode()) {
            // Fast mode: one entry per grade label
            table = new DataSeries(
                    Messages.getMessage(keys[0]),
                    false
            );

            int i = 0;
            // Adds the labels for indexes 0 through 10, each with its own index as value.
            while (i < 11) {
                table.addPoint(Grade.labelAt(i), i);
                i++;
                if (names == null) {
                    return;
                }
            }

            return;
        }

        // Otherwise: one entry per quantity of the settings store
        table = new DataSeries(
                Messages.getMessage(keys[1]),
                true
        );

        ParamList params = workspace.getSettingsStore();
        int j = 0;

        // Each quantity is added under its string form, with its double value as the point value.
        while (j < params.size()) {
            Quantity quantity = params.get(j);
            table.addPoint(
                    quantity.toString(),
                    quantity.getDoubleValue()
            );
            j++;
            if (names == null) break;
        }
    }

    @Override
    boolean isEmpty() {
        return true;
    }

    @Override
    DataSeries getType() {
        return table;
    }

    @Override
    Object getValue() {
        // A root target is swapped for null, so the resolvers receive null instead of the root
        // node.
        TreeNode4 target = getTarget();
        if (target.isRoot()) {
            target = null;
        }

        Asset asset = getRequestInfo();
        TreeNode6 input = getInput();

        // The context root is required, so a missing root fails here before any resolver is
        // fetched.
        if (input == null) {
            throw new IllegalArgumentException(
                    Messages.getMessage(keys[2])
            );
        }

        return invokeWithDispatch(target, input, asset);
    }

    /**
     * Routes the call depending on EditionConfig.
     */
    private Object invokeWithDispatch(
            TreeNode4 target,
            TreeNode6 input,
            Asset asset
    ) {
        if (EditionConfig.isSecondary()) {
            return invokeDirect(target, input, asset);
        }
        return invokeLegacy(target, input, asset);
    }

    /**
     * Path using RankedIndex.
     */
    private Object invokeLegacy(
            TreeNode4 target,
            TreeNode6 input,
            Asset asset
    ) {
        // Fetched from the workspace options on first use; later calls keep this cached instance.
        if (resolver == null) {
            resolver = context.getWorkspace().getOptions();
        }

        SymbolEntry symbol = getSession();

        // Fast mode is read again here rather than taken from the constructor, so the result type
        // matches the series only while the mode is unchanged.
        if (context.getWorkspace().isFastMode()) {
            Rank rating = resolver.hitOf(target, input, asset, symbol);
            // A null rating is replaced by Grade.UNRATED, and a null sum by Quantity.blank() in
            // the other branch.
            return rating != null ? rating : Grade.UNRATED;
        } else {
            Quantity sum = resolver.sumScore(target, input, asset, symbol);
            return sum != null ? sum : Quantity.blank();
        }
    }

    /**
     * Direct path using ReflectiveExecutor.
     */
    private Object invokeDirect(
            TreeNode4 target,
            TreeNode6 input,
            Asset asset
    ) {
        // Cached the same way as the legacy resolver, but taken from the workspace's secondary
        // options.
        if (reflectiveResolver == null) {
            reflectiveResolver = context
                    .getWorkspace()
                    .getSecondaryOptions();
        }

        // Unlike the legacy path, no symbol entry from the context is passed to this resolver.
        if (context.getWorkspace().isFastMode()) {
            Rank rating = reflectiveResolver.evaluate(
                    target,
                    input,
                    asset
            );
            return rating != null ? rating : Grade.UNRATED;
        } else {
            Quantity sum = reflectiveResolver.sum(target, input, asset);
            return sum != null ? sum : Quantity.blank();
        }
    }

    private TreeNode6 getInput() {
        return context.getRoot();
    }

    private Asset getRequestInfo() {
        return context.getAsset();
    }

    private SymbolEntry getSession() {
        return context.getSymbol();
    }

    private TreeNode4 getTarget() {
        TreeNode4 target = context.getAttribute();
        // When the context has no attribute, falls back to the last item of the module loader's
        // list. An empty list makes get(-1) throw IndexOutOfBoundsException.
        if (target == null) {
            List<TreeNode4> attributes =
                    context.getWorkspace()
                            .getModuleLoader()
                            .getItems();

            target = attributes.get(attributes.size() - 1);
        }
        return target;
    }
}
