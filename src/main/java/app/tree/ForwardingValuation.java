/*
 * Adapts a single Item to the Valuation interface without computing or caching anything. The
 * constructor's instrument and scenario are returned as they are, and every value, sensitivity,
 * curve, settings and text query is answered by the matching Item method at the moment it is
 * called. getBaseInstrument repeats the instrument, and getScenarioSet and getScenarioOrigin
 * repeat the scenario.
 */
package app.tree;

/**
 * Valuation that forwards every query to its model.
 */

class ForwardingValuation extends Valuation   {

    private final InstrumentNode instrument2;
    private final SymbolEntry scenario2;
    private final Item model4;

    /**
     * The implicit call to the no-argument Valuation constructor leaves all inherited fields null,
     * so only these three fields carry state.
     */
    ForwardingValuation(InstrumentNode instrument2, SymbolEntry scenario2, Item model4) {
        this.instrument2 = instrument2;
        this.scenario2 = scenario2;
        this.model4 = model4;
    }

    /**
     * Left empty because results are read from model4 on each call; the inherited version would
     * read instrument.project through a superclass field that stays null here.
     */
    @Override
    public void recalculate() {

    }
  @Override
  public Item           getModel() {  return model4;   }
  @Override
  public InstrumentNode  getInstrument() { return instrument2;  }
  @Override
  public InstrumentNode getBaseInstrument()  { return instrument2; }
  @Override
  public SymbolEntry getScenario() {  return scenario2;  }
  @Override
  public SymbolEntry getScenarioSet()  { return scenario2; }
  @Override
  public AbstractItem getSettings()  { return model4.getCategory(); }
  @Override
  public Asset getParameters()  { return model4.getState(); }
  @Override
  public Cashflows getModelCurve()   { return model4.getGroup();  }
  @Override
  public Measure getCashflowFor(TreeNode4 node) {  return model4.createFallbackRenderer(node); }
  @Override
  public Quantity getBaseValue() {  return model4.getStyle();  }
  @Override
  public Quantity getValue(TreeNode4 node) {  return model4.createStyle(node); }
  @Override
  public Quantity getShockedValue() {  return model4.getTextStyle();  }
  @Override
  public Quantity getShockedValueFor(TreeNode4 node) {  return model4.createTextStyle(node); }
  @Override
  public Rank getBaseSensitivity()  { return model4.getWeight(); }
  @Override
  public Rank getSensitivityFor(TreeNode4 node) {  return model4.createWeight(node); }
 @Override  public String toString()  {  return model4.toString(); }

  @Override
  public SymbolEntry getScenarioOrigin() {     return scenario2; }

}
