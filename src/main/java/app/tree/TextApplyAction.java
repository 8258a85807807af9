/*
 * Trims the text in the owning InputPanel's input field and hands it to the panel's applyText. Any
 * exception thrown along the way is logged instead of propagated.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

class TextApplyAction extends AbstractAction{
    final InputPanel owner;
   private TextApplyAction(InputPanel owner) {
        this.owner = owner;
    
   }
 @Override
  public void actionPerformed(ActionEvent ev) {
    try{
    JTextField tfield = InputPanel.getInputField(owner);
	String text = tfield.getText();
	text  = text.trim();
	owner.applyText(text);
        
     }catch(Exception ex){
      AppLog.log(ex);
     }   
     
  }  
 
}
