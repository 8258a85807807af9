/*
 * Sorts file candidates by their index, highest first.
 */
package app.tree;

import java.util.Comparator;

/**
 * Orders candidates by descending index.
 */
class WeightComparator implements Comparator<FileCandidate> {

    private WeightComparator() {
    }

    @Override
    public int compare(FileCandidate first, FileCandidate second) {
        // For indexes 5 and 2 this gives 2 - 5 = -3, so 5 sorts first.
        return FileCandidate.getIndex(second) - FileCandidate.getIndex(first);
    }

    WeightComparator(ComparatorTag tag) {
        this();
    }

}
