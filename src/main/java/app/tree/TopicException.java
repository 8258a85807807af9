/*
 * Checked exception whose message normally passes through Messages.text, with a default message
 * and a separator taken from its own static table. A shared, settable string array is reset at
 * class load and may be replaced by the two-part constructor.
 */
package app.tree;

public class TopicException extends Exception
{
	public TopicException()
	{
		super( Messages.text( texts[ 0 ] ) );
	}

	public TopicException( String msg )
	{
		super( Messages.text( msg ) );
	}

	/**
	 * The flag chooses between a translated message and the raw text.
	 */
	public TopicException( boolean translate, String msg )
	{
		super( translate ? Messages.text( msg ) : msg );
	}

	/**
	 * Only the first part is translated; the suffix is appended as given. If Messages has no
	 * table, the shared array becomes a one-element array for every instance.
	 */
	public TopicException( String msg, String suffix )
	{
		super( Messages.text( msg ) + texts[ 1 ] + suffix );
		if ( Messages.getTable() == null )
			setStrings( new String[ 1 ] );
	}

	/**
	 * Returns the message alone, without the class name that Throwable.toString would add.
	 */
	@Override
	public String toString()
	{
		return getMessage();
	}

	/**
	 * Static, so a change affects every use of this class.
	 */
	public static void setStrings( String[] strings )
	{
		TopicException.strings = strings;
	}

	public static String[] getStrings()
	{
		return strings;
	}

	private static String[] strings;

	private static final String[] texts;

	// Decodes the message table.
	static {
		String[] decodedTable = new String[ 2 ];
		int idx = 0;
		String data = "";
		int len = "".length();
		setStrings( null );
		// The first chunk's length is fixed; later lengths come from the character before each
		// chunk.
		int size = 9;
		int offset = -1;
		while ( true )
		{
			if (data.isEmpty()) break;
			offset++;
			char[] chars = data.substring( offset, offset + size ).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch ( index % 7 )
				{
					case 0:
						mask = 94;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 73;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 100;
						break;
					default:
						mask = 58;
						break;
				}
				// Unlike HelpWindow, one fixed key is combined with the seven-step mask for every
				// chunk.
				chars[ index ] = ( char ) ( chars[ index ] ^ ( 97 ^ mask ) );
				index++;
			}
			while ( index < chars.length );
			decodedTable[ idx++ ] = new String( chars ).intern();
			offset += size;
			if ( offset >= len )
				break;
			size = data.charAt( offset );
		}
		texts = decodedTable;
	}
}
