/*
 * Sends the spinner's current value to the owner window's current page whenever the spinner
 * reports a change or an item event. An event is ignored while the window has no current page.
 */
package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderListener
    implements ChangeListener, ItemListener
{
  private final IntegerSpinner slider;

  final PageWindow owner;

  SliderListener(
      PageWindow owner,
      IntegerSpinner slider)
    {
      this.owner = owner;
      this.slider = slider;
    }

  @Override
  public void stateChanged(ChangeEvent event)
    {
      pushSliderValue();
    }

  @Override
  public void itemStateChanged(ItemEvent event)
    {
      pushSliderValue();
    }

  private void pushSliderValue()
    {
      // Both listener callbacks end here, so either kind of event has the same effect.
      int value = slider.getValue();
      AbstractViewPanel page = owner.currentPage();
      if (page != null)
        page.selectIndex(value);
    }
}
