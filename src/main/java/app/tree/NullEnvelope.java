/*
 * Provides an Envelope that does nothing. It can stand wherever an envelope is required but no
 * shaping is wanted. It ignores every setter, copy and apply call, and answers each query with a
 * fixed constant.
 */
package app.tree;

//----------------------------------------------------------------------------
// NULL ENVELOPE ~ a do-nothing envelope: every value is zero, the sustain
//                 level is one, and it is never active.
//----------------------------------------------------------------------------

public class NullEnvelope extends Envelope
{
   @Override public double levelAt(int duration) { return 0; }
   @Override public double rateAt(int duration) { return 0; }

   @Override public void reset() { }
	/**
	 * Returns 1 rather than 0, unlike every other value query here.
	 */
	@Override public double getSustainLevel() { return 1; }

   /**
    * The index is never stored, so getIndex returns 0 whatever was set.
    */
   @Override public void setIndex(int index) { }
	@Override public int getIndex() { return 0; }

   /**
    * setActive and trigger are no-ops, so this stays false for the object's whole life.
    */
   @Override public boolean isActive() { return false; }

   @Override public void setActive(boolean active) { }
   @Override public void trigger() { }

   @Override public double decayAt(int duration) { return 0; }
   @Override public double sustainAt(int duration) { return 0; }
   @Override public double releaseAt(int duration) { return 0; }
   @Override public double delayAt(int duration) { return 0; }
   @Override public double holdAt(int duration) { return 0; }

   @Override public double curveAt(int duration) { return 0; }

   private final static String description = "".intern();
   @Override public String toString() { return description; }

   /**
    * Copying into this envelope has no effect, because model is ignored.
    */
   @Override public void copyFrom(Envelope model) { }

   /**
    * The packet is left untouched whatever the pitch and velocity.
    */
   @Override public void apply(Report packet, int pitch, double velocity) { }
}
