package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefinitionRegistry {

    private static final Map<String,Section> sections;
    private static final String[] keys;
    static {
        // decode the packed string table
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = '\u0004';
        int key = 15;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0003';
            pos = -1;
            key = 116;
            lastPart = true;
        }
        keys = decoded;
        sections = new HashMap<>();
    }

    
    public static void loadFile(File file) {
        if (file == null) {
            return;
        }
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            ErrorDialogs.showFileMessage(keys[6], file);
            return;
        }
        // load document
        if (file.getName().endsWith(keys[7])) {
            loadDocument(file);
        }
    }

    private static void loadDocument(File file) {
        try {
            Node document = HtmlParser.parse(file);
            if (document == null) {
                return;
            }

            List<Node> definitionNodes = document.childElementsByName(keys[5]);
            for (Node definitionNode : definitionNodes) {
                List<Node> tableNodes = definitionNode.childElementsByName(keys[3]);
                for (Node tableNode : tableNodes) {
                    boolean hidden = tableNode.getBoolAttributeOr(keys[4], false);
                    if (hidden) {
                        continue;
                    }
                    String title = readAttribute(tableNode, keys[9]);
                    if (title == null || title.isEmpty()) {
                        continue;
                    }
                    String group = readAttribute(tableNode, keys[1]);
                    if (group == null) {
                        group = "";
                    }

                    KeyedArrays<String,String[]> rows = readColumnHeaders(tableNode);

                    String fileName = readAttribute(tableNode, keys[0]);
                    if (fileName == null || fileName.isEmpty()) {
                        continue;
                    }
                    File tableFile = new File(file.getParentFile(), fileName);

                    DefinitionFile definitionFile = DefinitionFile.parse(tableFile, rows);
                    register(title, group, definitionFile);
                }
            }
        } catch(IOException ex) {
            ErrorDialogs.reportException(keys[3], ex);
        } catch(ParseException2 ex) {
            ErrorDialogs.reportException(keys[3], ex);
        } catch(Exception ex) {
            ErrorDialogs.reportError(keys[3], (Throwable) ex);
        }
    }

    private static KeyedArrays<String,String[]> readColumnHeaders(Node node) {
        KeyedArrays<String,String[]> map = new KeyedArrays<>();
        List<Node> usageColumns = node.childElementsByName(keys[2]);
        for (Node usageColumn : usageColumns) {
            String numString = usageColumn.getAttribute(keys[8]);
            if (numString != null && !numString.isEmpty()) {
                String[] tokens = StringChecks.split(usageColumn.outerHtml());
                if (tokens[0].isEmpty() || tokens[1].isEmpty()) {
                    continue;
                }
                map.put(numString, tokens);
            }
        }
        return map;
    }

    private static String readAttribute(Node tableNode, String attribute) {
        Node node = tableNode.firstElementByName(attribute);
        return node.outerHtml();
    }

    public static void register(String tableUsage, String group, DefinitionFile definitionFile) {
        if (definitionFile == null) {
            return;
        }
        Set<String> sectionNames = definitionFile.getSectionNames();
        for (String sectionName : sectionNames) {
            Section section = sections.get(sectionName);
            if (section == null) {
                section = new Section();
                sections.put(sectionName, section);
            }
            List<String> columnNames = definitionFile.getColumnNames(sectionName);
            for (String columnName : columnNames) {
                String columnTitle = definitionFile.getValue(sectionName, columnName);
                List<String> columnChoices = definitionFile.getValues(sectionName, columnName);
                Map<String,Score> constraints = definitionFile.getConstraintMap(sectionName, columnName);
                section.addEntries(columnName, columnTitle, columnChoices, constraints);
            }
        }
    }

    public static List<String> getColumnNames(String tableName) {
        try {
            Section section = sections.get(tableName);
            return section.getNames();
        } catch(Exception ex) {
            return Collections.EMPTY_LIST;
        }
    }

    public static String getValue(String tableName, String column) {
        try {
            if (tableName == null || tableName.isEmpty()) {
                return "";
            }
            if (column == null || column.isEmpty()) {
                return "";
            }
            Section section = sections.get(tableName);
            return section.getTitle(column);
        } catch(Exception ex) {
            return "";
        }
    }

    public static List<String> getValues(String tableName, String column) {
        try {
            if (tableName == null || tableName.isEmpty()) {
                return Collections.EMPTY_LIST;
            }
            if (column == null || column.isEmpty()) {
                return getColumnNames(tableName);
            }
            Section section = sections.get(tableName);
            return section.getChoices(column);
        } catch(Exception ex) {
            return Collections.EMPTY_LIST;
        }
    }
    
    public static boolean hasSection(String name) {
        return sections.get(name) != null;
    }
    
    public static Section getSection(String name) {
        return sections.get(name);
    }

}
