package app.tree;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanSettings {

    private final Topic owner;

    private final Settings2 repository;

    private final ProjectContext2 host;

    private final Set<Node2> allowed;

    private final Set<Node2> nodes = new HashSet<>();

    private final List<ConfigItem> entries;

    public final LinkFormatter formatter;

    private final Formatter verifier;

    private final Bounds settings;

    private Set<Node2> active;

    private int level;

    public boolean enabled;

    public final int limit;

    private final List<String> names = new ArrayList<>();

    private final List<TreeNode4> paths;

    private TreeNode4 target;
    private Score mode;
    private final EnumSet<YesNoOption> answers;

    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunk = '\u0007';
        int pos = -1;
        outer: while (true) {
            if (data.isEmpty()) break;
            int key = 53;
            pos++;
            String block = data.substring(pos, pos + chunk);
            int state = -1;
            while (true) {
                char[] buffer = block.toCharArray();
                int size = buffer.length;
                int index = 0;
                boolean checkBound = size > 1;
                while (true) {
                    if (checkBound) {
                        if (size <= index) {
                            String value = new String(buffer).intern();
                            switch (state) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunk) < length) {
                                        chunk = data.charAt(pos);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunk) < length) {
                                        chunk = data.charAt(pos);
                                        continue outer;
                                    }
                                    data = "";
                                    length = "".length();
                                    chunk = '\u0005';
                                    pos = -1;
                                    break;
                            }
                            key = 81;
                            pos++;
                            block = data.substring(pos, pos + chunk);
                            state = 0;
                            break;
                        }
                        checkBound = false;
                        continue;
                    }
                    int slot = index;
                    while (true) {
                        char current = buffer[slot];
                        int step;
                        switch (index % 7) {
                            case 0:
                                step = 18;
                                break;
                            case 1:
                                step = 98;
                                break;
                            case 2:
                                step = 125;
                                break;
                            case 3:
                                step = 82;
                                break;
                            case 4:
                                step = 65;
                                break;
                            case 5:
                                step = 19;
                                break;
                            default:
                                step = 112;
                                break;
                        }
                        buffer[slot] = (char) (current ^ (key ^ step));
                        index++;
                        if (key != 0) {
                            checkBound = true;
                            break;
                        }
                        slot = key;
                    }
                }
            }
        }
    }

    ScanSettings(final Topic owner, final ConfigElement source, final ProjectContext2 addTo, final Settings2 context) {

        this.owner = owner;
        this.repository = context;
        this.host = addTo;
        paths = addTo.collectPaths(addTo.getRootNodes());

        String path = source.getAttribute(strings[1]);

        if (null != path) {
            target = Lookup.find(addTo.getWorkspace(), path);
        }

        String doc = source.getAttribute(strings[11]);

        if (null != doc) {
            mode = Score.parse(doc);
        }

        ComplianceLevel mark = addTo.getWorkspace().getClipboard().getCurrentSource();

        if (mark == ComplianceLevel.COMPLIANCE) {
            if (!DocTypeHandler.supports(owner)) {
                mark = ComplianceLevel.MATURITY;
            }
        }

        verifier = Formatter.of(source.getAttribute(strings[4]), mark);

        limit = source.getIntAttribute(strings[5], 100);

        answers = parseAnswers(source);

        entries = addTo.getEntries();

        formatter = new LinkFormatter(source);

        settings = context.getBounds();

        level = source.getIntAttribute(strings[12], 2);
        if (level < 1 || level > 3) {
            level = 0;
        }

        enabled = isTrueValue(source.getAttribute(strings[10]));

        ItemSelector selector = new ItemSelector(addTo, source);

        allowed = selector.getElements();
    }


    private EnumSet<YesNoOption> parseAnswers(final ConfigElement cfg) {

        EnumSet<YesNoOption> acceptable = EnumSet.noneOf(YesNoOption.class);

        String mode = cfg.getStringAttribute(strings[0], strings[3]);

        if (mode.equalsIgnoreCase(strings[8])) {
            acceptable.add(YesNoOption.YES);
            return acceptable;
        }

        if (mode.equalsIgnoreCase(strings[7])) {
            acceptable.add(YesNoOption.NO);
            return acceptable;
        }

        if (mode.equalsIgnoreCase(strings[9])) {
            acceptable.add(YesNoOption.YES);
            acceptable.add(YesNoOption.NO);
        }

        return acceptable;
    }


    private boolean isTrueValue(final String input) {
        final boolean defaultValue = false;

        try {
            if (input.equalsIgnoreCase(strings[6])) {
                return true;
            }

            if (input.equalsIgnoreCase(strings[2])) {
                return true;
            }

            if (input.equals("")){
                return true;
            }

            return false;

        } catch (Exception e) {}

        return defaultValue;
    }

    public String format(final TreeItem p) {
        if (null != formatter) {
            return formatter.format(p);
        }

        return p.toString();
    }

    Bounds getSettings() {
        return settings;
    }

    void resolve(final TreeNode5 parent) {

        Set<Node2> include = ItemSelector.filterElements(allowed, parent, answers, entries);

        active = new HashSet<>();

        for (Node2 item : include) {
            while (item !=null) {
                active.add(item);
                item = item.getParent();
            }
        }
    }

    boolean isAllowed(final Node2 candidate) {

        if (null != active) {
            return active.contains(candidate);
        }

        return allowed.contains(candidate);
    }

    public int getLevel() {
        return level;
    }

    public List<String> getNames() {
        return names;
    }

    public void setAllowed(final List links) {

        if (null == links) {
            return;
        }

        allowed.clear();
        allowed.addAll(links);
    }

    Formatter getVerifier() {
        return verifier;
    }

    public void loadNames(final ConfigElement core) {

        if (null == core) {
            return;
        }

        for (Node item : core.getChildren()) {

            String entry = item.nodeName();

            if (null != entry && entry.length() > 0) {
                names.add(entry.toLowerCase());
            }
        }
    }

    public void addNames(final String... names) {

        if (null == names) {
            return;
        }

        for (String item : names) {
            if ((null != item) && (item.length() > 0)) {
                this.names.add(item.toLowerCase());
            }
        }
    }

    public Score getMode() {
        return mode;
    }

    public TreeNode4 getTarget() {
        return target;
    }
}
