/*
 * Feeds each added value to two ValueAccumulator instances and reads both totals through
 * getValue(0.0). The constructor is private, so only this class can create instances.
 */
package app.tree;

class PairAccumulator
{
   ValueAccumulator primaryTotal;
   ValueAccumulator secondaryTotal;

   private PairAccumulator()
   {
      primaryTotal = new ValueAccumulator();
      secondaryTotal = new ValueAccumulator();
   }

   void add(double value)
   {
      primaryTotal.add(value);
      secondaryTotal.add(value);
   }

   double getPrimaryTotal()
   {
      return primaryTotal.getValue(0.0);
   }

   double getSecondaryTotal()
   {
      return secondaryTotal.getValue(0.0);
   }
}
