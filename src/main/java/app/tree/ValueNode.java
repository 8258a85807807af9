package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ValueNode extends Envelope {

    public static final Set<String> pendingKeys;
    public static final Set<String> doneKeys;

    private double scale = 1.0;
    private boolean frozen;
    private boolean hidden;

    private static String label;
    private static final String[] strings;

    static {
        // Decodes the string table from two encoded blobs, chunk by chunk.
        String[] decoded = new String[11];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0010';
        setLabel("");
        int key = 25;
        boolean lastBlob = false;
        int pos = -1;
        while (true) {
            if (blob.isEmpty()) break;
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0003';
            pos = -1;
            key = 26;
            lastBlob = true;
        }
        strings = decoded;
        pendingKeys = new HashSet<String>();
        doneKeys = new HashSet<String>();

        pendingKeys.add(strings[9]);
    }

    public static Envelope build(Candidate c) {
        String current = ValueNode.getLabel();
        TraceWriter tracer = null;

        if (markSeen(c)) {
            tracer = new TraceWriter(c.getAsset());
        }

        try {
            Asset asset = c.getAsset();
            Workspace w = c.getWorkspace();
            List attribs = w.getModuleLoader().getAttributes();
            Envelope total = new ValueAccumulator(attribs.size(), 10.0);
            if (asset == null) {
                return total;
            }
            List<Topic> list3 = new ArrayList<Topic>();
            Iterator iterator = w.getKnownFiles().iterator();
            boolean done = false;
            boolean scanning;
            while (true) {
                if (iterator.hasNext()) {
                    Topic top = (Topic) iterator.next();
                    done = w.getPermissions().allows(top);
                    if (current == null) {
                        scanning = true;
                        break;
                    }
                    if (done) {
                        list3.add(top);
                    }
                    continue;
                }
                iterator = list3.iterator();
                scanning = false;
                break;
            }

            while (true) {
                if (scanning) {
                    boolean add;
                    if (done) {
                        Topic top = (Topic) iterator.next();
                        add = w.getPermissions().grants(top, strings[10]);
                        if (current != null) {
                            if (add && top.hasTags()) {
                                if (tracer != null) {
                                    tracer.traceTopic(top);
                                }

                                Envelope m = MatrixBuilder2.buildMatrix(top, c);
                                total.copyFrom(m);
                            }
                            scanning = false;
                            continue;
                        }
                    } else {
                        add = w.getPermissions().hasStandard(Standard.PILAR);
                    }

                    if (add) {
                        if (tracer != null) {
                            tracer.traceStart();
                        }
                        Envelope m2 = ValueNode.buildAll(AppRegistry.getDefaultSet().getBackupStore(), c);

                        total.copyFrom(m2);
                    }

                    if (w.getPermissions().hasStandard(Standard.NIST)) {
                        if (tracer != null) {
                            tracer.traceEnd();
                        }
                        Envelope m2 = ValueNode.buildAll(AppRegistry.getDefaultSet().getPhysSet(), c);

                        total.copyFrom(m2);
                    }

                    return total;
                }
                done = iterator.hasNext();
                scanning = true;
            }
        } finally {
            if (tracer != null) {
                AppLog.flush(tracer);
            }
        }
    }

    public static Envelope buildAll(List<TreeNode3> l, Candidate c) {
        Workspace w = c.getWorkspace();

        List attribs = w.getModuleLoader().getAttributes();
        String current = ValueNode.getLabel();

        Envelope total = new ValueAccumulator(attribs.size(), 10.0);

        Iterator<TreeNode3> iterator = l.iterator();
        boolean active;
        while (true) {
            if (iterator.hasNext()) {
                TreeNode3 node = iterator.next();
                active = c.accepts(node);
                if (current == null) {
                    break;
                }
                if (!active) {
                    continue;
                }
                Envelope m3 = buildNode(node, c, 0.5);
                if (m3 != null) {
                    total.copyFrom(m3);
                }
                continue;
            }
            active = total.isActive();
            break;
        }

        if (!active) {
            String pn = "";

            if (c.getAsset() != null) {
                pn = c.getAsset().getName();
            }
        }

        NodeRecorder.record(c, total);

        return total;
    }

    private static Envelope buildNode(TreeNode3 node, Candidate c, double mins) {
        String current = ValueNode.getLabel();

        if (node.isDisabled()) {
            return null;
        }
        int level = node.getKind();
        if (level == 3) {
            return null;
        }
        if (!c.accepts(node)) {
            return null;
        }

        if (node.scoreFor(mins, c) < 0.0) {
            return null;
        }

        Envelope result;

        if (!node.isGroup()) {
            result = buildLeaf(node, c);

            NodeRecorder.record(c, node, result);
            return result;
        }

        result = buildBranch(node, c, mins, level);
        if (current == null) {
            result = buildLeaf(node, c);
        }

        NodeRecorder.record(c, node, result);

        return result;
    }

    private static LeafValueNode buildLeaf(TreeNode3 node, Candidate c) {
        String current = ValueNode.getLabel();

        Workspace w = c.getWorkspace();
        List attribs = w.getModuleLoader().getAttributes();
        double val = node.getDescriptor().getValue();
        LeafValueNode vn = new LeafValueNode(attribs.size(), val);

        if (node.getFilter() != null) {
            Envelope m = node.getFilter().evaluate(c);
            vn.copyFrom(m);
        }

        for (int i = 0; i < attribs.size(); i++) {
            TreeNode4 x = (TreeNode4) attribs.get(i);
            double val2 = c.weightFor(node, x);
            if (val2 != -2.0 || current == null) {

                if (val2 > 1.0) {
                    AppLog.printf(strings[5], new Object[]{val2});
                }

                if (val2 < 0) {
                    val2 = 0;
                }

                c.visit(node);
                vn.apply(node.getReport(), i, val2);
            }
            if (current == null) {
                break;
            }
        }

        return vn;
    }

    private static Envelope buildBranch(TreeNode3 node, Candidate c, double mins, int level) {
        Workspace w = c.getWorkspace();
        List attribs = w.getModuleLoader().getAttributes();
        String current = ValueNode.getLabel();

        double val = node.getDescriptor().getValue();
        Filter filter = node.getFilter();

        if (level == 0) {
            ValueAccumulator va = new ValueAccumulator(attribs.size(), val);
            if (filter != null) {
                Envelope m = filter.evaluate(c);
                va.copyFrom(m);
            }

            ValueNode.addChildren(node, va, c, mins);
            if (current != null) {
                return va;
            }
        }

        if (c.acceptsLevel(level)) {
            SparseValueNode vn = new SparseValueNode(w, val);

            if (filter != null) {
                Envelope m = filter.evaluate(c);
                vn.copyFrom(m);
            }

            ValueNode.addChildren(node, vn, c, mins);
            if (current != null) {
                return vn;
            }
        }

        if (level == 2) {
            MaxAggregate max = new MaxAggregate(w, val);
            if (filter != null) {
                Envelope m = filter.evaluate(c);
                max.copyFrom(m);
            }

            ValueNode.fillChildren(node, max, c, mins);
            if (current != null) {
                return max;
            }
        }

        AppLog.printPair(strings[7], (Object) node.getIdentifier());

        Envelope resul = new ValueAccumulator(attribs.size(), val);
        return resul;
    }

    private static void fillChildren(TreeNode3 node, MaxAggregate max, Candidate c, double mins) {
        Workspace w = c.getWorkspace();
        String current = ValueNode.getLabel();

        List attribs = w.getModuleLoader().getAttributes();
        TreeNode3[] related = new TreeNode3[attribs.size()];

        int v = 0;
        List children;
        while (true) {
            if (v < related.length) {
                children = attribs;
                if (current == null) {
                    break;
                }
                related[v] = c.resolveChild(node, (TreeNode4) children.get(v));
                v++;
                continue;
            }
            children = node.getChildren();
            break;
        }

        Iterator iterator = children.iterator();
        while (true) {
            boolean found = iterator.hasNext();
            scan:
            while (true) {
                if (found) {
                    TreeNode3 child = (TreeNode3) iterator.next();

                    if (!c.accepts(child) && current != null) {
                        break;
                    }

                    if (ValueNode.containsNode(related, child)) {

                        Envelope resul = buildNode(child, c, mins);

                        int i = 0;
                        do {
                            if (i >= related.length) {
                                break;
                            }
                            found = child.equals(related[i]);
                            if (current == null) {
                                continue scan;
                            }
                            if (found) {
                                max.accumulate(resul, i);
                            }
                            i++;
                        } while (current != null);
                    }
                    if (current != null) {
                        break;
                    }
                }
                return;
            }
        }
    }

    private static void addChildren(TreeNode3 node, Envelope total, Candidate c, double mins) {
        String current = ValueNode.getLabel();

        Iterator iterator = node.getChildren().iterator();
        while (iterator.hasNext()) {
            TreeNode3 child = (TreeNode3) iterator.next();

            if (!c.accepts(child) && current != null) {
                continue;
            }

            Envelope resul = buildNode(child, c, mins);

            if (resul != null) {
                total.copyFrom(resul);
            }
            if (current == null) {
                break;
            }
        }
    }

    private static boolean containsNode(BaseNode[] related, BaseNode child) {
        String current = ValueNode.getLabel();

        for (int i = 0; i < related.length; i++) {
            boolean equal = child.equals(related[i]);
            if (current == null) {
                return equal;
            }
            if (equal) {
                return true;
            }
        }
        return false;
    }

    private static boolean markSeen(Candidate c) {
        if (c.getAsset() != null && pendingKeys.contains(c.getAsset().getName())) {
            pendingKeys.remove(c.getAsset().getName());
            doneKeys.add(c.getAsset().getName());
            return true;
        }
        return false;
    }

    @Override
    public void setIndex(int index) {
        String current = ValueNode.getLabel();

        super.setIndex(index);
        scale = 1.0;

        for (int i = 0; i < index; i++) {
            scale = scale / 2;
            if (current == null) {
                break;
            }
        }
    }

    @Override
    public double getSustainLevel() {

        return scale;
    }

    @Override
    public void apply(Report report, int sub, double val) {
        AppLog.printLine(strings[1]);
    }

    @Override
    public double levelAt(int i) {
        this.reset();
        return decayAt(i);
    }

    @Override
    public double rateAt(int i) {
        this.reset();
        return releaseAt(i);
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isActive() {
        return frozen;
    }

    @Override
    public void trigger() {
        this.frozen = true;
    }

    @Override
    public void setActive(boolean b) {
        this.hidden = b;
    }

    @Override
    public double decayAt(int index) {
        return 0;
    }

    @Override
    public double sustainAt(int index) {
        return 0;
    }

    @Override
    public double releaseAt(int index) {
        return 0;
    }

    @Override
    public double delayAt(int index) {
        return 0;
    }

    @Override
    public double holdAt(int index) {
        return 0;
    }

    @Override
    public double curveAt(int index) {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(String.format(strings[0], getValue()));
        b.append(String.format(strings[6], getIndex()));
        b.append(String.format(strings[2], scale));
        String buf = ValueNode.getLabel();

        b.append(String.format(strings[8], decayAt(0), sustainAt(0)));
        b.append(String.format(strings[4], releaseAt(0), delayAt(0)));
        b.append(String.format(strings[3], holdAt(0), curveAt(0)));
        String text = b.toString();

        if (buf == null) {
            Messages.report(new String[2]);
        }

        return text;
    }

    @Override
    public void copyFrom(Envelope matrix) {

    }

    public static void setLabel(String label) {
        ValueNode.label = label;
    }

    public static String getLabel() {
        return label;
    }
}
