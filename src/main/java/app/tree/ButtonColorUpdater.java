/*
 * Callback that recolors a ButtonAction's button whenever any result arrives, ignoring the result
 * value. It reads the owning dialog's profile stats section under the action's key. If every value
 * there is empty, the button turns gray, otherwise green. When the WindowUtils flag is set, green
 * is used either way.
 */
package app.tree;

class ButtonColorUpdater implements IndexCallback {
    final ButtonAction action;

    private ButtonColorUpdater(ButtonAction action) {
        this.action = action;
    }

    @Override
    public void accept(int result) {
        boolean flag = WindowUtils.isFlagSet();
        if (HelpWindow.allValuesEmpty(ProfileEditDialog.getProfile(this.action.owner).getStats().getSection(ButtonAction.getKey(this.action)))) {
            ButtonAction.getButton(this.action).setBackground(HelpWindow.colorGray);
            if (!flag) {
                return;
            }
        }

        ButtonAction.getButton(this.action).setBackground(HelpWindow.colorGreen);
    }

    /**
     * The AccessTag argument is ignored, so this behaves exactly like the private constructor.
     */
    ButtonColorUpdater(ButtonAction action, AccessTag accessTag) {
        this(action);
    }
}
