/*
 * Computes and caches the results of one Item's model for an instrument under a scenario. When the
 * instrument is the item's own kind, this is a base valuation: its results come straight from the
 * Item, and the per-node getters forward to it. Otherwise the constructor derives a present value
 * plus either a sensitivity grade (fast mode) or a shocked value. recalculate then fills one slot
 * per module of the workspace's module list, adjusting each slot by that module's score. The
 * per-node getters read those arrays by node index and fall back to slot 0 when the read fails.
 */
package app.tree;

import java.util.Arrays;
import java.util.List;

/**
 * Valuation of an instrument under a scenario for one model.
 * Holds the base value, the shocked value and the sensitivity,
 * and caches the same results for every module of the workspace.
 */
public class Valuation implements ValuationView    {

    private final boolean isBase;
    private final InstrumentNode instrument;
    private final SymbolEntry scenario;
    private final Item       model;
    private final Quantity       presentValue;
    private final Quantity       shockedValue;
    private final Rank      sensitivity;
    private Quantity[] values;
    private Quantity[] shockedValues;
    private Rank[]     sensitivities;

    /**
     * Leaves every field null and isBase false; the subclass that uses this constructor replaces
     * all getters and recalculate.
     */
    public Valuation( )  {

        this.instrument = null;
        this.scenario = null;
        this.model = null;
        this.presentValue = null;
        this.shockedValue = null;
        this.sensitivity = null;
        this.isBase = false;

    }

    public Valuation(InstrumentNode instrument, SymbolEntry scenario, Item model) {

        // Reads instrument.project first, so instrument and model must both be non-null.
        final Workspace project = instrument.project;

        this.instrument = instrument;
        this.scenario = scenario;
        this.model = model;
        // Reference comparison: the object is a base valuation only when the instrument is exactly
        // the item's kind object.
        this.isBase = (instrument == model.getKind());

        if(isBase)   {

            presentValue = model.getStyle();
            shockedValue = model.getTextStyle();
            sensitivity = model.getWeight();

        }   else    {

         final SymbolEntry     policyId = model.getCode();
         final Percentage   edgeWeight = instrument.getEdgeWeight(model.getKind());

         final int           policyStatement;

                    if( (edgeWeight != null) && (scenario != null) && (policyId != null))    {
                        policyStatement = edgeWeight.combine(policyId, scenario);
                    }   else    {
                        policyStatement = 0;    // If any is null, the statement is 0.
                    }

         final Detail     importer = model.getSource();

         // A value given by the source is used as is; otherwise it is
         // computed from the instrument's rule value and the statement.

         final double valueInMatrix;

         if(importer.getValue() != null) {

             presentValue = importer.getValue();
             valueInMatrix = presentValue.getDoubleValue();

         }  else {

         final double           baseline = Quantity.valueOf(instrument.getRuleValue(scenario));
         final double   edgeEffect;

          // Without a group the statement is used unscaled; with one it is scaled and divided by
          // 100. For example, baseline 200 and statement 30 give 6000 without a group, or 100 if
          // the group scales 30 to 50.
          if(model.getGroup() == null) {
                edgeEffect = policyStatement;
            }   else    {
                edgeEffect = model.getGroup().scale((double) policyStatement) / 100.0;
            }

         valueInMatrix =  baseline *  edgeEffect;

         presentValue = Quantity.fromDouble(project, valueInMatrix);

      }

         // The curve for the null node drives the single base result. With a present value of 100
         // and a curve value of 1.2, the shocked value is 120; in fast mode the shocked value is
         // null and the grade is set instead.
         final Measure scoreCurve = model.createFallbackRenderer(null);

         if(project.isFastMode())   {

         sensitivity = Grade.fromGauge(valueInMatrix, scoreCurve);
         shockedValue = null;

         }   else {
                 sensitivity = null;
                 shockedValue = Quantity.fromDouble(project, valueInMatrix * scoreCurve.getValue());
       }

      }

        // Also runs for base valuations, where it returns at once and leaves the arrays null; the
        // base getters never read them.
        recalculate();

     }

  @Override
  public void recalculate() {

    if(isBase) {
        return;
    }

    final Workspace project = instrument.project;

    final Interpolator     importer = project.getImporter();

    final List<TreeNode4>     instruments = project.getModuleLoader().getItemList();
    final int              nscenarios  = instruments.size();

    // Arrays are reallocated only when missing or when the module count changed. Only the array
    // for the mode active at that moment is created.
    if(values  == null || values.length != nscenarios){

        values  = new Quantity[   nscenarios ];

        if(project.isFastMode()) {

            sensitivities  = new Grade[    nscenarios ];

        }
        else    {

            shockedValues  = new Quantity[   nscenarios ];

        }

      }

      // Start every entry from the base results.

      Arrays.fill(values, presentValue);

      if(project.isFastMode()) {
	  Arrays.fill(sensitivities, sensitivity);
             }
        	else	{
          	    	Arrays.fill(shockedValues, shockedValue);
             }

      // presentValue must be non-null here. Each slot keeps the filled base value unless the
      // module's effect is positive; baseValue is then replaced, and the sensitivity or shocked
      // value uses whichever baseValue results.
      for(int i = 0; i < nscenarios; i++) {

         final Measure      scoreCurve = model.createFallbackRenderer(instruments.get(i));
         double      baseValue = presentValue.getDoubleValue();
         double      edgeEffect =  model.computeScore(instruments.get(i));

         // A zero score falls back to the relative drop of the item's style for this module. For
         // example, base style 50 and module style 40 give 0.2, while 60 gives -0.2 and leaves the
         // slot at the base value.
         if(edgeEffect == 0) {

             double min = model.getStyle().getDoubleValue();
             double max = model.createStyle(instruments.get(i)).getDoubleValue();

             if(min > 0)    {    edgeEffect = 1 - max/min; }
             else    {
                 AppLog.printPair(strings[0], (Object) strings[1]);
             }

         }

         if(edgeEffect > 0) {
         baseValue = importer.apply(baseValue, edgeEffect);
         values[i] = Quantity.fromDouble(project, baseValue);
      }

         if(project.isFastMode()) {

              sensitivities[i] =  Grade.fromGauge(baseValue,scoreCurve);

         }
         else    {
              shockedValues[i] = Quantity.fromDouble(project, baseValue * scoreCurve.getValue());
         }

      }

  }

  @Override
  public Item           getModel()                     {  return this.model;   }
  @Override
  public InstrumentNode  getInstrument()  {   return this.instrument;  }
  @Override
  public InstrumentNode getBaseInstrument()        {   return this.model.getKind(); }
  @Override
  public SymbolEntry getScenario()   {   return this.scenario;  }
  @Override
  public SymbolEntry getScenarioSet() {     return this.model.getCode(); }
  @Override
  public AbstractItem getSettings() {     return this.model.getCategory(); }
  @Override
  public Asset getParameters() {     return this.model.getState(); }
  @Override
  public Cashflows getModelCurve()  {  return this.model.getGroup();  }
  @Override
  public Measure getCashflowFor(TreeNode4 node) { return this.model.createFallbackRenderer(node);  }
  @Override
  public Quantity getBaseValue() {  return presentValue != null ? presentValue : Quantity.blank();  }
  @Override
  public Quantity getShockedValue() {  return shockedValue != null ? shockedValue : Quantity.blank();  }
  /**
   * Null outside fast mode, because the constructor then sets only the shocked value.
   */
  @Override
  public Rank getBaseSensitivity() {  return sensitivity; }

  /**
   * Resolves per-node values: a base valuation asks the Item, a none node gets the base value, and
   * any other node reads its index slot, with blank for a null slot. Any exception during the
   * read, such as an index outside the array, falls back to slot 0.
   */
  @Override
  public Quantity getValue(TreeNode4 node) {

      if(isBase) {
          return model.createStyle(node);
      }

      if(TreeNode4.isNone(node)) {
          return getBaseValue();
      }

      try {
          final int index = node.getIndex();
          return values[index] != null ? values[index] : Quantity.blank();
      }
      catch(Exception ex) {
          return values[0] != null ? values[0] : Quantity.blank();
      }

  }

  /**
   * Same lookup and slot-0 fallback as getValue, applied to shockedValues.
   */
  @Override
  public Quantity getShockedValueFor(TreeNode4 node)   {

      if(isBase) {
          return model.createStyle(node);
      }
      if(TreeNode4.isNone(node)) {
          return getShockedValue();
      }
      try {
          final int index = node.getIndex();
          return shockedValues[index] != null ? shockedValues[index] : Quantity.blank();
      }
      catch(Exception ex) {
       return shockedValues[0] != null ? shockedValues[0] : Quantity.blank();
      }

  }

  /**
   * Same lookup as getValue over sensitivities, except that a failed read is logged through
   * AppLog.wrap before slot 0 is returned. The result may be null.
   */
  @Override
  public Rank getSensitivityFor(TreeNode4 node)   {
      if(isBase) {
          return model.createWeight(node);
      }
      if(TreeNode4.isNone(node)) {
           return sensitivity;
      }
      try {
          return sensitivities[node.getIndex()];
      }
      catch(Exception e) {
             AppLog.wrap(e);
          return sensitivities[0];
      }

  }

 @Override
  public String toString()	{
		return String.format(strings[2], getInstrument().getShortLabel(), getModel());
	}

 @Override
 public SymbolEntry getScenarioOrigin() {
     return this.scenario;
     }

  private static final String[] strings;
  static {
    final String[] b2 = new String[3];
    decode(b2, 0, "", 24, 9);
    strings = b2;
  }

  // The first chunk has the given length; every later chunk is preceded by a char holding its length.
  private static int decode(String[] out, int index, String packed, int firstLength, int key) {
    final int[] mask = {42, 12, 123, 57, 81, 86, 50};
    int length = packed.length();
    int count = firstLength;
    int c = -1;
    while (true) {
        if (packed.isEmpty()) return index;
        c++;
        final char[] g = packed.substring(c, c + count).toCharArray();
        int k = 0;
        do {
            g[k] = (char) (g[k] ^ (key ^ mask[k % 7]));
            k++;
        } while (k < g.length);
        out[index++] = new String(g).intern();
        if ((c += count) >= length) {
            return index;
        }
        count = packed.charAt(c);
    }
  }
}
