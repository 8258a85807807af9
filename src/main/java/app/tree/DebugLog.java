/*
 * Prints messages only for tags in a set filled once at class load; the Topic overload forwards
 * the topic's name and drops a null topic, and each message is printed separately.
 */
package app.tree;

import java.util.HashSet;
import java.util.Set;

public class DebugLog {

	private static final Set<String> enabledTags;
	private static int state;

	static {
		// decode the packed tag names
		String packed = "";
		String[] strings = new String[2];
		int[] mask = {20, 16, 61, 114, 70, 110, 103};
		int count = 0;
		int segmentLength = 9;
		int start = 0;
		// Each later segment is prefixed by one char giving its length; every char is XORed with
		// 21 and a mask entry cycling every seven positions.
		while ( true ) {
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(start, start + segmentLength).toCharArray();
			for ( int index = 0; index < chars.length; index++ )
				chars[index] ^= 21 ^ mask[index % 7];
			strings[count++] = new String(chars).intern();
			start += segmentLength;
			if ( start >= packed.length() )
				break;
			segmentLength = packed.charAt(start);
			start++;
		}
		enabledTags = new HashSet<>();
		state = 1;
		enabledTags.add(strings[0]);
		enabledTags.add(strings[1]);
	}

	public static void log(Topic tag, String... messages) {
		if ( tag != null )
			log(tag.getName(), messages);
	}
	public static void log(String tag, String... messages) {
		if ( !enabledTags.contains(tag) )
			return;
		for ( String msg : messages )
			AppLog.printPair(tag, (Object) msg);
	}
}
