package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A class to give a text field a "hint" text that is shown while the field is empty
 *
 *
 * @see HintVisibility
 *
 */
public class PlaceholderLabel extends JLabel
    implements FocusListener, DocumentListener {

   private JTextComponent target;
   private Document document;

   private HintVisibility visibility;

   private boolean edited = false;
   private int fl = 0;
   public PlaceholderLabel(String hint, JTextComponent target) {
      this(hint, target, HintVisibility.ALWAYS);
   }

   /**
    *
    * @param hint  the string to be displayed as a hint
    * @param target    the text component to put a hint on
    * @param show  a {@link HintVisibility} showing when the hint should be displayed
    */
   public PlaceholderLabel(String hint, JTextComponent target, HintVisibility show) {
      this.target = target;
      setVisibility(show);
      document = target.getDocument();
      setText(hint);
      setFont(target.getFont());
      setForeground(target.getForeground());
      setBorder(new EmptyBorder(target.getInsets()));
      setHorizontalAlignment(JLabel.LEADING);
      target.addFocusListener(this);
      document.addDocumentListener(this);
      target.setLayout(new BorderLayout());
      target.add(this);
      updateVisibility();
      setAlphaRatio(0.5f);
   }
   
   /**
    * Set the alpha of the hint in this label. 1.0 will make it opaque (the
    * same colour as the original text) and 0.0 will make it transparent.
    * Values around 0.5 give a true hint appearance.
    * @param ratio 0.0-1.0 proportion to the original
    */
   public void setAlphaRatio(float ratio) {
      setAlpha((int) (ratio * 255));
   }
   
   /**
    * Set the alpha to a specific value. More fiddly than the ratio, but
    * still available
    * @param alpha 0-255 alpha value
    */
   public void setAlpha(int alpha) {
      int truncated = alpha;
      if (truncated > 255) {
         truncated = 255;
      } else if (truncated < 0) {
         truncated = 0;
      }
      Color c = getForeground();
      int red = c.getRed();
      int green = c.getGreen();
      int blue = c.getBlue();
      super.setForeground(new Color(red, green, blue, truncated));
   }
   
   /**
    *
    * @param show  the visibility of the hint
    * @see HintVisibility
    */
   public void setVisibility(HintVisibility show) {
      visibility = show;
   }
   
   /**
    * Update the visibility depending on focus etc.
    */
   private void updateVisibility() {
      AppLog.getRowStyles();
      //Если текст существует
      if (document.getLength() > 0) {
         //то окно отрисовки скрыто
         setVisible(false);
      //в противном случае
      } else {
         //Если поле было изменено и фокус уже терялся
         if (edited && fl > 0) {
            //то окно отрисовки скрыто
            setVisible(false);
         //в противном случае
         } else {
            //Если целевой компонент находится в фокусе ввода
            if (target.hasFocus()) {
               //то если подсказка показывается всегда
               //или при получении фокуса
               if (visibility == HintVisibility.ALWAYS
                       || visibility == HintVisibility.FOCUS_GAINED) {
                  //то окно отрисовки видимо
                  setVisible(true);
               //иначе, окно отрисовки скрыто
               } else {
                  setVisible(false);
               }
            //если фокуса нет, а подсказка показывается всегда
            //или при потере фокуса
            } else if (visibility == HintVisibility.ALWAYS
                    || visibility == HintVisibility.FOCUS_LOST) {
               //то окно отрисовки видимо
               setVisible(true);
            //в противном случае
            } else {
               //то окно отрисовки скрыто
               setVisible(false);
            }
         }
         
      }
   }

   @Override
   public void focusGained(FocusEvent fe) {
      //Обновляем видимость  
      updateVisibility();
   }

   @Override
   public void focusLost(FocusEvent fe) {
      fl++;
      //Обновляем видимость  
      updateVisibility();
   }

   @Override
   public void insertUpdate(DocumentEvent de) {
      //Обновляем видимость  
      updateVisibility();
   }

   @Override
   public void removeUpdate(DocumentEvent de) {
      //Обновляем видимость  
      updateVisibility();
   }

   @Override
   public void changedUpdate(DocumentEvent de) {
      //нет обработки действия
   }
   
}
