/*
 * Merges envelopes into per-slot maxima, with one six-field array for each slot that got any
 * nonzero value. Slots without an array read as 0.0. For the flag fields, a getter returns the
 * node's own value when the stored flag is positive.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * Value node that keeps, per attribute slot, the largest values of the
 * envelopes copied into it, storing only the slots that received a value.
 */
public class SparseValueNode extends ValueNode {
    /**
     * Number of visible items when the node is built. copyFrom reads only slots below this count.
     */
    private final int size;
    // per slot: impact, impact flag, previous, previous flag, risk, risk flag
    private final Map<Integer, double[]> slots = new HashMap<>();

    public SparseValueNode(Workspace workspace, double level) {
        this.size = workspace.getModuleLoader().getVisibleItems().size();
        setValue(level);
    }

    /**
     * Resets the source before reading it. It multiplies decay, release and hold by the source's
     * sustain level, skips slots whose six values are all zero, and stores the first array as is.
     * Later arrays are merged field by field with max. For example, a stored decay of 0.3 and a
     * new scaled decay of 0.5 keep 0.5.
     */
    @Override
    public void copyFrom(Envelope source) {
        if (source == null) {
            return;
        }
        source.reset();
        if (source.isActive()) {
            trigger();
        }
        double scale = source.getSustainLevel();
        for (int slot = 0; slot < size; slot++) {
            double[] values = {
                source.decayAt(slot) * scale, source.sustainAt(slot),
                source.releaseAt(slot) * scale, source.delayAt(slot),
                source.holdAt(slot) * scale, source.curveAt(slot)
            };
            boolean any = false;
            for (double v : values) {
                any |= v != 0.0;
            }
            if (!any) {
                continue;
            }
            double[] held = slots.get(slot);
            if (held == null) {
                slots.put(slot, values);
            } else {
                for (int i = 0; i < held.length; i++) {
                    held[i] = Math.max(held[i], values[i]);
                }
            }
        }
    }

    /**
     * A slot that never received a value reads 0.0 in every field.
     */
    private double at(int slot, int field) {
        double[] held = slots.get(slot);
        return held == null ? 0.0 : held[field];
    }

    @Override
    public double decayAt(int slot) {
        return at(slot, 0);
    }

    @Override
    public double sustainAt(int slot) {
        // Returns this node's own value when the merged flag is positive, not the stored number.
        return at(slot, 1) > 0.0 ? getValue() : 0.0;
    }

    @Override
    public double releaseAt(int slot) {
        return at(slot, 2);
    }

    @Override
    public double delayAt(int slot) {
        return at(slot, 3) > 0.0 ? getValue() : 0.0;
    }

    @Override
    public double holdAt(int slot) {
        return at(slot, 4);
    }

    @Override
    public double curveAt(int slot) {
        return at(slot, 5) > 0.0 ? getValue() : 0.0;
    }
}
