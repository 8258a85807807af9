package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class ConfigParser {

    /**
     * Initialize parser.
     *
     * @param input stream of input to parse.
     */
    private ConfigParser(InputStream input) throws IOException {
        // Detect the charset from the stream; fall back to a system property when none is detected.
        SniffingInputStream sniffer = new SniffingInputStream(input);
        String charset;
        if ((charset = sniffer.getCharset()) == null) {
            charset = System.getProperty(strings[5]);
        }

        reader = new BufferedReader(new InputStreamReader(sniffer, charset));
        // An artificial root node holds all top-level nodes together.
        root = new ConfigElement(strings[3]);
        parseLines(root, -1);
    }

    private ConfigElement getRoot() {
        return root;
    }

    /**
     * Parse a set of lines to a node tree.
     *
     * @param parent parent node to add to.
     * @param parentIndent indentation level of parent node.
     */
    private void parseLines(Node parent, int parentIndent) throws IOException {
        while (true) {
            String line;
            current = null;

            while ((line = readLogicalLine(reader)) != null && line.length() == 0);
            if (line == null)
                return;
            if ((current = Tag.parse(line)) == null)
                continue;

            currentNode = createNode(current);
            // Deeper indented lines become children; the recursion leaves the next unconsumed tag in current.
            while (current != null && parentIndent < current.indent) {
                addNode(parent, currentNode);
                parseLines(currentNode, current.indent);
            }
            if (current == null || parentIndent != current.indent)
                return;
            appendSibling(parent, currentNode);
            parent = currentNode;
        }
    }

    /**
     * Read from input a line or multiple lines that end with a backslash (line continuation).
     *
     * @param reader the input.
     * @return the line(s) read, or <code>null</code> if at end of document.
     * @throws IOException if reading fails.
     */
	private String readLogicalLine(BufferedReader reader) throws IOException {
		String result = reader.readLine();

		if (result == null)
			return null;

		if (result.length() == 0)
			return result;

		while (true) {
			int match;
			if ((match = result.indexOf(strings[4])) >= 0)
				result = result.substring(0, match);

			// Strip trailing whitespace.
			while (result.length() > 0 && Character.isWhitespace(result.charAt(result.length() - 1)))
				result = result.substring(0, result.length() - 1);

			if (result.length() == 0 || result.charAt(result.length() - 1) != '\\')
				return result;

			// Trim if this line is marked to be concatenated.
			do {
				result = result.substring(0, result.length() - 1);
			} while (Character.isWhitespace(result.charAt(result.length() - 1)));

			String next;
			if ((next = reader.readLine()) == null)
				return result;
			result += " " + next.trim();
		}
	}

    /**
     * Create a node based on the corresponding tag.
     *
     * @param tag tag object to parse.
     * @return a node in the tree that represents the given tag.
     */
    private Node createNode(Tag tag) {
        Node result;
        if (tag.name != null) {
            // Named tag: element with attributes and optional text content.
            ConfigElement element = new ConfigElement(tag.name);
            for (Map.Entry<String, String> entry : tag.attributes.entrySet()) {
                element.setAttribute(entry.getKey(), entry.getValue());
            }

            if (tag.content != null) {
                element.setFirstChild(new TextNode(tag.content));
            }
            result = element;
        } else
            // Unnamed tag: plain text node.
            result = new TextNode(tag.content);
        return result;
    }

	/**
     * Add a node as the last child of the given node, or of its nearest ancestor that is not a text node.
     *
     * @param anchor the node to add the new node to.
     * @param newNode the new node to add.
     */
    private void addNode(Node anchor, Node newNode) {
        // Text nodes cannot hold children: climb to the nearest non-text ancestor.
        while (anchor != null && anchor.isTextNode()) {
            anchor = anchor.getParentNode();
        }
        if (anchor == null) {
            AppLog.printPair(strings[2], newNode);
            return;
        }

        // Begin navigating from the first child.
        Node child = anchor.getFirstChild();
        if (child == null) {
            anchor.setFirstChild(newNode);
            return;
        }

        while (child.getNextSibling() != null) {
            child = child.getNextSibling();
        }
        child.setNextSibling(newNode);
    }

	/**
	 * Links a node as a sibling.
	 *
	 * @param anchor a node of the sibling list to which the new node is appended.
	 * @param newNode the new node to add.
	 */
    private void appendSibling(Node anchor, Node newNode) {
        if (anchor == null)
            AppLog.printPair(strings[0], newNode);
        else {
            // Begin navigating from said sibling.
            Node sibling = anchor.getNextSibling();

            // Keep track of previous sibling while navigating.
            while (sibling != null) {
                anchor = sibling;
                sibling = sibling.getNextSibling();
            }

            // Add new node at the end of the list
            anchor.setNextSibling(newNode);
        }
    }

	/**
     * Parse an indented document to a node tree.
     * 
     * @param file file with contents to parse.
     * @return the document's root node.
     */
    public static ConfigElement parse(File file) throws IOException {
        InputStream input = new FileInputStream(file);
        ConfigParser parser = new ConfigParser(input);
        input.close();
        return parser.getRoot();
    }

	/**
	 * Parse a file, using the HTML parser if its first line is detected to mark one, the indented format otherwise.
	 *
	 * @param file file to parse
	 * @return the root of the parsed tree, or <code>null</code> if the file is empty.
     *
     * @throws IOException upon I/O exception
     * @throws ParseException2 if the document cannot be parsed
	 */
    public static ConfigElement load(File file) throws IOException, ParseException2 {
        BufferedReader input = null;
        try {
            input = new BufferedReader(new FileReader(file));
            String head;
            boolean isHTML;
            if ((head = input.readLine()) != null) {
                isHTML = head.toLowerCase().contains(strings[1]);
                input.close();
                return (isHTML ? HtmlParser.parse(file) : ConfigParser.parse(file));
            } else
                return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    throw asIOException(e);
                }
            }
        }
    }

    /** Stores the resulting tree. */
    private ConfigElement root;

    /** Source to read lines from. */
    private BufferedReader reader;

    /** Token currently being processed. */
    private Tag current;

    /** Node currently being processed. */
    private Node currentNode;

    private static final String[] strings;

    static {
        // Decode the string table.
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 21;
        int position = -1;
        int key = 23;
        boolean secondPart = false;
        while (true) {
            if (encoded.isEmpty()) break;
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart)
                break;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 2;
            position = -1;
            key = 84;
            secondPart = true;
        }
        strings = decoded;
    }

    private static IOException asIOException(IOException e) {
        return e;
    }
}
