package app.tree;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class RequestHandler extends Thread
{
    private static Map<String, String> mimeTypes;
    private final Socket socket;
    private final File root;
    private String rootPath;
    private static final String[] lookupStrings;

    static
    {
        // decode the string table, stored as two blocks of length-prefixed parts
        String[] strings = new String[38];
        int stringsI = 0;
        String seed = "";
        int seedLen = seed.length();
        char count = '\t';
        int index = -1;
        int seedKey = 66;
        boolean lastBlock = false;
        while (true)
        {
            if (seed.isEmpty()) break;
            index++;
            char[] chars = seed.substring(index, index + count).toCharArray();
            int i = 0;
            do
            {
                int key;
                switch (i % 7)
                {
                    case 0: key = 50; break;
                    case 1: key = 73; break;
                    case 2: key = 73; break;
                    case 3: key = 107; break;
                    case 4: key = 18; break;
                    case 5: key = 25; break;
                    default: key = 3; break;
                }
                chars[i] = (char) (chars[i] ^ (seedKey ^ key));
                i++;
            }
            while (i < chars.length);

            strings[stringsI++] = new String(chars).intern();
            if ((index += count) < seedLen)
            {
                count = seed.charAt(index);
                continue;
            }
            if (lastBlock)
                break;
            seed = "";
            seedLen = seed.length();
            count = '\u0003';
            index = -1;
            seedKey = 63;
            lastBlock = true;
        }

        lookupStrings = strings;

        mimeTypes = new HashMap<>();
        mimeTypes.put(strings[0x13], strings[0x02]);
        mimeTypes.put(strings[0x17], strings[0x19]);
        mimeTypes.put(strings[0x25], strings[0x0b]);
        mimeTypes.put(strings[0x07], strings[0x00]);
        mimeTypes.put(strings[0x21], strings[0x16]);
        mimeTypes.put(strings[0x04], strings[0x14]);
        mimeTypes.put(strings[0x0c], strings[0x1c]);
        mimeTypes.put(strings[0x03], strings[0x23]);
    }

    public RequestHandler(Socket socket, File root)
    {
        this.socket = socket;
        this.root = root;
        rootPath = root.getAbsolutePath();
        if (BrowserLauncher.isLenient())
            Messages.setArgs(new String[3]);
    }

    @Override
    public void run()
    {
        boolean lenient = BrowserLauncher.isLenient();
        BufferedReader breader = null;
        DataOutputStream output = null;
        try
        {
            try
            {
                InputStream is = socket.getInputStream();
                if (is == null)
                    return;
                breader = new BufferedReader(new InputStreamReader(is));
                OutputStream out = socket.getOutputStream();
                if (out == null)
                    return;

                output = new DataOutputStream(out);
                String host = socket.getInetAddress().getHostName();
                if (!host.equalsIgnoreCase(lookupStrings[0x06]))
                    sendError(out, 403, lookupStrings[0x1f]);

                String line = breader.readLine();
                AppLog.printLine(line);

                String[] tokens = line.split(" ");
                String method = tokens[0];
                if (!method.equalsIgnoreCase(lookupStrings[0x24]) &&
                        !method.equalsIgnoreCase(lookupStrings[0x01]))
                    sendError(out, 501, lookupStrings[0x05]);

                String uri = tokens[0x01];
                File f = new File(root, uri);
                String basePath = new File(rootPath).getCanonicalPath();
                String filePath = f.getCanonicalPath();
                String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix))
                    sendError(out, 403, lookupStrings[0x1e]);
                if (!f.exists() || !f.isFile() || !f.canRead())
                {
                    String text = uri + lookupStrings[0x22];
                    sendError(out, 404, text);
                    return;
                }

                FileInputStream file = new FileInputStream(f);
                PrintWriter pw = new PrintWriter(out);
                pw.print(statusText(200));
                pw.print(lookupStrings[0x1a] + contentType(f.getName()) + lookupStrings[0x1d]);
                pw.print(lookupStrings[0x1b]);
                pw.flush();

                if (method.equalsIgnoreCase(lookupStrings[0x0e]))
                {
                    int len;
                    byte[] buf = new byte[4096];
                    // only a single chunk is copied when lenient is set
                    do
                    {
                        len = file.read(buf);
                        if (len < 0)
                            break;
                        output.write(buf, 0, len);
                    }
                    while (!lenient);
                }
                file.close();
            }
            catch (InterruptedException ex)
            {
                throw ex;
            }
            catch (IOException ex)
            {
                sendError(output, 403, ex.getMessage());
            }
            catch (Exception ex)
            {
                sendError(output, 500, ex.getMessage());
            }
        }
        catch (InterruptedException ex)
        {
        }
        finally
        {
            try
            {
                if (breader != null)
                    breader.close();
            }
            catch (IOException ex)
            {
            }
            try
            {
                if (output != null)
                    output.close();
            }
            catch (IOException ex)
            {
            }

            try
            {
                socket.close();
            }
            catch (IOException ex)
            {
            }
        }
    }

    private void sendError(OutputStream out, int status, String extraInfo)
            throws InterruptedException
    {
        PrintWriter pw = new PrintWriter(out);
        pw.print(statusText(status));
        pw.print(lookupStrings[0x0d]);
        pw.print(lookupStrings[0x1b]);
        pw.print(extraInfo);
        pw.print(lookupStrings[0x1b]);
        pw.flush();
        throw new InterruptedException();
    }

    private String statusText(int i)
    {
        switch (i)
        {
            case 200: return lookupStrings[0x0a];
            case 301: return lookupStrings[0x18];
            case 404: return lookupStrings[0x09];
            case 403: return lookupStrings[0x08];
            case 400: return lookupStrings[0x10];
            case 500: return lookupStrings[0x15];
            case 501: return lookupStrings[0x12];
            default : return lookupStrings[0x0f];
        }
    }

    private String contentType(String name)
    {
        String lower = name.toLowerCase();
        int i = name.lastIndexOf('.');
        if (i < 0)
            return lookupStrings[0x11];
        String s = lower.substring(i + 1);
        String mime = mimeTypes.get(s);
        if (mime == null)
            return lookupStrings[0x20];
        return mime;
    }
}
