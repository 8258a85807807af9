package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecentFiles {

    private static List<FileChooser> recentProjects;
    private static List<File> recentFolders;

    private static final String[] keys;

    static {
        String[] decoded = new String[11];
        int count = decodeSegment("", '\u0007', 22, decoded, 0);
        decodeSegment("", '\u0004', 82, decoded, count);
        keys = decoded;
    }

    // Unmasks the length-prefixed chunks of one encoded segment into out, starting at index count
    private static int decodeSegment(String data, int firstLength, int key, String[] out, int count) {
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            if (data.isEmpty()) return count;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 113;
            case 1:
                return 45;
            case 2:
                return 29;
            case 3:
                return 24;
            case 4:
                return 32;
            case 5:
                return 66;
            default:
                return 27;
        }
    }

    private static void load() {
        loadProjects();
        loadFolders();
    }

    private static void loadProjects() {
        recentProjects = new ArrayList<FileChooser>();
        FileChooser recent;
        int size;
        try {
            String sizeValue = PreferenceStore.getValue(keys[1], null);
            if (sizeValue == null) sizeValue = PreferenceStore.getValue(keys[7], "");
            size = Integer.parseInt(sizeValue);
        } catch (Exception exc) {
            size = 0;
        }
        try {
            for (int i = 0; i < size; i++) {
                recent = FileChooser.fromSettings(keys[4] + i);
                if (recent != null) recentProjects.add(recent);
            }
        } catch (Exception exc) {
            ErrorDialogs.reportError(Messages.get(keys[0]), exc);
        }
    }

    private static void loadFolders() {
        recentFolders = new ArrayList<File>();
        String path;
        File dir;
        int size;

        try {
            String sizeValue = PreferenceStore.getValue(keys[8], null);
            size = Integer.parseInt(sizeValue);
        } catch (Exception exc) {
            size = 0;
        }
        try {
            for (int i = 0; i < size; i++) {
                path = PreferenceStore.getValue(keys[3] + i, null);
                if (path != null) {
                    dir = new File(path);
                    if (dir.isDirectory()) recentFolders.add(dir);
                }
            }
        } catch (Exception exc) {
            ErrorDialogs.reportError(Messages.get(keys[5]), exc);
        }
    }

    public static List getRecentItems() {
        if (recentProjects == null) load();
        List list = new ArrayList();
        list.addAll(recentProjects);
        list.addAll(recentFolders);
        return list;
    }

    public static void clearRecent() {
        if (recentProjects != null) recentProjects.clear();
        if (recentFolders != null) recentFolders.clear();
        save();
    }

    private static final int maxRecentFiles = 8;

    public static FileChooser addRecent(ConfirmAction src) {
        FileChooser recent = null;
        if (recentProjects == null) return new FileChooser(src);
        // Add to top of list
        int index = indexOfProject(src.toString());
        if (index >= 0) recent = recentProjects.remove(index);
        if (recent == null) {
            recent = new FileChooser(src);
        } else {
            recent.setSource(src);
        }
        recentProjects.add(0, recent);

        File dir = recent.getDirectory();
        if (dir != null) {
            recentFolders.remove(dir);
            recentFolders.add(0, dir);
            if (recentFolders.size() > maxRecentFiles) {
                recentFolders.remove(recentFolders.size() - 1);
            }
        }

        save();
        return recent;
    }

    private static int indexOfProject(String caption) {
        if (caption == null) return -1;
        String fileCaption;
        for (int i = 0; i < recentProjects.size(); i++) {
            fileCaption = recentProjects.get(i).toString();
            if (fileCaption != null && fileCaption.equals(caption)) return i;
        }
        return -1;
    }

    private static void save() {
        int count = Math.min(maxRecentFiles, recentProjects.size());
        PreferenceStore.setValue(keys[6], String.valueOf(count));
        FileChooser recent;
        for (int i = 0; i < count; i++) {
            String prefKey = keys[10] + i;
            recent = recentProjects.get(i);
            try {
                if (recent != null) recent.setPath(prefKey);
            } catch (IOException exc) {
                throw sneakyThrow(exc);
            }
        }

        count = Math.min(maxRecentFiles, recentFolders.size());
        PreferenceStore.setValue(keys[2], String.valueOf(count));
        File dir;
        String prefKey;
        for (int i = 0; i < count; i++) {
            dir = recentFolders.get(i);
            prefKey = keys[9] + i;
            try {
                PreferenceStore.setValue(prefKey, dir.getCanonicalPath());
            } catch (IOException exc) {
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
