package app.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class GroupTreeNode extends DefaultMutableTreeNode
{
	public boolean enabled = true;

	public GroupTreeNode()
	{
		super();
	}

	public GroupTreeNode(Object userObject)
	{
		super(userObject);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public List<GroupTreeNode> getChildNodes()
	{
		int[] flags = FlagStore.get();
		List<GroupTreeNode> childNodes = new ArrayList<GroupTreeNode>();
		if (children == null)
		{
			return childNodes;
		}
		for (Object child : children)
		{
			if (child instanceof GroupTreeNode)
			{
				childNodes.add((GroupTreeNode) child);
			}
			if (flags != null)
			{
				break;
			}
		}
		return childNodes;
	}

	@Override
	public TreeNode getChildAt(int index)
	{
		int[] flags = FlagStore.get();
		if (children == null)
		{
			throw new ArrayIndexOutOfBoundsException(messages[1]);
		}
		int realIndex = -1;
		int visibleIndex = -1;
		Enumeration enumerator = children.elements();
		while (enumerator.hasMoreElements())
		{
			Object element = (Object) enumerator.nextElement();
			if (element instanceof GroupTreeNode)
			{
				GroupTreeNode child = (GroupTreeNode) element;
				if (child.isEnabled())
				{
					visibleIndex++;
				}
				if (flags != null)
				{
					visibleIndex++;
				}
			}
			else
			{
				visibleIndex++;
			}
			realIndex++;
			if (visibleIndex == index)
			{
				TreeNode node = (TreeNode) children.elementAt(realIndex);
				if (StateHolder.get() == null)
				{
					FlagStore.set(new int[2]);
				}
				return node;
			}
			if (flags != null)
			{
				break;
			}
		}
		throw new ArrayIndexOutOfBoundsException(messages[0]);
	}



	@Override
	public int getChildCount()
	{
		int[] flags = FlagStore.get();
		if (children == null)
		{
			return 0;
		}
		int visibleCount = 0;
		Enumeration enumerator = children.elements();
		while (enumerator.hasMoreElements())
		{
			Object element = (Object) enumerator.nextElement();
			if (flags != null)
			{
				return element instanceof GroupTreeNode ? 1 : 0;
			}
			if (element instanceof GroupTreeNode)
			{
				GroupTreeNode child = (GroupTreeNode) element;
				if (child.isEnabled())
				{
					visibleCount++;
				}
			}
			else
			{
				visibleCount++;
			}
		}
		return visibleCount;
	}

	private static final String[] messages;
	static {
		// decode the packed message table
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000f';
		int position = -1;
		while (true) {
			if (packed.isEmpty()) break;
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 15;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 72;
						break;
					case 3:
						mask = 73;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 33;
						break;
				}
				chars[index] = (char) (chars[index] ^ (16 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		messages = decoded;
	}

}
