package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/*
 * Service class for file chooser operations.
 */
public class FileChooser {
	private ConfirmAction source;				// current source
	private File directory;						// last used directory
	private FileChooserDialog fileChooser;		// chooser to open or save sources and pick existing files
	private FileChooserDialog exportChooser;	// chooser for the per-source file dialogs
	
	private static final String strings[];

	static {
		// decode the string table
		String[] decoded = new String[24];
		int count = 0;
		String data = "";
		int length = data.length();
		char partLength = '\u0007';
		int index = -1;
		int key = 40;
		boolean lastBlock = false;
		while (true) {
			if (data.isEmpty()) break;
			index++;
			decoded[count++] = decode(data.substring(index, index + partLength), key);
			index += partLength;
			if (index < length) {
				partLength = data.charAt(index);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			length = data.length();
			partLength = '\r';
			index = -1;
			key = 51;
			lastBlock = true;
		}
		strings = decoded;
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			if (part.isEmpty()) return part;
			int mask;
			switch (i % 7) {
			case 0:
				mask = 12;
				break;
			case 1:
				mask = 18;
				break;
			case 2:
				mask = 21;
				break;
			case 3:
				mask = 16;
				break;
			case 4:
				mask = 120;
				break;
			case 5:
				mask = 80;
				break;
			default:
				mask = 68;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	/* 
	 * Open a source chooser in the specified directory.
	 */
	public static FileChooser open(File directory, GraphicsConfiguration gc) {
		try {
			return new FileChooser(directory, gc);
		} catch (IOException e) {
			ErrorDialogs.reportExceptionOnScreen(gc, "", e);
			return null;
		}
	}
	
	private FileChooser(File directory, GraphicsConfiguration gc) throws IOException {
		super();
		this.directory = directory;
		if (this.fileChooser == null)
			this.fileChooser = new FileChooserDialog(this.directory);
		this.fileChooser.setCurrentDirectory(this.directory);
		this.source = FileDocument.openDialog(Messages.chooserOwner(gc), this.fileChooser);
		this.directory = this.fileChooser.getCurrentDirectory();
		if (this.directory != null) {
			PreferenceStore.setValue(strings[15], this.directory.getCanonicalPath());
		}
	}
	
	/*
	 * Construct with the remembered directory.
	 */
	public FileChooser() {
		super();
		String path = PreferenceStore.getValue(strings[15], null);
		if (path != null && !path.isEmpty()) {
			this.directory = new File(path);
		}
		if (this.directory == null
		|| !this.directory.exists() || !this.directory.isDirectory()) {
			this.directory = Messages.defaultDirectory();
		}
	}
	
	/*
	 * Construct with specified source.
	 */
	public FileChooser(ConfirmAction source) {
		this();
		this.source = source;
		if (source.getClass() == FileDocument.class) {
			this.directory = ((FileDocument)this.source).getFile().getParentFile();
		}
	}
	
	static FileChooser fromSettings(String key) {
		Messages[] osKey = AppLog.getRowStyles();
		try {
			ConfirmAction source = null;
			String type = PreferenceStore.getValueInNode(key, strings[1], strings[20]);
			boolean found = false;
			if (type.equals(strings[13])) {
				source = FileDocument.fromPath(key);
				// the file source is only taken while no row styles are set
				found = osKey == null;
			}
			if (!found) {
				if (!type.equals(strings[4])) {
					return null;
				}
				if (!PlatformFilter.isAltEnabled()) {
					return null;
				}
				source = FolderDocument.fromPath(key);
				if (osKey != null) {
					return null;
				}
			}
			if (source == null)
				return null;
			return new FileChooser(source);
		} catch (Exception e) {
			ErrorDialogs.reportError(strings[14] + key + "", (Throwable) e);
			return null;
		}
	}

	/* 
	 * Pass a path on to the current source.
	 */
	void setPath(String altPath) {
		if (this.source != null) {
			this.source.setMessage(altPath);
		}
	}

	/* 
	 * Let the user choose a source to open (0: file, 1: folder).
	 */
	public ConfirmAction selectSource(int type, GraphicsConfiguration gc) throws IOException, ConnectionException {
		if (0 == type) {
			if (this.fileChooser == null) {
				this.fileChooser = new FileChooserDialog(this.directory);
			}
			this.fileChooser.setCurrentDirectory(this.directory);
			ConfirmAction source = FileDocument.openDialog(Messages.chooserOwner(gc), this.fileChooser);
			this.directory = this.fileChooser.getCurrentDirectory();
			if (this.directory != null) {
				PreferenceStore.setValue(strings[22], this.directory.getCanonicalPath());
			}
			return source;
		} else if (1 == type) {
			return FolderDocument.chooseFolder(gc);
		}
		return null;
	}

	/* 
	 * Let the user choose a source to save to (0: file, 1: folder).
	 */
	public ConfirmAction selectSourceNamed(int type, String defaultFileName, GraphicsConfiguration gc) throws IOException, ConnectionException {
		if (0 == type) {
			if (this.fileChooser == null) {
				this.fileChooser = new FileChooserDialog(this.directory);
			}
			if (this.source != null && this.source instanceof FileDocument) {
				this.fileChooser.setSelectedFile(((FileDocument)this.source).getFile());
			}
			ConfirmAction source = FileDocument.saveDialog(Messages.chooserOwner(gc), this.fileChooser);
			this.directory = this.fileChooser.getCurrentDirectory();
			if (this.directory != null) {
				PreferenceStore.setValue(strings[15], this.directory.getCanonicalPath());
			}
			return source;
		} else if (1 == type) {
			return FolderDocument.chooseFolderNamed(defaultFileName, gc);
		}
		return null;
	}
	
	/*
	 * Use file chooser to pick an existing file.
	 */
	public File exportFile(Workspace source, String description, String extension, String altPathKey, GraphicsConfiguration gc) throws IOException {
		if (this.fileChooser == null) {
			this.fileChooser = new FileChooserDialog(this.directory);
		}
		this.fileChooser.resetFilters();
		ExtensionFileFilter.installFilter(this.fileChooser, extension, altPathKey);
		this.fileChooser.setTitle(String.format(strings[0], description, Messages.resolve(strings[16])));
		String file = PreferenceStore.getValueFor(source, strings[6]+altPathKey, null);
		if (file != null) {
			this.fileChooser.setSelectedFile(new File(file));
		}
		int result = this.fileChooser.showOpenDialog(Messages.chooserOwner(gc));
		if (result != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File out = this.fileChooser.getSelectedFile();
		if (out == null || !out.exists()) {
			return null;
		}
		PreferenceStore.setValueFor(source, strings[12]+altPathKey, out.getCanonicalPath());
		return out;
	}
	
	/*
	 * Use file chooser to save file.
	 */
	public File saveFile(Workspace source, String defaultName, GraphicsConfiguration gc) throws IOException {
		Messages[] rowStyles = AppLog.getRowStyles();
		String parent = PreferenceStore.getSubValueFor(source, strings[3], strings[17], null);
		File directory = (parent != null || rowStyles != null)? new File(parent) : this.directory;
		if (this.exportChooser == null) {
			this.exportChooser = new FileChooserDialog(directory);
		}
		this.exportChooser.resetFilters();
		int p = defaultName.lastIndexOf('.');
		if (p > 0) {
			String suffix = defaultName.substring(p + 1);
			if (!suffix.isEmpty()) {
				this.exportChooser.addFileFilter(new ExtensionFileFilter(suffix));
			}
		}
		File defaultDocument = new File(directory, defaultName);
		this.exportChooser.setSelectedFile(defaultDocument);
		String title = String.format(strings[0], Messages.resolve(strings[3]), Messages.resolve(strings[9]));
		this.exportChooser.setTitle(title);
		while (this.exportChooser.showSaveDialog(Messages.chooserOwner(gc)) == JFileChooser.APPROVE_OPTION) {
			File choice = this.exportChooser.getSelectedFile();
			if (choice == null) {
				return null;
			}
			if (choice.exists()) {
				int dialogResult = JOptionPane.showConfirmDialog(
					Messages.dialogOwner(gc),
					Messages.format(strings[11], choice.getName()),
					title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE
				);
				if (dialogResult == JOptionPane.NO_OPTION) {
					choice = null;
				} else if (dialogResult != JOptionPane.YES_OPTION) {
					return null;
				}
			}
			if (choice != null) {
				File parentNext = choice.getParentFile();
				PreferenceStore.setSubValueFor(source, strings[3], strings[17], parentNext.getCanonicalPath());
				return choice;
			}
		}
		return null;
	}

	/*
	 * Use file chooser to pick an existing file, without asking to overwrite.
	 */
	public File saveFileQuiet(Workspace source, String defaultName, GraphicsConfiguration gc) throws IOException {
		Messages[] rowStyles = AppLog.getRowStyles();
		String parent = PreferenceStore.getSubValueFor(source, strings[3], strings[17], null);
		File directory = (parent != null || rowStyles != null)? new File(parent) : this.directory;
		if (this.exportChooser == null) {
			this.exportChooser = new FileChooserDialog(directory);
		}
		this.exportChooser.resetFilters();
		int p = defaultName.lastIndexOf('.');
		if (p > 0) {
			String suffix = defaultName.substring(p + 1);
			if (!suffix.isEmpty()) {
				this.exportChooser.addFileFilter(new ExtensionFileFilter(suffix));
			}
		}
		File defaultDocument = new File(directory, defaultName);
		this.exportChooser.setSelectedFile(defaultDocument);
		String title = Messages.resolve(strings[3]) + strings[7];
		this.exportChooser.setTitle(title);
		int result = this.exportChooser.showOpenDialog(Messages.chooserOwner(gc));
		if (result != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File out = this.exportChooser.getSelectedFile();
		if (out == null || !out.exists()) {
			return null;
		}
		File parentNext = out.getParentFile();
		PreferenceStore.setSubValueFor(source, strings[3], strings[17], parentNext.getCanonicalPath());
		return out;
	}

	/*
	 * Use file chooser to save file.
	 */
	public File promptForFile(Workspace source, GraphicsConfiguration gc) throws IOException {
		Messages[] rowStyles = AppLog.getRowStyles();
		String parent = PreferenceStore.getSubValueFor(source, strings[18], strings[10], null);
		File directory = (parent != null || rowStyles != null)? new File(parent) : this.directory;
		if (this.exportChooser == null) {
			this.exportChooser = new FileChooserDialog(directory);
		}
		this.exportChooser.resetFilters();
		this.exportChooser.addFileFilter(new ImageFileFilter(null));
		String title = String.format(strings[21], Messages.resolve(strings[8]), Messages.resolve(strings[2]));
		this.exportChooser.setTitle(title);
		String latest = PreferenceStore.getValueFor(source, strings[5], null);
		if (latest != null) {
			this.exportChooser.setSelectedFile(new File(latest));
		}
		while (this.exportChooser.showSaveDialog(Messages.chooserOwner(gc)) == JFileChooser.APPROVE_OPTION) {
			File choice = this.exportChooser.getSelectedFile();
			if (choice == null) {
				return null;
			}
			if (choice.exists()) {
				int dialogResult = JOptionPane.showConfirmDialog(
						Messages.dialogOwner(gc),
						Messages.format(strings[23], choice.getName()),
						title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE
						);
				if (dialogResult == JOptionPane.NO_OPTION) {
					choice = null;
				} else if (dialogResult != JOptionPane.YES_OPTION) {
					return null;
				}
			}
			if (choice != null) {
				PreferenceStore.setValueFor(source, strings[19], choice.getCanonicalPath());
				return choice;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return this.source == null ? "" : this.source.toString();
	}
	
	public ConfirmAction getSource() {
		return this.source;
	}
	
	public void setSource(ConfirmAction source) {
		this.source = source;
	}
	
	public File getDirectory() {
		return this.directory;
	}
	
}
