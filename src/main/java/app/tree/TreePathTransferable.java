package app.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.TreePath;

/**
 * Transferable that wraps a dragged path from the model tree.
 */
public class TreePathTransferable implements Transferable {

	/**
	 * DataFlavor for tree paths ({@link TreePath}).
	 */
	public static final DataFlavor FLAVOR;

	static {
		// Decodes the flavor's presentable name.
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			if (chars.length == 0) break;
			int mask;
			switch (index % 7) {
				case 0:
					mask = 53;
					break;
				case 1:
					mask = 61;
					break;
				case 2:
					mask = 100;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 94;
					break;
			}
			chars[index] = (char) (chars[index] ^ (119 ^ mask));
			index++;
		} while (index < chars.length);
		FLAVOR = new DataFlavor(TreePath.class, new String(chars).intern());
	}

	TreePath path;
	DataFlavor[] flavors = { FLAVOR };

	/**
	 * Builds a transferable for the path {@code path}.
	 * @param path  object path being transferred
	 */
	public TreePathTransferable(TreePath path) {
		this.path = path;
	}
	/**
	 * Returns the flavors supported by this transferable.
	 * @return {@link DataFlavor} array supported by this transferable
	 */
	@Override
	public synchronized DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}
	/**
	 * Indicates whether {@code flavor} is supported for transfer.
	 *
	 * @return `true` if the flavor is supported, `false` otherwise
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return (flavor.getRepresentationClass() == TreePath.class);
	}

	/**
	 * Returns the object corresponding to the indicated type.
	 * @param flavor requested flavor
	 * @return the tree path, if the flavor is supported
	 * @throws UnsupportedFlavorException When the type is not supported
	 */
	@Override
	public synchronized Object getTransferData(DataFlavor flavor)
									 throws UnsupportedFlavorException {
		if (isDataFlavorSupported(flavor)) {
			return path;
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
