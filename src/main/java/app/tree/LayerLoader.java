/*
 * Collects named layers from bracketed text lines, attaches files to them by layer name, and
 * builds one ModuleResolver over all of them. parseLine fills the layer list, attachFiles then
 * adds files to each named layer's SourceIndex, and build creates and caches the resolver on its
 * first call. clear empties the list and drops the cached resolver so the next build starts over.
 */
package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayerLoader {
	private List<NameNode2> layers = new ArrayList<NameNode2>();
	/**
	 * Built lazily by build and reused until clear; layers parsed after the first build are not
	 * attached to it.
	 */
	private ModuleResolver compiled;

	/**
	 * Splits the list on colons; a name matching one reserved entry ignoring case is skipped, and
	 * an unknown name is reported and skipped. The layer's SourceIndex is created on first use.
	 */
	public void attachFiles(final String files, final File file) {
		final String hint = Node2.getActiveContext();
		for (final String ln : Splitter.split(files, ':')) {
			if (ln.equalsIgnoreCase(strings[2]) && hint == null) {
				continue;
			}
			final NameNode2 layer = findLayer(ln);
			if (layer == null) {
				LogWindow.reportUniqueMember(ln);
				if (hint == null) {
					continue;
				}
			}
			SourceIndex styleSet = layer.getAttachment();
			if (styleSet == null) {
				styleSet = new SourceIndex();
				layer.setAttachment(styleSet);
			}
			styleSet.addFile(file);
			if (hint != null) {
				break;
			}
		}
	}

	/**
	 * Exact, case-sensitive match, while containsLayer compares ignoring case.
	 */
	private NameNode2 findLayer(final String n) {
		final String flag = Node2.getActiveContext();
		for (final NameNode2 layer : layers) {
			if (layer.getPrimaryName().equals(n)) {
				return layer;
			}
			if (flag != null) {
				break;
			}
		}
		return null;
	}

	public SourceIndex getStyle(final NameNode2 layer) {
		return layer.getAttachment();
	}

	public ModuleResolver build() {
		final String path = Node2.getActiveContext();
		if (compiled == null) {
			compiled = new ModuleResolver();
			compiled.setName(Messages.get(strings[1]).toUpperCase());
			final Iterator<NameNode2> iterator = layers.iterator();
			while (true) {
				if (iterator.hasNext()) {
					final NameNode2 layer = iterator.next();
					compiled.attach(null, layer);
					if (path != null) {
						break;
					}
					if (path == null) {
						continue;
					}
				}
				compiled.getIndex();
				break;
			}
		}
		return compiled;
	}

	/**
	 * Expects the form "[name] role": "[base] main" gives name "base" and role "main". A line
	 * without ']' makes substring throw, which is reported rather than propagated.
	 */
	public void parseLine(final String ln) {
		try {
			final int a = ln.indexOf('[');
			final int b = ln.indexOf(']', a);
			final String name = ln.substring(a + 1, b).trim();
			final String role = ln.substring(b + 1).trim();
			// Names are unique ignoring case; a repeat is logged with the whole line and not
			// added.
			if (containsLayer(layers, name)) {
				LogWindow.logLine(LogLevel.ERROR, strings[0] + ln);
				return;
			}
			// Receives the cached resolver, which is null before the first build or after clear.
			final NameNode2 layer = new NameNode2(name, role, compiled);
			layers.add(layer);
		} catch (final Exception e) {
			ErrorDialogs.reportError(strings[3], e);
		}
	}

	private boolean containsLayer(final List<NameNode2> nm, final String n) {
		final String flag = Node2.getActiveContext();
		for (final NameNode2 nr : nm) {
			final boolean exist = nr.getPrimaryName().equalsIgnoreCase(n);
			if (flag != null) {
				return exist;
			}
			if (exist) {
				return true;
			}
			if (flag != null) {
				break;
			}
		}
		return false;
	}

	public void clear() {
		layers.clear();
		compiled = null;
	}
	
	private static final String[] strings;
	static {
		// decodes the two packed string tables
		final String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int length = data.length();
		char size = 10;
		int pos = -1;
		int key = 114;
		boolean lastTable = false;
		while (true) {
			if (data.isEmpty()) break;
			pos++;
			final char[] array = data.substring(pos, pos + size).toCharArray();
			int j = 0;
			do {
				final int mask;
				switch (j % 7) {
				case 0:
					mask = 89;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 21;
					break;
				}
				array[j] = (char) (array[j] ^ (key ^ mask));
				j++;
			} while (j < array.length);
			decoded[count++] = new String(array).intern();
			pos += size;
			if (pos < length) {
				size = data.charAt(pos);
				continue;
			}
			if (lastTable) {
				break;
			}
			data = "";
			length = data.length();
			size = 3;
			pos = -1;
			key = 68;
			lastTable = true;
		}
		strings = decoded;
	}
}
