package app.tree;

import java.awt.Window;

import javax.swing.Action;

/// Holds the context, the window and the actions shared among actions.
public class ActionContext {
    public final Workspace context;
    public Window window;
    public NodeSelectionState panel;
    FilteredList document;
    public Action openAction;
    public Action saveAction;
    public Action exportAction;
    Action closeAction;

    public ActionContext(Workspace context) {
        this.context = context;
    }
}
