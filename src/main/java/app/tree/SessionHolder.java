/*
 * Lazily creates and caches a RankedIndex for a workspace. Building a new session first clears the
 * document list, runs the notice hooks and resets the renderer, then detaches items and drops the
 * transfer service, so that service is later rebuilt against the new session.
 */
package app.tree;

public class SessionHolder {
  private final Workspace context;
  private RankedIndex session;
  private ExtendedScoreEngine transferService;
  
  public SessionHolder(Workspace context) {
    this.context = context;
  }
  
  public RankedIndex getSession() {
    // In the secondary edition the message is printed on every call, even when a session already
    // exists.
    if (EditionConfig.isSecondary()) {
      AppLog.printLine(errorText);
    } 
    if (this.session == null) {
      this.context.getDocumentList().clearAll();
      if (!EditionConfig.isSecondary())
        NoticeManager.refreshIfNeeded(this.context); 
      NoticeManager.onStart(this.context);
      this.context.getRenderer().reset();
      this.session = new RankedIndex(this.context);
      this.context.detachItems();
      this.transferService = null;
    } 
    return this.session;
  }
  
  public ExtendedScoreEngine getTransferService() {
    try {
      // Ensures a session exists before the service wraps it; on any exception it is logged and
      // the field's current value, possibly null, is returned.
      getSession();
      if (this.transferService == null)
        this.transferService = new ExtendedScoreEngine(this.session); 
    } catch (Exception exception) {
      AppLog.wrap(exception);
    } 
    return this.transferService;
  }
  
  public void releaseSession() {
    // Nothing is released unless a session exists with a non-empty cache, and the service is
    // flushed only when it is not idle.
    if (this.session == null || this.session.isCacheEmpty())
      return; 
    this.session.release();
    if (this.transferService == null || this.transferService.isIdle())
      return; 
    this.transferService.flush();
  }
  
  private static final String errorText;
  
  // Decodes the XOR-masked message constant.
  static  {
    char[] chars = "".toCharArray();
    int[] mask = {126, 48, 120, 23, 13, 33, 1};
    int n = 0;
    do {
      if (chars.length == 0) break;
      chars[n] = (char)(chars[n] ^ (83 ^ mask[n % 7]));
      n++;
    } while (n < chars.length);
    errorText = new String(chars).intern();
  }
}
