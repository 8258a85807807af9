package app.tree;

import java.util.EnumSet;
import java.util.Set;

/** The access flags of a rule: a set of {@link AccessFlag} values. */
public class RuleFilter2 {
    private final EnumSet<AccessFlag> flags = EnumSet.noneOf(AccessFlag.class);

    public RuleFilter2() {
    }

    /** Flags written as a list of flag names; unknown names are skipped. */
    public RuleFilter2(Object spec) {
        if (spec == null) {
            return;
        }
        for (String name : Splitter.split(spec.toString())) {
            for (AccessFlag flag : AccessFlag.values()) {
                if (flag.name().equalsIgnoreCase(name.trim())) {
                    flags.add(flag);
                }
            }
        }
    }

    /** True when no flag is required, or the given flags hold one of the required ones. */
    public static boolean matches(Set<AccessFlag> required, Flags flags) {
        if (required == null || required.isEmpty()) {
            return true;
        }
        if (flags == null) {
            return false;
        }
        for (AccessFlag flag : required) {
            if (flags.containsAny(flag)) {
                return true;
            }
        }
        return false;
    }

    public void accept(AccessFlag flag) {
        if (flag != null) {
            flags.add(flag);
        }
    }

    public Set<AccessFlag> getFlags() {
        return flags;
    }

    public boolean isEmpty() {
        return flags.isEmpty();
    }

    public boolean hasAll(AccessFlag flag) {
        return flags.contains(flag);
    }

    public boolean matchesAny(AccessFlag[] wanted) {
        for (AccessFlag flag : wanted) {
            if (flags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    /** The report section the flags place the rule in; PREV when no section flag is set. */
    public Report getSet() {
        if (flags.contains(AccessFlag.AD)) {
            return Report.ADM;
        }
        if (flags.contains(AccessFlag.IM)) {
            return Report.IMPACT;
        }
        if (flags.contains(AccessFlag.RC)) {
            return Report.RISK;
        }
        return Report.PREV;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (AccessFlag flag : flags) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(flag.name());
        }
        return sb.toString();
    }
}
