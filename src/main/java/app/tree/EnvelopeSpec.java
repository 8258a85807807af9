package app.tree;

/** The candidate a risk profile builds its envelope from; its values fall off exponentially. */
public class EnvelopeSpec extends Candidate {
    public EnvelopeSpec(RiskProfile profile, Object view) {
        super(profile, view);
    }

    @Override
    public boolean isExponential() {
        return true;
    }
}
