/*
 * Base for selector nodes read from a node tree. parseFirst scans child elements in order and
 * returns the first that parseOne recognises. parseOne maps an element name, compared ignoring
 * case, to a selector subclass through the keyword table built in the static block. Subclasses
 * supply matches and the indented appendTo, which toString calls with indent 0, and evaluate
 * defaults to 0.
 */
package app.tree;

public abstract class Selector extends Evaluator {

	private static final String[] keywords;

	// decodes the keyword table from two packed blocks of length-prefixed chunks
	static {
		// Sixteen slots; each decoded chunk fills the next one.
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 7;
		int position = -1;
		int seed = 56;
		boolean secondBlock = false;
		while (true) {
			if (packed.isEmpty()) break;
			position++;
			// The first chunk length of each block is fixed; after a chunk, the character at the
			// following position gives the next chunk's length, and position++ then skips that
			// character.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 82;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 89;
						break;
					case 3:
						mask = 85;
						break;
					case 4:
						mask = 109;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 97;
				}
				// Each character is XORed with the block's seed combined with a mask chosen by its
				// position modulo 7.
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// When the first block runs out, the second is loaded with its own starting chunk
			// length and seed; the loop ends once that block runs out as well.
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = 5;
			position = -1;
			seed = 115;
			secondBlock = true;
		}
		keywords = decoded;
	}

	public static Selector parseFirst (Node parent) {
		// Child elements that parseOne does not recognise are skipped; null means none was
		// recognised.
		for (Node n: parent.childElements()) {
			Selector s = parseOne(n);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	static Selector parseOne (Node n) {
		String name = n.nodeName();
		// Names are checked in this fixed order and the first match wins; an unmatched name gives
		// null.
		if (name.equalsIgnoreCase(keywords[9])) {
			return new AllSelector(n);
		}
		if (name.equalsIgnoreCase(keywords[5])) {
			return new AnySelector(n);
		}
		if (name.equalsIgnoreCase(keywords[2])) {
			return new WildcardSelector(n);
		}
		if (name.equalsIgnoreCase(keywords[3])) {
			return new KeyCondition(n);
		}
		if (name.equalsIgnoreCase(keywords[13])) {
			return new NameNode(n);
		}
		if (name.equalsIgnoreCase(keywords[1])) {
			return new ExactSelector(n);
		}
		if (name.equalsIgnoreCase(keywords[14])) {
			return new DeniedNameNode(n);
		}
		if (name.equalsIgnoreCase(keywords[0])) {
			return new NumberSelector(n);
		}
		if (name.equalsIgnoreCase(keywords[4])) {
			return new ListSelector(n);
		}
		if (name.equalsIgnoreCase(keywords[11])) {
			return new ColorNode(n);
		}
		if (name.equalsIgnoreCase(keywords[10])) {
			return new TagSetCondition(n);
		}
		if (name.equalsIgnoreCase(keywords[8])) {
			return new RangeNode(n);
		}
		if (name.equalsIgnoreCase(keywords[15])) {
			return new CategoryNode(n);
		}
		if (name.equalsIgnoreCase(keywords[7])) {
			// These two return the value of a static instance() call rather than constructing from
			// the node.
			return TrueSelector.instance();
		}
		if (name.equalsIgnoreCase(keywords[6])) {
			return FalseSelector.instance();
		}
		return null;
	}

	//  -----------------  Matching PRODUCTS

	public abstract boolean matches (ConfigScope scope);

	@Override
	public int evaluate (Candidate candidate) {
		return 0;
	}

	// -------------------- OUTPUT -----------------

	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder();
		appendTo(0, sb);
		return sb.toString();
	}

	public abstract void appendTo (int indent, StringBuilder output);

	void appendIndent (int indent, StringBuilder output) {
		// Writes keywords[12] once per indent level; an indent of 0 or less writes nothing.
		for (int i=0; i<indent; i++) {
			output.append(keywords[12]);
		}
	}

	public ItemSelection2 createRange () {
		return new ItemSelection2();
	}
}
