/*
 * Serves files from a directory over a socket, keeping one server per path string in a static map.
 * portFor returns the port of an existing server for the path, or binds a new one by trying
 * successive ports from 0xC000, then registers it, starts it and logs the port. Each server's run
 * loop accepts connections forever and hands each one to a daemon RequestHandler along with the
 * server's root directory.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

class PortServer extends Thread
{
    /**
     * Entry 0 is the format for the startup log line and entry 1 the prefix for accept failures.
     */
    private static final String[] lookupStrings;

    static
    {
        // decode the string table, stored as length-prefixed parts
        String[] strings = new String[2];
        int stringsI = 0;
        String seed = "";
        int seedLen = seed.length();
        char count = '\u001c';
        int index = -1;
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
                    case 0: key = 77; break;
                    case 1: key = 86; break;
                    case 2: key = 58; break;
                    case 3: key = 72; break;
                    case 4: key = 105; break;
                    case 5: key = 34; break;
                    default: key = 23; break;
                }
                // Each char is XORed with 48 combined with a key picked by its position modulo 7.
                chars[i] = (char) (chars[i] ^ (48 ^ key));
                i++;
            }
            while (i < chars.length);

            strings[stringsI++] = new String(chars).intern();
            if ((index += count) >= seedLen)
                break;
            count = seed.charAt(index);
        }

        lookupStrings = strings;
        // 0xC000 is 49152, the start of the dynamic port range. The fields are declared later
        // without initializers, so these assignments stand.
        nextPort = 0xC000;
        servers = new HashMap<>();
    }

    private static int nextPort;
    private static Map<String, PortServer> servers;

    static int portFor(String path)
    {
        boolean strict = BrowserLauncher.isStrictMode();
        PortServer s = servers.get(path);
        if (s == null)
        {
            // try successive ports until one can be bound
            while (s == null)
            {
                try
                {
                    s = new PortServer(nextPort++, path);
                }
                catch (Exception ex)
                {
                }
            }
            do
            {
                servers.put(path, s);
                // Daemon status has to be set before start(), because Thread rejects it afterwards
                // with IllegalThreadStateException.
                s.setDaemon(true);
            }
            while (!strict);
            s.start();
            AppLog.printf(lookupStrings[0x00], Integer.valueOf(s.port), path);
        }
        // Later calls with the same path string return the stored port without binding again.
        return s.port;
    }

    private final int port;

    private File root;
    private final ServerSocket socket;

    /**
     * Binding happens here, so a port in use makes construction fail and portFor moves on to the
     * next port.
     */
    private PortServer(int port, String dirname)
            throws IOException
    {
        root = new File(dirname);
        // Relative directory names are resolved against Messages.getBaseDir().
        if (!root.isAbsolute())
            root = new File(Messages.getBaseDir(), dirname);
        this.port = port;
        socket = new ServerSocket(port);
    }

    @Override
    public void run()
    {
        // Each connection gets its own thread, so a slow client does not block accept. Failures
        // are logged with their message and the loop continues.
        for (; ; )
            try
            {
                RequestHandler handler = new RequestHandler(socket.accept(), root);
                handler.setDaemon(true);
                handler.start();
            }
            catch (Exception ex)
            {
                AppLog.printPair(lookupStrings[0x01], (Object) ex.getMessage());
            }
    }
}
