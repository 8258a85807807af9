/*
 * Pairs a value with an optional icon and display text; toString prefers the text and falls back
 * to the value's own text.
 */
package app.tree;

import javax.swing.Icon;

public class LabeledValue2 {

    private Object value;
    private Icon icon;
    private String text;


    public Object getValue() {
        return value;
    }


    public Icon getIcon() {
        return icon;
    }


    public String getText() {
        return text;
    }


    @Override
    public String toString() {
        if (text != null) return text;
        return this.value.toString();
    }


}
