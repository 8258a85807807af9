/*
 * Scroll pane whose preferred size is derived from another panel rather than from the component it
 * scrolls.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Takes its preferred size from 'sizeSource'
 */

class SizedScrollPane extends JScrollPane {

  final SelectionTreePanel sizeSource;
  final TableMouseHandler host;

  SizedScrollPane(TableMouseHandler host,
                    Component component,
                    SelectionTreePanel sizeSource) {
    super(component);
    this.host = host;
    this.sizeSource = sizeSource;
  }

  /**
   * Delegates to WindowUtils.scaledSize with sizeSource and 50; the preferred size of the viewed
   * component is not consulted.
   */
  public Dimension getPreferredSize() {
    Dimension result =
      WindowUtils.scaledSize(sizeSource, 50);
    return result;
  }

}
