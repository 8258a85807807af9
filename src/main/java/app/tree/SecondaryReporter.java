/*
 * Builds a table exporter over the default set in compact mode and forwards execute, finish and
 * cleanup to its writing methods.
 */
package app.tree;

class SecondaryReporter
{
    private final TableExporter exporter;

    SecondaryReporter(ProjectContext2 context)
    {
        exporter = new TableExporter(context, AppRegistry.getDefaultSet());
        exporter.setCompact();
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
