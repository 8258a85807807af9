/*
 * Keeps a copy of the current input line for error text: HtmlTokenizer passes each decoded
 * character to record, and its describe() shows toString().
 */
package app.tree;

class HistoryBuffer {
    Character terminator;
    char[] buffer;
    int length;
    boolean matched;
    final HtmlTokenizer owner;

    private HistoryBuffer(HtmlTokenizer tokenizer) {
        this.owner = tokenizer;
        this.terminator = 10;
        this.buffer = new char[128];
        this.length = 0;
        this.matched = false;
    }

    // keeps the characters read since the last terminator
    public void record(char ch) {
        // The reset waits for the next character, so a finished line stays readable, terminator
        // included.
        if(this.matched) {
            this.length = 0;
        }

        try {
            this.buffer[this.length++] = ch;
        } catch (Exception e) {}

        this.matched = ch == this.terminator.charValue();
    }

    @Override
    public String toString() {
        // Writes past the array end are swallowed while length keeps growing, hence the clamp.
        int jj = Math.min(this.buffer.length, this.length);
        return new String(this.buffer, 0, jj);
    }

    HistoryBuffer(HtmlTokenizer tokenizer, TokenizerMarker marker) {
        this(tokenizer);
    }

}
