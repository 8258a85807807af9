package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FileSelectionPanel
{
	private static final String[] strings;
	private final Set<File> files;
	private final FileGroups groups;
	private final Map<AbstractButton, FileEntry2> buttonEntries;
	private JPanel panel;
	private Collection<File> selectedFiles;

	static
	{
		String[] array = new String[12];
		int index = 0;

		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 17;
		boolean secondPart = false;

		// Each chunk is prefixed by its length; a second data block follows the first.
		while (true)
		{
			if (data.isEmpty()) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int ci = 0;
			do
			{
				int mask;
				switch (ci % 7)
				{
					case 0:
						mask = 75;
						break;
					case 1:
						mask = 22;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 36;
						break;
					case 5:
						mask = 123;
						break;
					default:
						mask = 12;
						break;
				}
				chars[ci] = (char) (chars[ci] ^ (key ^ mask));
				ci++;
			}
			while (ci < chars.length);

			array[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0006';
			pos = -1;
			key = 121;
			secondPart = true;
		}

		strings = array;
	}

	public FileSelectionPanel(File currentFile, GraphicsConfiguration configuration)
	{
		String[] strs = Node2.getSharedStrings();

		files = new HashSet<>();
		groups = new FileGroups(null);
		String[] arr = strs;
		buttonEntries = new HashMap<>();

		scanFiles(currentFile, configuration);

		if (groups.count() == 0) return;

		panel = new JPanel(new GridPanelLayout(4, 2));
		panel.setBackground(Color.WHITE);
		for (String groupName : groups.groupNames())
		{
			List<FileEntry2> entries = groups.get(groupName);
			if (entries.size() == 1)
			{
				addFileCheckBox(panel, entries.get(0));
				if (arr != null) addFileGroup(panel, groupName, entries);
			}
			else
			{
				addFileGroup(panel, groupName, entries);
			}
			if (arr != null) break;
		}
	}

	private void scanFiles(File currentFile, GraphicsConfiguration configuration)
	{
		String[] strs = Node2.getSharedStrings();

		for (String[] attr : Messages.entries())
		{
			String key = attr[0];
			String val = attr[1];

			if (key.equalsIgnoreCase(strings[5]) && strs == null)
			{
				continue;
			}
			if (key.startsWith(strings[7]))
			{
				File f = resolveFile(currentFile, val);
				recordFile(f, configuration);
			}
			if (key.equals(strings[11]) && val.toLowerCase().endsWith(strings[4]))
			{
				File f = resolveFile(currentFile, val);
				recordFile(f, configuration);
			}
			if (strs != null) break;
		}
	}

	private File resolveFile(File currentFile, String value)
	{
		File file = new File(value);
		return currentFile != null
				&& !file.isAbsolute()
				? new File(currentFile, value)
				: file;
	}

	public boolean isSelected(File file)
	{
		return getSelectedFiles().contains(file);
	}

	public Collection<File> getSelectedFiles()
	{
		String[] strs = Node2.getSharedStrings();
		if (selectedFiles == null)
		{
			selectedFiles = new ArrayList<>();

			for (Map.Entry<AbstractButton, FileEntry2> entry : buttonEntries.entrySet())
			{
				AbstractButton button = entry.getKey();
				FileEntry2 details = entry.getValue();

				if (button.isSelected())
				{
					selectedFiles.add(details.file);
				}
				if (strs != null) break;
			}
		}
		return selectedFiles;
	}

	private void addFileCheckBox(JPanel panel, FileEntry2 details)
	{
		JCheckBox checkBox = new JCheckBox(details.label);
		checkBox.setBackground(Color.WHITE);
		checkBox.setSelected(true);
		panel.add(checkBox);
		buttonEntries.put(checkBox, details);
	}

	private void addFileGroup(JPanel panel, String groupName, List<FileEntry2> entries)
	{
		panel.add(new JLabel(String.format(strings[10], groupName)));

		String[] strs = Node2.getSharedStrings();
		ButtonGroup buttonGroup = new ButtonGroup();

		String[] arr = strs;
		JRadioButton noGroupButton = new JRadioButton(Messages.text(strings[8]));
		noGroupButton.setBackground(Color.WHITE);
		buttonGroup.add(noGroupButton);
		addRadioRow(panel, noGroupButton);

		for (FileEntry2 entry : entries)
		{
			JRadioButton radioButton = new JRadioButton(entry.label);
			radioButton.setBackground(Color.WHITE);
			buttonGroup.add(radioButton);
			radioButton.setSelected(true);
			addRadioRow(panel, radioButton);
			buttonEntries.put(radioButton, entry);
			if (arr != null) break;
		}
	}

	private void addRadioRow(JPanel panel, JRadioButton button)
	{
		JPanel row = new JPanel(new FlowLayout(0));
		row.setBackground(Color.WHITE);
		row.add(Box.createHorizontalStrut(10));
		row.add(button);
		panel.add(row);
	}

	private void recordFile(final File file, final GraphicsConfiguration configuration)
	{
		if (files.contains(file)) return;
		files.add(file);
		final String fileName = file.getName();
		if (!file.exists())
		{
			ErrorDialogs.showFileMessage(strings[2], file);
			return;
		}

		Map<String, NodeFilter2> filters = new HashMap<>();
		filters.put(strings[6], (NodeFilter2) node -> {
			String name = node.getAttributeOr(strings[0], (String) null);
			if (name == null)
			{
				name = node.getAttributeOr("", strings[9]);
			}
			if (name == null)
			{
				ErrorDialogs.showWarningOnScreen(configuration, Messages.text(strings[3]), fileName);
				return false;
			}
			String value = node.outerHtml();
			groups.add(name, new FileEntry2(name, value, file, null));
			return false;
		});
		filters.put(strings[1], (NodeFilter2) node -> false);

		try
		{
			HtmlParser.parse(fileName, new EncryptedFile(file).openInputStream(configuration), filters);
		}
		catch (Exception e)
		{
			ErrorDialogs.reportExceptionOnScreen(configuration, fileName, new BundleException());
		}
	}
}
