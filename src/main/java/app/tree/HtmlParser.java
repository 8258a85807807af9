/*
 * Static entry points turn a file, stream, string or byte array into a ConfigElement. Each
 * overload opens a SourceReader, runs parseSource, and closes the reader in finally even when
 * parsing throws. parseSource chains an HtmlTokenizer into a DocumentParser, optionally installs a
 * map of NodeFilter2 handlers, and wraps the node tree and values in a ConfigElement labelled with
 * a statically built name.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class HtmlParser {
    /**
     * Label given to every ConfigElement built here; the static block below builds it character by
     * character and interns it.
     */
    private static final String name;
    static {
        char[] ca = "".toCharArray();
        int j = 0;
        boolean checked = ca.length > 1;
        while (!checked || j < ca.length) {
            if (ca.length == 0) break;
            char k;
            switch(j % 7) {
                case 0:
                    k = ')';
                    break;
                case 1:
                    k = 20;
                    break;
                case 2:
                    k = 17;
                    break;
                case 3:
                    k = 119;
                    break;
                case 4:
                    k = 126;
                    break;
                case 5:
                    k = 'l';
                    break;
                case 6:
                default:
                    k = 'l';
            }
            ca[j] = (char) (ca[j] ^ (45 ^ k));
            j++;
            checked = true;
        }
        name = new String(ca).intern();
    }

    public static ConfigElement parse(File f) throws IOException, ParseException2 {
        SourceReader sr = null;

        ConfigElement e;
        try {
            // If fromFile throws, sr stays null and the finally block skips close, so the
            // IOException propagates unchanged.
            sr = SourceReader.fromFile(f);
            e = parseSource(sr, null);
        } finally {
            if(sr != null) {
                sr.close();
            }
        }

        return e;
    }

    public static ConfigElement parse(String e, InputStream is) throws ParseException2 {
        SourceReader sr = null;

        ConfigElement ce;
        try {
            sr = SourceReader.fromStream(e, is);
            ce = parseSource(sr, null);
        } finally {
            if(sr != null) {
                sr.close();
            }
        }

        return ce;
    }

    /**
     * The only overload that forwards filters; every other one hands parseSource null.
     */
    public static ConfigElement parse(String e, InputStream is, Map<String, NodeFilter2> ff) throws ParseException2 {
        SourceReader sr = null;

        ConfigElement ce;
        try {
            sr = SourceReader.fromStream(e, is);
            ce = parseSource(sr, ff);
        } finally {
            if(sr != null) {
                sr.close();
            }
        }

        return ce;
    }

    /**
     * Parses in-memory text through the same open, parse, close sequence as the other overloads.
     */
    public static ConfigElement parse(String s) throws ParseException2 {
        SourceReader r = null;

        ConfigElement el;
        try {
            r = SourceReader.fromText(s);
            el = parseSource(r, null);
        } finally {
            if(r != null) {
                r.close();
            }
        }

        return el;
    }

    public static ConfigElement parse(byte[] b) throws ParseException2 {
        SourceReader r = null;

        ConfigElement el;
        try {
            r = SourceReader.fromBytes(b);
            el = parseSource(r, null);
        } finally {
            if(r != null) {
                r.close();
            }
        }

        return el;
    }

    private static ConfigElement parseSource(SourceReader r, Map<String, NodeFilter2> ff) throws ParseException2 {
        HtmlTokenizer tz = new HtmlTokenizer(r);
        DocumentParser dp = new DocumentParser(tz);
        // Handlers are installed before parseNodes runs, so they are in place for the whole parse;
        // ff may be null.
        dp.setHandlers(ff);
        Node root = dp.parseNodes();

        ConfigElement app = new ConfigElement(name);
        // getValues is read only after parseNodes has finished, and the resulting tree becomes the
        // element's root.
        app.addAttributes(dp.getValues());
        app.setRoot(root);
        return app;
    }
}
