package app.tree;

import java.awt.Component;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class MemoryDialog {
    private static JDialog dialog = null;
    private static JTextField runtime_maxmemory, runtime_totalmemory, runtime_freememory;
    private static final String[] strings;

    static {
        // Decode the string table, read in parts from two sources with different keys
        String[] decoded = new String[25];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '\u000b';
        int pos = -1;
        int key = 16;
        boolean secondSource = false;
        while (true) {
            if (source.isEmpty()) break;
            pos++;
            char[] chars = source.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < sourceLength) {
                partLength = source.charAt(pos);
                continue;
            }
            if (secondSource) {
                break;
            }
            source = "";
            sourceLength = "".length();
            partLength = '\u000e';
            pos = -1;
            key = 97;
            secondSource = true;
        }
        strings = decoded;
    }

    // Show memory dialog, the current memory status, and the system properties
    public static void show(final JFrame owner){
        Runtime runtime = Runtime.getRuntime();
        if(dialog == null) {
            // Create memory dialog one time
            dialog = new JDialog(owner, Messages.localize(strings[24]));
            dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

            // Add system information
            Properties p = System.getProperties();
            BaseDialog system_props = new BaseDialog();
            JTextField joinedPropertiesField = new JTextField(30);
            joinedPropertiesField.setText(p.getProperty(strings[13], "") + strings[18] + p.getProperty(strings[11], "") + strings[5] + p.getProperty(strings[12], "")
                + "");
            joinedPropertiesField.setEditable(false);
            system_props.addRow(strings[10], joinedPropertiesField);
            JTextField locale = new JTextField(30);
            locale.setText(Locale.getDefault().getDisplayName());
            locale.setEditable(false);
            system_props.addRow(strings[22], locale);
            JTextField firstPropertyField = new JTextField(30);
            firstPropertyField.setText(p.getProperty(strings[4], ""));
            firstPropertyField.setEditable(false);
            system_props.addRow(strings[0], firstPropertyField);
            JTextField secondPropertyField = new JTextField(30);
            secondPropertyField.setText(p.getProperty(strings[17], ""));
            secondPropertyField.setEditable(false);
            system_props.addRow(strings[23], secondPropertyField);
            JTextField thirdPropertyField = new JTextField(30);
            thirdPropertyField.setText(p.getProperty(strings[21], ""));
            thirdPropertyField.setEditable(false);
            system_props.addRow(strings[7], thirdPropertyField);

            runtime_maxmemory = new JTextField(30);
            runtime_maxmemory.setText(formatMemory(runtime.maxMemory()));
            runtime_maxmemory.setEditable(false);
            system_props.addRow(strings[1], runtime_maxmemory);
            runtime_totalmemory = new JTextField(30);
            runtime_totalmemory.setText(formatMemory(runtime.totalMemory()));
            runtime_totalmemory.setEditable(false);
            system_props.addRow(strings[16], runtime_totalmemory);
            runtime_freememory = new JTextField(30);
            runtime_freememory.setText(formatMemory(runtime.freeMemory()));
            runtime_freememory.setEditable(false);
            system_props.addRow(strings[2], runtime_freememory);

            JTextField lastPropertyField = new JTextField(30);
            lastPropertyField.setText(p.getProperty(strings[6], ""));
            lastPropertyField.setEditable(false);
            system_props.addRow(strings[8], lastPropertyField);

            dialog.getContentPane().add(new JScrollPane(system_props));

            JButton button = new JButton(strings[9]);
            button.addActionListener(e -> show(owner));
            dialog.getContentPane().add(button, strings[15]);
            dialog.pack();
            WindowUtils.position((Component) dialog);
        }
        runtime_maxmemory.setText(formatMemory(runtime.maxMemory()));
        runtime_totalmemory.setText(formatMemory(runtime.totalMemory()));
        runtime_freememory.setText(formatMemory(runtime.freeMemory()));
        dialog.setVisible(true);
    }

    private static String formatMemory(long memory) {
        return formatBytes(memory);
    }

    public static String formatBytes(long bytes){
        if(bytes < 1024) return bytes + strings[3];
        int exp = (int)(Math.log(bytes) / Math.log(1024));
        char pre = strings[19].charAt(exp-1);
        double b = (double)bytes / Math.pow(1024, exp);
        if(b < 100d){
            return String.format(strings[14], b, pre);
        } else {
            return String.format(strings[20], b, pre);
        }
    }
}
