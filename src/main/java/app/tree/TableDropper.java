package app.tree;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drops the tables of a given category, ordered so that tables referring
 * to other tables go first, and tracks the tables that have been added.
 */

public class TableDropper {

	private static List<String>	pendingTables, processedTables;
	private static final Set<String> sqlStrings;
	private static final String[] strings;

	static {
		String[] decoded = new String[16];
		int count = unpack("", 5, 120, decoded, 0);
		unpack("", 4, 71, decoded, count);
		strings = decoded;
		sqlStrings = new HashSet<>(Arrays.asList(
				strings[10],
				strings[6],
				strings[9],
				strings[13],
				strings[11],
				strings[3],
				strings[8],
				strings[14],
				strings[0]));
		processedTables = new ArrayList<String> ();
	}

	/**
	 * Decodes a packed string table: each chunk is preceded by its length
	 * (the first length is given), and every character is XORed with the key
	 * and a mask cycled by character position.
	 */
	private static int unpack(String packed, int length, int key, String[] out, int count) {
		int[] mask = {13, 53, 71, 65, 116, 91, 21};
		int start = 0;
		while (true) {
			if (packed.isEmpty()) return count;
			char[] chars = packed.substring(start, start + length).toCharArray();
			for (int j = 0; j < chars.length; j++)
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			out[count++] = new String(chars).intern();
			start += length;
			if (start >= packed.length())
				return count;
			length = packed.charAt(start++);
		}
	}

	static void dropTables(Database cx, TableCategory t) throws SQLException {
		List<String> pTables = orderedTables();
		ArrayList<String>	queries = new ArrayList<String>();
		for (String table : pTables) {
			TableSpec tableSpec = TableRegistry.getTable(table);
			if (tableSpec.getCategory() == t) {
				queries.add(cx.tableName(tableSpec));
			}
		}

		Statement stmt = cx.createStatement();

		for (String q : queries) {
			TableSpec table = TableRegistry.getTable(q);
			if (table == null)	continue;
			if (!cx.containsTable(table))
				continue;
			try {
				q = strings[15] + 	cx.tableName(table) ;

				if (table.needsExtraClause(cx)) {
					q += String.format(
							strings[7],
							cx.setting(
									strings[12]),
									cx.clauseValue());
				}
				if (TableRegistry.verbosity > 1)
					TableRegistry.trace(q);

				stmt.executeUpdate(q);
			} catch (SQLException ex) {
				AppLog.foundSQLException(ex);
			}
		}
	}


	/**
	 * Returns the table names, ordered so that each table comes before the
	 * tables its keys refer to. The order is computed once.
	 */
	private static List<String> orderedTables() {
		if (pendingTables == null) {
			pendingTables = new ArrayList<String> ();
			pendingTables.addAll(TableRegistry.getTableNames());

			int p = 0;
			while (p < pendingTables.size()) {
				List<KeySpec> refs = TableRegistry.getTable(
						pendingTables.get(p))
						.getKeys();
				if (refs == null || refs.isEmpty()) {
					p++;
					continue;
				}

				for (KeySpec k : refs) {
					String s = k.getName();
					int i = pendingTables.indexOf(s);
					if (i < 0)
						AppLog.printPair(strings[2], strings[1] + s);
					if (i < p) {
						pendingTables.remove(i);
						pendingTables.add(p, s);
						p--;
					}
				}
				p++;
			}
		}
		return pendingTables;
	}

	public static void addTable(String t) {
		processedTables.add(t);

		List<KeySpec> refs = TableRegistry.getTable(t).getKeys();

		if (refs == null || refs.isEmpty())
			return;
			if (t.equalsIgnoreCase(strings[4]))
				return;
			for (KeySpec ab : refs) {
				if ( ! processedTables.contains(ab.getName()))
					AppLog.printPair(
							strings[5],
							t);
			}
	}

}
