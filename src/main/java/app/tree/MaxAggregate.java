/*
 * Keeps per-slot maxima from child envelopes over three channels (impact, prev, risk), each with a
 * scaled value array and a flag array. accumulate is the only method that writes them; copyFrom
 * and apply only log a label. Reads return the stored maximum for value channels, and for flag
 * channels they return this node's own level when the flag is positive. The labels table is filled
 * by the same chunked XOR scheme as ImpactBuilder's keys, with seeds 18 and 37 and its own masks.
 */
package app.tree;

public class MaxAggregate extends ValueNode
{
    /**
     * All six arrays have one slot per visible column and start at 0.0, so with Math.max a
     * negative input never replaces a stored value.
     */
    private double[] impactMax;
    private double[] impactFlag;
    private double[] prevMax;
    private double[] prevFlag;
    private double[] riskMax;
    private double[] riskFlag;

    /**
     * Four strings read by fixed position for log lines and toString formats.
     */
    private static final String[] labels;

    static
    {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0010';
        int offset = -1;

        outer:
        while (true)
        {
            if (packed.isEmpty()) break;
            int seed = 18;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;

            while (true)
            {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int key = seed;
                boolean atCheck = charCount > 1;

                while (true)
                {
                    if (atCheck)
                    {
                        if (charCount <= index)
                        {
                            String value = new String(chars).intern();

                            switch (currentPass)
                            {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength)
                                    {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    labels = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength)
                                    {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u0010';
                                    offset = -1;
                                    break;
                            }

                            seed = 37;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }

                        atCheck = false;
                        continue;
                    }

                    int xorKey = key;
                    int position = index;

                    while (true)
                    {
                        int mask;

                        switch (index % 7)
                        {
                            case 0:
                                mask = 10;
                                break;
                            case 1:
                                mask = 112;
                                break;
                            case 2:
                                mask = 67;
                                break;
                            case 3:
                                mask = 122;
                                break;
                            case 4:
                                mask = 11;
                                break;
                            case 5:
                                mask = 35;
                                break;
                            default:
                                mask = 69;
                                break;
                        }

                        chars[position] = (char) (chars[position] ^ (xorKey ^ mask));
                        index++;

                        if (key != 0)
                        {
                            atCheck = true;
                            break;
                        }

                        xorKey = key;
                        position = key;
                    }
                }
            }
        }
    }

    /**
     * Sets the level first, then sizes every array to the same slot count.
     */
    private MaxAggregate(int size, double level)
    {
        setValue(level);

        this.impactMax = new double[size];
        this.impactFlag = new double[size];
        this.prevMax = new double[size];
        this.prevFlag = new double[size];
        this.riskMax = new double[size];
        this.riskFlag = new double[size];
    }

    /**
     * The slot count is fixed at construction from the workspace's visible items at that moment.
     */
    public MaxAggregate(Workspace workspace, double level)
    {
        this(workspace.getModuleLoader().getVisibleItems().size(), level);
    }

    /**
     * Does not merge anything; it only logs labels[3], and merging happens through accumulate.
     */
    @Override
    public void copyFrom(Envelope source)
    {
        AppLog.printLine(labels[3]);
    }

    @Override
    public void apply(Report bucket, int slot, double value)
    {
        AppLog.printLine(labels[1]);
    }

    /**
     * A null envelope is ignored. Decay, release and hold are scaled by the source's sustain
     * level, while the flags are taken unscaled; with decayAt 0.4 and sustain level 0.5, impactMax
     * becomes max(old, 0.2). The slot must be below the column count given at construction.
     */
    public void accumulate(Envelope envelope, int slot)
    {
        if (envelope == null)
            return;

        // reset runs before isActive is read, so activity is judged on the source's reset state.
        envelope.reset();
        if (envelope.isActive())
            trigger();

        double scale = envelope.getSustainLevel();

        impactMax[slot] = Math.max(impactMax[slot], envelope.decayAt(slot) * scale);
        impactFlag[slot] = Math.max(impactFlag[slot], envelope.sustainAt(slot));
        prevMax[slot] = Math.max(prevMax[slot], envelope.releaseAt(slot) * scale);
        prevFlag[slot] = Math.max(prevFlag[slot], envelope.delayAt(slot));
        riskMax[slot] = Math.max(riskMax[slot], envelope.holdAt(slot) * scale);
        riskFlag[slot] = Math.max(riskFlag[slot], envelope.curveAt(slot));
    }

    @Override
    public void reset()
    {
    }

    @Override
    public boolean isActive()
    {
        return false;
    }

    @Override
    public double decayAt(int slot)
    {
        return impactMax[slot];
    }

    @Override
    public double sustainAt(int slot)
    {
        // A positive flag turns into this node's level: flag 0.2 with level 3.0 reads as 3.0, and
        // flag 0.0 reads as 0.0.
        return impactFlag[slot] > 0.0 ? getValue() : 0.0;
    }

    @Override
    public double releaseAt(int slot)
    {
        return prevMax[slot];
    }

    @Override
    public double delayAt(int slot)
    {
        return prevFlag[slot] > 0.0 ? getValue() : 0.0;
    }

    @Override
    public double holdAt(int slot)
    {
        // isActive here always returns false, so this always yields riskMax for the slot.
        return isActive() ? 0.0 : riskMax[slot];
    }

    @Override
    public double curveAt(int slot)
    {
        return isActive() ? 0.0 : (riskFlag[slot] > 0.0 ? getValue() : 0.0);
    }

    /**
     * labels[2] is formatted with this node's level, and labels[0] with its index.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(labels[2], getValue()));
        sb.append(String.format(labels[0], getIndex()));
        return sb.toString();
    }
}
