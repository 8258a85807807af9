package app.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class UndoHistory {
    private final List<ArrayList<HistoryStep>> history = new ArrayList<ArrayList<HistoryStep>>();
    private int index = -1;
    private int baseIndex = -1;
    private Action undoAction;
    private Action redoAction;
    private static final String[] strings;

    static {
        // Decodes the string table from two packed blocks of length-prefixed, XOR-masked entries
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 52;
        boolean secondBlock = false;
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int salt;
                switch (charIndex % 7) {
                    case 0:
                        salt = 45;
                        break;
                    case 1:
                        salt = 122;
                        break;
                    case 2:
                        salt = 98;
                        break;
                    case 3:
                        salt = 76;
                        break;
                    case 4:
                        salt = 31;
                        break;
                    case 5:
                        salt = 68;
                        break;
                    default:
                        salt = 63;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ salt));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\t';
            position = -1;
            key = 94;
            secondBlock = true;
        }
        strings = decoded;
    }

    public void clear() {
        this.history.clear();
        this.index = -1;
        this.baseIndex = -1;
        this.updateActions();
    }

    public void setActions(Action undo, Action redo) {
        if (undo == null) {
            AppLog.printLine(strings[3]);
        }
        this.undoAction = undo;
        this.redoAction = redo;
        this.updateActions();
    }

    public void bindActions(Action undo, Action redo, JPanel panel) {
        if (undo == null) {
            AppLog.printLine(strings[1]);
        }
        if (panel != null) {
            panel.getInputMap().put(KeyStroke.getKeyStroke(strings[5]), undo);
            panel.getInputMap().put(KeyStroke.getKeyStroke(strings[4]), redo);
        }
        this.undoAction = undo;
        this.redoAction = redo;
        this.updateActions();
    }

    public void pushGroup() {
        Messages[] messageStylesArray = AppLog.getRowStyles();
        int i = this.index + 1;
        checkEmpty: {
            // drop every group after the current one
            while (i < this.history.size()) {
                this.history.remove(i);
                if (messageStylesArray != null) break checkEmpty;
            }
            if (this.index < 0) {
                this.index = 0;
                this.history.add(new ArrayList());
                if (messageStylesArray == null) {
                    this.updateActions();
                    return;
                }
            }
        }
        if (!this.history.get(this.index).isEmpty()) {
            ++this.index;
            this.history.add(new ArrayList());
        }
        this.updateActions();
    }

    public void push(HistoryStep step) {
        if (this.index < 0) {
            AppLog.printPair(strings[2], (Object) strings[0]);
            this.pushGroup();
        }
        this.history.get(this.index).add(step);
    }

    public boolean canUndo() {
        return this.index >= 0;
    }

    private boolean canRedo() {
        return this.index < this.history.size() - 1;
    }

    public void undo() {
        Messages[] messageStylesArray = AppLog.getRowStyles();
        if (this.index < 0) {
            return;
        }
        ArrayList<HistoryStep> group = this.history.get(this.index--);
        for (int i = group.size() - 1; i >= 0; --i) {
            group.get(i).undo();
            if (messageStylesArray != null) return;
            if (messageStylesArray != null) break;
        }
        this.updateActions();
    }

    public void redo() {
        Messages[] messageStylesArray = AppLog.getRowStyles();
        if (this.index >= this.history.size() - 1) {
            return;
        }
        ArrayList<HistoryStep> arrayList = this.history.get(++this.index);
        for (HistoryStep step : arrayList) {
            step.redo();
            if (messageStylesArray != null) return;
            if (messageStylesArray != null) break;
        }
        this.updateActions();
    }

    private void updateActions() {
        if (this.undoAction != null) {
            this.undoAction.setEnabled(this.canUndo());
        }
        if (this.redoAction != null) {
            this.redoAction.setEnabled(this.canRedo());
        }
    }
}
