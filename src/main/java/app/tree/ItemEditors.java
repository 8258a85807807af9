package app.tree;

import java.awt.GraphicsConfiguration;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class ItemEditors 
{

    private static final String labels[];

    // decodes the packed string table
    static
    {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        while(true)
        {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 97;
                    break;
                case 5:
                    mask = 66;
                    break;
                default:
                    mask = 112;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (122 ^ mask));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            if((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        labels = decoded;
    }

    public ItemEditors()
    {
    }

    public static boolean editItem(Workspace workspace, ConfigEntry entry, GraphicsConfiguration graphicsconfiguration)
    {
        if(entry.getConfigSettings() != null)
            return editWithConfigEditor(workspace, entry, graphicsconfiguration);
        if(entry.getItemSettings() != null)
            return editWithRecordPanel(workspace, entry, graphicsconfiguration);
        if(entry.getEntryDetails() != null)
            return editWithEntryPanel(workspace, entry, graphicsconfiguration);
        else
            return editWithRecordPanel(workspace, entry, graphicsconfiguration);
    }

    static boolean editWithEntryPanel(Workspace workspace, ConfigEntry entry, GraphicsConfiguration graphicsconfiguration)
    {
        RecordStore filteredindex = workspace.getHooks();
        EntryEditPanel dialog = new EntryEditPanel(workspace, entry);
        JScrollPane jscrollpane = new JScrollPane(dialog); 
        jscrollpane.setPreferredSize(WindowUtils.scaledSize(dialog, 90, 80));
        ErrorDialogs.configureUi();
        JFrame jframe = Messages.ownerFrame(graphicsconfiguration);
        String s;
        ConfigEntry existing;
        // ask again while the name is empty or taken by another entry
        do
        {
            if(JOptionPane.showConfirmDialog(jframe, jscrollpane, Messages.get(labels[0]), 2, -1, null) != 0)
                return false;
            s = dialog.getEntryName();
            existing = s == null || s.isEmpty() ? null : filteredindex.get(s);
        } while(s == null || s.isEmpty() || existing != null && existing != entry);
        s = dialog.getEntryName();
        if(!s.equals(entry.getName()))
        {
            filteredindex.remove(entry.getName());
            entry.setName(s);
        }
        entry.setItems(dialog.getItems());
        entry.setNotes(dialog.getNotes());
        if(filteredindex.get(entry.getName()) == null)
        {
            filteredindex.add(entry);
            AppLog.logCaller();
        }
        EntryDetails filerecord = entry.getEntryDetails();
        filerecord.setKind(dialog.getKind());
        filerecord.setLevel(dialog.getLevel());
        filerecord.setGroup(dialog.getGroup());
        filerecord.setStage(dialog.getStage());
        filerecord.setPhase(dialog.getPhase());
        filerecord.setShift(dialog.getShift());
        filerecord.setRegion(dialog.getRegion());
        filerecord.setPriority(dialog.getPriority());
        filerecord.setStatus(dialog.getStatus());
        return true;
    }

    static boolean editWithRecordPanel(Workspace workspace, ConfigEntry entry, GraphicsConfiguration graphicsconfiguration)
    {
        RecordStore filteredindex = workspace.getHooks();
        RecordEditorPanel notedialog = new RecordEditorPanel(workspace, entry);
        JScrollPane jscrollpane = new JScrollPane(notedialog);
        jscrollpane.setPreferredSize(WindowUtils.scaledSize(notedialog, 90, 80));
        ErrorDialogs.configureUi();
        JFrame jframe = Messages.ownerFrame(graphicsconfiguration);
        String s;
        ConfigEntry existing;
        // ask again while the name is empty or taken by another entry
        do
        {
            if(JOptionPane.showConfirmDialog(jframe, jscrollpane, Messages.get(labels[1]), 2, -1, null) != 0)
                return false;
            s = notedialog.getTitle();
            existing = s == null || s.isEmpty() ? null : filteredindex.get(s);
        } while(s == null || s.isEmpty() || existing != null && existing != entry);
        s = notedialog.getTitle();
        if(!s.equals(entry.getName()))
        {
            filteredindex.remove(entry.getName());
            entry.setName(s);
        }
        entry.setItems(notedialog.getNoteLines());
        entry.setNotes(notedialog.getSummaryText());
        if(filteredindex.get(entry.getName()) == null)
        {
            filteredindex.add(entry);
            AppLog.logCaller();
        }
        ItemSettings2 recorddetails = entry.getItemSettings();
        recorddetails.setCategory(notedialog.getCategory());
        recorddetails.setKind(notedialog.getKind());
        recorddetails.setStatus(notedialog.getStatus());
        recorddetails.setPhase(notedialog.getPhase());
        recorddetails.setTier(notedialog.getTier());
        recorddetails.setLeftMode(notedialog.getLeftMode());
        recorddetails.setRightMode(notedialog.getRightMode());
        recorddetails.setCenterMode(notedialog.getCenterMode());
        recorddetails.setGrade(notedialog.getGrade());
        recorddetails.setShape(notedialog.getShape());
        recorddetails.setStyle(notedialog.getStyle());
        return true;
    }

    static boolean editWithConfigEditor(Workspace workspace, ConfigEntry entry, GraphicsConfiguration graphicsconfiguration)
    {
        RecordStore filteredindex = workspace.getHooks();
        ConfigEditor configdialog = new ConfigEditor(workspace, entry);
        JScrollPane jscrollpane = new JScrollPane(configdialog);
        jscrollpane.setPreferredSize(WindowUtils.scaledSize(configdialog, 90, 80));
        ErrorDialogs.configureUi();
        JFrame jframe = Messages.ownerFrame(graphicsconfiguration);
        String s;
        ConfigEntry existing;
        // ask again while the name is empty or taken by another entry
        do
        {
            if(JOptionPane.showConfirmDialog(jframe, jscrollpane, Messages.get(labels[1]), 2, -1, null) != 0)
                return false;
            s = configdialog.getTitle();
            existing = s == null || s.isEmpty() ? null : filteredindex.get(s);
        } while(s == null || s.isEmpty() || existing != null && existing != entry);
        s = configdialog.getTitle();
        if(!s.equals(entry.getName()))
        {
            filteredindex.remove(entry.getName());
            entry.setName(s);
        }
        entry.setItems(configdialog.getItems());
        entry.setNotes(configdialog.getDescription());
        if(filteredindex.get(entry.getName()) == null)
        {
            filteredindex.add(entry);
            AppLog.logCaller();
        }
        return true;
    }
}
