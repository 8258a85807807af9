/*
 * Computes, for one parameter column within a row context, a base style value, a grade-based
 * weight and a renderer-scaled text style, then lazily derives the same three per value across an
 * ordered list of values. The constructor fixes the row-level defaults; computeCalcFieldsValues
 * fills the per-value arrays from an envelope and the project's interpolator, and caches them
 * until reset() clears the flag. Each per-value or row-level accessor first consults renderInfoMap
 * for an override, then falls back to the row defaults for TreeNode4.NONE or to the cached arrays.
 * A string table decoded when the class loads supplies the log and toString text.
 */
package app.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RiskProfile extends BaseResult {
    private final Project project;
    private final Attributes context;
    private final SymbolEntry parameterCode;
    /**
     * The per-value arrays are filled by position in this list but read back through each node's
     * getIndex(), so those two orderings must agree.
     */
    private final List<TreeNode4> valuesToCompute;
    private final Measure renderer;
    /**
     * Base value before interpolation; it is returned for TreeNode4.NONE and is the fill value for
     * every per-value style slot.
     */
    private final Quantity defaultStyle;
    /**
     * Stays null when the base style is zero, because the constructor returns before assigning it.
     */
    private Grade weight;

    /**
     * Left null in fast mode when no platform name is reported, and also when the base style is
     * zero.
     */
    private Quantity textStyle;
    
    private Quantity[] calcTextStyles;

    /**
     * These arrays are sized to valuesToCompute and reused across recalculations while that size
     * stays the same.
     */
    private double[] valueFractions;
    private Quantity[] calcStyles;
    private Grade[] calcWeights;
    private boolean calculated;
    /**
     * Optional per-value overrides that take precedence over every computed renderer, style,
     * weight and text style.
     */
    private ContextRegistry renderInfoMap;

    /**
     * 创建风险画像节点。
     *
     * @param rowCtx 父节点上下文属性
     * @param col 当前列的度量键
     * @param values 当前维度下所有可计算属性值
     */
    RiskProfile(Attributes rowCtx, SymbolEntry col, List<TreeNode4> values) {
        this.context = rowCtx;
        this.valuesToCompute = values;
        final String modeMarker = Platform2.getPlatformName();

        final TreeNode6 param = rowCtx.getDefinition();
        this.project = param.project;
        this.parameterCode = col;

        this.renderer = Measure.of(rowCtx.getCost());

        final double paramValue = param.getValue2(col).getDoubleValue();
        // The level is treated as a percentage of the parameter value; for example, value 200 at
        // level 15 gives 200 * 15 / 100 = 30.
        final double style = (paramValue * rowCtx.levelOf(col)/100);
        this.defaultStyle = Quantity.fromDouble(project, style);
        
        // A zero base leaves weight and textStyle unset; getStyle and getTextStyle substitute a
        // blank quantity, but getWeight returns the null weight.
        if (style == 0) {
            return;
        }
        
        this.weight = Grade.fromGauge(style, renderer);

        // 初始化 textStyle
        if (project.isFastMode()) {
            this.textStyle = null;
            
            if (modeMarker == null) {
                return;
            }
        }
        // Text style is the base scaled by the renderer value, e.g. base 30 with renderer value
        // 1.5 gives 45.
        this.textStyle = Quantity.fromDouble(project, style * renderer.getValue());
    }

    @Override
    public Cashflows getGroup() {
        return Cashflows.of(context.levelOf(parameterCode));
    }
    
    @Override
    public Detail getSource() {
		return Detail.of(context.levelOf(parameterCode));
    }
    
    @Override
    public double computeScore(TreeNode4 attr) {
        computeCalcFieldsValues();
        
        // Triggers the lazy calculation, then returns the clamped fraction stored for this value's
        // index.
        return valueFractions[attr.getIndex()];
    }
    
    @Override
    public int getPriority() {
        computeCalcFieldsValues();
        
        // Priority is the number of computed slots, which equals the size of valuesToCompute after
        // calculation.
        return calcStyles.length;
    }

    @Override
    public Measure createFallbackRenderer(TreeNode4 v) {
        if (this.renderInfoMap != null && this.renderInfoMap.contextFor(v) != null)
            return this.renderInfoMap.contextFor(v).renderer;
        return this.renderer;
    }

    @Override
    public Quantity createStyle(TreeNode4 v) {
        if (this.renderInfoMap != null && this.renderInfoMap.contextFor(v) != null)
            return this.renderInfoMap.contextFor(v).style;

        // NONE resolves to the row default without running the per-value calculation.
        if (TreeNode4.isNone(v))
            return this.defaultStyle;
        computeCalcFieldsValues();
        return this.calcStyles[v.getIndex()];
    }
    
    @Override
    public Quantity createTextStyle(TreeNode4 v) {
        // Any exception raised while resolving, including from the lazy calculation or array
        // lookup, makes this return the row-level text style instead.
        try {
	        if (this.renderInfoMap != null && this.renderInfoMap.contextFor(v) != null)
	            return this.renderInfoMap.contextFor(v).style;
	
	        if (TreeNode4.isNone(v))
	            return this.textStyle;
	        computeCalcFieldsValues();
	        return this.calcTextStyles[v.getIndex()];
        } catch (Exception e) {
        	return this.textStyle;
        }
    }

    @Override
    public Grade createWeight(TreeNode4 v) {
        if (this.renderInfoMap != null && this.renderInfoMap.contextFor(v) != null)
            return this.renderInfoMap.contextFor(v).weight;
        if (TreeNode4.isNone(v))
            return this.weight;
        computeCalcFieldsValues();
        return this.calcWeights[v.getIndex()];
    }

    @Override
    public TreeNode6 getKind() {
        return this.context.getDefinition();
    }

    @Override
    public AbstractItem getCategory() {
        return this.context.getType();
    }

    @Override
    public Asset getState() {
        return this.context.getType().getCategory();
    }

    @Override
    public EditableItem getOrigin() {
        return null;
    }

    @Override
    public SymbolEntry getCode() {
        return this.parameterCode;
    }

    @Override
    public Adjustment createRenderer(TreeNode4 v) {
        return null;
    }

    @Override
    public Measure getRenderer() {
        if (this.renderInfoMap != null && this.renderInfoMap.contextFor(TreeNode4.NONE) != null)
            return this.renderInfoMap.contextFor(TreeNode4.NONE).renderer;
        return this.renderer;
    }

    @Override
    public Quantity getStyle() {
        if (this.renderInfoMap != null && this.renderInfoMap.contextFor(TreeNode4.NONE) != null)
            return this.renderInfoMap.contextFor(TreeNode4.NONE).style;
        // Guards against a null default so callers always receive a quantity.
        return this.defaultStyle == null ? Quantity.blank() : this.defaultStyle;
    }

    @Override
    public Grade getWeight() {
        if (this.renderInfoMap != null && this.renderInfoMap.contextFor(TreeNode4.NONE) != null)
            return this.renderInfoMap.contextFor(TreeNode4.NONE).weight;
        return this.weight;
    }
    
    @Override
    public Quantity getTextStyle() {
        if (this.renderInfoMap != null && this.renderInfoMap.contextFor(TreeNode4.NONE) != null)
            return this.renderInfoMap.contextFor(TreeNode4.NONE).textStyle;
        return this.textStyle == null ? Quantity.blank() : this.textStyle;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Builds the text from fixed string-table entries placed around the kind name, the type
        // title and, if present, the code prefix.
        sb.append(logMessages[2]);

        sb.append(this.getKind().getName()).append(logMessages[0]);
        sb.append(this.context.getType().getTitle()).append(logMessages[1]);

        if (this.parameterCode != null)
            sb.append(this.parameterCode.getPrefix());

        return sb.toString();
    }

    @Override
    public Cell4 getAnchor() {
        return null;
    }

    @Override
    public void reset() {
        // Only clears the flag; the arrays are kept and refilled on the next per-value request.
        this.calculated = false;
    }

    @Override
    public void accept(TreeItem item) {
    	// Items are not stored; acceptance only writes a log line with the caller.
    	AppLog.logWithCaller(logMessages[6]);
    }

    @Override
    public List<TreeItem> getTags() {
        return Collections.emptyList();
    }

    /**
     * 按照节点需要展示的属性取值范围重新计算各个值。
     */
    private void computeCalcFieldsValues() {
        // The platform name is read on every call, before the cached-result check.
        final String modeMarker = Platform2.getPlatformName();

        if (this.calculated)
            return;

        this.calculated = true;

        AppLog.printLine(logMessages[7]);

        final Interpolator interpolator = this.project.getImporter();
        final int maxRet = this.valuesToCompute.size();
        final EnvelopeSpec spec = new EnvelopeSpec(this, null);
        final Envelope env = Envelope.create(spec);

        // Arrays are reallocated only when the value count changes; in fast mode the text-style
        // array is allocated only when a platform name is present.
        if (this.valueFractions == null || this.valueFractions.length != maxRet) {
            this.valueFractions = new double[maxRet];
            this.calcStyles = new Quantity[maxRet];

            if (this.project.isFastMode()) {
                this.calcWeights = new Grade[maxRet];
                if (modeMarker != null) {
                    this.calcTextStyles = new Quantity[maxRet];
                }
            } else {
                this.calcTextStyles = new Quantity[maxRet];
            }
        }

        // Filling with defaults first means any slot the loop does not reach keeps the row-level
        // values.
        Arrays.fill(this.calcStyles, this.defaultStyle);
        
        if (this.project.isFastMode()) {
            Arrays.fill(this.calcWeights, this.weight);
            if (modeMarker != null) {
                Arrays.fill(this.calcTextStyles, this.textStyle);
            }
        } else {
            Arrays.fill(this.calcTextStyles, this.textStyle);
        }

        final TreeNode4 firstSign = this.project.getDataLoader().findFirstFor(this.context);
        // A missing first marker means the range starts at index 0.
        final int firstIndex = firstSign == null ? 0 : this.valuesToCompute.indexOf(firstSign);

        final TreeNode4 lastSign = this.project.getDataLoader().findLastFor(this.context);
        // A missing last marker means the range ends at the final value; e.g. five values with
        // markers at positions 1 and 3 blank out indices 0 and 4.
        final int lastIndex = lastSign == null ? this.valuesToCompute.size() - 1 : this.valuesToCompute.indexOf(lastSign);

        for (int i = 0; i < this.valuesToCompute.size(); ++i) {
            // Without a platform name, out-of-range slots stay blank and are skipped; with one,
            // the loop continues and may overwrite those blanks.
            if (i < firstIndex || i > lastIndex) {
                this.calcStyles[i] = Quantity.blank();
                this.calcWeights[i] = Grade.BLANK;
                this.calcTextStyles[i] = Quantity.blank();
                if (modeMarker == null) {
                    continue;
                }
            }

            // Negative rates are clamped to zero, so only a rate above one reaches the log below.
            final double rate = Math.max(0.0, env.rateAt(i));
            
            if (rate < 0 || rate > 1) {
            	AppLog.printf(logMessages[5], i, rate);
            }
            
            double value = this.defaultStyle.getDoubleValue();
            
            // Clamped at zero and stored as this value's score; a zero fraction leaves the default
            // style and the base value unchanged.
            final double fraction = Math.max(0.0, env.levelAt(i));
            
            if (fraction < 0 || fraction > 1) {
            	AppLog.printf(logMessages[3], i, fraction);
            }
            
            this.valueFractions[i] = fraction;

            if (fraction > 0) {
	            // The interpolator maps the base value by the fraction; only then is the style
	            // slot replaced.
	            value = interpolator.apply(value, fraction);
	
	            this.calcStyles[i] = Quantity.fromDouble(this.project, value);
            }

            // In fast mode the weight is regraded from the interpolated value, and the text style
            // is recomputed only when that weight exceeds the row weight and a platform name is
            // present.
            if (this.project.isFastMode()) {
                this.calcWeights[i] = Grade.fromGauge(value, this.renderer);
                if (this.calcWeights[i].getValue() > this.weight.getValue()) {
                	AppLog.printLine(logMessages[4]);
                    if (modeMarker != null) {
                        double stressedValue = value * renderer.getValue(); 
                        this.calcTextStyles[i] = Quantity.fromDouble(this.project, stressedValue);
                    }
                }
            } else {
                // Outside fast mode every processed slot gets the interpolated value scaled by the
                // renderer value.
                double stressedValue = value * renderer.getValue();
                this.calcTextStyles[i] = Quantity.fromDouble(this.project, stressedValue);
            }

            // 存在平台标记时只处理第一项
            if (modeMarker != null) {
                break;
            }
        }
    }

    /**
     * Messages read by index zero through seven from toString and the calculation's log calls.
     */
    private static final String[] logMessages;

    // 类加载时分两段解码字符串表
    static {
        String[] logs = new String[8];
        int index = 0;
        String data = "";
        int step = data.length();
        int chunkLength = 2;
        int pos = -1;
        int mask = 110;
        boolean secondPart = false;

        while (true) {
            if (data.isEmpty()) break;
            pos++;
            // The first chunk of a segment has a fixed length; each later chunk is preceded by one
            // character whose code gives that chunk's length.
            String chunk = data.substring(pos, pos + chunkLength);

            char[] buffer = chunk.toCharArray();
            int i = 0;
            do {
                int keyChar;
                // The key cycles through seven fixed values by character position, and each
                // character is XORed with both the segment mask and that key.
                switch (i % 7) {
                    case 0:
                        keyChar = 17;
                        break;
                    case 1:
                        keyChar = 44;
                        break;
                    case 2:
                        keyChar = 59;
                        break;
                    case 3:
                        keyChar = 46;
                        break;
                    case 4:
                        keyChar = 80;
                        break;
                    case 5:
                        keyChar = 57;
                        break;
                    default:
                        keyChar = 72;
                        break;
                }
                buffer[i] ^= mask ^ keyChar;
                i++;
            } while (i < buffer.length);

            // Decoded strings are interned and stored in the order they appear across both
            // segments.
            logs[index++] = new String(buffer).intern();

            pos += chunkLength;

            if (pos < step) {
                chunkLength = data.charAt(pos);
                continue;
            }

            // When the first segment is used up, decoding restarts on the second segment with its
            // own mask and starting chunk length; after the second, it stops.
            if (secondPart)
                break;

            secondPart = true;
            data = "";
            step = data.length();
            chunkLength = 28;
            pos = -1;
            mask = 106;
        }

        logMessages = logs;
    }
}
