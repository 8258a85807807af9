package app.tree;

abstract class CellValue {

	private static final String[] typeNames;

	static {
		// Decodes the packed key table; the length of each following chunk
		// is stored as a character right after the previous chunk.
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000e';
		int pos = -1;
		outer: while (true) {
			if (packed.isEmpty()) break;
			int key = 31;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 120;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 119;
						break;
					case 4:
						mask = 84;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 25;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String text = new String(chars).intern();
				decoded[count++] = text;
				pos += chunkLength;
				if (stage == 0) {
					if (pos >= packedLength)
						break outer;
					chunkLength = packed.charAt(pos);
				} else {
					if (pos < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = packed.length();
					chunkLength = '\u0012';
					pos = -1;
				}
				key = 106;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		typeNames = decoded;
	}

	final ProjectContext2 context;

	CellValue(ProjectContext2 context) {
		this.context = context;
	}

	public static CellValue create(ProjectContext2 context, String typeName) {
		if (typeName == null || typeName.length() == 0)
			return new DefaultCellValue(context);
		String name = typeName.toLowerCase();
		if (name.equals(typeNames[2]))
			return new CellValue2(context);
		if (name.equals(typeNames[1]))
			return new SummaryCellValue(context);
		if (name.equals(typeNames[6]))
			return new CellValue6(context);
		if (name.equals(typeNames[4]))
			return new CellValue4(context);
		if (name.equals(typeNames[7]))
			return new CellValue7(context);
		if (name.equals(typeNames[8]))
			return new CellValue8(context);
		if (name.equals(typeNames[5]))
			return new PrimaryInvoker(context);
		if (name.equals(typeNames[0]))
			return new SecondaryInvoker(context);
		return new DefaultCellValue(context);
	}

	boolean isEmpty() {
		return false;
	}

	void writeValue(Object source) {
		String[] identities = ProjectContext2.currentState();
		if (source instanceof SymbolEntry) {
			context.dispatch((SymbolEntry) source);
			if (identities != null)
				return;
		}
		if (source instanceof Adjustment) {
			context.dispatch((Adjustment) source);
			if (identities != null)
				return;
		}
		if (source instanceof TreeNode5) {
			context.dispatch((TreeNode5) source);
			if (identities != null)
				return;
		}
		if (source instanceof TreeNode6) {
			context.dispatch((TreeNode6) source);
			if (identities != null)
				return;
		}
		if (source instanceof Asset) {
			context.dispatch((Asset) source);
			if (identities != null)
				return;
		}
		if (source instanceof TreeNode4) {
			context.dispatch((TreeNode4) source);
			if (identities != null)
				return;
		}
		if (source instanceof TreeNode3) {
			context.dispatch((TreeNode3) source);
			if (identities != null)
				return;
		}
		if (source instanceof Topic) {
			context.dispatch((Topic) source);
			if (identities != null)
				return;
		}
		if (source instanceof TreeItem) {
			TreeItem item = (TreeItem) source;
			TreeNode3 view = item.getNodeView();
			GroupNode2 delegate = item.getDelegate();
			if (view != null) {
				context.dispatch(view);
				if (identities != null)
					return;
			}
			if (delegate != null)
				context.dispatch(delegate);
			if (identities != null)
				return;
		}
		if (source instanceof Scenario) {
			context.dispatch((Scenario) source);
			if (identities != null)
				return;
		}
		if (source instanceof Task2) {
			context.dispatch(null, (Task2) source);
			if (identities != null)
				return;
		}
		AppLog.printPair(typeNames[3], (Object) source.getClass().getCanonicalName());
	}

	abstract Object getValue();

	String formatValue(Formatter hint) {
		Object value = getValue();
		if (value == null)
			return "";
		if (hint == null)
			return value.toString();
		if (value instanceof Cell2) {
			Cell2 cell = (Cell2) value;
			if (cell.isMeasured()) {
				if (hint == Formatter.MEASURE)
					return Cell2.format(Formatter.MEASURE_RAW, cell);
				if (hint == Formatter.MEASURE_ALT)
					return Cell2.format(Formatter.MEASURE_ALT_RAW,
							cell);
				if (hint == Formatter.PERCENT_ALT)
					return Cell2.format(Formatter.PERCENT, cell);
			}
			return Cell2.format(hint, cell);
		}
		if (value instanceof CreditRating)
			return CreditRating.formatByTerm(hint,
					(CreditRating) value);
		return value.toString();
	}

	double toNumber(Formatter hint) {
		try {
			double value;
			Object val = getValue();
			if (val == null)
				return 0.0D;

			if (val instanceof Score) {
				float score = ((Score) val).getFloatValue();
				if (score < 0.0F)
					return 0.0D;
				return score;
			} else if (val instanceof Cell2) {
				Cell2 cellValue = (Cell2) val;
				if (hint == Formatter.PERCENT)
					return cellValue.getPercentValue();
				return cellValue.getRawValue();
			}

			if (val instanceof CreditRating) {
				CreditRating creditRating = (CreditRating) val;

				if (hint == Formatter.PERCENT)
					return creditRating.getScore();

				return creditRating.averageValue();
			}

			if ((val instanceof Grade)) {
				value = (double) ((Grade) val).getValue();
				value =
						value < 0.0D ? 0.0D : value / 100.0D;
				return value;
			}

			if ((val instanceof Quantity)) {
				value = ((Quantity) val).getDoubleValue();
				if (value < 0.0D)
					return 0.0D;
				return value;
			} else if ((val instanceof Double)) {
				value = ((Double) val).doubleValue();
				if (value < 0.0D)
					return 0.0D;
				return value;
			} else if ((val instanceof Float)) {
				value = ((Float) val).floatValue();
				if (value < 0.0F)
					return 0.0D;
				return value;
			} else if ((val instanceof Integer)) {
				value = ((Integer) val).intValue();
				if (value < 0.0D)
					return 0.0D;
				return value;
			}
		} catch (Exception ex) {
			AppLog.wrap(ex);
		}
		return 0.0D;
	}

	abstract DataSeries getType();
}
