/*
 * Abstract contract for a document back end: importFile and exportFile read or write a File with a
 * GraphicsConfiguration, and the getters expose the resolvers, condition registries and source
 * index that implementations provide.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;

public abstract class DocumentIO {
    public abstract void importFile(File file, GraphicsConfiguration gc) throws IOException, TopicException;
    public abstract ModuleResolver getPrimaryList();
    public abstract ModuleResolver getSecondaryList();
    public abstract ConditionRegistry getFirstItems();
    public abstract ConditionRegistry getSecondItems();
    public abstract ConditionRegistry getThirdItems();
    public abstract SourceIndex getSession();

    public abstract void exportFile(File file, GraphicsConfiguration gc);

}
