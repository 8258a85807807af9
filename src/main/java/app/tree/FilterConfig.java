package app.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class FilterConfig {
private Set<TreeNode5> includedMethods;
private Set<ConfigItem> includedSymbols;
private Set<TreeNode6> includedTypes;
private Checker extras;
final ReportBuilder3 owner;
private final Report host;
private static final String[] strings;

  FilterConfig(ReportBuilder3 owner, Report host, Node element) {
    this.owner = owner;
    this.host = host;
    this.parseIncludes(element.getAttribute(strings[(int)3L]));
    this.parseTypeNames(element.getAttribute(strings[(int)4L]));
    this.parseMethodNames(element.getAttribute(strings[(int)5L]));
    this.parseMethodNames(element.getAttribute(strings[(int)2L]));
    this.parseSymbolNames(element.getAttribute(strings[(int)1L]));
    this.parseExtras(element.getAttribute(strings[(int)0L]));
  }

  private void parseIncludes(String value) {
    String[] guard = Report.getGuard();
    if(value != null && value.length() != 0) {
      if(this.includedTypes == null) {
        this.includedTypes = new HashSet();
      }

      for(String name : StringSplitter.split(value)) {
        FolderItem folder;
        if(name.equals("")) {
          folder = this.host.getDefaultElement();
          if(guard == null) {
            folder = ColumnLookup.find(this.host.getProject(), name);
          }
        } else {
          folder = ColumnLookup.find(this.host.getProject(), name);
        }

        if(folder == null && guard != null) {
          continue;
        }

        Iterator childIterator = folder.getChildren().iterator();

        while(true) {
          if(childIterator.hasNext()) {
            TreeNode6 child = (TreeNode6)childIterator.next();
            this.addTypeRecursive(this.includedTypes, child);
            if(guard == null) {
              break;
            }

            continue;
          }

          if(guard == null) {
            return;
          }
          break;
        }
      }

    }
  }

  private void parseTypeNames(String value) {
    String[] guard = Report.getGuard();
    if(value != null && value.length() != 0) {
      if(this.includedTypes == null) {
        this.includedTypes = new HashSet();
      }

      for(String name : StringSplitter.split(value)) {
        TreeNode6 configSource;
        if(name.equals("")) {
          configSource = this.host.getDefaultSource();
          if(guard == null) {
            configSource = ColumnLookup.findId(this.host.getProject(), name);
          }
        } else {
          configSource = ColumnLookup.findId(this.host.getProject(), name);
        }
        this.addTypeRecursive(this.includedTypes, configSource);
        if(guard == null) {
          break;
        }
      }

    }
  }

  private void addTypeRecursive(Set<TreeNode6> types, TreeNode6 configSource) {
    String[] guard = Report.getGuard();
    if(configSource == null) {
      return;
    }

    if(!configSource.isValid() || configSource.isReadOnly()) {
      return;
    }

    // Sources with children contribute their descendants instead of themselves.
    if(configSource.hasChildren()) {
      Iterator childIterator = configSource.getChildren().iterator();

      while(childIterator.hasNext()) {
        TreeNode6 child = (TreeNode6)childIterator.next();
        this.addTypeRecursive(types, child);
        if(guard == null) {
          return;
        }
      }

      if(guard != null) {
        return;
      }
    }

    types.add(configSource);
  }

  private void parseMethodNames(String value) {
    String[] guard = Report.getGuard();
    if(value != null && value.length() != 0) {
      if(this.includedMethods == null) {
        this.includedMethods = new HashSet();
      }

      for(String name : StringSplitter.split(value)) {
        entry: {
          if(name.equals("")) {
            if(this.host.getDefaultColumn() == null) {
              break entry;
            }

            this.includedMethods.add(this.host.getDefaultColumn());
            if(guard != null) {
              break entry;
            }
          }

          TreeNode5 column = ColumnLookup.findColumn(this.host.getProject(), name);
          if(column != null) {
            this.includedMethods.add(column);
          }
        }

        if(guard == null) {
          break;
        }
      }
    }
  }

  private void parseSymbolNames(String value) {
    String[] guard = Report.getGuard();
    if(!FeatureFlags2.isExtended()) {
      return;
    }

    if(value != null && value.length() != 0) {
      if(this.includedSymbols == null) {
        this.includedSymbols = new HashSet();
      }

      for(String name : StringSplitter.split(value)) {
        entry: {
          if(name.equals("")) {
            this.includedSymbols.add(this.host.getDefaultSymbol());
            if(guard != null) {
              break entry;
            }
          }

          ConfigItem symbol = ColumnLookup.findSymbol(this.host.getProject(), name);
          if(symbol != null) {
            this.includedSymbols.add(symbol);
          }
        }

        if(guard == null) {
          break;
        }
      }
    }
  }

  private void parseExtras(String value) {
    String[] guard = Report.getGuard();
    if(value != null && value.length() != 0) {
      if(this.extras == null) {
        this.extras = new Checker();
      }

      for(String name : StringSplitter.split(value)) {
        entry: {
          if(name.equals("")) {
            this.extras.add(this.host.getDefaultBits());
            if(guard != null) {
              break entry;
            }
          }

          Asset bits = ColumnLookup.findBits(name);
          if(bits != null) {
            this.extras.add(bits);
          }
        }

        if(guard == null) {
          break;
        }
      }
    }
  }

  void apply(Project project) {
    if(this.includedTypes != null) {
      project.filterByIds(this.includedTypes);
    }

    if(this.includedMethods != null) {
      project.filterByTypes(this.includedMethods);
    }

    if(this.extras != null) {
      project.filterByStates(this.extras.getSelected());
    }

    if(this.includedSymbols != null) {
      ReportBuilder3.collectInto(this.owner, project, this.includedSymbols);
    }
  }


  static {
    // Decodes the string table from two encoded blocks.
    String[] decoded = new String[6];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\u0007';
    int position = -1;
    int key = 60;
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
          mask = 64;
          break;
        case 1:
          mask = 15;
          break;
        case 2:
          mask = 36;
          break;
        case 3:
          mask = 114;
          break;
        case 4:
          mask = 47;
          break;
        case 5:
          mask = 46;
          break;
        default:
          mask = 61;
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
      key = 23;
    }

    strings = decoded;
  }
}
