/*
 * Routes diagnostic text from the rest of the program to one sink, chosen on each log call in
 * fixed priority order: an attached JSON store, standard output when headless, a PrintWriter,
 * standard output when AWT is headless, and otherwise a lazily built Swing frame. The frame is
 * either a three-tab layout or a one-table layout with a four-item menu bar. All state is static
 * and shared, so the first log call that reaches the window path builds the frame. Most report
 * helpers first try recordEvent, which succeeds only when a store is attached, and print a
 * formatted error line only when it fails. Many helpers also check a per-category set so that each
 * value is reported once per process.
 */
package app.tree;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumnModel;

/**
 * Central log sink. Depending on the runtime situation, messages go to a JSON
 * store, the console, a writer, or a Swing window that shows them either in
 * tabs or in a table. Many report helpers only report a given value once.
 */
public class LogWindow {
   /**
    * Threshold read by isSuppressed; the static initializer sets it to 2, and setVerbosity
    * replaces it.
    */
   private static int verbosity;
   private static JMenuBar menuBar;
   private static JTable table;
   private static JFrame frame;
   private static JTabbedPane tabs;
   private static JTextArea errorArea;
   private static JTextArea warningArea;
   private static JTextArea infoArea;
   private static LogTableModel tableModel;
   private static PrintWriter writer;
   private static boolean headless;
   /**
    * When non-null, this store takes over: log files messages into it, logLine prints nothing, and
    * recordEvent succeeds.
    */
   private static JsonNode store;
   /**
    * Shared by reportUniqueMember and reportConflict, so a name reported by either is skipped by
    * both afterwards.
    */
   private static final Set<String> reportedNames;
   private static final Set<String> reportedTypes;
   private static final Set<String> reportedFields;
   private static final Set<String> reportedMethods;
   /**
    * Shared by logQualified and logUnique, so a source seen through either helper is not reported
    * again by the other.
    */
   private static final Set<String> reportedClasses;
   private static final Set<String> reportedSources;
   private static final Set<String> reportedPackages;
   private static final Set<String> reportedEnums;
   private static final Set<String> reportedOther;
   private static final Set<String> reportedWarnings;
   private static final Set<String> reportedKeys;
   /**
    * Holds the node sets of paths that logPath has already printed. Each entry is a fresh copy,
    * never currentPath itself, so later changes to currentPath cannot alter keys stored here.
    * Because the keys are sets, paths with the same first, second and last nodes in any order
    * count as one.
    */
   private static final Set<Set<TreeNode6>> seenPaths;
   /**
    * Scratch set that logPath clears and refills on each call; it is used only for the contains
    * lookup.
    */
   private static final Set<TreeNode6> currentPath;
   private static final String[] strings;

   /**
    * Does nothing when this class, AWT or EditionConfig reports no display. Builds the frame once
    * and re-centres and shows it on every call. If createFrame returns null, frame stays null, and
    * log's window branch then fails and falls back to standard error. Any exception is swallowed.
    */
   private static void ensureWindow() {
      if (headless || GraphicsEnvironment.isHeadless() || EditionConfig.isWindowSuppressed()) {
         return;
      }

      try {
         if (frame == null) {
            frame = Messages.createFrame(String.format(strings[32], EditionConfig.getProductName()), (GraphicsConfiguration) null);
            if (frame == null) {
               return;
            }

            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new FrameClosedListener());

            // Exactly one of the two layouts is built per frame. log tells them apart by
            // tableModel being null or not.
            if (DeviceInfo.isVersionBefore(2021, 2)) {
               initTabs();
            } else {
               initMenuAndTable();
            }
         }

         WindowUtils.centerOnScreen(frame);
         frame.setVisible(true);
      } catch (Exception e) {
      }
   }

   /**
    * Tab indices 0, 1 and 2 are error, warning and info; log selects these same indices when it
    * appends. The info tab starts selected and pre-filled with a header built from the product
    * name and version.
    */
   private static void initTabs() {
      tabs = new JTabbedPane();
      frame.getContentPane().add(tabs);

      errorArea = new JTextArea();
      tabs.add(Messages.lookup(strings[39]), new JScrollPane(errorArea));

      warningArea = new JTextArea();
      tabs.add(Messages.lookup(strings[33]), new JScrollPane(warningArea));

      infoArea = new JTextArea(String.format(strings[65], EditionConfig.getProductName(), DeviceInfo.getVersion()));
      tabs.add(Messages.lookup(strings[21]), new JScrollPane(infoArea));
      tabs.setSelectedIndex(2);
   }

   /**
    * The four menu items sit at component indices 0 to 3 of the menu bar, which logLine relies on
    * when it retitles them. The trailing glue keeps them packed to the left.
    */
   private static void initMenuAndTable() {
      menuBar = new JMenuBar();
      addMenuItem(menuBar, strings[15], new ModeZeroAction());
      addMenuItem(menuBar, strings[47], new ModeOneAction());
      addMenuItem(menuBar, strings[35], new ModeTwoAction());
      addMenuItem(menuBar, strings[12], new InfoSelectAction());
      menuBar.add(Box.createHorizontalGlue());

      frame.setJMenuBar(menuBar);

      tableModel = new LogTableModel();
      table = new JTable(tableModel);
      table.setRowHeight(UiTheme.getTitleSize());
      frame.add(new JScrollPane(table));

      KeyUtil.installRowSelection(table, new RowSelectHandler(null));
      KeyUtil.installExport(table, new TableExportAction(null));

      table.setTableHeader(null);
      table.setShowGrid(false);
      TableColumnModel columnModel = table.getColumnModel();
      // The level column is pinned to 50 pixels by equal min, max and preferred widths, so only
      // the message column grows.
      columnModel.getColumn(tableModel.levelColumn).setMinWidth(50);
      columnModel.getColumn(tableModel.levelColumn).setMaxWidth(50);
      columnModel.getColumn(tableModel.levelColumn).setPreferredWidth(50);
      columnModel.getColumn(tableModel.messageColumn).setPreferredWidth(500);

      table.setDefaultRenderer(Color.class, new ColorCellRenderer());
      table.setDefaultRenderer(String.class, new PlainCellRenderer(2));
   }

   private static void addMenuItem(JMenuBar menuBar, String label, ActionListener listener) {
      JMenuItem item = new JMenuItem(label);
      item.addActionListener(listener);
      menuBar.add(item);
   }

   /**
    * A value that does not parse as an integer leaves the previous verbosity unchanged.
    */
   static void setVerbosity(String value) {
      try {
         verbosity = Integer.parseInt(value);
      } catch (NumberFormatException e) {
      }
   }

   /**
    * Warnings are echoed through AppLog.printLabeled before the suppression check, so they are
    * printed even when suppressed. With a store attached, null, empty or whitespace-only messages
    * are dropped, and other messages are trimmed and filed under a key for their level. Levels
    * other than ERROR, WARNING and INFO are dropped silently in store and tab modes.
    */
   public static void log(LogLevel level, String message) {
      if (level == LogLevel.WARNING) {
         AppLog.printLabeled(strings[57], (Object) message);
      }

      if (isSuppressed(level)) {
         return;
      }

      if (store != null) {
         if (StringChecks.isEmpty(message)) {
            return;
         }

         message = message.trim();
         if (message.isEmpty()) {
            return;
         }

         if (level == LogLevel.ERROR) {
            store.addNested(strings[47], null, message);
         } else if (level == LogLevel.WARNING) {
            store.addNested(strings[35], null, message);
         } else if (level == LogLevel.INFO) {
            store.addNested(strings[12], null, message);
         }
         return;
      }

      // The headless flag sends output to standard output even when a writer is set. Only if
      // printing throws does the call fall through to the writer check.
      if (headless) {
         try {
            System.out.print(message);
            return;
         } catch (Exception e) {
         }
      }

      if (writer != null) {
         writer.print(message);
         return;
      }

      if (GraphicsEnvironment.isHeadless()) {
         try {
            System.out.print(message);
            return;
         } catch (Exception e) {
         }
      }

      try {
         if (frame == null) {
            ensureWindow();
         }

         if (tableModel == null) {
            if (level == LogLevel.ERROR) {
               errorArea.append(message);
               tabs.setSelectedIndex(0);
            } else if (level == LogLevel.WARNING) {
               warningArea.append(message);
               tabs.setSelectedIndex(1);
            } else if (level == LogLevel.INFO) {
               infoArea.append(message);
               tabs.setSelectedIndex(2);
            }
         }

         if (tableModel != null) {
            tableModel.addEntry(level, message);
         }
      } catch (Exception e) {
         try {
            System.err.print(message);
         } catch (Exception ex) {
         }
      }
   }

   // True when the level is hidden at the current verbosity.
   private static boolean isSuppressed(LogLevel level) {
      // The level is mapped through SeverityOrdinals before the switch. Group 1 is never hidden,
      // group 2 is hidden below verbosity 1, and group 3 below 2. At the default verbosity of 2
      // nothing is hidden; at 0, groups 2 and 3 are both hidden.
      switch (SeverityOrdinals.ordinalMap[level.ordinal()]) {
         case 1:
            return false;
         case 2:
            return verbosity < 1;
         case 3:
            return verbosity < 2;
         default:
            return false;
      }
   }

   /**
    * Returns before doing anything when a store is attached, so callers that want store output
    * must use recordEvent. Otherwise each call retitles the four menu items and then sends the
    * message and a newline as two separate log calls, each routed and filtered on its own.
    */
   public static void logLine(LogLevel level, String message) {
      if (store != null) {
         return;
      }

      if (writer == null && menuBar != null) {
         try {
            ((JMenuItem) menuBar.getComponent(0)).setText(Platform.lookup(strings[56]));
            ((JMenuItem) menuBar.getComponent(1)).setText(Platform.lookup(strings[47]));
            ((JMenuItem) menuBar.getComponent(2)).setText(Platform.lookup(strings[35]));
            ((JMenuItem) menuBar.getComponent(3)).setText(Platform.lookup(strings[12]));
         } catch (Exception e) {
            AppLog.printError(e);
         }
      }

      log(level, message);
      log(level, "\n");
   }

   /**
    * Throwables are first logged as their simple class name and message through a format string.
    * When AppLog.getMessageArray() returns null, their toString() is not logged.
    */
   public static void logObject(LogLevel level, Object obj) {
      Messages[] messageArray = AppLog.getMessageArray();
      if (obj instanceof Throwable) {
         Throwable ex = (Throwable)obj;
         log(level, String.format(strings[58], ex.getClass().getSimpleName(), ex.getMessage()));
         if (messageArray == null) {
            return;
         }
      }

      log(level, obj.toString());
   }

   public static void logValue(LogLevel level, Object obj) {
      // Calls obj.toString() directly, so a null argument throws NullPointerException.
      logLine(level, obj.toString());
   }

   public static void logError(Throwable ex) {
      logValue(LogLevel.ERROR, ex);
   }

   public static void logNewline(LogLevel level) {
      log(level, "\n");
   }

   public static void logFormat(LogLevel level, String fmt, Object... args) {
      log(level, String.format(fmt, args));
   }

   public static void logErrorText(String s) {
      logLine(LogLevel.ERROR, Messages.format(strings[59], s));
   }

   /**
    * recordEvent returns true only when a store exists, so the localized error line is printed
    * only without one. Many report helpers below follow this same pattern.
    */
   public static void reportUnlisted(String context) {
      if (!recordEvent(StatusCodes.UNLISTED, strings[3], context)) {
         logLine(LogLevel.ERROR, Messages.format(strings[23], context));
      }
   }

   public static void logErrorFor(String ctx) {
      logLine(LogLevel.ERROR, Messages.format(strings[38], ctx));
   }

   public static void logFrom(Topic owner, String msg) {
      Messages[] messageArray = AppLog.getMessageArray();

      if (owner != null) {
         logPair(owner.getName(), msg);
         if (messageArray == null) {
            return;
         }
      }

      checkSpecial(msg);
   }

   public static void logPair(String owner, String msg) {
      logLine(LogLevel.ERROR, Messages.format(strings[1], owner + "" + msg));
   }

   public static void checkSpecial(String s) {
      if (!recordEvent(StatusCodes.SPECIAL, strings[66], s)) {
         logLine(LogLevel.ERROR, Messages.format(strings[8], s));
      }
   }

   /**
    * The target line is written only for a non-empty target, and the index line only for an index
    * of zero or more; passing -1 omits it.
    */
   public static void logWarningIndex(String context, String target, int index) {
      logLine(LogLevel.WARNING, Messages.format(strings[6], context));
      if (!StringChecks.isEmpty(target)) {
         logFormat(LogLevel.WARNING, strings[53], target);
      }

      if (index >= 0) {
         logFormat(LogLevel.WARNING, strings[40], Messages.lookup(strings[30]), String.valueOf(index));
      }
   }

   public static void logWarningClassRef(String context, SymbolEntry ref, int index) {
      logLine(LogLevel.WARNING, Messages.format(strings[60], context));
      if (ref != null) {
         logFormat(LogLevel.WARNING, strings[64], Messages.lookup(strings[71]), ref.toString());
      }

      if (index >= 0) {
         logFormat(LogLevel.WARNING, strings[64], Messages.lookup(strings[48]), String.valueOf(index));
      }
   }

   public static void logWarningMemberRef(String context, Adjustment ref, int index) {
      logLine(LogLevel.WARNING, Messages.format(strings[60], context));
      if (ref != null) {
         logFormat(LogLevel.WARNING, strings[64], Messages.lookup(strings[70]), ref.toString());
      }

      if (index >= 0) {
         logFormat(LogLevel.WARNING, strings[64], Messages.lookup(strings[48]), String.valueOf(index));
      }
   }

   public static void reportMissingReference(String s) {
      if (!recordEvent(StatusCodes.MISSING_REFERENCE, strings[41], s)) {
         logLine(LogLevel.ERROR, Messages.format(strings[24], s));
      }
   }

   /**
    * Set.add returns false for a repeat value, so the second and later calls with the same key do
    * nothing, even after a store is attached.
    */
   public static void reportOnce(String s) {
      if (!reportedKeys.add(s)) {
         return;
      }
      if (!recordEvent(StatusCodes.ONCE_ONLY, strings[54], s)) {
         logLine(LogLevel.ERROR, Messages.format(strings[68], s));
      }
   }

   public static void reportUniqueMember(String s) {
      if (!reportedNames.add(s)) {
         return;
      }
      if (!recordEvent(StatusCodes.MEMBER_CONFLICT, strings[16], s)) {
         logLine(LogLevel.ERROR, Messages.format(strings[0], s));
      }
   }

   /**
    * The source warning is written on every call, before the duplicate check, while the conflict
    * itself is recorded or printed only the first time the context is seen.
    */
   public static void reportConflict(String context, String source) {
      if (!StringChecks.isEmpty(source)) {
         logFormat(LogLevel.WARNING, strings[45], source, context);
      }

      if (!reportedNames.add(context)) {
         return;
      }

      if (!recordEvent(StatusCodes.MEMBER_CONFLICT, strings[19], context)) {
         logLine(LogLevel.ERROR, Messages.format(strings[72], context));
      }
   }

   public static void logInvalid(String s) {
      logLine(LogLevel.ERROR, Messages.format(strings[50], s));
   }

   public static void warnOnce(String ctx) {
      if (reportedWarnings.add(ctx)) {
         logLine(LogLevel.WARNING, Messages.format(strings[10], ctx));
      }
   }

   public static void reportUnknownKind(String kind) {
      if (!recordEvent(StatusCodes.UNKNOWN_KIND, strings[62], kind)) {
         logLine(LogLevel.ERROR, Messages.format(strings[28], kind));
      }
   }

   public static void reportBadName(String name) {
      // Names containing the character with code 45 ('-') are never reported.
      if (name.indexOf(45) >= 0) {
         return;
      }
      if (!recordEvent(StatusCodes.BAD_NAME, strings[26], name)) {
         logLine(LogLevel.ERROR, Messages.format(strings[52], name));
      }
   }

   public static void logErrorEntry(String entry) {
      logLine(LogLevel.ERROR, Messages.format(strings[36], entry));
   }

   /**
    * For a ConfigElement, the node name is logged and then the attribute key and value pairs
    * through a format string. The final toString() line follows when AppLog.getMessageArray()
    * returns non-null.
    */
   public static void logErrorDetails(String s, Node xe) {
      Messages[] messageArray = AppLog.getMessageArray();
      logLine(LogLevel.ERROR, Messages.format(strings[61], s));
      if (xe instanceof ConfigElement) {
         ConfigElement element = (ConfigElement)xe;
         logLine(LogLevel.ERROR, xe.nodeName());

         for (Map.Entry attr : element.attributeMap().entrySet()) {
            String key = (String)attr.getKey();
            String value = (String)attr.getValue();
            logFormat(LogLevel.ERROR, strings[20], key, value);
            if (messageArray != null) {
               return;
            }

            if (messageArray == null) {
               continue;
            }
            break;
         }

         if (messageArray == null) {
            return;
         }
      }

      logLine(LogLevel.ERROR, xe.toString());
   }

   public static void reportDuplicate(String dup) {
      if (!reportedFields.add(dup)) {
         return;
      }
      if (!recordEvent(StatusCodes.DUPLICATE, strings[9], dup)) {
         logLine(LogLevel.ERROR, Messages.format(strings[13], dup));
      }
   }

   public static void reportMethodIssue(String s) {
      if (!reportedMethods.add(s)) {
         return;
      }
      if (!recordEvent(StatusCodes.METHOD_ISSUE, strings[2], s)) {
         logLine(LogLevel.ERROR, Messages.format(strings[46], s));
      }
   }

   public static void reportTypeIssue(String s) {
      if (!reportedTypes.add(s)) {
         return;
      }
      if (!recordEvent(StatusCodes.TYPE_ISSUE, strings[31], s)) {
         logLine(LogLevel.ERROR, Messages.format(strings[11], s));
      }
   }

   public static void logFromSource(Topic owner, String src) {
      Messages[] messageArray = AppLog.getMessageArray();

      if (owner != null) {
         logQualified(owner.getName(), src);
         if (messageArray == null) {
            return;
         }
      }

      logUnique(src);
   }

   public static void logQualified(String owner, String src) {
      if (reportedClasses.add(src)) {
         logLine(LogLevel.ERROR, Messages.format(strings[5], owner + "" + src));
      }
   }

   private static void logUnique(String s) {
      if (reportedClasses.add(s)) {
         logLine(LogLevel.ERROR, Messages.format(strings[7], s));
      }
   }

   public static void reportMissingResource(String s) {
      if (!recordEvent(StatusCodes.MISSING_RESOURCE, strings[43], s)) {
         logLine(LogLevel.ERROR, Messages.format(strings[51], s));
      }
   }

   public static void logErrorValue(String val) {
      logLine(LogLevel.ERROR, Messages.format(strings[42], val));
   }

   public static void logErrorName(String name) {
      logLine(LogLevel.ERROR, Messages.format(strings[17], name));
   }

   public static void reportMissingPackage(String s) {
      if (!reportedPackages.add(s)) {
         return;
      }
      if (!recordEvent(StatusCodes.MISSING_PACKAGE, strings[44], s)) {
         logLine(LogLevel.ERROR, Messages.format(strings[49], s));
      }
   }

   public static void reportMissingEnum(String s) {
      if (!reportedEnums.add(s)) {
         return;
      }
      if (!recordEvent(StatusCodes.MISSING_ENUM, strings[27], s)) {
         logLine(LogLevel.ERROR, Messages.format(strings[14], s));
      }
   }

   public static void logErrorCode(String code) {
      logLine(LogLevel.ERROR, Messages.format(strings[55], code));
   }

   /**
    * Prints straight through AppLog.printLine, bypassing the store, the level filter and the
    * window. Each distinct value is printed once.
    */
   public static void reportMissingSource(String s) {
      if (!reportedSources.add(s)) {
         return;
      }
      AppLog.printLine(Messages.format(strings[25], s));
   }

   /**
    * Sums getBatchCount over the non-null statements and logs the total at INFO. For example,
    * batch counts 3, null and 4 give 7, and no arguments give 0.
    */
   public static void logTotal(String label, ParameterizedStatement... ss) {
      Messages[] messageArray = AppLog.getMessageArray();
      int total = 0;

      for (ParameterizedStatement s : ss) {
         if (messageArray != null) {
            return;
         }

         if (s != null) {
            total += s.getBatchCount();
         }
      }

      logFormat(LogLevel.INFO, strings[63], label, total);
   }

   public static boolean isHeadless() {
      return headless;
   }

   public static boolean hasWriter() {
      return writer != null;
   }

   /**
    * A path containing a synthetic node is not logged. The de-duplication key is the set of the
    * first, second and last nodes. If building it throws, for example on a path of fewer than two
    * nodes, the exception is swallowed and the key holds only the nodes added before the failure.
    */
   public static void logPath(List<TreeNode6> path) {
      Messages[] messageArray = AppLog.getMessageArray();
      Iterator<TreeNode6> iterator = path.iterator();

      while (true) {
         if (iterator.hasNext()) {
            TreeNode6 node = iterator.next();
            boolean synthetic = node.isSynthetic();
            if (messageArray != null) {
               break;
            }

            if (synthetic) {
               return;
            }

            if (messageArray == null) {
               continue;
            }
         }

         try {
            currentPath.clear();
            currentPath.add(path.get(0));
            currentPath.add(path.get(1));
            currentPath.add(path.get(path.size() - 1));
         } catch (Exception e) {
         }
         break;
      }

      if (seenPaths.contains(currentPath)) {
         return;
      }

      List<TreeNode6> list;
      if (path.size() < 4 && messageArray == null) {
         list = new ArrayList<>(path);
      } else {
         // Long paths are shortened to first, second and last node.
         list = new ArrayList<>();
         list.add(path.get(0));
         list.add(path.get(1));
         list.add(path.get(path.size() - 1));
      }

      // Appending the first node again closes the loop in the printed text. It adds nothing to
      // pathSet, so pathSet matches the currentPath key.
      list.add(path.get(0));
      Set<TreeNode6> pathSet = new HashSet<>(list);
      seenPaths.add(pathSet);
      StringBuilder sb = new StringBuilder(strings[4]);
      int i = 0;

      while (i < list.size()) {
         if (messageArray != null) {
            return;
         }

         if (i > 0) {
            sb.append(strings[67]);
         }

         TreeNode6 node = list.get(i);
         String name = node.getName();
         // Nodes with an empty name fall back to toString() so that each hop prints some text.
         if (name.isEmpty()) {
            name = node.toString();
         }

         sb.append(name);
         // The marker is appended only when the path was shortened. Example: path A,B,C,D,E gives
         // list A,B,E,A of size 4, and 5+1 > 4, so the marker follows B. For A,B,C the sizes are
         // 3+1 and 4, so no marker is added.
         if (i == 1 && path.size() + 1 > list.size()) {
            sb.append(strings[34]);
         }

         i++;
         if (messageArray != null) {
            break;
         }
      }

      logLine(LogLevel.INFO, sb.toString());
   }

   /**
    * Requires the table layout and an existing frame; in tab mode table is null, and calling this
    * throws NullPointerException.
    */
   public static void refreshLayout() {
      SwingUtilities.updateComponentTreeUI(frame);
      table.setRowHeight(UiTheme.getTitleSize());
      frame.pack();
   }

   public static JsonNode getStore() {
      return store;
   }

   /**
    * Appends an object holding the code, title and message to an array kept in the store. The
    * array is created and stored when the lookup returns null. Returns false without touching
    * anything when no store is attached, which tells callers to print text instead.
    */
   public static boolean recordEvent(int code, String title, String msg) {
      if (store == null) {
         return false;
      }

      JsonNode arr = store.getObject(strings[37]);
      if (arr == null) {
         arr = JsonNode.createArray();
         store.put(strings[22], arr);
      }

      JsonNode entry = JsonNode.createObject();
      entry.put(strings[69], code);
      entry.put(strings[18], (Object) title);
      entry.put(strings[29], (Object) msg);
      arr.add(entry);
      return true;
   }

   /**
    * Installing a frame here makes ensureWindow skip its own creation and layout setup, so the
    * caller's frame must already suit log's tab or table use.
    */
   static JFrame setFrame(JFrame f) {
      frame = f;
      return f;
   }

   static LogTableModel getTableModel() {
      return tableModel;
   }

   static JFrame getFrame() {
      return frame;
   }

   static {
      // Decodes the string table: two blocks of length-prefixed chunks, XOR-masked per block key.
      String[] decoded = new String[73];
      // Each chunk's characters are XORed with the block key combined with one of seven masks,
      // chosen by character index modulo 7. After each chunk, the character at the current
      // position gives the next chunk's length. When the first block runs out, the loop switches
      // to the second block with its own key and starting length. When the second block runs out,
      // the loop ends.
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\u0014';
      int position = -1;
      int key = 28;
      boolean secondBlock = false;
      position++;
      String chunk = data.isEmpty() ? data : data.substring(position, position + chunkLength);

      while (true) {
         if (data.isEmpty()) break;
         char[] chars = chunk.toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 59;
                  break;
               case 1:
                  mask = 63;
                  break;
               case 2:
                  mask = 83;
                  break;
               case 3:
                  mask = 6;
                  break;
               case 4:
                  mask = 7;
                  break;
               case 5:
                  mask = 71;
                  break;
               default:
                  mask = 122;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);

         // Decoded entries are interned and stored in order; strings[n] elsewhere indexes this
         // order.
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < dataLength) {
            chunkLength = data.charAt(position);
         } else if (!secondBlock) {
            data = "";
            dataLength = data.length();
            chunkLength = '\t';
            position = -1;
            key = 57;
            secondBlock = true;
         } else {
            break;
         }

         position++;
         chunk = data.substring(position, position + chunkLength);
      }

      strings = decoded;
      // Defaults: suppression at verbosity 2 hides nothing, the console is not forced, and no
      // store is attached, so output goes to the writer or the window until these change.
      verbosity = 2;
      headless = false;
      store = null;
      reportedNames = new HashSet<>();
      reportedTypes = new HashSet<>();
      reportedFields = new HashSet<>();
      reportedMethods = new HashSet<>();
      reportedClasses = new HashSet<>();
      reportedSources = new HashSet<>();
      reportedPackages = new HashSet<>();
      reportedEnums = new HashSet<>();
      reportedOther = new HashSet<>();
      reportedWarnings = new HashSet<>();
      reportedKeys = new HashSet<>();
      seenPaths = new HashSet<>();
      currentPath = new HashSet<>();
   }
}
