/*
 * A named tag that may be scoped to a target. Instances are shared through the default registry by
 * the of factory, and read fills one from a markup element's attributes and child elements.
 * toString builds display text from the name, mode, importance and description, then caches it;
 * setters whose state feeds that text clear the cache. Equality and hashing use the name and, when
 * set, the target.
 */
package app.tree;

import javax.swing.Icon;

public class TagItem extends TreeNode3
{
    /**
     * Scope of the tag, or null when unscoped. It takes part in equals and hashCode, gives getIcon
     * its lookup key, and is written as an extra attribute by writeAttributes.
     */
    private final String target;
    private String hint;

    /**
     * Null means stale; the next toString call rebuilds the text.
     */
    private String cachedText;          // cached result of toString()

    private String alias;

    /**
     * Twenty-entry table, filled once by the static block below and read by index for attribute
     * names, element names and text pieces.
     */
    private static final String[] lookup;
    static {
        // decodes the string table
        String[] table = new String[20];
        int count = 0;
        String data = "";
        int dataLength = data.length(), chunkLength = 3, pos = -1;
        decode:
        while (true) {
            if (data.isEmpty()) break;
            int key = 23;
            String chunk = data.substring(++pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int k = 0;
                do {
                    chars[k] ^= key ^ (k%7==0 ? 76 : k%7==1 ? 117 : k%7==2 ? 3 : k%7==3 ? 22 : k%7==4 ? 79 : k%7==5 ? 20 : 17);
                    k++;
                } while (k < length);
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        table[count++] = decoded;
                        if (dataLength > (pos += chunkLength)) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        break decode;
                    default:
                        table[count++] = decoded;
                        if (dataLength > (pos += chunkLength)) {
                            chunkLength = data.charAt(pos);
                            continue decode;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u0014';
                        pos = -1;
                        break;
                }
                key = 76;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }
        lookup = table;
    }

    /**
     * Returns the shared instance, creating and registering it the first time. Without a scope it
     * looks up getAlias(tag). With a scope it looks up getScopedAlias(where, tag). In both
     * branches a new instance is stored with putAlias under the tag alone; the scope lives only in
     * the item's target field.
     */
    public static TagItem of(String where,String tag)
    {
        ConditionRegistry grp = AppRegistry.getDefaultSet();
        
        if( where == null ) {
            TagItem alias = grp.getAlias(tag);

            if (alias == null) {
                alias = new TagItem(null, tag);
                grp.putAlias(tag, alias);
            }

            return alias;
        }
        else {
            TagItem alias = grp.getScopedAlias(where, tag);

            if (alias == null) {
                alias = new TagItem(where, tag);
                grp.putAlias(tag, alias);
            }

            return alias;
        }
    }

    private TagItem(String target, String name) {
        super(name);
        this.target = target;
    }

    /**
     * Returns null, after showing a warning with the element's markup, when the name attribute is
     * missing. Otherwise it goes through of, so reading the same name again updates the same
     * shared instance. Importance defaults to Base.IMPORTANT and mode to 0. The position, alias
     * and hint child elements are optional: the position is parsed with Filter.parse, while alias
     * and hint keep the element's full markup.
     */
    public static TagItem read(String requester,Node xi)
    {
        String name = xi.getAttribute(lookup[7],(String)null);
        if( name == null) {
            ErrorDialogs.showWarning(Messages.get(lookup[8]), xi.outerHtml());
            return null;
        }

        TagItem alias = of(requester,name);
        alias.setDescription(xi.outerHtml());

        alias.setImportance(Base.fromOrdinal(xi.getIntAttribute(lookup[4], Base.IMPORTANT.ordinal())));
        alias.setMode(xi.getIntAttribute(lookup[0],0));
        alias.setMarker(new RuleFilter2(xi.getAttribute(lookup[12],lookup[2])));
        alias.setEnabled(xi.getBoolAttribute(lookup[11]));
        alias.setVisible(xi.getBoolAttribute(lookup[3]));
        alias.setSelected(xi.getBoolAttribute(lookup[6]));

        ConfigElement p = xi.firstElementByName(lookup[19]);
        if( p != null )
            alias.setPosition(Filter.parse(p));

        Node mapper = xi.firstElementByName(lookup[5]);
        if( mapper != null )
            alias.setAlias(mapper.outerHtml());

        Node hint = xi.firstElementByName(lookup[9]);
        if( hint != null )
            alias.setHint(hint.outerHtml());

        return alias;
    }

    /**
     * This setter and the following ones change state that toString prints, so each clears the
     * cache after updating the superclass.
     */
    public void setMarker(RuleFilter2 declaredIn)
    {
        super.setMarker(declaredIn);
        cachedText = null;
    }


    @Override
    public void setEnabled(boolean selected) {
        super.setEnabled(selected);
        cachedText = null;
    }

    @Override
    public void setVisible(boolean selected) {
        super.setVisible(selected);
        cachedText = null;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        cachedText = null;
    }

    /**
     * A null tagName falls back to a table entry. The target is written as a second attribute only
     * when set.
     */
    @Override
    public void writeAttributes(CompactMarkupWriter context,String tagName)
    {
        if( tagName == null )
            tagName = lookup[17];
        context.putString(tagName,getName());
        if( target != null )
            context.putString(lookup[14],target);
    }

    public String getText()
    {
        return getName();
    }

    public void setDescription(String description) {
        super.setDescription(description);
        cachedText = null;
    }

    public void setImportance(Base imp) {
        super.setImportance(imp);
        cachedText = null;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    /**
     * Unscoped tags have no icon. Otherwise the icon of the Element found for the target wins, and
     * the superclass icon is the fallback.
     */
    @Override
    public Icon getIcon() {
        if( target == null)
            return null;

        var def = Element.find(target);
        if( def != null && def.getIcon() != null)
            return def.getIcon();

        return super.getIcon();
    }

    /**
     * Built in order: an optional prefix when the package check passes, the formatted name, a
     * suffix for mode 1 or 2 when emphasized, then for non-IMPORTANT importance a '{', the ordinal
     * and a closing table entry, and finally the description. For example, an ordinal of 2 appends
     * '{', then 2, then that entry.
     */
    public String toString()
    {
        if( cachedText == null )
        {
            StringBuilder w = new StringBuilder();
            if (PlatformFilter.isPackageEnabled(lookup[18]))
                w.append(lookup[13]);

            w.append(String.format(lookup[16], getText()));

            if (isEmphasized()) {
                if (getMode() == 1) w.append(lookup[1]);

                if (getMode() == 2) w.append(lookup[15]);
            }

            if (getImportance() != Base.IMPORTANT)
                w.append('{').append(getImportance().ordinal()).append(lookup[10]);

            String description = getDescription();
            if( description != null )
                w.append(description);


            cachedText = w.toString();
        }


        return cachedText;
    }

    public void setAlias(String x) {
        alias = x;
    }

    /**
     * Null names are never equal. When this item has no target, only names are compared. Otherwise
     * targets and names must both match.
     */
    @Override
    public boolean equals(Object x) {
        if (this == x) return true;
        if (x == null || getClass() != x.getClass()) return false;

        TagItem that = (TagItem) x;

        if( getName() == null || that.getName() == null )
            return false;

        if( target == null)
            return getName().equals(that.getName());
        else
            return target.equals(that.target) && getName().equals(that.getName());
    }

    /**
     * Returns 17 for a null name and the name's hash when unscoped. A scoped tag combines the two
     * as target.hashCode() * 31 + name.hashCode().
     */
    public int hashCode()
    {
        if( getName() == null )
            return 17;
        else if (target == null)
            return getName().hashCode();
        else
            return target.hashCode() * 31 + getName().hashCode();
    }

    public String getTarget() {
        return target;
    }
}
