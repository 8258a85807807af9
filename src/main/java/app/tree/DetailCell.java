/*
 * Records an override placed on an owner node for one attribute: an adjustment, a score, a numeric
 * value, an optional note and a set of tags. Only the note and the tags can change after
 * construction. write emits the override as a group named after the attribute. Each part is
 * written only when present, the note is left out of anonymous copies, and tags are never written.
 */
package app.tree;

import java.util.HashSet;
import java.util.Set;

/** An override set on a node for one attribute: adjustment, score, value, note and tags. */
public class DetailCell {
    public final TreeNode4 attribute;
    private final TreeNode6 owner;
    private final Adjustment adjustment;
    private final Score score;
    private final double value;
    private String note;
    private Set tags = new HashSet<>();

    public DetailCell(TreeNode6 owner, TreeNode4 attribute, Adjustment adjustment, Score score, double value) {
        this.owner = owner;
        this.attribute = attribute;
        this.adjustment = adjustment;
        this.score = score;
        this.value = value;
    }

    public TreeNode6 getOwner() {
        return owner;
    }

    public Adjustment getAdjustment() {
        return adjustment;
    }

    public Score getScore() {
        return score;
    }

    public double getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Set getTags() {
        return tags;
    }

    public void setTags(Set tags) {
        // A null set is replaced by a new empty one, so getTags never returns null.
        this.tags = tags != null ? tags : new HashSet<>();
    }

    /** Writes the override; an anonymous copy leaves out the note. */
    public void write(CompactMarkupWriter writer, boolean anonymous) {
        // The attribute must not be null here, because its name opens the group.
        writer.beginGroup(attribute.getName());
        if (adjustment != null) {
            adjustment.save(writer);
        }
        if (score != null) {
            writer.element("", score);
        }
        // The value is always written, even when it is 0, while the adjustment and the score are
        // skipped when null.
        writer.writeDouble("", value);
        if (!anonymous && note != null) {
            writer.writeString("", note);
        }
        writer.endGroup();
    }
}
