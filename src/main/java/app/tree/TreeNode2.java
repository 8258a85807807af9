package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Internal tree node
 */
public class TreeNode2
{
	/** Owning topic */
	private final Topic parent;

	/** Name of this node */
	private String name;

	/** Node label */
	private String label;

	/** Children of this node */
	private final List<TreeNode2> children = new ArrayList<>();

	/** Display format */
	private static final String displayFormat =
			"".intern();

	/**
	 * Create node
	 * @param parent  Owning topic
	 * @param name    Name of this node
	 */
	public TreeNode2(Topic parent, String name)
	{
		this.parent = parent;
		setName(name);
	}

	/**
	 * @return Name of this node
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Set name of this node
	 * @param name  Name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Set label for this node
	 * @param label  Label to set
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * @return Label for this node
	 */
	public String getLabel()
	{
		return this.label;
	}

	/**
	 * @return Children of this node
	 */
	public List<TreeNode2> getChildren()
	{
		return this.children;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return String.format(displayFormat, this.name, getLabel());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}
		TreeNode2 other = (TreeNode2) obj;
		return Objects.equals(this.name, other.name);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(this.name);
	}
}
