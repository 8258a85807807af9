package app.tree;

/** Thrown when a required configuration entry is missing. */
public class ConfigException extends Exception {
    public ConfigException(String id) {
        super(id);
    }
}
