package app.tree;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Class that allows the transfer of data for the type
 * {@link java.awt.dnd.DropTarget} associated with the tree.
 */
public class TreeDropTarget implements DropTargetListener {


	private final Workspace owner;
	private final DragState dragState;

	/**
	 * Creates the {@link java.awt.dnd.DropTarget} for the tree held by
	 * {@code floor}.
	 * @param owner  workspace owning the tree's model
	 * @param floor  shared drag state holding the tree
	 */
	TreeDropTarget(Workspace owner, DragState floor) {
		this.owner=owner;
		this.dragState=floor;
		new DropTarget(dragState.tree, this);
	}

	/**
	 * Implementation of the {@link java.awt.dnd.DropTargetListener} interface
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	/**
	 * Updates the target node and the drag cursor while dragging over the tree.
	 * @param dtde the drag event
	 */
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		Point location = dtde.getLocation();
		JTree tree = (JTree)dtde.getDropTargetContext().getComponent();

		final boolean javaW = DataBrowserFrame.isNotTestMode();

		TreePath targetPath = tree.getClosestPathForLocation(location.x, location.y);

		dragState.targetNode =
				(DefaultMutableTreeNode) targetPath.getLastPathComponent();

		boolean okToDrop = canDrop(dragState);

		DragSourceContext dragContext = dragState.dragContext;

		if (dragContext != null) {
			if (okToDrop) {
				if (dtde.getDropAction() == DnDConstants.ACTION_COPY) {
					dragContext.setCursor(DragSource.DefaultCopyDrop);
					if (javaW) { return; }
				}


				dragContext.setCursor(DragSource.DefaultMoveDrop);
				if (javaW) { return; }
			}

			// Is it a copy?
			if (dtde.getDropAction() == DnDConstants.ACTION_COPY) {
				dragContext.setCursor(DragSource.DefaultCopyNoDrop);
				if (javaW) { return; }
			}

			// A simple move
			dragContext.setCursor(DragSource.DefaultMoveNoDrop);
			if (javaW) { return; }


		}

		dtde.acceptDrag(dtde.getDropAction());

	}
	/**
	 * Checks whether the dragged node may be dropped on the current
	 * target node.
	 * @param floor the drag state holding the source and target nodes
	 * @return <code>true</code> if the drop is allowed,
	 *         <code>false</code> otherwise.
	 */
	private boolean canDrop(DragState floor) {
		DefaultMutableTreeNode source= floor.sourceNode;
		DefaultMutableTreeNode target= floor.targetNode;

		if (source != null && target != null) {
			if (source == target) {
				return false;
			}
			Object              sourceUserObject = source.getUserObject();
			Object              targetUserObject = target.getUserObject();

			if(targetUserObject instanceof FolderItem){
				if (!((FolderItem) targetUserObject).canEdit()) {
					return false;
				}
			}
			if (targetUserObject instanceof TreeNode6) {
				if(!((TreeNode6)targetUserObject).getOwner().canEdit()){
					return false;
				}
			}

			if (sourceUserObject instanceof FolderItem) {
				if (targetUserObject instanceof ProjectModel) {
					return true;
				}
				return targetUserObject instanceof FolderItem;
			} else if (sourceUserObject instanceof TreeNode6) {
				if (targetUserObject instanceof FolderItem) {
					return true;
				} else if (targetUserObject instanceof TreeNode6) {
					return floor.isUnvisited((TreeNode6) targetUserObject);
				}
			}
		}
		return false;
	}
	/**
	 * Implementation of the {@link java.awt.dnd.DropTargetListener} interface
	 */
	@Override
	public void dragExit(DropTargetEvent dte) {}

	/**
	 * Implementation of the {@link java.awt.dnd.DropTargetListener} interface
	 */
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {}

	/**
	 * Implementation of the {@link java.awt.dnd.DropTargetListener}
	 * interface to “receive” the drop (load) of an object.
	 * @param dtde el <code>DropTargetDropEvent</code> used to find the transfer
	 */
	@Override
	public void drop( DropTargetDropEvent dtde ) {
		final boolean testW = DataBrowserFrame.isTestMode();

		DefaultMutableTreeNode source= dragState.sourceNode;

		boolean verifyPositionW = testW;

		DefaultMutableTreeNode target= dragState.targetNode;

		if (!canDrop(dragState)) {
			dtde.rejectDrop();
			return;
		}

		ExpandingTree modelNodes= dragState.tree;

		DefaultTreeModel model = (DefaultTreeModel)modelNodes.getModel();

		if (source.getUserObject() instanceof FolderItem) {
			if (target.getUserObject() instanceof ProjectModel) {
				// Folder was dragged to the root -- append it there
				model.removeNodeFromParent( source );
				model.insertNodeInto(
								source, target, target.getChildCount());
				finishDrop(dtde);
			} else if (target.getUserObject() instanceof FolderItem) {
				// Folder was dragged to another folder -- insert it
				// before that folder in the document list
				model.removeNodeFromParent( source );
				DefaultMutableTreeNode topicsFolderNode =
						modelNodes.findNode( owner.getDocumentList());
				model.insertNodeInto(
								source, topicsFolderNode,
								topicsFolderNode.getIndex( target ) );
				finishDrop(dtde);
			} else {
				// Any other movement is not allowed for folders
				dtde.rejectDrop();
			}
		} else if (source.getUserObject() instanceof TreeNode6) {
			// An item was dragged
			TreeNode6 topicItem = null;
			if (target.getUserObject() instanceof FolderItem) {
				// Item dragged to a folder -- append it there
				model.removeNodeFromParent( source );
				model.insertNodeInto( source, target, target.getChildCount() );
				finishDrop(dtde);
			} else if ( target.getUserObject() instanceof TreeNode6) {
				// Item landed on another item
				topicItem = (TreeNode6)target.getUserObject();
				if (topicItem.hasChildren()) {
					model.removeNodeFromParent( source );
					model.insertNodeInto( source, target, target.getChildCount() );
					if ( verifyPositionW ) {
						model.removeNodeFromParent( source );
						DefaultMutableTreeNode documents =
								modelNodes.findNode( topicItem.getParentRef() );
						model.insertNodeInto( source, documents, documents.getIndex( target ) );
					}
				} else {
					model.removeNodeFromParent( source );
					DefaultMutableTreeNode documents =
							modelNodes.findNode( topicItem.getParentRef() );
					model.insertNodeInto( source, documents, documents.getIndex( target ) );
				}
				finishDrop(dtde);
			} else {
				// Other movements are not allowed for this type of node
				dtde.rejectDrop();
			}
		} else {
			dtde.rejectDrop();
		}
	}

	/**
	 * Completes a drop operation and refreshes the owning window.
	 *
	 * @param dtde DropTargetDropEvent that contains information about the drop
	 */
	private void finishDrop(DropTargetDropEvent dtde) {
		dtde.dropComplete(true);
		dragState.owner.refresh();
	}
}
