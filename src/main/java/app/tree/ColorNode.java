/*
 * Selects a configuration scope when any asset named in the rule's text is set as a flag in it.
 * The rule text is split into names, and each name is trimmed and looked up. Names with no asset
 * are dropped, and an empty selection matches nothing.
 */
package app.tree;

/** Selector matching a scope in which one of the given assets is set as a flag. */
public class ColorNode extends Selector {
    private final ItemSelection2 colors;

    ColorNode(Node rule) {
        colors = new ItemSelection2();
        for (String name : Splitter.split(rule.outerHtml())) {
            Asset asset = Lookup.findBits(name.trim());
            if (asset != null) {
                colors.add(asset);
            }
        }
    }

    ColorNode(ItemSelection2 colors) {
        this.colors = colors;
    }

    @Override
    public boolean matches(ConfigScope scope) {
        for (Asset asset : colors.getSelected()) {
            if (scope.isFlagSet(asset.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        output.append(colors);
    }
}
