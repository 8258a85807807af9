package app.tree;

import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {
    private static Icon arrowIcon;
    private static Icon folderIcon;
    private static Icon fileIcon;
    private static Icon searchIcon;
    private static Icon homeIcon;
    private static Icon saveIcon;
    private static Icon openIcon;
    private static Icon closeIcon;
    private static Icon editIcon;
    private static Icon deleteIcon;
    private static Icon checkOnIcon;
    private static Icon checkOffIcon;
    private static Icon refreshIcon;
    private static Icon zoomInIcon;
    private static Icon zoomOutIcon;
    private static Icon undoIcon;
    private static Icon redoIcon;
    private static Icon copyIcon;
    private static Icon pasteIcon;
    private static Icon helpIcon;
    private static Icon nodeIcon;
    private static Icon nodeDefaultIcon;
    private static Icon itemIcon;
    private static Icon linkIcon;
    private static Icon infoIcon;
    private static Icon warningIcon;
    private static Icon errorIcon;
    private static Icon playIcon;
    private static Icon stopIcon;
    private static Icon lockIcon;
    private static Icon eyeOnIcon;
    private static Icon eyeOffIcon;
    private static Icon settingsIcon;
    private static Icon starIcon;
    private static Icon flagIcon;
    private static Icon[] nodeIcons;
    private static Icon[] levelIcons;
    private static Icon[] sizeIcons;
    private static Icon[] typeIcons;
    private static final String[] labels;

    public static Icon getArrowIcon() {
        if (arrowIcon == null)
            arrowIcon = Messages.icon(labels[21]);
        return arrowIcon;
    }

    public static Icon getFolderIcon() {
        if (folderIcon == null)
            folderIcon = Messages.icon(labels[10]);
        return folderIcon;
    }

    public static Icon getFileIcon() {
        if (fileIcon == null)
            fileIcon = Messages.icon(labels[38]);
        return fileIcon;
    }

    public static Icon getSearchIcon() {
        if (searchIcon == null)
            searchIcon = Messages.icon(labels[44]);
        return searchIcon;
    }

    public static Icon getHomeIcon() {
        if (homeIcon == null)
            homeIcon = Messages.icon(labels[1]);
        return homeIcon;
    }

    public static Icon getSaveIcon() {
        if (saveIcon == null)
            saveIcon = Messages.icon(labels[48]);
        return saveIcon;
    }

    public static Icon getOpenIcon() {
        if (openIcon == null)
            openIcon = Messages.icon(labels[37]);
        return openIcon;
    }

    public static Icon getCloseIcon() {
        if (closeIcon == null)
            closeIcon = Messages.icon(labels[16]);
        return closeIcon;
    }

    public static Icon getEditIcon() {
        if (editIcon == null)
            editIcon = Messages.icon(labels[11]);
        return editIcon;
    }

    public static Icon getDeleteIcon() {
        if (deleteIcon == null)
            deleteIcon = Messages.icon(labels[14]);
        return deleteIcon;
    }

    public static Icon getCheckIcon(boolean checked) {
        if (checkOnIcon == null) {
            checkOnIcon = Messages.icon(labels[5]);
            checkOffIcon = Messages.icon(labels[13]);
        }
        return checked ? checkOnIcon : checkOffIcon;
    }

    public static Icon getRefreshIcon() {
        if (refreshIcon == null)
            refreshIcon = Messages.icon(labels[8]);
        return refreshIcon;
    }

    public static Icon getZoomInIcon() {
        if (zoomInIcon == null)
            zoomInIcon = Messages.icon(labels[25]);
        return zoomInIcon;
    }

    public static Icon getZoomOutIcon() {
        if (zoomOutIcon == null)
            zoomOutIcon = Messages.icon(labels[23]);
        return zoomOutIcon;
    }

    public static Icon getUndoIcon() {
        if (undoIcon == null)
            undoIcon = Messages.icon(labels[30]);
        return undoIcon;
    }

    public static Icon getRedoIcon() {
        if (redoIcon == null)
            redoIcon = Messages.icon(labels[4]);
        return redoIcon;
    }

    public static Icon getCopyIcon() {
        if (copyIcon == null)
            copyIcon = Messages.icon(labels[22]);
        return copyIcon;
    }

    public static Icon getPasteIcon() {
        if (pasteIcon == null)
            pasteIcon = Messages.icon(labels[46]);
        return pasteIcon;
    }

    public static Icon getNodeIcon(Topic key) {
        if (key != null && key.getIcon() != null)
            return key.getIcon();
        if (nodeIcon == null)
            nodeIcon = Messages.icon(labels[3]);
        return nodeIcon;
    }

    public static Icon getNodeIconFor(Topic key, Node2 node) {
        if (key != null && key.getIcon() != null)
            return key.getIcon();
        if (nodeDefaultIcon == null)
            nodeDefaultIcon = Messages.icon(labels[31]);
        return nodeDefaultIcon;
    }

    public static Icon getNodeStateIcon(Topic key, Node2 node) {
        if (!key.hasTags()) {
            return getNodeIcon(key);
        }
        if (nodeIcons == null) {
            nodeIcons = new Icon[] {
                Messages.icon(labels[26]),
                Messages.icon(labels[47]),
                Messages.icon(labels[40]),
                Messages.icon(labels[32])
            };
        }
        return nodeIcons[node.getImportance().ordinal()];
    }

    public static Icon getItemIcon(Topic key) {
        if (key != null && key.getIcon() != null)
            return key.getIcon();
        if (itemIcon == null)
            itemIcon = Messages.icon(labels[28]);
        return itemIcon;
    }

    public static Icon getLinkIcon(Topic key) {
        if (key != null && key.getIcon() != null)
            return key.getIcon();
        if (linkIcon == null)
            linkIcon = Messages.icon(labels[42]);
        return linkIcon;
    }

    public static Icon getInfoIcon() {
        if (infoIcon == null)
            infoIcon = Messages.icon(labels[43]);
        return infoIcon;
    }

    public static Icon getLevelIcon(Base tier) {
        boolean active = WindowUtils.isActive();
        if (warningIcon == null)
            warningIcon = Messages.icon(labels[7]);
        if (levelIcons == null) {
            levelIcons = new Icon[4];
            Arrays.fill(levelIcons, warningIcon);
            int i = 0;
            do {
                if (i >= levelIcons.length)
                    break;
                ImageIcon loaded = Messages.icon(labels[9] + i + labels[18]);
                if (!active)
                    return loaded;
                if (loaded != null)
                    levelIcons[i] = loaded;
                i++;
            } while (active);
        }
        return levelIcons[tier.ordinal()];
    }

    public static Icon getWarningIcon() {
        if (errorIcon == null)
            errorIcon = Messages.icon(labels[0]);
        return errorIcon;
    }

    public static Icon getErrorIcon() {
        if (playIcon == null)
            playIcon = Messages.icon(labels[6]);
        return playIcon;
    }

    public static Icon getPlayIcon() {
        if (stopIcon == null)
            stopIcon = Messages.icon(labels[33]);
        return stopIcon;
    }

    public static Icon getStopIcon() {
        if (lockIcon == null)
            lockIcon = Messages.icon(labels[19]);
        return lockIcon;
    }

    public static Icon getEyeIcon(boolean visible) {
        if (eyeOnIcon == null) {
            eyeOnIcon = Messages.icon(labels[41]);
            eyeOffIcon = Messages.icon(labels[27]);
        }
        return visible ? eyeOnIcon : eyeOffIcon;
    }

    public static Icon getLockIcon() {
        if (settingsIcon == null)
            settingsIcon = Messages.icon(labels[20]);
        return settingsIcon;
    }

    public static Icon getStarIcon() {
        if (starIcon == null)
            starIcon = Messages.icon(labels[2]);
        return starIcon;
    }

    public static Icon getFlagIcon() {
        if (flagIcon == null)
            flagIcon = Messages.icon(labels[17]);
        return flagIcon;
    }

    public static Icon getSizeIcon(int k) {
        if (sizeIcons == null) {
            sizeIcons = new Icon[] {
                Messages.icon(labels[24]),
                Messages.icon(labels[39]),
                Messages.icon(labels[36]),
                Messages.icon(labels[29])
            };
        }
        return sizeIcons[k];
    }

    public static Icon getTypeIcon(Base tier) {
        if (typeIcons == null) {
            typeIcons = new Icon[] {
                Messages.icon(labels[35]),
                Messages.icon(labels[34]),
                Messages.icon(labels[12]),
                Messages.icon(labels[45])
            };
        }
        return typeIcons[tier.ordinal()];
    }

    public static Icon getHelpIcon() {
        if (helpIcon == null)
            helpIcon = Messages.icon(labels[15]);
        return helpIcon;
    }

    // Decodes the label table from two length-prefixed, XOR-masked blocks.
    static {
        String[] table = new String[49];
        int idx = 0;
        String src = "";
        int srcLen = src.length();
        char block = '\u000f';
        int srcPos = -1;
        int keyBits = 12;
        boolean secondPart = false;
        while (true) {
            if (src.isEmpty()) break;
            srcPos++;
            char[] chars = src.substring(srcPos, srcPos + block).toCharArray();
            int n = 0;
            do {
                int mix;
                switch (n % 7) {
                    case 0:
                        mix = 14;
                        break;
                    case 1:
                        mix = 46;
                        break;
                    case 2:
                        mix = 18;
                        break;
                    case 3:
                        mix = 24;
                        break;
                    case 4:
                        mix = 19;
                        break;
                    case 5:
                        mix = 25;
                        break;
                    default:
                        mix = 2;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (keyBits ^ mix));
                n++;
            } while (n < chars.length);
            table[idx++] = new String(chars).intern();
            if ((srcPos += block) < srcLen) {
                block = src.charAt(srcPos);
                continue;
            }
            if (secondPart) {
                break;
            }
            src = "";
            srcLen = src.length();
            block = '\u000e';
            srcPos = -1;
            keyBits = 121;
            secondPart = true;
        }
        labels = table;
    }
}
