/*
 * Sends each log event to up to three output targets that are taken from the project once at
 * construction; any target may be null and is then skipped. The primary target gets one dedicated
 * print call per event, while the two writer targets receive string writes, array starts, flushes
 * and closes. Several methods read ProjectContext2.getNames() first, and when it returns null
 * their writer loops stop after the first pass.
 */
package app.tree;

import java.util.Iterator;
import java.util.List;

class MultiLogger {
    /**
     * All three targets are fixed at construction and may each be null, so every method checks
     * each one before using it.
     */
    private final BoardPrinter primary;
    private final ReportWriter4 secondary;
    private final ReportWriter3 tertiary;

    public MultiLogger(ProjectContext2 project) {
        this.primary = project.getPrimary();
        this.secondary = project.getSecondary();
        this.tertiary = project.getTertiary();
    }

    public void close() {
        if (this.primary != null) this.primary.printSeparator();
    }

    public void setDepth(int maxDepth) {
        if (this.primary != null) this.primary.printRows(maxDepth);
    }

    public void write(String label) {
        if (this.primary != null) this.primary.printTitle(label);
        if (this.secondary != null) this.secondary.writeString(label);
        if (this.tertiary != null) this.tertiary.writeString(label);
    }

    /**
     * The primary target receives the whole list at once through printTree, and each writer target
     * instead walks the nodes through writeEntry.
     */
    public void writeAll(List<TreeNode> nodes) {
        String[] memo = ProjectContext2.getNames();
        if (this.primary != null) this.primary.printTree(nodes);
        secondaryBlock:
        if (this.secondary != null) {
            for (TreeNode n : nodes) {
                // writeEntry also prints to the primary target and writes to the tertiary one, so
                // with every target present each node reaches them from both loops.
                writeEntry(n);
                if (memo == null) break secondaryBlock;
            }
            // finish prints a footer and closes both writers, so it can run once for each writer
            // branch.
            finish();
        }
        if (this.tertiary != null) {
            for (TreeNode n2 : nodes) {
                writeEntry(n2);
                if (memo == null) return;
                if (memo == null) break;
            }
            finish();
        }
    }

    public void writeEntry(TreeNode entry) {
        String[] memo = ProjectContext2.getNames();
        if (this.primary != null) this.primary.printNode(entry);
        String txt;
        secondaryBlock:
        if (this.secondary != null) {
            // A node whose children are null is written as its own label; when getNames returned a
            // non-null value this branch ends there.
            if (entry.getChildren() == null) {
                this.secondary.writeString(entry.getLabel());
                if (memo != null) break secondaryBlock;
            }
            txt = "";
            Iterator it = entry.getChildren().iterator();
            while (it.hasNext()) {
                // Child labels are joined with no separator, so children labelled "a" and "b" give
                // "ab".
                txt = txt + ((TreeNode) it.next()).getLabel();
                if (memo == null) break secondaryBlock;
            }
            this.secondary.writeString(txt);
        }
        if (this.tertiary != null) {
            if (entry.getChildren() == null) {
                this.tertiary.writeString(entry.getLabel());
                if (memo != null) return;
            }
            txt = "";
            for (TreeNode n : entry.getChildren()) {
                txt = txt + n.getLabel();
                if (memo == null) return;
                if (memo == null) break;
            }
            this.tertiary.writeString(txt);
        }
    }

    public void finish() {
        if (this.primary != null) this.primary.printFooter();
        if (this.secondary != null) this.secondary.close();
        if (this.tertiary != null) this.tertiary.close();
    }

    public void breakLine() {
        if (this.primary != null) this.primary.printBreak();
    }

    public void closeAll() {
        if (this.primary != null) this.primary.printClosing();
        if (this.secondary != null) this.secondary.close();
        if (this.tertiary != null) this.tertiary.close();
    }

    public void startGroup(String label) {
        if (this.primary != null) this.primary.printHeading(label);
        // writeString returns an object that is closed right away, so each label goes out as a
        // single closed write.
        if (this.secondary != null) this.secondary.writeString(label).close();
        if (this.tertiary != null) this.tertiary.writeString(label).close();
    }

    public void beginSection(String label) {
        if (this.primary != null) this.primary.printNote(label);
        if (this.secondary != null) this.secondary.writeString(label).close();
        if (this.tertiary != null) this.tertiary.writeString(label).close();
    }

    public void repeatWrite(double count, String label) {
        String[] memo = ProjectContext2.getNames();
        if (this.primary != null) this.primary.printScaled(count, label);
        if (this.secondary != null) {
            secondaryLoop: {
                // The loop compares an int counter with a double, so a count of 2.5 runs for i =
                // 0, 1 and 2, which makes three beginArray calls. A null getNames result skips the
                // label write, but the writer is still closed.
                for (int i = 0; i < count; ++i) {
                    this.secondary.beginArray();
                    if (memo == null) break secondaryLoop;
                }
                this.secondary.writeString(label);
            }
            this.secondary.close();
        }
        if (this.tertiary != null) {
            tertiaryLoop: {
                for (int j = 0; j < count; ++j) {
                    this.tertiary.beginArray();
                    if (memo == null) break tertiaryLoop;
                }
                this.tertiary.writeString(label);
            }
            this.tertiary.close();
        }
    }

    void suspend() {
        if (this.primary != null) this.primary.begin();
    }

    public void resume() {
        if (this.primary != null) this.primary.end();
    }

    public void writeRepeated(int count, String label) {
        String[] memo = ProjectContext2.getNames();
        if (this.primary != null) this.primary.printIndexed(count, label);
        if (this.secondary != null) {
            secondaryLoop: {
                // A zero or negative count starts no arrays; the label is written and the writer
                // closed in either case.
                for (int i = 0; i < count; ++i) {
                    this.secondary.beginArray();
                    if (memo == null) break secondaryLoop;
                }
                this.secondary.writeString(label);
            }
            this.secondary.close();
        }
        if (this.tertiary != null) {
            tertiaryLoop: {
                for (int j = 0; j < count; ++j) {
                    this.tertiary.beginArray();
                    if (memo == null) break tertiaryLoop;
                }
                this.tertiary.writeString(label);
            }
            this.tertiary.close();
        }
    }

    public void writeRange(int start, int count, String name, String desc) {
        String[] memo = ProjectContext2.getNames();
        if (this.primary != null) this.primary.printRow(start, count, name, desc);
        if (this.secondary != null) {
            secondaryLoop: {
                // The number of arrays opened is start + count, so start 2 with count 3 opens
                // five; an int sum that overflows to a negative value opens none.
                for (int i = 0; i < start + count; ++i) {
                    this.secondary.beginArray();
                    if (memo == null) break secondaryLoop;
                }
                this.secondary.writeString(desc);
            }
            this.secondary.close();
        }
        if (this.tertiary != null) {
            tertiaryLoop: {
                for (int j = 0; j < start + count; ++j) {
                    this.tertiary.beginArray();
                    if (memo == null) break tertiaryLoop;
                }
                this.tertiary.writeString(desc);
            }
            this.tertiary.close();
        }
    }

    public void writeLines(ReportQuery query, List<String> lines) {
        String[] memo = ProjectContext2.getNames();
        if (this.primary != null) this.primary.printGrid(query, lines);
        secondaryBlock:
        if (this.secondary != null) {
            for (final String s : lines) {
                final String line = s;
                this.secondary.writeString(line);
                if (memo == null) break secondaryBlock;
            }
            this.secondary.close();
        }
        if (this.tertiary != null) {
            for (final String s2 : lines) {
                final String line2 = s2;
                this.tertiary.writeString(line2);
                if (memo == null) return;
                if (memo == null) break;
            }
            this.tertiary.close();
        }
    }

    public void writeSecondary(String value) {
        String[] memo = ProjectContext2.getNames();
        if (this.primary != null) this.primary.printText(value);
        if (this.secondary != null) {
            // Inside a value, the text is written as a name instead; when getNames returned a
            // non-null value, the string write after it is skipped.
            if (this.secondary.isInValue()) {
                this.secondary.writeName(value);
                if (memo != null) return;
            }
            this.secondary.writeString(value);
        }
    }

    void writeAllTargets(String text) {
        if (this.primary != null) this.primary.printLabel(text);
        // writeSecondary only reaches the primary and secondary targets, so the tertiary branch
        // repeats those two writes and the tertiary writer gets nothing from this method.
        if (this.secondary != null) writeSecondary(text);
        if (this.tertiary != null) writeSecondary(text);
    }

    void commit() {
        if (this.primary != null) this.primary.printPrompt();
        // Ends the current array on each writer, which pairs with the beginArray calls made by the
        // repeat and range methods.
        if (this.secondary != null) this.secondary.endArray();
        if (this.tertiary != null) this.tertiary.endArray();
    }

    void rollback() {
        if (this.primary != null) this.primary.printRule();
        // Flushes the writers without closing them, so they can keep receiving writes afterwards.
        if (this.secondary != null) this.secondary.flush();
        if (this.tertiary != null) this.tertiary.flush();
    }
}
