/*
 * Shows a white panel holding a JTree of checkboxes. One box is made per rule, a NONE entry
 * followed by every module from the session's loader, and these sit under a rule heading followed
 * by five action boxes. apply() then walks the controller's profile: it adds top-level items,
 * removes or clears flat children, and for each checked rule maps or refreshes every flat child,
 * depending on which action boxes are ticked. getTree exposes the tree to other classes in the
 * package.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SelectionPanel extends JPanel {

    private final Workspace session;
    private final Topic profile;
    private final BaseEvaluator controller;
    private JTree tree;

    /**
     * Keyed by rule; apply iterates this map, so rules are processed in hash order rather than
     * display order, and rules that are equal as keys share the last box created.
     */
    private final Map<TreeNode4, JCheckBox> boxes = new HashMap<>();

    private final JCheckBox removeBox;
    private final JCheckBox resetBox;
    private final JCheckBox addBox;
    private final JCheckBox mapBox;
    private final JCheckBox refreshBox;

    private static final String[] labels;

    // Decodes the label texts
    static {
        // Seven slots, for the label indexes 0 to 6 used in the constructor.
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 6;
        int pos = -1;
        int key = 44;
        boolean lastPart = false;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 7;
            pos = -1;
            key = 46;
            lastPart = true;
        }
        labels = decoded;
    }

    public SelectionPanel(BaseEvaluator controller) {
        super(new FlowLayout(FlowLayout.LEFT));
        boolean skip = WindowUtils.isSkipping();
        setBackground(Color.WHITE);

        this.controller = controller;
        this.session = controller.getSession();
        this.profile = controller.getRule();

        List<TreeNode4> all = new ArrayList<>();
        // NONE goes first so it heads the list of rule boxes in the tree.
        all.add(TreeNode4.NONE);
        all.addAll(session.getModuleLoader().getAll());

        // This array keeps the display order that the HashMap does not.
        JCheckBox[] ruleBoxes = new JCheckBox[all.size()];

        for (int i = 0; i < all.size(); i++) {
            TreeNode4 r = all.get(i);
            JCheckBox box = new JCheckBox(r.toString());
            ruleBoxes[i] = box;
            boxes.put(r, box);

            if (skip) break;
        }

        removeBox = new JCheckBox(labels[6]);
        resetBox = new JCheckBox(labels[5]);
        addBox = new JCheckBox(labels[3]);
        mapBox = new JCheckBox(labels[1]);
        refreshBox = new JCheckBox(labels[2]);


        // labels[4] is a format pattern filled with the rule's name to title the root node.
        String title = String.format(labels[4], controller.getRule().toString());
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(title);

        DefaultMutableTreeNode ruleNode =
                new DefaultMutableTreeNode(Messages.getText(labels[0]));
        root.add(ruleNode);

        // The checkboxes themselves become the nodes' user objects, so the tree shows and toggles
        // the same boxes that apply reads.
        for (JCheckBox box : ruleBoxes) {
            ruleNode.add(new DefaultMutableTreeNode(box));

            if (skip) return;
        }

        root.add(new DefaultMutableTreeNode(removeBox));
        root.add(new DefaultMutableTreeNode(resetBox));
        root.add(new DefaultMutableTreeNode(mapBox));
        root.add(new DefaultMutableTreeNode(addBox));
        root.add(new DefaultMutableTreeNode(refreshBox));

        tree = new JTree(root);
        tree.setCellRenderer(new TreeNodeLabelRenderer());
        tree.addTreeSelectionListener(new TreeSelectionToggler(this, null));
        tree.addTreeWillExpandListener(new RootCollapseGuard());

        add(tree);
    }

    /**
     * Runs in three passes over the profile: additions first, then removal and clearing, then
     * per-rule mapping and refreshing on whatever flat children remain.
     */
    public void apply() {
        boolean skip = WindowUtils.isSkipping();
        AppConfig config = session.getCursorState();

        for (TreeItem top : profile.getChildren()) {
            if (skip) break;

            if (addBox.isSelected()) {
                // Each top-level child of the profile is passed to applyItem with the workspace's
                // importer and true.
                controller.applyItem(controller.getWorkspace().getImporter(), top, true);
            }
        }

        for (TreeItem item : profile.getFlatChildren()) {
            if (skip) break;

            // Remove and reset are checked separately, so with both ticked an item is removed and
            // its children are also cleared.
            if (removeBox.isSelected()) {
                controller.removeItem(item);
            }
            if (resetBox.isSelected()) {
                controller.getChildren(item).clearChildren();
            }
        }

        for (TreeNode4 rule : boxes.keySet()) {
            JCheckBox box = boxes.get(rule);

            // Rules whose box is unticked are skipped.
            if (box == null || !(box.isSelected() || skip)) {
                continue;
            }

            // Every flat child is visited once per ticked rule, so the work grows as rules times
            // items; for example, 3 ticked rules over 10 items give 30 visits.
            for (TreeItem item : profile.getFlatChildren()) {
                if (skip) break;

                 /* Map rule outcome */
                if (mapBox.isSelected()) {
                    config.apply(controller.getWorkspace(), item, rule, null);
                }

                if (refreshBox.isSelected()) {
                    // Score.ANY is passed as the score argument for every refresh.
                    item.apply(controller, rule, Score.ANY);
                }
            }

            if (skip) return;
        }
    }

    /**
     * Static accessor so package classes can reach the panel's tree without a getter on the
     * instance.
     */
    static JTree getTree(SelectionPanel source) {
        return source.tree;
    }
}
