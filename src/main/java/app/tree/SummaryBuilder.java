package app.tree;

import java.util.List;

public class SummaryBuilder {

  private final ProjectContext2 context;
  private final Task2 item;

  private static final String[] keys;

  // 文字列表を復号する。
  static {
    String[] decoded = new String[37];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 'Q';
    int mask = 32;
    boolean lastPart = false;
    int pos = -1;
    while (true) {
      if (data.isEmpty()) break;
      pos++;
      decoded[count++] = decode(data.substring(pos, pos + chunkLength), mask);
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart) break;
      data = "";
      dataLength = data.length();
      chunkLength = '\u0002';
      mask = 3;
      lastPart = true;
      pos = -1;
    }
    keys = decoded;
  }

  private static String decode(String chunk, int mask) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      if (chunk.isEmpty()) return chunk;
      int key;
      switch (i % 7) {
        case 0:
          key = 116;
          break;
        case 1:
          key = 38;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 78;
          break;
        case 4:
          key = 115;
          break;
        case 5:
          key = 15;
          break;
        default:
          key = 63;
          break;
      }
      chars[i] ^= mask ^ key;
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  public static void process(ProjectContext2 context) {
    if (VersionUtil.isMajorBefore(7)) return;
    Task2 task = context.getItem();
    if (task == null) return;
    new SummaryBuilder(context, task).processEntries();
  }

  public SummaryBuilder(ProjectContext2 context, Task2 task) {
    this.context = context;
    this.item = task;
  }

  private void processEntries() {
    String type = context.getSettings().nodeName().toLowerCase();
    if (type.startsWith(keys[5])) {
      processKey(type);
      return;
    }
    buildReport();
  }

  private void processKey(String key) {
    if (key.equals(keys[21])) {
      writeText(item.getId());

    } else if (key.equals(keys[12])) {
      writeText(Task2.formatDate(item.getActualStart()));

    } else if (key.equals(keys[3])) {
      writeText(Task2.formatDate(item.getActualEnd()));

    } else if (key.equals(keys[23])) {
      writeText(item.getCalendar().getName());

    } else if (key.equals(keys[6])) {
      formatItems(item.getLinks());

    } else if (key.equals(keys[28])) {
      writeText(item.getNotes());

    } else if (key.equals(keys[2])) {
      formatSubjects(item.getRecurrence());

    } else if (key.equals(keys[33])) {
      writeText(item.getComment());

    } else if (key.equals(keys[14])) {
      writeText(item.getStatus().toString());

    } else if (key.equals(keys[26])) {
      writeText(item.getDescription());

    } else {
      buildReport();
    }
  }

  private void writeText(String text) {
    if (text == null) text = "";
    context.emit(text);
  }

  private void formatItems(List<TreeItem> items) {
    if (items == null || items.isEmpty()) {
      writeText(null);
      return;
    }
    StringBuilder textBuilder = new StringBuilder();
    for (TreeItem item: items) {
      String string = item.getText();
      GroupNode2 delegate = item.getDelegate();
      if (delegate != null) {
        string = String.format(keys[11],
            delegate.getRegistry().getPrefix(),
            delegate.getText());
      }
      if (textBuilder.length() > 0) textBuilder.append(keys[35]);
      textBuilder.append(string);
    }
    writeText(textBuilder.toString());
  }

  private void formatSubjects(ItemSet items) {
    if (items == null || items.isEmpty()) {
      writeText(null);
      return;
    }
    StringBuilder textBuilder = new StringBuilder();
    for (ConfigItem instance: items) {
      if (textBuilder.length() > 0) textBuilder.append(keys[34]);
      textBuilder.append(instance.getName());
    }
    writeText(textBuilder.toString());
  }

  private void buildReport() {
    MultiLogger logger = new MultiLogger(context);
    ConfigElement settings = context.getSettings();
    String list = settings == null ? null : settings.getAttribute(keys[1]);
    if (list == null || list.length() == 0) list = keys[0];
    logger.start();
    for (String key: Splitter.split(list.toLowerCase())) {

      do {
        if (key.startsWith(keys[20])) {
          String text = item.getDescription();
          if (text == null || text.length() == 0) break;
          logger.startGroup(Messages.get(keys[31],
              TextCase.Sentence));
          logger.repeatWrite(0.5, text);
          break;
        }

        if (key.startsWith(keys[36])) {
          String text = item.getNotes();
          if (text == null) break;
          logger.startGroup(Messages.get(keys[4],
              TextCase.Sentence));
          logger.repeatWrite(0.5, text);
          break;
        }

        if (key.equals(keys[7])) {
          TreeNode5 node = item.getCalendar();
          if (node == null) break;
          logger.startGroup(
              String.format(keys[19],
                  Messages.get(keys[27], TextCase.Sentence),
                  node));
          break;
        }

        if (key.equals(keys[24])) {
          if (!item.isActive()) break;
          logger.startGroup(
              String.format(keys[19],
                  Messages.get(keys[17], TextCase.Sentence),
                  Task2.formatDate(item.getActualEnd())));
          break;
        }

        if (key.equals(keys[9])) {
          logger.startGroup(
              String.format(keys[19],
                  Messages.get(keys[15]),
                  item.getId()));
          break;
        }

        if (key.startsWith(keys[22])) {
          List<TreeItem> links = item.getLinks();
          if (links.size() == 0) break;
          logger.startGroup(Messages.get(keys[10],
              TextCase.Sentence));
          for (TreeItem link: links) {
            String string = link.toString();
            GroupNode2 delegate = link.getDelegate();
            if (delegate != null) {
              string = String.format(keys[19],
                  delegate.getRegistry().getPrefix(),
                  delegate.toString());
            }
            logger.writeRepeated(1, string);
          }
          break;
        }

        if (key.startsWith(keys[8])) {
          String text = item.getComment();
          if (text == null || text.length() == 0) break;
          logger.startGroup(Messages.get(keys[30],
              TextCase.Sentence));
          logger.repeatWrite(0.5, text);
          break;
        }

        if (key.startsWith(keys[13])) {
          if (!EditionConfig.isExtended()) break;
          ItemSet items = item.getRecurrence();
          if (items.size() == 0) break;
          logger.startGroup(Messages.get(keys[25],
              TextCase.Sentence));
          for (ConfigItem instance: items) {
            logger.writeRepeated(1, instance.toString());
          }
          break;
        }

        if (key.equals(keys[16])) {
          if (!item.hasActualStart()) break;
          logger.startGroup(String.format(keys[19],
              Messages.get(keys[32],
                  TextCase.Sentence),
              Task2.formatDate(item.getActualStart())));
          break;
        }

        if (key.startsWith(keys[18])) {
          EnumOption option = item.getStatus();
          logger.startGroup(String.format(keys[19],
              Messages.get(keys[29],
                  TextCase.Sentence), option));
          break;
        }
      } while (false);
    }
  }

}
