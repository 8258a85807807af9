package app.tree;

/** A configuration entry that can be edited, with the configuration spec it carries. */
public class EditableItem extends ConfigEntry {
    private Object config;

    public Object getConfig() {
        return config;
    }

    public void setConfig(Object config) {
        this.config = config;
    }

    /** Where the entry comes from. */
    public Object getSource() {
        return getIdentifier();
    }

    public String getDescription() {
        return getNotes();
    }
}
