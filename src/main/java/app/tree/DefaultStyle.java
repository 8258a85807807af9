/*
 * A Style2 variant whose text form is a label built once in the static initializer by XOR-ing each
 * character with 98 combined with a mask that cycles through seven values by position.
 */
package app.tree;

final class DefaultStyle extends Style2 {
	DefaultStyle() {
		super(null);
	}
	
	@Override
	public String toString() {
		return text;
	}

	private static final String text;
	static {
		// decodes the packed label
		final char[] array = "".toCharArray();
		int j = 0;
		do {
			if (array.length == 0) break;
			final int mask;
			switch (j % 7) {
			case 0:
				mask = 12;
				break;
			case 1:
				mask = 108;
				break;
			case 2:
				mask = 104;
				break;
			case 3:
				mask = 87;
				break;
			case 4:
				mask = 66;
				break;
			case 5:
				mask = 92;
				break;
			default:
				mask = 52;
				break;
			}
			array[j] = (char) (array[j] ^ (98 ^ mask));
			j++;
		} while (j < array.length);
		text = new String(array).intern();
	}
}
