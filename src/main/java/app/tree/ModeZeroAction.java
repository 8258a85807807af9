/*
 * Sets the verbosity of the log window's table model to level 0 when triggered.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ModeZeroAction extends AbstractAction{
	
 @Override
  public void actionPerformed(ActionEvent ev) {
     LogWindow.getTableModel().setVerbosity(0);
  }
}
