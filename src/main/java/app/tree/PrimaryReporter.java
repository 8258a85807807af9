/*
 * Builds a table exporter over the default set in expanded mode and forwards execute, finish and
 * cleanup to its writing methods.
 */
package app.tree;

class PrimaryReporter
{
    private final TableExporter exporter;

    PrimaryReporter(ProjectContext2 context)
    {
        exporter = new TableExporter(context, AppRegistry.getDefaultSet());
        exporter.setExpanded();
    }
    void execute()
    {
        exporter.writeAllLevels();
    }
    void finish()
    {
        exporter.writeMatrixLevels();
    }
    void cleanup()
    {
        exporter.writeReport();
    }
}
