package app.tree;

import java.util.Objects;

/** Class ResourceKey combines a {@link TreeNode5} and a
 * {@link TreeItem} into one key. */

class ResourceKey {

	private final TreeNode5	first;
	private final TreeItem		second;
	private final int hash;
	private static final String[] strings = unpack("", 18, 112, new String[2]);

	/**
	 * Decodes a packed string table: each chunk is preceded by its length
	 * (the first length is given), and every character is XORed with the key
	 * and a mask cycled by character position.
	 */
	private static String[] unpack(String packed, int length, int key, String[] out) {
		int[] mask = {21, 112, 24, 23, 63, 66, 7};
		int count = 0;
		int start = 0;
		while (true) {
			if (packed.isEmpty()) return out;
			char[] chars = packed.substring(start, start + length).toCharArray();
			for (int j = 0; j < chars.length; j++)
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			out[count++] = new String(chars).intern();
			start += length;
			if (start >= packed.length())
				return out;
			length = packed.charAt(start++);
		}
	}

	static ResourceKey create(ResourcePath path) {
		if (path.getHeaderContent() != null)
			return new ResourceKey(path.getEntity(), path.getHeaderContent());
		else if (path.getBinaryContent() != null)
			return new ResourceKey(path.getEntity(), path.getBinaryContent());
		else return null;
	}


	/** Produces a ResourceKey. */
	public ResourceKey(TreeNode5 e, TreeItem h) {
		if (TreeNode5.isSpecialNode(e))		AppLog.printPair(strings[0], e);
		first = e;
		second = h;
		int h1 = ((first != null) ? first.hashCode() : 0);
		int h2 = ((second != null) ? second.hashCode() : 0);
		hash = 31*h1 + h2;
	}

	@Override
	public String toString() {
		return String.format(strings[1], first.getName(), second.getIdentifier());
	}
	ResourceKey(EdgeKey k) {
		this(k.getColumn(), k.getItem());
	}
	ResourceKey(LinkKey k) {
		this(k.getColumn(), k.getItem());
	}
	ResourceKey(IndexRecord r, TreeItem h) {
		this(r.getColumn(), h);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass()) return false;

		ResourceKey that = (ResourceKey) o;
		return Objects.equals(first, that.first) && Objects.equals(second, that.second);
	}

	@Override
	public int hashCode() {
		return hash;
	}


	TreeNode5 getFirst() {
		return first;
	}

	TreeItem getSecond() {
		return second;
	}

}
