/*
 * Holds one leaf's per-attribute values for an envelope tree. apply sends a Report to one of four
 * store methods, each of which writes the attribute slot through storeAt and tags the node with a
 * kind from 1 to 4. The stage accessors expose the two arrays only for the kinds that map to them
 * and return 0 otherwise, so the last kind stored decides what readers see. The string table is
 * built once at class load and feeds the log messages and toString.
 */
package app.tree;

public class LeafValueNode extends ValueNode {
    private final double[] sustain;
    private final double[] decay;
    /**
     * 0 until the first store, then 1 (UP), 2 (DOWN), 3 (GAMMA) or 4 (BOTH), as set by the
     * matching store method.
     */
    private int kind;

    /**
     * Indices 0 to 2 are log messages and index 3 is the toString format.
     */
    private static final String[] alphaBuffer;

    static {
        // Decodes the string table from two encoded blobs, chunk by chunk.
        String[] decoded = new String[4];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0011';
        int key = 86;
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
                        mask = 46;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                // Each char is XORed with the key combined with a mask that cycles through seven
                // values by position.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // The char right after a chunk gives the next chunk's length. When the first blob runs
            // out, the second is read with its own key and length, and the loop ends after it.
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '\u001c';
            pos = -1;
            key = 78;
            lastBlob = true;
        }
        alphaBuffer = decoded;
    }


    /**
     * Both arrays get one slot per attribute. val is kept via setValue and copied into sustain by
     * every later store.
     */
    public LeafValueNode(int attrCount, double val) {
        super();
        this.setValue(val);
        sustain = new double[attrCount];
        decay = new double[attrCount];
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void trigger() {
    }

    @Override
    public void setActive(boolean b) {
    }

    @Override
    public double decayAt(int index) {
        // Kind 4 (BOTH) shares its arrays with releaseAt and delayAt, so one stored value shows in
        // both stage pairs.
        if (kind == 1) {
            return decay[index];
        }
        if (kind == 4) {
            return decay[index];
        }
        return 0;
    }

    @Override
    public double sustainAt(int index) {
        if (kind == 1) {
            return sustain[index];
        }
        if (kind == 4) {
            return sustain[index];
        }
        return 0;
    }

    @Override
    public double releaseAt(int index) {
        if (kind == 2) {
            return decay[index];
        }
        if (kind == 4) {
            return decay[index];
        }
        return 0;
    }

    @Override
    public double delayAt(int index) {
        if (kind == 2) {
            return sustain[index];
        }
        if (kind == 4) {
            return sustain[index];
        }
        return 0;
    }

    /**
     * Only kind 3 uses the hold and curve pair.
     */
    @Override
    public double holdAt(int index) {
        if (kind == 3) {
            return decay[index];
        }    return 0;
    }

    @Override
    public double curveAt(int index) {
        if (kind == 3) {
            return sustain[index];
        }
        return 0;
    }

    private void storeUp(int index, double value) {
        this.storeAt(index, value);

        // A change from a different nonzero kind is logged with the old kind and then overwritten.
        // Slots stored under the old kind stay in the arrays and are read as the new kind.
        if (kind != 0) {
            if (kind != 1) {
                AppLog.printPair(alphaBuffer[1], kind);

            }
        }

        kind = 1;
        // trigger is empty in this class, so this call has no effect here.
        trigger();
    }

    private void storeDown(int index, double value) {
        this.storeAt(index, value);

        if (kind != 0) {
            if (kind != 2) {
                AppLog.printPair(alphaBuffer[0], kind);

            }
        }
        kind = 2;
        trigger();
    }

    private void storeGamma(int index, double value) {
        this.storeAt(index, value);

        if (kind != 0) {
            if (kind != 3) {
                AppLog.printPair(alphaBuffer[0], kind);

            }
        }
        kind = 3;
        setActive(true);
    }

    private void storeFlat(int index, double value) {

        this.storeAt(index, value);

        if (kind != 0) {
            if (kind != 4) {
                AppLog.printPair(alphaBuffer[0], kind);
            }
        }

        kind = 4;
        trigger();
    }

    private void storeAt(int index, double value) {
        try {
            // A negative value leaves the slot untouched, but the calling store method still sets
            // kind.
            if (value < 0) {
                return;
            }

            // getSustainLevel is the scale ValueNode sets to 1/2^index in setIndex. For example,
            // value 0.8 on a node with index 2 gives 0.8 × 0.25 = 0.2.
            decay[index] = value * this.getSustainLevel();
            sustain[index] = this.getValue();

        } catch (Exception e) {
            AppLog.wrap(e);

        }
    }

    @Override
    public String toString() {
        // Reads attribute 0 only, so this needs attrCount of at least one.
        return String.format(alphaBuffer[3], kind, decay[0], sustain[0]);
    }

    @Override
    public void copyFrom(Envelope matrix) {
        // Only logs. The given envelope is not read, so the filter result passed in by buildLeaf
        // leaves this node unchanged.
        AppLog.printLine(alphaBuffer[2]);

    }


    @Override
    public void apply(Report report, int s, double val) {
        switch (report) {
            case UP:
                storeUp(s, val);
                break;
            case DOWN:

                storeDown(s, val);
                break;
            case BOTH:
                storeFlat(s, val);
                break;
            case GAMMA:

                storeGamma(s, val);
                break;
            // SKIP and any unlisted report store nothing and leave kind as it was.
            case SKIP:
                return;
            default:
                break;
        }


    }
}
