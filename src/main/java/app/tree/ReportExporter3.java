/*
 * Writes one output record per selected entry for each settings child whose lowercased element
 * name equals targetType. For a matching child, a DefaultItemSet picks the entries. For each
 * entry, every grandchild element runs through ReportRouter with its own context, which is bound
 * to that entry and shares one in-memory printer. The captured text then goes to the output, and
 * begin and end bracket all writes.
 */
package app.tree;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 設定の各要素について、選択された項目ごとに出力を書き出す。
 */
public class ReportExporter3 {

  private final ProjectContext2 context;

  private int index = 1;

  ReportExporter3(ProjectContext2 context) {
    this.context = context;
  }

  public void runAll() {
    context.getOutput().begin();
    ConfigElement settings = context.getSettings();
    for (Object child: settings.childElements()) {
      Node element = (Node) child;
      ProjectContext2 reportContext =
          new ProjectContext2(context, (ConfigElement) element);
      Node reportElement = element;
      // The do-while(false) lets the break below skip a non-matching child and go on to the next
      // one.
      do {
        String type = reportElement.nodeName().toLowerCase();
        if (!type.equals(targetType)) break;
        AbstractListView selector = new DefaultItemSet(reportContext);
        for (Object entry: selector.getEntries()) {
          // A fresh buffer for each entry keeps each written record limited to that entry's text.
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          PrintStream ps = new PrintStream(os);
          BoardPrinter bp = new BoardPrinter(ps);
          // The walk restarts at the first grandchild for each entry, because the loop below
          // leaves reportElement at null.
          reportElement = element.getFirstChild();
          while (reportElement != null) {
            ProjectContext2 itemContext =
                new ProjectContext2(reportContext,
                    (ConfigElement) reportElement);
            itemContext.setPrinter(bp);
            itemContext.bindEntry(selector.getKey(), (ProjectNode) entry);
            itemContext.setSelection(selector.getSelection());
            ReportRouter.execute(itemContext);
            reportElement = reportElement.getNextSibling();
          }
          // Closing the stream flushes it, so the buffer is complete before it is read.
          ps.close();
          String s = os.toString();
          context.getOutput().write(index, s);
        }
      } while (false);
    }
    context.getOutput().end();
  }

  private static final String targetType;

  // 文字列を復号する。
  static {
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      if (chars.length == 0) break;
      int key;
      switch (i % 7) {
        case 0:
          key = 69;
          break;
        case 1:
          key = 10;
          break;
        case 2:
          key = 78;
          break;
        case 3:
          key = 82;
          break;
        case 4:
          key = 103;
          break;
        case 5:
          key = 113;
          break;
        default:
          key = 31;
          break;
      }
      // Each char is XORed with 63 and a key chosen by its position modulo 7.
      chars[i] ^= 63 ^ key;
      i++;
    } while (i < chars.length);
    targetType = new String(chars).intern();
  }

}
