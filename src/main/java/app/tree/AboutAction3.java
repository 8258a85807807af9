package app.tree;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

public class AboutAction3
extends AbstractAction
{
    public AboutAction3(final JFrame frame) {
        this.frame = frame;
        this.title = Messages.lookup(AboutAction3.keys[8]);
        this.putValue(AboutAction3.keys[0], this.title);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        try {
            this.showDialog(this.frame);
        }
        catch (IOException e) {
            ErrorDialogs.reportExceptionOn(this.frame, this.title, e);
        }
    }

    private void showDialog(final JFrame frame) throws IOException {
        final Map<String, String> properties = new HashMap<String, String>();
        properties.put(AboutAction3.keys[2], EditionConfig.getModeTitle() + AboutAction3.keys[6] + VersionUtil.getDefaultLabel() + "");
        final String resource = LocaleStrings.lookup(AboutAction3.keys[3]);
        InputStream stream = null;
        if (resource.startsWith(AboutAction3.keys[1])) {
            final HttpsURLConnection httpsConnection = this.openHttpsConnection(resource);
            if (httpsConnection == null) {
                return;
            }
            stream = httpsConnection.getInputStream();
        }
        if (resource.startsWith(AboutAction3.keys[4])) {
            final HttpURLConnection httpConnection = this.openHttpConnection(resource);
            if (httpConnection == null) {
                return;
            }
            stream = httpConnection.getInputStream();
        }
        if (stream == null) {
            return;
        }
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String buffer = "";
        String text;
        while ((text = reader.readLine()) != null) {
            if (text.length() == 0 || text.charAt(0) == '#') {
                continue;
            }
            if (text.charAt(0) == '.') {
                final int indexOf = text.indexOf(61);
                if (indexOf <= 0) {
                    continue;
                }
                final String key = text.substring(1, indexOf).trim();
                final String value = text.substring(indexOf + 1).trim();
                properties.put(key, value);
            }
            else {
                buffer += text;
            }
        }
        reader.close();
        text = this.substitutePlaceholders(buffer, properties);
        final JDialog dialog = new JDialog(frame, Messages.lookup(AboutAction3.keys[5]));
        dialog.setDefaultCloseOperation(2);
        final JEditorPane editorPane = new JEditorPane(AboutAction3.keys[7], text);
        editorPane.setEditable(false);
        editorPane.addHyperlinkListener(event -> {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                BrowserLauncher.openUrl(event.getURL().toString());
            }
        });
        dialog.getContentPane().add(new JScrollPane(editorPane));
        dialog.pack();
        WindowUtils.center(dialog);
        dialog.setVisible(true);
    }

    private HttpURLConnection openHttpConnection(final String utl) throws IOException {
        final URL url = new URL(utl);
        final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        final int responseCode = connection.getResponseCode();
        if (responseCode != 200) {
            return null;
        }
        return connection;
    }

    private HttpsURLConnection openHttpsConnection(final String resource) throws IOException {
        final URL url = new URL(resource);
        final HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
        final int responseCode = connection.getResponseCode();
        if (responseCode != 200) {
            return null;
        }
        return connection;
    }

    private String substitutePlaceholders(String text, final Map<String, String> properties) {
        while (true) {
            final int begin = text.indexOf(36);
            if (begin < 0) {
                return text;
            }
            final int end = text.indexOf(36, begin + 1);
            if (end < 0) {
                return text;
            }
            final String key = text.substring(begin + 1, end);
            String value = properties.get(key);
            if (value == null) {
                value = key;
            }
            text = text.substring(0, begin) + value + text.substring(end + 1);
        }
    }

    private final JFrame frame;
    private final String title;
    private static final String[] keys;

    static {
        // Unpacks two length-prefixed, XOR-masked key tables
        final String[] keys2 = new String[9];
        int n = 0;
        String temp = "";
        int length = "".length();
        char c = '\u0004';
        int beginIndex = -1;
        int seed = 104;
        boolean secondPart = false;
        while (true) {
            if (temp.isEmpty()) break;
            beginIndex++;
            final char[] charArray = temp.substring(beginIndex, beginIndex + c).toCharArray();
            for (int k = 0; k < charArray.length; ++k) {
                switch (k % 7) {
                    case 0:
                        charArray[k] ^= seed ^ 79;
                        break;
                    case 1:
                        charArray[k] ^= seed ^ 91;
                        break;
                    case 2:
                        charArray[k] ^= seed ^ 54;
                        break;
                    case 3:
                        charArray[k] ^= seed ^ 119;
                        break;
                    case 4:
                        charArray[k] ^= seed ^ 8;
                        break;
                    case 5:
                        charArray[k] ^= seed ^ 87;
                        break;
                    default:
                        charArray[k] ^= seed ^ 92;
                        break;
                }
            }
            keys2[n++] = new String(charArray).intern();
            if ((beginIndex += c) < length) {
                c = temp.charAt(beginIndex);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            temp = "";
            length = "".length();
            c = '\t';
            beginIndex = -1;
            seed = 74;
        }
        keys = keys2;
    }
}
