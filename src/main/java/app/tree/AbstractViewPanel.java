/*
 * Declares the operations every view panel must provide on top of a Swing JPanel: listing and
 * updating items, selecting by index, undo and redo, loading from a Reader and writing to a
 * PrintWriter, filters, and expanding or collapsing all nodes. It also holds two static string
 * arrays that all subclasses and callers share through their static getters and setters. The
 * static initializer swaps in a new five-slot array only when getSharedStrings already returns a
 * non-null array.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.LayoutManager;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base class for view panels, declaring the operations the concrete panels provide.
 */
public abstract class AbstractViewPanel extends JPanel {

	/**
	 * Shared across every instance and reached only through getSharedStrings and setSharedStrings.
	 */
	private static String[] MESSAGE_LABELS_0;
	/**
	 * Written by setCache and read back through getFlags, so both methods act on this one array.
	 */
	private static String[] cache;

	/**
	 * Stores the caller's array reference as it is, so later changes to that array show through
	 * getFlags.
	 */
	public static void setCache(String[] strings) {
		cache = strings;
	}

	public static String[] getFlags() {
		return cache;
	}

	static {
		if (getSharedStrings() != null) {
			setSharedStrings(new String[5]);
		}
	}

    /**
     * The layout manager is handed to JPanel unchanged.
     */
    public AbstractViewPanel(LayoutManager layout) {
        super(layout);
    }

    public abstract List<Item> getItems();

    public abstract void flush();

    abstract void setHandler(TreeNode3 handler);

    abstract boolean isDirty();

    abstract void setIndex(final int index);

    abstract void selectIndex(final int index);

    public abstract void setSorted(final boolean selected);

    abstract void updateItem(Score item, boolean refresh);

    abstract void refresh();

    abstract void reset();

    abstract void setEditable(final boolean editable);

    abstract void clearSelection();

    abstract void setGraphicsConfig(final GraphicsConfiguration newConfig);

    abstract void save();

    abstract void load();

    abstract TreeNode4 getCurrentView();

    abstract TreeNode4 getDefaultView();

    abstract void close();

    abstract void open();

    abstract void undo();

    abstract void redo();

    abstract void loadFrom(final Reader source);

    /**
     * When writeOnlySelected is true, implementations are expected to write just the selected
     * entries to the destination.
     */
    abstract void writeTo(final PrintWriter destination, final boolean writeOnlySelected);

    abstract void restoreGraphicsConfig(final GraphicsConfiguration config);

    abstract void layoutContent();

    abstract CollapsingTree getModelState();

    abstract void setFilter(NamedGroup filter);

    abstract void removeFilter(NamedGroup filter);

    /**
     * The parameter name refers to a three-letter code, but the method itself only toggles the
     * header.
     */
    abstract void setShowHeader(final boolean showThreeLetterCode);

    abstract Layout getSettings();

    abstract RowHeightTable getStatusModel();

    abstract UsageMarker getSummary();

    abstract void validateInput();

    abstract void applyFilters();

    abstract void expandAll();

    abstract void collapseAll();

	public static String[] getSharedStrings() {
		return MESSAGE_LABELS_0;
	}

	public static void setSharedStrings(String[] sharedStrings) {
		AbstractViewPanel.MESSAGE_LABELS_0 = sharedStrings;
	}
}
