/*
 * Supplies a password by printing a prompt to standard output and reading one line from standard
 * input. readPassword stores a copy of that line's characters in the input field and returns it.
 * Any failure yields null instead, including end of input, where readLine returns null and
 * toCharArray throws.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LineReader extends PasswordSource {
    private char[] input;
    private static final String prompt;

    // The prompt text is stored masked and unmasked once here.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        char key = 1;
        int i = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 88;
                    break;
                }
                case 1: {
                    mask = 60;
                    break;
                }
                case 2: {
                    mask = 51;
                    break;
                }
                case 3: {
                    mask = 86;
                    break;
                }
                case 4: {
                    mask = 44;
                    break;
                }
                case 5: {
                    mask = 89;
                    break;
                }
                default: {
                    mask = 69;
                }
            }
            // The key is 1, so each character is XORed with its cycled mask ^ 1.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < length);
        prompt = new String(chars).intern();
    }

    @Override
    public char[] readPassword() {
        try {
            System.out.print(prompt);
            // A new BufferedReader is made on each call. It may read ahead past the line, and
            // those extra characters are dropped along with it.
            return input = copyChars(new BufferedReader(new InputStreamReader(System.in)).readLine().toCharArray());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null argument stays null. Otherwise the caller gets a separate array.
     */
    private char[] copyChars(char[] original) {
        return original == null ? null : original.clone();
    }
}
