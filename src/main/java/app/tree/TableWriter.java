/*
 * Writes per-group tables of assets and their items for a report. The constructor loads the
 * groups, assets and attributes from the context's scopes, and writeAll sets the header and
 * extra-column flags before choosing a layout. The secondary edition gets summary sections from
 * the secondary options; otherwise detail sections come from the options index, one column set per
 * attribute. Both section writers keep only items that are not included, belong to the group's
 * scope and whose asset is among the loaded fields. They write two header rows and then one row
 * per asset with at least one such item, all through one shared MultiLogger.
 */
package app.tree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class TableWriter {
  private final ConfigElement settings;
  private final ProjectContext2 context;
  private final List<TreeNode5> groups;
  private final List<Asset> fields;
  private final List<SymbolEntry> attributes;
  private final Workspace session;
  private final MultiLogger out;
  /**
   * Both flags are false until writeAll sets them, so they must be set before either section
   * writer runs.
   */
  private boolean showHeader;
  private boolean showExtra;

  TableWriter(ProjectContext2 context) {
    this.settings = context.getSettings();
    this.context = context;
    this.session = context.getWorkspace();
    this.out = new MultiLogger(context);
    this.groups = context.loadGroups(context.getGroupScope());
    this.fields = context.loadFields(context.getFieldScope());
    this.attributes = context.loadAttributes(context.getAttributeScope());
  }

  void writeTitle() {
    String title = settings.putAttribute(labels[6], "");
    context.writeAssetTable(title, fields);
  }

  void writeAll() {
    showHeader = settings.getBoolAttributeOr(labels[3], true);
    showExtra = settings.getBoolAttributeOr(labels[1], true);
    // The enterprise edition turns the extra columns off whatever the setting says.
    if (EditionConfig.isEnterprise()) {
      showExtra = false;
    }
    // The secondary edition writes only summary sections and returns; every other case writes
    // detail sections.
    if (EditionConfig.isSecondary()) {
      ReflectiveExecutor perspective = session.getSecondaryOptions();
      for (TreeNode5 group : groups) {
        writeSummarySection(group, fields, perspective);
      }
      return;
    }
    RankedIndex builder = session.getOptions();
    for (TreeNode5 group : groups) {
      writeDetailSection(group, attributes, fields, builder);
    }
  }

  private void writeDetailSection(TreeNode5 group, List<SymbolEntry> termList, List<Asset> entityList, RankedIndex builder) {
    // The first pass only records which assets have at least one qualifying item; assets without
    // one get no row below.
    ItemSelection2 activeItems = new ItemSelection2();
    Item[] items = builder.getResults();
    for (Item item : items) {
      boolean matches = termList.contains(item.getCode());
      if (matches) {
        TreeNode6 kind = item.getKind();
        if (!kind.isIncluded()) {
          if (kind.getScope() == group) {
            Asset asset = item.getState();
            if (entityList.contains(asset)) {
              activeItems.add(asset);
            }
          }
        }
      }
    }
    int totalColumns = session.getClipboard().getWidth();
    int totalRows = session.getClipboard().getHeight();
    // Header labels are cut to 3, 3 and 6 characters; for example a 9-character label becomes its
    // first 3 characters, while shorter labels pass through unchanged.
    String widthLabel = truncate(Measure.defaultLabel(totalColumns), 3);
    String rowLabel = truncate(Messages.get(labels[0]), 3);
    String valueLabel = truncate(Messages.get(labels[5]), 6);
    Map<Integer, Detail> detailMap = new HashMap<>();
    Map<Integer, Rank> rankMap = new HashMap<>();
    out.beginSection(group.toString());
    // One name column plus one value column per term, one summary column when showHeader is on,
    // and one more column per term when showExtra is on; with 3 terms and both flags this gives 1
    // + 3 + 1 + 3 = 8.
    int columnCount = 1 + termList.size();
    if (showHeader) {
      ++columnCount;
    }
    if (showExtra) {
      columnCount += termList.size();
    }
    out.flush();
    out.setDepth(columnCount);
    // The blank cells fill the name column, and the summary column when shown, so the term headers
    // line up with the data.
    out.write(" ");
    if (showHeader) {
      out.write(" ");
    }
    Iterator<SymbolEntry> headers = termList.iterator();
    while (headers.hasNext()) {
      SymbolEntry symbol = headers.next();
      if (showExtra) {
        // In the first header row the extra column of each term stays empty; its label appears in
        // the second header row as rowLabel.
        out.write("");
      }
      out.write(MessageFactory.warning(symbol.getPrefix()));
    }
    out.finish();
    out.setDepth(columnCount);
    out.write(" ");
    if (showHeader) {
      out.write(MessageFactory.warning(widthLabel));
    }
    for (int column = 0; column < termList.size(); column++) {
      if (showExtra) {
        out.write(MessageFactory.warning(rowLabel));
      }
      out.write(MessageFactory.warning(valueLabel));
    }
    out.finish();
    for (Asset entity : entityList) {
      if (!activeItems.contains(entity)) {
        continue;
      }
      out.setDepth(columnCount);
      out.write(MessageFormatter.formatBounded(context.getName(), entity));
      Measure summary = Measure.BLANK;
      for (SymbolEntry symbol : termList) {
        // The maps are refilled for each asset, so every term starts at EMPTY and UNRATED even if
        // no item matches it; the maps are keyed by symbol index, so terms sharing an index share
        // one cell.
        detailMap.put(symbol.getIndex(), Detail.EMPTY);
        rankMap.put(symbol.getIndex(), Grade.UNRATED);
      }
      Item[] itemSet = builder.getResults();
      for (Item item : itemSet) {
        boolean matches = termList.contains(item.getCode());
        if (matches) {
          TreeNode6 kind = item.getKind();
          if (!kind.isIncluded()) {
            if (kind.getScope() == group) {
              if (item.getState() == entity) {
                // The summary keeps the larger renderer measure, details are merged and the rank
                // keeps the higher grade, so the order of items does not decide which value wins.
                summary = Measure.larger(summary, item.getRenderer());
                int index = item.getCode().getIndex();
                Detail current = detailMap.get(index);
                Detail other = item.getSource();
                Detail merged = Detail.merge(current, other);
                detailMap.put(index, merged);
                Rank bestRank = rankMap.get(index);
                Rank itemRank = item.getWeight();
                Rank finalRank = Grade.max(bestRank, itemRank);
                rankMap.put(index, finalRank);
              }
            }
          }
        }
      }
      if (showHeader) {
        out.write(MessageFactory.error(summary.format(totalColumns)));
      }
      for (SymbolEntry symbol : termList) {
        int key = symbol.getIndex();
        if (showExtra) {
          // The merged detail is formatted against the clipboard height taken once per section.
          out.write(MessageFactory.error(Cell4.formatValue(detailMap.get(key), totalRows)));
        }
        out.write(MessageFactory.error(rankMap.get(key).toString()));
      }
      out.finish();
    }
    // Reset and start run once per group, after its last row.
    out.reset();
    out.start();
  }

  private void writeSummarySection(TreeNode5 group, List<Asset> entityList, ReflectiveExecutor perspective) {
    ItemSelection2 activeItems = new ItemSelection2();
    Item[] items = perspective.getResults();
    for (Item item : items) {
      TreeNode6 region = item.getKind();
      boolean included = region.isIncluded();
      if (!included) {
        if (region.getScope() == group) {
          Asset asset = item.getState();
          if (entityList.contains(asset)) {
            activeItems.add(asset);
          }
        }
      }
    }
    int totalColumns = session.getClipboard().getWidth();
    String widthLabel = Measure.defaultLabel(totalColumns);
    String countLabel = Messages.get(labels[4]);
    String valueLabel = Messages.get(labels[2]);
    out.beginSection(group.toString());
    // One name column and one value column, plus one each for the summary and count columns when
    // their flags are on.
    int columnCount = 2;
    if (showHeader) {
      ++columnCount;
    }
    if (showExtra) {
      ++columnCount;
    }
    out.flush();
    out.setDepth(columnCount);
    out.write(" ");
    if (showHeader) {
      out.write(MessageFactory.warning(widthLabel));
    }
    if (showExtra) {
      out.write(MessageFactory.warning(countLabel));
    }
    out.write(MessageFactory.warning(valueLabel));
    out.finish();
    // Both accumulators are created once per group and reset for each asset, so totals never carry
    // over between rows.
    Accumulator counter = new NumericAccumulator(session);
    Accumulator valueAccumulator = new ExpressionAccumulator(session);
    for (Asset entity : entityList) {
      if (!activeItems.contains(entity)) {
        continue;
      }
      out.setDepth(columnCount);
      out.write(MessageFormatter.formatBounded(context.getName(), entity));
      Measure summary = Measure.BLANK;
      counter.reset();
      valueAccumulator.reset();
      Item[] itemSet = perspective.getResults();
      for (Item item : itemSet) {
        TreeNode6 region = item.getKind();
        boolean included = region.isIncluded();
        if (!included) {
          if (region.getScope() == group) {
            if (item.getState() == entity) {
              summary = Measure.larger(summary, item.getRenderer());
              counter.accumulate(item, null);
              valueAccumulator.accumulate(item, null);
            }
          }
        }
      }
      if (showHeader) {
        out.write(MessageFactory.error(summary.format(totalColumns)));
      }
      if (showExtra) {
        out.write(MessageFactory.error(counter.getResult().toString()));
      }
      out.write(MessageFactory.error(valueAccumulator.getResult().toString()));
      out.finish();
    }
    out.reset();
    out.start();
  }

  /**
   * Returns the string unchanged when it is no longer than maxLength, otherwise its first
   * maxLength characters; a null value would throw.
   */
  private String truncate(String value, int maxLength) {
    String output = value;
    if (value.length() > maxLength) {
      output = value.substring(0, maxLength);
    }
    return output;
  }
  /**
   * Seven-entry table filled by the static initializer; writeTitle, writeAll and both section
   * writers index into it.
   */
  private static final String[] labels;

  static {
    // Decodes the string table used by this class.
    String[] labelString = new String[7];
    int chunkIndex = 0;
    String data = "";
    int length = "".length();
    int chunkLen = 11;
    int pos = -1;
    chunks:
    while (true) {
      if (data.isEmpty()) break;
      int cipher = 108;
      pos++;
      // Chunks are read as in the other tables: each length comes from the character after the
      // previous chunk, and each character is XORed with cipher ^ salt, with salt cycling every 7
      // positions.
      String chunk = data.substring(pos, pos + chunkLen);
      int state = -1;
      while (true) {
        char[] raw = chunk.toCharArray();
        int i = 0;
        do {
          int salt;
          switch (i % 7) {
            case 0: salt = 102; break;
            case 1: salt = 118; break;
            case 2: salt = 58; break;
            case 3: salt = 20; break;
            case 4: salt = 50; break;
            case 5: salt = 43; break;
            default: salt = 125; break;
          }
          raw[i] = (char) (raw[i] ^ (cipher ^ salt));
          i++;
        } while (i < raw.length);
        String decoded = new String(raw).intern();
        switch (state) {
          case 0:
            labelString[chunkIndex++] = decoded;
            pos += chunkLen;
            if (pos < length) {
              chunkLen = data.charAt(pos);
              break;
            }
            labels = labelString;
            break chunks;
          default:
            labelString[chunkIndex++] = decoded;
            pos += chunkLen;
            if (pos < length) {
              chunkLen = data.charAt(pos);
              continue chunks;
            }
            data = "";
            length = "".length();
            chunkLen = 4;
            pos = -1;
            break;
        }
        cipher = 125;
        pos++;
        chunk = data.substring(pos, pos + chunkLen);
        state = 0;
      }
    }
  }
}
