/*
 * Runs a form for editing a connection's credentials and writes the edited values back into the
 * Credentials object it was given. show builds the dialog, adds a preset menu only for unnamed
 * connections, displays the frame and then calls collectCredentials. The constructor fills each
 * field from the Credentials or, when a value is empty, from stored preferences.
 * collectCredentials saves the fields back as preferences and caches the password in memory under
 * a key made from user, schema and tag, which a later dialog with the same key reads when no
 * password is supplied. Static helpers map a protocol string, by lowercase prefix, to a canonical
 * name, a feature set or a settings map.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ConnectionDialog extends BaseDialog implements ActionListener {
	/**
	 * Every label, preference key, prefix and message in the class is looked up here by index; the
	 * static initializer below fills it once and the rest of the class only reads it.
	 */
	private static final String[] strTable;

	// Unpacks the string table: two sections of length-prefixed chunks, each XOR-masked with its own key.
	static {
		// The size 129 matches the highest index used in the class, 128, so any new entry needs a
		// larger array.
		final String[] table = new String[129];
		int index = 0;
		String src = "";
		int srcLen = "".length();
		// Only the first chunk's length is fixed here; every later length is read from the single
		// character that follows the previous chunk in the source.
		int chunkLen = 24;
		int keyBase = 7;
		boolean firstSection = true;
		// Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk
		// and step over the length character for each later chunk.
		int cursor = -1;
		while (true) {
			if (src.isEmpty()) break;
			cursor = cursor + 1;
			final String chunk = src.substring(cursor, cursor + chunkLen);
			final char[] buf = chunk.toCharArray();
			int i = 0;
			// at least one character is always decoded
			do {
				int blockKey;
				// The position key repeats every seven characters, so position 8 uses the same
				// case as position 1; it is then mixed with the section's keyBase before being
				// applied.
				switch (i % 7) {
					case 0:
						blockKey = 90;
						break;
					case 1:
						blockKey = 117;
						break;
					case 2:
						blockKey = 66;
						break;
					case 3:
						blockKey = 47;
						break;
					case 4:
						blockKey = 44;
						break;
					case 5:
						blockKey = 10;
						break;
					default:
						blockKey = 113;
						break;
				}
				buf[i] = (char) (buf[i] ^ (keyBase ^ blockKey));
				i++;
			} while (i < buf.length);
			// Entries are filled in source order, so a string's index is its position across both
			// sections combined.
			table[index++] = new String(buf).intern();
			cursor += chunkLen;
			// A cursor still inside the source points at the next chunk's length character;
			// reaching the end closes the current section.
			if (cursor < srcLen) {
				chunkLen = src.charAt(cursor);
				continue;
			}
			// After the first section the loop restarts on the second source with its own start
			// length and key base; after the second it stops.
			if (!firstSection)
				break;
			firstSection = false;
			src = "";
			srcLen = "".length();
			chunkLen = 17;
			keyBase = 102;
			cursor = -1;
		}
		strTable = table;
	}

	// Each preset: menu label, connection name, user name and optionally a further value.
	private final static List<String[]> presets;
	static {
		presets = new ArrayList<String[]>();
		presets.add(new String[] {strTable[78], strTable[69], strTable[16], strTable[34]});
		presets.add(new String[] {strTable[95], strTable[66], strTable[13], strTable[101]});
		presets.add(new String[] {strTable[121], strTable[61], strTable[8], strTable[23]});
		presets.add(new String[] {strTable[87], strTable[113], strTable[80]});
		presets.add(new String[] {strTable[36], strTable[103], strTable[93]});
		presets.add(new String[] {strTable[122], strTable[51], strTable[57]});
		presets.add(new String[] {strTable[89], strTable[3], strTable[67]});
		presets.add(new String[] {strTable[32], strTable[1], strTable[126]});
		presets.add(new String[] {strTable[72], strTable[0], strTable[85]});
		presets.add(new String[] {strTable[59], strTable[91], strTable[79]});
		presets.add(new String[] {strTable[21], strTable[52], strTable[14]});
		presets.add(new String[] {strTable[75], strTable[109], strTable[98], strTable[18]});
		presets.add(new String[] {strTable[73], strTable[94], strTable[119]});
		presets.add(new String[] {strTable[92], strTable[88], strTable[70]});
		presets.add(new String[] {strTable[100], strTable[128], strTable[20]});
		presets.add(new String[] {strTable[49], strTable[83], strTable[30]});
	}

	/**
	 * The object handed to show; collectCredentials changes and returns this same instance rather
	 * than a new one.
	 */
	private final Credentials credentials;

	/**
	 * Static, so it is shared by every dialog for as long as the class is loaded; the shown code
	 * only adds entries and never removes them.
	 */
	private static final Map<String, char[]> passwordCache = new HashMap<String, char[]>();

	private final JTextField hostField;
	private final JTextField userField;
	private final JTextField schemaField;
	private final JTextField pathField;
	private final JTextField nameField;
	private final JTextField tagField;
	private final JPasswordField passwordField;
	private final JTextField optionsField;

	/**
	 * Returns null rather than throwing when the dialog is confirmed but name, host or user is
	 * empty. A cancelled frame raises ConnectionException instead. c.getName() must not be null.
	 */
	static Credentials show(final Credentials c, final String title, final GraphicsConfiguration gc) throws ConnectionException {
		final ConnectionDialog cd = new ConnectionDialog(c);
		final DialogFrame frame = new DialogFrame(Messages.ownerFor(gc), title);
		// The same condition puts the constructor in edit mode, so the preset menu appears only
		// when the name and user fields it fills are on screen.
		if (c.getName().isEmpty())
			frame.setJMenuBar(buildMenuBar(cd));
		frame.setContentPane(cd);
		frame.pack();
		WindowUtils.placeOnScreen(frame);
		frame.setVisible(true);

		if (frame.wasCancelled())
			throw new ConnectionException();

		return cd.collectCredentials();
	}

	/**
	 * The first menu gets one item per preset, with the dialog as listener. The second holds the
	 * reset and clear actions, which are wired through their own Action objects and not through
	 * actionPerformed.
	 */
	private static JMenuBar buildMenuBar(final ConnectionDialog cd) {
		final JMenuBar result = new JMenuBar();
		JMenu settings;
		settings = new JMenu(Messages.translate(strTable[48]));
		result.add(settings);
		for (final String[] preset : presets)
			settings.add(createPresetItem(preset[0], cd));
		settings = new JMenu(Messages.translate(strTable[37]));
		result.add(settings);
		settings.add(new JMenuItem(new ResetPresetAction(cd)));
		settings.add(new JMenuItem(new ClearFieldsAction(cd)));
		return result;
	}

	/**
	 * With no action command set, a Swing menu item reports its text as the command, so
	 * actionPerformed can match the event against this label.
	 */
	private static JMenuItem createPresetItem(final String label, final ConnectionDialog listener) {
		final JMenuItem item = new JMenuItem(label);
		item.addActionListener(listener);
		return item;
	}

	private ConnectionDialog(final Credentials c) {
		// Name, host and user get a preferred width of 50 columns; the other fields use Swing's
		// default width.
		this.hostField = new JTextField(50);
		this.userField = new JTextField(50);
		this.schemaField = new JTextField();
		this.pathField = new JTextField();
		this.nameField = new JTextField(50);
		this.tagField = new JTextField();
		this.passwordField = new JPasswordField();
		this.optionsField = new JTextField();

		this.credentials = c;

		// a connection without a name is new, so name, host and user are editable
		final boolean edit = c.getName().isEmpty();

		// The name, host, user, schema and path fields all follow one rule: a non-empty value from
		// the Credentials wins, otherwise the stored preference is used with a fallback default.
		if (!c.getName().isEmpty())
			this.nameField.setText(c.getName());
		else {
			nameField.setText(PreferenceStore.getValue(strTable[11], strTable[44]));
		}

		if (!c.getHost().isEmpty())
			this.hostField.setText(c.getHost());
		else {
			hostField.setText(PreferenceStore.getValue(strTable[115], ""));
		}

		if (!c.getUser().isEmpty())
			this.userField.setText(c.getUser());
		else {
			userField.setText(PreferenceStore.getValue(strTable[9], strTable[27]));
		}

		if (!c.getSchema().isEmpty())
			this.schemaField.setText(c.getSchema());
		else {
			schemaField.setText(PreferenceStore.getValue(strTable[74], strTable[39]));
		}

		if (!c.getPath().isEmpty())
			this.pathField.setText(c.getPath());
		else {
			pathField.setText(PreferenceStore.getValue(strTable[12], EditionConfig.getModeLabel()));
		}

		// This must run before the password lookup below, because credentialKey reads the user,
		// schema and tag fields and would build a wrong key if they were still blank.
		this.tagField.setText(c.getTag());
		{
			// Null means no password was supplied. An empty but non-null array is used as it is
			// and skips the cache, and an empty cached array is ignored.
			char[] pw = c.getPassword();
			if (pw != null)
				this.passwordField.setText(String.valueOf(pw));
			else {
				pw = passwordCache.get(credentialKey());
				if ((pw != null) && (pw.length > 0))
					this.passwordField.setText(String.valueOf(pw));
			}
		}

		this.optionsField.setText(c.getOptions());

		this.hostField.addMouseListener(new FieldMouseListener(this, null));

		// In view mode name, host and user are replaced by one read-only label, but their fields
		// still hold the preloaded text, which collectCredentials reads and writes back.
		if (edit) {
			addField(Messages.translate(strTable[125]), this.nameField);
			addField(strTable[45], this.hostField);
			addField(strTable[102], this.userField);
		} else {
			final JLabel label = new JLabel();
			label.setText(c.toString());
			addField(strTable[114], label);
		}
		addField(strTable[68], this.schemaField);
		addField(strTable[17], this.pathField);
		addField(Messages.translate(strTable[29]), this.tagField);
		addField(Messages.translate(strTable[76]), this.passwordField);
		addField(Messages.translate(strTable[42]), this.optionsField);

		this.passwordField.requestFocus();
	}

	/**
	 * Goes through canonicalProtocol, so an unrecognised protocol also logs an error here.
	 */
	static boolean isKnownScheme(String protocol) {
		return strTable[2].equals(canonicalProtocol(protocol));
	}

	/**
	 * Same lookup as isKnownScheme, compared against a different table entry.
	 */
	static boolean isAltScheme(final String protocol) {
		return strTable[124].equals(canonicalProtocol(protocol));
	}

	/**
	 * Built from the current field text, so it follows the user's edits. Host and name are not
	 * part of it: two connections with the same user, schema and tag but different hosts share one
	 * cached password.
	 */
	private String credentialKey() {
		return String.format(strTable[43], this.userField.getText(), this.schemaField.getText(), this.tagField.getText());
	}

	/**
	 * Prefixes are tested in order and the first match wins, so a short prefix placed before a
	 * longer one that starts with it would hide the longer one. Null or empty input returns ""
	 * without logging; any other unmatched input logs an error and also returns "".
	 */
	static String canonicalProtocol(final String protocol) {
		final String p;
		if (protocol == null || protocol.isEmpty())
			return "";
		p = protocol.toLowerCase();
		if (startsWithIgnoreCase(p, strTable[58]))
			return strTable[78];
		if (startsWithIgnoreCase(p, strTable[33]))
			return strTable[95];
		if (startsWithIgnoreCase(p, strTable[97]))
			return strTable[116];
		if (startsWithIgnoreCase(p, strTable[71]))
			return strTable[40];
		if (startsWithIgnoreCase(p, strTable[123]))
			return strTable[65];
		if (startsWithIgnoreCase(p, strTable[19]))
			return strTable[4];
		if (startsWithIgnoreCase(p, strTable[118]))
			return strTable[105];
		if (startsWithIgnoreCase(p, strTable[81]))
			return strTable[63];
		if (startsWithIgnoreCase(p, strTable[111]))
			return strTable[6];
		if (startsWithIgnoreCase(p, strTable[106]))
			return strTable[41];
		if (startsWithIgnoreCase(p, strTable[104]))
			return strTable[22];
		if (startsWithIgnoreCase(p, strTable[90]))
			return strTable[108];
		if (startsWithIgnoreCase(p, strTable[24]))
			return strTable[31];
		if (startsWithIgnoreCase(p, strTable[15]))
			return strTable[60];
		if (startsWithIgnoreCase(p, strTable[56]))
			return strTable[112];
		if (startsWithIgnoreCase(p, strTable[64]))
			return strTable[77];
		LogWindow.logLine(LogLevel.ERROR, strTable[54] + p);
		return "";
	}

	/**
	 * Tests the same prefix indexes in the same order as canonicalProtocol and logs the same
	 * message, so both methods choose the same branch for any protocol; add a protocol to both
	 * lists together.
	 */
	static Collection<String> featuresFor(final String protocol) {
		final String p;
		if (protocol == null || protocol.isEmpty())
			return Collections.emptySet();
		p = protocol.toLowerCase();
		if (startsWithIgnoreCase(p, strTable[58]))
			return DialectFeatures.getStandardFeatures();
		if (startsWithIgnoreCase(p, strTable[33]))
			return DialectFeatures.getStandardFeatures();
		if (startsWithIgnoreCase(p, strTable[97]))
			return DialectFeatures.getBasicFeatures();
		if (startsWithIgnoreCase(p, strTable[71]))
			return DialectFeatures.getExtendedFeatures();
		if (startsWithIgnoreCase(p, strTable[123]))
			return DialectFeatures.getExtendedFeatures();
		if (startsWithIgnoreCase(p, strTable[19]))
			return DialectFeatures.getCompactFeatures();
		if (startsWithIgnoreCase(p, strTable[118]))
			return DialectFeatures.getFullFeatures();
		if (startsWithIgnoreCase(p, strTable[81]))
			return DialectFeatures.getLegacyFeatures();
		if (startsWithIgnoreCase(p, strTable[111]))
			return DialectFeatures.getModernFeatures();
		if (startsWithIgnoreCase(p, strTable[106]))
			return DialectFeatures.getSharedFeatures();
		if (startsWithIgnoreCase(p, strTable[104]))
			return DialectFeatures.getSharedFeatures();
		if (startsWithIgnoreCase(p, strTable[90]))
			return DialectFeatures.getMinimalFeatures();
		if (startsWithIgnoreCase(p, strTable[24]))
			return DialectFeatures.getPortableFeatures();
		if (startsWithIgnoreCase(p, strTable[15]))
			return DialectFeatures.getPortableFeatures();
		if (startsWithIgnoreCase(p, strTable[56]))
			return DialectFeatures.getServerFeatures();
		if (startsWithIgnoreCase(p, strTable[64]))
			return DialectFeatures.getServerFeatures();
		LogWindow.logLine(LogLevel.ERROR, strTable[54] + p);
		return Collections.emptySet();
	}

	/**
	 * Uses its own prefix list and its own error message, so which branch matches here does not
	 * have to line up with canonicalProtocol or featuresFor.
	 */
	static Map<String, String> settingsFor(final String protocol) {
		final String p;
		if (protocol == null || protocol.isEmpty())
			return Collections.emptyMap();
		p = protocol.toLowerCase();
		if (startsWithIgnoreCase(p, strTable[84]))
			return DialectMaps.getBaseMap();
		if (startsWithIgnoreCase(p, strTable[28]))
			return DialectMaps.getDefaultMap();
		if (startsWithIgnoreCase(p, strTable[96]))
			return DialectMaps.getCompactMap();
		if (startsWithIgnoreCase(p, strTable[5]))
			return DialectMaps.getShortMap();
		if (startsWithIgnoreCase(p, strTable[38]))
			return DialectMaps.getShortMap();
		if (startsWithIgnoreCase(p, strTable[107]))
			return DialectMaps.getReverseMap();
		if (startsWithIgnoreCase(p, strTable[47]))
			return DialectMaps.getWebMap();
		if (startsWithIgnoreCase(p, strTable[55]))
			return DialectMaps.getAltMap();
		if (startsWithIgnoreCase(p, strTable[86]))
			return DialectMaps.getFallbackMap();
		if (startsWithIgnoreCase(p, strTable[82]))
			return DialectMaps.getLegacyMap();
		if (startsWithIgnoreCase(p, strTable[46]))
			return DialectMaps.getLegacyMap();
		if (startsWithIgnoreCase(p, strTable[7]))
			return DialectMaps.getCompatMap();
		if (startsWithIgnoreCase(p, strTable[25]))
			return DialectMaps.getJdbcMap();
		if (startsWithIgnoreCase(p, strTable[127]))
			return DialectMaps.getJdbcMap();
		if (startsWithIgnoreCase(p, strTable[53]))
			return DialectMaps.getPlainMap();
		if (startsWithIgnoreCase(p, strTable[117]))
			return DialectMaps.getPlainMap();
		LogWindow.logLine(LogLevel.ERROR, strTable[99] + p);
		return Collections.emptyMap();
	}

	/**
	 * Only the prefix is lowercased here, so the value must already be lowercase; all three
	 * callers lowercase the protocol before calling.
	 */
	private static boolean startsWithIgnoreCase(final String value, final String prefix) {
		return value.startsWith(prefix.toLowerCase());
	}

	/**
	 * If name, host or user is empty it returns null before saving anything. Otherwise it stores
	 * the fields as preferences, caches the password and copies every field into the held
	 * Credentials.
	 */
	public Credentials collectCredentials() {
		String text = this.nameField.getText();
		if ((text == null) || text.isEmpty())
			return null;

		text = this.hostField.getText();
		if ((text == null) || text.isEmpty())
			return null;

		text = this.userField.getText();
		if ((text == null) || text.isEmpty())
			return null;

		final String schema = this.schemaField.getText();
		final String path = this.pathField.getText();
		final String tag = this.tagField.getText();
		final String alias = this.nameField.getText();
		final String options = this.optionsField.getText();

		PreferenceStore.setValue(strTable[50], alias);
		PreferenceStore.setValue(strTable[35], this.hostField.getText());
		PreferenceStore.setValue(strTable[26], this.userField.getText());
		PreferenceStore.setValue(strTable[110], schema);
		PreferenceStore.setValue(strTable[120], path);
		PreferenceStore.setValue(strTable[62], tag);
		PreferenceStore.setValue(strTable[10], this.optionsField.getText());

		// The cache key is computed now from the final user, schema and tag, and the same array
		// reference goes to both the cache and the Credentials.
		final char[] password = this.passwordField.getPassword();
		passwordCache.put(credentialKey(), password);

		this.credentials.setName(alias);
		this.credentials.setHost(this.hostField.getText());
		this.credentials.setUser(this.userField.getText());
		this.credentials.setSchema(schema);
		this.credentials.setPath(path);
		this.credentials.setTag(tag);
		this.credentials.setPassword(password);
		this.credentials.setOptions(options);

		return this.credentials;
	}

	/**
	 * There is no break, so every preset whose label matches is applied in list order and the last
	 * one wins. Only the name and user fields are set.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		final String command = e.getActionCommand();
		for (final String[] preset : presets) {
			if (preset[0].equals(command)) {
				this.nameField.setText(preset[1]);
				this.userField.setText(preset[2]);
			}
		}
	}

	/**
	 * These package-level accessors return the live fields, so any text a caller sets there is
	 * what collectCredentials will read and store.
	 */
	static JTextField getHostField(final ConnectionDialog dialog) {
		return dialog.hostField;
	}

	static JTextField getNameField(final ConnectionDialog dialog) {
		return dialog.nameField;
	}

	static JTextField getUserField(final ConnectionDialog dialog) {
		return dialog.userField;
	}

	static JTextField getSchemaField(final ConnectionDialog dialog) {
		return dialog.schemaField;
	}

	static JTextField getPathField(final ConnectionDialog dialog) {
		return dialog.pathField;
	}

	static JTextField getTagField(final ConnectionDialog dialog) {
		return dialog.tagField;
	}

	static JTextField getOptionsField(final ConnectionDialog dialog) {
		return dialog.optionsField;
	}
}
