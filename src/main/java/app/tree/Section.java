/*
 * Keeps named entries in four parallel lists, where index i in names, titles, choices and
 * constraints describes the same entry. Both constructors and addEntry append to all four lists
 * together so they stay aligned. Lookups scan names in order and match them ignoring case. Each
 * entry holds an ordered list of choices and a map from each choice to its Score. DefinitionFile
 * fills a section row by row, and DefinitionRegistry merges sections through addEntries.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Section {
    private final List<String> names;
    private final List<String> titles;
    private final List<List<String>> choices;
    private final List<Map<String,Score>> constraints;

    public Section() {
        names = new ArrayList<>();
        titles = new ArrayList<>();
        choices = new ArrayList<>();
        constraints = new ArrayList<>();
    }

    /**
     * Each array supplies a name at index 0 and a title at index 1, so it needs at least two
     * elements; every entry starts with no choices.
     */
    public Section(List<String[]> rows) {
        names = new ArrayList<>();
        titles = new ArrayList<>();
        choices = new ArrayList<>();
        constraints = new ArrayList<>();
        for (String[] strings : rows) {
            names.add(strings[0]);
            titles.add(strings[1]);
            choices.add(new ArrayList<String>());
            constraints.add(new HashMap<String, Score>());
        }
    }
    
    /**
     * Each choice takes its Score from the map by its own text; a choice absent from the map is
     * stored with a null Score.
     */
    public void addEntries(String name, String title, List<String> choices,
            Map<String,Score> constraints) {
        if (name == null || name.isEmpty()) {
            return;
        }
        for (String choice : choices) {
            Score score = constraints.get(choice);
            addEntry(name, title, choice, score);
        }
    }
    
    public void addEntry(String name, String title, String choice, 
            Score constraint) {
        if (name == null || name.isEmpty()) {
            return;
        }
        // A name that matches an existing one ignoring case, e.g. "Size" against "size", adds the
        // choice to that entry and keeps the entry's first title, ignoring the new one.
        boolean exists = false;
        for (int i = 0; i < names.size(); i++) {
            String existing = names.get(i);
            if (name.equalsIgnoreCase(existing)) {
                exists = true;
                // The list keeps duplicate choices, but the map keeps only the last Score given
                // for the same choice.
                choices.get(i).add(choice);
                constraints.get(i).put(choice, constraint);
                break;
            }
        }
        if (!exists) {
            names.add(name);
            titles.add(title);
            List<String> choiceList = new ArrayList<>();
            choiceList.add(choice);
            choices.add(choiceList);
            Map<String,Score> scoreMap = new HashMap<>();
            scoreMap.put(choice, constraint);
            constraints.add(scoreMap);
        }
    }
    
    /**
     * Returns the internal list, so callers see entries added later.
     */
    public List<String> getNames() {
        return names;
    }
    
    public String getTitle(String name) {
        String text = "";
        for (int i = 0; i < names.size(); i++) {
            if (name.equalsIgnoreCase(names.get(i))) {
                text = titles.get(i);
                if (text == null) {
                    text = "";
                }
                break;
            }
        }
        return text;
    }
    
    /**
     * Returns an empty unmodifiable list when no name matches; otherwise the entry's own list.
     */
    public List<String> getChoices(String name) {
        List<String> list = Collections.EMPTY_LIST;
        for (int i = 0; i < names.size(); i++) {
            if (name.equalsIgnoreCase(names.get(i))) {
                list = choices.get(i);
                if (list == null) {
                    list = Collections.EMPTY_LIST;
                }
                break;
            }
        }
        return list;
    }

    public Map<String,Score> getConstraints(String name) {
        Map<String,Score> map = Collections.EMPTY_MAP;
        for (int i = 0; i < names.size(); i++) {
            if (name.equalsIgnoreCase(names.get(i))) {
                map = constraints.get(i);
                if (map == null) {
                    map = Collections.EMPTY_MAP;
                }
                break;
            }
        }
        return map;
    }

    /**
     * Falls back to Score.ANY when no entry has the name and when the entry has no Score, or a
     * null one, for the choice.
     */
    public Score getConstraint(String name, String choice) {
        Score score = Score.ANY;
        for (int i = 0; i < names.size(); i++) {
            if (name.equalsIgnoreCase(names.get(i))) {
                Map<String,Score> map = constraints.get(i);
                if (map == null) {
                    score = Score.ANY;
                } else {
                    Score map_score = map.get(choice);
                    if (map_score == null) {
                        map_score = Score.ANY;
                    }
                    score = map_score;
                }
                break;
            }
        }
        return score;
    }
}
