package app.tree;

import java.util.HashMap;
import java.util.Map;

/** A named selection of modules of a module tree, referenced by name from module definitions. */
public class ModuleFilter {
    private final ModuleTree tree;
    private final String name;
    private final Map<TreeNode5, Boolean> selected = new HashMap<>();

    public ModuleFilter(ModuleTree tree, String name) {
        this.tree = tree;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSelected(TreeNode5 module, Boolean value) {
        selected.put(module, value);
    }

    public boolean isSelected(TreeNode5 module) {
        return Boolean.TRUE.equals(selected.get(module));
    }
}
