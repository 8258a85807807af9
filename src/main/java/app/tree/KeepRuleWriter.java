package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records the names enabled for the current level and formats elements,
 * references and access results.
 */
public class KeepRuleWriter extends DocTypeHandler {

    private static final String[] STRINGS;
    private static final String[] strings7;

    private final BaseEvaluator context;
    private final ClassPool pool;
    private final boolean basicLevel;
    private final boolean mediumLevel;
    private final boolean highLevel;

    /** Names recorded by recordName. */
    private final Map<String, Integer> keptCounts = new HashMap<>();

    public KeepRuleWriter(BaseEvaluator context) {
        this.context = context;
        this.pool = ClassPool.forRule(context.getRule());
        Level level = context.getColumn().getLevel();
        this.basicLevel = level == Level.BASICA;
        this.mediumLevel = level == Level.MEDIA;
        this.highLevel = level == Level.ALTA;
        buildRules();
    }

    public static List<String> defaultNames() {
        return Arrays.asList(strings7[179], strings7[18]);
    }

    private void buildRules() {
        addKept(strings7[0]);
        setCurrent(strings7[88]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[1]);
        setCurrent(strings7[9]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");

        addKept(strings7[66]);
        setCurrent(strings7[215]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");

        addKept(strings7[45]);
        setCurrent(strings7[195]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");

        addKept(strings7[139]);
        addKept(strings7[80]);
        addKept(strings7[214]);
        setCurrent(strings7[186]);
        addBasicRule("");
        addMediumRule(strings7[221]);
        addHighRule(strings7[137]);
        addKept(strings7[225]);
        addKept(strings7[164]);
        addKept(strings7[252]);
        addKept(strings7[237]);
        setCurrent(strings7[172]);
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[218]);

        addKept(strings7[172]);
        setCurrent(strings7[21]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");

        addKept(strings7[182]);
        addKept(strings7[258]);
        setCurrentPair(strings7[129], "");
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[105]);

        addKept(strings7[58]);
        setCurrent(strings7[109]);
        addMediumRule("");
        addHighRule("");

        addKept(strings7[224]);
        addKept(strings7[69]);
        addKept(strings7[73]);
        setCurrentPair(strings7[250], strings7[43]);
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[105]);

        addKept(strings7[198]);
        addKept(strings7[27]);
        setCurrentPair(strings7[158], strings7[242]);
        addBasicRule("");
        addMediumRule("");
        addHighRule(strings7[105]);

        addKept(strings7[117]);
        addKept(strings7[74]);
        setCurrentPair(strings7[239], strings7[108]);
        addMediumRule("");
        addHighRule(strings7[105]);

        addKept(strings7[231]);
        setCurrentPair(strings7[149], strings7[108]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");

        addKept(strings7[257]);
        addKept(strings7[266]);
        addKept(strings7[77]);
        addKept(strings7[106]);
        addKept(strings7[187]);
        addKept(strings7[260]);
        setCurrentPair(strings7[123], strings7[108]);
        addBasicRule(strings7[169]);
        addMediumRule(strings7[89]);
        addHighRule(strings7[246]);

        addKept(strings7[90]);
        addKept(strings7[183]);
        addKept(strings7[94]);
        addKept(strings7[39]);
        addKept(strings7[116]);
        addKept(strings7[56]);
        addKept(strings7[130]);
        addKept(strings7[188]);
        addKept(strings7[161]);
        addKept(strings7[62]);
        setCurrentPair(strings7[262], strings7[108]);
        addBasicRule(strings7[199]);
        addMediumRule(strings7[33]);
        addHighRule(strings7[92]);

        addKept(strings7[189]);
        setCurrent(strings7[6]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[60]);

        setCurrent(strings7[55]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[38]);
        addKept(strings7[143]);
        addKept(strings7[140]);
        addKept(strings7[4]);

        setCurrent(strings7[159]);
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[2]);
        addKept(strings7[122]);
        addKept(strings7[20]);
        addKept(strings7[151]);

        setCurrent(strings7[134]);
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[50]);
        addKept(strings7[229]);
        addKept(strings7[111]);

        setCurrent(strings7[213]);
        addMediumRule("");
        addHighRule(strings7[105]);
        addKept(strings7[228]);

        addKept(strings7[13]);
        addKept(strings7[212]);
        addKept(strings7[234]);
        addKept(strings7[79]);

        setCurrent(strings7[232]);
        addBasicRule("");
        addMediumRule(strings7[32]);
        addHighRule(strings7[193]);
        addKept(strings7[59]);
        addKept(strings7[191]);
        addKept(strings7[226]);
        addKept(strings7[155]);

        setCurrent(strings7[91]);
        addBasicRule("");
        addMediumRule(strings7[32]);
        addHighRule(strings7[2]);
        addKept(strings7[83]);
        addKept(strings7[23]);
        addKept(strings7[202]);
        addKept(strings7[110]);
        addKept(strings7[203]);
        addKept(strings7[76]);

        setCurrentPair(strings7[85], "");
        addBasicRule("");
        addMediumRule(strings7[193]);
        addHighRule(strings7[131]);
        addKept(strings7[173]);

        setCurrent(strings7[210]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[248]);
        addKept(strings7[82]);

        setCurrent(strings7[141]);
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[105]);
        addKept(strings7[118]);

        setCurrent(strings7[19]);
        addMediumRule("");
        addHighRule("");
        addKept(strings7[263]);

        setCurrent(strings7[145]);
        addMediumRule("");
        addHighRule("");
        addKept(strings7[217]);

        setCurrent(strings7[61]);
        addHighRule("");
        addKept(strings7[28]);
        addKept(strings7[29]);

        setCurrent(strings7[223]);
        addMediumRule("");
        addHighRule(strings7[105]);
        addKept(strings7[96]);
        addKept(strings7[26]);
        addKept(strings7[14]);

        setCurrent(strings7[42]);
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[32]);
        addKept(strings7[157]);

        setCurrentPair(strings7[127], "");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[86]);

        setCurrentPair(strings7[100], "");
        addHighRule("");
        addKept(strings7[185]);

        setCurrentPair(strings7[11], "");
        addHighRule("");
        addKept(strings7[233]);

        setCurrentPair(strings7[52], "");
        addHighRule("");
        addKept(strings7[133]);

        addKept(strings7[216]);
        addKept(strings7[244]);

        setCurrent(strings7[160]);
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[32]);
        addKept(strings7[255]);
        addKept(strings7[162]);
        addKept(strings7[256]);

        setCurrent(strings7[194]);
        addBasicRule("");
        addMediumRule(strings7[32]);
        addHighRule(strings7[32]);
        addKept(strings7[245]);
        addKept(strings7[104]);
        addKept(strings7[30]);
        addKept(strings7[107]);
        addKept(strings7[51]);
        addKept(strings7[102]);
        addKept(strings7[190]);

        setCurrent(strings7[168]);
        addBasicRule("");
        addMediumRule(strings7[32]);
        addHighRule(strings7[119]);
        addKept(strings7[150]);

        setCurrent(strings7[170]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[115]);

        setCurrent(strings7[46]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[230]);

        setCurrent(strings7[15]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[206]);
        addKept(strings7[97]);

        setCurrentPair(strings7[268], "");
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[105]);
        addKept(strings7[3]);

        setCurrentPair(strings7[205], "");
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[240]);

        setCurrentPair(strings7[63], "");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[120]);

        setCurrent(strings7[201]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[103]);

        setCurrent(strings7[148]);
        addMediumRule("");
        addHighRule("");
        addKept(strings7[65]);
        addKept(strings7[125]);

        setCurrent(strings7[135]);
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[105]);
        addKept(strings7[128]);

        setCurrent(strings7[68]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[53]);

        setCurrent(strings7[93]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[22]);
        addKept(strings7[124]);

        setCurrent(strings7[54]);
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[105]);
        addKept(strings7[174]);
        addKept(strings7[204]);

        setCurrentPair(strings7[267], "");
        addMediumRule("");
        addHighRule(strings7[105]);
        addKept(strings7[153]);
        addKept(strings7[138]);
        addKept(strings7[142]);

        setCurrent(strings7[136]);
        addBasicRule("");
        addMediumRule("");
        addHighRule(strings7[32]);
        addKept(strings7[78]);
        addKept(strings7[227]);

        setCurrent(strings7[40]);
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[105]);
        addKept(strings7[57]);

        setCurrent(strings7[12]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[146]);
        addKept(strings7[41]);
        addKept(strings7[144]);
        addKept(strings7[180]);

        setCurrentPair(strings7[251], "");
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[2]);
        addKept(strings7[99]);
        addKept(strings7[177]);
        addKept(strings7[47]);
        addKept(strings7[253]);
        addKept(strings7[165]);

        setCurrentPair(strings7[184], strings7[235]);
        addBasicRule("");
        addMediumRule(strings7[32]);
        addHighRule(strings7[193]);
        addKept(strings7[249]);
        addKept(strings7[24]);
        addKept(strings7[178]);
        addKept(strings7[166]);
        addKept(strings7[64]);

        setCurrent(strings7[181]);
        addMediumRule(strings7[2]);
        addHighRule(strings7[16]);
        addKept(strings7[35]);

        setCurrentPair(strings7[95], "");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[84]);
        addKept(strings7[36]);
        addKept(strings7[81]);

        setCurrentPair(strings7[154], strings7[132]);
        addMediumRule("");
        addHighRule(strings7[32]);
        addKept(strings7[208]);

        setCurrent(strings7[247]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[87]);

        setCurrent(strings7[265]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[209]);
        addKept(strings7[196]);

        setCurrentPair(strings7[114], "");
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[105]);
        addKept(strings7[175]);
        addKept(strings7[112]);
        addKept(strings7[126]);
        addKept(strings7[163]);
        addKept(strings7[31]);

        setCurrent(strings7[238]);
        addMediumRule(strings7[193]);
        addHighRule(strings7[193]);
        addKept(strings7[152]);
        addKept(strings7[49]);

        setCurrent(strings7[37]);
        addMediumRule(strings7[105]);
        addHighRule(strings7[105]);
        addKept(strings7[254]);

        setCurrent(strings7[243]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[192]);

        setCurrentPair(strings7[72], "");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[67]);
        addKept(strings7[98]);
        addKept(strings7[222]);
        addKept(strings7[200]);
        addKept(strings7[70]);

        setCurrentPair(strings7[207], strings7[156]);
        addBasicRule("");
        addMediumRule(strings7[2]);
        addHighRule(strings7[193]);
        addKept(strings7[259]);

        setCurrentPair(strings7[71], "");
        addHighRule("");
        addKept(strings7[17]);

        setCurrentPair(strings7[48], "");
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[167]);
        addKept(strings7[171]);
        addKept(strings7[5]);

        setCurrentPair(strings7[7], "");
        addBasicRule("");
        addMediumRule(strings7[105]);
        addHighRule(strings7[32]);
        addKept(strings7[25]);

        setCurrent(strings7[264]);
        addBasicRule("");
        addMediumRule("");
        addHighRule("");
        addKept(strings7[219]);
        addKept(strings7[34]);
        addKept(strings7[211]);
        addKept(strings7[236]);

        setCurrent(strings7[10]);
        addBasicRule(strings7[32]);
        addMediumRule(strings7[32]);
        addHighRule(strings7[121]);
        addKept(strings7[220]);
        addKept(strings7[44]);

        setCurrent(strings7[261]);
        addBasicRule("");
        addMediumRule("");
        addHighRule(strings7[105]);
        addKept(strings7[101]);
        addKept(strings7[113]);

        setCurrentPair(strings7[8], "");
        addMediumRule("");
        addHighRule(strings7[105]);
    }

    private void addBasicRule(String names) {
        addIfEnabled(currentOwner==null ? basicLevel : matchesLevel(currentOwner, ""), currentName, names);
    }

    private void addMediumRule(String names) {
        addIfEnabled(currentOwner==null ? mediumLevel : matchesLevel(currentOwner, ""), currentName, names);
    }

    private void addHighRule(String names) {
        addIfEnabled(currentOwner==null ? highLevel : matchesLevel(currentOwner, ""), currentName, names);
    }

    /** Sets the current name and clears the owner letters. */
    private void setCurrent(String current) {
        currentName = current;
        currentOwner = null;
    }

    /** Sets the current name together with the owner letters that decide whether rules apply. */
    private void setCurrentPair(String name, String member) {
        currentName = name;
        currentOwner = member;
    }

    /** If enabled, records the prefix and the prefix joined with each name split from rules. */
    private void addIfEnabled(boolean yes, String prefix, String rules) {
        int[] indexes = getIndexes();
        if ( !yes ) {
            return;
        }
        recordName(prefix);
        if (rules.isEmpty()) return;
        for (String rule : Splitter.split(rules)) {
            recordName(prefix+""+rule);
            if( indexes!= null ) break;
        }
    }

    private void recordName(String name) {
        if (context.getRule().findSymbol(name) == null) {
            AppLog.printPair(strings7[147], (Object) name);
        }
        if (keptCounts.containsKey(name)) {
            AppLog.printPair(strings7[241], (Object) name);
        }
        keptCounts.put(name, 2);
    }

    private String currentName;

    private String currentOwner;

    /** True if the highest level index among the letters' entries maps to the given level name. */
    private boolean matchesLevel(String pool, String level) {
        int max = 0;
        char[] chars = pool.toCharArray();
        int[] indexes = getIndexes();
        for(char c : chars){
            SymbolEntry entry = levelFor(c);
            int v2 = context.getColumn().getValueFor(entry).getLevelIndex();
            max = Math.max(max, v2);
            if( indexes!= null ) break;
        }
        return STRINGS[max].equals(level);
    }

    /** Maps a letter to its symbol entry, or null for an unknown letter. */
    private SymbolEntry levelFor(char letter) {
        if (letter == 'D') return EntryRegistry2.getNullEntry();
        if (letter == 'I') return EntryRegistry2.getBlankEntry();
        if (letter == 'C') return EntryRegistry2.getVoidEntry();
        if (letter == 'A') return EntryRegistry2.getNoneEntry();
        if (letter == 'T') return EntryRegistry2.getEmptyEntry();
        return null;
    }

    /** Returns the value recorded for the element's identifier, or 0 if none. */
    private int countOf(Node2 element) {
        Integer value = keptCounts.get(element.getIdentifier());
        if ( value == null ) {
            return 0;
        }
        return value;
    }

    @Override
    public String formatElement(Node2 element) {
        if (element == null) return "";
        switch (countOf(element)) {
            case 0 -> {return "";}
            case 1 -> {return "";}
            default -> {return "";}
        }
    }

    @Override
    public String formatReference(TreeNode4 attribute) {
        return describeAll(context.getRule().getNodes(), attribute);
    }

    @Override
    public AccessResult render(Score score, TreeNode5 column) {
        if (score.isEmpty()) return AccessResult.NA;
        if (Score.isBlocked(score))
            return AccessResult.NO;
        if (score == Score.L0) return AccessResult.NO;
        Score actual = column.getLevel().getFormat();
        if (score.getRank() < actual.getRank()) return AccessResult.PARTIAL;
        return AccessResult.FULL;
    }

    @Override
    public String formatTag(GroupNode2 group, TreeNode4 attribute) {
        return "";
    }

    /** Checks the tags of the resolved elements; a match returns its fixed result, else the default one. */
    private String describeAll(List<Node2> elements, TreeNode4 attribute) {
        int[] indexes = getIndexes();
        for (Node2 n : elements) {
            if (context.resolveItem((BaseNode) n) != null
                    || indexes!= null) {
                String s = formatTag(n.getGroup(), attribute);
                if (s.equals(strings7[197]))
                    return strings7[75];
                if( indexes!= null ) break;
            }
        }
        return strings7[176];
    }

    private void addKept(String path) {
        pendingNames.add(path);
    }

    private Set<String> pendingNames = new HashSet<>();

    /** True if the last dot-separated part is 'r' or 'R' followed only by digits; results are cached. */
    public static boolean isRClass(String name) {
        Map<String, Boolean> cached = rClassCache;
        Boolean result = cached.get(name);
        if (result == null) {
            result = computeRClass(name);
            cached.put(name, result);
        }
        return result;
    }

    private static Boolean computeRClass(String name) {
        int[] indexes = getIndexes();
        List<String> parts = Splitter.splitChar(name, '.');
        if (parts.size() < 2) return false;
        String last = parts.get(parts.size() - 1);
        if (Character.toLowerCase(last.charAt(0)) != 'r') return false;
        for(int x = 1; x < last.length(); x++){
            if (!Character.isDigit(last.charAt(x))) return false;
            if (indexes!=null) break;
        }
        return true;
    }

    static {
        String[] decoded = new String[269];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0005';
        int offset = -1;
        outer: while (true) {
            if (data.isEmpty()) break;
            int key = 73;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                int modeCopy = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyValue = key;
                int checkDone;
                if (charCount <= 1) {
                    checkDone = 0;
                } else {
                    checkDone = 1;
                }
                while (true) {
                    if (checkDone != 0) {
                        int currentLimit = limit;
                        char[] target = buffer;
                        int currentKey = keyValue;
                        limit = currentLimit;
                        if (currentLimit <= index) {
                            String value = new String(buffer).intern();
                            int finalLimit = limit;
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    strings7 = decoded;
                                    STRINGS = new String[]{"", "", "", "", "", "", "", "", "", "", ""};
                                    rClassCache = new HashMap<>();
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0007';
                                    offset = -1;
                                    break;
                            }
                            key = 62;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        checkDone = 0;
                        continue;
                    }
                    int currentKey = keyValue;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char[] out = target;
                        int slot = position;
                        int mixKey = currentKey;
                        char original = target[position];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 59;
                                break;
                            case 1:
                                salt = 69;
                                break;
                            case 2:
                                salt = 117;
                                break;
                            case 3:
                                salt = 114;
                                break;
                            case 4:
                                salt = 76;
                                break;
                            case 5:
                                salt = 60;
                                break;
                            default:
                                salt = 112;
                                break;
                        }
                        out[slot] = (char) (original ^ (mixKey ^ salt));
                        index++;
                        if (keyValue != 0) {
                            checkDone = 1;
                            break;
                        }
                        currentKey = keyValue;
                        target = buffer;
                        position = keyValue;
                    }
                }
            }
        }
    }/** Cache for isRClass. */
    private static Map<String, Boolean> rClassCache;
}
