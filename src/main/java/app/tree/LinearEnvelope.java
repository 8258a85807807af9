/*
 * Wraps a default envelope and forwards every operation to it except the sustain level. The
 * sustain level is computed here from the index and weight this wrapper inherits.
 */
package app.tree;

/**
 * Envelope whose sustain level falls linearly with its index (by
 * {@code 1 - weight} per step) instead of halving; the values come from the
 * default envelope built for the same candidate.
 */
public class LinearEnvelope extends Envelope {
    /**
     * The wrapped envelope holds all timing and playback state, since every override below except
     * getSustainLevel forwards to it.
     */
    private final Envelope source;

    /**
     * Private so that instances come only from build, which supplies the wrapped envelope.
     */
    private LinearEnvelope(Envelope source) {
        this.source = source;
    }

    public static Envelope build(Candidate spec) {
        return new LinearEnvelope(ValueNode.build(spec));
    }

    @Override
    public double getSustainLevel() {
        // Example: with weight 0.75 each step removes 0.25, so index 0 gives 1.0, index 2 gives
        // 0.5, and index 4 or more gives 0.0, the floor set by Math.max.
        return Math.max(0.0, 1.0 - getIndex() * (1.0 - weight));
    }

    @Override
    public double levelAt(int duration) {
        return source.levelAt(duration);
    }

    @Override
    public double rateAt(int duration) {
        return source.rateAt(duration);
    }

    @Override
    public void reset() {
        source.reset();
    }

    @Override
    public boolean isActive() {
        return source.isActive();
    }

    @Override
    protected void trigger() {
        source.trigger();
    }

    @Override
    protected void setActive(boolean active) {
        source.setActive(active);
    }

    @Override
    public double decayAt(int duration) {
        return source.decayAt(duration);
    }

    @Override
    public double sustainAt(int duration) {
        return source.sustainAt(duration);
    }

    @Override
    public double releaseAt(int duration) {
        return source.releaseAt(duration);
    }

    @Override
    public double delayAt(int duration) {
        return source.delayAt(duration);
    }

    @Override
    public double holdAt(int duration) {
        return source.holdAt(duration);
    }

    @Override
    public double curveAt(int duration) {
        return source.curveAt(duration);
    }

    /**
     * Copies into the wrapped envelope only, so the index and weight read by getSustainLevel are
     * left as they were.
     */
    @Override
    public void copyFrom(Envelope model) {
        source.copyFrom(model);
    }

    @Override
    protected void apply(Report packet, int pitch, double intens) {
        source.apply(packet, pitch, intens);
    }
}
