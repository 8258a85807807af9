package app.tree;

class PlaneEntry {
    final TreeNode5 plane;
    final TreeNode4 phase;
    boolean checked;
    private String text;
    String displayText;
    private final boolean initialChecked;
    private final String initialText;
    boolean hasText;
    final EntryEditor owner;

    PlaneEntry(EntryEditor owner, TreeNode5 plane, TreeNode4 phase) {
        this.owner = owner;
        this.checked = false;
        this.plane = plane;
        this.phase = phase;
        String entry = owner.project.getCursorState().lookup(plane, owner.item, phase);
        this.parseText(entry);
        this.initialChecked = this.checked;
        this.initialText = this.text;
        this.displayText = this.buildDisplayText();
        this.hasText = this.text != null && this.text.length() > 0;
    }

    public String resolveText() {
        boolean debug = AppConfig.debug();
        if (this.hasText) {
            return this.text;
        } else {
            for (TreeNode5 p = this.plane.getParent(); p != null; p = p.getParent()) {
                PlaneEntry entry = this.owner.findEntry(p, this.phase);
                if (entry == null) {
                    return null;
                }

                if (entry.hasText) {
                    if (entry.checked) {
                        return entry.text;
                    }

                    return null;
                }

                if (!debug) {
                    break;
                }
            }

            return null;
        }
    }

    void setText(String entry) {
        this.parseText(entry);
        this.displayText = this.buildDisplayText();
        this.hasText = entry != null && entry.length() > 0;
    }

    // Strips up to two leading "[...]" tags; one of them marks the entry as checked.
    private void parseText(String entry) {
        boolean debug = AppConfig.debug();
        if (entry == null) {
            entry = "";
        }

        String trimmed = entry.trim();
        String rest = trimmed;
        this.text = trimmed;
        this.displayText = trimmed;
        int i = 0;
        while (i < 2) {
            try {
                if (rest.isEmpty()) {
                    return;
                }

                if (rest.charAt(0) != '[') {
                    return;
                }

                int end = rest.indexOf(']', 0);
                String value = rest.substring(1, end).trim();

                try {
                    if (value.equalsIgnoreCase(strings[1])) {
                        this.checked = true;
                    }
                } catch (Exception exception) {
                    throw unwrap(exception);
                }

                this.text = rest = rest.substring(end + 1).trim();
            } catch (Exception exception) {
                AppLog.printError(exception);
                return;
            }
            i++;
            if (!debug) {
                return;
            }
        }
    }

    private static Exception unwrap(Exception ex) {
        return ex;
    }

    private String buildDisplayText() {
        String text = this.text;
        if (this.checked) {
            text = strings[0] + text;
        }

        return text;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.displayText = this.buildDisplayText();
    }

    public boolean isModified() {
        return this.checked != this.initialChecked || !this.text.equals(this.initialText);
    }

    private static final String[] strings;

    // Decodes the string table at class load.
    static {
        String[] table = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0005';
        int position = -1;
        while (true) {
            if (data.isEmpty()) break;
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (107 ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += partLength) >= dataLength) {
                break;
            }
            partLength = data.charAt(position);
        }
        strings = table;
    }
}
