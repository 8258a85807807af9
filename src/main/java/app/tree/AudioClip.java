package app.tree;

//----------------------------------------------------------------------------
// AUDIO CLIP ~ a field link wrapper, similar to VideoClip, but enabled and
//                disabled only while its track is editable.
//----------------------------------------------------------------------------

public class AudioClip extends Clip
{

   // static alteration tracking and restoration
   public static void saveAll(Workspace project)
   {
      String tag = BaseProcessor.getTag();
      for (TreeNode5 item : project.getAllItems())
      {
         boolean any = false;

         // mark all field selections and capture their state
         for (AudioClip clip : item.getFieldLinks()) {
            clip.saveState();
            any = true;
            if (tag != null) break;
         }
         if (!any && tag != null) return;
      }
   }

   public static void commitAll(Workspace project)
   {
      project.markDirty();
      project.clearCaches();
      String tag = BaseProcessor.getTag();
      for (TreeNode5 item : project.getAllItems())
      {
         boolean any = false;

         // commit the state of all field selections
         for (AudioClip clip : item.getFieldLinks()) {
            clip.commitState();
            any = true;
            if (tag != null) break;
         }
         if (!any && tag != null) return;
      }
   }

   public static void restoreAll(Workspace project)
   {
      String tag = BaseProcessor.getTag();
      for (TreeNode5 item : project.getAllItems())
      {
         boolean any = false;
         for (AudioClip clip : item.getFieldLinks()) {
            clip.restoreState();
            any = true;
            if (tag != null) break;
         }
         if (!any && tag != null) return;
      }
   }


   // FieldLinkClip attributes
   private final TreeNode3 source;            // source item of this clip

   // FieldLinkClip constructor
   public AudioClip(TreeNode3 proxy, TreeNode5 includes)
   {
      super(includes);
      this.source = proxy;
   }

   // Clip access

   public TreeItem getSource()
   {
      return source;
   }

   // enabled state

   public void setEnabled(boolean enabled)
   {
      if (!track.isEditable()) return;
      state.set(1, enabled);
   }

   public void enable()
   {
      setEnabled(true);
   }

   public void disable()
   {
      setEnabled(false);
   }
}
