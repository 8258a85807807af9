/*
 * Creates the workspace's executor and resolver on first use and closes them together. Creating
 * the executor resets the document list, refreshes the renderer, detaches items and drops any
 * resolver, so a new resolver is built on the current executor.
 */
package app.tree;

public class LazyContext
{
  private final Workspace model;
  private ReflectiveExecutor cache;
  private ReflectiveResolver index;

  public LazyContext(Workspace model)
  {
    this.model = model;
  }

  public ReflectiveExecutor getOrCreateCache()
  {
    if (this.cache == null) {
      this.model.getDocumentList().reset();

      this.model.getRenderer().refresh();

      this.cache = new ReflectiveExecutor(this.model);
      this.model.detachItems();
      this.index = null;
    }
    return this.cache;
  }

  public ReflectiveResolver getOrCreateIndex() {
    getOrCreateCache();
    if (this.index == null) {
      this.index = new ReflectiveResolver(getOrCreateCache());
    }
    return this.index;
  }

  public void dispose()
  {
    // The resolver is closed only if the executor was still open.
    if ((this.cache != null) && (!this.cache.isClosed())) {
      this.cache.close();

      if ((this.index != null) && (!this.index.isClosed()))
        this.index.close();
    }
  }
}
