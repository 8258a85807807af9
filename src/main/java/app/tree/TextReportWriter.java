package app.tree;

import java.io.PrintWriter;

public class TextReportWriter implements ChainedWriter {

    private final PrintWriter out;
    private boolean firstLine;
    private boolean inBlock;
    private final Workspace options;

    private static final String[] labels;

    static {
        String[] decoded = new String[30];
        int count = 0;
        // The strings are packed in two blocks; each chunk is followed by the length of the next one
        String text = "";
        char chunkLength = '\u0007';
        int blockKey = 39;
        boolean lastBlock = false;
        int pos = 0;
        while (true) {
            if (text.isEmpty()) break;
            char[] chars = text.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (blockKey ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < text.length()) {
                chunkLength = text.charAt(pos);
                pos++;
            } else if (!lastBlock) {
                text = "";
                chunkLength = '\u0005';
                blockKey = 9;
                lastBlock = true;
                pos = 0;
            } else {
                break;
            }
        }
        labels = decoded;
    }
    
    public TextReportWriter(PrintWriter out, Workspace options) {
        this.out=out;
        this.options = options;
       
        out.println(labels[22]);
        out.println(labels[13]);
        out.println(labels[1]);
        this.firstLine = true;
        this.inBlock = false;
    }
    
    private void finishHeader() {
        if (firstLine)
            out.println(labels[24]);
        firstLine = false;
    }
    
    @Override
    public ChainedWriter beginArray() {
        finishHeader();
        if (inBlock) {
            ErrorDialogs.showError(labels[29], labels[9]);
            return this;
        }
        out.println(labels[6]);
        return this;
    }

    @Override
    public ChainedWriter writeInt(int value) {
        finishHeader();
        if (inBlock) {
            ErrorDialogs.showError(labels[10], labels[8]);
            return this;
        }
        out.printf(labels[18], value);
        return this;
    }

    @Override
    public ChainedWriter writeDouble(double value) {
        finishHeader();
        if (inBlock) {
            ErrorDialogs.showError(labels[29], labels[9]);
            return this;
        }
        if (value == 0) {
            out.println(labels[21]);
            return this;
        }
        String s = String.format(labels[12], value);
        out.printf(labels[2], s);
        return this;
    }

    @Override
    public ChainedWriter writeString(String value) {
        finishHeader();
        if (inBlock) {
            ErrorDialogs.showError(labels[29], labels[9]);
            return this;
        }
        if ((value == null) || value.isEmpty()) {
            out.println(labels[20]);
            return this;
        }
        out.print(labels[19]);
        if ((value.length() > 1) && (value.charAt(0) == '-'))
            out.print('_');
        printText(value);
        out.print(labels[14]);
        return this;
    }

    @Override
    public ChainedWriter writeIndexedString(int index, String value) {
        finishHeader();
        if (inBlock) {
            ErrorDialogs.showError(labels[29], labels[9]);
            return this;
        }
        out.print(labels[16]);
        for (int i=0; i<index; i++)
            out.print(labels[7]);
        if ((value != null) && !value.isEmpty()) {
            printText(value);
        }
        out.println(labels[17]);
        return this;
    }

    @Override
    public ChainedWriter writeObject(Object object) {
        finishHeader();
        if (object == null)
            return writeString("");
        else if (object instanceof String)
            return writeString((String)object);
        else if (object instanceof Quantity) {
            Quantity n = (Quantity) object;
            if (options.isFastMode()) {
                out.printf(labels[3], 
                        HtmlReportWriter.formatColor(labels[4], Palette.colorFor(n)), n);
                return this;
            } else
                return writeDouble(n.getDoubleValue());
        }
        else if (object instanceof Grade) {
            Rank grade = (Rank) object;
            out.printf(labels[11], 
                HtmlReportWriter.formatColor(labels[0], grade.getBackground()), 
                HtmlReportWriter.formatColor(labels[25], grade.getForeground()), grade);
            return this;
        }
        else
            return writeString(object.toString());
    }

    @Override
    public ChainedWriter endArray() {
        finishHeader();
        if (inBlock) {
            ErrorDialogs.showError(labels[29], labels[9]);
            return this;
        }
        inBlock = true;
        out.print(labels[19]);
        return this;
    }

    @Override
    public ChainedWriter writeName(String value) {
        if (!inBlock) {
            ErrorDialogs.showError(labels[29], labels[9]);
            return this;
        }
        printText(value);
        return this;
    }

    @Override
    public ChainedWriter flush() {
        if (!inBlock) {
            ErrorDialogs.showError(labels[29], labels[9]);
            return this;
        }
        inBlock = false;
        out.println(labels[14]);
        return this;
    }

    @Override
    public void close() {
        if (inBlock) {
            ErrorDialogs.showError(labels[29], labels[9]);
            return;
        }
        finishHeader();
        out.println(labels[5]);
        this.firstLine = true;
    }

    @Override
    public void reset() {
    }

    
    private void printText(String s) {
        if (s == null)
            return;
        else if (s.isEmpty())
            return;
        else
            out.print(s);
    }
    
        
    public static String toIdentifier(String... text) {
        if ((text == null) || (text.length == 0))
            return labels[15];
        
        StringBuilder buf = new StringBuilder(text[0]);
        for (int term=1; term<text.length; term++) {
            buf.append('_');
            for (char ch : text[term].toCharArray())
                buf.append(escapeChar(ch));
        }
        return buf + labels[26];
    }

    private static String escapeChar(char ch) {
        if (ch == '<')
            return labels[27];
        else if (ch == '>')
            return labels[23];
        else if (ch == '&')
            return labels[28];
        else 
            return String.valueOf(ch);
    }



}
