/*
 * Wires the windows for one Workspace. The constructor resolves the document list and refreshes
 * the renderer before building the ResultTreeBuilder that both windows share. It then creates the
 * summary and report windows on that builder and initialises only the summary window. The report
 * frame is built on its first selectScenario.
 */
package app.tree;

import javax.swing.JFrame;

/**
 * ViewController — coordinates the summary window and the report window of a Workspace.
 */
public class ViewController {

    private final Workspace model;
    private final IndexCallback listener;
    private final AnalysisWindow2 summaryPanel;
    private final ReportWindow reportWindow;

    public ViewController(JFrame parent, Workspace model, ImpactMode mode, int width, IndexCallback listener, String criterionName) {

        this.model =  model;
        this.listener = listener;

        final ProjectModel branches = model.getDocumentList();
	final RiskCache backdrop = model.getRenderer();

        branches.resolve();
        backdrop.refresh();

        ResultTreeBuilder treeViewModel = new ResultTreeBuilder(criterionName, model, width, this);

        summaryPanel = new AnalysisWindow2(treeViewModel, mode, parent);
        reportWindow = new ReportWindow(treeViewModel, mode, parent);

        summaryPanel.init();

    }

    AnalysisWindow2 getSummaryPanel() {  return summaryPanel;  }

    ReportWindow getReportWindow() {    return reportWindow;  }

    /**
     * Pops this workspace's entry from WindowStack, then notifies the listener with index 0.
     */
    void refresh(final int sortJ) {

        WindowStack.pop(model);

        listener.accept(0);

    }

}
