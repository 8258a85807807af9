/*
 * Opens a property editor window for a tree group node and, when the window reports back through
 * accept, renames or retitles that node or builds a new node from the edited values. A separate
 * path, confirmDelete, asks the user before removing a hidden node from its parent's delegate.
 * open must run before accept, because accept reads the item, value map and hidden flag that open
 * stores. The callback passed to open is invoked at the end of accept, after a new node has been
 * inserted.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ConfirmedDeleteAction implements IndexCallback
{
   private final BaseEvaluator context;
   private GroupNode2 currentItem;
   /**
    * Edited property values; this same map is handed to the editor window. It is the item's own
    * property map when the item is hidden, and a fresh empty map otherwise.
    */
   private Map<String, String> values;
   /**
    * Set by open from isHidden; accept uses it to choose between updating the item in place and
    * creating a new node.
    */
   private boolean hasExisting;
   private IndexCallback listener;

   public ConfirmedDeleteAction(BaseEvaluator context)
   {
      this.context = context;
   }

   /**
    * Stores the item and callback before the null check, then returns without a window for a null
    * item. A ConfigException raised while reading properties or building the window is shown on
    * screen, and no window opens.
    */
   public void open(GroupNode2 item, IndexCallback cb, GraphicsConfiguration gc)
   {
      currentItem = item;
      listener = cb;
      if (item == null)
      {
         return;
      }

      String id = item.toString();
      HelpWindow window;
      try
      {
         hasExisting = item.isHidden();
         values = hasExisting ? item.getPropertyMap() : new HashMap<>();
         window = new HelpWindow(context.getWorkspace(), id, strings[1], values);
      }
      catch (ConfigException e)
      {
         ErrorDialogs.reportExceptionOnScreen(gc, strings[3], e);
         return;
      }
      // This object is handed to the window as its IndexCallback.
      window.show(strings[6], this, gc);
   }

   /**
    * Returns true only for a hidden item whose removal the user confirms. Then the item is removed
    * from its parent's delegate and the context is marked modified. A null or visible item, a
    * cancel, or any exception along the way gives false.
    */
   public boolean confirmDelete(GroupNode2 item, GraphicsConfiguration gc)
   {
      try
      {
         if (item == null || !item.isHidden())
         {
            return false;
         }

         GroupNode2 target = item.getParent().getDelegate();
         JFrame frame = Messages.getFrame(gc);
         String name = String.format(strings[7], Messages.getString(strings[2]), item);
         // In JOptionPane, 3 is the question message type and 0 is the OK result, so only OK
         // deletes.
         if (JOptionPane.showConfirmDialog(frame, name, Messages.getString(strings[5]), JOptionPane.OK_CANCEL_OPTION, 3, EditionConfig.getAppIcon()) == 0)
         {
            target.removeMerged(item);
            context.markModified();
            return true;
         }
         return false;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   /**
    * Returns the trimmed text between the first '[' and the next ']', so "[abc] Title" gives
    * "abc". With no '[' the start index is -1, so "x]y" gives "x". With no ']' at all, or a null
    * key, substring throws and the fallback is returned.
    */
   private String extractBracketed(String key, String fallback)
   {
      try
      {
         int open = key.indexOf('[');
         int close = key.indexOf(']', open);
         return key.substring(open + 1, close).trim();
      }
      catch (Exception e)
      {
         return fallback;
      }
   }

   /**
    * Returns the trimmed text after the first ']', so "[abc] Title" gives "Title". When no ']' is
    * found, close is -1 and the whole key comes back trimmed; only a null key yields the empty
    * result.
    */
   private String extractAfterBracket(String key)
   {
      try
      {
         int open = key.indexOf('[');
         int close = key.indexOf(']', open);
         return key.substring(close + 1).trim();
      }
      catch (Exception e)
      {
         return "";
      }
   }

   /**
    * Action 1 returns at once and changes nothing. Otherwise the id entry is split into a
    * bracketed name and a trailing title, and the name falls back to the item's identifier. The
    * name goes through the rule's uniqueName when a new node will be created or when an existing
    * item's name has changed, so an unchanged name keeps its identifier.
    */
   @Override
   public void accept(int action)
   {
      String[] strs = Node2.getSharedStrings();
      Topic rule = context.getRule();
      if (action == 1)
      {
         return;
      }

      String idKey = strings[4];
      String rawName = values.get(idKey);
      String name = extractBracketed(rawName, currentItem.getIdentifier());
      if (hasExisting)
      {
         if (!name.equals(currentItem.getIdentifier()))
         {
            name = rule.uniqueName(name);
            if (strs != null)
            {
               name = rule.uniqueName(name);
            }
         }
      }
      else
      {
         name = rule.uniqueName(name);
      }

      String title = extractAfterBracket(rawName);
      // Writes the adjusted name and title back into values, so applyProperties below receives the
      // final id entry.
      values.put(idKey, String.format(strings[0], name, title));

      if (hasExisting)
      {
         if (!name.equals(currentItem.getIdentifier()))
         {
            currentItem.setName(name);
         }
         currentItem.setTitle(title);
         if (strs == null)
         {
            return;
         }
      }

      // The node found by name in the rule takes the item's visit state, importance, title and all
      // edited values, and is then inserted above the item.
      Node2 newNode = GroupNode2.findNode(rule, name);
      newNode.setVisitState(currentItem.getVisitState());
      newNode.setImportance(currentItem.getImportance());
      newNode.setTitle(title);
      newNode.applyProperties(values);
      currentItem.insertAbove(newNode);

      context.markModified();
      if (listener != null)
      {
         listener.accept(action);
      }
   }

   /**
    * Format and message-key strings indexed throughout this class, filled by the static block
    * below.
    */
   private static final String[] strings;

   // decodes the class's string table from two encoded blocks
   static
   {
      String[] dec = new String[8];
      int decIdx = 0;
      String e = "";
      int l = e.length();
      char c = 7;
      int o = -1;
      int key = 113;
      boolean lastBlock = false;
      while (true)
      {
         if (e.isEmpty()) break;
         o++;
         dec[decIdx++] = decode(e.substring(o, o + c), key);
         if ((o += c) < l)
         {
            c = e.charAt(o);
            continue;
         }
         if (lastBlock)
         {
            break;
         }
         lastBlock = true;
         e = "";
         l = e.length();
         c = 21;
         o = -1;
         key = 86;
      }
      strings = dec;
   }

   /**
    * XORs each character with the key combined with a mask that repeats every seven positions,
    * then interns the result.
    */
   private static String decode(String part, int key)
   {
      char[] ch = part.toCharArray();
      int j = 0;
      do
      {
         if (part.isEmpty()) return part;
         int mask;
         switch (j % 7)
         {
            case 0:
               mask = 120;
               break;
            case 1:
               mask = 20;
               break;
            case 2:
               mask = 4;
               break;
            case 3:
               mask = 1;
               break;
            case 4:
               mask = 8;
               break;
            case 5:
               mask = 1;
               break;
            default:
               mask = 65;
               break;
         }
         ch[j] = (char) (ch[j] ^ (key ^ mask));
         j++;
      }
      while (j < ch.length);
      return new String(ch).intern();
   }
}
