/*
 * Shows the AWT wait cursor on a window and keeps a per-window count of outstanding requests.
 * Widget overloads find the window through WindowFinder and do nothing when there is none. Each
 * push sets the wait cursor and increments the count. Each pop decrements the count, removes the
 * entry at zero, and restores the default cursor on every call, even while other pushes remain. A
 * nonzero remaining count is logged. The map holds windows strongly until their counts are popped
 * back to zero.
 */
package app.tree;

import java.awt.Cursor;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

public class WaitCursors
{
	private static final Cursor defaultCursor;
	private static final Cursor waitCursor;

	private static Map<Window, Integer> cursorCounts;

	private static final String[] messages;
	static
	{
		String[] strings = new String[2];
		int index = 0;
		String enc = "";
		int codeLen = "".length();
		char chunkLen = '!';
		int i = -1;
		// each chunk is XOR-decoded; the char after a chunk gives the next chunk's length
		do
		{
			if (enc.isEmpty()) break;
			i++;
			char[] buf = enc.substring(i, i + chunkLen).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch (j % 7)
				{
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 22;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 52;
					break;
				case 5:
					mask = 37;
					break;
				default:
					mask = 33;
					break;
				}
				buf[j] = (char)(buf[j] ^ (54 ^ mask));
				j++;
			} while(j < buf.length);
			strings[index++] = new String(buf).intern();
			i += chunkLen;
			if (i >= codeLen)
				break;
			chunkLen = enc.charAt(i);
		} while(true);
		messages = strings;
		defaultCursor = Cursor.getDefaultCursor();
		// Predefined cursor type 3 is Cursor.WAIT_CURSOR.
		waitCursor = Cursor.getPredefinedCursor(3);
		cursorCounts = new HashMap<Window, Integer>();
	}

	public static void pushWaitCursor(Widget entity)
	{

		Window window = WindowFinder.windowOf(entity);
		if(window == null)
		{
			return;
		} else
		{
			pushWaitCursor(window);
			return;
		}
	}

	public static void popWaitCursor(Widget entity)
	{

		Window window = WindowFinder.windowOf(entity);
		if(window == null)
		{
			return;
		} else
		{
			popWaitCursor(window);
			return;
		}
	}

	public static void pushWaitCursor(Window window)
	{

		boolean debugLog = AppLog.getRowStyles() != null;
		// A null window is logged and then ignored, so it never enters the count map.
		if(window == null)
			AppLog.printLine(messages[0]);
		if(window == null)
			return;
		window.setCursor(waitCursor);
		Integer cnt = cursorCounts.get(window);
		if(cnt == null)
		{
			// The first push for a window starts its count at 1.
			cursorCounts.put(window, 1);
			if(!debugLog)
				return;
		}
		cursorCounts.put(window, cnt.intValue() + 1);
	}

	public static void popWaitCursor(Window window)
	{

		boolean debugLog = AppLog.getRowStyles() != null;
		if(window == null)
			return;
		// An unbalanced pop, for a window with no count, leaves remain at 0: nothing is logged,
		// but the cursor is still reset.
		int remain = 0;
		Integer cnt = cursorCounts.get(window);
		if(cnt != null)
		{
			remain = cnt.intValue() - 1;
			// Removing the entry at zero keeps the map from holding closed windows.
			if(remain <= 0)
			{
				cursorCounts.remove(window);
				if(debugLog)
				{
					cursorCounts.put(window, remain);
				}
			} else
			{
				cursorCounts.put(window, remain);
			}
		}
		if(remain != 0)
			AppLog.printLine((new StringBuilder()).append(messages[1]).append(remain).toString());
		window.setCursor(defaultCursor);
	}
}
