package app.tree;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/** The access kinds a rule or node can carry, in three display groups. */
public enum AccessFlag {
    PR, DR, EL, IM, CR, RC, DC, MN, AD, AW, CERT, STD, PROC;

    public String getLabel() {
        return name();
    }

    public static List<AccessFlag> firstGroup() {
        return Arrays.asList(PR, DR, EL, IM, CR, RC);
    }

    public static List<AccessFlag> secondGroup() {
        return Arrays.asList(DC, MN, AD, AW);
    }

    public static List<AccessFlag> thirdGroup() {
        return Arrays.asList(CERT, STD, PROC);
    }

    /** Reads a list of flag names; unknown names are skipped. */
    public static EnumSet<AccessFlag> parse(String text) {
        EnumSet<AccessFlag> result = EnumSet.noneOf(AccessFlag.class);
        if (text == null) {
            return result;
        }
        for (String name : Splitter.split(text)) {
            for (AccessFlag flag : values()) {
                if (flag.name().equalsIgnoreCase(name.trim())) {
                    result.add(flag);
                }
            }
        }
        return result;
    }
}
