/*
 * Reads a workspace's scores, links and profile rules from a markup Node tree and writes them back
 * out as nested groups through a CompactMarkupWriter. The write methods walk the workspace's
 * columns and items, or a supplied map, apply the ModuleLoader filter and canAccept, and emit one
 * group per matching cell. The load methods walk child elements, resolve names through Lookup,
 * AppRegistry and the workspace, and either fill a caller's map or register results on the
 * workspace's Engine. Nested status and override elements are read recursively, with each child
 * inheriting the column, item and file of its parent. The shared state is the workspace, the
 * per-instance reportedKeys set and the static STRINGS table that supplies element and attribute
 * names.
 */
package app.tree;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ReportExporter2 {
   /**
    * Workspace that every read and write resolves against; LinkBatch reaches it through modelOf.
    */
   private final Workspace model;

   // File names whose resolution was already logged while loading overrides.
   private final Set<String> reportedKeys = new HashSet<>();

   // Encoded string table, decoded once when the class loads.
   private static final String[] STRINGS;

   static {
      // Holds 54 slots, one for each index used as STRINGS[n] in this class; count advances by one
      // for each decoded chunk.
      String[] decoded = new String[54];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      // The first chunk's length is fixed here; each later chunk's length is read from the
      // character just before that chunk.
      int chunkLength = 8;
      int pos = -1;
      int key = 89;
      boolean lastBlock = false;
      while (true) {
         if (data.isEmpty()) break;
         pos++;
         // pos was pre-incremented past the length character, so the chunk starts right after it;
         // for the very first chunk pos goes from -1 to 0.
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 37;
                  break;
               case 1:
                  mask = 10;
                  break;
               case 2:
                  mask = 121;
                  break;
               case 3:
                  mask = 103;
                  break;
               case 4:
                  mask = 36;
                  break;
               case 5:
                  mask = 47;
                  break;
               default:
                  mask = 114;
                  break;
            }
            // Each character is XORed with key ^ mask, and the mask cycles with position modulo 7.
            // For example, the first character of a chunk in the first block uses 89 ^ 37 = 124.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();

         // Moves pos onto the character after the chunk. If it is still inside data, that
         // character gives the next chunk's length and the loop continues.
         pos += chunkLength;
         if (pos < dataLength) {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (lastBlock) {
            break;
         }
         // The second block is decoded once with its own key and starting chunk length, and its
         // chunks are appended after those of the first block.
         lastBlock = true;
         data = "";
         dataLength = data.length();
         chunkLength = 2;
         pos = -1;
         key = 47;
      }
      STRINGS = decoded;
   }

   ReportExporter2(Workspace model) {
      this.model = model;
   }

   /**
    * Writes one group for each column and item pair, with a nested group for each registry set
    * whose Engine status is not unset. The outer loop walks getAllItems, so every column is
    * covered, not only the displayed list.
    */
   void writeEntries(CompactMarkupWriter out, boolean useId) {
      boolean diag = Engine.messages() == null;
      List<TreeNode5> columns = this.model.getAllItems();
      ColumnTree filter = this.model.getModuleLoader();
      Engine status = this.model.getConnections();

      out.beginGroup(STRINGS[4]);
      try {
         for (TreeNode5 col : columns) {
            if (diag) return;
            for (TreeNode4 item : filter.getItems()) {
               out.beginGroup(STRINGS[41]);
               out.putString(STRINGS[18], col.getDisplayName(useId));
               out.putString("", item.getIdentifier(useId));

               // AppRegistry sets are global, so every column and item pair is checked against the
               // same list; ignored sets are skipped before the status lookup.
               for (TreeNode3 set : AppRegistry.getAllItems()) {
                  boolean hide = set.isIgnored();
                  if (hide && !diag) continue;

                  // Scores that Score.isUnset reports as unset produce no nested group, so an item
                  // group can be written with no children.
                  Score value = status.statusFor(col, item, set);
                  if (Score.isUnset(value) && !diag) continue;

                  out.beginGroup(STRINGS[41]);
                  set.write(out, null);
                  out.putObject("", value.getValue());
                  out.endGroup();

                  if (diag) break;
               }

               out.endGroup();
               if (diag) break;
            }
            if (diag) break;
         }
      } catch (Exception ex) {
         // Any exception ends the rest of the export; after it is reported, the closing comment
         // below is still written.
         ErrorDialogs.reportError(STRINGS[12], ex);
      }
      out.writeComment(STRINGS[26]);
   }

   /**
    * Writes the overrides in links grouped by topic, then by displayed column, then by item. Each
    * group lists the matching override values, and items with flags or excluded by the filter get
    * no group.
    */
   void writeOverrides(CompactMarkupWriter out, boolean useId, Map<LinkKey, Score> links) {
      boolean diag = Engine.messages() == null;
      List<TreeNode5> displayCols = this.model.getItemList();
      ColumnTree filter = this.model.getModuleLoader();

      // Distinct topics are collected from getTopic().getComments() of each key, so several keys
      // that share a topic produce one bucket. HashSet iteration means the bucket order is not
      // fixed.
      Set<Topic> seenFiles = new HashSet<>();
      for (LinkKey key : links.keySet()) {
         seenFiles.add(key.getTopic().getComments());
         if (diag) break;
      }
      out.beginGroup(STRINGS[26]);

      try {
         for (Topic fileBucket : seenFiles) {
            if (diag) return;
            for (TreeNode5 col : displayCols) {
               for (TreeNode4 item : filter.getItems()) {
                  boolean skipByFlags = item.hasFlags();
                  if (skipByFlags && !diag) continue;
                  if (!filter.isIncluded(item) && !diag) continue;

                  out.beginGroup(STRINGS[41]);
                  out.putString(STRINGS[22], fileBucket.getName());
                  out.putString(STRINGS[18], col.getDisplayName(useId));
                  out.putString("", item.getIdentifier(useId));

                  // The whole links map is scanned again for every topic, column and item group,
                  // so the cost grows as topics × columns × items × links.
                  for (Map.Entry<LinkKey, Score> slot : links.entrySet()) {
                     LinkKey candidate = slot.getKey();
                     Topic candidateFile = candidate.getTopic().getComments();
                     // These checks compare with != and so match by reference identity, not
                     // equals.
                     if (candidateFile != fileBucket && !diag) continue;
                     if (candidate.getColumn() != col && !diag) continue;
                     if (candidate.getAttribute() != item && !diag) continue;

                     // A key whose column is null passes this test, but writeOverride below writes
                     // nothing for a null column.
                     boolean primaryVisible = candidate.getColumn() == null || displayCols.contains(candidate.getColumn());
                     if (primaryVisible || diag) {
                        Score s = slot.getValue();
                        if (!Score.isUnset(s)) {
                           writeOverride(out, candidate, s, useId);
                        }

                        if (diag) break;
                     }
                  }

                  out.endGroup();
                  if (diag) break;
               }
               if (diag) break;
            }
            if (diag) break;
         }
      } catch (Exception ex) {
         ErrorDialogs.reportError(STRINGS[8], ex);
      }

      out.writeComment(STRINGS[26]);
   }

   /**
    * Writes a single override value only when the key's column is non-null and the workspace
    * accepts it. The topic is serialized into the group by loadFrom, followed by the value.
    */
   private void writeOverride(CompactMarkupWriter out, LinkKey key, Score value, boolean useId) {
      TreeNode5 column = key.getColumn();
      if (column != null && this.model.canAccept(column)) {
         out.beginGroup(STRINGS[41]);
         key.getTopic().loadFrom(out, null);
         out.putObject("", value.getValue());
         out.endGroup();
      }
   }

   /**
    * Resolves a group reference on n against set, or registers a new group. Null is returned when
    * nothing matches, when the found group reports isReady, or when neither attribute is present.
    */
   private TreeNode3 readGroupRef(ConditionRegistry set, Node n) {
      boolean diag = Engine.messages() == null;

      if (n.hasAttribute(STRINGS[25])) {
         String mk = n.getAttribute(STRINGS[40]);
         String raw = n.putAttribute(STRINGS[11], (String) null);
         TreeNode3 g;
         // When the scoping attribute is present, the lookup goes through getScopedAlias with that
         // scope and the raw name; without it, a plain findNode by name is used.
         if (mk != null) {
            g = set.getScopedAlias(mk, raw);
            if (diag) g = set.findNode(raw);
         } else {
            g = set.findNode(raw);
         }
         if (g == null) return null;
         else if (g.isReady()) return null;
         else return g;
      } else if (n.hasAttribute("")) {
         // Creates a fresh TreeNode3 from the raw value and stores it in set under that same
         // value.
         String raw = n.putAttribute("", (String) null);
         TreeNode3 g = new TreeNode3(raw);
         set.put(raw, g);
         return g;
      } else {
         return null;
      }
   }

   /**
    * Builds a marker under topic f from whichever of four attributes appears first, checked in a
    * fixed order. Each attribute maps to a DocKind, and a failed lookup is logged with the topic
    * name before null is returned.
    */
   private Node2 readMarker(Node n, Topic f) {
      if (f == null) return null;

      if (n.hasAttribute(STRINGS[2])) {
         String name = n.putAttribute(STRINGS[15], (String) null);
         Node2 marker = createMarker(f, DocKind.Control, name);
         if (marker == null) LogWindow.logPair(f.getName(), name);
         return marker;
      } else if (n.hasAttribute(STRINGS[53])) {
         String name = n.putAttribute(STRINGS[24], (String) null);
         Node2 marker = createMarker(f, DocKind.Question, name);
         if (marker == null) LogWindow.logQualified(f.getName(), name);
         return marker;
      } else if (n.hasAttribute(STRINGS[49])) {
         String name = n.putAttribute(STRINGS[28], (String) null);
         Node2 marker = createMarker(f, DocKind.Question, name);
         if (marker == null) LogWindow.logPair(f.getName(), name);
         return marker;
      } else if (n.hasAttribute(STRINGS[43])) {
         String name = n.putAttribute(STRINGS[29], (String) null);
         Node2 marker = createMarker(f, DocKind.See, name);
         if (marker == null) LogWindow.logPair(f.getName(), name);
         return marker;
      } else {
         return null;
      }
   }

   /**
    * Looks the marker up by name under f; the kind is applied only when f is a TypedTopic, and
    * other topics get the node as found.
    */
   private Node2 createMarker(Topic f, DocKind kind, String name) {
      Node2 node = GroupNode2.findNode(f, name);
      if (f instanceof TypedTopic) node.setNode(kind);
      return node;
   }

   /**
    * Loads rule elements: one per column, then rule groups per item, then a rule per registry
    * entry, attached to the Engine through loadRuleItem.
    */
   void loadRules(Node root) {
      boolean diag = Engine.messages() == null;
      if (root == null) return;

      for (Node cn : root.childElementsByName(STRINGS[33])) {
         // The second argument to putAttribute supplies the column name used when the element does
         // not carry one.
         TreeNode5 col = Lookup.findColumn(this.model, cn.putAttribute(STRINGS[17], STRINGS[9]));
         if (col != null) loadRuleGroups(col, cn);
         if (diag) return;
      }
   }

   /**
    * Passes each rule-group child of a column element to loadRuleSet with the same column.
    */
   private void loadRuleGroups(TreeNode5 col, Node cn) {
      boolean diag = Engine.messages() == null;
      for (Node gn : cn.childElementsByName(STRINGS[31])) {
         loadRuleSet(col, gn);
         if (diag) return;
      }
   }

   /**
    * Resolves the group's item with no fallback; when the item is unknown, the group's rules are
    * skipped.
    */
   private void loadRuleSet(TreeNode5 col, Node gn) {
      boolean diag = Engine.messages() == null;
      TreeNode4 item = resolveTarget(gn.putAttribute("", (String) null), null);
      if (item == null) return;

      for (Node rn : gn.childElementsByName(STRINGS[46])) {
         loadRuleItem(col, item, rn);
         if (diag) return;
      }
   }

   /**
    * Attaches one rule to the Engine as an entry, column, item and score. Entries missing from the
    * default set, or reporting isSkipped, are dropped without a log line.
    */
   private void loadRuleItem(TreeNode5 col, TreeNode4 item, Node rn) {
      String ref = rn.putAttribute("", (String) null);
      // The status is read before the reference is checked, so a bad score is logged even on an
      // element whose reference is missing.
      Score val = this.readStatus(rn);
      if (ref == null) {
         LogWindow.logLine(LogLevel.ERROR, Messages.getText(STRINGS[21]));
         return;
      }

      TreeNode3 entry = AppRegistry.getDefaultSet().findNode(ref);
      if (entry == null) return;
      if (entry.isSkipped()) return;
      this.model.getConnections().attachNode(entry, col, item, val);
   }

   /**
    * Maps the score attribute to a Score: the empty value gives UNK, one keyword gives NA, a
    * single space gives ANY, and anything else is parsed as a double. For example, "0.5" becomes
    * Score.of(0.5).
    */
   private Score readStatus(Node n) {
      Score def = Score.ANY;

      if (n.hasAttribute("")) {
         String raw = n.putAttribute("", (String) null);
         if (raw.equals("")) return Score.UNK;
         if (raw.equals(STRINGS[34])) return Score.NA;
         if (raw.equals(" ")) return def;
         // Unparseable text such as "abc" is logged with the raw value and falls back to ANY
         // instead of failing the load.
         try {
            return Score.of(Double.parseDouble(raw));
         } catch (Exception ex) {
            LogWindow.logLine(LogLevel.ERROR, Messages.formatText(STRINGS[10], raw));
            return def;
         }
      } else {
         if (n.hasAttribute("")) return Score.of(n.putAttribute("", def.getValue()));
         else return def;
      }
   }

   /**
    * Returns fallback for a null or empty name; otherwise the result comes from
    * Lookup.findAttribute alone, so an unknown name gives null even when a fallback exists.
    */
   private TreeNode4 resolveTarget(String val, TreeNode4 fallback) {
      String key = val;
      if (val == null || val.isEmpty()) return fallback;
      else return Lookup.findAttribute(this.model, key);
   }

   /**
    * Writes each source-to-target pair of every index cell whose column is null or in getAllItems
    * and whose attribute passes the ModuleLoader filter.
    */
   void writeTargets(CompactMarkupWriter out, boolean useId, Map<IndexRecord, LinkSet> index) {
      List<TreeNode5> displayCols = this.model.getAllItems();
      boolean diag = Engine.messages() == null;
      ColumnTree filter = this.model.getModuleLoader();

      out.beginGroup(STRINGS[23]);
      try {
         for (Map.Entry<IndexRecord, LinkSet> cell : index.entrySet()) {
            if (diag) return;
            IndexRecord key = cell.getKey();

            boolean colOk = key.getColumn() == null || displayCols.contains(key.getColumn());
            if (colOk || diag) {
               if (filter.isIncluded(key.getAttribute()) || diag) {
                  for (Map.Entry<TreeNode3, TreeNode3> pair : cell.getValue().getTargets().entrySet()) {
                     writeTargetPair(out, key, pair.getKey(), pair.getValue(), useId);
                     if (diag) break;
                  }
               }
            }
         }
      } catch (Exception ex) {
         ErrorDialogs.reportError(STRINGS[47], ex);
      }

      out.writeComment(STRINGS[14]);
   }

   /**
    * Writes one pair with its column and attribute, serializing source and target under separate
    * attribute keys; null or unaccepted columns produce nothing.
    */
   private void writeTargetPair(CompactMarkupWriter out, IndexRecord key, TreeNode3 src, TreeNode3 dst, boolean useId) {
      TreeNode5 col = key.getColumn();
      if (col != null && this.model.canAccept(col)) {
         out.beginGroup(STRINGS[16]);
         out.putString(STRINGS[18], col.getDisplayName(useId));
         out.putString("", key.getAttribute().getIdentifier(useId));
         src.write(out, STRINGS[19]);
         dst.write(out, STRINGS[27]);
         out.endGroup();
      }
   }

   /**
    * Same walk as writeTargets, but over marker pairs, and columns are checked against getItemList
    * instead of getAllItems.
    */
   void writeTargetKinds(CompactMarkupWriter out, boolean useId, Map<IndexRecord, OrderSet> matrix) {
      List<TreeNode5> displayCols = this.model.getItemList();
      boolean diag = Engine.messages() == null;
      ColumnTree filter = this.model.getModuleLoader();

      out.beginGroup(STRINGS[14]);
      try {
         for (Map.Entry<IndexRecord, OrderSet> cell : matrix.entrySet()) {
            if (diag) return;
            IndexRecord key = cell.getKey();

            boolean colOk = key.getColumn() == null || displayCols.contains(key.getColumn());
            if (colOk || diag) {
               if (filter.isIncluded(key.getAttribute()) || diag) {
                  for (Map.Entry<Node2, Node2> kind : cell.getValue().getTargets().entrySet()) {
                     writeTargetMarkers(out, key, kind.getKey(), kind.getValue(), useId);
                     if (diag) break;
                  }
               }
            }
         }
      } catch (Exception ex) {
         ErrorDialogs.reportError(STRINGS[44], ex);
      }

      out.writeComment(STRINGS[14]);
   }

   /**
    * The source marker is serialized with write and the target with loadFrom, each under its own
    * attribute key.
    */
   private void writeTargetMarkers(CompactMarkupWriter out, IndexRecord key, Node2 src, Node2 dst, boolean useId) {
      TreeNode5 col = key.getColumn();
      if (col != null && this.model.canAccept(col)) {
         out.beginGroup(STRINGS[13]);
         out.putString(STRINGS[18], col.getDisplayName(useId));
         out.putString("", key.getAttribute().getIdentifier(useId));
         src.write(out, STRINGS[32]);
         dst.loadFrom(out, STRINGS[38]);
         out.endGroup();
      }
   }

   /**
    * Resolves the file named on n through the workspace, then fetches or creates the child marker
    * named by the key attribute. An unknown file or a blank name gives null.
    */
   private Node2 readMarkerNamed(Node n, String key) {
      String filename = n.putAttribute(STRINGS[22], (String) null);
      Topic f = this.model.findFile(filename);
      if (f == null) return null;

      String markerName = n.putAttribute(key, (String) null);
      // getOrCreateChild means a name not yet present under the file adds a new marker rather than
      // failing.
      if (markerName != null && markerName.length() != 0) return f.getOrCreateChild(markerName);
      else return null;
   }

   /**
    * Loads status elements from three possible child names into out; only link elements without a
    * file attribute are read here, and loadOverrides handles the rest.
    */
   void loadStatuses(Node root, Map<EdgeKey, Score> out) {
      boolean diag = Engine.messages() == null;
      if (root == null) return;

      for (Node sn : root.childElementsByNames(STRINGS[1], STRINGS[26], STRINGS[6])) {
         loadStatusGroup(sn, out);
         if (diag) return;
      }
   }

   private void loadStatusGroup(Node sn, Map<EdgeKey, Score> out) {
      boolean diag = Engine.messages() == null;
      for (Node ln : sn.childElementsByName(STRINGS[41])) {
         // A file attribute marks an override link, so those are left for loadOverrideGroup.
         boolean hasFile = ln.hasAttribute(STRINGS[22]);
         if (!hasFile) loadStatusItem(ln, null, null, out);
         if (diag) return;
      }
   }

   private void loadStatusItem(Node ln, TreeNode5 col, TreeNode4 item, Map<EdgeKey, Score> out) {
      boolean diag = Engine.messages() == null;
      TreeNode4 resolved = resolveTarget(ln.putAttribute("", (String) null), item);
      if (resolved == null) return;

      Score val = readStatus(ln);
      TreeNode5 scope = null;
      // The column is taken from one attribute, or from the alternate one when the first is
      // absent.
      if (ln.hasAttribute(STRINGS[18]) || ln.hasAttribute(STRINGS[36])) {
         String colName = ln.putAttribute(STRINGS[18], (String) null);
         if (colName == null) colName = ln.putAttribute(STRINGS[36], (String) null);
         scope = Lookup.findColumn(this.model, colName);
      }

      // fall back to the column inherited from the enclosing element
      if (scope == null) scope = col;
      if (scope == null) return;

      // The group is tried in order: readGroupRef, then AppRegistry.findItem, then the default
      // set's getByName. The first hit stores the score, and the element's children are then
      // ignored.
      TreeNode3 set = this.readGroupRef(AppRegistry.getDefaultSet(), ln);
      if (set == null) {
         String groupRef = ln.putAttribute(STRINGS[11], (String) null);
         if (groupRef != null) set = AppRegistry.findItem(groupRef);
      }

      // Map.put replaces any earlier score stored under an equal key, so a later element with the
      // same key wins.
      if (set != null) {
         out.put(new EdgeKey(scope, resolved, set), val);
         return;
      }

      String sid = ln.getAttribute(STRINGS[11]);
      set = AppRegistry.getDefaultSet().getByName(sid);
      if (set != null) {
         out.put(new EdgeKey(scope, resolved, set), val);
      } else {
         // With no group resolved, child link elements are read as nested links that inherit this
         // element's column and item.
         for (Node dn : ln.childElementsByName(STRINGS[41])) {
            this.loadStatusItem(dn, scope, resolved, out);
            if (diag) return;
         }
      }
   }

   /**
    * Collects group memberships from target elements without a file attribute into a LinkBatch,
    * which is flushed once after all elements are read.
    */
   void loadGroupMembers(Node root) {
      boolean diag = Engine.messages() == null;
      if (root == null) return;

      ConditionRegistry set = AppRegistry.getDefaultSet();
      LinkBatch batch = new LinkBatch(this);

      for (Node pn : root.childElementsByName(STRINGS[14])) {
         if (diag) return;
         for (Node tn : pn.childElementsByName(STRINGS[13])) {
            // Elements with a file attribute are marker links and are handled by loadMarkerLinks.
            boolean hasMarker = tn.hasAttribute(STRINGS[22]);
            if (hasMarker && !diag) continue;

            TreeNode4 item = this.resolveTarget(tn.putAttribute("", (String) null), null);
            // This return leaves the whole method, so batch.flush() below is not reached for
            // anything queued so far.
            if (item == null) return;

            TreeNode5 col = null;
            if (tn.hasAttribute(STRINGS[18])) {
               String colName = tn.putAttribute(STRINGS[18], (String) null);
               col = Lookup.findColumn(this.model, colName);
               if (col == null) return;
            }

            String gid = tn.getAttribute(STRINGS[38]);
            TreeNode3 gref = AppRegistry.findItem(gid);
            if (gref == null && !diag) continue;

            // A special group registered under the same id takes precedence over the registry
            // item.
            TreeNode3 special = set.getSpecial(gid);
            if (special != null) gref = special;

            batch.add(col, item, gref);
            if (diag) break;
         }

         if (diag) break;
      }

      // Membership is applied only here, after every element is read.
      batch.flush();
   }

   /**
    * Loads override elements from three possible child names into out; only link elements with a
    * file attribute are read here.
    */
   void loadOverrides(Node root, Map<LinkKey, Score> out) {
      boolean diag = Engine.messages() == null;
      if (root == null) return;

      for (Node sn : root.childElementsByNames(STRINGS[1], STRINGS[26], STRINGS[37])) {
         loadOverrideGroup(sn, out);
         if (diag) return;
      }
   }

   /**
    * Each top-level override link starts with no inherited file, column or item.
    */
   private void loadOverrideGroup(Node sn, Map<LinkKey, Score> out) {
      boolean diag = Engine.messages() == null;
      for (Node ln : sn.childElementsByName(STRINGS[41])) {
         boolean hasFile = ln.hasAttribute(STRINGS[22]);
         if (hasFile) loadOverrideItem(ln, null, null, null, out);
         if (diag) return;
      }
   }

   /**
    * Reads one override link keyed by column, item and marker. When no file is named or the name
    * is unknown, the file inherited from the parent element is used, and nested children are read
    * recursively.
    */
   private void loadOverrideItem(Node ln, Topic file, TreeNode5 col, TreeNode4 item, Map<LinkKey, Score> out) {
      Topic found = null;
      boolean diag = Engine.messages() == null;
      String fileName = ln.putAttribute(STRINGS[42], (String) null);
      if (fileName != null) found = this.model.findFile(fileName);

      // log each named file the first time it resolves
      boolean known = found != null;
      if (!known) found = file;
      // reportedKeys lives as long as this exporter, so a file name is logged only once even
      // across repeated loadOverrides calls.
      if ((known || diag) && this.reportedKeys.add(fileName)) {
         LogWindow.logLine(LogLevel.INFO, found.toString());
      }

      if (found == null) return;

      // The marker is looked up in the topic returned by resolveTopic, not in the file found by
      // name, and children inherit that resolved topic.
      Topic scopeFile = this.model.resolveTopic(found);
      TreeNode4 resolved = resolveTarget(ln.putAttribute("", (String) null), item);
      if (resolved == null) return;

      Score val = readStatus(ln);
      TreeNode5 scope = null;
      // With no column here, the inherited column is used, and the link is dropped when neither
      // exists.
      if (ln.hasAttribute(STRINGS[30]) || ln.hasAttribute(STRINGS[39])) {
         String colName = ln.putAttribute(STRINGS[18], (String) null);
         if (colName == null) colName = ln.putAttribute(STRINGS[36], (String) null);
         scope = Lookup.findColumn(this.model, colName);
      }

      if (scope == null) scope = col;
      if (scope == null) return;

      // A marker ends the recursion: the score is stored under (column, item, marker), and child
      // elements are not read.
      Node2 marker = readMarker(ln, scopeFile);
      if (marker != null) {
         out.put(new LinkKey(scope, resolved, marker), val);
         return;
      }

      // Without a marker, children are read as nested overrides that inherit this element's topic,
      // column and item.
      for (Node dn : ln.childElementsByName(STRINGS[50])) {
         this.loadOverrideItem(dn, scopeFile, scope, resolved, out);
         if (diag) return;
      }
   }

   /**
    * Binds markers to items on the Engine for target elements that carry a file attribute, which
    * is the complement of loadGroupMembers.
    */
   void loadMarkerLinks(Node root) {
      boolean diag = Engine.messages() == null;
      if (root == null) return;

      Engine status = this.model.getConnections();

      for (Node pn : root.childElementsByName(STRINGS[14])) {
         for (Node tn : pn.childElementsByName(STRINGS[13])) {
            boolean hasMarker = tn.hasAttribute(STRINGS[22]);
            if (diag) return;
            // Elements without the file attribute are group memberships and are left to
            // loadGroupMembers.
            if (!hasMarker && !diag) continue;

            TreeNode4 item = this.resolveTarget(tn.putAttribute("", (String) null), null);
            if (item == null) return;

            TreeNode5 col = null;
            if (tn.hasAttribute(STRINGS[18])) {
               String colName = tn.putAttribute(STRINGS[18], (String) null);
               col = Lookup.findColumn(this.model, colName);
               // An unknown column name ends the whole load instead of skipping one element; when
               // no column is named, a null column is passed to addBinding.
               if (col == null) return;
            }

            Node2 marker = this.readMarkerNamed(tn, STRINGS[38]);
            if (marker != null) status.addBinding(col, item, marker);
            if (diag) break;
         }

         if (diag) break;
      }
   }

   /**
    * Applies profile elements: each names a category whose registry set resolves the tags. Each
    * config source inside it marks listed nodes as not applied on a group's tracker for the
    * source's layer, and adds score rules for attributes on that layer.
    */
   void loadProfiles(Node root) {
      boolean diag = Engine.messages() == null;
      if (root == null) return;

      // Exceptions are caught once per profile element and passed to AppLog.wrap, so a failure
      // stops only that element and the next one is still loaded.
      for (Node pn : root.childElementsByName(STRINGS[0])) {
         try {
            Category2 cat = ModelEntity.parseKind(pn.getAttribute(STRINGS[51]));
            if (cat == null && !diag) continue;

            ConditionRegistry set = AppRegistry.getSetFor(cat);
            if (set == null && !diag) continue;

            for (Node cn : pn.childElementsByName(STRINGS[5])) {
               TreeNode6 source = Lookup.findConfigSource(this.model, cn.getAttribute(STRINGS[7]));
               // Sources that cannot be found are skipped, along with all their override and rule
               // children.
               if (!diag && source != null) {
                  FixedElement l = source.getLayer();

                  for (Node or : cn.childElementsByName(STRINGS[35])) {
                     RecordNode grp = Lookup.findGroup(this.model, or.getAttribute(STRINGS[3]));
                     if (grp == null && !diag) continue;

                     // The tracker is specific to this source's layer, so the same group can hold
                     // different applied states per layer.
                     ItemStateTracker st = grp.trackerFor(l);
                     for (Node on : or.childElementsByName(STRINGS[52])) {
                        TreeNode3 skip = Lookup.findNodeIn(set, on.getAttribute(STRINGS[48]));
                        if (diag) break;
                        if (skip == null && !diag) continue;

                        // Only false is ever set here, so profiles can switch nodes off but never
                        // back on.
                        st.setApplied(skip, false);
                        if (diag) break;
                     }

                     if (diag) break;
                  }

                  for (Node kn : cn.childElementsByName(STRINGS[45])) {
                     TreeNode4 attr = Lookup.findAttribute(this.model, kn.getAttribute(STRINGS[3]));
                     if (attr == null && !diag) continue;

                     // Each rule child gives a score and a tag; rules with an unparseable score or
                     // an unknown tag are skipped, and the rest are added to the Engine for this
                     // tag, layer and attribute.
                     for (Node rn : kn.childElementsByName("")) {
                        Score v = Score.parse(rn.getAttribute(""));
                        if (diag) break;
                        if (v == null && !diag) continue;

                        TreeNode3 tag = Lookup.findNodeIn(set, rn.getAttribute(STRINGS[20]));
                        if (tag == null && !diag) continue;

                        this.model.getConnections().addRule(tag, l, attr, v);
                        if (diag) break;
                     }

                     if (diag) break;
                  }

                  if (diag) break;
               }
            }
         } catch (Exception ex) {
            AppLog.wrap(ex);
         }

         if (diag) break;
      }
   }

   // Gives LinkBatch access to the workspace of the exporter that created it.
   static Workspace modelOf(ReportExporter2 exporter) {
      return exporter.model;
   }
}
