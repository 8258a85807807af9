/*
 * Mirrors Swing tree-model insertions and removals onto the project model held in root. For an
 * insert, the last node on the event path is the parent and its user object picks the target. A
 * ProjectModel parent gets Element groups, an Element parent gets TreeNode6 entities, and a
 * TreeNode6 parent gets child entities, each placed at the event's child index. For a removal,
 * each removed node's own user object decides: groups leave root, entities detach themselves, and
 * a ProjectModel is only logged. Unexpected user-object types are reported through AppLog with
 * their class name, using messages filled once by the static block.
 */
package app.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

class TreeChangeListener implements TreeModelListener
{
	/**
	 * Receives group inserts and removals; entity changes go to the entities themselves.
	 */
	private final ProjectModel root;

	private static final String[] messages;

	static
	{
		String[] decoded = new String[6];
		int      count   = decodeSegment("", '!', 101, decoded, 0);
		// The second call starts filling at the count returned by the first, so both segments
		// share one six-slot array.
		decodeSegment("", '\'', 18, decoded, count);
		messages = decoded;
	}

	public TreeChangeListener(ProjectModel root)
	{
		this.root = root;
	}

	// Strings are stored as length-prefixed pieces, each XOR-masked with the key and a rotating table
	private static int decodeSegment(String packed, int firstLength, int key, String[] out, int count)
	{
		int length      = packed.length();
		int position    = 0;
		int pieceLength = firstLength;

		while (true)
		{
			if (packed.isEmpty()) return count;
			// The mask index i restarts at zero for each piece. For example, the tenth char of a
			// piece (i = 9, 9 % 7 = 2) is XORed with key ^ 74.
			char[] chars = packed.substring(position, position + pieceLength).toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				chars[i] = (char)(chars[i] ^ (key ^ maskAt(i)));
			}

			out[count++] = new String(chars).intern();
			position += pieceLength;

			if (position >= length)
			{
				return count;
			}

			// The char right after a piece is consumed as the next piece's length, not as data.
			pieceLength = packed.charAt(position);
			position++;
		}
	}

	private static int maskAt(int index)
	{
		switch (index % 7)
		{
			case 0:
				return 12;
			case 1:
				return 48;
			case 2:
				return 74;
			case 3:
				return 25;
			case 4:
				return 107;
			case 5:
				return 98;
			default:
				return 26;
		}
	}

	/**
	 * Content edits and whole-structure replacements are not mirrored into the project model.
	 */
	@Override
	public void treeNodesChanged(TreeModelEvent e)
	{
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e)
	{
		// When test mode is off, each handled branch returns at once; when it is on, the later
		// checks still run and the final log line is reached.
		boolean previous = DataBrowserFrame.isTestMode();

		// Child indices align with getChildren by position, so indices[i] is where nodes[i] goes.
		int[] indices = e.getChildIndices();

		Object[] nodes  = e.getChildren();
		Object[] paths  = e.getPath();
		int      length = paths.length;

		// Every path element is cast to DefaultMutableTreeNode, so another node class throws
		// ClassCastException here.
		DefaultMutableTreeNode lastMutableTreePath = (DefaultMutableTreeNode)paths[length - 1];
		Object                 content             = lastMutableTreePath.getUserObject();

		if (content instanceof ProjectModel)
		{
			applyRootInsert(nodes, indices);

			if (!previous)
			{
				return;
			}
		}

		if (content instanceof Element)
		{
			applyGroupInsert((Element)content, nodes, indices);

			if (!previous)
			{
				return;
			}
		}

		if (content instanceof TreeNode6)
		{
			applyEntityInsert((TreeNode6)content, nodes, indices);

			if (!previous)
			{
				return;
			}
		}

		AppLog.printPair(messages[1], (Object)content.getClass().getName());
	}

	private void applyRootInsert(Object[] nodes, int[] indices)
	{
		boolean previous = DataBrowserFrame.isTestMode();

		// Children that do not wrap an Element are logged and skipped. In test mode the loop stops
		// after the first child.
		for (int i = 0; i < nodes.length; i++)
		{
			DefaultMutableTreeNode mutable1 = (DefaultMutableTreeNode)nodes[i];
			Object                 content1 = mutable1.getUserObject();

			if (content1 instanceof Element)
			{
				insertGroup((Element)content1, indices[i]);

				if (previous)
				{
					AppLog.printPair(messages[0], (Object)content1.getClass().getName());
				}
			}
			else
			{
				AppLog.printPair(messages[0], (Object)content1.getClass().getName());
			}

			if (previous)
			{
				break;
			}
		}
	}

	private void applyGroupInsert(Element group, Object[] nodes, int[] indices)
	{
		boolean previous = DataBrowserFrame.isTestMode();

		for (int i = 0; i < nodes.length; i++)
		{
			DefaultMutableTreeNode mutable = (DefaultMutableTreeNode)nodes[i];
			Object                 content = mutable.getUserObject();

			if (content instanceof TreeNode6)
			{
				insertEntity(group, (TreeNode6)content, indices[i]);

				if (previous)
				{
					AppLog.printPair(messages[5], (Object)content.getClass().getName());
				}
			}
			else
			{
				AppLog.printPair(messages[5], (Object)content.getClass().getName());
			}

			if (previous)
			{
				break;
			}
		}
	}

	private void applyEntityInsert(TreeNode6 entity, Object[] nodes, int[] indices)
	{
		// previous holds the negation here, so !previous means test mode is on, which again logs
		// and stops after one child.
		boolean previous = DataBrowserFrame.isNotTestMode();

		for (int i = 0; i < nodes.length; i++)
		{
			DefaultMutableTreeNode mutable2 = (DefaultMutableTreeNode)nodes[i];
			Object                 content2 = mutable2.getUserObject();

			if (content2 instanceof TreeNode6)
			{
				insertChildEntity(entity, (TreeNode6)content2, indices[i]);

				if (!previous)
				{
					AppLog.printPair(messages[3], (Object)content2.getClass().getName());
				}
			}
			else
			{
				AppLog.printPair(messages[3], (Object)content2.getClass().getName());
			}

			if (!previous)
			{
				break;
			}
		}
	}

	private void insertGroup(Element placement, int columnAt)
	{
		root.insertGroup(columnAt, placement);
	}

	private void insertEntity(Element gutter, TreeNode6 linked, int columnAt)
	{
		gutter.attachAt(columnAt, linked);
	}

	private void insertChildEntity(TreeNode6 parent, TreeNode6 child, int index)
	{
		parent.insertChild(index, child);
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e)
	{
		Object[] nodes = e.getChildren();

		// With test mode off, handled ProjectModel and Element nodes continue to the next node.
		// With it on, the loop ends after the first node.
		boolean previous = DataBrowserFrame.isNotTestMode();

		for (Object current : nodes)
		{
			DefaultMutableTreeNode mutable = (DefaultMutableTreeNode)current;
			Object                 content = mutable.getUserObject();

			if (content instanceof ProjectModel)
			{
				// root itself is passed, not the node's user object; removeRoot only logs.
				removeRoot(root);

				if (previous)
				{
					continue;
				}
			}

			if (content instanceof Element)
			{
				removeGroup((Element)content);

				if (previous)
				{
					continue;
				}
			}

			if (content instanceof TreeNode6)
			{
				removeEntity((TreeNode6)content);

				if (!previous)
				{
					AppLog.printPair(messages[4], (Object)content.getClass().getName());
				}
			}
			else
			{
				AppLog.printPair(messages[4], (Object)content.getClass().getName());
			}

			if (!previous)
			{
				break;
			}
		}
	}

	private void removeRoot(ProjectModel doc)
	{
		AppLog.printLine(messages[2]);
	}

	private void removeGroup(Element group)
	{
		root.removeGroup(group);
	}

	private void removeEntity(TreeNode6 node)
	{
		// No parent or group is needed because the entity detaches itself.
		node.detach();
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e)
	{
	}
}
