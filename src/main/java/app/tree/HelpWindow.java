/*
 * Builds a Swing window for one configuration document: a tree of its topics on the left and, per
 * leaf topic, a panel with the caller's description and generated HTML for that topic's children.
 * The caller's value map is parsed into a ValueOverrides when the window is constructed, and on
 * OK-style close it is cleared and refilled from those overrides before the callback gets 0;
 * cancelling, or a document with no root ids, sends 1 and leaves the map alone. Package-level
 * static accessors expose private state and actions to other classes in the package. The
 * legacy-layout and compact-mode flags change many loops to stop after their first item.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class HelpWindow
{
	/**
	 * The caller's own map; saveValues clears and refills this same object, so the caller sees the
	 * result without a return value.
	 */
	private final Map<String,String> storedValues;
	private final ValueOverrides overrides = new ValueOverrides( null );
	private final String descriptionText;
	/**
	 * When true, show adds no OK button and createPanel adds no hyperlink listener.
	 */
	private final boolean readOnly;
	private final ConfigNode document;
	/**
	 * Set only by show; close and cancel skip the callback while it is null.
	 */
	private IndexCallback callback;
	private JFrame frame;
	private JSplitPane splitPane;
	/**
	 * Leaf topic id to its prebuilt panel, filled in show.
	 */
	private Map<String,JPanel> panels;
	private String title;
	public static final Color colorGray;
	public static final Color colorGreen;
	private static final Color backgroundColor;
	
	/**
	 * Read-only follows the node's editability; the document lookup runs first.
	 */
	public HelpWindow( TreeNode6 node, String description, String id, Map<String,String> values ) throws ConfigException
	{
		document = ConfigNode.require( id );
		descriptionText = description;
		storedValues = values;
		readOnly = !node.isEditable();
		loadSettings(values);
	}

	/**
	 * Read-only unless the workspace is unrestricted.
	 */
	public HelpWindow( Workspace workspace, String description, String id, Map<String,String> values ) throws ConfigException
	{
		document = ConfigNode.require( id );
		storedValues = values;
		descriptionText = description;
		readOnly = !Workspace.isUnrestricted( workspace );
		loadSettings(values);
	}
	
	/**
	 * Feeds each entry to the overrides; in the legacy layout only the first entry the map yields
	 * is parsed.
	 */
	private void loadSettings( Map<String,String> values )
	{
		boolean isLegacy = AppConfig.isLegacyLayout();
		for ( String key : values.keySet() )
		{
			overrides.parseAndStore( key, values.get( key ) );
			if ( isLegacy )
				break;
		}
	}

	/**
	 * With no document or no root ids, no frame is built and the callback gets 1. Closing the
	 * frame does nothing by itself, so window closing goes through ExitConfirmListener2.
	 */
	public void show( String prefix, IndexCallback callback, GraphicsConfiguration gc )
	{
		boolean isLegacy = AppConfig.isLegacyLayout();
		if ( document == null || document.hasNoRootIds() )
		{
			if ( callback != null )
				callback.accept( 1 );
			return;
		}

		this.callback = callback;
		title = ErrorDialogs.joinText( prefix, document.getLabel() );
		frame = Messages.createFrame( title, gc );
		frame.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
		frame.addWindowListener( new ExitConfirmListener2( this, null ) );
		Container pane = frame.getContentPane();
		panels = new HashMap<>();
		// In the legacy layout only the first panel is built and no split pane is added.
		leaves:
		{
			for ( String id : document.getLeaves() )
			{
				panels.put( id, createPanel( id ) );
				if ( isLegacy )
					break leaves;
			}
			// The tree sits in a scroll pane on the left; the right side starts as an empty panel.
			splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, new JScrollPane( createTree() ), new JPanel() );
			pane.add( splitPane );
		}
		JToolBar bar = new JToolBar();
		bar.setFloatable( false );
		bar.add( Box.createHorizontalGlue() );
		bar.add( new CancelButtonAction( this ) );
		bar.add( ButtonFactory.create( strings[13] ) );
		if ( !readOnly )
			bar.add( new OkButtonAction( this ) );
		pane.add( bar, strings[9] );
		WindowUtils.center( frame );
		WindowUtils.installEscape( frame );
		frame.setVisible( true );
		// A proportional divider location only takes effect once the split pane is on screen, so
		// it is set after setVisible; 0.33 gives the tree a third of the width.
		splitPane.setDividerLocation( 0.33 );
	}

	/**
	 * The root shows the document label, with one subtree per root id; folder icons are cleared so
	 * only labels show.
	 */
	private JComponent createTree()
	{
		boolean isLegacy = AppConfig.isLegacyLayout();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode( document.getLabel() );
		for ( String id : document.getRootIds() )
		{
			root.add( createTreeNode( id ) );
			if ( isLegacy )
				break;
		}
		JTree tree = new JTree( root );
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
		renderer.setClosedIcon( null );
		renderer.setOpenIcon( null );
		tree.addMouseListener( new TreeClickHandler(this, tree ) );
		return tree;
	}

	/**
	 * Recurses through children, adding only those with depth above zero. For children a (depth 0)
	 * and b (depth 2), only b becomes a node; in the legacy layout only a is examined, so none is
	 * added.
	 */
	private DefaultMutableTreeNode createTreeNode( String id )
	{
		boolean isLegacy = AppConfig.isLegacyLayout();
		NodeData data = new NodeData( id, document.getTitle( id ), null );
		DefaultMutableTreeNode node = new DefaultMutableTreeNode( data );
		for ( String childId : document.getChildren( id ) )
		{
			if ( document.getDepth( childId ) > 0 )
				node.add( createTreeNode( childId ) );
			if ( isLegacy )
				break;
		}
		return node;
	}

	/**
	 * The description text area is wrapped by word and read-only; the editor pane shows the
	 * topic's HTML.
	 */
	private JPanel createPanel( String topicId )
	{
		JPanel panel = new JPanel( new BorderLayout() );
		JTextArea textArea = new JTextArea( descriptionText );
		textArea.setLineWrap( true );
		textArea.setWrapStyleWord( true );
		textArea.setEditable( false );
		textArea.setBackground( AppConfig.panelBackground );
		panel.add( textArea, strings[25] );
		JEditorPane editorPane = new JEditorPane( strings[ 1 ], buildHtml( topicId ) );
		editorPane.setEditable( false );
		panel.add( new JScrollPane( editorPane ), strings[32] );
		// Puts the caret at the start so the pane opens scrolled to the top.
		editorPane.setCaretPosition( 0 );
		if ( !readOnly )
			editorPane.addHyperlinkListener( new LinkClickListener(this, editorPane, topicId ) );
		return panel;
	}

	/**
	 * Writes fixed header fragments filled with the document label, the stored level and name, and
	 * twice the level (level 3 gives 6), then the topic description if present, then one entry per
	 * child.
	 */
	private String buildHtml( String topicId )
	{
		boolean isLegacy = AppConfig.isLegacyLayout();
		int level = PreferenceStore.getStoredLevel();
		String userName = PreferenceStore.getStoredName();
		StringBuilder sb = new StringBuilder();
		sb.append( strings[2] );
		sb.append( strings[21] );
		sb.append( String.format( strings[22], document.getLabel() ) );
		sb.append( strings[14] );
		sb.append( String.format( strings[28], level, userName ) );
		sb.append( String.format( strings[15], 2 * level ) );
		sb.append( strings[4] );
		sb.append( strings[31] );
		sb.append( strings[0] );
		sb.append( strings[7] );
		sb.append( strings[19] );
		sb.append( strings[18] );
		sb.append( strings[10] );

		String description = document.getDescription( topicId );
		if ( description != null )
			sb.append( strings[30] ).append( description ).append( strings[8] );

		// In the legacy layout only the first child is listed and the closing markup is skipped.
		children:
		{
			for ( String childId : document.getChildren( topicId ) )
			{
				boolean flagged = document.isFlagged( childId );
				String icon = document.getIcon( childId );
				appendTopic( sb, childId, flagged, icon );
				if ( isLegacy )
					break children;
			}

			sb.append( strings[36] );
			sb.append( strings[6] );
		}
		return sb.toString();
	}

	/**
	 * Chooses the entry by flag and icon: flagged without icon gives a link, flagged with icon an
	 * option, unflagged without icon a title, otherwise a value. In the legacy layout the returns
	 * are skipped, so a flagged child without icon gets link, option, title and value in turn.
	 */
	private void appendTopic( StringBuilder sb, String id, boolean flagged, String icon )
	{
		boolean isLegacy = AppConfig.isLegacyLayout();
		if ( flagged )
		{
			if ( icon == null )
			{
				appendLink(sb, id );
				if ( !isLegacy )
					return;
			}
			appendOption(sb, id );
			if ( !isLegacy )
				return;
		}
		if ( icon == null )
		{
			appendTitle(sb, id );
			if ( !isLegacy )
				return;
		}
		appendValue(sb, id );
	}

	private void appendTitle( StringBuilder sb, String id )
	{
		String title = document.getTitle( id );
		sb.append( strings[30] ).append( title ).append( strings[8] );
	}

	/**
	 * The link text starts with one fragment when the override marks the id as a flag and another
	 * otherwise; in the legacy layout a flagged id gets both.
	 */
	private void appendLink( StringBuilder sb, String id )
	{
		String title = document.getTitle( id );
		boolean isLegacy = AppConfig.isLegacyLayout();
		StringBuilder sb2 = new StringBuilder();
		if ( overrides.isFlag( id ) )
		{
			sb2.append( strings[ 12 ] );
			if ( isLegacy )
				sb2.append( strings[ 26 ] );
		}
		else
		{
			sb2.append( strings[ 26 ] );
		}

		sb2.append( title );
		String href = formatWith( strings[23] + id, sb2.toString() );
		sb.append( strings[16] ).append( href ).append( strings[27] );
	}

	/**
	 * Writes a title row, then one value row: built from the id and icon when no override value
	 * exists, or from the override value. In the legacy layout an empty value gets both rows.
	 */
	private void appendValue( StringBuilder sb, String id )
	{
		boolean isLegacy = AppConfig.isLegacyLayout();
		String title = document.getTitle( id );
		String icon = document.getIcon( id );
		String formatted = formatWith( id, title );
		sb.append( strings[30] ).append( formatted ).append( strings[8] );
		String value = overrides.getValue( id );
		if ( value == null || value.isEmpty() )
		{
			String row = formatRow( id, icon );
			sb.append( strings[29] ).append( row ).append( strings[11] );
			if ( !isLegacy )
				return;
		}
		value = formatWith( id, value );
		sb.append( strings[29] ).append( value ).append( strings[11] );
	}

	/**
	 * Like appendLink, but outside compact mode a flagged id gets both prefixes, and an empty
	 * value is followed by a second value row.
	 */
	private void appendOption( StringBuilder sb, String id )
	{
		boolean compact = AppConfig.isCompactMode();
		String title = document.getTitle( id );
		StringBuilder sb2 = new StringBuilder();
		if ( overrides.isFlag( id ) )
		{
			sb2.append( strings[ 20 ] );
			if ( !compact )
				sb2.append( strings[ 17 ] );
		}
		else
		{
			sb2.append( strings[ 17 ] );
		}

		sb2.append( title );
		String href = formatWith( strings[5] + id, sb2.toString() );
		sb.append( strings[3] ).append( href ).append( strings[33] );
		String icon = document.getIcon( id );
		String value = overrides.getValue( id );
		if ( value == null || value.isEmpty() )
		{
			String row = formatRow( id, icon );
			sb.append( strings[29] ).append( row ).append( strings[11] );
			if ( compact )
				return;
		}
		value = formatWith( id, value );
		sb.append( strings[29] ).append( value ).append( strings[11] );
	}

	/**
	 * Null or empty is false; a value whose lowercase form starts with the table prefix is true;
	 * anything else goes to Boolean.parseBoolean, which is true only for "true" in any case.
	 */
	public static boolean isEnabled( Map<String,String> values, String key )
	{
		String val = values.get( key );
		if ( val == null )
		{
			return false;
		}
		if ( val.isEmpty() )
		{
			return false;
		}
		else
		{
			if ( val.toLowerCase().startsWith( strings[35] ) )
			{
				return true;
			}
			return Boolean.parseBoolean( val );
		}
	}

	private String formatWith( String arg1, String arg2 )
	{
		return String.format( strings[34], arg1, arg2 );
	}

	private String formatRow( String arg1, String arg2 )
	{
		return String.format( strings[24], arg1, arg2 );
	}

	/**
	 * Always false; other classes reach it through invokeIsClosable.
	 */
	private boolean isClosable()
	{
		return false;
	}

	/**
	 * Saves before the callback so the caller reads the updated map, then releases the frame.
	 */
	private void close()
	{
		saveValues();
		if ( callback != null )
			callback.accept( 0 );
		frame.dispose();
	}

	/**
	 * Clearing first drops every key whose display value is empty. Outside compact mode only the
	 * first key is copied.
	 */
	public void saveValues()
	{
		boolean compact = AppConfig.isCompactMode();
		storedValues.clear();
		for ( String key : overrides.keys() )
		{
			String val = overrides.getDisplayValue( key );
			if ( val != null && val.length() > 0 )
				storedValues.put( key, val );
			if ( !compact )
				break;
		}
	}

	/**
	 * Leaves the caller's map untouched.
	 */
	private void cancel()
	{
		if ( callback != null )
		{
			callback.accept( 1 );
		}
		frame.dispose();
	}

	/**
	 * Null or an empty map counts as empty; the first non-empty value returns false. Outside
	 * compact mode only the first value is checked.
	 */
	public static boolean allValuesEmpty( Map<String,String> values )
	{
		boolean compact = AppConfig.isCompactMode();
		if ( values == null || values.isEmpty() )
			return true;
		for ( String val : values.values() )
		{
			if ( val != null && val.length() > 0 )
				return false;
			if ( !compact )
				return true;
		}
		return true;
	}

	/**
	 * Static accessors let other classes in the package read this window's private state and run
	 * its close and cancel steps.
	 */
	static JSplitPane getSplitPane( HelpWindow instance )
	{
		return instance.splitPane;
	}

	static Map getPanels( HelpWindow instance )
	{
		return instance.panels;
	}

	static void invokeClose( HelpWindow instance )
	{
		instance.close();
	}

	static boolean invokeIsClosable( HelpWindow instance )
	{
		return instance.isClosable();
	}

	static JFrame getFrame( HelpWindow instance )
	{
		return instance.frame;
	}

	static String getTitle( HelpWindow instance )
	{
		return instance.title;
	}

	static void invokeCancel( HelpWindow instance )
	{
		instance.cancel();
	}

	static ConfigNode getDocument( HelpWindow instance )
	{
		return instance.document;
	}

	static ValueOverrides getSettings( HelpWindow instance )
	{
		return instance.overrides;
	}

	/**
	 * Builds fresh HTML on each call, so it reflects the current overrides.
	 */
	static String getHtml( HelpWindow instance, String topicId )
	{
		return instance.buildHtml( topicId );
	}

	static String getDescription( HelpWindow instance )
	{
		return instance.descriptionText;
	}

	static boolean isReadOnly( HelpWindow instance )
	{
		return instance.readOnly;
	}

	static Color getBackgroundColor()
	{
		return backgroundColor;
	}

	private static final String[] strings;

	// Decodes the string table; the second encoded block uses its own key.
	static {
		// Holds 37 entries, indexed directly throughout the class.
		String[] decodedTable = new String[37];
		int idx = 0;

		String data = "";
		int len = "".length();
		// The first chunk's length is fixed; each later chunk's length is the character just
		// before it.
		int size = 41;
		int offset = -1;
		int key = 87;
		boolean secondPart = false;
		while ( true )
		{
			if (data.isEmpty()) break;
			offset++;
			char[] chars = data.substring( offset, offset + size ).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// Each character is XORed with the block key combined with a mask that repeats
				// every seven positions.
				switch ( index % 7 )
				{
					case 0:
						mask = 108;
						break;
					case 1:
						mask = 70;
						break;
					case 2:
						mask = 52;
						break;
					case 3:
						mask = 80;
						break;
					case 4:
						mask = 31;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 56;
						break;
				}
				chars[ index ] = ( char ) ( chars[ index ] ^ ( key ^ mask ) );
				index++;
			}
			while ( index < chars.length );
			decodedTable[ idx++ ] = new String( chars ).intern();
			offset += size;
			// More chunks remain while the offset is inside the data; otherwise the second block
			// is set up once, with its own key, and after it the loop stops.
			if ( offset < len )
			{
				size = data.charAt( offset );
				continue;
			}
			if ( secondPart )
				break;
			data = "";
			len = "".length();
			size = 5;
			offset = -1;
			key = 28;
			secondPart = true;
		}
		strings = decodedTable;
		// Fixed RGB colours set in the same initializer as the table.
		colorGray = new Color( 221, 221, 221 );
		colorGreen = new Color( 153, 255, 102 );
		backgroundColor = new Color( 240, 240, 255 );
	}
}
