package app.tree;

import java.awt.Image;

import javax.swing.ImageIcon;

public class EditionConfig {
    private static int mode = 0;
    private static boolean verified = false;
    private static boolean unlocked = false;
    private static ImageIcon icon;
    private static Image image;
    private static boolean debugMode = false;
    private static boolean allowLegacy = false;
    private static boolean allowEdit = true;
    private static boolean allowSearch = true;
    private static boolean allowPrint = true;
    private static boolean allowShare = true;
    private static boolean allowRender = true;
    private static final String[] strings;

    static {
        // Decodes the string table from two packed blocks of length-prefixed, XOR-masked entries
        String[] decoded = new String[37];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000e';
        int position = -1;
        int key = 14;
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
                        salt = 97;
                        break;
                    case 1:
                        salt = 109;
                        break;
                    case 2:
                        salt = 104;
                        break;
                    case 3:
                        salt = 14;
                        break;
                    case 4:
                        salt = 73;
                        break;
                    case 5:
                        salt = 107;
                        break;
                    default:
                        salt = 2;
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
            chunkLength = '\n';
            position = -1;
            key = 95;
            secondBlock = true;
        }
        strings = decoded;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static void setVerified(boolean state) {
        verified = state & ClickDispatcher.isEnabled();
        if (!verified) {
            LogWindow.logLine(LogLevel.INFO, Messages.format(strings[32], TextCase.Upper));
        }
    }

    public static String getModeTitle() {
        switch (mode) {
            case 1: {
                return strings[10];
            }
            case 2: {
                return strings[3];
            }
            case 3: {
                return strings[35];
            }
            case 4: {
                return strings[19];
            }
        }
        return "";
    }

    public static String getModeLabel() {
        switch (mode) {
            case 1: 
            case 2: {
                return strings[24];
            }
            case 3: {
                return strings[28];
            }
            case 4: {
                return strings[20];
            }
        }
        return "";
    }

    public static String getModeLink() {
        switch (mode) {
            case 2: {
                return LocaleStrings.lookup(strings[13]);
            }
            case 4: 
            case 3: 
            case 1: {
                return LocaleStrings.lookup(strings[29]);
            }
        }
        return "";
    }

    public static void writeSettings(CompactMarkupWriter w) {
        w.beginGroup(strings[16]);
        w.element(strings[2], EditionConfig.getModeTitle());
        w.element(strings[22], VersionUtil.getDefaultLabel());
        w.endGroup();
    }

    static void validateSettings(Settings settings, String matchName) {
        Messages[] messageStylesArray = AppLog.getRowStyles();
        String expectedModeName = settings.getValue(strings[23]);
        String settingsVersion = settings.getValue(strings[34]);
        checkMode: {
            if (expectedModeName == null) {
                LogWindow.logFormat(LogLevel.WARNING, strings[0], matchName);
                if (messageStylesArray == null) break checkMode;
            }
            String modeLabel = EditionConfig.getModeLabel();
            if (!expectedModeName.equalsIgnoreCase(modeLabel)) {
                LogWindow.logFormat(LogLevel.WARNING, strings[9], matchName, expectedModeName, modeLabel);
            }
        }
        if (settingsVersion == null) {
            LogWindow.logFormat(LogLevel.WARNING, strings[17], matchName);
            if (messageStylesArray == null) return;
        }
        int majorVersion = VersionUtil.parseLeadingInt(settingsVersion);
        if (majorVersion <= 0) {
            return;
        }
        if (majorVersion != VersionUtil.getMajorVersion()) {
            LogWindow.logFormat(LogLevel.WARNING, strings[8], matchName, settingsVersion, VersionUtil.getDefaultLabel());
            return;
        }
        int minorVersion = VersionUtil.parseSecondNumber(settingsVersion);
        if (minorVersion <= 0) {
            return;
        }
        if (minorVersion > VersionUtil.getMinorVersion()) {
            LogWindow.logFormat(LogLevel.WARNING, strings[36], matchName, settingsVersion, VersionUtil.getDefaultLabel());
        }
    }

    public static Image getAppImage() {
        if (image == null) {
            try {
                image = EditionConfig.getAppIcon().getImage();
            }
            catch (Exception exception) {
                // the image stays unset
            }
        }
        return image;
    }

    public static ImageIcon getAppIcon() {
        if (icon == null) {
            try {
                icon = new ImageIcon(ClassLoader.getSystemResource(strings[1]));
            }
            catch (Throwable exception) {
                // the icon stays unset
            }
        }
        return icon;
    }

    public static boolean isStandard() {
        return mode == 1 || mode == 2;
    }

    public static boolean isPrimary() {
        return mode == 1;
    }

    public static boolean isSecondary() {
        return mode == 2;
    }

    public static boolean isEnterprise() {
        return mode == 3;
    }

    public static boolean isTrial() {
        return mode == 4;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isExtended() {
        switch (mode) {
            case 1: 
            case 2: {
                return true;
            }
        }
        return false;
    }

    public static boolean isUnverified() {
        return !verified;
    }

    public static boolean isVerified() {
        if (EditionConfig.isUnverified()) {
            return false;
        }
        return verified;
    }

    public static boolean isAllowed(Topic topic) {
        Messages[] messageStylesArray = AppLog.getRowStyles();
        if (unlocked) {
            return true;
        }
        if (!EditionConfig.isVerified()) {
            return true;
        }
        if (EditionConfig.isUnverified()) {
            return true;
        }
        for (String alias : topic.getAliases()) {
            boolean isPermitted = EditionConfig.checkPermission(alias);
            if (messageStylesArray != null) return isPermitted;
            if (isPermitted) {
                return true;
            }
            if (messageStylesArray != null) break;
        }
        return false;
    }

    private static boolean checkPermission(String topicName) {
        if (ClickDispatcher.isUnrestricted()) {
            return true;
        }
        if (topicName.startsWith(strings[5])) {
            return EditionConfig.checkPermission(strings[25]);
        }
        if (topicName.equalsIgnoreCase(strings[4])) {
            return EditionConfig.checkPermission(strings[26]);
        }
        if (topicName.startsWith(strings[12])) {
            return true;
        }
        if (topicName.startsWith(strings[18])) {
            return true;
        }
        if (!ClickDispatcher.isActive()) return ClickDispatcher.permits(topicName);
        if (ClickDispatcher.isStrict()) return ClickDispatcher.permits(topicName);
        return true;
    }

    public static void resetFlags() {
        allowLegacy = false;
        allowEdit = true;
        allowSearch = true;
        allowPrint = true;
        allowShare = true;
        allowRender = true;
    }

    public static void applySetting(String key, String value) {
        Messages[] messageStylesArray = AppLog.getRowStyles();
        if (key.equals(strings[33])) {
            if (value.equalsIgnoreCase(strings[27])) {
                allowLegacy = false;
                if (messageStylesArray == null) return;
            }
            if (value.equalsIgnoreCase(strings[31])) {
                allowLegacy = true;
                if (messageStylesArray == null) return;
            }
            if (value.equalsIgnoreCase(strings[11])) {
                allowEdit = false;
                if (messageStylesArray == null) return;
            }
            if (value.equalsIgnoreCase(strings[30])) {
                allowSearch = false;
                if (messageStylesArray == null) return;
            }
            if (value.equalsIgnoreCase(strings[6])) {
                allowPrint = false;
                if (messageStylesArray == null) return;
            }
            if (value.equalsIgnoreCase(strings[7])) {
                allowShare = false;
                if (messageStylesArray == null) return;
            }
            if (value.equalsIgnoreCase(strings[21])) {
                allowRender = true;
            }
        }
    }

    public static boolean isAuthenticated() {
        return allowLegacy || Messages.isSet(strings[15], strings[14]);
    }

    public static boolean isRenderEnabled() {
        return allowRender;
    }
}
