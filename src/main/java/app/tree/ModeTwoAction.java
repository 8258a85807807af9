/*
 * Sets the verbosity of the log window's table model to level 2 when triggered.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ModeTwoAction extends AbstractAction{
 @Override
  public void actionPerformed(ActionEvent ev) {
     LogWindow.getTableModel().setVerbosity(2);
  }
 
}
