/*
 * Collects style settings for one output node and column. Each setter merges rather than replaces:
 * setMode keeps the larger measure, setStyle the higher rank, and setClip adds the new quantity to
 * the running total through the owning document. The no-argument constructor leaves document,
 * output and column null.
 */
package app.tree;

public class StyleState {
   private final Workspace document;
   final TreeNode6 output;
   final Asset column;
   public Measure action;
   public Quantity total;
   public Rank headerStyle;
   public Quantity rowStyle;

   public StyleState() {
      this.document = null;
      this.output = null;
      this.column = null;
      this.action = Measure.BLANK;
      this.total = Quantity.blank();
      this.headerStyle = Rank.NONE;
      this.rowStyle = Quantity.blank();
   }

   public StyleState(Workspace document, TreeNode6 output, Asset column) {
      this.document = document;
      this.output = output;
      this.column = column;
      this.action = Measure.BLANK;
      this.total = Quantity.blank();
      this.headerStyle = Rank.NONE;
      this.rowStyle = Quantity.blank();
   }

   public void setMode(Measure action) {
      this.action = Measure.larger(this.action, action);
   }

   public void setStyle(Rank style) {
      this.headerStyle = Ranks.max(this.headerStyle, style);
   }

   public void setClip(Quantity clip) {
      // With the no-argument constructor, a null document is passed to Quantity.add.
      this.rowStyle = Quantity.add(this.document, this.rowStyle, clip);
   }
}
