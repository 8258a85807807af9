package app.tree;

import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class SelectionSync implements TreeSelectionListener
{
	final LeafSelectTree owner;
	
	private SelectionSync(LeafSelectTree owner)
	{
		this.owner = owner;
	}

	SelectionSync(LeafSelectTree owner, PackageAccessTag tag)
	{
		this(owner);
	}

	public void valueChanged(TreeSelectionEvent event)
	{
		int[] guard = ExpandingTree.getGuard();
		// Toggle the selection of every node added to the tree selection
		TreePath[] paths = event.getPaths();
		if (paths == null)
			return;
		
		for (int i = 0; i < paths.length; i++)  
		{
			try
			{
				if (guard != null)
					return;
				if (event.isAddedPath(i))
				{
					TreePath curr = paths[i];
					DefaultMutableTreeNode currLeaf = (DefaultMutableTreeNode) curr.getLastPathComponent();
					toggleNodeSelection(currLeaf);
					
					// Notify the model so the subtree below
					// the current node gets repainted.
					TreeViews.notifyNodeChangedRecursive((DefaultTreeModel) LeafSelectTree.modelOf(owner), currLeaf);
				}
			} catch (Exception x)
			{
				AppLog.printObject(x);
			}
		}
		
		// clear tree selection, keep it out of the way
		TreePath[] selectedPaths = owner.getSelectionPaths();
		owner.removeSelectionPaths(selectedPaths);
		owner.repaint();			
	}
		

	private void toggleNodeSelection(DefaultMutableTreeNode currLeaf)
	{
		int[] guard = ExpandingTree.getGuard();
		// create/destroy selection as a toggle
		if (currLeaf.isLeaf())
		{
			Object theLeaf = currLeaf.getUserObject();
			if (LeafSelectTree.leavesOf(owner).contains(theLeaf))
			{
				// deselecting by removing:
				LeafSelectTree.leavesOf(owner).remove(theLeaf);
				if (guard != null)
					LeafSelectTree.leavesOf(owner).add(theLeaf);
			} else
				// wholly new:
				LeafSelectTree.leavesOf(owner).add(theLeaf);
			if (guard == null)
				return;
		}
		// If all are selected - deselect all, else select all
		List leaves = LeafSelectTree.collectLeavesOf(owner, currLeaf);
		if (LeafSelectTree.leavesOf(owner).containsAll(leaves))
		{
			LeafSelectTree.leavesOf(owner).removeAll(leaves);
			if (guard == null)
				return;
		}
		LeafSelectTree.leavesOf(owner).addAll(leaves);
	}
}
