package app.tree;

import java.awt.Cursor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeDragSource implements DragSourceListener, DragGestureListener {

	private final DragState owner;
	private JTree tree = null;
	private DragSource dragSource = null;

	/**
	 * Registers the tree of {@code owner} as a drag source.
	 * @param owner  shared drag state holding the tree
	 * @param dragOperation  allowed drag actions
	 */
	TreeDragSource(DragState owner,int dragOperation) {
		this.owner=owner;
		tree = owner.tree;
		dragSource = DragSource.getDefaultDragSource();
		DragGestureRecognizer dgr =
				dragSource.createDefaultDragGestureRecognizer(
						/* JTree the transfer component: */      tree,
						/* Drop Actions:                 */      dragOperation,
						/* DragGestureListener:          */      this);

		dgr.setSourceActions(
				dgr.getSourceActions() & ~4);
	}

	/**
	 * Starts dragging the selected item, unless it is the root or read-only.
	 * @param dge  the drag event triggered by the user
	 */
	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		TreePath dragPath = tree.getSelectionPath();
		if ((dragPath == null) || (dragPath.getPathCount() <= 1)) {
// Nothing selected, nothing to drag.
			return;
		}
		DefaultMutableTreeNode node =
				(DefaultMutableTreeNode) dragPath.getLastPathComponent();


		owner.sourceNode = node;
		owner.clearVisited();

		Object userObject = node.getUserObject();

		if (userObject instanceof TreeNode6) {
			TreeNode6 data = (TreeNode6) userObject;
			// Items whose owner is read-only cannot be dragged.
			if (!data.getOwner().canEdit()) {
				return;
			}
			owner.markSubtree(data);
			// Reset the target node because a new drag operation is taking place.
			owner.targetNode = null;
			owner.dragContext = null;

			Cursor cursor = DragSource.DefaultCopyNoDrop;
			if (dge.getDragAction() == DnDConstants.ACTION_MOVE) {
				cursor = DragSource.DefaultMoveNoDrop;
			}

			// Begin dragging.
			dragSource.startDrag(dge, cursor, new TreePathTransferable(dragPath), this);
		}

	}

	/**
	 * Implementation of the {@link java.awt.dnd.DragSourceListener} interface.
	 * @param dse the {@link java.awt.dnd.DragSourceDragEvent}
	 */
	@Override
	public void dragEnter(DragSourceDragEvent dse) {}

	/**
	 * Implementación de la interfaz {@link java.awt.dnd.DragSourceListener}.
	 * @param dse the {@link java.awt.dnd.DragSourceEvent}
	 */
	@Override
	public void dragExit(DragSourceEvent dse) {}

	/**
	 * Remembers the drag source context of the running drag.
	 * @param dsde the {@link java.awt.dnd.DragSourceDragEvent}
	 */
	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		if (owner.dragContext == null) {
			owner.dragContext = dsde.getDragSourceContext();
		}
	}

	/**
	 * Implementation of the {@link java.awt.dnd.DragSourceListener} interface.
	 * @param dsde the {@link java.awt.dnd.DragSourceDragEvent}
	 */
	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {}
	/**
	 * Implementation of the {@link java.awt.dnd.DragSourceListener} interface.
	 * @param dsde the {@link java.awt.dnd.DragSourceDropEvent}
	 */
	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {}

}
