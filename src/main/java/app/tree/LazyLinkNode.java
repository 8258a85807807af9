/*
 * A placeholder node that points to another node by name and resolves it lazily through the
 * default ConditionRegistry. Once the lookup succeeds, the result is cached and this link
 * registers itself on the target with addLink. Reads such as text, children, description, content,
 * measure and matching forward to the resolved node. While unresolved they return neutral values:
 * an empty string, an empty list, null, false or 0. Child edits only print a message, and
 * setPosition does nothing.
 */
package app.tree;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class LazyLinkNode extends TreeNode3 {
    /**
     * Name looked up in the registry. It is separate from this node's own name, which
     * writeAttributes writes.
     */
    private final String targetName;
    /**
     * Null until a lookup succeeds, then kept for all later calls.
     */
    private TreeNode3 resolved;

    /**
     * Five-entry table, filled once by the static block below and read by index in toString,
     * writeAttributes and the three child-editing methods.
     */
    private static final String[] strings;
    static {
        // decodes the string table
        String[] table = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length(), chunkLength = 9, pos = -1;
        decode:
        while (true) {
            if (data.isEmpty()) break;
            int key = 55;
            String chunk = data.substring(++pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int k = 0;
                do {
                    chars[k] ^= key ^ (k%7==0 ? 12 : k%7==1 ? 21 : k%7==2 ? 27 : k%7==3 ? 22 : k%7==4 ? 36 : k%7==5 ? 86 : 87);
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
                        chunkLength = '\002';
                        pos = -1;
                        break;
                }
                key = 4;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }
        strings = table;
    }

    public LazyLinkNode(String name, String requires) {
        super(name);
        targetName = requires;
    }

    /**
     * Each call repeats findNode until it returns non-null, so an unknown target costs a lookup on
     * every access. After the first success, later calls return the cache, so addLink runs once
     * for that target.
     */
    public TreeNode3 resolve()
    {
        if( resolved == null) {
            ConditionRegistry grp = AppRegistry.getDefaultSet();
            resolved = grp.findNode(targetName);
            if (resolved != null) {
                resolved.addLink(this);
            }
        }
        return resolved;
    }

    /**
     * An unresolved link prints as the superclass string. A resolved one prints as a table entry
     * followed by the target's toString.
     */
    @Override
    public String toString()
    {
        if( resolve() == null)
            return super.toString();
        else
            return strings[3] + resolve();
    }

    public String getText()
    {
        if (resolve() == null )
            return "";
        else
            return resolve().getText();
    }

    /**
     * A null subtype falls back to the first table entry as the attribute name. The value written
     * is this node's name.
     */
    @Override
    public void writeAttributes(CompactMarkupWriter wr,String subtype)
    {
        if( subtype == null )
            subtype = strings[0];

        wr.putString(subtype,getName());
    }

    public boolean hasChildren() {
        if( resolve() == null)
            return false;
        else
            return resolve().hasChildren();
    }

    public List<TreeNode3> getChildren() {
        if( resolve() == null)
            return Collections.emptyList();
        else
            return resolve().getChildren();
    }

    public String getDescription()
    {
        if( resolve() == null)
            return null;
        else
            return resolve().getDescription();
    }

    public Evaluator getContent()
    {
        if( resolve() == null)
            return null;
        else
            return resolve().getContent();
    }

    @Override
    public double measure(double markerHeight, Candidate layout)
    {
        if( resolve() == null)
            return 0;
        else
            return resolve().measure(markerHeight, layout);
    }

    public boolean accepts(Asset a)
    {
        if( resolve() == null)
            return  false;
        else
            return resolve().accepts(a);
    }
    
    /**
     * Children belong to the target, so all three child edits only print a table message and
     * change nothing.
     */
    public void insertChild(int i, TreeNode3 child) {
        AppLog.printLine(strings[2]);
    }

    public void addChild(TreeNode3 child) {
        AppLog.printLine(strings[4]);
    }

    public void removeChild(TreeNode3 child) {
        AppLog.printLine(strings[1]);
    }

    /**
     * Any exception is mapped to null. This includes the NullPointerException thrown when
     * resolve() returns null.
     */
    public Icon getIcon()
    {
        try {
            return resolve().getIcon();

        } catch (Exception x) {
            return null;
        }
    }

    @Override
    public void setValue(TreeNode5 x,ItemSet item)
    {
        if( resolve() == null)
            return;
        resolve().setValue(x,item);
    }

    @Override
    public Filter getPosition()
    {
        if( resolve() == null)
            return null;
        else
            return resolve().getPosition();
    }

    /**
     * Position changes are ignored, while getPosition reads the target's position.
     */
    @Override
    public void setPosition(Filter platformDeclByTarget) {
    }

    @Override
    public boolean matches(NodeSelectionState set,Candidate layout)
    {
        if( resolve() == null)
            return false;
        else
            return resolve().matches(set, layout);
    }

    /**
     * A score set on this link takes priority over the target's score. The target is asked only
     * when the link's own score is null.
     */
    @Override
    public Double getScore() {
        if( super.getScore() != null)
            return super.getScore();

        if( resolve() == null)
            return null;
        else
            return resolve().getScore();
    }
}
