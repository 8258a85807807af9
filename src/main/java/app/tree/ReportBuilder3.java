package app.tree;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ReportBuilder3 {
private final double threshold;
private final ConditionRegistry source;
private LogLevel2 table;
private RenderContext view;
private Project results;
private final Report host;
private static final String[] strings;

  ReportBuilder3(Report host, ConditionRegistry source) {
    String[] guard = Report.getGuard();
    this.host = host;
    this.source = source;
    Settings settings = host.getSettings();
    this.threshold = settings.getDoubleAttribute(strings[(int)0L], 1.0D);
    this.view = new RenderContext(host);
    if(this.view != null) {
      this.table = new LogLevel2();
      this.table.addCondition(new Condition(CellStyle2.BOLD));
      this.table.addFallback(new Condition(CellStyle2.PLAIN));
      Platform2 platform = host.getProject().getPlatform();
      this.results = new Project(platform.getItems());
      this.results.filterByIds(host.getIds());
      this.results.filterByTypes(host.getTypes());
      this.results.filterByCodes(host.getCodes());
      this.results.filterByStates(host.getStates());
      if(!this.results.isEmpty()) {
        Iterator elementIterator = settings.childElements().iterator();

        while(elementIterator.hasNext()) {
          Node element = (Node)elementIterator.next();
          if(element.nodeName().equalsIgnoreCase(strings[(int)1L])) {
            (new FilterConfig(this, host, element)).apply(this.results);
          }

          if(guard == null) {
            break;
          }
        }

      }
    }
  }

  public void generateReport() {
    String[] guard = Report.getGuard();
    if(this.view != null) {
      TreeNode4 attribute = this.host.getAttribute();
      if(attribute != null) {
        if(!this.results.isEmpty()) {
          Iterator columnIterator = this.host.collectColumns(this.host.getSelectedColumns()).iterator();

          while(columnIterator.hasNext()) {
            TreeNode5 column = (TreeNode5)columnIterator.next();
            String title = String.format(strings[(int)10L], new Object[]{Strings.getMessage(strings[(int)2L]), column.toString()});
            this.view.startGroup(title);
            this.processItem(column, attribute);
            this.view.start();
            if(guard == null) {
              break;
            }
          }

        }
      }
    }
  }

  private void processItem(TreeNode5 column, TreeNode4 attribute) {
    String[] guard = Report.getGuard();
    EnumSet flags = EnumSet.allOf(AccessFlag.class);
    if(this.host.getSettings().hasAttribute(strings[(int)6L])) {
      Element element = this.host.lookupElement(null);
      if(element != null) {
        this.processWithFilter(element, column, this.results, attribute);
      }

      if(guard != null) {
        return;
      }
    }

    this.processWithSet(column, this.results, attribute, flags);
  }

  private void processWithSet(TreeNode5 column, Project project, TreeNode4 attribute, EnumSet<AccessFlag> flags) {
    String[] guard = Report.getGuard();
    SessionContext context = SessionContext.create(column, this.source);
    Layout layout = new Layout(context, project);
    CandidateRanker ranker = new CandidateRanker(layout, attribute, flags);
    List candidates = ranker.sortedCandidates();
    Set matched = new HashSet();
    Map ratios = new HashMap();
    Iterator candidateIterator = candidates.iterator();
    int comparison;

    outer:
    while(true) {
      if(candidateIterator.hasNext()) {
        TreeNode3 node = (TreeNode3)candidateIterator.next();
        double ratio = ranker.ratioOf(node);
        comparison = ratio < this.threshold ? -1 : (ratio == this.threshold ? 0 : 1);
        if(guard == null) {
          break;
        }

        if(comparison >= 0 || guard == null) {
          ratios.put(node, Double.valueOf(ratio));

          TreeNode3 parent = node;
          while(parent != null) {
            matched.add(parent);
            parent = parent.getParent();
            if(guard == null) {
              continue outer;
            }
          }

          if(guard != null) {
            continue;
          }
        }
      }

      comparison = matched.isEmpty() ? 1 : 0;
      break;
    }

    if(comparison != 0) {
      return;
    }

    this.view.flush();
    this.beginGroup((Element)null);
    Iterator nodeIterator = this.source.getFlatNodes().iterator();

    while(nodeIterator.hasNext()) {
      TreeNode3 node = (TreeNode3)nodeIterator.next();
      if(guard == null) {
        return;
      }

      if(matched.contains(node)) {
        Double ratio = (Double)ratios.get(node);
        this.addRow(node, ratio);
      }

      if(guard == null) {
        break;
      }
    }

    this.view.reset();
  }

  private void addRow(TreeNode3 node, Double ratio) {
    String[] guard = Report.getGuard();
    ArrayList cells = new ArrayList();
    String ratioText;
    if(ratio == null || ratio.doubleValue() <= 0.0D) {
      ratioText = "";
      if(guard == null) {
        ratioText = String.format(strings[(int)3L], new Object[]{ratio});
      }
    } else {
      ratioText = String.format(strings[(int)3L], new Object[]{ratio});
    }

    cells.add(new LogEntry(CellStyle2.PLAIN, ratioText));
    cells.add(new LogEntry(CellStyle2.PLAIN, node.getFullName()));
    String path = this.buildPath(node);
    cells.add(new LogEntry(CellStyle2.PLAIN, path));
    this.view.writeAll(cells);
  }

  private String buildPath(TreeNode3 node) {
    String[] guard = Report.getGuard();
    StringBuilder builder = new StringBuilder();

    for(int level = 0; level < node.getDepth(); ++level) {
      builder.append(strings[(int)11L]);
      if(guard == null) {
        return builder.toString();
      }
    }

    builder.append(node.toString());
    return builder.toString();
  }

  private void processWithFilter(Element element, TreeNode5 column, Project project, TreeNode4 attribute) {
    String[] guard = Report.getGuard();
    History history = History.build(column, element, this.source);
    Binding2 binding = new Binding2(history, project);
    ChildRanker ranker = new ChildRanker(binding, attribute);
    Applier[] ranked = ranker.rank();
    this.view.flush();
    this.beginGroup(element);
    Applier[] appliers = ranked;
    int count = ranked.length;

    for(int index = 0; index < count; ++index) {
      Applier applier = appliers[index];
      double score = ranker.scoreOf(applier);
      if(guard == null) {
        return;
      }

      if(score < this.threshold && guard != null) {
        break;
      }

      this.addEntry(applier, Double.valueOf(score), false);

      if(guard == null) {
        break;
      }
    }

    this.view.reset();
  }

  private void beginGroup(Element element) {
    ArrayList headers = new ArrayList();
    String[] guard = Report.getGuard();
    headers.add(Strings.getMessage(strings[(int)5L]));
    if(element == null) {
      headers.add(Strings.getMessage(strings[(int)9L]));
      headers.add(Strings.getMessage(strings[(int)8L]));
      if(guard == null) {
        headers.add(Strings.getMessage(strings[(int)7L]));
      }
    } else {
      headers.add(Strings.getMessage(strings[(int)7L]));
    }

    this.view.writeLines(this.table, headers);
  }

  private void addEntry(ElementNode entry, Double score, boolean showNode) {
    String[] guard = Report.getGuard();
    ArrayList cells = new ArrayList();
    cells.add(new LogEntry(CellStyle2.PLAIN, String.format(strings[(int)4L], new Object[]{score})));
    if(showNode) {
      TreeNode3 node = entry.getNodeView();
      if(node != null) {
        cells.add(new LogEntry(CellStyle2.PLAIN, node.getFullName()));
        if(guard == null) {
          cells.add(new LogEntry(CellStyle2.PLAIN, ""));
        }
      } else {
        cells.add(new LogEntry(CellStyle2.PLAIN, ""));
      }
    }

    cells.add(new LogEntry(CellStyle2.PLAIN, entry.toString()));
    this.view.writeAll(cells);
  }

  private void collectMatches(Project project, Set<ConfigItem> symbols) {
    String[] guard = Report.getGuard();
    if(!symbols.isEmpty()) {
      ArrayList matches = new ArrayList();
      Iterator sourceIterator = this.host.getProject().getSourceGroups().getSources().iterator();

      while(sourceIterator.hasNext()) {
        TreeNode6 configSource = (TreeNode6)sourceIterator.next();
        if(guard == null) {
          return;
        }

        Iterator tagIterator = configSource.getTagSet().getItems().iterator();

        // Keeps a source once any of its tags is among the requested symbols.
        while(tagIterator.hasNext()) {
          ConfigItem tag = (ConfigItem)tagIterator.next();
          if(symbols.contains(tag)) {
            matches.add(configSource);
            break;
          }
        }
      }

      project.filterByIds(matches);
    }
  }

  static void collectInto(ReportBuilder3 builder, Project project, Set symbols) {
    builder.collectMatches(project, symbols);
  }


  static {
    // Decodes the string table from two encoded blocks.
    String[] decoded = new String[12];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\t';
    int position = -1;
    int key = 112;
    boolean lastBlock = false;
    while(true) {
      if (encoded.isEmpty()) break;
      ++position;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch(index % 7) {
        case 0:
          mask = 95;
          break;
        case 1:
          mask = 57;
          break;
        case 2:
          mask = 1;
          break;
        case 3:
          mask = 74;
          break;
        case 4:
          mask = 44;
          break;
        case 5:
          mask = 77;
          break;
        default:
          mask = 115;
        }

        chars[index] = (char)(chars[index] ^ (key ^ mask));
        ++index;
      } while(index < chars.length);

      decoded[count++] = new String(chars).intern();
      if((position += chunkLength) < length) {
        chunkLength = encoded.charAt(position);
        continue;
      }

      if(lastBlock) {
        break;
      }

      lastBlock = true;
      encoded = "";
      length = "".length();
      chunkLength = '\u0006';
      position = -1;
      key = 84;
    }

    strings = decoded;
  }
}
