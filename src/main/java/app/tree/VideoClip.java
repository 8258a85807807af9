package app.tree;

//----------------------------------------------------------------------------
// VIDEO CLIP ~ a Clip used to wrap a method link, with an index mapping to
//                allow adaptation of one structure to another
//----------------------------------------------------------------------------

public class VideoClip extends Clip
{
   // alteration tracking and restoration
   public static void saveAll(Workspace project)
   {
      String tag = BaseProcessor.getTag();
      for (TreeNode5 item : project.getAllItems())
      {
         boolean any = false;

         // mark all method links and capture their state
         for (VideoClip clip : item.getMethodLinks()) {
            clip.saveState();
            any = true;
            if (tag != null) break;
         }
         if (!any && tag != null) return;
      }
   }

   public static void commitAll(Workspace project)
   {
      String tag = BaseProcessor.getTag();
      project.clearCaches();
      for (TreeNode5 item : project.getAllItems())
      {
         boolean any = false;

         // commit the state of all method links
         for (VideoClip clip : item.getMethodLinks()) {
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
         for (VideoClip clip : item.getMethodLinks()) {
            clip.restoreState();
            any = true;
            if (tag != null) break;
         }
         if (!any && tag != null) return;
      }
   }


   // Clip attributes
   private final Node2 source;            // source item of this clip

   // Clip constructor
   public VideoClip(Node2 depends, TreeNode5 includes)
   {
      super(includes);
      this.source = depends;
   }

   // interface Clip

   public TreeItem getSource()
   {
      return source;
   }

   // enabled state

   public void setEnabled(boolean enabled)
   {
      if (source.getDelegate() == null) return;
      state.set(1, enabled);
   }
}
