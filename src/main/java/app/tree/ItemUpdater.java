/*
 * Writes every item in the context's item collection through a new MultiLogger per item. The
 * item's text opens a group, then its level string is written with repeatWrite at 2.0.
 */
package app.tree;

class ItemUpdater {
	static void updateAll(ProjectContext2 context) {
		String[] guard = ProjectContext2.guardTokens();

		for (Object obj : context.itemsOf(context.itemKey())) {
			TreeNode5 item = (TreeNode5) obj;
			addItem(item, context);
			if (guard == null) {
				break;
			}
		}
	}

	private static void addItem(TreeNode5 item, ProjectContext2 context) {
		MultiLogger writer = new MultiLogger(context);
		writer.startGroup(item.toString());
		writer.repeatWrite(2.0, item.getLevel().toString());
	}
}
