package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefinitionFile {
    private final Map<String,Section> sections;
    private static final String[] keys;

    static {
        // decode the packed string table
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0005';
        int key = 63;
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
                        mask = 105;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 124;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 45;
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
            chunkLength = '\u0004';
            pos = -1;
            key = 96;
            lastPart = true;
        }
        keys = decoded;
    }

    public DefinitionFile() {
        this.sections = new HashMap<>();
    }

    public static DefinitionFile parse(File file, KeyedArrays<String,String[]> index) throws IOException {
        if (file == null) {
            return null;
        }
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            ErrorDialogs.showFileMessage(keys[1], file);
            return null;
        }
        DefinitionFile definitionFile = new DefinitionFile();
        if (file.getName().toLowerCase().endsWith(keys[0])) {
            try {
                ZipBundle zip = ZipBundle.openFile(file);
                List<NodeTree> tables = zip.getEntries();
                for (NodeTree table : tables) {
                    readTable(definitionFile, table, index);
                }
            } catch(Exception ex) {
                ErrorDialogs.reportException(file.getName(), ex);
            }
        }
        return definitionFile;
    }

    private static void readTable(
            DefinitionFile definitionFile,
            NodeTree table,
            KeyedArrays<String,String[]> definitionTags ) {
        Iterator<Byte64Array> rowIterator = table.iterator2();
        // first line must be a header
        Byte64Array header = rowIterator.next();
        if (header == null) {
            return;
        }
        Map<Integer,String> tags = new HashMap<>();
        Map<Integer,String> sections = new HashMap<>();
        for (int i = 0; i < header.size(); i++) {
            String cell = header.get(i);
            if (cell != null && !cell.isEmpty()) {
                if (cell.startsWith(keys[4])) {
                    tags.put(i, cell.substring(3));
                }
                if (cell.startsWith(keys[3])) {
                    sections.put(i, cell.substring(4));
                }
            }
        }
        // no tags or no sections; cannot continue
        if (tags.isEmpty() || sections.isEmpty()) {
            return;
        }
        while (rowIterator.hasNext()) {
            Byte64Array row = rowIterator.next();
            readRow(definitionFile, row, sections, tags, definitionTags);
        }
    }

    private static void readRow(
            DefinitionFile definitionFile,
            Byte64Array row,
            Map<Integer,String> sections,
            Map<Integer,String> tags,
            KeyedArrays<String,String[]> definitionTags) {
        // collect the tag columns that have a value in this row
        List<String> values = new ArrayList<>();
        Map<String,Score> constraints = new HashMap<>();
        String pointer;
        String cell;
        for (int i = 0; i < row.size(); i++) {
            cell = row.get(i);
            if (cell != null && !cell.isEmpty()
                    && tags.get(i) != null) {
                pointer = tags.get(i);
                if (definitionTags.get(pointer)!= null) {
                    pointer = definitionTags.get(pointer)[0];
                }
                values.add(pointer);
                Score score = Score.fromText(cell);
                constraints.put(pointer, score);
            }
        }
        // every section column adds its cell as a choice to that section
        for (int index = 0; index < row.size(); index++) {
            cell = row.get(index);
            String section = sections.get(index);
            if (section != null) {
                definitionFile.addSection(sections.get(index), definitionTags.values(), cell,
                        values, constraints);
            }
        }
    }
    
    private void addSection(String name, List<String[]> columns, String choiceName,
                List<String> pointerNames, Map<String,Score> constraints) {
        if (pointerNames == null || pointerNames.isEmpty()) {
            return;
        }
        if (!sameKeys(pointerNames, constraints.keySet())) {
            DebugLog.warn(keys[2]);
        }
        Section section = sections.get(name);
        if (section == null) {
            section = new Section(columns);
            sections.put(name, section);
        }
        for (String pointerName : pointerNames) {
            String title = "";
            section.addEntry(pointerName, title, choiceName, constraints.get(pointerName));
        }
    }
    
    public Set<String> getSectionNames() {
        return sections.keySet();
    }
    
    public List<String> getColumnNames(String name) {
        if (name == null || name.isEmpty()) {
            return Collections.EMPTY_LIST;
        } else {
            Section section = sections.get(name);
            return section.getNames();
        }
    }
    
    public String getValue(String name, String column) {
        Section section = sections.get(name);
        return section.getTitle(column);
    }
    
    public List<String> getValues(String name, String column) {
        Section section = sections.get(name);
        return section.getChoices(column);
    }
    
    public Map<String,Score> getConstraintMap(String name, String column) {
        Section section = sections.get(name);
        return section.getConstraints(column);
    }
    
    private boolean sameKeys(List<String> collectionA, Set<String> collectionB) {
        if (collectionA == null || collectionB == null) {
            return false;
        }
        if (collectionA.size() != collectionB.size()) {
            return false;
        }
        for (String a_item : collectionA) {
            if (!collectionB.contains(a_item)) {
                return false;
            }
        }
        return true;
    }
}
