package app.tree;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class RecordNode {

    private final Workspace owner;
    private String name = "";
    private String type;
    private String note;
    private final Map<TreeNode5, ItemStateTracker> entries = new HashMap<TreeNode5, ItemStateTracker>();

    private static final String[] strings;

    // decodes the string table in two passes over the encoded sources
    static {
        String[] d = new String[12];
        int i = 0;
        String e = "";
        int l = "".length();
        char dk = '\u0004';
        int z = -1;
        int xorKey = 111;
        boolean secondPass = false;
        while (true) {
            if (e.isEmpty()) break;
            z++;
            char[] cv = e.substring(z, z + dk).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 5;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 126;
                        break;
                    case 3:
                        key = 20;
                        break;
                    case 4:
                        key = 112;
                        break;
                    case 5:
                        key = 41;
                        break;
                    default:
                        key = 7;
                        break;
                }
                cv[j] = (char) (cv[j] ^ (xorKey ^ key));
                j++;
            } while (j < cv.length);
            d[i++] = new String(cv).intern();
            if ((z += dk) < l) {
                dk = e.charAt(z);
                continue;
            }
            if (secondPass) {
                break;
            }
            e = "";
            l = "".length();
            dk = '\u0006';
            z = -1;
            xorKey = 27;
            secondPass = true;
        }
        strings = d;
    }

    public static final Color highlightColor = new Color(50, 200, 255);

    public RecordNode(Workspace workspace) {
        this.owner = workspace;
    }

    public void setNameAndType(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getName() {
        return name;
    }

    private String nameWithPrefix(boolean fix) {
        if (fix) {
            int number = owner.getEventBus().indexOf(this);
            return strings[2] + number;
        } else {
            return name;
        }
    }

    public String getType() {
        return type;
    }

    public String getNote() {
        return note;
    }

    @Override
    public String toString() {
        return String.format(strings[8], name, type);
    }

    public ItemStateTracker entryFor(TreeNode5 item) {
        if (item == null) {
            item = owner.getItemStore().getDefaultItem();
        }
        ItemStateTracker entry = entries.get(item);
        if (entry == null) {
            entry = new ItemStateTracker(item);
            entries.put(item, entry);
        }
        return entry;
    }

    public void writeTo(CompactMarkupWriter writer, boolean includeIds) {
        writer.beginGroup(strings[9]);
        String seed = TreeItem.getKey();
        writer.putString("", nameWithPrefix(includeIds));
        if (!includeIds) {
            writer.endSection(type);
            writer.element(strings[0], note);
        }

        for (TreeNode5 item : owner.getAllItems()) {
            writer.beginGroup(strings[3]);
            writer.putString("", item.getDisplayName(includeIds));
            ItemStateTracker entry = entryFor(item);
            writer.beginGroup(strings[7]);
            if (seed != null)
                return;
            boolean included = false;
            for (TreeNode3 app : AppRegistry.getAllItems()) {
                included = entry.nodeStatus(app);
                if (seed != null)
                    break;
                if (!included) {
                    writer.writeString("", app.getIdentifier());
                }
                if (seed != null)
                    break;
            }
            writer.writeComment(strings[7]);
            for (Topic file : owner.getKnownFiles()) {
                if (entry.isSelectable(file) && seed == null) {
                    continue;
                }
                writer.beginGroup(strings[1]);
                writer.putString("", file.getName());
                included = false;
                for (Node2 grp : file.getFlatChildren()) {
                    included = entry.groupStatus(grp);
                    if (seed != null)
                        break;
                    if (!included) {
                        writer.writeString("", grp.getIdentifier());
                    }
                    if (seed != null)
                        break;
                }
                writer.writeComment(strings[1]);
                if (seed != null)
                    break;
            }
            writer.writeComment(strings[3]);
            if (seed == null)
                continue;
            break;
        }
        writer.writeComment(strings[11]);
    }

    public void readFrom(Node node) {
        String seed = TreeItem.getKey();
        for (Node elem : node.childElementsByName(strings[10])) {
            String itemId = elem.getAttribute("");
            if (itemId == null && seed == null) {
                continue;
            }
            TreeNode5 item = owner.findItem(itemId);
            if (item == null && seed == null) {
                continue;
            }
            readEntry(entryFor(item), elem);
            if (seed != null)
                break;
        }
    }

    private void readEntry(ItemStateTracker entry, Node e) {
        String seed = TreeItem.getKey();
        Node grps = e.firstElementByName(strings[6]);
        if (grps != null) {
            for (Node el : grps.childElementsByName("")) {
                String guid = el.outerHtml();
                TreeNode3 app = AppRegistry.findItem(guid);
                if (seed != null)
                    break;
                if (app == null) {
                    AppLog.printPair(strings[4], (Object) guid);
                } else {
                    entry.setApplied(app, false);
                }
                if (seed != null)
                    break;
            }
        }

        for (Node fileEl : e.childElementsByName(strings[5])) {
            if (fileEl.childElements().isEmpty() && seed == null) {
                continue;
            }
            String id = fileEl.getAttribute("");
            if (id == null && seed == null) {
                continue;
            }

            Topic file = owner.findFile(id);
            if (file == null) {
                LogWindow.reportOnce(id);
                if (seed == null) {
                    continue;
                }
            }

            for (Node lbl : fileEl.childElementsByName("")) {
                Node2 group = file.getChild(lbl.outerHtml());
                if (seed != null)
                    break;
                if (group != null) {
                    entry.setApplied(group, false);
                }
                if (seed != null)
                    break;
            }
            if (seed != null)
                return;
        }
    }

    public void resetEntries() {
        String seed = TreeItem.getKey();
        for (ItemStateTracker ent : entries.values()) {
            ent.saveState();
            if (seed != null)
                break;
        }
    }

    public void saveEntries() {
        String seed = TreeItem.getKey();
        for (ItemStateTracker ent : entries.values()) {
            ent.onReset();
            if (seed != null)
                break;
        }
    }

    public void commitEntries() {
        String v = TreeItem.getKey();
        for (ItemStateTracker ent : entries.values()) {
            ent.restoreState();
            if (v != null)
                break;
        }
    }

}
