package app.tree;

import java.util.List;

/**
 * A read-only result that delegates to another result; its score is always zero.
 */
public class ReadOnlyPosition extends BaseResult {

    private final TreeNode6 space;
    private final Cell4 context;
    private final Asset range;
    private final Scenario source;
    private final Workspace model;

    /** Decoded message table. */
    private static final String[] messages;

    // Decodes the message table.
    static {
        String[] decoded = new String[4];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u001b';
        int position = -1;
        decode: while (true) {
            if (encoded.isEmpty()) break;
            int key = 27;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = chunkKey;
                        limit = limitCopy;
                        if (limitCopy <= charIndex) {
                            String value = new String(buffer).intern();
                            int limitAfter = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[index++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    messages = decoded;
                                    break decode;
                                default:
                                    decoded[index++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue decode;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0002';
                                    position = -1;
                                    break;
                            }
                            key = 113;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorKey = chunkKey;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char[] out = target;
                        int outIndex = targetIndex;
                        int keyValue = xorKey;
                        char original = target[targetIndex];
                        int salt;
                        switch (charIndex % 7) {
                            case 0:
                                salt = 96;
                                break;
                            case 1:
                                salt = 113;
                                break;
                            case 2:
                                salt = 38;
                                break;
                            case 3:
                                salt = 102;
                                break;
                            case 4:
                                salt = 124;
                                break;
                            case 5:
                                salt = 21;
                                break;
                            default:
                                salt = 15;
                                break;
                        }
                        out[outIndex] = (char) (original ^ (keyValue ^ salt));
                        charIndex++;
                        if (chunkKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        xorKey = chunkKey;
                        target = buffer;
                        targetIndex = chunkKey;
                    }
                }
            }
        }
    }

    /**
     * Initializes a read-only kind.
     * @param space the parent level
     * @param context the parent column
     * @param range the origin column
     * @param source the source result to delegate to
     */
    ReadOnlyPosition(TreeNode6 space, Cell4 context, Asset range, Scenario source) {
        this.space = space;
        this.context = context;
        this.range = range;
        this.source = source;
        this.model = space.project;
    }

    @Override
    public double computeScore(TreeNode4 specific) {
        return 0.0;
    }

    @Override
    public Grade createWeight(TreeNode4 specific) {
        try {
            return source.createWeight(specific);
        }
        catch (Exception rethrowable) {
            return Grade.UNRATED;
        }
    }

    @Override
    public Quantity createStyle(TreeNode4 specific) {
        return source.createStyle(specific);
    }

    @Override
    public Measure createFallbackRenderer(TreeNode4 specific) {
        return source.createFallbackRenderer(specific);
    }

    @Override
    public Quantity createTextStyle(TreeNode4 specific) {
        return source.createTextStyle(specific);
    }

    @Override
    public List<TreeItem> getTags() {
        return source.getTags();
    }

    @Override
    public int getPriority() {
        return source.getPriority();
    }

    @Override
    public Position2.EditableItem createRenderer(TreeNode4 specific) {
        return null;
    }

    @Override
    public Detail getSource() {
        return source.getSource();
    }

    @Override
    public Cashflows getGroup() {
        return Cashflows.DEFAULT;
    }

    @Override
    public Grade getWeight() {
        return source.getWeight();
    }

    @Override
    public Quantity getStyle() {
        return source.getStyle();
    }

    @Override
    public Measure getRenderer() {
        return source.getRenderer();
    }

    @Override
    public Quantity getTextStyle() {
        return source.getTextStyle();
    }

    /**
     * @return the category
     */
    @Override
    public TreeNode5 getCategory() {
        return range;
    }

    /**
     * @return the state
     */
    @Override
    public Asset getState() {
        return range;
    }

    /**
     * @return the resolved column context
     */
    @Override
    public Cell4 getAnchor() {
        return context;
    }

    /**
     * @return the code
     */
    @Override
    public SymbolEntry getCode() {
        return source.getCode();
    }

    @Override
    public TreeNode6 getKind() {
        return space;
    }


    @Override
    public void accept(TreeItem context) {
        AppLog.printPair(messages[0], context);
    }

    @Override
    public ConfigEntry getOrigin() {
        return null;
    }

    @Override
    public String toString() {
        StringBuilder description = new StringBuilder();
        description.append(ReadOnlyPosition.messages[1]);
        description.append(getKind().getShortLabel()).append(ReadOnlyPosition.messages[2]);
        description.append(getCategory().getQualifiedKey()).append(ReadOnlyPosition.messages[3]);

        if (source.getCode() != null) {
            description.append(source.getCode().getPrefix());
        }

        return description.toString();
    }

    @Override
    public void reset() {
    }

}
