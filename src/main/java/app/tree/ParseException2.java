package app.tree;

/** Thrown when a document cannot be parsed: the reason, the offending token and the full description. */
public class ParseException2 extends Exception {
    private final String reason;
    private final String token;

    public ParseException2(String reason, String token, String description) {
        super(description);
        this.reason = reason;
        this.token = token;
    }

    public String getReason() {
        return reason;
    }

    public String getToken() {
        return token;
    }
}
