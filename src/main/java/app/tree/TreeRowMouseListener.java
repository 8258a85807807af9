package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeRowMouseListener extends MouseAdapter {
  private final JPopupMenu popupMenu;
  private TreeNode6 selectedItem;
  private int anchorRow = -1;
  private int row;
  private int column;
  private static final String[] strings;
  // Decodes the string table from length-prefixed encoded parts
  static {
    String[] decoded = new String[3];
    int j = 0;
    String s = "";
    int length = "".length();
    char partLength = '\u0003';
    int i = -1;
    while (true) {
      if (s.isEmpty()) break;
      ++i;
      char[] chars = s.substring(i, i + partLength).toCharArray();
      int k = 0;
      do {
        char cRandom;
        switch (k % 7) {
          case 0:
            cRandom = 80;
            break;
          case 1:
            cRandom = '6';
            break;
          case 2:
            cRandom = '5';
            break;
          case 3:
            cRandom = 'L';
            break;
          case 4:
            cRandom = 'P';
            break;
          case 5:
            cRandom = '?';
            break;
          default:
            cRandom = 82;
            break;
        }

        chars[k] = (char)(chars[k] ^ (76 ^ cRandom));
        ++k;
      } while (k < chars.length);

      decoded[j++] = (new String(chars)).intern();
      if ((i += partLength) >= length) {
        break;
      }

      partLength = s.charAt(i);
    }

    strings = decoded;
  }

    private TreeRowMouseListener(TreeTableView treeTable) {
        this.owner = treeTable;
        ChartDataBuilder dataBuilder = new ChartDataBuilder(TreeTableView.getDataSource(treeTable));
        ChartBuilder chartBuilder = new ChartBuilder(TreeTableView.getDataSource(treeTable));

        this.popupMenu = new JPopupMenu(strings[0]);

        JMenuItem menuItem = new JMenuItem(Messages.get(strings[1]));

        menuItem.addActionListener(e -> {
            GraphicsConfiguration gc = this.owner.getGraphicsConfiguration();

            if (TreeTableView.getDataSource(this.owner) == null) {
                AppLog.printLine(strings[2]);
            }

            if (TreeTableView.getDataSource(this.owner) != null) {
                dataBuilder.open(gc);
            }

            if (this.selectedItem != null) {
                chartBuilder.open(this.selectedItem, gc);
            }

            this.selectedItem = null;
        });

        this.popupMenu.add(menuItem);
    }

  @Override
  public void mousePressed(MouseEvent e) {
    Point p = e.getPoint();
      int r = ExtendedScoreEngine.getRunFlag();
    this.row = TreeTableView.getTable(this.owner).rowAtPoint(p);
    if (this.row >= 0) {
      TreeTableView.getTable(this.owner).setRowSelectionInterval(this.row, this.row);
      int viewColumn = TreeTableView.getTable(this.owner).columnAtPoint(p);
      this.column = TreeTableView.getTable(this.owner).convertColumnIndexToModel(viewColumn);
      if (SwingUtilities.isLeftMouseButton(e)) {
        this.handleLeftClick(e);
        if (r != 0) {
          return;
        }
      }

      if (SwingUtilities.isRightMouseButton(e)) {
        this.showPopupMenu(e);
      }
    }

  }

  private void handleLeftClick(MouseEvent e) {
    if (this.column == ImpactTableModel.LABEL_COLUMN) {
      this.handleModifiedSelect(e);
    }

    if (this.column == ImpactTableModel.VALUE_COLUMN) {
      this.handleCellClick(e);
    }

  }

  private void handleModifiedSelect(MouseEvent e) {
      int r = ExtendedScoreEngine.getFlowFlag();
    // Shift held: extend the selection state of the anchor row over the range
    if ((e.getModifiersEx() & 64) == 64) {
      DefaultMutableTreeNode anchorNode = TreeTableView.getRowMapper(this.owner).getNode(this.anchorRow);
      boolean anchorSelected = TreeTableView.getSelectedNodes(this.owner).contains(anchorNode);
      int index;
      range: {
        if (this.row < this.anchorRow) {
          index = this.row;

          while (index < this.anchorRow) {
            this.setNodeSelected(anchorSelected, TreeTableView.getRowMapper(this.owner).getNode(index));
            ++index;
            if (r != 0) {
              break range;
            }
          }
        }

        if (this.anchorRow < this.row) {
          index = this.row;

          while (index > this.anchorRow) {
            this.setNodeSelected(anchorSelected, TreeTableView.getRowMapper(this.owner).getNode(index));
            --index;
            if (r != 0) {
              return;
            }
          }
        }
      }

      if (r == 0) {
        TreeTableView.getModel(this.owner).refresh();
        return;
      }
    }

    DefaultMutableTreeNode node = TreeTableView.getRowMapper(this.owner).getNode(this.row);
    if (TreeTableView.getSelectedNodes(this.owner).contains(node)) {
      TreeTableView.getSelectedNodes(this.owner).remove(node);
      if (r != 0) {
        TreeTableView.getSelectedNodes(this.owner).add(node);
      }
    } else {
      TreeTableView.getSelectedNodes(this.owner).add(node);
    }

    this.anchorRow = this.row;
    TreeTableView.getModel(this.owner).refresh();
  }

  private void setNodeSelected(boolean select, DefaultMutableTreeNode node) {
      int r = ExtendedScoreEngine.getFlowFlag();
    if (select) {
      TreeTableView.getSelectedNodes(this.owner).add(node);
      if (r == 0) {
        return;
      }
    }

    TreeTableView.getSelectedNodes(this.owner).remove(node);
  }

  private void handleCellClick(MouseEvent e) {
    boolean nodeToggled = TreeTableView.getTree(this.owner).handleClick(e, TreeTableView.getTable(this.owner), this.row);
    if (nodeToggled) {
      TreeTableView.getModel(this.owner).refresh();
    }

  }

  private void showPopupMenu(MouseEvent e) {
      int r = ExtendedScoreEngine.getFlowFlag();
    if (this.column == 1) {
      TreeTableView.getTree(this.owner).selectRow(TreeTableView.getTable(this.owner), this.row);
      TreePath path = TreeTableView.getTree(this.owner).getPathForRow(this.row);
      Object lastComponent = path.getLastPathComponent();
      if (!(lastComponent instanceof DefaultMutableTreeNode)) {
        return;
      }

      Object userObject = ((DefaultMutableTreeNode)lastComponent).getUserObject();
      if (userObject instanceof TreeNode6) {
        this.selectedItem = (TreeNode6)userObject;
        if (r != 0) {
          return;
        }

        this.popupMenu.show(TreeTableView.getTable(this.owner), e.getX(), e.getY());
      }
    }

  }

    final TreeTableView owner;

    TreeRowMouseListener(TreeTableView treeTable, EventHandler handler) {
        this(treeTable);
    }
}
