package app.tree;

import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;

public class LocaleStrings {

    private static final String[] stringTable;

    private static Locale locale;
    private static String language;

    private static final Properties strings = new Properties();

    static {
        // The string table is stored in two packed parts; each chunk is XOR-decoded
        String[] table = new String[276];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001b';
        int pos = -1;
        int key = 76;
        boolean secondPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 76;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 51;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 23;
                    break;
                default:
                    mask = 99;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();

            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0002';
            pos = -1;
            key = 89;
            secondPart = true;
        }
        stringTable = table;

        // Setup default locale to match OS
        language = System.getProperty(stringTable[89], stringTable[27]);
        applyLocale();
    }

    public static String lookup(String key) {
        String value = strings.getProperty(key);
        if (value == null)
        {
                value = key;
        }
    
        return value;
    }

    public static void setLocale(String lang, String ctry) {
        locale = null;
        language = lang;
        if (ctry != null && ctry.length() > 0) {
            try {
                int pos = ctry.indexOf('_');
                locale = new Locale(ctry.substring(0, pos), ctry.substring(pos + 1));
            } catch (Exception e) {
                locale = new Locale(ctry, ctry);
            }
        }
        applyLocale();
    }

    private static void applyLocale() {
        if (language == null) {
            if (locale != null) {
                language = locale.getLanguage();
            }
            else {
                language = System.getProperty(stringTable[244], stringTable[189]);
            }
        }
        if (locale == null) {
            if (language.equalsIgnoreCase(stringTable[182])) {
                locale = new Locale(stringTable[232], stringTable[121]);
            }
            else if (language.equalsIgnoreCase(stringTable[176])) {
                locale = Locale.GERMAN;
            }
            else if (language.equalsIgnoreCase(stringTable[189])) {
                locale = Locale.UK;
            }
            else if (language.equalsIgnoreCase(stringTable[262])) {
                locale = new Locale(stringTable[274], stringTable[144]);
            }
            else if (language.equalsIgnoreCase(stringTable[234])) {
                locale = Locale.FRENCH;
            }
            else if (language.equalsIgnoreCase(stringTable[180])) {
                locale = new Locale(stringTable[191], stringTable[252]);
            }
            else if (language.equalsIgnoreCase(stringTable[227])) {
                locale = new Locale(stringTable[133], stringTable[67]);
            }
            else if (language.equalsIgnoreCase(stringTable[100])) {
                locale = Locale.ITALIAN;
            }
            else if (language.equalsIgnoreCase(stringTable[177])) {
                locale = new Locale(stringTable[146], stringTable[44]);
            }
            else if (language.equalsIgnoreCase(stringTable[126])) {
                locale = new Locale(stringTable[126], stringTable[127]);
            }
            else if (language.equalsIgnoreCase(stringTable[70])) {
                locale = new Locale(stringTable[58], stringTable[34]);
            }
            else {
                locale = Locale.US;
            }
        }
        Locale.setDefault(locale);
        JOptionPane.setDefaultLocale(locale);

        if (locale.getLanguage().equalsIgnoreCase(stringTable[35])) {
            loadStringsB();
        }
        else if (locale.getLanguage().equalsIgnoreCase(stringTable[189])) {
            loadStringsC();
        }
        else if (locale.getLanguage().equalsIgnoreCase(stringTable[274])) {
            loadStringsD();
        }
        else if (locale.getLanguage().equalsIgnoreCase(stringTable[169])) {
            loadStringsE();
        }
        else if (locale.getLanguage().equalsIgnoreCase(stringTable[60])) {
            loadStringsF();
        }
        else if (locale.getLanguage().equalsIgnoreCase(stringTable[133])) {
            loadStringsG();
        }
        else if (locale.getLanguage().equalsIgnoreCase(stringTable[145])) {
            loadStringsH();
        }
        else if (locale.getLanguage().equalsIgnoreCase(stringTable[146])) {
            loadStringsI();
        }
        else if (locale.getLanguage().equalsIgnoreCase(stringTable[126])) {
            loadStringsJ();
        }
        else if (locale.getLanguage().equalsIgnoreCase(stringTable[58])) {
            loadStringsK();
        }
        else {
            loadStringsC();
        }
    }

    private static void loadStringsB() {
        strings.put(stringTable[178], stringTable[86]);
        strings.put(stringTable[159], stringTable[212]);
        strings.put(stringTable[103], stringTable[139]);
        strings.put(stringTable[17], stringTable[214]);
        strings.put(stringTable[213], stringTable[254]);
        strings.put(stringTable[218], stringTable[147]);
        strings.put(stringTable[165], stringTable[263]);
        strings.put(stringTable[261], stringTable[20]);
        strings.put(stringTable[272], stringTable[90]);
        strings.put(stringTable[48], stringTable[33]);
        strings.put(stringTable[158], stringTable[275]);
        strings.put(stringTable[129], stringTable[172]);
        strings.put(stringTable[249], stringTable[170]);
        strings.put(stringTable[203], stringTable[5]);
        strings.put(stringTable[221], stringTable[205]);
        strings.put(stringTable[230], stringTable[114]);
        strings.put(stringTable[200], stringTable[185]);
        strings.put(stringTable[242], stringTable[11]);
        strings.put(stringTable[43], stringTable[101]);
        strings.put(stringTable[201], stringTable[30]);
    }

    private static void loadStringsC() {
        strings.put(stringTable[178], stringTable[66]);
        strings.put(stringTable[159], stringTable[159]);
        strings.put(stringTable[103], stringTable[80]);
        strings.put(stringTable[17], stringTable[194]);
        strings.put(stringTable[25], stringTable[9]);
        strings.put(stringTable[213], stringTable[202]);
        strings.put(stringTable[218], stringTable[119]);
        strings.put(stringTable[165], stringTable[175]);
        strings.put(stringTable[261], stringTable[26]);
        strings.put(stringTable[272], stringTable[116]);
        strings.put(stringTable[48], stringTable[33]);
        strings.put(stringTable[158], stringTable[247]);
        strings.put(stringTable[129], stringTable[172]);
        strings.put(stringTable[249], stringTable[187]);
        strings.put(stringTable[203], stringTable[77]);
        strings.put(stringTable[221], stringTable[163]);
        strings.put(stringTable[230], stringTable[114]);
        strings.put(stringTable[200], stringTable[185]);
        strings.put(stringTable[242], stringTable[11]);
        strings.put(stringTable[43], stringTable[101]);
        strings.put(stringTable[201], stringTable[22]);
        strings.put(stringTable[38], stringTable[38]);
        strings.put(stringTable[105], stringTable[105]);
        strings.put(stringTable[228], stringTable[228]);
        strings.put(stringTable[130], stringTable[264]);
    }

    private static void loadStringsD() {
        strings.put(stringTable[178], stringTable[208]);
        strings.put(stringTable[159], stringTable[13]);
        strings.put(stringTable[103], stringTable[37]);
        strings.put(stringTable[17], stringTable[226]);
        strings.put(stringTable[160], stringTable[118]);
        strings.put(stringTable[213], stringTable[18]);
        strings.put(stringTable[218], stringTable[215]);
        strings.put(stringTable[165], stringTable[224]);
        strings.put(stringTable[261], stringTable[273]);
        strings.put(stringTable[272], stringTable[134]);
        strings.put(stringTable[48], stringTable[167]);
        strings.put(stringTable[158], stringTable[237]);
        strings.put(stringTable[129], stringTable[82]);
        strings.put(stringTable[249], stringTable[21]);
        strings.put(stringTable[203], stringTable[271]);
        strings.put(stringTable[221], stringTable[233]);
        strings.put(stringTable[230], stringTable[239]);
        strings.put(stringTable[200], stringTable[151]);
        strings.put(stringTable[242], stringTable[40]);
        strings.put(stringTable[43], stringTable[6]);
        strings.put(stringTable[201], stringTable[96]);
        strings.put(stringTable[38], stringTable[238]);
        strings.put(stringTable[105], stringTable[105]);
        strings.put(stringTable[228], stringTable[24]);
        strings.put(stringTable[130], stringTable[196]);
    }

    private static void loadStringsE() {
        strings.put(stringTable[178], stringTable[108]);
        strings.put(stringTable[159], stringTable[159]);
        strings.put(stringTable[103], stringTable[268]);
        strings.put(stringTable[17], stringTable[186]);
        strings.put(stringTable[213], stringTable[135]);
        strings.put(stringTable[218], stringTable[117]);
        strings.put(stringTable[165], stringTable[190]);
        strings.put(stringTable[261], stringTable[173]);
        strings.put(stringTable[272], stringTable[219]);
        strings.put(stringTable[48], stringTable[33]);
        strings.put(stringTable[158], stringTable[49]);
        strings.put(stringTable[129], stringTable[172]);
        strings.put(stringTable[249], stringTable[152]);
        strings.put(stringTable[203], stringTable[45]);
        strings.put(stringTable[230], stringTable[114]);
        strings.put(stringTable[221], stringTable[209]);
        strings.put(stringTable[200], stringTable[185]);
        strings.put(stringTable[242], stringTable[11]);
        strings.put(stringTable[43], stringTable[101]);
        strings.put(stringTable[201], stringTable[15]);
    }

    private static void loadStringsF() {
        strings.put(stringTable[178], stringTable[156]);
        strings.put(stringTable[159], stringTable[255]);
        strings.put(stringTable[103], stringTable[240]);
        strings.put(stringTable[17], stringTable[63]);
        strings.put(stringTable[213], stringTable[41]);
        strings.put(stringTable[218], stringTable[125]);
        strings.put(stringTable[165], stringTable[206]);
        strings.put(stringTable[261], stringTable[216]);
        strings.put(stringTable[272], stringTable[198]);
        strings.put(stringTable[48], stringTable[33]);
        strings.put(stringTable[158], stringTable[246]);
        strings.put(stringTable[129], stringTable[172]);
        strings.put(stringTable[249], stringTable[223]);
        strings.put(stringTable[203], stringTable[184]);
        strings.put(stringTable[230], stringTable[114]);
        strings.put(stringTable[221], stringTable[217]);
        strings.put(stringTable[200], stringTable[185]);
        strings.put(stringTable[242], stringTable[11]);
        strings.put(stringTable[43], stringTable[101]);
        strings.put(stringTable[201], stringTable[15]);
    }

    private static void loadStringsG() {
        strings.put(stringTable[178], stringTable[55]);
        strings.put(stringTable[159], stringTable[131]);
        strings.put(stringTable[103], stringTable[97]);
        strings.put(stringTable[17], stringTable[258]);
        strings.put(stringTable[213], stringTable[1]);
        strings.put(stringTable[218], stringTable[16]);
        strings.put(stringTable[165], stringTable[76]);
        strings.put(stringTable[261], stringTable[68]);
        strings.put(stringTable[272], stringTable[28]);
        strings.put(stringTable[48], stringTable[33]);
        strings.put(stringTable[158], stringTable[222]);
        strings.put(stringTable[129], stringTable[172]);
        strings.put(stringTable[249], stringTable[204]);
        strings.put(stringTable[203], stringTable[84]);
        strings.put(stringTable[230], stringTable[114]);
        strings.put(stringTable[221], stringTable[192]);
        strings.put(stringTable[200], stringTable[185]);
        strings.put(stringTable[242], stringTable[11]);
        strings.put(stringTable[43], stringTable[101]);
        strings.put(stringTable[201], stringTable[15]);
    }

    private static void loadStringsH() {
        strings.put(stringTable[178], stringTable[91]);
        strings.put(stringTable[159], stringTable[199]);
        strings.put(stringTable[103], stringTable[95]);
        strings.put(stringTable[17], stringTable[155]);
        strings.put(stringTable[213], stringTable[3]);
        strings.put(stringTable[218], stringTable[236]);
        strings.put(stringTable[165], stringTable[253]);
        strings.put(stringTable[261], stringTable[243]);
        strings.put(stringTable[272], stringTable[104]);
        strings.put(stringTable[48], stringTable[136]);
        strings.put(stringTable[158], stringTable[88]);
        strings.put(stringTable[129], stringTable[265]);
        strings.put(stringTable[249], stringTable[241]);
        strings.put(stringTable[203], stringTable[203]);
        strings.put(stringTable[221], stringTable[85]);
        strings.put(stringTable[230], stringTable[73]);
        strings.put(stringTable[200], stringTable[124]);
        strings.put(stringTable[242], stringTable[62]);
        strings.put(stringTable[43], stringTable[157]);
        strings.put(stringTable[201], stringTable[79]);
        strings.put(stringTable[210], stringTable[74]);
        strings.put(stringTable[250], stringTable[19]);
        strings.put(stringTable[154], stringTable[132]);
        strings.put(stringTable[2], stringTable[142]);
    }

    private static void loadStringsI() {
        strings.put(stringTable[178], stringTable[69]);
        strings.put(stringTable[159], stringTable[72]);
        strings.put(stringTable[103], stringTable[83]);
        strings.put(stringTable[17], stringTable[92]);
        strings.put(stringTable[25], stringTable[164]);
        strings.put(stringTable[213], stringTable[161]);
        strings.put(stringTable[218], stringTable[31]);
        strings.put(stringTable[165], stringTable[122]);
        strings.put(stringTable[261], stringTable[137]);
        strings.put(stringTable[272], stringTable[75]);
        strings.put(stringTable[48], stringTable[33]);
        strings.put(stringTable[158], stringTable[109]);
        strings.put(stringTable[129], stringTable[172]);
        strings.put(stringTable[249], stringTable[251]);
        strings.put(stringTable[203], stringTable[112]);
        strings.put(stringTable[230], stringTable[114]);
        strings.put(stringTable[221], stringTable[150]);
        strings.put(stringTable[200], stringTable[185]);
        strings.put(stringTable[242], stringTable[11]);
        strings.put(stringTable[43], stringTable[101]);
        strings.put(stringTable[201], stringTable[15]);
    }

    private static void loadStringsJ() {
        if ( locale.getCountry().equalsIgnoreCase(stringTable[42]) ) {
            strings.put(stringTable[178], stringTable[235]);
            strings.put(stringTable[159], stringTable[32]);
            strings.put(stringTable[103], stringTable[179]);
            strings.put(stringTable[17], stringTable[120]);
            strings.put(stringTable[213], stringTable[128]);
            strings.put(stringTable[218], stringTable[56]);
            strings.put(stringTable[165], stringTable[12]);
            strings.put(stringTable[261], stringTable[98]);
            strings.put(stringTable[272], stringTable[269]);
            strings.put(stringTable[48], stringTable[33]);
            strings.put(stringTable[158], stringTable[93]);
            strings.put(stringTable[129], stringTable[172]);
            strings.put(stringTable[249], stringTable[78]);
            strings.put(stringTable[203], stringTable[211]);
            strings.put(stringTable[230], stringTable[220]);
            strings.put(stringTable[221], stringTable[207]);
            strings.put(stringTable[200], stringTable[197]);
            strings.put(stringTable[242], stringTable[260]);
            strings.put(stringTable[43], stringTable[148]);
            strings.put(stringTable[201], stringTable[225]);
        } else {
            strings.put(stringTable[178], stringTable[266]);
            strings.put(stringTable[159], stringTable[259]);
            strings.put(stringTable[103], stringTable[138]);
            strings.put(stringTable[17], stringTable[36]);
            strings.put(stringTable[213], stringTable[57]);
            strings.put(stringTable[218], stringTable[0]);
            strings.put(stringTable[165], stringTable[248]);
            strings.put(stringTable[261], stringTable[162]);
            strings.put(stringTable[272], stringTable[71]);
            strings.put(stringTable[48], stringTable[33]);
            strings.put(stringTable[158], stringTable[229]);
            strings.put(stringTable[129], stringTable[172]);
            strings.put(stringTable[249], stringTable[181]);
            strings.put(stringTable[203], stringTable[211]);
            strings.put(stringTable[230], stringTable[153]);
            strings.put(stringTable[221], stringTable[51]);
            strings.put(stringTable[200], stringTable[14]);
            strings.put(stringTable[242], stringTable[81]);
            strings.put(stringTable[43], stringTable[256]);
            strings.put(stringTable[201], stringTable[193]);
        }

        strings.put(stringTable[38], stringTable[257]);
        strings.put(stringTable[105], stringTable[87]);
        strings.put(stringTable[228], stringTable[107]);
        strings.put(stringTable[130], stringTable[270]);
    }

    private static void loadStringsK() {
        strings.put(stringTable[59], stringTable[65]);
        strings.put(stringTable[53], stringTable[54]);
        strings.put(stringTable[140], stringTable[141]);
        strings.put(stringTable[168], stringTable[64]);
        strings.put(stringTable[47], stringTable[110]);
        strings.put(stringTable[10], stringTable[267]);
        strings.put(stringTable[143], stringTable[8]);
        strings.put(stringTable[166], stringTable[7]);
        strings.put(stringTable[50], stringTable[183]);
        strings.put(stringTable[4], stringTable[29]);
        strings.put(stringTable[188], stringTable[149]);
        strings.put(stringTable[23], stringTable[245]);
        strings.put(stringTable[39], stringTable[171]);
        strings.put(stringTable[106], stringTable[113]);
        strings.put(stringTable[52], stringTable[115]);
        strings.put(stringTable[46], stringTable[174]);
        strings.put(stringTable[231], stringTable[111]);
        strings.put(stringTable[195], stringTable[94]);
        strings.put(stringTable[123], stringTable[102]);
        strings.put(stringTable[99], stringTable[61]);
    }

    public static String getLanguage() {
        return language;
    }

    public static Locale getLocale() {
        return locale;
    }

    public static String lookup(int resID) {
        return lookup(String.valueOf(resID));
    }
}
