package app.tree;

import java.util.BitSet;

//----------------------------------------------------------------------------
// CLIP ~ a source item linked into a track. Clip keeps the item's on/off    |
//        | status and its index mapping, and can save and restore them.     |
//----------------------------------------------------------------------------

public abstract class Clip
{
   // CLIP attributes
   protected final Workspace project;   // model of the track
   protected final TreeNode5 track;               // holds the link for this Clip

   protected final ItemSet transform;        //index mapping for this link

   protected final BitSet state;            // bit 1 = enabled
   private final BitSet savedState;         // for "saveState" and "restoreState" methods

   Decision pending;

   // CLIP constructor
   Clip(TreeNode5 track)
   {
      this.track = track;
      this.project = track.getModel();
      this.pending = null;
      this.transform = new ItemSet(project);

      this.state = new BitSet();
      state.set(1);

      this.savedState = new BitSet();
      savedState.or(state);
   }

   // track access

   public TreeNode5 getTrack()
   {
      return track;
   }

   // state management
   void saveState()
   {
      savedState.clear();
      savedState.or(state);
   }

   void commitState()
   {
      savedState.clear();
      savedState.or(state);
   }

   void restoreState()
   {
      state.clear();
      state.or(savedState);
      pending = null;
   }

   // source item access

   public abstract TreeItem getSource();


   // enabled state

   public boolean isEnabled()
   {
      return state.get(1);
   }

   public boolean isDisabled()
   {
      return !state.get(1);
   }

   public abstract void setEnabled(boolean enabled);

   public void enable()
   {
      if (!track.isEditable()) return;
      state.set(1, true);
   }

   public void disable()
   {
      if (!track.isEditable()) return;
      state.set(1, false);
   }

   public void toggle()
   {
      if (!track.isEditable()) return;
      state.set(1, !state.get(1));
   }

   public boolean isAvailable()
   {
      return project.getPolicy().allows(getSource());
   }

   public void setTransform(ItemSet newTransform)
   {
      if (newTransform == null) return;
      if (transform.equals(newTransform)) return;
      if (!track.isEditable()) return;
      transform.clear();
      transform.addAll(newTransform);
   }

   public ItemSet getTransform()
   {
      return transform;
   }
}
