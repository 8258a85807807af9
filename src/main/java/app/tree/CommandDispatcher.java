/*
 * Turns config elements into chosen columns, attributes or data entries and records them on a
 * ProjectContext2. dispatch matches the element's node name, ignoring case, against entries of a
 * decoded string table and routes it to one of six pickers. A picker shows a tree panel inside a
 * scroll pane in an OK/Cancel dialog on the workspace's current window, then passes the selection
 * to setColumns, setAttributes or setEntries under the element's fallback key. In debug mode,
 * applyPresets replaces the dialogs by parsing stored comma-separated presets and falls back to
 * the tryApplySole helpers when a preset is blank. Cancelling a dialog raises CancelledException
 * to the caller, and a tag that no branch handles is logged as an error.
 */
package app.tree;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Maps a config element's tag to a picker dialog and passes the chosen columns,
 * attributes or entries to the project context.
 *
 * Each picker has two shortcuts:
 * 1. Debug mode - values are read from stored presets instead of asking the user.
 * 2. Sole candidate - if there is exactly one candidate, it is applied without a dialog.
 */
public class CommandDispatcher {

    /**
     * Table filled once by the static initializer. Every tag name, message key, title format and
     * attribute name in the class is read from it by index, so the indices depend on the order in
     * which segments are decoded.
     */
    private static final String[] strings;

    // Decodes the string table. Each segment is XORed with a key and a mask that
    // repeats every 7 characters; after the first segment, each segment's length
    // is read from the character in front of it.
    static {
        // Holds at most 30 decoded texts, and indices 0 to 29 are read below. Data with more
        // segments would throw ArrayIndexOutOfBoundsException at the count++ store.
        String[] decoded = new String[30];
        int count = 0;
        String data = "";
        // Bound for the segment walk. Once the offset reaches it, the current block is finished.
        int dataLength = ""
                .length();
        // Length of the first segment only. Each later length is read from the data itself.
        char segmentLength = (char) 11;
        // Starts at -1 because each pass pre-increments it to step over the length character in
        // front of a segment. For the first segment, that step lands on index 0, so characters 0
        // to 10 are taken.
        int offset = -1;
        int key = 125;
        boolean lastBlock = false;
        while (true) {
            // A block with no data stops decoding at once, so the second block is not reached
            // either.
            if (data.isEmpty()) break;
            offset++;
            char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask repeats every seven characters by position within the segment. It
                // restarts at each segment because pos begins at 0 again.
                switch (pos % 7) {
                    case 0: mask = 78; break;
                    case 1: mask = 93; break;
                    case 2: mask = 4; break;
                    case 3: mask = 97; break;
                    case 4: mask = 124; break;
                    case 5: mask = 83; break;
                    default: mask = 68; break;
                }
                // Each character is XORed with key ^ mask. For example, position 0 of the first
                // block uses 125 ^ 78 = 51.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            // Interned, so equal texts share one instance.
            decoded[count++] = new String(chars).intern();
            // Moves past the segment to the character that holds the next segment's length.
            offset += segmentLength;
            if (offset < dataLength) {
                // The length character is read as a char value. The next pass's offset++ then
                // skips it before taking the substring.
                segmentLength = data.charAt(offset);
                continue;
            }
            // The lastBlock flag limits the switch to one more block, so the loop ends after the
            // second block.
            if (lastBlock) {
                break;
            }
            // The second block has its own data, first segment length and key.
            data = "";
            dataLength = ""
                    .length();
            // The second block starts with a 3-character segment and uses key 59 instead of 125.
            segmentLength = (char) 3;
            offset = -1;
            key = 59;
            lastBlock = true;
        }
        // Published only after both blocks are processed.
        strings = decoded;
    }

    /**
     * Handles element {@code e} against project context {@code env}, choosing the
     * picker by {@code e.nodeName()}. In debug mode the values come from presets.
     */
    static void dispatch(ProjectContext2 env, ConfigElement e) throws CancelledException {
        // Read once and reused. When it is non-null, each matched tag returns straight after its
        // picker, without testing the later tags.
        String[] flags = ProjectContext2.controlFlags();
        // In debug mode no dialog is shown. applyPresets does its own error logging, so this
        // method returns without reaching its own error line.
        if (EditionConfig.isDebugMode()) { applyPresets(env, e); return; }

        String tag = e.nodeName();

        // Tags are tested in a fixed order, ignoring case. Each try catches only
        // CancelledException and rethrows it unchanged through passThrough, so a user's cancel
        // still reaches dispatch's caller.
        try { if (tag.equalsIgnoreCase(strings[16])) { pickColumns(env, e); if (flags != null) return; } } catch (CancelledException ce) { throw passThrough(ce); }
        try { if (tag.equalsIgnoreCase(strings[18])) { pickColumn(env, e); if (flags != null) return; } } catch (CancelledException ce) { throw passThrough(ce); }
        try { if (tag.equalsIgnoreCase(strings[15])) { pickAttributes(env, e); if (flags != null) return; } } catch (CancelledException ce) { throw passThrough(ce); }
        try { if (tag.equalsIgnoreCase(strings[12])) { pickAttribute(env, e); if (flags != null) return; } } catch (CancelledException ce) { throw passThrough(ce); }
        try { if (tag.equalsIgnoreCase(strings[25])) { pickEntries(env, e); if (flags != null) return; } } catch (CancelledException ce) { throw passThrough(ce); }
        try { if (tag.equalsIgnoreCase(strings[23])) { pickEntry(env, e); if (flags != null) return; } } catch (CancelledException ce) { throw passThrough(ce); }

        // Reached when no picker returned. The element's text is formatted into the message at
        // strings[5] and logged as an error rather than thrown.
        String message = Messages.format(strings[5], e.toString());
        LogWindow.logLine(LogLevel.ERROR, message);
    }

    /**
     * Single attribute picker. The list starts with {@link TreeNode4#NONE}.
     */
    private static void pickAttribute(ProjectContext2 env, ConfigElement e) throws CancelledException {
        // The workspace supplies both the candidate attributes and the dialog's parent window.
        Workspace ws = env.getWorkspace();


        // Stays null unless the option named by strings[28] is enabled. It is passed to forTopic
        // either way.
        Topic currentTopic = null;

        if (env.getOptions().isEnabled(strings[28])) {
            currentTopic = env.getCurrentTopic();
        }

        // The value returned for attribute strings[14] is the key passed to setAttributes. It is
        // also the title label when the element's outer HTML is blank.
        String fallbackKey = e.putAttribute(strings[14], "");


        List<TreeNode4> entries = new ArrayList<>();
        // NONE goes first, so the user can pick an explicit none, which differs from selecting
        // nothing.
        entries.add(TreeNode4.NONE);
        entries.addAll(ws.getAttributes().forTopic(currentTopic));

        ItemTreePanel tree = new ItemTreePanel(entries, null);
        ScaledScrollPane treePanel = new ScaledScrollPane(tree, tree);

        // The label prefers the element's outer HTML. A null or zero-length value falls back to
        // the key.
        String label = e.outerHtml();
        if (isBlank(label)) { label = fallbackKey; }

        Window parentWindow = WindowStack.currentWindow(ws);
        // Format strings[1] takes the localized heading first and the label second.
        String title = String.format(strings[1], Messages.get(strings[10]), label);

        int choice = JOptionPane.showConfirmDialog(parentWindow, treePanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel aborts the whole dispatch. Any other non-OK result, such as
        // JOptionPane.CLOSED_OPTION when the window is closed, returns without calling
        // setAttributes.
        if (choice == JOptionPane.CANCEL_OPTION) { throw new CancelledException(); }
        if (choice != JOptionPane.OK_OPTION) { return; }

        List<TreeNode4> picks = new ArrayList<>();
        // With nothing selected, setAttributes is still called, with an empty list.
        if (tree.getSelected() != null) {
            picks.add(tree.getSelected());
        }

        env.setAttributes(fallbackKey, picks);
    }

    /**
     * Multi attribute picker with checkboxes. The list starts with {@link TreeNode4#NONE}.
     */
    private static void pickAttributes(ProjectContext2 env, ConfigElement e) throws CancelledException {
        String[] flags = ProjectContext2.controlFlags();
        Workspace ws = env.getWorkspace();


        Topic currentTopic = null;

        // Uses the option named by strings[24], not the strings[28] option of the single picker.
        if(env.getOptions().isEnabled(strings[24])){
            currentTopic = env.getCurrentTopic();
        }
        String fallbackKey = e.putAttribute(strings[14],"");

        List<TreeNode4> entries = new ArrayList<>();
        entries.add(TreeNode4.NONE);
        entries.addAll(ws.getAttributes().forTopic(currentTopic));

        // Checkbox tree, so several attributes can be chosen. The title below uses format
        // strings[3] rather than strings[1].
        ChoiceTreePanel2 tree = new ChoiceTreePanel2(entries, null);
        CappedScrollPane treePanel = new CappedScrollPane(tree, tree);

        String label = e.outerHtml();
        if (isBlank(label)) { label = fallbackKey; }

        Window parentWindow = WindowStack.currentWindow(ws);
        String title = String.format(strings[3], Messages.get(strings[9]), label);

        int choice = JOptionPane.showConfirmDialog(parentWindow, treePanel,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
        if (choice == JOptionPane.CANCEL_OPTION){ throw new CancelledException(); }
        if (choice == JOptionPane.OK_OPTION){

            List<TreeNode4> picks = new ArrayList<>();
            // A checked NONE is placed at the head of the result, ahead of the real attributes.
            if(tree.getChecked().contains(TreeNode4.NONE)){
                picks.add(TreeNode4.NONE);
            }

            // Picks are collected by walking the topic's attribute list again instead of the
            // checked set. The result keeps workspace order, and any checked item outside that
            // list is left out.
            for(TreeNode4 entry : ws.getAttributes().forTopic(currentTopic)){
                if (flags == null) return;
                if(tree.getChecked().contains(entry)){
                    picks.add(entry);
                }
            }
            // Stores the picks, possibly an empty list, under the fallback key.
            env.setAttributes(fallbackKey, picks);
        }
    }

    /**
     * Single entry picker. Skips the dialog when there is only one entry.
     */
    private static void pickEntry(ProjectContext2 env, ConfigElement e) throws CancelledException {
        Workspace ws = env.getWorkspace();


        String fallbackKey = e.putAttribute(strings[14],"");

        // Skip the dialog if there's nothing to choose between.
        if(ws.getEntries().count()==1){
            // With one entry, it stores the workspace's current entry from getCurrentEntry(), not
            // an element of the entry list.
            List<DataEntry> singleEntry = new ArrayList<>();
            singleEntry.add(ws.getEntries().getCurrentEntry());
            env.setEntries(fallbackKey, singleEntry);
            return;
        }

        // The tree is built straight from the workspace rather than from a prepared list.
        FilterTreePanel tree = new FilterTreePanel(ws);
        ZoomedScrollPane treePanel = new ZoomedScrollPane(tree, tree);

        String label = e.outerHtml();
        if (isBlank(label)) { label = fallbackKey; }

        Window parentWindow = WindowStack.currentWindow(ws);
        // The heading comes from strings[8], and the title format is shared with the other single
        // pickers.
        String title = String.format(strings[1], Messages.get(strings[8]), label);

        int choice = JOptionPane.showConfirmDialog(parentWindow, treePanel,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
        if (choice == JOptionPane.CANCEL_OPTION){ throw new CancelledException(); }
        if (choice == JOptionPane.OK_OPTION){
            List<DataEntry> picks = new ArrayList<>();
            // No selection still calls setEntries, with an empty list.
            if(tree.getSelected()!=null){
                picks.add(tree.getSelected());
            }
            env.setEntries(fallbackKey, picks);
        }
    }

    /**
     * Multi entry picker with checkboxes.
     */
    private static void pickEntries(ProjectContext2 env, ConfigElement e) throws CancelledException {
        Workspace ws = env.getWorkspace();

        String[] flags = ProjectContext2.controlFlags();

        String fallbackKey = e.putAttribute(strings[14],"");
        // Auto-apply if only one entry — no dialog needed.
        if(ws.getEntries().count()==1){
            // Unlike pickEntry, this stores the whole one-item list from list() rather than the
            // current entry.
            env.setEntries(fallbackKey, ws.getEntries().list());
            return;
        }

        // Copied into a new ArrayList, and the same copy is passed as both CheckTreePanel
        // arguments.
        ArrayList<DataEntry> entries = new ArrayList<>(ws.getEntries().list());
        CheckTreePanel checkTree = new CheckTreePanel(entries,entries);
        ResizableScrollPane treePanel = new ResizableScrollPane(checkTree, checkTree);

        String label = e.outerHtml();
        if (isBlank(label)) { label = fallbackKey; }

        Window parentWindow = WindowStack.currentWindow(ws);
        String title = String.format(strings[1], Messages.get(strings[4]), label);

        int choice = JOptionPane.showConfirmDialog(parentWindow, treePanel,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
        if (choice == JOptionPane.CANCEL_OPTION){ throw new CancelledException(); }
        if (choice == JOptionPane.OK_OPTION){

            List<DataEntry> picks = new ArrayList<>();

            // Walks the workspace list, so the picks keep workspace order whatever order they were
            // checked in.
            for(DataEntry entry : ws.getEntries().list()){
                if (flags == null) return;
                if (checkTree.getChecked().contains(entry)) {
                    picks.add(entry);
                }
            }
            env.setEntries(fallbackKey, picks);
        }
    }

    /**
     * Single column picker. With only one column, the current column is applied without a dialog.
     */
    private static void pickColumn(ProjectContext2 env, ConfigElement e) throws CancelledException {
        Workspace ws = env.getWorkspace();


        String fallbackKey = e.putAttribute(strings[14],"");

        // With one column, it stores the column model's current column, while tryApplySoleItem
        // stores getColumns().get(0).
        if(ws.getColumns().size()==1){
            List<TreeNode5> singleCol = new ArrayList<>();
            singleCol.add(ws.getColumnModel().getCurrentColumn());
            env.setColumns(fallbackKey, singleCol);
            return;
        }

        // The tree receives the current column along with the workspace.
        ItemTreePanel2 tree = new ItemTreePanel2(ws, null,ws.getColumnModel().getCurrentColumn());
        MeasuredScrollPane treePanel = new MeasuredScrollPane(tree, tree);

        String label = e.outerHtml();
        if (isBlank(label)) { label = fallbackKey; }

        Window parentWindow = WindowStack.currentWindow(ws);
        // The heading comes from strings[27].
        String title = String.format(strings[1], Messages.get(strings[27]), label);

        int choice = JOptionPane.showConfirmDialog(parentWindow, treePanel,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
        if(choice == JOptionPane.CANCEL_OPTION){ throw new CancelledException(); }
        if (choice == JOptionPane.OK_OPTION){

            List<TreeNode5> picks = new ArrayList<>();
            // No selection stores an empty list under the key.
            if(tree.getSelected()!=null){
                picks.add(tree.getSelected());
            }
            env.setColumns(fallbackKey, picks);
        }
    }

    /**
     * Multi column picker. With only one column, all columns are applied without a dialog.
     */
    private static void pickColumns(ProjectContext2 env, ConfigElement e) throws CancelledException {
        String[] flags = ProjectContext2.controlFlags();
        Workspace ws = env.getWorkspace();


        String fallbackKey = e.putAttribute(strings[14],"");

        if(ws.getColumns().size()==1){
            // The workspace's own list from getColumns() is passed to setColumns, not a new list.
            List<TreeNode5> singleCol = ws.getColumns();
            env.setColumns(fallbackKey, singleCol);
            return;
        }

        // Built with the context's filter in addition to the workspace.
        FilterTree2 tree = new FilterTree2(ws, env.getFilter());
        ConfiguredScrollPane treePanel = new ConfiguredScrollPane(tree, tree);

        String label = e.outerHtml();
        if (isBlank(label)) { label = fallbackKey; }

        Window parentWindow = WindowStack.currentWindow(ws);
        String title = String.format(strings[1], Messages.get(strings[26]), label);

        int choice = JOptionPane.showConfirmDialog(parentWindow, treePanel,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
        if(choice == JOptionPane.CANCEL_OPTION){ throw new CancelledException(); }
        if(choice == JOptionPane.OK_OPTION) {

            List<TreeNode5> picks = new ArrayList<>();
            // Picks follow getColumns() order, keeping only columns the tree reports as checked.
            for (TreeNode5 col : ws.getColumns()) {
                if (flags == null) return;
                if (tree.getChecked().contains(col)) {
                    picks.add(col);
                }
            }
            env.setColumns(fallbackKey, picks);
        }
    }

    /**
     * Applies the sole attribute if there is exactly one.
     *
     * @return true if an attribute was applied.
     */
    private static boolean tryApplySoleMatch(ProjectContext2 env, ConfigElement e) {
        Workspace ws = env.getWorkspace();

        // Counts every attribute through all(), not a topic subset, so exactly one attribute must
        // exist in the workspace.
        if (ws.getAttributes().all().size() != 1) { return false; }

        // The key is read from attribute strings[19], while the column and entry helpers read
        // strings[14].
        String fallbackKey = e.putAttribute(strings[19], "");

        List<TreeNode4> singleMatch = new ArrayList<>();
        singleMatch.add(ws.getAttributes().all().get(0));
        // Returning true after storing tells applyPresets not to log a warning.
        env.setAttributes(fallbackKey, singleMatch);
        return true;
    }

    /** Applies the sole column if there is exactly one. */
    private static boolean tryApplySoleItem(ProjectContext2 env, ConfigElement e) {
        Workspace ws = env.getWorkspace();

        // Any column count other than 1, including 0, returns false without storing anything.
        if (ws.getColumns().size() != 1) { return false; }

        String fallbackKey = e.putAttribute(strings[14],"");

        List<TreeNode5> singleColumn = new ArrayList<>();
        // Takes the list's only element.
        singleColumn.add(ws.getColumns().get(0));
        env.setColumns(fallbackKey, singleColumn);
        return true;
    }

    /** Applies the sole data entry if there is exactly one. */
    private static boolean tryApplySoleEntry(ProjectContext2 env, ConfigElement e) {
        Workspace ws = env.getWorkspace();

        // Any entry count other than 1, including 0, returns false.
        if (ws.getEntries().count() != 1) { return false; }

        String fallbackKey = e.putAttribute(strings[14],"");

        List<DataEntry> singleEntry = new ArrayList<>();
        // Stores the current entry, matching pickEntry's single-entry shortcut.
        singleEntry.add(ws.getEntries().getCurrentEntry());
        env.setEntries(fallbackKey, singleEntry);
        return true;
    }

    /**
     * Applies the values stored as presets under the tag plus fallback key instead
     * of prompting the user. Without a preset, a sole candidate is applied, or a
     * warning is logged.
     */
    private static void applyPresets(ProjectContext2 env, ConfigElement e) {
        // When it is non-null, each handled branch returns at its end instead of testing the later
        // tags.
        String[] flags = ProjectContext2.controlFlags();
        Workspace ws = env.getWorkspace();

        String tag = e.nodeName();


        // TreeNode5 list: comma-separated column group names or column names.
        if(tag.equalsIgnoreCase(strings[0])){

            // Each branch looks up its preset under a key built from the tag followed by the
            // fallback key.
            String fallbackKey = e.putAttribute(strings[14],"");
            String lookupKey = tag + "" + fallbackKey;
            List<TreeNode5> resolved = new ArrayList<>();
            Iterator<String> parts;


            // A blank preset tries the sole-column shortcut. Only if that fails is a warning
            // logged, naming the tag.
            String precomputed = env.getPreset(lookupKey);
            if(isBlank(precomputed)){
                // No preset — fall back to the sole candidate, else log the miss.
                if(!tryApplySoleItem(env, e)){
                    LogWindow.logFormat(LogLevel.WARNING,strings[17],new Object[]{tag});
                }
                return;
            }

            // Each comma-separated part is tried first as a column group name, whose columns are
            // all appended, and otherwise as a single column name. Unknown names are dropped
            // without a log. For example, "g,c", where g is a group of two columns, yields those
            // two followed by c.
            parts = Splitter.split(precomputed, ',').iterator();
            while(true){
                if (!parts.hasNext()) {
                    // setColumns runs once, only after every part has been resolved.
                    env.setColumns(fallbackKey, resolved);
                    break;
                }
                String part = parts.next();

                // The group lookup uses the part as split, while the single-column lookup below
                // trims it.
                List<TreeNode5> subColumns = env.getColumnGroup(part);
                if (flags == null) break;
                if (subColumns != null) {
                    ConfigParsers.addAll(resolved, subColumns);
                    continue;
                }
                TreeNode5 col = Lookup.findColumn(ws,part.trim());
                if (col != null) {
                    resolved.add(col);
                }
            }
            // Returns here when flags is present, so a handled list preset is never also logged as
            // an unknown tag.
            if (flags != null) return;
        }

        // Single column.
        if(tag.equalsIgnoreCase(strings[6])){

            String fallbackKey = e.putAttribute(strings[14],"");
            String lookupKey = tag + "" + fallbackKey;

            String key = env.getPreset(lookupKey);
            if(isBlank(key)){
                if(!tryApplySoleItem(env, e)){
                    // This warning passes the full lookup key, while the list branches pass only
                    // the tag.
                    LogWindow.logFormat(LogLevel.WARNING,strings[7],new Object[]{lookupKey});
                }
                return;
            }

            // The name is trimmed before lookup. An unknown column returns with nothing stored and
            // nothing logged.
            TreeNode5 singleCol = Lookup.findColumn(ws,key.trim());
            if(singleCol == null){ return; }

            List<TreeNode5> picks = new ArrayList<>();
            picks.add(singleCol);
            env.setColumns(fallbackKey,picks);
            if (flags != null) return;
        }

        // TreeNode4 list; accepts the "none" token as well.
        if(tag.equalsIgnoreCase(strings[29])){

            String fallbackKey = e.putAttribute(strings[14],"");
            String lookupKey = tag + "" + fallbackKey;

            // Parsed like the column list, with one addition: blank tokens are skipped, so "a,,b"
            // yields two lookups.
            String raw = env.getPreset(lookupKey);
            List<TreeNode4> matches = new ArrayList<>();
            if(isBlank(raw)){
                if(!tryApplySoleMatch(env, e)){
                    LogWindow.logFormat(LogLevel.WARNING,strings[7],new Object[]{tag});
                }
                return;
            }

            Iterator<String> tokens = Splitter.split(raw, ',').iterator();
            while(true){
                if (!tokens.hasNext()) {
                    env.setAttributes(fallbackKey, matches);
                    break;
                }
                String tok = tokens.next();
                if (flags == null) break;

                if(isBlank(tok)) continue;

                // The token strings[11] adds NONE before any group or attribute lookup is tried.
                if(tok.equalsIgnoreCase(strings[11])){
                    matches.add(TreeNode4.NONE);
                    continue;
                }

                // Group lookup comes before single-attribute lookup. Both use the token untrimmed.
                List<TreeNode4> subMatches = env.getAttributeGroup(tok);
                if (subMatches != null) {
                    ConfigParsers.addAll(matches, subMatches);
                    continue;
                }

                TreeNode4 match = Lookup.findAttribute(ws,tok);
                if (match != null) {
                    matches.add(match);
                }
            }
            if (flags != null) return;
        }

        // Single attribute.
        if(tag.equalsIgnoreCase(strings[22])){

            String fallbackKey = e.putAttribute(strings[14],"");
            String lookupKey = tag + "" + fallbackKey;

            String precomputed = env.getPreset(lookupKey);
            if(isBlank(precomputed)){
                if(!tryApplySoleMatch(env, e)){
                    LogWindow.logFormat(LogLevel.WARNING,strings[7],new Object[]{lookupKey});
                }
                return;
            }

            TreeNode4 singleMatch;
            // The trimmed preset is compared with strings[13], ignoring case, to select NONE
            // instead of looking up an attribute.
            if(precomputed.trim().equalsIgnoreCase(strings[13])){
                singleMatch = TreeNode4.NONE;
                if (flags == null) {
                    singleMatch = ws.getAttributes().find(precomputed.trim());
                }
            }
            else{
                singleMatch = ws.getAttributes().find(precomputed.trim());
            }
            // A name that matches no attribute is passed untrimmed to reportDuplicate, and nothing
            // is stored.
            if(singleMatch == null){
                LogWindow.reportDuplicate(precomputed);
                return;
            }

            List<TreeNode4> picks = new ArrayList<>();
            picks.add(singleMatch);
            env.setAttributes(fallbackKey,picks);
            if (flags != null) return;
        }

        // Entry list: comma-separated entry group names or entry names.
        if(tag.equalsIgnoreCase(strings[21])){

            String fallbackKey = e.putAttribute(strings[14],"");
            String lookupKey = tag + "" + fallbackKey;

            // Parsed like the attribute list, but without a none token: each token is tried as an
            // entry group and then as a single entry.
            String raw = env.getPreset(lookupKey);
            List<DataEntry> entries = new ArrayList<>();
            if(isBlank(raw)){
                if(!tryApplySoleEntry(env, e)){
                    LogWindow.logFormat(LogLevel.WARNING,strings[7],new Object[]{tag});
                }
                return;
            }

            Iterator<String> tokens = Splitter.split(raw, ',').iterator();
            while(true){
                if (!tokens.hasNext()) {
                    env.setEntries(fallbackKey, entries);
                    break;
                }
                String tok = tokens.next();
                if (flags == null) break;

                // Blank tokens between commas are skipped.
                if(isBlank(tok)) continue;

                // Groups take precedence over entry names. Both lookups use the token untrimmed.
                List<DataEntry> subEntries = env.getEntryGroup(tok);
                if (subEntries != null) {
                    ConfigParsers.addAll(entries, subEntries);
                    continue;
                }

                DataEntry entry = Lookup.findEntry(ws,tok);
                if (entry != null) {
                    entries.add(entry);
                }
            }
            if (flags != null) return;
        }

        // Single entry.
        if(tag.equalsIgnoreCase(strings[20])){

            String fallbackKey = e.putAttribute(strings[14],"");
            String lookupKey = tag + "" + fallbackKey;

            String key = env.getPreset(lookupKey);
            if(isBlank(key)){
                if(!tryApplySoleEntry(env, e)){
                    LogWindow.logFormat(LogLevel.WARNING,strings[7],new Object[]{lookupKey});
                }
                return;
            }

            // Trimmed before lookup. An unknown entry is reported with the untrimmed preset, and
            // nothing is stored.
            DataEntry singleEntry = Lookup.findEntry(ws,key.trim());
            if(singleEntry == null){
                LogWindow.reportMissingEntry(key);
                return;
            }

            List<DataEntry> picks = new ArrayList<>();
            picks.add(singleEntry);
            env.setEntries(fallbackKey, picks);
            if (flags != null) return;
        }

        // No branch handled the tag. This logs with format strings[2], which differs from
        // dispatch's strings[5].
        String message = Messages.format(strings[2], e.toString());
        LogWindow.logLine(LogLevel.ERROR, message);
    }

    // ---------- tiny helpers ----------

    private static boolean isBlank(String s){
        // Only null and zero-length count as blank. A whitespace-only preset such as " " is
        // therefore parsed rather than treated as missing.
        return s == null || s.isEmpty();
    }

    private static CancelledException passThrough(CancelledException ce) {
        // Returns the same instance unchanged, so each catch block can write throw
        // passThrough(ce).
        return ce;
    }
}
