package app.tree;

import java.io.File;

/**
 * Per-file parse cursor: line counter, section mode and current header pair.
 */
class LoadState {
    File file;
    int lineNumber;
    int mode;
    String key;
    String value;

    LoadState(File file) {
        this.file = file;
    }
}
