package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SelectionDialog {
    private final BaseProcessor store;
    private final NodeFilter prefs;
    private final boolean confirmed;
    private Map<ConfigItem, JCheckBox> itemBoxes;
    private Map<String, JCheckBox> nameBoxes;
    private JCheckBox primaryBox;
    private JCheckBox secondaryBox;
    private JTree tree;
    private Map<Object, Boolean> initialStates;
    private static final String[] labels;

    // decodes the packed label strings
    static {
        String[] raw = new String[6];
        int idx = 0;
        String text = "";
        int len = "".length();
        char chunkLength = '\r';
        int pos = -1;
        int key = 66;
        boolean lastPart = false;
        while (true) {
            if (text.isEmpty()) break;
            pos++;
            char[] chars = text.substring(pos, pos + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int xorVal;
                switch (charIndex % 7) {
                    case 0:
                        xorVal = 27;
                        break;
                    case 1:
                        xorVal = 93;
                        break;
                    case 2:
                        xorVal = 111;
                        break;
                    case 3:
                        xorVal = 49;
                        break;
                    case 4:
                        xorVal = 9;
                        break;
                    case 5:
                        xorVal = 20;
                        break;
                    default:
                        xorVal = 15;
                        break;
                }
                chars[charIndex] = (char)(chars[charIndex] ^ (key ^ xorVal));
                charIndex++;
            } while (charIndex < chars.length);
            raw[idx++] = new String(chars).intern();
            if ((pos += chunkLength) < len) {
                chunkLength = text.charAt(pos);
                continue;
            }
            if (lastPart) {
                labels = raw;
                break;
            }
            text = "";
            len = "".length();
            chunkLength = '\u0007';
            pos = -1;
            key = 86;
            lastPart = true;
        }
    }

    public SelectionDialog(String title, BaseProcessor store, NodeFilter prefs, GraphicsConfiguration gc) {
        this.store = store;
        this.prefs = prefs;
        JPanel content = this.buildPanel();
        ScrollPane4 sp = new ScrollPane4(this, content, content);
        this.confirmed = JOptionPane.showConfirmDialog(Messages.parentOf(gc), sp, title, 2, -1) == 0;
    }

    private JPanel buildPanel() {
        JPanel panel = new JPanel(new FlowLayout(0));
        panel.setBackground(Color.WHITE);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(Messages.localize(labels[3]));
        DefaultMutableTreeNode metaNode = new DefaultMutableTreeNode(Messages.localize(labels[0]));
        root.add(metaNode);
        this.primaryBox = new JCheckBox(Messages.localize(labels[5]));
        this.primaryBox.setBackground(Color.WHITE);
        this.primaryBox.setSelected(this.prefs.isIncludeSelected());
        metaNode.add(new DefaultMutableTreeNode((Object)this.primaryBox));
        boolean excFlag = WindowUtils.getFlag();
        this.secondaryBox = new JCheckBox(Messages.localize(labels[1]));
        this.secondaryBox.setBackground(Color.WHITE);
        this.secondaryBox.setSelected(this.prefs.ensureMarked());
        metaNode.add(new DefaultMutableTreeNode((Object)this.secondaryBox));
        EntryList2 elements = this.store.getDocument().getSelection();
        if (EditionConfig.isExtended() && elements.size() > 0) {
            DefaultMutableTreeNode itemsNode = new DefaultMutableTreeNode(Messages.localize(labels[4]));
            root.add(itemsNode);
            this.itemBoxes = new HashMap<ConfigItem, JCheckBox>();
            for (ConfigItem cfg : elements.getEntries()) {
                JCheckBox cb = new JCheckBox(cfg.toString());
                this.itemBoxes.put(cfg, cb);
                cb.setBackground(Color.WHITE);
                cb.setSelected(this.prefs.containsItem(cfg));
                itemsNode.add(new DefaultMutableTreeNode((Object)cb));
                if (excFlag) {
                    break;
                }
            }
        }
        Collection<String> keywords = AppRegistry.getDefaultSet().getNames();
        if (keywords.size() > 0) {
            DefaultMutableTreeNode keyNode = new DefaultMutableTreeNode(Messages.localize(labels[2]));
            root.add(keyNode);
            this.nameBoxes = new HashMap<String, JCheckBox>();
            for (String kw : keywords) {
                JCheckBox cb = new JCheckBox(kw);
                this.nameBoxes.put(kw, cb);
                cb.setBackground(Color.WHITE);
                cb.setSelected(this.prefs.hasKeyword(kw));
                keyNode.add(new DefaultMutableTreeNode((Object)cb));
                if (excFlag) {
                    return panel;
                }
            }
        }
        this.snapshotStates();
        this.tree = new JTree(root);
        this.tree.setCellRenderer(new CheckBoxTreeRenderer());
        this.tree.addTreeSelectionListener(new CheckBoxToggleListener(this, null));
        this.tree.addTreeWillExpandListener(new RootCollapseGuard());
        this.collapseLeaves(root);
        panel.add(this.tree);
        return panel;
    }

    private void collapseLeaves(DefaultMutableTreeNode root) {
        boolean excFlag = WindowUtils.getOtherFlag();
        Enumeration nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
            if (node.isLeaf()) {
                TreePath path = new TreePath(node.getPath());
                this.tree.collapsePath(path);
            }
            if (!excFlag) {
                break;
            }
        }
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public void applyChanges() {
        boolean excFlag = WindowUtils.getOtherFlag();
        if (!this.confirmed) {
            return;
        }
        this.prefs.execute();
        this.prefs.setIncludeFlags(this.primaryBox.isSelected(), this.secondaryBox.isSelected());
        Iterator iterator = null;
        boolean proceed = false;
        // when the flag is off, the keyword loop picks up the item iterator
        boolean handedOver = false;
        if (this.itemBoxes != null) {
            iterator = this.itemBoxes.keySet().iterator();
            while (iterator.hasNext()) {
                ConfigItem cfg = (ConfigItem)iterator.next();
                proceed = this.itemBoxes.get(cfg).isSelected();
                if (!excFlag) {
                    handedOver = true;
                    break;
                }
                if (proceed) {
                    this.prefs.addItem(cfg);
                }
            }
        }
        if (!handedOver) {
            if (this.nameBoxes == null) {
                this.prefs.recompute();
                return;
            }
            iterator = this.nameBoxes.keySet().iterator();
            proceed = iterator.hasNext();
        }
        while (proceed) {
            String kw = (String)iterator.next();
            JCheckBox cb = this.nameBoxes.get(kw);
            if (!excFlag) {
                return;
            }
            if (cb.isSelected()) {
                this.prefs.addKeyword(kw);
            }
            if (!excFlag) {
                break;
            }
            proceed = iterator.hasNext();
        }
        this.prefs.recompute();
    }

    private void snapshotStates() {
        boolean excFlag = WindowUtils.getFlag();
        this.initialStates = new HashMap<Object, Boolean>();
        this.initialStates.put(this.primaryBox, this.primaryBox.isSelected());
        this.initialStates.put(this.secondaryBox, this.secondaryBox.isSelected());
        if (this.itemBoxes != null) {
            for (JCheckBox cb : this.itemBoxes.values()) {
                this.initialStates.put(cb, cb.isSelected());
                if (!excFlag) continue;
                return;
            }
        }
        if (this.nameBoxes != null) {
            for (JCheckBox cb : this.nameBoxes.values()) {
                this.initialStates.put(cb, cb.isSelected());
                if (!excFlag) continue;
                return;
            }
        }
    }

    public boolean hasChanges() {
        if (this.isChanged(this.primaryBox)) {
            return true;
        }
        if (this.isChanged(this.secondaryBox)) {
            return true;
        }
        if (this.itemBoxes != null && this.anyChanged(this.itemBoxes.values())) {
            return true;
        }
        return this.nameBoxes != null && this.anyChanged(this.nameBoxes.values());
    }

    private boolean anyChanged(Collection<JCheckBox> boxes) {
        boolean excFlag = WindowUtils.getFlag();
        for (JCheckBox cb : boxes) {
            boolean flag = this.isChanged(cb);
            if (excFlag) {
                return flag;
            }
            if (!flag) continue;
            return true;
        }
        return false;
    }

    private boolean isChanged(JCheckBox cb) {
        return cb.isSelected() != this.initialStates.get(cb);
    }

    static JTree getTree(SelectionDialog dialog) {
        return dialog.tree;
    }
}
