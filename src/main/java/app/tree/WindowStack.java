package app.tree;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Maintains a stack of visible windows.
 */
public class WindowStack {

  /**
   * Log messages, decoded at class initialization.
   */
  private static final String[] messages = decodeAll("");

  /**
   * Window stacks by workspace.
   */
  private static final Map<Workspace, Stack<Window>> stacksByKey = new HashMap<>();

  /**
   * A cached window to be disposed later.
   */
  private static Window pendingWindow = null;

  /**
   * Windows grouped by tag.
   */
  private static final Map<Object, Set<Window>> windowsByTag = new HashMap<>();

  /**
   * The most recently shown window.
   */
  private static Window activeWindow;

  /**
   * Decodes the packed message strings.
   *
   * @param packed the encoded chunks, each chunk after the first preceded by its length
   * @return the decoded strings
   */
  private static String[] decodeAll(String packed) {
    String[] result = new String[3];
    int count = 0;
    int pos = 0;
    int chunkLength = 25;
    while (true) {
      if (packed.isEmpty()) return result;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int i = 0;
      do {
        chars[i] = (char) (chars[i] ^ (59 ^ keyAt(i)));
        i++;
      } while (i < chars.length);
      result[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= packed.length()) {
        return result;
      }
      chunkLength = packed.charAt(pos);
      pos++;
    }
  }

  private static int keyAt(int index) {
    switch (index % 7) {
      case 0:
        return 107;
      case 1:
        return 69;
      case 2:
        return 36;
      case 3:
        return 78;
      case 4:
        return 34;
      case 5:
        return 123;
      default:
        return 93;
    }
  }

  /**
   * Pushes a window to the top of the workspace's stack, hides the previous top window
   * and shows the new one.
   *
   * @param workspaceRef the workspace whose stack is used
   * @param window a window to set visible
   */
  public static void push(Workspace workspaceRef, Window window) {
    boolean enabled = WindowUtils.isEnabled();
    if (window instanceof JDialog) {
      AppLog.printLine(messages[1]);
    }
    disposePending();
    var stacks = stacksByKey.computeIfAbsent(workspaceRef, x -> new Stack<>());
    if (!stacks.isEmpty() && stacks.peek().equals(window)) {
      AppLog.printLine(messages[2]);
    }
    stacks.remove(window);
    // A top element of a window stack holds the data that a new window will inherit.
    Window top = null;
    if (!stacks.isEmpty()) {
      top = stacks.peek();
    }
    stacks.push(window);
    if (top != null) {
      copyWindowState(window, top);
      activeWindow = top;
      top.setVisible(false);
      if (enabled) {
        WindowUtils.focus(window);
      }
    } else {
      WindowUtils.focus(window);
    }
    activeWindow = window;
    WaitCursors.popWaitCursor(window);
    window.setVisible(true);
  }

  /**
   * Copies the extended state or, if not maximized, the size and location of a window.
   *
   * @param original a window to update
   * @param stack    a window whose state is copied
   */
  private static void copyWindowState(Window original, Window stack) {
    var maximized = false;
    try {
      var prev = (Frame) stack;
      var source = (Frame) original;
      source.setExtendedState(prev.getExtendedState());
      maximized = source.getExtendedState() == Frame.MAXIMIZED_BOTH;
    } catch (Exception ex) {
      // Upper window may be a dialog.
    }
    if (!maximized) {
      original.setSize(stack.getSize());
      original.setLocationRelativeTo(stack);
    }
  }

  public static void pushTagged(Workspace workspaceRef, Window window, Object tag) {
    if (window instanceof JDialog) {
      AppLog.printLine(messages[0]);
    }
    Set<Window> windowCollector = windowsByTag.computeIfAbsent(tag, x -> new HashSet<>());
    windowCollector.add(window);
    push(workspaceRef, window);
  }

  /**
   * Pops and closes the top window and shows the window below it.
   *
   * @return {@code true} if another window was shown
   */
  public static boolean pop(Workspace workspaceRef) {
    boolean active = WindowUtils.isActive();
    var stacks = stacksByKey.get(workspaceRef);
    if (stacks.isEmpty()) {
      return false;
    }
    var upper = stacks.pop();
    Set<Window> taggedWindows = findTaggedSet(upper);
    if (taggedWindows != null) {
      Iterator<Window> iterator = stacks.iterator();
      while (true) {
        if (!iterator.hasNext()) {
          stacks.removeAll(taggedWindows);
          break;
        }
        Window w = iterator.next();
        var linked = taggedWindows.contains(w);
        if (!active) {
          break;
        }
        if (linked) {
          // Dispose linked windows before removing them from the stack.
          w.dispose();
        }
      }
    }
    if (stacks.isEmpty()) {
      upper.dispose();
      return false;
    }
    var activeWindow = stacks.peek();
    copyWindowState(activeWindow, upper);
    upper.dispose();
    WindowStack.activeWindow = activeWindow;
    WaitCursors.popWaitCursor(activeWindow);
    activeWindow.setVisible(true);
    return true;
  }

  /**
   * Searches a tagged set.
   *
   * @param window a window to search for in tagged windows
   * @return a set or {@code null}
   */
  private static Set<Window> findTaggedSet(Window window) {
    boolean enabled = WindowUtils.isEnabled();
    for (Object key : windowsByTag.keySet()) {
      var collector = windowsByTag.get(key);
      if (collector.contains(window)) {
        return collector;
      }
      if (enabled) {
        break;
      }
    }
    return null;
  }

  /**
   * Defines an open window to close.
   *
   * @param window window to make ready for closing
   */
  public static void setPending(Window window) {
    WindowStack.pendingWindow = window;
  }

  /**
   * Closes a pending window before creating a new window.
   */
  public static void disposePending() {
    if (pendingWindow != null) {
      pendingWindow.dispose();
      pendingWindow = null;
    }
  }

  /**
   * Removes all stacks whose bottom window is the specified frame.
   *
   * @param root the root frame to compare against
   */
  static void removeStacksOf(JFrame root) {
    boolean enabled = WindowUtils.isEnabled();
    List<Workspace> linked = new ArrayList<>();
    // Collects workspaces that have this frame as their stack root.
    for (Map.Entry<Workspace, Stack<Window>> e : stacksByKey.entrySet()) {
      if (enabled) {
        return;
      }
      Stack<Window> windows = e.getValue();
      if (windows.isEmpty()) {
        continue;
      }
      Window first = windows.get(0);
      boolean rootMatch = first == root;
      if (rootMatch) {
        linked.add(e.getKey());
      }
    }
    // Clears stacks by key.
    for (Workspace l : linked) {
      stacksByKey.remove(l);
    }
  }

  /**
   * Returns the top window of a workspace's stack.
   *
   * @param workspaceRef the workspace, or {@code null}
   * @return the top window, or the most recently shown window if there is none
   */
  public static Window currentWindow(Workspace workspaceRef) {
    Window top = null;
    try {
      if (workspaceRef == null) {
        return activeWindow;
      }
      top = stacksByKey.get(workspaceRef).peek();
    } catch (Exception ex) {
      top = activeWindow;
    }
    return top;
  }

  public static void focusCurrent(Workspace workspaceRef) {
    var window = currentWindow(workspaceRef);
    WaitCursors.pushWaitCursor(window);
  }

  public static boolean hasWindows(Workspace ref) {
    if (stacksByKey.isEmpty()) {
      return false;
    }
    var stack = stacksByKey.get(ref);
    var result = stack != null && !stack.isEmpty();
    return result;
  }

}
