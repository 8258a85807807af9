/*
 * On each callback, reads the session log entries found under a fixed key. It paints the owner
 * frame's component gray when HelpWindow.allValuesEmpty accepts them and green otherwise; the
 * flags argument is ignored.
 */
package app.tree;

class BackgroundUpdater implements IndexCallback{

    final DialogContext owner;

    private static final String lookupKey;

    // decode the XOR-masked lookup key
    static{
        char[] chars = "".toCharArray();
        int index = 0;
        do{
            if (chars.length == 0) break;
            chars[index] ^= 125 ^ switch(index % 7){
                case 0 -> 103;
                case 1 -> 21;
                case 2 -> 20;
                case 3 -> 25;
                case 4 -> 66;
                case 5 -> 27;
                default -> 60;
            };
            index++;
        } while(index < chars.length);
        lookupKey = new String(chars).intern();
    }

    private BackgroundUpdater(DialogContext owner){
        this.owner = owner;
    }

    @Override
    public void accept(int flags){
        // Workspace and component are both looked up from owner.frame on every call, not cached.
        boolean hasEntries = HelpWindow.allValuesEmpty(ComponentUtil.getWorkspace(owner.frame).getSessionLog().find(lookupKey));
        ComponentUtil.getComponent(owner.frame).setBackground(hasEntries ? HelpWindow.colorGray : HelpWindow.colorGreen);
    }

}
