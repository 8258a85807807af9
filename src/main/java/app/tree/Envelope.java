/*
 * Envelope.create picks a concrete envelope from a spec, and the shared static weight blends
 * values through scale. Subclasses answer level, rate and stage queries for a given duration,
 * track whether they are active, copy settings from another envelope, and apply themselves to a
 * report for a pitch and intensity.
 */
package app.tree;

//----------------------------------------------------------------------------
// ENVELOPE ~ an intermediate to provide control of attack, decay, release
//            timing and amplitude.
//----------------------------------------------------------------------------

public abstract class Envelope
{
   // factory
   public static Envelope create(Candidate spec)
   {
      // The order of checks matters: a spec that reports both exponential and linear gets an
      // exponential envelope, and one that reports neither falls through to ValueNode.
      if (spec.isExponential()) return ExponentialEnvelope.build(spec);
      else if (spec.isLinear()) return LinearEnvelope.build(spec);
      else return ValueNode.build(spec);
   }

   // blend weight shared by all envelopes
   static double weight = 0.8;
   protected static double scale(double value)
   {
      // Maps value linearly so 0 gives weight and 1 gives 1.0; with weight 0.8, value 0.5 gives
      // 0.8 + 0.2 * 0.5 = 0.9.
      return weight + (1.0 - weight) * value;
   }

   double value;
   protected void setValue(double value) { this.value = value; }
   protected double getValue() { return value; }

   int index;
   public void setIndex(int index) {this.index = index;}
   public int getIndex() { return index; }

   // access methods
   public abstract double levelAt(int duration);
   public abstract double rateAt(int duration);

   public abstract void reset();
   public abstract boolean isActive();

   protected abstract void trigger();
   protected abstract void setActive(boolean active);

   public abstract double decayAt(int duration);
   public abstract double sustainAt(int duration);
   public abstract double releaseAt(int duration);
   public abstract double delayAt(int duration);
   public abstract double holdAt(int duration);

   public abstract double curveAt(int duration);

   public abstract void copyFrom(Envelope model);

	public abstract double getSustainLevel();

   // apply all
   protected abstract void apply(Report packet, int pitch, double intens);
}
