package app.tree;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Coordinates display of one-shot notices (modal warning dialogs or
 * log lines), with per-message dismissal via the "do not show again"
 * checkbox and a throttle to avoid re-prompting immediately.
 *
 * Message templates are stored as raw HTML and supplied via loadMessages(Node).
 */
public class NoticeManager {

	private static Map<String, String> messages; // message id -> HTML template
	private final Workspace owner;
	private Set<String> dismissed = new HashSet<String>();
	private Map<String, Long> lastShown = new HashMap<String, Long>();

	private static final String[] strings;

	static {
		String[] table = new String[17];
		int count = decodeInto(table, 0, "", 4, 38);
		decodeInto(table, count, "", 5, 2);
		strings = table;
		messages = new HashMap<String, String>();
	}

	/** Decodes the length-prefixed chunks of an encoded blob into the table, returning the next free slot. */
	private static int decodeInto(String[] table, int count, String blob, int chunkLength, int seed) {
		int pos = 0;
		while (true) {
			if (blob.isEmpty()) return count;
			table[count++] = decodeChunk(blob.substring(pos, pos + chunkLength), seed);
			pos += chunkLength;
			if (pos >= blob.length()) {
				return count;
			}
			chunkLength = blob.charAt(pos);
			pos++;
		}
	}

	/** Decodes one chunk by xor-ing each character with the seed and a position-dependent key. */
	private static String decodeChunk(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			if (chunk.isEmpty()) return chunk;
			int key;
			switch (i % 7) {
			case 0:
				key = 32;
				break;
			case 1:
				key = 2;
				break;
			case 2:
				key = 122;
				break;
			case 3:
				key = 57;
				break;
			case 4:
				key = 79;
				break;
			case 5:
				key = 52;
				break;
			default:
				key = 49;
				break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	/** Loads a single message definition file from disk. */
	public static void loadMessagesFrom(File file) throws IOException, ParseException2 {
		Node doc = HtmlParser.parse(file);
		loadMessages(doc);
	}
	
	/** Loads all message definitions from an XML document node. */
	public static void loadMessages(Node doc) {
		Messages[] guard = TextWriter.getGuard();
		if (doc == null) return;
		Node root = doc.firstElementByName(strings[12]);
		if (root == null) return;
		for (Node msgNode : root.childElementsByName(strings[11])) {
			String id = msgNode.putAttribute("", (String) null);
			String body = msgNode.outerHtml();
			if (id != null && !messages.containsKey(id)) {
				messages.put(id, body);
			}
			if (guard == null) break;
		}
	
	}
	
	/** Creates a notice manager for the given workspace. */
	public NoticeManager(Workspace workspace) {
		this.owner = workspace;
	}
	
	/** @return number of loaded messages */
	public int messageCount() {
		return messages.size();
	}
	
	/** @return true iff this message id was dismissed already */
	private boolean isDismissed(String id) {
		boolean known = messages.containsKey(id);
		return known && dismissed.contains(id);
	}
	
	/** Shows the message with the given id. */
	public void show(String id) {
		showIfNew(id, null);
	}
	
	/** If the message is known and not dismissed, shows it at most once per 5 min, with extraBody appended. */
	public void showIfNew(String id, String extraBody) {
		String template = messages.get(id);
		if (template == null) return;
		if (dismissed.contains(id)) return;
	
		long now = System.currentTimeMillis();
		if (lastShown.get(id) != null && now - lastShown.get(id) < 5 * 60_000L) return;
		lastShown.put(id, now);

		String html = extraBody != null ? template + extraBody : template;

		if (!LogWindow.isHeadless() && !LogWindow.hasWriter()) {
			showDialog(id, html);
		} 
	}
	
	/** Shows a modal warning dialog with HTML content and optional “do not show again”. */
	private void showDialog(String id, String html) {
		JPanel panel = new JPanel(new BorderLayout());
		JEditorPane body = new JEditorPane(strings[3], String.format(strings[16], html));
		body.setEditable(false);
		JScrollPane scroller = new JScrollPane(body);
		scroller.setPreferredSize(WindowUtils.preferredSize(WindowStack.currentWindow(owner), 33));
		panel.add(scroller, strings[4]);
	
		JCheckBox dontShow = new JCheckBox(LocaleStrings.lookup(strings[5]));
		panel.add(dontShow, strings[15]);
	
		Window parent = WindowStack.currentWindow(owner);
		JOptionPane.showMessageDialog(parent, panel, owner.toString(), JOptionPane.WARNING_MESSAGE, null);
	
		if (dontShow.isSelected()) {
			dismissed.add(id);
		}
	
		SwingUtilities.invokeLater(() -> {
			if (parent != null) parent.repaint();
		});
	}

	/** Collects valid, non-group items that are not visible and reports them. */
	public void sendReport() {
		Messages[] guard = TextWriter.getGuard();
	
		if (isDismissed("")) return; // suppressed
	
		owner.getDocumentList().refresh();
	
		List<TreeNode6> offenders = new ArrayList<TreeNode6>();
		boolean nothingToReport;
		Iterator<TreeNode6> items = owner.getDocumentList().getItems().iterator();
		while (true) {
			if (!items.hasNext()) {
				nothingToReport = offenders.isEmpty();
				break;
			}
			TreeNode6 n = items.next();
			if (guard == null) {
				nothingToReport = n.isValid();
				break;
			}
			if (!n.isValid() || n.hasChildren()) continue; // invalid or group; do not report
			if (!n.isVisible()) offenders.add(n); // offender
		}
		if (nothingToReport) return;
	
		checks: {
			// No message templates loaded: log the offenders instead
			if (messageCount() == 0) {
				LogLevel level = LogLevel.WARNING;
				LogWindow.logFormat(level, strings[14], Messages.text(strings[13]), Messages.text(strings[6]));
				for (TreeNode6 n : offenders) {
					LogWindow.logFormat(level, strings[10], n);
					if (guard == null) break checks;
				}
			}
	
			if (EditionConfig.isDebugMode()) return;
		}
		if (isDismissed("")) return;
	
		StringBuilder html = new StringBuilder();
		html.append(':').append(strings[0]);
		for (TreeNode6 n : offenders) {
			html.append(strings[1]).append(n);
			if (guard == null) return;
		}
		html.append(strings[8]);
	
		showIfNew("", html.toString());
	}
	
	public static void onStart(Workspace workspace) {
	}

	
	/**
	 *  Updates the status bar for certain problems (e.g., reference issues).
	 */
	public static void refreshIfNeeded(Workspace workspace) {
		Messages[] guard = TextWriter.getGuard();

		SymbolEntry entry = Lookup.find(strings[7]);
		if (entry == null) {
			return;
		}

		LayerDefinition store = AppRegistry.getStore();
		NameNode2 de = store.findNode(strings[9]);
		NameNode2 ref = AppRegistry.getStore().findNode(strings[2]);
		if (de == null && ref == null) {
			return;
		}
		boolean found = false;

		// Checks whether any item has a positive weight for the entry
		for (TreeNode5 candidate : workspace.getItemList()) {
			if (guard == null) break;
			found |= candidate.getWeight(entry) > 0.0;
		}

		if (!found) {
			return;
		}

		// Leave the status alone if any valid item carries either flag
		for (TreeNode6 item : workspace.getDocumentList().getItems()) {
			if (guard == null) return; 
			if (!item.isValid()) continue;
			Set flags = item.getFlagSet();
			if (flags.contains(de)) return;
			if (flags.contains(ref)) return;
		}
		
		workspace.getStatusBar().showMessage("");
	}
}
