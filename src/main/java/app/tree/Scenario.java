package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Result item built from configuration sources, targets and constraints.
 * Computes cost, weight and ratio values per attribute, either from a shared solution
 * or from per-attribute overrides.
 */
public class Scenario implements Item {
    private final Workspace context;
    private String label;
    private final Set<TreeNode6> sources;
    private String sourcesKey;
    private Category2 rootGroup;
    private final Set<Asset> targets;
    private String targetsKey;
    private final Set<TreeItem> constraints;
    private String constraintsKey;
    private String notes;
    private Measure defaultWeight = Measure.ZERO;
    private final Map<TreeNode4, ScaleSpec> overrides = new HashMap<>();
    private boolean sharedMode = true;
    private boolean solved;
    private final Map<Element, Binding2> bucketCaches = new HashMap<>();
    private Measure[] weights;
    private Quantity[] primaryCosts;
    private Grade[] ratios;
    private Quantity[] secondaryCosts;
    private Tier alternate;
    private final ConditionRegistry engine;
    private static final String[] lookupStrings;

    static {
        // Unpacks the string table: length-prefixed chunks, each XOR-masked with a rotating key
        String[] table = new String[35];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001c';
        int pos = -1;
        int key = 103;
        boolean lastBlock = false;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) break;
            lastBlock = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            pos = -1;
            key = 13;
        }
        lookupStrings = table;
    }

    /**
     * Creates an item for the given workspace.
     * Initializes the label from the session log, the default condition registry, and empty collections.
     */
    public Scenario(Workspace context) {
        this.context = context;
        this.label = context.getSessionLog().getTitle();
        this.sources = new HashSet<>();
        this.targets = new HashSet<>();
        this.constraints = new HashSet<>();
        this.engine = AppRegistry.getDefaultSet();
    }

    /**
     * Removes the sources the workspace no longer accepts and returns the remaining ones.
     */
    public Collection<TreeNode6> getActiveSources() {
        String pending = Platform2.getPendingTag();
        List<TreeNode6> obsolete = new ArrayList<>();
        for (TreeNode6 s : sources) {
            if (pending != null) return sources;
            if (!context.acceptsDocument(s)) obsolete.add(s);
        }
        obsolete.forEach(sources::remove);
        return sources;
    }

    /**
     * Returns the first configuration source in the collection or null if none exists.
     */
    @Override
    public TreeNode6 getKind() {
        try {
            for (TreeNode6 s : sources) return s;
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Adds a configuration source to the collection.
     */
    public void addSource(TreeNode6 s) {
        if (s == null) return;
        sources.add(s);
        sourcesKey = null;
    }

    /**
     * Returns the set of targets.
     */
    public Collection<Asset> getTargets() {
        return targets;
    }

    /**
     * Returns the first target in the collection or null if none exists.
     */
    @Override
    public Asset getState() {
        try {
            for (Asset t : targets) return t;
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Adds a target to the collection.
     */
    public void addTarget(Asset t) {
        if (t == null) return;
        targets.add(t);
        targetsKey = null;
    }

    /**
     * Returns the first target.
     */
    @Override
    public Target getCategory() {
        return getState();
    }

    /**
     * Always returns null.
     */
    @Override
    public ConfigEntry getOrigin() {
        return null;
    }

    /**
     * Returns the root group.
     */
    @Override
    public Category2 getCode() {
        return rootGroup;
    }

    /**
     * Returns the node views of all constraints that have one.
     */
    private Collection<TreeNode3> collectConstraintResults() {
        String pending = Platform2.getPendingTag();
        ArrayList<TreeNode3> canEvaluate = new ArrayList<>();
        for (TreeItem c : constraints) {
            TreeNode3 r = c.getNodeView();
            if (r != null) canEvaluate.add(r);
            if (pending != null) break;
        }
        return canEvaluate;
    }

    /**
     * Returns the delegates of the constraints that belong to the given element.
     */
    private Collection<Node2> constraintsFor(Element registry) {
        String pending = Platform2.getPendingTag();
        ArrayList<Node2> results = new ArrayList<>();
        for (TreeItem c : constraints) {
            if (c.getDelegate() == null && pending == null) continue;
            Node2 r = c.getDelegate();
            if (r.getRegistry() == registry) results.add(r);
            if (pending != null) break;
        }
        return results;
    }

    /**
     * Returns all assigned constraints.
     */
    @Override
    public List<TreeItem> getTags() {
        return new ArrayList<>(constraints);
    }

    /**
     * Adds a constraint to the collection.
     */
    @Override
    public void accept(TreeItem c) {
        if (c == null) return;
        constraints.add(c);
        constraintsKey = null;
    }

    /**
     * Always returns null.
     */
    @Override
    public Adjustment createRenderer(TreeNode4 scale) {
        return null;
    }

    /**
     * Computes the per-attribute weights, costs and ratios once, until the item is reset.
     */
    private void ensureSolved() {
        String pending = Platform2.getPendingTag();
        if (solved) return;
        solved = true;
        AppLog.printLine(lookupStrings[32]);
        // One accumulator per attribute
        List<TreeNode4> cList = context.getModuleLoader().getAllItems();
        PairAccumulator[] convertedes = new PairAccumulator[cList.size()];
        for (int i = 0; i < convertedes.length; i++) {
            convertedes[i] = new PairAccumulator(null);
            if (pending != null) break;
        }
        Collection<TreeNode3> scopeConstraints = collectConstraintResults();
        if (!scopeConstraints.isEmpty()) {
            TreeNode5 parser = getKind().getScope();
            Layout baseScorer = new Layout(SessionContext.create(parser, engine));
            for (int i = 0; i < cList.size(); i++) {
                TreeNode4 scale = cList.get(i);
                Tally sum = new Tally();
                if (pending != null) break;
                for (TreeNode3 r : scopeConstraints) sum.add(baseScorer.getRawScore(r, scale));
                convertedes[i].add(sum.total(0.0));
            }
        }
        // Add the scores of the delegate constraints, per element
        Collection<Element> registers = collectGroups();
        for (Element registry : registers) {
            if (pending != null) break;
            if (!context.getPermissions().check(registry, lookupStrings[19])) continue;
            Binding2 registerCache = bucketCaches.get(registry);
            if (registerCache == null) {
                TreeNode5 parser = getKind().getScope();
                registerCache = new Binding2(FilterBase.create(parser, registry, engine));
                registerCache.bindTo(this);
                bucketCaches.put(registry, registerCache);
            }
            Collection<Node2> delegateConstraints = constraintsFor(registry);
            for (int i = 0; i < cList.size(); i++) {
                TreeNode4 scale = cList.get(i);
                Tally sum = new Tally();
                for (Node2 c : delegateConstraints) sum.add(c.measure(registerCache, scale));
                convertedes[i].add(sum.total(0.0));
            }
        }
        // Allocate and prefill the per-attribute results
        Interpolator interp = context.getImporter();
        weights = new Measure[cList.size()];
        primaryCosts = new Quantity[cList.size()];
        if (context.isFastMode()) {
            ratios = new Grade[cList.size()];
            if (pending != null) secondaryCosts = new Quantity[cList.size()];
        } else secondaryCosts = new Quantity[cList.size()];
        Arrays.fill(weights, defaultWeight);
        Arrays.fill(primaryCosts, getStyle());
        if (context.isFastMode()) {
            Arrays.fill(ratios, getWeight());
            if (pending != null)
                Arrays.fill(secondaryCosts, getTextStyle());
        } else {
            Arrays.fill(secondaryCosts, getTextStyle());
        }
        // Apply the accumulated totals to derive final values
        for (int i = 0; i < cList.size(); i++) {
            weights[i] = defaultWeight;
            double v;
            double p;
            // Adjust weight
            v = Math.max(0, convertedes[i].getPrimaryTotal());
            if (v < 0 || v > 1) AppLog.printf(lookupStrings[20], i, v);
            if (v > 0) weights[i] = Measure.of(interp.applyWeighted(weights[i].getValue(), v));
            // Adjust cost scale factor
            p = getStyle().getDoubleValue();
            v = Math.max(0, convertedes[i].getSecondaryTotal());
            if (v < 0 || v > 1) AppLog.printf(lookupStrings[12], i, v);
            if (v > 0) {
                p = interp.apply(p, v);
                primaryCosts[i] = Quantity.fromDouble(context, p);
            }
            // Determine ratio or secondary cost value
            if (context.isFastMode()) {
                ratios[i] = Grade.fromGauge(p, weights[i]);
                if (ratios[i].getValue() > ratios[0].getValue()) {
                    AppLog.printLine(lookupStrings[0]);
                    if (pending != null) p = p * weights[i].getValue();
                    if (pending != null) secondaryCosts[i] = Quantity.fromDouble(context, p);
                }
            } else {
                p = p * weights[i].getValue();
                secondaryCosts[i] = Quantity.fromDouble(context, p);
            }
            if (pending != null) break;
        }
    }

    /**
     * Returns the distinct elements the constraint delegates belong to.
     */
    private Collection<Element> collectGroups() {
        Set<Element> registers = new HashSet<>();
        String pending = Platform2.getPendingTag();
        for (TreeItem c : constraints) {
            if (c.getDelegate() == null && pending == null) continue;
            registers.add(c.getDelegate().getRegistry());
            if (pending != null) break;
        }
        return registers;
    }

    /**
     * Sets the primary text override for the given attribute.
     */
    public void setOverrideLabel(TreeNode4 scale, String labelText) {
        ScaleSpec override = overrides.get(scale);
        if (override == null) {
            override = new ScaleSpec(null);
            overrides.put(scale, override);
        }
        override.setPrimaryText(labelText);
    }

    /**
     * Returns a formatted string representation of the value for a specific attribute (or an empty string on failure).
     */
    public String formatValue(TreeNode4 scale) {
        if (TreeNode4.isNone(scale)) return getStyle().toString();
        try {
            if (sharedMode) return createStyle(scale).toString();
            else return overrides.get(scale).getPrimaryText();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Returns the aggregated cost view of the item.
     */
    @Override
    public Quantity getStyle() {
        String pending = Platform2.getPendingTag();
        // Handle alternate component
        if (alternate != null) return alternate.effectiveValue();
        // Compute cost from components
        Quantity total = Quantity.blank();
        for (TreeNode6 s : getActiveSources()) {
            Quantity sCost = s.getValue2(getCode());
            total = Quantity.add(context, total, sCost);
            if (pending != null) break;
        }
        return total;
    }

    /**
     * Returns a cost view of the item scaled by a attribute's cost scale factor, or the primary cost if no attribute is provided.
     */
    @Override
    public Quantity createStyle(TreeNode4 scale) {
        if (scale != null && !scale.equals(TreeNode4.NONE)) {
            if (sharedMode) return getSharedCost(scale);
            else return computeCost(scale);
        }
        // Return primary cost if no attribute
        else return getStyle();
    }

    /**
     * Returns the cost for the specified attribute in shared mode.
     */
    private Quantity getSharedCost(TreeNode4 scale) {
        if (scale == null || scale.equals(TreeNode4.NONE)) return alternate.effectiveValue();
        ensureSolved();
        return primaryCosts[scale.getIndex()];
    }

    /**
     * Returns the cost for the specified attribute using current override settings.
     */
    private Quantity computeCost(TreeNode4 scale) {
        String pending = Platform2.getPendingTag();
        if (scale.hasFlags()) return Quantity.blank();
        // Set default value
        double value = getStyle().getDoubleValue();
        // Apply cost scale factors in order, up to the given attribute
        for (TreeNode4 atr : context.getModuleLoader().getItems()) {
            if (pending != null) break;
            ScaleSpec override = overrides.get(atr);
            if (override != null) {
                if (override.hasPrimary()) {
                    String symbol = override.getPrimaryText();
                    value = context.getSettingsStore().resolve(symbol).getDoubleValue();
                    if (pending != null) value *= override.primaryFactor();
                } else value *= override.primaryFactor();
            }
            if (atr == scale) break;
        }
        return Quantity.fromDouble(context, value);
    }

    /**
     * Sets the default weight of the option to the specified measure or zero if null.
     */
    public void setDefaultWeight(Measure w) {
        String pending = Platform2.getPendingTag();
        if (w == null) {
            defaultWeight = Measure.ZERO;
            if (pending == null) return;
        }
        defaultWeight = w;
    }

    /**
     * Sets the secondary text override for the given attribute.
     */
    public void setNotesOverride(TreeNode4 atr, String notesText) {
        ScaleSpec override = overrides.get(atr);
        if (override == null) {
            override = new ScaleSpec(null);
            overrides.put(atr, override);
        }
        override.setSecondaryText(notesText);
    }

    /**
     * Returns the default weight.
     */
    @Override
    public Measure getRenderer() {
        return defaultWeight;
    }

    /**
     * Returns the formatted weight for the given attribute, or an empty string on failure.
     */
    public String formatWeight(TreeNode4 atr) {
        try {
            int color = context.getClipboard().getDefaultScale();
            if (TreeNode4.isNone(atr)) return getRenderer().format(color);
            if (sharedMode) return createFallbackRenderer(atr).format(color);
            else return overrides.get(atr).getSecondaryText();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Returns the weight for the given attribute.
     */
    @Override
    public Measure createFallbackRenderer(TreeNode4 scale) {
        if (TreeNode4.isNone(scale)) return getRenderer();
        if (sharedMode) return getSharedWeight(scale);
        else return computeWeight(scale);
    }

    /**
     * Returns the weight for the specified attribute from the shared solution.
     */
    private Measure getSharedWeight(TreeNode4 scale) {
        ensureSolved();
        return weights[scale.getIndex()];
    }

    /**
     * Computes and returns the weight for the specified attribute using local scale factors.
     */
    private Measure computeWeight(TreeNode4 atr) {
        if (atr.hasFlags()) return Measure.BLANK;
        // Calculate measure
        double value = computeRawWeight(atr);
        return Measure.of(value);
    }

    /**
     * Computes and returns the raw weight value for the specified attribute using local scale factors.
     */
    private double computeRawWeight(TreeNode4 scale) {
        String pending = Platform2.getPendingTag();
        if (scale == null || scale.isRoot()) return getRenderer().getValue();
        if (scale.hasFlags()) return 0;
        // Set default value
        double value = getRenderer().getValue();
        // Apply weight factors in order, up to the given attribute
        for (TreeNode4 atr : context.getModuleLoader().getItems()) {
            ScaleSpec override = overrides.get(atr);
            if (override != null || pending != null) {
                if (override.hasSecondary()) {
                    String symbol = override.getSecondaryText();
                    value = Double.parseDouble(symbol);
                    if (pending != null) value *= override.secondaryFactor();
                } else value *= override.secondaryFactor();
            }
            if (atr == scale && pending == null) break;
            if (pending != null) break;
        }
        return value;
    }

    /**
     * Sets the display label for the option using the given text.
     */
    public void setLabel(String text) {
        if (text == null || text.isEmpty()) return;
        label = text;
    }

    /**
     * Returns a label value for the option or empty string if none is set.
     */
    public String getLabel() {
        return label == null ? "" : label;
    }

    /**
     * Sets the root group.
     */
    public void setRootGroup(Category2 st) {
        rootGroup = st;
    }

    /**
     * Sets the notes text for the option.
     */
    public void setNotes(String notesText) {
        notes = notesText;
    }

    /**
     * Returns the notes of this object.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Returns the value built from the total cost and the default weight.
     */
    @Override
    public Grade getWeight() {
        double cost = getStyle().getDoubleValue();
        return Grade.fromGauge(cost, getRenderer());
    }

    /**
     * Returns a scored value based on the current scale factors.
     */
    @Override
    public Rank createWeight(TreeNode4 scale) {
        if (TreeNode4.isNone(scale)) return getWeight();
        if (sharedMode) return getSharedRatio(scale);
        else return computeRatio(scale);
    }

    /**
     * Returns the cost ratio for the given scale from the shared solution.
     */
    private Grade getSharedRatio(TreeNode4 atr) {
        ensureSolved();
        return ratios[atr.getIndex()];
    }

    /**
     * Computes the value from the attribute's cost and its locally computed weight.
     */
    private Rank computeRatio(TreeNode4 scale) {
        if (scale.hasFlags()) return Rank.NONE;
        // Compute indicator with local weights
        double cost = createStyle(scale).getDoubleValue();
        double weight = computeRawWeight(scale);
        return Grade.fromScore(cost, weight);
    }

    /**
     * Returns a blank cost.
     */
    @Override
    public Quantity getTextStyle() {
        return Quantity.blank();
    }

    /**
     * Always returns null.
     */
    @Override
    public Quantity createTextStyle(TreeNode4 scale) {
        return null;
    }

    /**
     * Returns the cashflow group, which is always none.
     */
    @Override
    public Cashflows getGroup() {
        return Cashflows.NONE;
    }

    /**
     * Returns the default detail.
     */
    @Override
    public Detail getSource() {
        return Detail.DEFAULT;
    }

    /**
     * Returns the primary factor of the attribute's override, or 0 if there is none.
     */
    @Override
    public double computeScore(TreeNode4 atr) {
        if (TreeNode4.isNone(atr)) return 0.0;
        if (atr.hasFlags()) return 0.0;
        ScaleSpec override;
        try {
            override = overrides.get(atr);
            return override.primaryFactor();
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Returns the number of attributes known to the module loader.
     */
    @Override
    public int getPriority() {
        return context.getModuleLoader().getItems().size();
    }

    /**
     * Always returns null.
     */
    @Override
    public Cell4 getAnchor() {
        return null;
    }

    /**
     * Marks the computed shared values as stale.
     */
    @Override
    public void reset() {
        solved = false;
    }

    /**
     * Sets the configuration sources by clearing existing ones and adding the provided list.
     */
    public void setSources(List<TreeNode6> sources) {
        this.sources.clear();
        sourcesKey = null;
        if (sources == null) return;
        this.sources.addAll(sources);
    }

    /**
     * Writes the Scenario data to a markup writer.
     */
    public void writeTo(CompactMarkupWriter out, boolean relative) {
        String pending = Platform2.getPendingTag();
        out.beginGroup(lookupStrings[15]);
        out.putString(lookupStrings[18], label);
        if (rootGroup != null) out.putString(lookupStrings[7], rootGroup.getPrimaryAlias());
        out.putBoolean(lookupStrings[31], sharedMode);
        out.beginGroup(lookupStrings[4]);
        for (TreeNode6 s : sources) {
            out.writeString(lookupStrings[5], s.getPath(relative));
            if (pending != null) break;
        }
        out.writeComment(lookupStrings[6]);
        out.writeString(lookupStrings[30], notes);
        for (Asset t : targets) {
            out.beginGroup("");
            t.appendTo(out, lookupStrings[13]);
            out.endGroup();
            if (pending != null) break;
        }
        for (TreeItem c : constraints) {
            out.beginGroup(lookupStrings[11]);
            c.write(out, null);
            out.endGroup();
            if (pending != null) break;
        }
        out.beginGroup(lookupStrings[9]);
        if (defaultWeight != null)
            out.putDouble(lookupStrings[28], defaultWeight.getValue());
        if (alternate != null) alternate.write(out, relative);
        out.writeComment(lookupStrings[24]);
        for (TreeNode4 atr : overrides.keySet()) {
            ScaleSpec override;
            override = overrides.get(atr);
            if (pending != null) return;
            if (override == null && pending == null) continue;
            out.beginGroup(lookupStrings[24]);
            if (atr != null)
                out.putString(lookupStrings[8], atr.getIdentifier(relative));
            if (override.getPrimaryText() != null &&
                    !override.getPrimaryText().isEmpty())
                out.putString(lookupStrings[1], override.getPrimaryText());
            if (override.getSecondaryText() != null &&
                    !override.getSecondaryText().isEmpty())
                out.putString(lookupStrings[23], override.getSecondaryText());
            out.writeComment(lookupStrings[24]);
            if (pending != null) break;
        }
        out.writeComment(lookupStrings[21]);
    }

    /**
     * Parses a Scenario object from an XML element.
     */
    public static Scenario readFrom(Workspace context, Node element) {
        String pending = Platform2.getPendingTag();
        try {
            if (element == null) return null;
            if (!element.nodeName().equals(lookupStrings[21])) return null;
            Scenario item = new Scenario(context);
            item.setLabel(element.getAttribute(lookupStrings[3]));
            item.setRootGroup(EntryRegistry2.find(element.getAttribute(lookupStrings[16])));
            item.setSharedMode(element.getBoolAttributeOr(lookupStrings[17], true));
            item.setSources(readSources(element.firstElementByName(lookupStrings[6]), context.getDocumentList()));
            if (element.firstElementByName(lookupStrings[25]) != null)
                item.setNotes(element.firstElementByName(lookupStrings[25]).outerHtml());
            for (Node child : element.childElementsByName("")) {
                readTarget(item.targets, child);
                if (pending != null) break;
            }
            for (Node child : element.childElementsByName(lookupStrings[33])) {
                readConstraint(context, item.constraints, child);
                if (pending != null) break;
            }
            for (Node child : element.childElementsByName(lookupStrings[24])) {
                if (child.firstElementByName(lookupStrings[14]) != null) {
                    ConfigElement root = child.firstElementByName(lookupStrings[34]);
                    Tier alternate = Tier.parse(root,
                            context,
                            context.getSettingsStore().resolve(root),
                            root.toString());
                    item.setAlternate(alternate);
                }
                // An entry without an attribute reference holds the default weight
                if (!child.hasAttribute(lookupStrings[10])) {
                    item.defaultWeight = Measure.of(child.getDoubleAttribute(lookupStrings[23], 0.0));
                    if (pending == null) continue;
                }
                TreeNode4 scale = context.getModuleLoader().findItem(child.getAttribute(lookupStrings[10]));
                ScaleSpec override = new ScaleSpec(null);
                override.setPrimaryText(child.getAttribute(lookupStrings[26]));
                override.setSecondaryText(child.getAttribute(lookupStrings[23]));
                item.overrides.put(scale, override);
                if (pending != null) break;
            }
            return item;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns a list of sources resolved from the given element and registry.
     */
    private static List<TreeNode6> readSources(Node element, ProfileRegistry registry) {
        String pending = Platform2.getPendingTag();
        if (element == null) return null;
        List<TreeNode6> sources = new ArrayList<>();
        for (Node child : element.childElementsByName(lookupStrings[13])) {
            TreeNode6 source = registry.findItem(child.outerHtml());
            if (source != null) sources.add(source);
            if (pending != null) break;
        }
        return sources;
    }

    /**
     * Parses a target from an XML element and adds it to the set if valid.
     */
    private static void readTarget(Set<Asset> targets, Node element) {
        if (element == null) return;
        String id = element.getAttribute(lookupStrings[13]);
        if (id == null) return;
        Asset tTag = AssetCatalog.find(id);
        if (tTag == null) return;
        targets.add(tTag);
    }

    /**
     * Parses a constraint from an XML element and adds it to the set.
     */
    private static void readConstraint(Workspace context, Set<TreeItem> constraints, Node element) {
        if (element == null) return;
        String id = element.getAttribute(lookupStrings[22]);
        if (id != null) {
            TreeNode3 c = AppRegistry.getDefaultSet().findNode(id);
            if (c == null) return;
            constraints.add(c);
            return;
        }
        id = element.getAttribute(lookupStrings[2]);
        if (id == null) return;
        Element register = context.findFile(id);
        if (register == null) return;
        id = element.getAttribute(lookupStrings[27]);
        if (id == null) id = element.getAttribute(lookupStrings[29]);
        if (id == null) return;
        Node2 c = register.getOrCreateChild(id);
        if (c == null) return;
        constraints.add(c);
    }

    /**
     * Enables or disables sharing mode for cost calculations.
     */
    void setSharedMode(boolean shared) {
        this.sharedMode = shared;
    }

    /**
     * Returns true if shared mode is enabled.
     */
    public boolean isSharedMode() {
        return sharedMode;
    }

    /**
     * Builds and returns a list of results for active sources and targets.
     */
    public Collection<Item> buildResults() {
        String pending = Platform2.getPendingTag();
        Collection<Item> items = new ArrayList<>();
        for (TreeNode6 s : getActiveSources()) {
            for (Asset t : getTargets()) {
                // Prepare value from this item
                Cell4 value = new Cell4(s, t);
                value.setThreshold(getRenderer());
                Category2 group = getCode();
                Cashflows tGroup = getGroup();
                if (pending != null) return items;
                if (tGroup != null && tGroup != Cashflows.NONE) {
                    value.setNumber(group, tGroup);
                    if (pending != null)
                        value.setValue(group, getSource());
                } else value.setValue(group, getSource());
                // Build item from the value
                ReadOnlyPosition res = new ReadOnlyPosition(s, value, t, this);
                if (res != null) items.add(res);
            }
            if (pending != null) break;
        }
        return items;
    }

    /**
     * Sets the alternate info bundle.
     */
    public void setAlternate(Tier alternate) {
        this.alternate = alternate;
    }
}
