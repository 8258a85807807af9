package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for writers that walk a template tree. Variables are substituted
 * in text and attribute values, and each element is dispatched by its name to
 * the handler that writes it. Output goes through the abstract emit methods
 * implemented by subclasses.
 */
abstract class ExportBase {
   // Element names that are not logged.
   private static final List<String> skipNames;
   private static final String[] stringTable;

   Workspace workspace;
   File sourceDir;
   File outputDir;
   Map<String,String> variables = new HashMap();
   private int logLevel = 0;
   private final Resolver resolver = new Resolver();
   private ChartImageWriter includeHandler;

   // Decodes the string table.
   static {
      String[] table = new String[214];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\u000b';
      int index = -1;
      int key = 47;
      boolean lastPart = false;
      while (true) {
         if (data.isEmpty()) break;
         index++;
         char[] chars = data.substring(index, index + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask;
            switch (pos % 7) {
               case 0:
                  mask = 107;
                  break;
               case 1:
                  mask = 32;
                  break;
               case 2:
                  mask = 97;
                  break;
               case 3:
                  mask = 7;
                  break;
               case 4:
                  mask = 119;
                  break;
               case 5:
                  mask = 96;
                  break;
               default:
                  mask = 42;
                  break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
         } while (pos < chars.length);
         table[count++] = new String(chars).intern();
         if ((index += chunkLength) < dataLength) {
            chunkLength = data.charAt(index);
            continue;
         }
         if (lastPart) {
            break;
         }
         lastPart = true;
         data = "";
         dataLength = data.length();
         chunkLength = '\u000f';
         index = -1;
         key = 96;
      }
      stringTable = table;

      skipNames = new ArrayList<>();
      skipNames.add(stringTable[206]);
      skipNames.add(stringTable[69]);
      skipNames.add(stringTable[102]);
      skipNames.add(stringTable[134]);
      skipNames.add(stringTable[194]);
      skipNames.add(stringTable[166]);
      skipNames.add(stringTable[16]);
      skipNames.add(stringTable[206]);
      skipNames.add(stringTable[148]);
      skipNames.add(stringTable[161]);
      skipNames.add(stringTable[2]);
      skipNames.add(stringTable[135]);
      skipNames.add(stringTable[3]);
      skipNames.add(stringTable[65]);
      skipNames.add(stringTable[101]);
      skipNames.add(stringTable[137]);
      skipNames.add(stringTable[45]);
      skipNames.add(stringTable[58]);
      skipNames.add(stringTable[178]);
      skipNames.add(stringTable[85]);
      skipNames.add(stringTable[196]);
      skipNames.add(stringTable[162]);
      skipNames.add(stringTable[173]);
      skipNames.add(stringTable[169]);
      skipNames.add(stringTable[139]);
      skipNames.add(stringTable[182]);
      skipNames.add(stringTable[20]);
      skipNames.add(stringTable[133]);
      skipNames.add(stringTable[39]);
      skipNames.add(stringTable[98]);
      skipNames.add(stringTable[213]);
      skipNames.add(stringTable[180]);
      skipNames.add(stringTable[159]);
      skipNames.add(stringTable[4]);
      skipNames.add(stringTable[80]);
      skipNames.add(stringTable[117]);
      skipNames.add(stringTable[195]);
      skipNames.add(stringTable[121]);
      skipNames.add(stringTable[175]);
      skipNames.add(stringTable[124]);
      skipNames.add(stringTable[34]);
      skipNames.add(stringTable[8]);
      skipNames.add(stringTable[41]);
      skipNames.add(stringTable[91]);
      skipNames.add(stringTable[21]);
   }

   abstract void emitLine(String text);

   abstract void emitText(String text);

   abstract void finishOutput();

   abstract void flushOutput();

   abstract void resetOutput();

   abstract void closeOutput();

   abstract void emitDate();

   ExportBase(Workspace workspace, File sourceDir, File outputDir) {
      this.workspace = workspace;
      this.sourceDir = sourceDir;
      this.outputDir = outputDir;
      this.variables.put(stringTable[182], workspace.toString());
      this.variables.put(stringTable[7], workspace.getName2());
      this.variables.put(stringTable[125], workspace.getVersion());
      this.variables.put(stringTable[25], workspace.getLabel());
      this.variables.put(stringTable[115], String.format(stringTable[71], new Object[]{AppRegistry.getLabel(), AppRegistry.getTag()}));
      this.variables.put(stringTable[72], AppRegistry.getLabel());
      this.variables.put(stringTable[140], AppRegistry.getTag());
      String databaseName = workspace.getConnection().getDatabaseInfo().getName();
      this.variables.put(stringTable[158], databaseName);
      this.variables.put(stringTable[169], workspace.getConnection().getPath());
      this.variables.put(stringTable[101], (new Date()).toString());
   }

   // Replaces variable references in the text with their values; a reference to an
   // unknown variable is replaced by its name.
   private String substituteVariables(String text) {
      try {
         while(true) {
            int start = text.indexOf(stringTable[29]);
            if (start < 0) {
               return text;
            }

            int end = text.indexOf(stringTable[23], start + 2);
            String name = text.substring(start + 2, end);
            String value = (String)this.variables.get(name);
            if (value == null) {
               value = name;
            }

            text = String.format(stringTable[188], text.substring(0, start), value, text.substring(end + 2));
         }
      } catch (Exception e) {
         return text;
      }
   }

   // Copies a node with variables substituted in its text, its attribute values and its children.
   private Node copyWithSubstitution(Node node) {
      try {
         TextNode textNode = (TextNode)node;
         return new TextNode(this.substituteVariables(textNode.getText()));
      } catch (Exception e) {
         try {
            ConfigElement source = (ConfigElement)node;
            ConfigElement copy = new ConfigElement(source.getName());
            Iterator iterator = source.getAttributes().entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               copy.setAttribute((String)entry.getKey(), this.substituteVariables((String)entry.getValue()));
            }

            iterator = source.getContent().iterator();

            while(iterator.hasNext()) {
               Node child = (Node)iterator.next();
               copy.addChild(this.copyWithSubstitution(child));
            }

            return copy;
         } catch (Exception e2) {
            return node;
         }
      }
   }

   // Processes each child of the node; the node itself becomes the context when it is an element.
   void processChildren(Report report, Node node) throws Exception {
      Report context = report;
      try {
         context = new Report(report, (ConfigElement)node);
      } catch (Exception e) {
         // not an element: the given context is used
      }

      for (Node child : node.getChildren()) {
         this.processNode(context, this.copyWithSubstitution(child));
      }

   }

   // Writes a single template node; elements are dispatched to their handler by name.
   private void processNode(Report report, Node node) throws CancelledException {
      if (node instanceof TextNode) {
         report.appendText(node.getText());
         return;
      }

      ConfigElement element = (ConfigElement)node;
      this.parseDefinition(element);
      String name = element.getName().toLowerCase();
      QuoteWriter.applyAttributes(report, element.getAttributes());
      MetaWriter.apply(report, element);
      if (!skipNames.contains(name)) {
         this.logNode(element);
      }

      Report context = new Report(report, element);
      switch (name.charAt(0)) {
         case 'a':
            if (name.equals(stringTable[141])) {
               (new ContentWriter(context)).write();
               return;
            }
            if (name.equals(stringTable[167])) {
               IndexWriter.write(context);
               return;
            }
            if (name.startsWith(stringTable[93])) {
               AttributeWriter.write(context);
               return;
            }
            if (name.equals(stringTable[33])) {
               report.setCaption(element.getText());
               return;
            }
            if (name.startsWith(stringTable[82])) {
               ColumnWriter.write(context);
               return;
            }
            if (name.startsWith(stringTable[154])) {
               ReportRouter.write(context);
               return;
            }
            if (name.startsWith(stringTable[128])) {
               CommandDispatcher.dispatch(report, element);
               return;
            }
            break;
         case 'c':
            if (name.equals(stringTable[163])) {
               BlockWriter.write(context);
               return;
            }
            if (name.equals(stringTable[96])) {
               report.setAnchor(element.getText());
               return;
            }
            if (name.startsWith(stringTable[54])) {
               return;
            }
            if (name.equals(stringTable[179])) {
               (new CodeWriter(context)).write();
               return;
            }
            if (name.equals(stringTable[149])) {
               report.setFont(element.getText());
               return;
            }
            if (name.startsWith(stringTable[116])) {
               DiagramWriter.write(context);
               return;
            }
            if (name.equals(stringTable[105])) {
               report.setColor(element.getText());
               return;
            }
            if (name.equals(stringTable[120])) {
               report.setWidth(element.getText());
               return;
            }
            if (name.equals(stringTable[87])) {
               this.emitDate();
               return;
            }
            break;
         case 'd':
            if (name.equals(stringTable[147])) {
               this.emitDateAttribute(element);
               return;
            }
            if (name.equals(stringTable[73])) {
               report.addDefinition(element);
               return;
            }
            if (name.equals(stringTable[111])) {
               this.storeVariable(element);
               return;
            }
            if (name.equals(stringTable[155])) {
               (new ContentWriter(context)).writeHeader();
               return;
            }
            if (name.equals(stringTable[37])) {
               this.flushOutput();
               return;
            }
            if (name.equals(stringTable[119])) {
               this.flushOutput();
               return;
            }
            if (name.equals(stringTable[136])) {
               report.setComment(element.getText());
               return;
            }
            if (name.startsWith(stringTable[168])) {
               ElementWriter.write(context);
               return;
            }
            if (name.equals(stringTable[92])) {
               report.setAlign(element.getText());
               return;
            }
            if (name.equals(stringTable[108]) || name.startsWith(stringTable[90])) {
               LinkWriter.write(context);
               return;
            }
            if (name.startsWith(stringTable[1])) {
               RequestHandler handler = new RequestHandler(context);
               if (name.equals(stringTable[208])) {
                  handler.writeHeader();
                  return;
               }
               if (name.equals(stringTable[11])) {
                  handler.writeBody();
                  return;
               }
               if (name.equals(stringTable[127])) {
                  handler.write();
                  return;
               }
               if (name.equals(stringTable[6])) {
                  handler.writeFooter();
                  return;
               }
               if (name.equals(stringTable[209])) {
                  handler.writeSummary();
                  return;
               }
               if (name.equals(stringTable[211])) {
                  handler.writeDetails();
                  return;
               }
            }
            break;
         case 'e':
            if (name.startsWith(stringTable[59])) {
               ReportBuilder builder = ReportBuilder.create(context);
               if (builder == null) {
                  return;
               }
               if (name.equals(stringTable[84])) {
                  builder.write();
                  return;
               }
               break;
            }
            if (name.startsWith(stringTable[99])) {
               ReportBuilder2 builder = ReportBuilder2.create(context);
               if (builder == null) {
                  return;
               }
               if (name.equals(stringTable[12])) {
                  builder.writeTitle();
                  return;
               }
               if (name.equals(stringTable[198])) {
                  builder.writeBody();
                  return;
               }
               if (name.equals(stringTable[48])) {
                  builder.write();
                  return;
               }
               if (name.equals(stringTable[122])) {
                  builder.writeHeader();
                  return;
               }
               if (name.equals(stringTable[142])) {
                  builder.writeFooter();
                  return;
               }
               if (name.equals(stringTable[89])) {
                  builder.writeBody();
                  return;
               }
               break;
            }
            if (name.startsWith(stringTable[129])) {
               ElementWriter2.write(context);
               return;
            }
            break;
         case 'f':
            if (name.equals(stringTable[66])) {
               RecordExporter records = new RecordExporter(context);
               for (Item item : records.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(records.getKind(), item);
                  itemContext.setCurrentLabel(records.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[67])) {
               ItemList itemList = new ItemList(context);
               for (Element item : itemList.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(itemList.getKind(), item);
                  itemContext.setCurrentLabel(itemList.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[44])) {
               ListView2 listView = new ListView2(context);
               for (Element item : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), item);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[13])) {
               ListView3 listView = new ListView3(context);
               for (SynonymElement2 entry : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), entry.getElement());
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[164])) {
               ListView4 listView = new ListView4(context);
               for (Topic topic : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), topic);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[103])) {
               ListView5 listView = new ListView5(context);
               for (TreeNode5 column : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), column);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[118])) {
               for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                  this.processNode(report, child);
               }
               return;
            }
            if (name.equals(stringTable[174])) {
               ListView6 listView = new ListView6(context);
               for (TopicEntry topic : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), topic);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[63])) {
               ListView7 listView = new ListView7(context);
               for (Node2 nodeItem : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), nodeItem);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[31])) {
               ListView8 tree = ListView8.ofTopics(context);
               for (TreeNode treeNode : tree.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(tree.getKind(), treeNode);
                  itemContext.setCurrentLabel(tree.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[106])) {
               ListView8 tree = ListView8.ofFacts(context);
               for (TreeNode treeNode : tree.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(tree.getKind(), treeNode);
                  itemContext.setCurrentLabel(tree.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[42])) {
               ListView8 tree = ListView8.ofAttributes(context);
               for (TreeNode treeNode : tree.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(tree.getKind(), treeNode);
                  itemContext.setCurrentLabel(tree.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[60])) {
               ListView9 listView = new ListView9(context);
               for (ConfigItem configItem : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), configItem);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[46])) {
               ListView10 listView = new ListView10(context);
               for (SymbolEntry symbol : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), symbol);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[17])) {
               ListView11 listView = new ListView11(context);
               for (Group group : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), group);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[9])) {
               ListView12 listView = new ListView12(context);
               for (MethodInfo method : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), method);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[49])) {
               ListView13 listView = new ListView13(context);
               for (Asset bits : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), bits);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            if (name.equals(stringTable[38])) {
               ListView14 listView = new ListView14(context);
               for (NodeEntry entry : listView.getItems()) {
                  Report itemContext = new Report(context);
                  itemContext.setCurrent(listView.getKind(), entry);
                  itemContext.setCurrentLabel(listView.getLabel());
                  for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                     this.processNode(itemContext, child);
                  }
               }
               return;
            }
            break;
         case 'g':
            if (name.equals(stringTable[15])) {
               if (node.hasAttribute(stringTable[160])) {
                  this.includeHandler = ChartImageWriter.create(context);
               } else {
                  this.includeHandler = ChartImageWriter.createWithFragments(context, this.collectFragments(context));
               }
               return;
            }
            break;
         case 'h':
            if (name.equals(stringTable[47])) {
               (new HeadingWriter(context)).write();
               return;
            }
            break;
         case 'l':
            if (name.equals(stringTable[189])) {
               report.setCssClass(element.getText());
               return;
            }
            if (name.equals(stringTable[40])) {
               if (this.includeHandler != null) {
                  this.includeHandler.write();
               }
               return;
            }
            if (name.equals(stringTable[109])) {
               (new ScriptWriter(context)).write();
               return;
            }
            break;
         case 'm':
            if (name.equals(stringTable[200])) {
               this.emitLine((String)this.variables.get(stringTable[169]));
               return;
            }
            if (name.equals(stringTable[62])) {
               this.closeOutput();
               return;
            }
            if (name.startsWith(stringTable[145])) {
               (new ReportWriter2(context, this.variables)).write();
               return;
            }
            break;
         case 'n':
            if (name.equals(stringTable[94])) {
               this.finishOutput();
               return;
            }
            break;
         case 'p':
            if (name.equals(stringTable[187])) {
               this.finishOutput();
               return;
            }
            if (name.equals(stringTable[131])) {
               this.emitText(element.getText());
               return;
            }
            if (name.equals(stringTable[199])) {
               Node function = this.resolver.resolveName(element);
               if (function == null) {
                  LogWindow.log(LogLevel.ERROR, element);
                  return;
               }

               Map attributes = new HashMap<>(element.getAttributes());
               attributes.remove(stringTable[202]);
               for (Node child = function.getFirstChild(); child != null; child = child.getNextSibling()) {
                  this.processNode(context, child.substitute(attributes));
               }
               return;
            }
            if (name.equals(stringTable[126])) {
               this.resolver.loadDefinitions(element, this.sourceDir);
               return;
            }
            if (name.equals(stringTable[114])) {
               report.setUrl(element.getText());
               return;
            }
            if (name.equals(stringTable[152]) || name.startsWith(stringTable[61])) {
               TreeWriter.write(context);
               return;
            }
            if (name.startsWith(stringTable[171])) {
               ReportWriter5 writer = new ReportWriter5(context);
               if (name.equals(stringTable[192])) {
                  writer.writeHeader();
                  return;
               }
               if (name.equals(stringTable[113])) {
                  writer.writeBody();
                  return;
               }
               if (name.equals(stringTable[170])) {
                  writer.write();
                  return;
               }
               if (name.equals(stringTable[146])) {
                  writer.writeFooter();
                  return;
               }
            }
            if (name.startsWith(stringTable[55])) {
               PrimaryReporter reporter = new PrimaryReporter(context);
               if (name.equals(stringTable[10])) {
                  reporter.write();
                  return;
               }
               if (name.equals(stringTable[43])) {
                  reporter.writeHeader();
                  return;
               }
               if (name.equals(stringTable[153])) {
                  reporter.writeFooter();
                  return;
               }
               break;
            }
            if (name.startsWith(stringTable[150])) {
               SecondaryReporter2 reporter = new SecondaryReporter2(context);
               if (name.equals(stringTable[104])) {
                  reporter.write();
                  return;
               }
               if (name.equals(stringTable[26])) {
                  reporter.writeHeader();
                  return;
               }
               if (name.equals(stringTable[51])) {
                  reporter.writeFooter();
                  return;
               }
            }
            break;
         case 'r':
            if (name.equals(stringTable[18])) {
               this.processFileName(element);
               return;
            }
            if (!name.startsWith(stringTable[172])) {
               break;
            }
            if (name.equals(stringTable[183])) {
               ImageWriter.write(context);
               return;
            }
            if (name.equals(stringTable[19])) {
               ImageWriter.write(context);
               return;
            }
            if (name.equals(stringTable[68])) {
               (new TableExporter(context)).write();
               return;
            }
            if (name.equals(stringTable[83])) {
               (new TableExporter(context)).writeHeader();
               return;
            }
            ChartExporter chart = new ChartExporter(context);
            if (name.equals(stringTable[183])) {
               chart.writeImage();
               return;
            }
            if (name.equals(stringTable[70])) {
               chart.writeFor(null);
               return;
            }
            if (name.startsWith(stringTable[212])) {
               chart.writeBody();
               return;
            }
            if (name.equals(stringTable[57])) {
               chart.writeTitle();
               return;
            }
            if (name.equals(stringTable[181])) {
               chart.write();
               return;
            }
            if (name.equals(stringTable[74])) {
               chart.writeLegend();
               return;
            }
            if (name.startsWith(stringTable[75])) {
               chart.writeMarkers();
               return;
            }
            break;
         case 's':
            if (name.startsWith(stringTable[177])) {
               ItemUpdater updater = new ItemUpdater(context, AppRegistry.getDefaults());
               if (name.equals(stringTable[88])) {
                  updater.writeFooter();
                  return;
               }
               if (name.equals(stringTable[110])) {
                  updater.writeBody();
                  return;
               }
               if (name.equals(stringTable[36])) {
                  updater.writeSummary();
                  return;
               }
               if (name.equals(stringTable[210])) {
                  updater.writeDetails();
                  return;
               }
               break;
            }
            if (name.startsWith(stringTable[204])) {
               PriorFilterCapacitor.write(context);
               return;
            }
            if (name.equals(stringTable[97])) {
               NodeLog.log(stringTable[77], (Object)name);
               return;
            }
            if (name.startsWith(stringTable[56])) {
               if (EditionConfig.isExtended()) {
                  (new NoteWriter2(context)).write();
               }
               return;
            }
            if (name.startsWith(stringTable[50])) {
               (new ReportRouter2(report, node)).write();
               return;
            }
            if (name.equals(stringTable[156])) {
               report.setFooter(element.getText());
               return;
            }
            if (name.startsWith(stringTable[151])) {
               if (EditionConfig.isExtended()) {
                  MappingWriter2.write(context);
               }
               return;
            }
            if (name.startsWith(stringTable[76])) {
               QuoteWriter.write(context);
               return;
            }
            if (name.equals(stringTable[197])) {
               report.setStyle(element.getText());
               return;
            }
            if (name.equals(stringTable[130]) || name.startsWith(stringTable[35])) {
               SessionWriter.write(context);
               return;
            }
            if (name.startsWith(stringTable[201])) {
               SecondaryReporter reporter = new SecondaryReporter(context);
               if (name.equals(stringTable[191])) {
                  reporter.writeHeader();
                  return;
               }
               if (name.equals(stringTable[123])) {
                  reporter.writeBody();
                  return;
               }
               if (name.equals(stringTable[186])) {
                  reporter.write();
                  return;
               }
               if (name.equals(stringTable[81])) {
                  reporter.writeFooter();
                  return;
               }
            }
            if (name.equals(stringTable[143])) {
               this.resetOutput();
               return;
            }
            if (name.startsWith(stringTable[86])) {
               EntityWriter.write(context);
               return;
            }
            if (name.equals(stringTable[207])) {
               (new FormatWriter(context, AppRegistry.getDefaults())).write();
               return;
            }
            break;
         case 't':
            if (name.equals(stringTable[28])) {
               FragmentWriter.write(context, this.collectFragments(context));
               return;
            }
            if (name.equals(stringTable[53])) {
               this.emitLine(element.getText());
               return;
            }
            if (name.equals(stringTable[0])) {
               report.setHeader(element.getText());
               return;
            }
            if (name.startsWith(stringTable[165])) {
               ExportWriter writer = new ExportWriter(context);
               if (name.equals(stringTable[30])) {
                  writer.writeHeader();
                  return;
               }
               if (name.equals(stringTable[203])) {
                  writer.write();
                  return;
               }
               break;
            }
            if (name.startsWith(stringTable[78])) {
               IconWriter.write(context);
               return;
            }
            if (name.startsWith(stringTable[185])) {
               KeyWriter.write(context);
               return;
            }
            break;
         case 'v':
            if (name.equals(stringTable[79])) {
               this.logLevel = element.getInt(stringTable[112], this.logLevel);
               return;
            }
            break;
         case 'z':
            if (name.equals(stringTable[176])) {
               report.setDescription(element.getText());
               return;
            }
            if (name.equals(stringTable[52]) || name.startsWith(stringTable[107])) {
               NoteListWriter.write(context);
               return;
            }
            if (name.startsWith(stringTable[32])) {
               NoteWriter writer = new NoteWriter(context);
               if (name.equals(stringTable[24])) {
                  writer.writeHeader();
                  return;
               }
               if (name.equals(stringTable[144])) {
                  writer.writeBody();
                  return;
               }
               if (name.equals(stringTable[132])) {
                  writer.write();
                  return;
               }
               if (name.equals(stringTable[184])) {
                  writer.writeFooter();
                  return;
               }
            }
            break;
         default:
            break;
      }

      String message = AppLog.format(stringTable[205], element.toString());
      LogWindow.log(LogLevel.ERROR, message);
   }

   // Reads name=value pairs from the variable named inside the element name and adds
   // each one as an attribute the element does not have yet; a name without a value
   // is added as a flag.
   private void parseDefinition(ConfigElement element) {
      try {
         String elementName = element.getName();
         int start = elementName.indexOf(stringTable[95]) + 2;
         if (start < 2) {
            return;
         }

         int end = elementName.indexOf(stringTable[157], start);
         if (end < 0) {
            end = elementName.length();
         }

         String definition = (String)this.variables.get(elementName.substring(start, end));
         if (definition == null || definition.isEmpty()) {
            return;
         }

         String key = "";
         String value = null;

         try {
            int pos = 0;
            char current = definition.charAt(pos++);

            while(true) {
               if (Character.isWhitespace(current)) {
                  current = definition.charAt(pos++);
                  continue;
               }

               while(this.isNameChar(current)) {
                  key = key + current;
                  current = definition.charAt(pos++);
               }

               while(Character.isWhitespace(current)) {
                  current = definition.charAt(pos++);
               }

               if (current != '=') {
                  element.setFlag(key);
                  key = String.valueOf(current);
                  current = definition.charAt(pos++);
                  continue;
               }

               current = definition.charAt(pos++);

               while(Character.isWhitespace(current)) {
                  current = definition.charAt(pos++);
               }

               char closing = this.closingDelimiter(current);
               if (closing == '\0') {
                  break;
               }

               value = "";
               char valueChar = definition.charAt(pos++);

               while(valueChar != closing) {
                  value = value + valueChar;
                  valueChar = definition.charAt(pos++);
               }

               if (!element.hasAttribute(key)) {
                  element.setAttribute(key, value);
               }

               key = "";
               value = null;
               current = definition.charAt(pos++);
            }
         } catch (StringIndexOutOfBoundsException e) {
            // end of the definition text
         }

         if (key.length() <= 0) {
            return;
         }

         if (value == null) {
            element.setFlag(key);
            return;
         }

         if (!element.hasAttribute(key)) {
            element.setAttribute(key, value);
         }
      } catch (Exception e) {
         LogWindow.log(LogLevel.ERROR, element);
      }
   }

   // Returns the character that closes a value opened by the given one, or '\0' if it opens none.
   private char closingDelimiter(char opening) {
      return (char)(opening != '"' && opening != '\'' && opening != '$' ? (opening == '(' ? ')' : (opening == '[' ? ']' : (opening == '{' ? '}' : (opening == '<' ? '>' : 0)))) : opening);
   }

   private boolean isNameChar(char value) {
      return Character.isLetterOrDigit(value) ? true : value == '-' || value == '_' || value == '.' || value == ':';
   }

   void logNode(ConfigElement element) {
      if (this.logLevel > 0) {
         StringBuilder builder = new StringBuilder();
         builder.append(element.getName());
         Iterator iterator = element.getAttributes().entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            builder.append(' ').append(key).append(stringTable[138]).append(value).append(')');
         }

         String text = builder.toString();
         if (text.length() < 90) {
            LogWindow.log(LogLevel.INFO, text);
         } else {
            LogWindow.logFormat(LogLevel.INFO, stringTable[64], new Object[]{text.substring(0, 90)});
         }

         if (this.logLevel >= 2) {
            LogWindow.log(LogLevel.INFO, element);
         }

      }
   }

   // Collects the fragments defined by the element children of the report's template.
   private List<Fragment> collectFragments(Report report) {
      ConfigElement template = report.getTemplate();
      List<Fragment> fragments = new ArrayList<>();

      for(Node child = template.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child.isElement() && child.getName().toLowerCase().startsWith(stringTable[190])) {
            Fragment fragment = Fragment.create(new Report(report, (ConfigElement)child));
            if (fragment != null) {
               fragments.add(fragment);
            }
         }
      }

      return fragments;
   }

   private void processFileName(ConfigElement element) {
      this.storeFileName(element, element.getAttribute(stringTable[5], (String)null));
   }

   private void storeFileName(ConfigElement element, String name) {
      if (name == null || name.length() <= 0) {
         LogWindow.log(LogLevel.ERROR, element);
      } else {
         String value = (String)this.variables.get(name);
         if (value == null) {
            value = (String)this.variables.get(name.substring(stringTable[193].length()));
         }

         if (value == null) {
            LogWindow.log(LogLevel.ERROR, element);
         } else {
            this.emitLine(value);
         }
      }
   }

   private void emitDateAttribute(ConfigElement element) {
      String pattern = element.getAttribute(stringTable[27], (String)null);
      if (pattern == null) {
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(System.currentTimeMillis());
         int day = calendar.get(5);
         int month = calendar.get(2) + 1;
         int year = calendar.get(1);
         this.emitLine(String.format(stringTable[14], day, month, year));
      } else {
         this.emitLine(String.format(pattern, new Date()));
      }

   }

   private void storeVariable(ConfigElement element) {
      String name = element.getAttribute(stringTable[22], (String)null);
      if (name == null || name.isEmpty()) {
         name = element.getAttribute(stringTable[100], (String)null);
      }

      if (name != null && name.length() > 0) {
         String value = element.getText();
         this.variables.put(name, value);
      }

   }

}
