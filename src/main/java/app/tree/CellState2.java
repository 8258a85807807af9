/*
 * Plain holder that groups a rate measure with a method reference, a grade and a quantity.
 */
package app.tree;

public class CellState2
{
  public Measure rate;
  MethodInfo reference;
  Grade rateValue;
  Quantity value;
}
