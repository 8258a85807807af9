/*
 * Handles a mouse press on the owner's tree. It finds the row under the pointer, selects that
 * row's path, and runs the action of the node's user object, passing an ActionEvent with id 1 and
 * the node's text. A press outside any row is ignored, and an exception from the cast or the
 * action is swallowed.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Class which handles clicks on tree entries and runs the action of the
 * clicked entry.
 *
 */
class TreeClickHandler2 extends MouseAdapter {
/**
 * Assoziated tree-browser.
 */
final TreeOwner owner;

private TreeClickHandler2(TreeOwner n) {
	super();
	owner = n;
}

@Override
public void mousePressed(MouseEvent event) {
	try {
		int x = event.getX();
		int y = event.getY();
		// A press outside any row yields no path, and the handler returns early.
		int row = TreeOwner.getTree(owner).getRowForLocation(x, y);
		TreePath    path = TreeOwner.getTree(owner).getPathForRow(row);
		try {
			if(path == null)
				return;
		}
		catch(Exception e) {
			throw toException(e);
		}
		TooltipSource clickedNode;
		try {
			// The selection changes before the cast, so a user object that is not a TooltipSource
			// stays selected while the catch below returns silently.
			Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			TreeOwner.getTree(owner).setSelectionPath(path);
			clickedNode = (TooltipSource) node;
			TooltipSource.getAction(clickedNode).actionPerformed(new ActionEvent(clickedNode, 1, clickedNode.toString()));
		}
		catch(Exception ce) {
			return;
		}
	} catch (Throwable undeclared$) {
		throw rethrow(undeclared$);
	}
}

private static Exception toException(Exception checked$) {
	return checked$;
}
/**
 * The cast to T is unchecked, so the Throwable is thrown as it is, without being wrapped or
 * declared; the return type only lets callers write throw.
 */
private static <T extends java.lang.Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
	throw (T) throwable;
}
}
