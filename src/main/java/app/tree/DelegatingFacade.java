/*
 * Implements Item by forwarding most calls to a Scenario delegate. Kind, category and state
 * instead come from two separate fields. getOrigin and createRenderer return null, and accept does
 * nothing.
 */
package app.tree;

import java.util.List;

public class DelegatingFacade implements Item
{
   private Scenario delegate;
   private Asset valueProvider;
   private TreeNode6 idProvider;

   @Override
   public Cell4 getAnchor()
   {
      // Builds a new Cell4 on every call, and only when both the kind and the value provider are
      // set; otherwise it returns null.
      if (idProvider != null && valueProvider != null)
      {
         return new Cell4(idProvider, valueProvider);
      }
      return null;
   }

   @Override
   public void reset()
   {
      delegate.reset();
   }

   /**
    * The given item is ignored.
    */
   @Override
   public void accept(TreeItem v)
   {
   }

   @Override
   public List<TreeItem> getTags()
   {
      return delegate.getTags();
   }

   @Override
   public TreeNode6 getKind()
   {
      return idProvider;
   }

   /**
    * getCategory and getState both return the same Asset field, typed differently.
    */
   @Override
   public AbstractItem getCategory()
   {
      return valueProvider;
   }

   @Override
   public Asset getState()
   {
      return valueProvider;
   }

   @Override
   public EditableItem getOrigin()
   {
      return null;
   }

   @Override
   public SymbolEntry getCode()
   {
      return delegate.getCode();
   }

   /**
    * Gives no renderer of its own, unlike createFallbackRenderer, which forwards to the delegate.
    */
   @Override
   public Adjustment createRenderer(TreeNode4 ctx)
   {
      return null;
   }

   @Override
   public Measure getRenderer()
   {
      return delegate.getRenderer();
   }

   @Override
   public Measure createFallbackRenderer(TreeNode4 ctx)
   {
      return delegate.createFallbackRenderer(ctx);
   }

   @Override
   public Quantity getStyle()
   {
      return delegate.getStyle();
   }

   @Override
   public Quantity createStyle(TreeNode4 ctx)
   {
      return delegate.createStyle(ctx);
   }

   @Override
   public Grade getWeight()
   {
      return delegate.getWeight();
   }

   @Override
   public Rank createWeight(TreeNode4 ctx)
   {
      return delegate.createWeight(ctx);
   }

   @Override
   public Quantity getTextStyle()
   {
      return delegate.getTextStyle();
   }

   @Override
   public Quantity createTextStyle(TreeNode4 ctx)
   {
      return delegate.createTextStyle(ctx);
   }

   @Override
   public Cashflows getGroup()
   {
      return delegate.getGroup();
   }

   @Override
   public Detail getSource()
   {
      return delegate.getSource();
   }

   @Override
   public double computeScore(TreeNode4 ctx)
   {
      return delegate.computeScore(ctx);
   }

   @Override
   public int getPriority()
   {
      return delegate.getPriority();
   }
}
