/*
 * Checks whether the pattern is a suffix of a path stack, comparing from the top down: pattern [a,
 * b] matches [x, a, b] but not [a, b, x] or [b].
 */
package app.tree;

import java.util.Stack;

public class PathMatcher {

    private String[] pattern;

    public boolean matches(Stack<String> path) {
        if(path.size() < pattern.length) {
            return false;
        }
        for(int i = 0;i < pattern.length;i++) {
            int sp = path.size() - i - 1;
            int pp = pattern.length - i - 1;
            if(!path.get(sp).equals(pattern[pp])) {
                return false;
            }
        }
        return true;
    }

}
