/*
 * Holds one fixed reference moment in three forms (text, LocalDateTime and epoch milliseconds),
 * all built once during class initialization. The static block decodes two strings, parses the
 * first using the second as a DateTimeFormatter pattern, and converts the result to milliseconds.
 * The two helper methods convert between LocalDateTime and epoch milliseconds in the system
 * default zone.
 */
package app.tree;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class ReferenceTime {
    public static final String timestamp;
    public static final LocalDateTime dateTime;
    public static final long epochMillis;

    static {
        // Decode the timestamp and its pattern from their obfuscated form
        String[] strings = new String[2];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        // Length of the first part; after each part, the char at the next position gives the next
        // length, and pos++ skips it.
        char partLength = '\u0013';
        int pos = -1;
        while (true) {
            if (source.isEmpty()) break;
            pos++;
            char[] chars = source.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                // Each char is XORed with 107 ^ mask, and the mask repeats every 7 indexes; for
                // example, index 9 gives 9 % 7 = 2, mask 100, and XOR value 15.
                chars[index] = (char) (chars[index] ^ (107 ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += partLength) < sourceLength) {
                partLength = source.charAt(pos);
                continue;
            }
            break;
        }

        timestamp = strings[0];
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(strings[1]);
        // Parse the String to a LocalDateTime
        dateTime = LocalDateTime.parse(timestamp, formatter);
        // Uses the zone in effect when the class loads, so the same timestamp gives different
        // millis on machines set to different zones.
        epochMillis = toEpochMillis(dateTime);
    }

    public static long toEpochMillis(LocalDateTime dateTime) {
        // For a local time that falls in a daylight-saving gap, atZone moves it later by the gap
        // length; in an overlap, it takes the earlier offset.
        return dateTime.atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli();
    }

    /**
     * The inverse, in the same zone, so a gap time passed through toEpochMillis comes back
     * shifted, not equal.
     */
    public static LocalDateTime fromEpochMillis(long millis) {
        return LocalDateTime.ofInstant(
                Instant.ofEpochMilli(millis),
                ZoneId.systemDefault()
        );
    }
}
