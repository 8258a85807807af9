package app.tree;

import java.util.Arrays;
import java.util.List;

/** The measures a result can be expressed in. */
public enum ComplianceLevel {
    COMPLIANCE, MATURITY, MATURITY_A, PERCENT;

    public static List<ComplianceLevel> getAll() {
        return Arrays.asList(values());
    }
}
