/*
 * Holds one level of the parse stack: a node name, its dotted path, an optional value and an
 * attribute map that ParseContext reads and writes for the top frame.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

class Frame2 {

    final ParseContext owner;
    String               name;
    String               path;
    Object               value;

    Frame2 (ParseContext owner) {
        this.owner      = owner;
        this.attributes = new HashMap();
        this.name       = "";
        this.path       = "";
    }

    Frame2 (ParseContext owner, Frame2 parent, String name) {

        int[] marks = ParseContext.getMarks();

        this.owner      = owner;
        this.attributes = new HashMap();
        this.name       = name;

        if (parent == null) {
            this.path  = name;

            if (marks == null) {
                return;
            }

            Messages.setWords(new String[3]);
        }

        // A child's path is the parent's path, a dot, then the name; for example, parent html.body
        // and name div give html.body.div.
        this.path  = parent.path + "." + name;
    }

    Map<String, Object> attributes;
}
