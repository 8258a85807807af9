package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Non-modal dialog for editing the name, title, priority, options,
 * properties and notes of an item and, optionally, its parent.
 */
public class ItemEditDialog
{

    private static final String[] labels;
    static {
        // Decodes the label keys from the two encoded blocks.
        String[] decodedTexts = new String[15];
        int lblCount = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0004';
        int pos = -1;
        int key = 8;
        boolean secondBlock = false;
        while (true)
        {
            if (encoded.isEmpty()) break;
            pos++;
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decodedTexts[lblCount++] = new String(chars).intern();
            pos += partLength;
            if (pos < encodedLength)
            {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (secondBlock)
            {
                break;
            }
            secondBlock = true;
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0007';
            pos = -1;
            key = 96;
        }

        labels = decodedTexts;
    }

    private final boolean readOnly;
    private final String title;
    private final JDialog dialog;
    private final boolean addToFolder;
    private final IndexCallback listener;
    private final Workspace host;
    private final TreeNode5 defaultItem;
    private TreeNode5 item;
    private final Set<ConfigItem> tags;
    private final JTextField summaryField;
    private NameTree extra;
    private final JTextField linkField;
    private final JTextField nameField;
    private final JTextField descriptionField;
    private final JComboBox<Category> typeCombo;
    private final JTextArea notesArea;
    private JComboBox<TreeNode5> parentCombo = null;
    private boolean modified = false;

    /**
     * Builds and shows a new {@code ItemEditDialog}. On "OK" the callback
     * receives {@code 0}; on cancel, or when a read-only dialog is closed,
     * it receives {@code 1}.
     *
     * @param core      workspace providing access to the model
     * @param nd        item being edited
     * @param hasParent when {@code true} shows the parent selector
     * @param callback  outcome callback, may be {@code null}
     * @param win       parent window
     * @param title     prefix used for the window title
     * @param gc        graphics configuration
     */
    public ItemEditDialog(Workspace core, TreeNode5 nd,
                          boolean hasParent, IndexCallback callback, Window win, String title,
                          GraphicsConfiguration gc)
    {
        final boolean javaW = DataBrowserFrame.isNotTestMode();

        host = core;
        listener     = callback;
        addToFolder = hasParent;
        readOnly     = !nd.isEditable();
        defaultItem    = core.getItemStore().getRootItem();
        item       = nd;

        this.title  = ErrorDialogs.joinText(title,
                Messages.getText(labels[6]));
        dialog      = new JDialog(win, this.title);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new ConfirmSaveListener(this));

        Container cp = dialog.getContentPane();
        JPanel rows = new JPanel(new GridPanelLayout(2, 2));
        cp.add(new JScrollPane(rows), labels[1]);
        EditChangeListener changeMarker = new EditChangeListener(this);

        nameField = new JTextField(20);
        nameField.setEditable(!readOnly);
        String nameValue = nd.getName();
        nameField.setText(nameValue);
        if (nd == defaultItem)
        {
            nameField.setEditable(false);
        }
        nameField.getDocument().addDocumentListener(changeMarker);
        rows.add(wrapInBorder(labels[0], nameField));

        descriptionField = new JTextField(30);
        descriptionField.setText(nd.getTitle());
        descriptionField.setEditable(!readOnly);
        descriptionField.getDocument().addDocumentListener(changeMarker);
        rows.add(wrapInBorder(labels[5], descriptionField));

        typeCombo = new JComboBox<>(Category.values());
        typeCombo.setEnabled(!readOnly);
        Category categ = resolveType();
        typeCombo.setSelectedItem(categ);
        if (PlatformFilter.isPackageEnabled(labels[8]))
        {
            rows.add(wrapInBorder(labels[12], typeCombo));
        }

        extra = nd.getOptions();
        linkField = new JTextField(extra.toString(), 30);
        linkField.setEditable(false);
        linkField.setBackground(Color.WHITE);
        linkField.addMouseListener(
                new ToggleLabelListener(this, nd, win));
        rows.add(wrapInBorder(labels[7], linkField));

        tags = new HashSet<>(nd.getProperties().getOwnKeys());
        summaryField = new JTextField(ItemSet.formatItems(core, tags), 30);
        summaryField.setEditable(false);
        if (!readOnly)
        {
            summaryField.setBackground(Color.WHITE);
        }
        summaryField.addMouseListener(new FilterClickListener(this, core, gc));
        if (EditionConfig.isExtended())
        {
            rows.add(wrapInBorder(labels[13], summaryField));
        }

        notesArea = new JTextArea(5, 70);
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        if (nd != null)
        {
            notesArea.setText(nd.getDescription());
        }
        notesArea.setEditable(!readOnly);
        notesArea.setDragEnabled(!readOnly);
        notesArea.addMouseListener(new TextPopupMouseAdapter(notesArea, readOnly));
        notesArea.getDocument().addDocumentListener(changeMarker);
        rows.add(wrapInBorder(labels[14], new JScrollPane(notesArea)));

        if (hasParent && nd != defaultItem)
        {
            addParentRow(rows);
        }

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(new CloseAction(this));
        toolbar.add(ButtonFactory.create(labels[10]));
        if (!readOnly)
        {
            toolbar.add(new SaveAction(this));
        }
        cp.add(toolbar, labels[2]);

        dialog.pack();
        WindowUtils.centerOnScreen(dialog);
        dialog.setVisible(true);


        if (!javaW) { Messages.checkLabels(new String[5]); }
    }

    private void addParentRow(JComponent rows)
    {
        final boolean javaW = DataBrowserFrame.isNotTestMode();

        TreeNode5 current = (item == null) ? defaultItem : item.getParent();
        if (readOnly)
        {
            JTextField field = new JTextField(current.toString(), 70);
            field.setEditable(false);
            rows.add(wrapInBorder(labels[9], field));
        }
        else
        {
            parentCombo = new JComboBox<>();
            parentCombo.setEnabled(!readOnly);
            for (TreeNode5 node : host.getItemStore().getItems())
            {
                if (!javaW) { return; }


                if (!node.isDescendantOf(item))
                {
                    parentCombo.addItem(node);
                }

                if (!javaW) { break; }
            }
            parentCombo.setSelectedItem(current);
            rows.add(wrapInBorder(labels[11], parentCombo));
        }
    }

    void markModified()
    {
        modified = true;
    }

    private boolean isChanged()
    {
        if (readOnly)
        {
            return false;
        }
        if (modified)
        {
            return true;
        }
        Category original = resolveType();
        if (typeCombo.getSelectedItem() != original)
        {
            return true;
        }
        if (extra != null && !extra.equals(item.getOptions()))
        {
            return true;
        }
        return !tags.equals(item.getProperties().getOwnKeys());
    }

    /**
     * Returns the priority of the edited item, falling back to the
     * workspace's default category.
     */
    private Category resolveType()
    {
        Category categ = null;
        if (item != null)
        {
            categ = item.getPriority();
        }
        return (categ != null) ? categ : host.getClipboard().getDefaultCategory();
    }

    /**
     * Selected new parent from the combo, or {@code null} when no combo
     * is present.
     */
    private TreeNode5 selectedParent()
    {
        if (parentCombo == null)
        {
            return null;
        }
        return (TreeNode5) parentCombo.getSelectedItem();
    }

    private void save()
    {
        final boolean testW = DataBrowserFrame.isTestMode();

        // A read-only dialog closes without saving.
        if (readOnly)
        {
            dialog.dispose();
            if (listener != null) { listener.accept(1); }
            return;
        }
        String newName = nameField.getText().trim();
        if (newName.isEmpty())
        {
            ErrorDialogs.showWarningFor(title, host,
                    Messages.getText(labels[3]));
            return;
        }
        TreeNode5 existing = host.getItemStore().findGroup(newName);
        if (existing != null && existing != item)
        {
            ErrorDialogs.showWarningFor(title, host,
                    Messages.format(labels[4], newName));
            return;
        }
        String newDescription = descriptionField.getText().trim();
        if (item == null)
        {
            item = new TreeNode5(host, newName, newDescription);

            if (testW)
            {
                item.setName(newName);
                item.setTitle(newDescription);
            }
        }
        else
        {
            item.setName(newName);
            item.setTitle(newDescription);
        }
        item.setPriority((Category) typeCombo.getSelectedItem());
        item.setDescription(notesArea.getText().trim());
        if (addToFolder && item != defaultItem)
        {
            host.getItemStore().attach(selectedParent(), item);
        }
        item.setOptions(extra);
        item.reset();
        item.setProperties(tags);
        dialog.dispose();
        if (listener != null) { listener.accept(0); }
    }

    private void cancel()
    {
        dialog.dispose();
        if (listener != null) { listener.accept(1); }
    }

    private JComponent wrapInBorder(String key, JComponent component)
    {
        JPanel wrapper = new JPanel();
        wrapper.add(component);
        TitledBorder border = new TitledBorder(Messages.getText(key));
        wrapper.setBorder(border);
        wrapper.setMaximumSize(wrapper.getPreferredSize());
        wrapper.setAlignmentX(Component.LEFT_ALIGNMENT);
        return wrapper;
    }
}
