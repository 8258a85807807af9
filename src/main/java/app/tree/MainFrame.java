package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class MainFrame implements IndexCallback {

   private EditAction editAction;
   private NavigationAction firstAction;
   private NavigationAction secondAction;
   private SessionAction saveAction;
   private SessionAction exitAction;
   private JMenu listMenu;
   private FileChooserDialog fileChooser;
   private TreeOwner actionMenu;
   private Workspace model;
   private JLabel statusLabel;
   private final JLabel titleLabel;
   private final MainFrame self;
   private JFrame frame;
   private String title;
   private static final Point defaultLocation;
   private JScrollPane scrollPane;
   private boolean refreshing;
   private ArrayList<String> filter;
   private static boolean debugMode;
   private static final String[] strings;

   public MainFrame(ConfirmAction confirmAction, GraphicsConfiguration configuration) {
      boolean debug = MainFrame.isDebugMode();
      this.titleLabel = new JLabel();
      this.self = this;
      this.refreshing = false;
      try {
         this.initWindow(configuration);
         if (confirmAction == null) {
            this.setSession(null, configuration);
            if (!debug) return;
         }
         this.loadSession(confirmAction, configuration);
      }
      catch (ConnectionException e) {
         WindowRegistry.close(this.frame);
      }
      catch (Exception e) {
         ErrorDialogs.reportErrorFor(this.model, this.title, e);
         WindowRegistry.close(this.frame);
      }
   }

   private MainFrame(Workspace workspace, GraphicsConfiguration configuration) {
      this.titleLabel = new JLabel();
      this.self = this;
      this.refreshing = false;
      try {
         this.initWindow(configuration);
         this.setSession(workspace, configuration);
         return;
      }
      catch (Exception e) {
         ErrorDialogs.reportErrorFor(workspace, this.title, e);
         WindowRegistry.close(this.frame);
         return;
      }
   }

   private void initWindow(GraphicsConfiguration graphicsConfiguration) {
      boolean release = MainFrame.isRelease();
      int status = 0;
      try {
         this.frame = Messages.createFrame(EditionConfig.getModeTitle(), graphicsConfiguration);
         this.frame.setDefaultCloseOperation(0);
         this.frame.addWindowListener(new SaveOnCloseListener2(this, null));
         WindowRegistry.register(this.frame);
         Container contentPane = this.frame.getContentPane();
         if (EditionConfig.isVerified()) {
            int previous = status;
            int increment = ClickDispatcher.isValid(VersionUtil.getDefaultLabel()) ? 128 : 0;
            status = previous + increment;
            // divides by zero when the check above fails
            status = 1024 / status;
         }
         NewAction newAction = new NewAction(this);
         ViewAction viewAction = new ViewAction(this, 0);
         ViewAction viewAction2 = new ViewAction(this, 1);
         this.editAction = new EditAction(this);
         this.firstAction = new NavigationAction(this, 0);
         this.secondAction = new NavigationAction(this, 1);
         this.saveAction = new SessionAction(this, true);
         this.exitAction = new SessionAction(this, false);
         HelpItemAction helpItemAction = new HelpItemAction(this, true);
         JMenuBar menuBar = new JMenuBar();
         this.frame.setJMenuBar(menuBar);
         this.listMenu = new JMenu(Messages.get(strings[50], TextCase.Sentence));
         Iterator recentItems = RecentFiles.getRecentItems().iterator();
         while (true) {
            if (recentItems.hasNext()) {
               Object recentItem = recentItems.next();
               this.listMenu.add(new RecentItemAction(this, recentItem));
               if (!release) break;
               continue;
            }
            this.listMenu.add(new NoRecentAction(this));
            break;
         }
         JMenu menu = new JMenu(Messages.get(strings[23], TextCase.Sentence));
         if (EditionConfig.isVerified()) {
            menu.add(newAction);
         }
         menu.add(this.listMenu);
         if (EditionConfig.isVerified()) {
            menu.add(this.editAction);
         }
         menu.addSeparator();
         menu.add(this.saveAction);
         if (EditionConfig.isVerified()) {
            menu.add(helpItemAction);
         }
         menuBar.add(menu);
         if (PlatformFilter.isDefaultEnabled()) {
            menu = new JMenu(Messages.get(strings[42], TextCase.Sentence));
            menu.add(viewAction);
            if (EditionConfig.isVerified()) {
               menu.add(this.firstAction);
            }
            menuBar.add(menu);
         }
         if (PlatformFilter.isAltEnabled()) {
            menu = new JMenu(Messages.get(strings[24], TextCase.Sentence));
            menu.add(viewAction2);
            if (EditionConfig.isVerified()) {
               menu.add(this.secondAction);
            }
            menuBar.add(menu);
         }
         menu = new JMenu(Messages.get(strings[55], TextCase.Sentence));
         menu.add(new StatsAction(this));
         menu.add(new ArchiveAction(this));
         menuBar.add(menu);
         JMenu helpMenu = new JMenu(Messages.get(strings[22], TextCase.Sentence));
         helpMenu.add(ButtonFactory.createButton(strings[54]));
         helpMenu.add(new AboutAction(this.frame));
         if (!PlatformFilter.isPackageEnabled(strings[14])) {
            helpMenu.add(new AboutAction3(this.frame));
         }
         helpMenu.add(new SupportAction(this));
         menuBar.add(helpMenu);
         JToolBar toolBar = new JToolBar();
         toolBar.setBackground(new Color(0, 204, 255));
         toolBar.setFloatable(false);
         if (EditionConfig.isVerified()) {
            toolBar.add(newAction);
         }
         if (PlatformFilter.isDefaultEnabled()) {
            toolBar.add(viewAction);
         }
         if (PlatformFilter.isAltEnabled()) {
            toolBar.add(viewAction2);
         }
         if (EditionConfig.isVerified()) {
            toolBar.add(this.editAction);
         }
         this.updateTitleLabel();
         toolBar.add(Box.createHorizontalGlue());
         toolBar.add(this.titleLabel);
         contentPane.add(toolBar, strings[18]);
         JToolBar statusBar = new JToolBar();
         statusBar.setFloatable(false);
         this.statusLabel = new JLabel();
         statusBar.add(this.statusLabel);
         statusBar.add(Box.createHorizontalGlue());
         statusBar.add(this.exitAction);
         statusBar.add(ButtonFactory.createButton(strings[13]));
         if (EditionConfig.isVerified()) {
            statusBar.add(new HelpItemAction(this, false));
         }
         contentPane.add(statusBar, strings[15]);
         this.frame.setLocation(this.nextLocation());
         return;
      }
      catch (Exception e) {
         if (status > 0) {
            ErrorDialogs.reportErrorFor(this.model, this.title, e);
         }
         WindowRegistry.close(this.frame);
         return;
      }
   }

   private Point nextLocation() {
      defaultLocation.translate(30, 30);
      return defaultLocation;
   }

   private void loadSession(ConfirmAction confirmAction, GraphicsConfiguration graphicsConfiguration) throws ConnectionException {
      int choice = confirmAction.confirm(strings[4], graphicsConfiguration);
      if (choice == 0) {
         return;
      }
      Workspace workspace = new Workspace(confirmAction, false, graphicsConfiguration);
      workspace.setSuspended(choice == 1);
      if (workspace.isSuspended()) {
         this.editAction.setEnabled(false);
      }
      workspace.refreshSource(graphicsConfiguration);
      this.updateDocumentLabel(confirmAction);
      this.setSession(workspace, graphicsConfiguration);
   }

   private void setSession(Workspace workspace, GraphicsConfiguration graphicsConfiguration) {
      this.model = workspace;
      boolean release = MainFrame.isRelease();
      this.title = EditionConfig.getModeTitle();
      if (workspace != null) {
         this.title = this.title + strings[46] + workspace;
      }
      this.title = this.title + ErrorDialogs.getFooter();
      if (this.frame != null) {
         this.frame.setTitle(this.title);
      }
      this.refreshView();
      if (workspace != null) {
         workspace.showReport(this.frame);
      }
      if (workspace != null) {
         for (Category2 category : ModelEntity.defaultKinds) {
            workspace.getViewFor(category).refresh();
            if (!release) {
               return;
            }
         }
         Log log = workspace.getClipboard();
         log.setTitle(strings[11]);
         log.setVersion(1);
         log.setAuthor(strings[2]);
         log.setSubject(strings[36]);
         log.setKeywords(strings[26]);
         log.setCreator(strings[45]);
         log.setProducer(strings[3]);
         log.setSource(strings[35]);
         log.setEnabled(true);
         log.setCompliance(ComplianceLevel.MATURITY);
         log.setOutput(Log.DEFAULT_OUTPUT);
         log.setVerbose(false);
      }
      WindowStack.push(workspace, this.frame);
   }

   private void refreshView() {
      boolean release = MainFrame.isRelease();
      AppLog.printLine(strings[31]);
      if (this.model != null) {
         JScrollPane previousPane = this.scrollPane;
         this.updateTitleLabel();
         if (this.actionMenu == null) {
            this.actionMenu = this.buildActionMenu();
            this.scrollPane = new JScrollPane(this.actionMenu.getView(Messages.get(strings[43], TextCase.Title)));
            this.scrollPane.setBackground(Color.WHITE);
            this.scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            if (!release) {
               this.actionMenu.reload();
            }
         } else {
            this.actionMenu.reload();
         }
         this.actionMenu.setFilter(this.filter);
         Container container = this.frame.getContentPane();
         if (previousPane != null) {
            container.remove(previousPane);
         }
         container.add(this.scrollPane, strings[1]);
      }
      if (this.firstAction != null) {
         this.firstAction.setEnabled(this.model != null);
      }
      if (this.secondAction != null) {
         this.secondAction.setEnabled(this.model != null);
      }
      this.fitWindow();
   }

   private void updateTitleLabel() {
      boolean debug = MainFrame.isDebugMode();
      try {
         String text = this.model.getClipboard().getText();
         if (!text.isEmpty()) {
            this.titleLabel.setText(text);
            if (!debug) return;
         }
         this.titleLabel.setText("");
         return;
      }
      catch (Exception e) {
         return;
      }
   }

   private TreeOwner buildActionMenu() {
      boolean debug = MainFrame.isDebugMode();
      TreeOwner treeOwner = new TreeOwner(this.model);
      treeOwner.addItem(Messages.get(strings[5], TextCase.Sentence), new OpenItemListener(this));
      treeOwner.addItem(Messages.get(strings[17], TextCase.Sentence), new SaveItemListener(this));
      treeOwner.addItem(Messages.get(strings[7], TextCase.Sentence), new SaveAsItemListener(this));
      treeOwner.addItem(String.format(strings[28], Messages.get(strings[25], TextCase.Sentence), Messages.get(strings[8], TextCase.Lower)), new CloseItemListener(this));
      treeOwner.addHeading("", Messages.get(strings[34], TextCase.Sentence));
      treeOwner.addItem(Messages.get(strings[10], TextCase.Sentence), new PrintItemListener(this));
      treeOwner.addItem(Messages.get(strings[47], TextCase.Sentence), new UndoItemListener(this));
      treeOwner.addItem(Messages.get(strings[39], TextCase.Sentence), new RedoItemListener(this));
      treeOwner.addItem(Messages.get(strings[33], TextCase.Sentence), new SettingsItemListener(this));
      RuleManager ruleManager = this.model.getPermissions();
      treeOwner.addSection(Messages.get(strings[6], TextCase.Sentence));
      if (ruleManager.hasFlagBit2(Standard.PILAR)) {
         treeOwner.addItem(Messages.get(strings[53], TextCase.Sentence), new PilarItemListener(this));
      }
      // the first loop lists the visible categories, the second one the allowed topics
      Iterator iterator = ModelEntity.defaultKinds.iterator();
      boolean available = false;
      boolean pending;
      while (true) {
         if (iterator.hasNext()) {
            Category2 category = (Category2) iterator.next();
            available = this.model.isVisibleFor(category);
            if (debug) {
               pending = true;
               break;
            }
            if (available) {
               treeOwner.addItem(Messages.get(GroupItem.describeProfile(category), TextCase.Sentence), new KindItemListener(this, category));
            }
            continue;
         }
         iterator = AppRegistry.getVisibleEntries().iterator();
         pending = false;
         break;
      }
      while (true) {
         if (pending) {
            boolean enabled;
            topics: {
               if (available) {
                  Topic topic = (Topic) iterator.next();
                  enabled = EditionConfig.isAllowed(topic);
                  if (debug) {
                     break topics;
                  }
                  if (enabled) {
                     treeOwner.addItem(topic.toString(), new TopicItemListener(this, topic), topic);
                  }
                  pending = false;
                  continue;
               }
               treeOwner.addSeparator();
               treeOwner.addItem(Messages.get(strings[48], TextCase.Sentence), new ResetItemListener(this));
               treeOwner.addSeparator();
               treeOwner.addHeading("", Messages.get(strings[32], TextCase.Sentence));
               enabled = EditionConfig.isVerified();
            }
            if (enabled) {
               treeOwner.addItem(Messages.get(strings[40], TextCase.Sentence), new ExportItemListener(this));
               treeOwner.addItem(Messages.get(strings[12], TextCase.Sentence), new ImportItemListener(this));
            }
            treeOwner.addItem(String.format(strings[52], Messages.get(strings[27], TextCase.Sentence), Messages.get(strings[19], TextCase.Sentence)), new ToggleItemListener(this));
            if (AppRegistry.hasMatchingPrefix()) {
               treeOwner.addItem(strings[0], new ResetAllItemListener(this));
            }
            if (EditionConfig.isVerified()) {
               treeOwner.addSection(Messages.get(strings[30], TextCase.Sentence));
               AttachmentList attachmentList = Messages.getAttachments();
               attachments: {
                  if (attachmentList != null && attachmentList.size() > 0) {
                     for (AttachmentEntry attachmentEntry : attachmentList.getItems()) {
                        String label = attachmentEntry.label;
                        Topic topic = attachmentEntry.getTopic();
                        treeOwner.addItem(label, new AttachmentItemListener(this, attachmentEntry), topic);
                        if (debug) {
                           break attachments;
                        }
                     }
                  }
                  treeOwner.addItem(Messages.getRaw(strings[29]), new AttachmentsEmptyListener(this));
               }
               treeOwner.addSeparator();
            }
            treeOwner.addSeparator();
            return treeOwner;
         }
         available = iterator.hasNext();
         pending = true;
      }
   }

   private void fitWindow() {
      boolean debug = MainFrame.isDebugMode();
      if (this.frame == null) {
         return;
      }
      if (this.frame.getExtendedState() == 6) {
         return;
      }
      Dimension dimension = this.frame.getSize();
      this.frame.pack();
      if (dimension.getWidth() == 0.0) {
         WindowUtils.center(this.frame);
         if (debug) {
            this.frame.setSize(dimension);
            this.frame.setPreferredSize(dimension);
         }
      } else {
         this.frame.setSize(dimension);
         this.frame.setPreferredSize(dimension);
      }
      int width = this.frame.getWidth();
      int height = this.frame.getHeight();
      Point location = this.frame.getLocation();
      Point screenBounds = WindowUtils.getScreenBounds(this.frame);
      if (location.getX() + width > screenBounds.getX() || location.getY() + height > screenBounds.getY()) {
         WindowUtils.clampToScreen(this.frame);
      }
   }

   private void updateDocumentLabel(ConfirmAction confirmAction) {
      boolean debug = MainFrame.isDebugMode();
      if (confirmAction == null) {
         this.statusLabel.setText("");
         this.statusLabel.setToolTipText(null);
         if (!debug) return;
      }
      String description = confirmAction.getDescription();
      if (description.length() > 20) {
         description = String.format(strings[49], description);
      }
      this.statusLabel.setText(description);
      this.statusLabel.setToolTipText(confirmAction.toString());
   }

   private void fire(ThrowingTask throwingTask) {
      TaskWorker taskWorker = new TaskWorker(this.title, done -> {
         boolean release = MainFrame.isRelease();
         if (done) {
            WaitCursors.popWaitCursor(this.frame);
            if (release) {
               return;
            }
         }
         WaitCursors.pushWaitCursor(this.frame);
      }, throwingTask);
      taskWorker.execute();
   }

   private String describeSession(String text) {
      StringBuilder builder = new StringBuilder();
      builder.append('[');
      if (this.model != null) {
         builder.append(this.model.getName2());
      }
      builder.append("");
      builder.append(' ').append(text);
      return builder.toString();
   }

   private String describeEvent(ActionEvent actionEvent, String ... arguments) {
      boolean release = MainFrame.isRelease();
      StringBuilder builder = new StringBuilder();
      builder.append('[');
      if (this.model != null) {
         builder.append(this.model.getName2());
      }
      builder.append(strings[20]);
      try {
         TooltipSource tooltipSource = (TooltipSource) actionEvent.getSource();
         if (tooltipSource.getTooltip() != null) {
            String tooltip = tooltipSource.getTooltip().toString();
            if (tooltip.length() > 25) {
               tooltip = tooltip.substring(0, 25) + strings[41];
            }
            builder.append(tooltip).append(strings[21]);
         }
         builder.append(tooltipSource);
         return builder.toString();
      }
      catch (Exception e) {
         // falls back to the action command and the given arguments
         if (actionEvent != null) {
            builder.append(actionEvent.getActionCommand());
         }
         int n = 0;
         while (n < arguments.length) {
            if (actionEvent != null || n > 0) {
               builder.append(strings[37]);
            }
            builder.append(' ').append(Messages.getRaw(arguments[n]));
            ++n;
            if (!release) break;
         }
         return builder.toString();
      }
   }

   private void doEditMagmaN(ActionEvent actionEvent) {
      this.fire(() -> {
         String description = describeEvent(actionEvent, new String[0]);
         new KeyWindow(this.model, this.self, description, this.frame.getGraphicsConfiguration());
      });
   }

   private void doEditLpdCm(ActionEvent actionEvent, Category2 category) {
      this.fire(() -> {
         String description = describeEvent(actionEvent, new String[0]);
         new MainFrame3(this.model, this.self, category, description, this.frame.getGraphicsConfiguration());
      });
   }

   private void doReport_Assets_Basic(GraphicsConfiguration graphicsConfiguration) {
      this.fire(() -> new ReportExporter6(this.model, graphicsConfiguration));
   }

   private void doReport_Contramedidas(GraphicsConfiguration graphicsConfiguration) {
      this.fire(() -> new TreeReport(this.model, ColumnMode.ALL, graphicsConfiguration));
   }

   private void doShowControles(Topic topic) {
      this.fire(() -> {
         Topic registered = this.model.registerFile(topic);
         new PanelHost(this.model, registered, null, this.self, this.describeSession(strings[38]), this.frame.getGraphicsConfiguration());
      });
   }

   private void openAttachment(AttachmentEntry attachmentEntry) {
      try {
         String attachmentType;
         File sourceFile = attachmentEntry.file;
         if (!sourceFile.exists()) {
            attachmentType = strings[44];
            ErrorDialogs.showWarningFor(Messages.getRaw(attachmentType), this.model, Messages.format(strings[51], sourceFile.getCanonicalPath()));
            return;
         }
         if (this.fileChooser == null) {
            this.fileChooser = new FileChooserDialog();
            try {
               this.fileChooser.setCurrentDirectory(this.model.getSourceProvider().getDirectory());
            }
            catch (Exception e) {
               // the chooser keeps its default directory
            }
         }
         if (this.fileChooser.showSaveDialog(this.frame) == 1) {
            return;
         }
         File targetFile = this.fileChooser.getSelectedFile();
         if (targetFile == null) {
            return;
         }
         targetFile = AttachmentUtil.resolveTarget(sourceFile, targetFile);
         attachmentType = attachmentEntry.getAttachmentType();
         AttachmentUtil.saveAttachment(this.frame, this.model, sourceFile, targetFile, attachmentType);
      }
      catch (Exception e) {
         ErrorDialogs.reportErrorFor(this.model, Messages.getRaw(strings[16]), e);
      }
      finally {
         WaitCursors.popWaitCursor(this.frame);
      }
   }

   private void confirmAndClose(GraphicsConfiguration graphicsConfiguration) {
      if (this.model != null) {
         if (Workspace.isUnrestricted(this.model)) {
            if (!this.model.reloadSession(graphicsConfiguration)) {
               return;
            }
            this.model.detachSource(graphicsConfiguration);
         }
         this.model.getCursorState().clear();
         this.model.getLookupTable().setActive(false);
      }
      WindowRegistry.close(this.frame);
   }

   private void closeSession(GraphicsConfiguration graphicsConfiguration) {
      if (this.model != null) {
         this.model.detachSource(graphicsConfiguration);
         this.model.getCursorState().clear();
      }
      WindowRegistry.close(this.frame);
   }

   private boolean hasOpenSession() {
      if (this.model == null) {
         return false;
      }
      return Workspace.isUnrestricted(this.model) && this.model.isDirty();
   }

   @Override
   public void accept(int value) {
      this.updateTitleLabel();
      if (this.refreshing) {
         this.title = EditionConfig.getModeTitle();
         if (this.model != null) {
            this.title = this.title + strings[9] + this.model;
         }
         this.title = this.title + ErrorDialogs.getFooter();
         if (this.frame != null) {
            this.frame.setTitle(this.title);
         }
      }
      this.actionMenu = null;
      this.refreshView();
   }

   public static void setDebugMode(boolean enabled) {
      MainFrame.debugMode = enabled;
   }

   public static boolean isDebugMode() {
      if (debugMode) return true;
      return false;
   }

   public static boolean isRelease() {
      if (!MainFrame.isDebugMode()) return true;
      return false;
   }

   // decodes the string table
   static {
      String[] decoded = new String[56];
      int index = 0;
      MainFrame.setDebugMode(false);
      String data = "";
      int dataLength = "".length();
      char partLength = '\u001b';
      int position = -1;
      outer:
      while (true) {
         if (data.isEmpty()) break;
         int key = 120;
         ++position;
         String part = data.substring(position, position + partLength);
         int stage = -1;
         while (true) {
            char[] chars = part.toCharArray();
            int i = 0;
            do {
               int mask;
               switch (i % 7) {
                  case 0: {
                     mask = 114;
                     break;
                  }
                  case 1: {
                     mask = 97;
                     break;
                  }
                  case 2: {
                     mask = 97;
                     break;
                  }
                  case 3: {
                     mask = 7;
                     break;
                  }
                  case 4: {
                     mask = 55;
                     break;
                  }
                  case 5: {
                     mask = 20;
                     break;
                  }
                  default: {
                     mask = 109;
                     break;
                  }
               }
               chars[i] = (char) (chars[i] ^ (key ^ mask));
               ++i;
            } while (i < chars.length);
            String value = new String(chars).intern();
            switch (stage) {
               case 0: {
                  decoded[index++] = value;
                  position += partLength;
                  if (position < dataLength) {
                     partLength = data.charAt(position);
                     break;
                  }
                  strings = decoded;
                  defaultLocation = new Point(100, 50);
                  break outer;
               }
               default: {
                  decoded[index++] = value;
                  position += partLength;
                  if (position < dataLength) {
                     partLength = data.charAt(position);
                     continue outer;
                  }
                  data = "";
                  dataLength = "".length();
                  partLength = '\u0005';
                  position = -1;
                  break;
               }
            }
            key = 46;
            ++position;
            part = data.substring(position, position + partLength);
            stage = 0;
         }
      }
   }
}
