package app.tree;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

class MergeAction extends AbstractAction implements IndexCallback {
    private Set<TreeNode6> selectedItems;
    private TreeNode6 mergeTarget;
    private TreeNode6 mergedNode;
    final MainWindow panel;
    private static final String[] lookupKeys;

    // decodes the lookup keys from two packed sources
    static {
        String[] keys = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\t';
        int position = -1;
        int salt = 56;
        boolean secondSource = false;
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0006';
            position = -1;
            salt = 67;
            secondSource = true;
        }
        lookupKeys = keys;
    }

    MergeAction(MainWindow panel) {
        this.panel = panel;
        Messages.bind(this, lookupKeys[4]);
        this.setEnabled(!MainWindow.isReadOnly(panel));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        boolean flag = DataBrowserFrame.isTestMode();
        int limit = Messages.intValue(lookupKeys[3]);
        if (limit >= 0 && MainWindow.getProject(this.panel).getCount() >= limit) {
            return;
        }

        this.selectedItems = new HashSet<>();
        Iterator nodes = MainWindow.selectedNodesOf(this.panel).iterator();
        while (true) {
            if (nodes.hasNext()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.next();
                this.selectedItems.addAll(MainWindow.collectItemsFor(this.panel, node.getUserObject()));
                if (flag) {
                    break;
                }
                continue;
            }
            if (this.selectedItems.size() < 2) {
                return;
            }
            this.mergeTarget = this.findCommonNode(this.selectedItems);
            break;
        }

        if (this.mergeTarget == null) {
            return;
        }

        this.mergedNode = new TreeNode6(this.mergeTarget);
        Iterator iterator = this.selectedItems.iterator();
        Object current = null;
        boolean pending = false;
        while (iterator.hasNext()) {
            TreeNode6 item = (TreeNode6) iterator.next();
            current = item;
            if (flag) {
                pending = true;
                break;
            }
            if (item == this.mergeTarget) {
                continue;
            }

            Iterator attributes = item.getRules().getAttributes().iterator();
            while (attributes.hasNext()) {
                TreeNode4 attribute = (TreeNode4) attributes.next();
                this.mergedNode.getRules().add(attribute);
            }
            this.mergedNode.addTags(item.getTagSet().getAllTags());
            this.mergedNode.copyFlagsFrom(item);
            this.mergeEntries(this.mergedNode, lookupKeys[0], item);
            this.mergeEntries(this.mergedNode, lookupKeys[1], item);
            this.mergeEntries(this.mergedNode, lookupKeys[2], item);

            String path = StringChecks.mergeStrings(this.mergedNode.getPath(), item.getPath());
            if (path != null) {
                this.mergedNode.setPath(path);
            }

            // redirect links pointing at the item to the merged node
            Iterator incoming = item.getIncoming().entrySet().iterator();
            while (incoming.hasNext()) {
                Map.Entry entry = (Map.Entry) incoming.next();
                TreeNode6 source = (TreeNode6) entry.getKey();
                Relation relation = (Relation) entry.getValue();
                Relation linked = new Relation(source, this.mergedNode, relation);
                source.linkTo(this.mergedNode, linked);
            }

            // copy links leaving the item onto the merged node
            Iterator outgoing = item.getOutgoing().entrySet().iterator();
            while (outgoing.hasNext()) {
                Relation relation = (Relation) ((Map.Entry) outgoing.next()).getValue();
                Relation linked = new Relation(this.mergedNode, relation.getSecond(), relation);
                this.mergedNode.linkTo(relation.getSecond(), linked);
            }
        }

        if (!pending) {
            iterator = EntryRegistry2.getEntries().iterator();
            types:
            while (true) {
                if (iterator.hasNext()) {
                    this.mergeTypeInfos((SymbolEntry) iterator.next());
                    if (!flag) {
                        continue;
                    }
                } else {
                    iterator = MainWindow.getContext(this.panel).getTypeModel().getMethods().iterator();
                }
                while (iterator.hasNext()) {
                    this.mergeMethodInfos((Adjustment) iterator.next());
                    if (flag) {
                        break types;
                    }
                }
                iterator = MainWindow.getContext(this.panel).getFieldModel().getFields().iterator();
                break;
            }
        }

        while (true) {
            if (pending) {
                this.mergeFieldInfos((TreeNode4) current);
                if (flag) {
                    return;
                }
                pending = false;
            } else if (iterator.hasNext()) {
                current = iterator.next();
                pending = true;
            } else {
                break;
            }
        }

        new ComponentUtil(this.mergedNode, this, MainWindow.getTitle(this.panel), MainWindow.getFrame(this.panel).getGraphicsConfiguration());
        this.panel.refresh();
    }

    private void mergeEntries(TreeNode6 merged, String key, TreeNode6 item) {
        Map mergedEntries = merged.getProperties().forKey(key);
        Map itemEntries = item.getProperties().forKey(key);
        Set<String> names = new HashSet<>();
        boolean flag = DataBrowserFrame.isNotTestMode();
        names.addAll(mergedEntries.keySet());
        names.addAll(itemEntries.keySet());
        for (String name : names) {
            String value = StringChecks.mergeStrings((String) itemEntries.get(name), (String) mergedEntries.get(name));
            if (value != null) {
                itemEntries.put(name, value);
            }
            if (!flag) {
                break;
            }
        }
    }

    private TreeNode6 findCommonNode(Set<TreeNode6> candidates) {
        boolean flag = DataBrowserFrame.isNotTestMode();
        Iterator iterator = MainWindow.getProject(this.panel).getNodes().iterator();
        while (iterator.hasNext()) {
            TreeNode6 node = (TreeNode6) iterator.next();
            if (candidates.contains(node)) {
                return node;
            }
            if (!flag) {
                break;
            }
        }
        return null;
    }

    private void mergeTypeInfos(SymbolEntry entry) {
        boolean flag = DataBrowserFrame.isNotTestMode();
        Quantity aggregate = null;
        Set items = new HashSet<>();
        StringBuilder labels = new StringBuilder();
        Iterator iterator = this.selectedItems.iterator();
        Tier result;
        while (true) {
            if (iterator.hasNext()) {
                Tier tier = ((TreeNode6) iterator.next()).getRule(entry);
                result = tier;
                if (!flag) {
                    break;
                }
                if (tier == null) {
                    continue;
                }
                aggregate = Quantity.max(MainWindow.getContext(this.panel), aggregate, tier.effectiveValue());
                items.addAll(tier.getItems());
                String label = tier.getLabel();
                if (label != null && !label.isEmpty()) {
                    if (labels.length() > 0) {
                        labels.append('\n').append('\n');
                    }
                    labels.append(label);
                }
                continue;
            }
            if (aggregate == null) {
                return;
            }
            result = new Tier(MainWindow.getContext(this.panel), aggregate, items, labels.toString());
            break;
        }
        this.mergedNode.setRule(entry, result);
    }

    private void mergeMethodInfos(Adjustment adjustment) {
        boolean flag = DataBrowserFrame.isTestMode();
        Quantity aggregate = null;
        Set items = new HashSet<>();
        StringBuilder labels = new StringBuilder();
        Iterator iterator = this.selectedItems.iterator();
        Tier result;
        while (true) {
            if (iterator.hasNext()) {
                Tier tier = ((TreeNode6) iterator.next()).findRule(adjustment);
                result = tier;
                if (flag) {
                    break;
                }
                if (tier == null) {
                    continue;
                }
                aggregate = Quantity.max(MainWindow.getContext(this.panel), aggregate, tier == null ? null : tier.effectiveValue());
                items.addAll(tier.getItems());
                String label = tier.getLabel();
                if (label != null && !label.isEmpty()) {
                    if (labels.length() > 0) {
                        labels.append('\n').append('\n');
                    }
                    labels.append(label);
                }
                continue;
            }
            if (aggregate == null) {
                return;
            }
            result = new Tier(MainWindow.getContext(this.panel), aggregate, items, labels.toString());
            break;
        }
        this.mergedNode.setRuleForHandle(adjustment, result);
    }

    private void mergeFieldInfos(TreeNode4 field) {
        boolean flag = DataBrowserFrame.isNotTestMode();
        Adjustment adjustment = null;
        Score score = Score.ANY;
        Set tags = new HashSet<>();
        double value = 0.0;
        StringBuilder notes = new StringBuilder();
        Iterator iterator = this.selectedItems.iterator();
        DetailCell result;
        while (true) {
            if (iterator.hasNext()) {
                DetailCell cell = ((TreeNode6) iterator.next()).getOverride(field);
                result = cell;
                if (!flag) {
                    break;
                }
                if (cell == null) {
                    continue;
                }
                score = Score.combine(score, cell.getScore());
                adjustment = Adjustment.combine(adjustment, cell.getAdjustment());
                tags.addAll(cell.getTags());
                value += cell.getValue();
                String note = cell.getNote();
                if (note != null && !note.isEmpty()) {
                    if (notes.length() > 0) {
                        notes.append('\n').append('\n');
                    }
                    notes.append(note);
                }
                continue;
            }
            if (adjustment == null) {
                return;
            }
            result = new DetailCell(this.mergedNode, field, adjustment, score, value);
            break;
        }
        result.setTags(tags);
        result.setNote(notes.toString());
        this.mergedNode.putOverride(result);
    }

    @Override
    public void accept(int option) {
        boolean flag = DataBrowserFrame.isNotTestMode();
        if (option == 1) {
            return;
        }
        TreeNode6 merged = this.mergedNode;
        TreeNode6 target = this.mergeTarget;
        if (merged.getName() != null && !merged.getName().isEmpty()) {
            // insert the merged node right after the target
            DefaultMutableTreeNode parent = MainWindow.getTree(this.panel).findNode(target.getParentRef());
            int index = parent.getIndex(MainWindow.getTree(this.panel).findNode(target));
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(merged);
            MainWindow.getTreeModel(this.panel).insertNodeInto(node, parent, index + 1);
            this.panel.refresh();
            MainWindow.getTree(this.panel).clearSelection();
            for (TreeNode6 item : this.selectedItems) {
                MainWindow.getTree(this.panel).selectNode(item);
                if (!flag) {
                    break;
                }
            }
        }
    }
}
