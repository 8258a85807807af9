package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.time.format.DateTimeParseException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

public class ErrorDialogs
{
    private static String errorTitle;
    private static String infoTitle;
    private static String footer;
    private static final Set<Object>[] listenerSets;
    private static int messageCount;
    private static Object[] options;
    private static String confirmMessage;
    private static final String[] strings;
    
    public static void configureUi()
    {
        JOptionPane.setDefaultLocale(LocaleStrings.getLocale());
        UIManager.put(ErrorDialogs.strings[25], ErrorDialogs.strings[1]);
        UIManager.put(ErrorDialogs.strings[24], Messages.translate(ErrorDialogs.strings[17]));
        UIManager.put(ErrorDialogs.strings[5], Messages.translate(ErrorDialogs.strings[15]));
        UIManager.put(ErrorDialogs.strings[20], Messages.translate(ErrorDialogs.strings[4]));
    }
    
    private static String getErrorTitle() {
        if (ErrorDialogs.errorTitle == null) {
            ErrorDialogs.errorTitle = Messages.translate(ErrorDialogs.strings[30]);
        }
        return ErrorDialogs.errorTitle;
    }
    
    private static String getInfoTitle() {
        if (ErrorDialogs.infoTitle == null) {
            ErrorDialogs.infoTitle = Messages.translate(ErrorDialogs.strings[9]);
        }
        return ErrorDialogs.infoTitle;
    }
    
    public static void setFooter(final String s) {
        if (s != null && !PlatformFilter.isPackageEnabled(ErrorDialogs.strings[12])) {
            ErrorDialogs.footer = s;
        }
    }
    
    public static String getFooter() {
        return ErrorDialogs.footer;
    }
    
    private static void showOnScreen(final GraphicsConfiguration graphicsConfiguration, final String s, final String s2, final int n) {
        showDialog(Messages.componentFor(graphicsConfiguration), s, s2, n);
    }
    
    private static void showDialog(final Component component, final String s, String s2, final int n) {
        if (s2 == null) {
            s2 = ErrorDialogs.strings[26];
        }
        final JsonNode store;
        if ((store = LogWindow.getStore()) != null) {
            store.addNested(ErrorDialogs.strings[23], s, s2);
            return;
        }
        if (EditionConfig.isDebugMode()) {
            return;
        }
        String s3 = "";
        LogLevel logLevel = LogLevel.INFO;
        if (n == 0) {
            s3 = Messages.translate(ErrorDialogs.strings[30]);
            logLevel = LogLevel.ERROR;
        }
        if (n == 2) {
            s3 = Messages.translate(ErrorDialogs.strings[0]);
            logLevel = LogLevel.WARNING;
        }
        if (n == 1) {
            s3 = Messages.translate(ErrorDialogs.strings[21]);
            logLevel = LogLevel.INFO;
        }
        if (LogWindow.isHeadless() || LogWindow.hasWriter()) {
            System.out.println(s);
            System.out.println(s3 + ErrorDialogs.strings[7] + s2);
            System.out.println();
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            LogWindow.logNewline(logLevel);
            LogWindow.logLine(logLevel, s);
            LogWindow.logLine(logLevel, s2);
            LogWindow.logNewline(logLevel);
            return;
        }
        Object o = s2;
        if (s2.length() > 50) {
            final JTextArea textArea = new JTextArea(s2);
            textArea.setColumns(60);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setSize(textArea.getPreferredSize().width, 1);
            textArea.setEditable(false);
            o = textArea;
        }
        configureUi();
        JOptionPane.showMessageDialog(component, o, s, n, EditionConfig.getAppIcon());
    }
    
    public static void reportError(final String s, final Throwable t) {
        reportErrorOn(null, s, t);
    }
    
    public static void reportThrowable(final Throwable t, final Object... values) {
        String s;
        try {
            s = values[0].toString();
        }
        catch (Exception ex) {
            s = getErrorTitle();
        }
        DiagnosticLog.logErrorDetails(t, s, describeError(s, t), values);
        showDialog(null, s, DiagnosticLog.getLogPath(), 0);
    }
    
    public static void reportErrorFor(final Workspace helpfulWorkspace, String s, final Throwable t) {
        if (s == null) {
            s = getErrorTitle();
        }
        final String describeError = describeError(s, t);
        final Window currentWindow = WindowStack.currentWindow(helpfulWorkspace);
        DiagnosticLog.logErrorDetails(t, s, describeError, helpfulWorkspace);
        showDialog(currentWindow, s, DiagnosticLog.getLogPath(), 0);
    }
    
    public static void reportErrorOn(final Component component, String s, final Throwable t) {
        if (s == null) {
            s = getErrorTitle();
        }
        DiagnosticLog.logErrorDetails(t, s, describeError(s, t));
        showDialog(component, s, DiagnosticLog.getLogPath(), 0);
    }
    
    public static void reportErrorOnScreen(final GraphicsConfiguration graphicsConfiguration, String s, final Throwable t) {
        if (s == null) {
            s = getErrorTitle();
        }
        DiagnosticLog.logErrorDetails(t, s, describeError(s, t));
        showOnScreen(graphicsConfiguration, s, DiagnosticLog.getLogPath(), 0);
    }
    
    private static String describeError(final String o, final Throwable t) {
        if (!(t instanceof Exception)) {
            AppLog.printPair(ErrorDialogs.strings[3], t.getClass());
        }
        if (PlatformFilter.isPackageEnabled(ErrorDialogs.strings[2])) {
            t.printStackTrace();
        }
        return getMessageText(t);
    }
    
    public static void showError(final String s, final String s2) {
        showErrorOn(null, s, s2);
    }
    
    public static void showErrorFor(final Workspace workspace, final String s, final String s2) {
        showErrorOn(WindowStack.currentWindow(workspace), s, s2);
    }
    
    public static void showErrorOn(final Component component, String s, final String s2) {
        if (s == null) {
            s = getErrorTitle();
        }
        DiagnosticLog.logErrorDetails(null, s, s2);
        showDialog(component, s, DiagnosticLog.getLogPath(), 0);
    }
    
    public static void reportException(final String s, final Exception e) {
        reportExceptionOn(null, s, e);
    }
    
    public static void reportExceptionFor(final Workspace workspace, final String s, final Exception e) {
        reportExceptionOn(WindowStack.currentWindow(workspace), s, e);
    }
    
    public static void reportExceptionOnScreen(final GraphicsConfiguration graphicsConfiguration, final String s, final Exception e) {
        reportExceptionOn(Messages.componentFor(graphicsConfiguration), s, e);
    }
    
    public static void reportExceptionOn(final Component component, String s, final Exception e) {
        // Unexpected runtime failures go through the full error report
        if (e instanceof RuntimeException && !(e instanceof DateTimeParseException)) {
            reportError(s, e);
            return;
        }
        if (PlatformFilter.isPackageEnabled(ErrorDialogs.strings[27])) {
            e.printStackTrace();
        }
        if (s == null) {
            s = getErrorTitle();
        }
        final String messageText = getMessageText(e);
        LogWindow.logFormat(LogLevel.ERROR, ErrorDialogs.strings[8], s, messageText);
        showDialog(component, s, messageText, 0);
    }
    
    public static void showWarning(final String s, final String s2) {
        showWarningOn(null, s, s2);
    }
    
    public static void showWarningFor(final String s, final Workspace workspace, final String s2) {
        showWarningWindow(workspace, s, s2);
    }
    
    public static void showWarningWindow(final Workspace workspace, final String s, final String s2) {
        showWarningOn(WindowStack.currentWindow(workspace), s, s2);
    }
    
    public static void showWarningOnScreen(final GraphicsConfiguration graphicsConfiguration, final String s, final String s2) {
        showWarningOn(Messages.componentFor(graphicsConfiguration), s, s2);
    }
    
    public static void showWarningOn(final Component component, String s, final String s2) {
        if (s == null) {
            s = getErrorTitle();
        }
        LogWindow.logFormat(LogLevel.ERROR, ErrorDialogs.strings[18], s, s2);
        showDialog(component, s, s2, 0);
    }
    
    public static void showInfo(final String s, final String s2) {
        showInfoOn(null, s, s2);
    }
    
    public static void showInfoFor(final Workspace workspace, final String s, final String s2) {
        showDialog(WindowStack.currentWindow(workspace), s, s2, 1);
    }
    
    public static void showInfoOnScreen(final GraphicsConfiguration graphicsConfiguration, final String s, final String s2) {
        showDialog(Messages.componentFor(graphicsConfiguration), s, s2, 1);
    }
    
    public static void showInfoOn(final Component component, String s, final String s2) {
        if (s == null) {
            s = getInfoTitle();
        }
        LogWindow.logFormat(LogLevel.INFO, ErrorDialogs.strings[6], s, s2);
        showDialog(component, s, s2, 1);
    }
    
    private static String getMessageText(final Throwable t) {
        if (t instanceof IOException) {
            return formatThrowable(t);
        }
        final String message = t.getMessage();
        if (message != null && message.length() > 0) {
            return message;
        }
        return t.toString();
    }
    
    private static String formatThrowable(final Throwable t) {
        try {
            final String simpleName = t.getClass().getSimpleName();
            final String message = t.getMessage();
            if (message == null || message.length() == 0) {
                return simpleName;
            }
            return String.format(ErrorDialogs.strings[14], simpleName, message);
        }
        catch (Exception ex) {
            return t.toString();
        }
    }
    
    public static boolean askYesNo(final Component component, final String s) {
        if (EditionConfig.isUnverified()) {
            return false;
        }
        if (GraphicsEnvironment.isHeadless()) {
            return true;
        }
        if (ErrorDialogs.options == null) {
            ErrorDialogs.options = new String[] { Messages.translate(ErrorDialogs.strings[31]), Messages.translate(ErrorDialogs.strings[28]) };
        }
        final String translate = Messages.translate(ErrorDialogs.strings[19]);
        configureUi();
        return JOptionPane.showOptionDialog(component, translate, s, 2, 3, EditionConfig.getAppIcon(), ErrorDialogs.options, ErrorDialogs.options[1]) != 0;
    }
    
    public static int askConfirm(final String s, final GraphicsConfiguration graphicsConfiguration) {
        if (EditionConfig.isUnverified()) {
            return 1;
        }
        if (GraphicsEnvironment.isHeadless()) {
            return 0;
        }
        if (ErrorDialogs.confirmMessage == null) {
            ErrorDialogs.confirmMessage = Messages.translate(ErrorDialogs.strings[10]);
        }
        configureUi();
        return JOptionPane.showConfirmDialog(Messages.componentFor(graphicsConfiguration), ErrorDialogs.confirmMessage, s, 1, 3, EditionConfig.getAppIcon());
    }
    
    public static void showMessageTo(final Component component, final Object o, final String s) {
        final JsonNode store;
        if ((store = LogWindow.getStore()) != null) {
            store.addNested(ErrorDialogs.strings[32], o.toString(), s);
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            LogWindow.logLine(LogLevel.WARNING, o.toString() + ErrorDialogs.strings[13] + s);
            return;
        }
        configureUi();
        JOptionPane.showMessageDialog(component, s, o.toString(), 2);
    }
    
    public static void showHtmlDialog(final Window window, final String s, final String s2, final MouseListener mouseListener) {
        final JsonNode store;
        if ((store = LogWindow.getStore()) != null) {
            store.addNested(ErrorDialogs.strings[9], s, s2);
            return;
        }
        final JDialog dialog = new JDialog(window, s);
        final Container contentPane = dialog.getContentPane();
        final JLabel label = new JLabel(s2, 0);
        if (mouseListener != null) {
            label.addMouseListener(mouseListener);
        }
        contentPane.add(new JScrollPane(label));
        final JButton button = new JButton(ErrorDialogs.strings[29]);
        button.addActionListener(new CloseDialogAction2(dialog));
        contentPane.add(button, ErrorDialogs.strings[11]);
        dialog.pack();
        final Dimension screenSize = WindowUtils.screenSize(dialog);
        dialog.setSize(Math.min(screenSize.width, dialog.getWidth()), Math.min(screenSize.height, dialog.getHeight()));
        WindowUtils.placeOnScreen(dialog);
        dialog.setVisible(true);
    }
    
    public static int showCustomDialog(final Component component, final String s, final String s2, final int n, final int n2, final Icon icon) {
        if (LogWindow.isHeadless()) {
            System.out.println(s2);
            System.out.println(s);
            System.out.println();
            return 0;
        }
        LogWindow.logNewline(LogLevel.INFO);
        LogWindow.logLine(LogLevel.INFO, s2);
        LogWindow.logLine(LogLevel.INFO, s);
        LogWindow.logNewline(LogLevel.INFO);
        return 0;
    }
    
    public static String joinText(final String s, final String s2) {
        return joinWithFooter(s, s2);
    }
    
    public static String joinWithFooter(final String s, final String s2) {
        return s + ErrorDialogs.strings[16] + s2 + getFooter();
    }
    
    public static void showFileMessage(final String s, final File file) {
        showWarning(s + ErrorDialogs.strings[13] + Messages.translate(ErrorDialogs.strings[22]), file.getAbsolutePath());
    }
    
    private static void setFalseAndClose(final boolean[] array, final JDialog dialog, final ActionEvent actionEvent) {
        array[0] = false;
        dialog.setVisible(false);
        dialog.dispose();
    }
    
    private static void setTrueAndClose(final boolean[] array, final JDialog dialog, final ActionEvent actionEvent) {
        array[0] = true;
        dialog.setVisible(false);
        dialog.dispose();
    }
    
    private static void openHyperlink(final HyperlinkEvent hyperlinkEvent) {
        if (hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            BrowserLauncher.openUrl(hyperlinkEvent.getURL().toString());
        }
    }
    
    static {
        // Decodes the string table: length-prefixed segments XORed with a key and a 7-entry mask
        final String[] decoded = new String[33];
        int count = 0;
        String s = "";
        int n13 = "".length();
        char c = '\u0007';
        int key = 28;
        int n14 = -1;
        boolean secondPart = false;
        while (true) {
            if (s.isEmpty()) break;
            ++n14;
            final char[] chars = s.substring(n14, n14 + c).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: {
                        mask = 56;
                        break;
                    }
                    case 1: {
                        mask = 8;
                        break;
                    }
                    case 2: {
                        mask = 29;
                        break;
                    }
                    case 3: {
                        mask = 107;
                        break;
                    }
                    case 4: {
                        mask = 51;
                        break;
                    }
                    case 5: {
                        mask = 27;
                        break;
                    }
                    default: {
                        mask = 17;
                        break;
                    }
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
                ++i;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((n14 += c) < n13) {
                c = s.charAt(n14);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            s = "";
            n13 = "".length();
            c = '\u0010';
            key = 7;
            n14 = -1;
        }
        strings = decoded;
        footer = "";
        messageCount = 0;
        listenerSets = (Set<Object>[])new Set[10];
        for (int n25 = 0; n25 < listenerSets.length; ++n25) {
            listenerSets[n25] = new HashSet<Object>();
        }
    }
}
