/*
 * Holds a fixed link from one TreeNode6 to another that carries an Asset, and only classes in this
 * package can create one.
 */
package app.tree;

public class IndirectRef {
	private final TreeNode6 from;
	private final TreeNode6 to;
	private final Asset asset;

	IndirectRef(TreeNode6 from, TreeNode6 to, Asset asset) {
		this.from = from;
		this.to = to;
		this.asset = asset;
	}

	public TreeNode6 getFrom() {
		return from;
	}

	public TreeNode6 getTo() {
		return to;
	}

	public Asset getAsset() {
		return asset;
	}

	@Override
	public String toString() {
		return asset.toString();
	}
}
