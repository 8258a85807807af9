/*
 * Receives plain or styled text and reports its current label state.
 */
package app.tree;

public interface TextSink {

    void appendText(String str);

    void appendStyled(String str, TextStyle style);

    LabelStyles getState();
}
