/*
 * Computes one scenario's grade, measure and threshold amount for a column context when the object
 * is built. It then fills per-node arrays of shares, amounts, measures, grades and, in slow mode,
 * scaled measures on the first per-node query. Each per-node getter calls ensureLoaded, which runs
 * the full pass over the module loader's nodes once, until reset clears the computed flag. An
 * override entry for a node, when one exists, takes precedence over the arrays. Queries for the
 * none node and the whole-column getters return base values and never start the pass.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Result whose per-node values are only calculated when they are first needed.
 */
public class LazyPosition extends BaseResult {

    /** The column context the result is computed for. */
    private final Cell4 context;

    /** The model to which the result belongs. */
    private final Workspace model;

    /** The scenario that defines the calculation method. */
    private final SymbolEntry scenario;

    /** True if this result is being logged. */
    private final boolean logged;

    /** The listeners that are attached to this result. */
    private List<TreeItem> listeners;

    /** The grade computed from the base measure and the base amount. */
    private final Grade baseResult;

    /** The base measure for the scenario. */
    private Quantity baseMeasure;

    /** The base threshold amount. */
    private final Measure baseAmount;

    /** Per-node overrides for the results, if any. */
    private ContextRegistry overrides;

    /** If true, the result has been calculated. */
    private boolean computed;

    /** The amounts for each node. */
    private Measure[] amounts;

    /** The grades for each node. */
    private Grade[] results;

    /** The calculated shares for each node. */
    private double[] shares;

    /** The measures for each node. */
    private Quantity[] measures;

    /** The measures for each node scaled by their amount. */
    private Quantity[] scaledMeasures;

    /** The base measure scaled by the base amount. */
    private Quantity scaledMeasure;

    /** Decoded message table. */
    private static final String[] messages;

    // Decodes the message table.
    static {
        String[] decoded = new String[13];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '0';
        int position = -1;
        // The outer loop takes one chunk at a time, and the character just before each chunk gives
        // that chunk's length.
        decode: while (true) {
            if (encoded.isEmpty()) break;
            int key = 69;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = chunkKey;
                        limit = limitCopy;
                        if (limitCopy <= charIndex) {
                            String value = new String(buffer).intern();
                            int limitAfter = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[index++] = value;
                                    // Moves past the finished chunk; if input remains, the next
                                    // character is read as the following chunk's length.
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    // In mode 0, reaching the end of the input publishes the
                                    // filled array as the message table and leaves the outer loop.
                                    messages = decoded;
                                    break decode;
                                default:
                                    decoded[index++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue decode;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '#';
                                    position = -1;
                                    break;
                            }
                            // The second table is read with a different key and in mode 0, so its
                            // end terminates decoding.
                            key = 53;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorKey = chunkKey;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char[] out = target;
                        int outIndex = targetIndex;
                        int keyValue = xorKey;
                        char original = target[targetIndex];
                        int salt;
                        // The salt cycles through seven values by character position and is
                        // combined with the current key for each character.
                        switch (charIndex % 7) {
                            case 0:
                                salt = 42;
                                break;
                            case 1:
                                salt = 56;
                                break;
                            case 2:
                                salt = 116;
                                break;
                            case 3:
                                salt = 22;
                                break;
                            case 4:
                                salt = 4;
                                break;
                            case 5:
                                salt = 60;
                                break;
                            default:
                                salt = 47;
                                break;
                        }
                        out[outIndex] = (char) (original ^ (keyValue ^ salt));
                        charIndex++;
                        if (chunkKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        xorKey = chunkKey;
                        target = buffer;
                        targetIndex = chunkKey;
                    }
                }
            }
        }
    }


    /**
     * Initializes a lazy context.
     * @param context the source column
     * @param scenario the projection scenario
     */
    LazyPosition(Cell4 context, SymbolEntry scenario) {
        String flag = FlowGuard.token();

        this.listeners = new ArrayList();
        this.context = context;
        TreeNode6 kind = context.getAddress();
        this.model = kind.project;
        this.scenario = scenario;
        // Logging is decided once here; ensureLoaded checks the same flag to log each calculation
        // pass.
        this.logged = matches(context, scenario, null, messages[2], "");

        if (logged) {
            AppLog.printPair(messages[7], context);
        }

        // The context's threshold is the starting amount for every node before per-node
        // adjustment.
        this.baseAmount = context.getThreshold();

        double measuredData;
        // A stored result for the scenario is preferred; otherwise the measure comes from applying
        // the scenario's Cashflows rate to the kind's source value.
        if (context.resultAt(scenario) != null) {
            Quantity measuredQuantity = context.resultAt(scenario);
            this.baseMeasure = measuredQuantity;
            measuredData = baseMeasure.getDoubleValue();

            // A non-null token makes the measure come from the rate applied to the source value,
            // even when a stored result exists.
            if (flag != null) {
                Quantity sourceResult = kind.getValue2(scenario);
                double sourceData = sourceResult.getDoubleValue();
                Cashflows rate = context.numberAt(scenario);
                measuredData = rate.apply(sourceData);
                this.baseMeasure = Quantity.fromDouble(model, measuredData);
            }
        }
        else {
            Quantity sourceResult = kind.getValue2(scenario);
            double sourceData = sourceResult.getDoubleValue();
            Cashflows rate = context.numberAt(scenario);
            measuredData = rate.apply(sourceData);
            this.baseMeasure = Quantity.fromDouble(model, measuredData);
        }

        // A zero measure gives the BLANK grade and a blank scaled measure; any other value grades
        // the measure against the threshold.
        if (measuredData != 0) {
            this.baseResult = Grade.fromGauge(measuredData, baseAmount);

            // Base Values
            if (model.isSlowMode()) {
                this.scaledMeasure = Quantity.fromDouble(model, measuredData * baseAmount.getValue());
            }
        }
        else {
            this.baseResult = Grade.BLANK;

            // Base Values
            this.scaledMeasure = Quantity.blank();
        }
    }

    /**
     * Ensures the calculation is performed if it hasn't been performed yet.
     */
    private void ensureLoaded() {
        String flag = FlowGuard.token();

        // The flag is set before any work, so a call made while the pass is still running returns
        // at once with the arrays as they are so far.
        if (computed) {
            return;
        }

        computed = true;
        model.startMonitor();
        if (logged) {
            AppLog.printPair(messages[3], context);
        }

        Interpolator strategy = model.getImporter();
        // Arrays are filled by list position here but read by getIndex() in the getters, so each
        // node's index must match its position in this list.
        List children = model.getModuleLoader().getNodes();
        int size = children.size();

        // The recorder is entered before the Envelope is created and exited right after; the
        // envelope supplies each node's rateAt and levelAt values used below.
        Candidate clauses = new Candidate(this, null);
        NodeRecorder.enter(clauses);
        Envelope contributions = Envelope.create(clauses);
        NodeRecorder.exit();


        // Arrays are reallocated only when the node count changed; otherwise they are reused and
        // refilled.
        if ((shares == null) || (shares.length != size)) {
            this.shares = new double[size];
            this.amounts = new Measure[size];
            this.measures = new Quantity[size];
            this.results = new Grade[size];

            // Base Values
            if (model.isSlowMode()) {
                this.scaledMeasures = new Quantity[size];
            }
        }

        // Every node starts from the base values, so a node the loop leaves unadjusted reports the
        // base amount, measure and grade.
        Arrays.fill(amounts, baseAmount);
        Arrays.fill(measures, baseMeasure);
        Arrays.fill(results, baseResult);

        // Base Values
        if (model.isSlowMode()) {
            Arrays.fill(scaledMeasures, scaledMeasure);
        }

        double[] thresholdForest = null;

        context.getExpression();

        // With thresholdForest null, this resets each amount to the base amount.
        for (int s = 0; s < children.size(); s++) {
            if (thresholdForest == null) {
                amounts[s] = baseAmount;

                if (flag != null) {
                    amounts[s] = Measure.of(thresholdForest[s]);
                }
            }
            else {
                amounts[s] = Measure.of(thresholdForest[s]);
            }

            if (flag != null) {
                break;
            }
        }

        TreeNode6 projectionRoot = context.getAddress();

        for (int i = 0; i < children.size(); i++) {
            TreeNode4 child = (TreeNode4) children.get(i);

            // Negative rates are clamped to 0 before the range check, so only values above 1 reach
            // the report.
            double contribution = contributions.rateAt(i);
            contribution = Math.max(0, contribution);
            Check.reportIf(messages[5], contribution < 0 || contribution > 1);

            // A non-null pipeline threshold is inverse-applied with the contribution and copied to
            // this node and every later one. For example, a value found at node 2 fills amounts[2]
            // to the end, until a later node's pipeline overwrites it from its own index.
            Measure iterations = model.startPipeline(projectionRoot, getState(), child);

            adjust: {
                inherit: {
                    // If the source has a threshold, it is applied to this and the following nodes.
                    if ((thresholdForest == null) && (iterations != null)) {
                        iterations = Measure.of(strategy.applyInverse(iterations.getValue(), contribution));

                        for (int s = i; s < amounts.length; s++) {
                            amounts[s] = iterations;

                            if (flag != null) {
                                break inherit;
                            }
                        }
                    }

                    // For a ValueNode envelope, the node's amount is weighted by its contribution.
                    // A log entry is written when the weighted amount exceeds the previous one,
                    // and with a null token the general step below is skipped.
                    if (contributions instanceof ValueNode) {
                        // Scale:

                        ValueNode convolver = (ValueNode) contributions;
                        double previous = amounts[i].getValue();
                        double size2 = strategy.applyWeighted(amounts[i].getValue(), contribution);

                        if (size2 > previous) {
                            AppLog.printPair(messages[1], Integer.valueOf(i));
                        }

                        amounts[i] = Measure.of(size2);

                        if (flag == null) {
                            break adjust;
                        }
                    }
                }

                // Only a positive contribution reweights the amount; with zero the amount set
                // above is kept.
                if (contribution > 0.0D) {
                    // The threshold itself becomes bigger or smaller.
                    double rateInSpeed = amounts[i].getValue();

                    rateInSpeed = strategy.applyWeighted(amounts[i].getValue(), contribution);
                    amounts[i] = Measure.of(rateInSpeed);
                }
            }

            // Reports a node amount that ends above the base amount.
            Check.reportIf(messages[9], amounts[i].getValue() > baseAmount.getValue());

            double rate = baseMeasure.getDoubleValue();

            // The level is clamped at 0 and stored as the node's share; a zero level leaves the
            // node's measure at the base measure filled above.
            double mix = contributions.levelAt(i);
            mix = Math.max(0, mix);
            Check.reportIf(messages[10], mix < 0 || mix > 1);
            shares[i] = mix;

            if (mix > 0.0D) {
                rate = strategy.apply(rate, mix);
                measures[i] = Quantity.fromDouble(model, rate);
            }

            Check.reportIf(messages[12], measures[i].getDoubleValue() > baseMeasure.getDoubleValue());

            // The grade uses the node's possibly adjusted amount even when the measure kept its
            // base value.
            results[i] = Grade.fromGauge(rate, amounts[i]);

            Check.reportIf(messages[0], results[i].getValue() > baseResult.getValue());

            // Base Values
            if (model.isSlowMode()) {
                // Scaled measure is rate times amount, e.g. rate 2.0 and amount 3 give 6.0.
                double found = rate * amounts[i].getValue();
                scaledMeasures[i] = Quantity.fromDouble(model, found);
            }

            if (flag != null) {
                break;
            }
        }

        return;
    }

    @Override
    public double computeScore(TreeNode4 specific) {
        // Returns the clamped level stored for the node during the pass.
        ensureLoaded();
        return shares[specific.getIndex()];
    }

    @Override
    public Grade createWeight(TreeNode4 specific) {
        // The none node gets the base grade without starting the pass.
        if (TreeNode4.isNone(specific)) {
            return baseResult;
        }

        ensureLoaded();

        if ((overrides != null) && (overrides.contextFor(specific) != null)) {
            return overrides.contextFor(specific).result;
        }

        Check.report(messages[11], results);
        return results[specific.getIndex()];
    }

    @Override
    public Quantity createStyle(TreeNode4 specific) {
        // The none node gets the base measure without starting the pass.
        if (TreeNode4.isNone(specific)) {
            return baseMeasure;
        }


        ensureLoaded();

        if ((overrides != null) && (overrides.contextFor(specific) != null)) {
            return overrides.contextFor(specific).measure;
        }

        // If no override exists, the evaluated node-specific measure is used.

        return measures[specific.getIndex()];
    }

    @Override
    public Measure createFallbackRenderer(TreeNode4 specific) {
        // The none node gets the base threshold amount without starting the pass.
        if (TreeNode4.isNone(specific)) {
            return baseAmount;
        }


        ensureLoaded();

        if ((overrides != null) && (overrides.contextFor(specific) != null)) {
            return overrides.contextFor(specific).amount;
        }


        return amounts[specific.getIndex()];
    }

    @Override
    public Quantity createTextStyle(TreeNode4 specific) {
        if (TreeNode4.isNone(specific)) {
            return scaledMeasure;
        }

        ensureLoaded();

        // Outside slow mode scaledMeasures can be null, so the lookup throws and the catch returns
        // the base scaled measure instead; an index outside the array is handled the same way.
        try {
            if ((overrides != null) && (overrides.contextFor(specific) != null)) {
                return overrides.contextFor(specific).measure;
            }
            return scaledMeasures[specific.getIndex()];
        }
        catch (Exception rethrowable) {
            return scaledMeasure;
        } // Safe fallback for an invalid node.
    }

    @Override
    public List<TreeItem> getTags() {
        return listeners;
    }

    @Override
    public int getPriority() {
        // Reports the node count from the most recent pass.
        ensureLoaded();
        return measures.length;
    }

    @Override
    public Position2.EditableItem createRenderer(TreeNode4 specific) {
        return null;
    }

    @Override
    public Detail getSource() {
        return context.valueAt(scenario);
    }

    @Override
    public Cashflows getGroup() {
        return context.numberAt(scenario);
    }

    @Override
    public Grade getWeight() {
        // Whole-column getters consult only the override entry for TreeNode4.NONE and never start
        // the per-node pass.
        if ((overrides != null) && (overrides.contextFor(TreeNode4.NONE) != null)) {
            return overrides.contextFor(TreeNode4.NONE).result;
        }

        return baseResult;
    }

    @Override
    public Quantity getStyle() {
        if ((overrides != null) && (overrides.contextFor(TreeNode4.NONE) != null)) {
            return overrides.contextFor(TreeNode4.NONE).measure;
        }

        // Returns a blank quantity rather than null when no base measure was set.
        if (baseMeasure == null) {
            return Quantity.blank();
        }
        return baseMeasure;
    }

    @Override
    public Measure getRenderer() {
        if ((overrides != null) && (overrides.contextFor(TreeNode4.NONE) != null)) {
            return overrides.contextFor(TreeNode4.NONE).amount;
        }

        return baseAmount;
    }

    @Override
    public Quantity getTextStyle() {
        if ((overrides != null) && (overrides.contextFor(TreeNode4.NONE) != null)) {
            return overrides.contextFor(TreeNode4.NONE).scaledMeasure;
        }

        // The scaled measure stays null outside slow mode when the measure is non-zero, so a blank
        // quantity is returned in that case.
        if (scaledMeasure == null) {
            return Quantity.blank();
        }
        return scaledMeasure;
    }

    /**
     * @return the category
     */
    @Override
    public TreeNode5 getCategory() {
        // Category and state both resolve to the context's column.
        return context.getColumn();
    }

    /**
     * @return the state
     */
    @Override
    public Asset getState() {
        return context.getColumn();
    }

    /**
     * @return the resolved column context
     */
    @Override
    public Cell4 getAnchor() {
        return context;
    }

    /**
     * @return the code
     */
    @Override
    public SymbolEntry getCode() {
        return scenario;
    }

    @Override
    public TreeNode6 getKind() {
        return context.getAddress();
    }


    @Override
    public void accept(TreeItem context) {
        // Listeners accumulate here until reset clears them.
        listeners.add(context);
    }

    @Override
    public ConfigEntry getOrigin() {
        return null;
    }

    @Override
    public String toString() {
        // Builds a label from the kind's short label, the category's qualified key and, when a
        // scenario exists, its prefix, with separators from the message table.
        StringBuilder description = new StringBuilder();
        description.append(messages[8]);
        description.append(getKind().getShortLabel()).append(messages[6]);
        description.append(getCategory().getQualifiedKey()).append(messages[4]);

        if (scenario != null) {
            description.append(scenario.getPrefix());
        }

        return description.toString();
    }

    @Override
    public void reset() {
        // Clearing the flag makes the next per-node query rerun the pass; the arrays are kept and
        // refilled, while all listeners are dropped.
        this.computed = false;
        listeners.clear();
    }

}
