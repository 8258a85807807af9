/*
 * Holds the data of a configuration entry and exposes it under several names. The name serves as
 * name, key and qualified key. The title falls back to the name, and the label and the text form
 * use that title. Entries sort by name without regard to case, with a missing name treated as the
 * text "null".
 */
package app.tree;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A named configuration entry (the origin of an item): its lines, notes, category and
 * the rule sets that weigh it.
 */
public class ConfigEntry extends AbstractItem implements Comparable<ConfigEntry> {

    private String name;
    private String title;
    private Object identifier;
    /**
     * Starts as an empty list, but setItems may replace it with any list, including null, which is
     * then held as given.
     */
    private List<String> items = new ArrayList<>();
    private String notes;
    /**
     * Read by both getCount and getNoteCount.
     */
    private int count;
    private Asset category;
    private Date date;
    private Percentage ruleSet;
    private MixedPercentage override;

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTitle() {
        // For example, an entry named "net" with no title reports "net".
        return this.title != null ? this.title : this.name;
    }

    @Override
    public String getQualifiedKey() {
        return this.name;
    }

    @Override
    public String getLabel() {
        return getTitle();
    }

    public String getKey() {
        return this.name;
    }

    public Object getIdentifier() {
        return this.identifier;
    }

    public List<String> getItems() {
        return this.items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSummary() {
        return this.notes;
    }

    /** How many times the entry is used. */
    public int getCount() {
        return this.count;
    }

    public int getNoteCount() {
        return this.count;
    }

    public Asset getCategory() {
        return this.category;
    }

    public Date getDate() {
        return this.date;
    }

    public Percentage getRuleSet() {
        return this.ruleSet;
    }

    public MixedPercentage getOverride() {
        return this.override;
    }

    @Override
    public int compareTo(ConfigEntry other) {
        // String.valueOf turns a null name into "null", so unnamed entries sort as if they had
        // that name and compare equal to each other.
        return String.valueOf(this.name).compareToIgnoreCase(String.valueOf(other.name));
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
