/*
 * Loads a zip bundle by extracting it into a temporary directory, reading a manifest and an index
 * file from a metadata subdirectory, and then loading one numbered file per entry that the index
 * registered. An EntryHandler registered on a Parser is handed this bundle while the index is
 * parsed, and the entries list is then walked in order to load each NodeTree. The temporary
 * directory is deleted as soon as open returns or fails, so all file reading has to finish inside
 * the private constructor.
 */
package app.tree;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipBundle {

	/**
	 * Stays null for bundles made with the public constructor; for opened bundles it points at the
	 * extraction directory, which open has already deleted by the time the bundle is returned.
	 */
	private File dir;

	private final Manifest manifest;
	/**
	 * List position matters: the entry at index i is loaded from the file numbered i + 1.
	 */
	private final List<NodeTree> entries = new ArrayList<>();
	private static final String[] names;

	// builds the name table from two encoded blobs of length-prefixed parts
	static {
		String[] table = new String[8];
		int count = 0;
		String blob = "";
		int partLength = 22;
		int index = -1;
		while (true) {
			if (blob.isEmpty()) break;
			index++;
			table[count++] = decode(blob.substring(index, index + partLength), 112);
			index += partLength;
			if (index >= blob.length())
				break;
			partLength = blob.charAt(index);
		}
		blob = "";
		partLength = 10;
		index = -1;
		while (true) {
			if (blob.isEmpty()) break;
			index++;
			table[count++] = decode(blob.substring(index, index + partLength), 39);
			index += partLength;
			if (index >= blob.length())
				break;
			partLength = blob.charAt(index);
		}
		names = table;
	}

	private static String decode(String part, int seed) {
		int[] key = {59, 98, 95, 123, 74, 107, 118};
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			if (part.isEmpty()) return part;
			chars[i] = (char) (chars[i] ^ (seed ^ key[i % 7]));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public ZipBundle() {
		this.manifest = new Manifest();
	}

	/**
	 * The manifest is read before the entries, and both come from the metadata subdirectory of the
	 * extracted tree.
	 */
	private ZipBundle(File dir) throws IOException, BundleException {
		this.dir = dir;
		File metaDir = new File(dir, names[4]);
		File manifestFile = new File(metaDir, names[2]);
		this.manifest = new Manifest(manifestFile);
		writeEntries(metaDir);
	}

	/**
	 * The index file is parsed first, and then each entry collected in entries is loaded from a
	 * file named by prefix, one-based position and suffix, so the second entry uses the number 2.
	 * A ParseException2 is converted into a BundleException.
	 */
	private void writeEntries(File metaDir) throws IOException, BundleException {
		try {
			File indexFile = new File(metaDir, names[1]);
			Parser p = new Parser();
			p.register(names[0], new EntryHandler(this));
			p.parse(indexFile);
			File entriesDir = new File(metaDir, names[6]);
			for (int i = 0; i < entries.size(); i++) {
				NodeTree bi = entries.get(i);
				File biFile = new File(entriesDir, names[3] + (i + 1) + names[5]);
				bi.loadFile(biFile);
			}
		} catch (ParseException2 ex) {
			throw new BundleException();
		}
	}

	/**
	 * Returns null without touching the file system when the path lacks the expected suffix.
	 * deleteOnExit is only a fallback; the finally block removes the extracted tree whether
	 * loading succeeds or throws.
	 */
	public static ZipBundle open(String path) throws IOException, BundleException {
		if (!path.endsWith(names[7]))
			return null;
		File tmpDir = Files.createTempDirectory(null).toFile();
		tmpDir.deleteOnExit();
		try {
			unzip(tmpDir, path);
			ZipBundle zb = new ZipBundle(tmpDir);
			return zb;
		}
		finally {
			deleteRecursively(tmpDir);
		}
	}

	/**
	 * Children are deleted before their parent because File.delete only removes empty directories;
	 * listFiles returns null for plain files, which ends the recursion.
	 */
	private static void deleteRecursively(File f) {
		if (f == null)
			return;
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteRecursively(c);
		f.delete();
	}

	public static ZipBundle openFile(File file) throws IOException, BundleException {
		return open(file.getAbsolutePath());
	}

	/**
	 * For entries whose name contains a '/', the parent directories are created first; each entry
	 * is then copied until read returns -1, which marks the end of the current entry rather than
	 * of the archive.
	 */
	private static void unzip(File dir, String zipFile) throws IOException {
		byte[] buffer = new byte[16768];
		FileInputStream fi = new FileInputStream(new File(zipFile));
		BufferedInputStream bi = new BufferedInputStream(fi);
		ZipInputStream zin = new ZipInputStream(bi);
		try {
			ZipEntry ze;
			while (null != (ze = zin.getNextEntry())) {
				String name = ze.getName();
				int ix = name.lastIndexOf('/');
				if (ix > 0) {
					String subDir = name.substring(0, ix);
					File ds = resolveEntry(dir, subDir);
					ds.mkdirs();
				}
				File bFile = resolveEntry(dir, ze.getName());
				FileOutputStream fout = new FileOutputStream(bFile);
				BufferedOutputStream buffBf = new BufferedOutputStream(fout, 16768);
				int len;
				while ((len = zin.read(buffer)) >= 0) {
					buffBf.write(buffer, 0, len);
				}
				buffBf.flush();
				buffBf.close();
			}
		}
		finally {
			try {
				zin.close();
				bi.close();
				fi.close();
			}
			catch (Exception ignored) {}
		}
	}

	/**
	 * Both paths are made canonical before comparing, so a name such as "../x" that resolves
	 * outside the directory is rejected with an IOException.
	 */
	private static File resolveEntry(File dir, String name) throws IOException {
		File base = dir.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath()))
			throw new IOException("Entry is outside of the target directory: " + name);
		return target;
	}

	/**
	 * Returns the live list, so changes made by callers are seen by this bundle.
	 */
	public List<NodeTree> getEntries() {
		return entries;
	}
}
