/*
 * Collects report output in a StringBuilder instead of passing it to the wrapped report. It
 * reports the node given through setNode as its current node. toString returns the collected text
 * and clear empties it for reuse.
 */
package app.tree;

public class TextBuffer extends Report {

    private StringBuilder buffer = new StringBuilder();
    private ConfigElement currentNode;

    TextBuffer(Report wrapped) {
        super(wrapped);
    }

    @Override
    public void append(String text) {
        buffer.append(text);
    }

    @Override
    public void newline() {
        buffer.append("\n");
    }

    @Override
    public void appendLine(String text)
    {
        this.buffer.append(text).append("\n");
    }

    /**
     * The numeric value is ignored; only the text and a newline are written.
     */
    @Override
    public void appendValue(double value, String text)
    {
        this.buffer.append(text).append("\n");
    }

    @Override
    public String toString()
    { return this.buffer.toString(); }

    public void setNode(ConfigElement configElement) {
        this.currentNode = configElement;
    }

    @Override
    public ConfigElement getNode() {
        // Returns the node last passed to setNode, not the wrapped report's node.
        return this.currentNode;
    }

    public void clear() {
        this.buffer.setLength(0);
    }
}
