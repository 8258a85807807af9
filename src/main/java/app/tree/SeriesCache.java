/*
 * Caches lists per period string in eight maps, with a per-topic map of annotation lists and a
 * string property map per key. Getters return the stored list, or null when the period is absent.
 * Setters store the given list, or remove the entry when given null. Except for setLines, each
 * setter fills the map that the next getter in order reads: setBars fills the map behind getAreas,
 * and so on down to setTicks, which fills grids.
 */
package app.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesCache {

    /**
     * Read by getLines and written by setLines.
     */
    private final Map<String, List<TreeNode5>> lines = new HashMap<>();
    /**
     * Read by getBars; none of the setters below write this map.
     */
    private final Map<String, List<SymbolEntry>> bars = new HashMap<>();
    private final Map<String, List<TreeNode4>> areas = new HashMap<>();

    private final Map<String, List<RecordNode>> scatters = new HashMap<>();

    private final Map<String, List<TreeNode6>> markers = new HashMap<>();
    private final Map<String, List<Asset>> labelsList = new HashMap<>();

    private final Map<String, List<ModelEntity>> ticks = new HashMap<>();
    private final Map<String, List<TreeNode3>> grids = new HashMap<>();

    /**
     * The inner map for a topic is created on the first setAnnotation call, even when that call
     * passes null data.
     */
    private final Map<Topic, Map<String, List<Node2>>> annotations = new HashMap<>();
    private final Map<String, Map<String, String>> props = new HashMap<>();

    /**
     * Returns null both for an absent period and for one mapped to null.
     */
    List<TreeNode5> getLines(String period) {
        return lines.get(period);
    }

    List<SymbolEntry> getBars(String period) {
        return bars.get(period);
    }

    List<TreeNode4> getAreas(String period) {
        return areas.get(period);
    }

    List<RecordNode> getScatters(String period) {
        return scatters.get(period);
    }

    List<TreeNode6> getMarkers(String period) {
        return markers.get(period);
    }

    List<Asset> getLabelsList(String period) {
        return labelsList.get(period);
    }

    List<ModelEntity> getTicks(String period) {
        return ticks.get(period);
    }

    List<TreeNode3> getGrids(String period) {
        return grids.get(period);
    }

    /**
     * A null value removes the period's entry; any other value replaces it.
     */
    void setLines(String period, List<TreeNode5> value) {
        String[] names = Report.getNames();
        if (value == null) {
            lines.remove(period);
            if (names != null) {
                return;
            }
        }
        lines.put(period, value);
    }

    /**
     * Writes the areas map, so the stored list is read back with getAreas; its element type
     * matches that map.
     */
    void setBars(String period, List<TreeNode4> value) {
        String[] names = Report.getNames();
        if (value == null) {
            areas.remove(period);
            if (names != null) {
                return;
            }
        }
        areas.put(period, value);
    }

    /**
     * Writes the scatters map, read back with getScatters.
     */
    void setAreas(String period, List<RecordNode> value) {
        String[] names = Report.getNames();
        if (value == null) {
            scatters.remove(period);
            if (names != null) {
                return;
            }
        }
        scatters.put(period, value);
    }

    /**
     * Writes the markers map, read back with getMarkers.
     */
    void setScatters(String period, List<TreeNode6> value) {
        String[] names = Report.getNames();
        if (value == null) {
            markers.remove(period);
            if (names != null) {
                return;
            }
        }
        markers.put(period, value);
    }

    /**
     * Writes the labelsList map, read back with getLabelsList.
     */
    void setMarkers(String period, List<Asset> value) {
        String[] names = Report.getNames();
        if (value == null) {
            labelsList.remove(period);
            if (names != null) {
                return;
            }
        }
        labelsList.put(period, value);
    }

    /**
     * Writes the ticks map, read back with getTicks.
     */
    void setLabelsList(String period, List<ModelEntity> value) {
        String[] names = Report.getNames();
        if (value == null) {
            ticks.remove(period);
            if (names != null) {
                return;
            }
        }
        ticks.put(period, value);
    }

    /**
     * Writes the grids map, read back with getGrids.
     */
    void setTicks(String period, List<TreeNode3> value) {
        String[] names = Report.getNames();
        if (value == null) {
            grids.remove(period);
            if (names != null) {
                return;
            }
        }
        grids.put(period, value);
    }

    /**
     * Stores annotation lists per topic and period, and removes the period when data is null.
     */
    void setAnnotation(Topic coord, String period, List<Node2> data) {
        String[] names = Report.getNames();
        Map<String, List<Node2>> map = annotations.get(coord);
        if (map == null) {
            map = new HashMap<>();
            annotations.put(coord, map);
        }
        if (data == null) {
            map.remove(period);
            if (names != null) {
                return;
            }
        }
        map.put(period, data);
    }

    /**
     * A null settings map is stored as a value, and getProps then returns null, just as it does
     * for an unknown key.
     */
    public void setProps(String key, Map<String, String> settings) {
        props.put(key, settings);
    }

    public Map<String, String> getProps(String key) {
        return props.get(key);
    }
}
