package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores labels for the entities of a repository.
 */
public class LabelStore {

    private final Workspace repository;
    private final Map<TreeNode5, String> labels = new HashMap<>();

    /**
     * Creates a new label store for a repository.
     */
    LabelStore(Workspace repository) {
        this.repository = repository;
    }

    /**
     * Gets the label for an item.
     */
    public String getLabel(TreeNode5 item) {
        return labels.get(item);
    }

    /**
     * Sets the label for an item. A null or blank value removes the label, and in strict
     * mode nothing is stored then.
     */
    void putLabel(TreeNode5 item, String value) {
        boolean strict = AppConfig.isStrictMode();

        if (value == null || value.trim().length() == 0) {
            labels.remove(item);
            if (strict) return;
        }
        labels.put(item, value);
    }

    /**
     * Gets the labeled entities of the repository.
     */
    public List<TreeNode5> getLabeledEntities() {
        boolean lenient = AppConfig.isLenientMode();

        List<TreeNode5> matches = new ArrayList<>();
        for (TreeNode5 entity : repository.getAllItems()) {
            if (labels.containsKey(entity))
                matches.add(entity);

            if (lenient)
                break;
        }
        return matches;
    }
}
