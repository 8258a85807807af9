package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ItemSorter
{
   private final ProjectContext2 context;
   private final Workspace         workspace;
   private final TreeNode4         attribute;

   private static final String[] strings;
   static {
      String[] astring = new String[19];
      int i = 0;
      String s = "";
      int length = s.length();
      int chunkLength = 2;
      int pos = -1;
      int key = 80;
      boolean secondPart = false;
      // every chunk after the first of a part is preceded by a char holding its length
      while (true) {
         if (s.isEmpty()) break;
         pos++;
         char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 32;
                  break;
               case 1:
                  mask = 113;
                  break;
               case 2:
                  mask = 104;
                  break;
               case 3:
                  mask = 53;
                  break;
               case 4:
                  mask = 103;
                  break;
               case 5:
                  mask = 37;
                  break;
               default:
                  mask = 1;
                  break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
         } while (j < chars.length);
         astring[i++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < length) {
            chunkLength = s.charAt(pos);
            continue;
         }
         if (secondPart) {
            break;
         }
         s = "";
         length = s.length();
         chunkLength = 2;
         pos = -1;
         key = 94;
         secondPart = true;
      }
      strings = astring;
   }

   private List    items = Collections.emptyList();

   ItemSorter(ProjectContext2 ctx) {
      this.context = ctx;
      this.workspace = ctx.getWorkspace();
      this.attribute = ctx.getAttribute();
   }

   private List<String> readNames(Node sortNode) {
      String ns = sortNode.getValue(strings[8]);
      List<String> out = new ArrayList<>(Splitter.split(ns));
      return out;
   }

   private List<String> readTags(Node sortNode) {
      String ts = sortNode.getValue(strings[7]);
      List<String> out = new ArrayList<>(Splitter.split(ts));
      return out;
   }

   void onStart() {}

   void applyFilters() {
      Iterator<Node> rules = context.getRuleSet().getRules()
            .iterator();
      while (rules.hasNext()) {
         Node ruleNode = rules.next();
         if (EditionConfig.isExtendedEdition())
            items = workspace.getExtendedModel().getItems();
         else
            items = workspace.getModel().getItems();

         if (ruleNode.getName().equalsIgnoreCase(strings[11])) {} else
         if (ruleNode.getName().equalsIgnoreCase(strings[15])) {
            applyMatchRule(ruleNode);
         } else
         if (ruleNode.getName().equalsIgnoreCase(strings[13])) {
            exportTable(ruleNode);
         } else
         if (ruleNode.getName().equalsIgnoreCase(strings[1])) {
            String attr = ruleNode.getValueOrDefault(strings[16], "");
            ItemComparator comp = new ItemComparator(workspace, attribute, attr);
            items.sort(comp);
         } else
         if (ruleNode.getName().equalsIgnoreCase(strings[9])) {
            applyThresholds(ruleNode);
         }
      }
   }

   private void applyThresholds(Node ruleNode) {
      double bizPct = ruleNode.getNumber(strings[14], -1);
      double racPct = ruleNode.getNumber(strings[10], -1);
      double voltPct = ruleNode.getNumber(strings[2], -1);
      if (bizPct < 0 && racPct < 0 && voltPct < 0) return;

      double maxBiz = -1;
      double maxRac = -1;
      double maxVolt = -1;
      Iterator iter = items.iterator();
      while (iter.hasNext()) {
         Object obj = iter.next();

         if (obj instanceof Item) {
            Item ev = (Item) obj;
            maxBiz = Math.max(maxBiz, ev.getGeometry(attribute).getAmount());
            maxRac = Math.max(maxRac, ev.getBounds(attribute).getAmount());
            if (workspace.hasProfile()) {
               maxVolt = Math.max(maxVolt, ev.getDetails(attribute).getAmount());
            } else maxVolt = Math.max(maxVolt, ev.getShape(attribute)
                   .getAmount());
         }

         if (obj instanceof Cell3) {
            Cell3 cl = (Cell3) obj;
            maxBiz = Math.max(maxBiz, cl.getGeometry(attribute).getAmount());
            maxRac = Math.max(maxRac, cl.getBounds(attribute).getAmount());
            if (workspace.hasProfile()) {
               maxVolt = Math.max(maxVolt, cl.getDetails(attribute).getAmount());
            } else maxVolt = Math.max(maxVolt, cl.getShape(attribute)
                   .getAmount());
         }
      }

      if (bizPct >= 0) {
         maxBiz = maxBiz * (1d - (bizPct / 100d));
      } else maxBiz = Double.MAX_VALUE;
      if (racPct >= 0) {
         maxRac = maxRac * (1d - (racPct / 100d));
      } else maxRac = Double.MAX_VALUE;
      if (voltPct >= 0) {
         maxVolt = maxVolt * (1d - (voltPct / 100d));
      } else maxVolt = Double.MAX_VALUE;

      List old = items;
      items = new ArrayList<>();

      iter = old.iterator();
      while (iter.hasNext()) {
         Object obj = iter.next();
         if (obj instanceof Item) {
            Item ev = (Item) obj;
            if ((ev.getGeometry(attribute).getAmount() >= maxBiz) ||
                (ev.getBounds(attribute).getAmount() >= maxRac) ||
                (workspace.hasProfile() ? (ev.getDetails(attribute)
                    .getAmount() >= maxVolt) : (ev.getShape(attribute)
                    .getAmount() >= maxVolt))) {
               items.add(ev);
            }
         }
         if (obj instanceof Cell3) {
            Cell3 cl = (Cell3) obj;
            if ((cl.getGeometry(attribute).getAmount() >= maxBiz) ||
                (cl.getBounds(attribute).getAmount() >= maxRac) ||
                (workspace.hasProfile() ? (cl.getDetails(attribute)
                    .getAmount() >= maxVolt) : (cl.getShape(attribute)
                    .getAmount() >= maxVolt))) {
               items.add(cl);
            }
         }
      }
   }

   private void applyMatchRule(Node ruleNode) {
      String attributeName = ruleNode.getValue(strings[6]);
      if (strings[17].equalsIgnoreCase(attributeName)) {
         EntryRegistry2 ca = new EntryRegistry2(workspace, attribute);
         items = ca.apply(attributeName, items);
      }
   }

   private void exportTable(Node ruleNode) {
      if (items == null || items.isEmpty()) return;
      List names = readNames(ruleNode);
      List tags = readTags(ruleNode);
      if (names.isEmpty()) return;
      if (tags.isEmpty()) return;
      if (names.size() != tags.size()) return;

      MultiLogger logger = new MultiLogger(context);
      CurrencyFormatter cf = workspace.getCurrencyFormatter();
      int sc = cf.getScale();

      logger.flush();
      logger.setDepth(names.size());

      Iterator it = names.iterator();
      while (it.hasNext()) {
         String name = (String) it.next();
         try {
            logger.write(name);
         } catch (Exception ee) {
            logger.write(String.valueOf(name));
         }
      }

      logger.finish();
      Iterator iter = items.iterator();
      while (iter.hasNext()) {
         Object obj = iter.next();

         logger.setDepth(names.size());

         it = tags.iterator();
         while (it.hasNext()) {
            String v = (String) it.next();
            // map the tag to its column, matching on hash code first
            int column = -1;
            switch (v.hashCode()) {
               case 65:
                  if (v.equals("")) column = 0;
                  break;
               case 2086:
                  if (v.equals(strings[4])) column = 1;
                  break;
               case 2091:
                  if (v.equals(strings[3])) column = 2;
                  break;
               case 66:
                  if (v.equals("")) column = 3;
                  break;
               case 84:
                  if (v.equals("")) column = 4;
                  break;
               case 2688:
                  if (v.equals(strings[0])) column = 5;
                  break;
               case 68:
                  if (v.equals("")) column = 6;
                  break;
               case 2173:
                  if (v.equals(strings[12])) column = 7;
                  break;
               case 2174:
                  if (v.equals(strings[5])) column = 8;
                  break;
               case 73:
                  if (v.equals("")) column = 9;
                  break;
               case 76:
                  if (v.equals("")) column = 10;
                  break;
               case 82:
                  if (v.equals("")) column = 11;
                  break;
               case 2154:
                  if (v.equals(strings[18])) column = 12;
                  break;
            }
            switch (column) {
               case 0:
                  Id idValue = idOf(obj);
                  logger.write(MessageFormatter.formatValue(context, idValue));
                  break;

               case 1:
                  logger.write(MessageFormatter.formatValue(context, idOf(obj).getPrimary()));
                  break;

               case 2:
                  logger.write(MessageFormatter.formatValue(context, idOf(obj).getSecondary()));
                  break;

               case 3:
                  logger.write(MessageFormatter.formatValue(context, keyOf(obj)));
                  break;

               case 4:
                  logger.write(MessageFormatter.formatValue(context, metaOf(obj)));
                  break;

               case 5:
                  logger.write(MessageFormatter.formatValue(context, metaOf(obj).getBase()));
                  break;

               case 6:
               case 7:
                  logger.write(labelOf(obj));
                  break;

               case 8:
                  logger.write(nameOf(obj));
                  break;

               case 9:
                  logger.write(geometryOf(obj, attribute).toString());
                  break;

               case 10:
                  logger.write(boundsOf(obj, attribute)
                      .format(sc));
                  break;

               case 11:
                  try {
                     if (workspace.hasProfile()) {
                        Rank summary = detailsOf(obj, attribute);
                        logger.write(MessageFormatter.formatValue(context, summary));
                     } else {
                        Quantity value = shapeOf(obj, attribute);
                        logger.write(MessageFormatter.formatValue(context, value));
                     }
                  } catch(Exception ee) { AppLog.wrap(ee); }
                  break;

               case 12:
                  String childList = "";
                  Iterator iterator = childrenOf(obj).iterator();
                  while (iterator.hasNext()) {
                     TreeItem child = (TreeItem) iterator.next();
                     String txt = MessageFormatter.formatValue(context, child);
                     if (childList.isEmpty()) {
                        childList = txt;
                     } else {
                        childList += " " + txt;
                     }
                  }
                  logger.write(childList);
                  break;

               default:
                  logger.write("");
            }
         }
         logger.finish();
      }
      logger.reset();
   }

   static Id idOf(Object obj) {
      if (obj instanceof Item) {
         return ((Item) obj).getId();
      }
      if (obj instanceof Valuation) {
         return ((Valuation) obj).getId();
      }
      if (obj instanceof ValueCalculator) {
         return ((ValueCalculator) obj).getId();
      }
      if (obj instanceof EntryGroup) {
         return ((EntryGroup) obj).getId();
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getId();
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getId();
      }
      if (obj instanceof Placeholder) {
         return ((Placeholder) obj).id;
      }
      return null;
   }

   private static Id keyOf(Object obj) {
      if (obj instanceof Item) {
         return ((Item) obj).getId();
      }
      if (obj instanceof Valuation) {
         return ((Valuation) obj).getKey();
      }
      if (obj instanceof ValueCalculator) {
         return ((ValueCalculator) obj).getKey();
      }
      if (obj instanceof EntryGroup) {
         return ((EntryGroup) obj).getId();
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getKey();
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getKey();
      }
      if (obj instanceof Placeholder) {
         return ((Placeholder) obj).id;
      }
      return null;
   }

   static Asset metaOf(Object obj) {
      if (obj instanceof Item) {
         return ((Item) obj).getBits();
      }
      if (obj instanceof Valuation) {
         return ((Valuation) obj).getBits();
      }
      if (obj instanceof ValueCalculator) {
         return ((ValueCalculator) obj).getBits();
      }
      if (obj instanceof EntryGroup) {
         return ((EntryGroup) obj).getBits();
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getBits();
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getBits();
      }
      if (obj instanceof Placeholder) {
         return ((Placeholder) obj).bits;
      }
      return null;
   }

   private static String labelOf(Object obj) {
      if (obj instanceof Item) {
         return ((Item) obj).getEntry().getText();
      }
      if (obj instanceof Valuation) {
         return ((Valuation) obj).getLabelEntry().getText();
      }
      if (obj instanceof ValueCalculator) {
         return EntryRegistry2.getNullEntry().getText();
      }
      if (obj instanceof EntryGroup) {
         return ((EntryGroup) obj).getLabel();
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getLabel();
      }
      if (obj instanceof PxBundle) {
         return EntryRegistry2.getNullEntry().getText();
      }
      return "";
   }

   private static String nameOf(Object obj) {
      if (obj instanceof Item) {
         return ((Item) obj).getEntry().getText();
      }
      if (obj instanceof Valuation) {
         return ((Valuation) obj).getNameEntry().getText();
      }
      if (obj instanceof ValueCalculator) {
         return EntryRegistry2.getNullEntry().getText();
      }
      if (obj instanceof EntryGroup) {
         return ((EntryGroup) obj).getLabel();
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getLabel();
      }
      if (obj instanceof PxBundle) {
         return EntryRegistry2.getNullEntry().getText();
      }
      return "";
   }

   static Quantity geometryOf(Object obj, TreeNode4 attr) {
      if (obj instanceof Item) {
         return ((Item) obj).getGeometry(attr);
      }
      if (obj instanceof Valuation) {
         return ((Valuation) obj).getGeometry(attr);
      }
      if (obj instanceof ValueCalculator) {
         return ((ValueCalculator) obj).getGeometry(attr);
      }
      if (obj instanceof EntryGroup) {
         return ((EntryGroup) obj).getGeometry(attr);
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getGeometry(attr);
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getGeometry(attr);
      }
      if (obj instanceof Placeholder) {
         return ((Placeholder) obj).geometry;
      }
      return Quantity.blank();
   }

   private static Measure boundsOf(Object obj, TreeNode4 attr) {
      if (obj instanceof Item) {
         return ((Item) obj).getBounds(attr);
      }
      if (obj instanceof Valuation) {
         return ((Valuation) obj).getBounds(attr);
      }
      if (obj instanceof ValueCalculator) {
         return ((ValueCalculator) obj).getBounds(attr);
      }
      if (obj instanceof EntryGroup) {
         return ((EntryGroup) obj).getBounds(attr);
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getBounds(attr);
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getBounds(attr);
      }
      return Measure.BLANK;
   }

   static Rank detailsOf(Object obj, TreeNode4 attr) {
      if (obj instanceof Item) {
         return ((Item) obj).getDetails(attr);
      }
      if (obj instanceof Valuation) {
         return ((Valuation) obj).getDetails(attr);
      }
      if (obj instanceof ValueCalculator) {
         return ((ValueCalculator) obj).getDetails(attr);
      }
      if (obj instanceof EntryGroup) {
         return ((EntryGroup) obj).getDetails(attr);
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getDetails(attr);
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getDetails(attr);
      }
      if (obj instanceof Placeholder) {
         return ((Placeholder) obj).details;
      }
      return Grade.UNRATED;
   }

   static Quantity shapeOf(Object obj, TreeNode4 attr) {
      if (obj instanceof Item) {
         return ((Item) obj).getShape(attr);
      }
      if (obj instanceof Valuation) {
         return ((Valuation) obj).getShape(attr);
      }
      if (obj instanceof ValueCalculator) {
         return ((ValueCalculator) obj).getShape(attr);
      }
      if (obj instanceof EntryGroup) {
         return ((EntryGroup) obj).getShape(attr);
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getShape(attr);
      }
      if (obj instanceof PxBundle) {
         return ((PxBundle) obj).getShape(attr);
      }
      if (obj instanceof Placeholder) {
         return ((Placeholder) obj).shape;
      }
      return Quantity.blank();
   }

   private List<TreeItem> childrenOf(Object obj) {
      if (obj instanceof Item) {
         return ((Item) obj).getChildren();
      }
      if (obj instanceof Cell3) {
         return ((Cell3) obj).getGroup().getChildren();
      }
      return Collections.emptyList();
   }
}
