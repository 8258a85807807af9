/*
 * Trims the text in the owning FilterPanel's filter field and passes it to the panel's applyText.
 * Any exception thrown along the way is logged instead of propagated.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

class ApplyTextAction extends AbstractAction{
    final FilterPanel owner;
   private ApplyTextAction(FilterPanel owner) {
        this.owner = owner;
    
   }
 @Override
  public void actionPerformed(ActionEvent ev) {
    try{
    JTextField tfield = FilterPanel.getFilterField(owner);
	String text = tfield.getText();
	text  = text.trim();
        owner.applyText(text);
        
     }catch(Exception ex){
      AppLog.log(ex);
     }   
     
  }  
 
}
