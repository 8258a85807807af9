/*
 * Two right-aligned text fields hold percentages, laid out with their labels in a two-by-two
 * TableBuilder grid and both starting at 0.10, shown through Numbers.formatPercent. getFirst and
 * getSecond reparse their field on every call; if parsing fails, an error dialog is reported on
 * this panel and the last good value is returned instead. Label and error texts come from the keys
 * array, which the static initializer fills when the class loads.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NumericInputPanel extends JPanel {
	private JTextField fi, se;
	/**
	 * Holds the last value that parsed successfully, which is returned whenever the field text
	 * cannot be parsed.
	 */
	private double first = 0.10;
	private double second = 0.10;
	
	public NumericInputPanel(Workspace context) {
		super(new FlowLayout(FlowLayout.LEFT));
		TableBuilder builder = new TableBuilder(2, 2);
		builder.setRowHeight(3);
		
		setBackground(Color.WHITE);
		fi = new JTextField(10);
		fi.setHorizontalAlignment(SwingConstants.RIGHT);
		fi.setText(Numbers.formatPercent(first));
		// keys[2] labels the first field and keys[1] the second, while keys[0] and keys[3] title
		// the parse-error dialogs of the first and second field.
		builder.addLabel(Messages.get(keys[2]), SwingConstants.RIGHT);
		builder.addComponent(fi);
		builder.nextRow();
		se = new JTextField(10);
		se.setHorizontalAlignment(SwingConstants.RIGHT);
		se.setText(Numbers.formatPercent(second));
		builder.addLabel(Messages.get(keys[1]), SwingConstants.RIGHT);
		builder.addComponent(se);
		builder.nextRow();
			
		JPanel panel = builder.getPanel();
		panel.setBackground(Color.WHITE);
		add(panel);
	}
	
	public double getFirst() {
		try {
			// first is overwritten only when parsing succeeds; for example, text that fails to
			// parse on the first call leaves the initial 0.10 in place, and that value is returned
			// after the dialog.
			first = Numbers.parsePercent(fi.getText());		
		} catch (Exception ex) {
			ErrorDialogs.reportExceptionOn(this, Messages.get(keys[0]), ex);
		}
		return first;
	}
	
	public double getSecond() {
		try {
			second = Numbers.parsePercent(se.getText());
		} catch (Exception ex) {
			ErrorDialogs.reportExceptionOn(this, Messages.get(keys[3]), ex);
		}
		return second;
	}
private static final String[] keys;

// Decodes two packed groups of keys, the first with seed 69 and the second with seed 53;
// each chunk length follows the previous chunk
static {
    String[] values = new String[4];
    int len = 0;
    for (int group = 0; group < 2; group++) {
        String str = "";
        int globalLen = str.length();
        char limit = (char) 6;
        int seq = -1 ;
        int inkey = group == 0 ? 69 : 53;
        while (true) {
            if (str.isEmpty()) break;
            seq += 1;
            char[] x = str.substring(seq, seq + limit).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                case 0: mask = 101;
                    break;
                case 1: mask = 16;
                    break;
                case 2: mask = 10;
                    break;
                case 3: mask = 39;
                    break;
                case 4: mask = 87;
                    break;
                case 5: mask = 5;
                    break;
                default:
                	mask = 62;
                	break;
                }
                x[n] = (char)(x[n] ^ (inkey ^ mask));
                n += 1;
            } while (n < x.length);
            values[len++] = new String(x).intern();
            seq += limit;
            // Ends the group once the chunk reaches or passes the end of the string, so no length
            // character is read beyond it.
            if (seq >= globalLen) {
                break;
            }
            limit = str.charAt(seq);
        }
    }
    
    keys = values;
}
}
