/*
 * Builds a table indexed by TextCase ordinal that gives Lower, Upper, Sentence and Title the
 * values 1 to 4, and leaves any other constant at 0.
 */
package app.tree;

class CaseMap {

	static final int[] caseOrdinals;
	static {
		caseOrdinals = new int[TextCase.values().length];
		try {
			caseOrdinals[TextCase.Lower.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			caseOrdinals[TextCase.Upper.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			caseOrdinals[TextCase.Sentence.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			caseOrdinals[TextCase.Title.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
