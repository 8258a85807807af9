package app.tree;

public class CellState2
{
  public Measure rate;
  MethodInfo reference;
  IndexedValue rateValue;
  Aggregator value;
}
