/*
 * Resolves one element named by the context's settings and stores a single result for it in the
 * context. applyFormatting picks a parameter and finds the element, and dispatchFormat chooses the
 * output by the settings' lower-cased node name. Helpers produce a policy-based flag label or a
 * cursor-state description.
 */
package app.tree;

public class MetadataFormatter
{
    public static void applyFormatting(ProjectContext2 context)
    {
        ConfigElement settings = context.getSettings();
        String param = ConfigParsers.findFirstValue(settings, strings[1]);
        if (param == null) {
            param = settings.outerHtml();
        }
        // The parameter falls back in order: the value for the key, then the settings' outer HTML,
        // then the context's fallback, which is used when the value is null or empty.
        if ((param == null) || param.isEmpty()) {
            param = context.getFallback();
        }
        // The node name is lower-cased before the exact equals comparisons in dispatchFormat.
        String format = settings.nodeName().toLowerCase();
        TreeNode3 element = context.findElement(ConfigParsers.findFirstValue(settings, new String[] {strings[5], strings[9], strings[11]}));
        // When no element is found, no result is set at all.
        if (element != null) {
            dispatchFormat(context, param, format, element);
        }
    }
    private static void dispatchFormat(ProjectContext2 context, String param, String format, TreeNode3 element)
    {
        if (element == null) {
            context.setResult(strings[3]);
            return;
        }
        // The first matching format wins, and a format matching none of the entries leaves the
        // result unset.
        if (format.equals(strings[10])) {
            context.setResult(element.getDisplayName());
            return;
        }
        if (format.equals(strings[7])) {
            context.setResult(element.getLink());
            return;
        }
        if (format.equals(strings[4])) {
            writeFlagValue(context, element);
            return;
        }
        if (format.equals(strings[0])) {
            writeDetail(context, element);
            return;
        }
        if (format.equals(strings[2])) {
            // Only this branch uses the parameter.
            String text = MessageFormatter.formatTagged(param, element);
            context.setResult(text);
        }
    }
    private static void writeFlagValue(ProjectContext2 context, TreeNode3 element)
    {
        Policy policy = context.getPolicy();
        PolicyEngine representative = policy.resolve(context.getContext());
        Decision decision = representative.decide(element);
        // Every decision other than NO, null included, selects the first label.
        String result = Messages.lookup((decision != Decision.NO) ? strings[6] : strings[8]);
        context.setResult(result);
    }
    private static void writeDetail(ProjectContext2 context, TreeNode3 element)
    {
        Workspace source = context.getWorkspace();
        String text = source.getCursorState().describe(context.getContext(), element, context.getSource());
        // A null description leaves any earlier result untouched.
        if (text != null) {
            context.setResult(text);
        }
    }
    private static final String[] strings;
    // decodes the obfuscated string table
    static {
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 17;
        int pos = -1;
        int seed = 24;
        boolean secondPart = false;
        // The same chunked scheme is used as in the other string table, with its own masks,
        // lengths and seeds.
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 14;
            pos = -1;
            seed = 4;
            secondPart = true;
        }
        strings = decoded;
    }
}
