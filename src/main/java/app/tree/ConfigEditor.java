/*
 * Builds a Swing panel that edits the Config attached to an EditableItem: text fields for the
 * item's name, items, description and config spec on top, a two-column grid of enum combo boxes
 * below, and a block of values computed from the config. The constructor binds working to the
 * item's own Config, creating a default one when the item has none, and builds original from it.
 * It then creates the combo boxes, lays out the panels and finally pushes original's values into
 * the boxes. Each combo's action listener writes its selection into working and recomputes the
 * summary labels, so working changes as soon as the user picks a value. When the Workspace is not
 * unrestricted the editor is read-only: grid rows show values as plain text, and the name,
 * description and spec fields cannot be edited.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Two-column configuration editor panel.
 *
 * <p>Top: name, item list, description and the config spec of an {@link EditableItem}.
 * <p>Below: the selections of the item's {@link Config} and a summary of the resulting values.
 */
class ConfigEditor extends JPanel {

  /**
   * Created by buildTopPanel; getTitle returns null until then.
   */
  private JTextField  nameField;
  /**
   * Left null until buildTopPanel runs; getItems checks for null and returns an empty list in that
   * case.
   */
  private JTextArea   itemsArea = null;
  private JTextArea   descriptionArea;
  /**
   * Only created when the item has a source, and never editable.
   */
  private JTextField  sourceField;
  /**
   * Shows working's spec string; refreshSummary rewrites it after every combo change, and pressing
   * Enter in it parses the text back into the boxes.
   */
  private JTextField  configField;

  // ---- left: layout attributes ---------------------------------------------
  private JComboBox<Mode> modeBox; private JComboBox<Unit> unitBox;
  /**
   * All combo boxes are created by createCombos even in read-only mode, where they are not placed
   * in the grid but are still set by syncFromModel.
   */
  private JComboBox<Orientation> orientBox; private JComboBox<Align> alignBox;
  private JComboBox<Style> styleBox;

  // ---- right: alt layout attributes ---------------------------------------------
  private JComboBox<Mode> altModeBox; private JComboBox<Unit> altUnitBox;
  private JComboBox<Orientation> altOrientBox; private JComboBox<Align> altAlignBox;
  private JComboBox<Style> altStyleBox;

  // ---- left: weights ---------------------------------------------
  private JComboBox<Weight> weightBox;
  private JComboBox<Weight> lowWeightBox; private JComboBox<Weight> midWeightBox;
  private JComboBox<Weight> highWeightBox; private JComboBox<Weight> extraWeightBox; private JComboBox<Weight> finalWeightBox;

  // ---- right: tags / rates / kinds --------------------------
  private JComboBox<Tag2> tagBox; private JComboBox<Tag2> altTagBox; private JComboBox<Tag2> lastTagBox;
  private JComboBox<Rate> rateBox; private JComboBox<Rate> altRateBox; private JComboBox<Rate> lastRateBox;
  private JComboBox<Kind> kindBox; private JComboBox<Kind> altKindBox; private JComboBox<Kind> lastKindBox;

  // ---- right: limit ---------------------------------------------
  private JComboBox<Limit> limitBox;

  // ---- left: scale, frame, path, sink, gate, mark ---------------------------------------------
  private JComboBox<Scale> scaleBox; private JComboBox<Frame3> frameBox; private JComboBox<Path> pathBox;
  private JComboBox<Sink> sinkBox;   private JComboBox<Gate> gateBox;    private JComboBox<Mark> markBox;

  /**
   * Built from working in the constructor, before any combo listener can fire; syncFromModel reads
   * the values to restore from it.
   */
  private final Config original;     // snapshot of original config at open time
  /**
   * Refers to the item's own Config object, so each listener's setter acts on the item's
   * configuration directly.
   */
  private final Config working;      // config being edited

  // ---- summary labels (updated whenever a selection changes) -----------------------------
  private final JLabel summaryLabel = new JLabel();
  private final JLabel xLabel = new JLabel();
  private final JLabel yLabel = new JLabel();
  private final JLabel zLabel = new JLabel();
  private final JLabel indexLabel = new JLabel();
  private final JLabel sizeLabel = new JLabel();
  private final JLabel colorLabel = new JLabel();
  /**
   * Read from the workspace options once, before the panels are built, because buildSummary's call
   * to refreshSummary passes it to Measure.format.
   */
  private final int depth;

  /**
   * Sets each box covered here to the matching value of c; JComboBox.setSelectedItem fires the
   * box's action listener, so every call also writes the value into working and refreshes the
   * summary, while c itself is not kept.
   */
  private void applyConfig(Config c) {
    modeBox.setSelectedItem(c.getMode()); unitBox.setSelectedItem(c.getUnit()); orientBox.setSelectedItem(c.getOrientation());
    alignBox.setSelectedItem(c.getAlign());   styleBox.setSelectedItem(c.getStyle());
    altModeBox.setSelectedItem(c.getAltMode()); altUnitBox.setSelectedItem(c.getAltUnit()); altOrientBox.setSelectedItem(c.getAltOrientation());
    altAlignBox.setSelectedItem(c.getAltAlign()); altStyleBox.setSelectedItem(c.getAltStyle());
    weightBox.setSelectedItem(c.getWeight());
    lowWeightBox.setSelectedItem(c.getLowWeight()); midWeightBox.setSelectedItem(c.getMidWeight());
    highWeightBox.setSelectedItem(c.getHighWeight()); extraWeightBox.setSelectedItem(c.getExtraWeight()); finalWeightBox.setSelectedItem(c.getFinalWeight());
    tagBox.setSelectedItem(c.getTag());
    altTagBox.setSelectedItem(c.getAltTag()); lastTagBox.setSelectedItem(c.getLastTag()); rateBox.setSelectedItem(c.getRate());
    altRateBox.setSelectedItem(c.getAltRate()); lastRateBox.setSelectedItem(c.getLastRate()); limitBox.setSelectedItem(c.getLimit());
  }
  
  /**
   * Each box holds every constant of its enum and starts on the first one; listeners are added
   * after the box is filled, so construction fires none of them. Must run before buildForm and
   * syncFromModel, which use these fields.
   */
  private void createCombos() {
    modeBox			= new JComboBox<>(Mode.values());			modeBox.addActionListener(e -> { working.setMode(getMode()); refreshSummary(); });
    unitBox			= new JComboBox<>(Unit.values());			unitBox.addActionListener(e -> { working.setUnit(getUnit()); refreshSummary(); });
    orientBox		= new JComboBox<>(Orientation.values());		orientBox.addActionListener(e -> { working.setOrientation(getOrientation()); refreshSummary(); });
    alignBox		= new JComboBox<>(Align.values());			alignBox.addActionListener(e -> { working.setAlign(getAlign()); refreshSummary(); });
    styleBox		= new JComboBox<>(Style.values());			styleBox.addActionListener(e -> { working.setStyle(getStyle()); refreshSummary(); });
    altModeBox		= new JComboBox<>(Mode.values());			altModeBox.addActionListener(e -> { working.setAltMode(getAltMode()); refreshSummary(); });
    altUnitBox		= new JComboBox<>(Unit.values());			altUnitBox.addActionListener(e -> { working.setAltUnit(getAltUnit()); refreshSummary(); });
    altOrientBox	= new JComboBox<>(Orientation.values());		altOrientBox.addActionListener(e -> { working.setAltOrientation(getAltOrientation()); refreshSummary(); });
    altAlignBox		= new JComboBox<>(Align.values());			altAlignBox.addActionListener(e -> { working.setAlign(getAltAlign()); refreshSummary(); });
    altStyleBox		= new JComboBox<>(Style.values());			altStyleBox.addActionListener(e -> { working.setAltStyle(getAltStyle()); refreshSummary(); });
    weightBox       = new JComboBox<>(Weight.values());           weightBox.addActionListener(e -> { working.setWeight(getWeight()); refreshSummary(); });
    lowWeightBox	= new JComboBox<>(Weight.values());		lowWeightBox.addActionListener(e -> { working.setLowWeight(getLowWeight()); refreshSummary(); });
    midWeightBox	= new JComboBox<>(Weight.values());		midWeightBox.addActionListener(e -> { working.setMidWeight(getMidWeight()); refreshSummary(); });
    highWeightBox	= new JComboBox<>(Weight.values());		highWeightBox.addActionListener(e -> { working.setHighWeight(getHighWeight()); refreshSummary(); });
    extraWeightBox	= new JComboBox<>(Weight.values());		extraWeightBox.addActionListener(e -> { working.setExtraWeight(getExtraWeight()); refreshSummary(); });
    finalWeightBox	= new JComboBox<>(Weight.values());		finalWeightBox.addActionListener(e -> { working.setFinalWeight(getFinalWeight()); refreshSummary(); });
    tagBox			= new JComboBox<>(Tag2.values());			tagBox.addActionListener(e -> { working.setTag(getTag()); refreshSummary(); });
    altTagBox		= new JComboBox<>(Tag2.values());			altTagBox.addActionListener(e -> { working.setAltTag(getAltTag()); refreshSummary(); });
    lastTagBox		= new JComboBox<>(Tag2.values());			lastTagBox.addActionListener(e -> { working.setLastTag(getLastTag()); refreshSummary(); });
    rateBox			= new JComboBox<>(Rate.values());			rateBox.addActionListener(e -> { working.setRate(getRate()); refreshSummary(); });
    altRateBox		= new JComboBox<>(Rate.values());			altRateBox.addActionListener(e -> { working.setAltRate(getAltRate()); refreshSummary(); });
    lastRateBox		= new JComboBox<>(Rate.values());			lastRateBox.addActionListener(e -> { working.setLastRate(getLastRate()); refreshSummary(); });
    kindBox			= new JComboBox<>(Kind.values());			kindBox.addActionListener(e -> { working.setKind(getKind()); refreshSummary(); });
    altKindBox		= new JComboBox<>(Kind.values());			altKindBox.addActionListener(e -> { working.setAltKind(getAltKind()); refreshSummary(); });
    lastKindBox		= new JComboBox<>(Kind.values());			lastKindBox.addActionListener(e -> { working.setLastKind(getLastKind()); refreshSummary(); });
    limitBox		= new JComboBox<>(Limit.values());			limitBox.addActionListener(e -> { working.setLimit(getLimit()); refreshSummary(); });
    scaleBox		= new JComboBox<>(Scale.values());			scaleBox.addActionListener(e -> { working.setScale(getScale()); refreshSummary(); });
    frameBox		= new JComboBox<>(Frame3.values());			frameBox.addActionListener(e -> { working.setFrame(getFrame()); refreshSummary(); });
    pathBox			= new JComboBox<>(Path.values());			pathBox.addActionListener(e -> { working.setPath(getPath()); refreshSummary(); });
    sinkBox			= new JComboBox<>(Sink.values());			sinkBox.addActionListener(e -> { working.setSink(getSink()); refreshSummary(); });
    gateBox			= new JComboBox<>(Gate.values());			gateBox.addActionListener(e -> { working.setGate(getGate()); refreshSummary(); });
    markBox			= new JComboBox<>(Mark.values());			markBox.addActionListener(e -> { working.setMark(getMark()); refreshSummary(); });
  }

  /**
   * Recomputes the summary from working; called by every combo listener and once by buildSummary.
   * The configField check covers calls made before buildTopPanel has created that field.
   */
  private void refreshSummary() {
    if (configField != null) configField.setText(working.getSpec());
    summaryLabel.setText(working.getSpec());
    // The dimensions are read once and reused for the three axis labels and for the converted x
    // value in the index label.
    Vector3 v = working.getDimensions();
    xLabel.setText(String.format(labels[26], v.x));
    yLabel.setText(String.format(labels[53], v.y));
    zLabel.setText(String.format(labels[53], v.z));
    indexLabel.setText(String.format(labels[53], working.convert(v.x)));
    // Wraps working's extent in a Measure and formats it with the workspace depth.
    Measure m = Measure.of(working.getExtent());
    sizeLabel.setText(String.format(labels[24], m.format(depth)));
    // Reports in one format string how often each of the registry's three entries occurs in
    // working.
    colorLabel.setText(String.format(labels[29], working.countOf(EntryRegistry2.getVoidEntry()), working.countOf(EntryRegistry2.getBlankEntry()), working.countOf(EntryRegistry2.getNullEntry())));
  }

  /**
   * Order matters: working and original must exist before any listener can fire, depth before
   * buildSummary, the combo boxes before the form, the top panel before the form, and
   * syncFromModel last.
   */
  ConfigEditor(Workspace ws, EditableItem item) {
    super(new BorderLayout());
    // Any workspace that is not unrestricted opens the editor in read-only mode.
    final boolean ro = !Workspace.isUnrestricted(ws);
    setBackground(Color.WHITE);
    // Attaching a freshly created default config to the item means the edits made here persist on
    // the item even when it started without one.
    if (item.getConfig() == null) { working = Config.createDefault(); item.setConfig(working); }
    else working = item.getConfig();
    // Taken from working before syncFromModel, so syncFromModel writes back values read from
    // original rather than from the boxes' first constants.
    original = new Config(working);
    this.depth = ws.getOptions().getDepth();
    // The boxes must exist before buildForm places them and before syncFromModel sets them.
    createCombos();

    // Built before the form so configField already exists when buildSummary's refreshSummary
    // writes the spec into it.
    final JPanel topPanel = buildTopPanel(item, ro);
    add(topPanel, labels[58]);
    final JPanel tableDialog = buildForm(working, ro);
    add(tableDialog, labels[23]);

    // In read-only mode the revert button is still shown but disabled.
    final JButton revert = new JButton(labels[51]); revert.addActionListener(new ClearAction2(this)); revert.setEnabled(!ro); add(revert, labels[62]);

    // Runs after every box and listener exists; each selection it sets fires that box's listener,
    // updating working and the summary.
    syncFromModel();
  }

  // ---- Top panel: name, items, description and config spec ------------------

  private JPanel buildTopPanel(EditableItem item, boolean ro) {
    // Each addField call adds a caption and component to the dialog in order, so the fields appear
    // in the order they are added here.
    final BaseDialog dialog = new BaseDialog(); dialog.setBackground(Color.WHITE);
    nameField = new JTextField(20); nameField.setText(item.getName()); nameField.setEditable(!ro); dialog.addField(labels[48], nameField);
    // The source row is skipped entirely when the item has no source.
    if (item.getSource() != null) { sourceField = new JTextField(item.getSource().toString()); sourceField.setEditable(false); dialog.addField(Messages.lookup(labels[63]), sourceField); }
    // Four rows by seventy columns, wrapping at word boundaries; the text is the item list joined
    // by joinItems.
    itemsArea = new JTextArea(joinItems(item), 4, 70);
    itemsArea.setLineWrap(true); itemsArea.setWrapStyleWord(true); itemsArea.setEditable(true); dialog.addField(labels[10], new JScrollPane(itemsArea));
    // The count row appears only for a positive count, which is passed twice to the format string.
    final int items = item.getCount(); if (items > 0) dialog.addField(labels[21], new JLabel(String.format(labels[57], items, items)));
    descriptionArea = new JTextArea(item.getDescription(), 5, 70); descriptionArea.setLineWrap(true); descriptionArea.setWrapStyleWord(true); descriptionArea.setEditable(!ro); dialog.addField(Messages.lookup(labels[61]), new JScrollPane(descriptionArea));
    // By this point the constructor has given the item a config, so the null check never skips the
    // initial spec text here.
    configField = new JTextField(30); if (item.getConfig() != null) configField.setText(item.getConfig().getSpec()); configField.setEditable(!ro); dialog.addField(labels[16], configField);
    // On Enter the text is parsed into a new Config; a null result leaves the boxes unchanged,
    // otherwise applyConfig moves its values into the boxes and, through their listeners, into
    // working.
    configField.addActionListener(e -> { final Config c = Config.parse("", configField.getText()); if (c != null) applyConfig(c); });
    return dialog;
  }

  /**
   * Each item is followed by a newline, so items a and b give the text a, newline, b, newline; an
   * item list with no entries gives an empty string, which getItems reads as an empty list.
   */
  private String joinItems(EditableItem item) {
    final StringBuilder sb = new StringBuilder();
    for (String s : item.getItems()) sb.append(s).append("\n");
    return sb.toString();
  }

  // ---- Form: two-column layout -----------------------------------------------

  private JPanel buildForm(Config c, boolean ro) {
    // Two columns: the left and right attribute columns share the first row and the summary takes
    // the second.
    final TableBuilder b = new TableBuilder(2); b.setRowAndColumnHeights(15, 10); b.parseSpec(new String[] { labels[46], labels[12] });
    b.addComponent(buildLeftColumn(c, ro));
    b.addComponent(buildRightColumn(c, ro)); b.nextRow();
    b.addComponent(buildSummary(c)); b.nextRow();
    // Empty border insets are top 10, left 100, bottom 10, right 10 pixels.
    final JPanel panel = b.getPanel(); panel.setBackground(Color.WHITE); panel.setBorder(BorderFactory.createEmptyBorder(10, 100, 10, 10));
    return panel;
  }

  // In read-only mode each row shows the current value as text instead of a combo box.
  private JPanel buildLeftColumn(Config c, boolean ro) {
    // Each row pairs a caption with either the live combo box or, in read-only mode, a fixed text
    // built from c at this moment; read-only rows call name() on each value, so c must hold no
    // null values then.
    final TableBuilder b = new TableBuilder(2); b.setRowAndColumnHeights(5, 2);
    b.parseSpec(new String[] { labels[0], labels[27] });
    // Section headings span both columns and are each followed by nextRow so the next caption
    // starts a new row.
    b.addComponentSpanning(2, new JLabel(labels[39])); b.nextRow();
    b.addComponentSpanning(2, new JLabel(labels[35])); b.nextRow();
    b.addComponent(Mode.label());
    if (ro) b.addLabel(String.format(labels[11], c.getMode().name())); else b.addComponent(modeBox); b.nextRow();
    b.addComponent(Unit.label());
    if (ro) b.addLabel(String.format(labels[38], c.getUnit().name())); else b.addComponent(unitBox); b.nextRow();
    b.addComponent(Orientation.label());
    if (ro) b.addLabel(String.format(labels[38], c.getOrientation().name())); else b.addComponent(orientBox); b.nextRow();
    b.addComponent(Align.label());
    if (ro) b.addLabel(String.format(labels[38], c.getAlign().name())); else b.addComponent(alignBox); b.nextRow();
    b.addComponent(Style.label());
    if (ro) b.addLabel(String.format(labels[38], c.getStyle().name())); else b.addComponent(styleBox); b.nextRow();
    b.addComponentSpanning(2, new JLabel(labels[50])); b.nextRow();
    b.addLabel(labels[30]);
    if (ro) b.addLabel(String.format(labels[38], c.getWeight().name())); else b.addComponent(weightBox); b.nextRow();
    b.addLabel(labels[56]);
    if (ro) b.addLabel(String.format(labels[38], c.getLowWeight().name())); else b.addComponent(lowWeightBox); b.nextRow();
    b.addLabel(labels[31]);
    if (ro) b.addLabel(String.format(labels[38], c.getMidWeight().name())); else b.addComponent(midWeightBox); b.nextRow();
    b.addComponentSpanning(2, new JLabel(labels[13])); b.nextRow();
    b.addLabel(labels[33]);
    if (ro) b.addLabel(String.format(labels[38], c.getHighWeight().name())); else b.addComponent(highWeightBox); b.nextRow();
    b.addLabel(labels[45]);
    if (ro) b.addLabel(String.format(labels[38], c.getExtraWeight().name())); else b.addComponent(extraWeightBox); b.nextRow();
    b.addLabel(labels[1]);
    if (ro) b.addLabel(String.format(labels[38], c.getFinalWeight().name())); else b.addComponent(finalWeightBox); b.nextRow();
    b.addComponentSpanning(2, new JLabel(labels[42]));
    b.nextRow();
    b.addComponent(Scale.label());
    if (ro) b.addLabel(String.format(labels[38], c.getScale().name())); else b.addComponent(scaleBox); b.nextRow();
    b.addComponent(Frame3.label());
    if (ro) b.addLabel(String.format(labels[38], c.getFrame().name())); else b.addComponent(frameBox); b.nextRow();
    b.addComponent(Path.label());
    if (ro) b.addLabel(String.format(labels[38], c.getPath().name())); else b.addComponent(pathBox); b.nextRow();
    b.addComponent(Sink.label());
    if (ro) b.addLabel(String.format(labels[38], c.getSink().name())); else b.addComponent(sinkBox); b.nextRow();
    b.addComponent(Gate.label());
    if (ro) b.addLabel(String.format(labels[38], c.getGate().name())); else b.addComponent(gateBox); b.nextRow();
    b.addComponent(Mark.label());
    if (ro) b.addLabel(String.format(labels[38], c.getMark().name())); else b.addComponent(markBox); b.nextRow();
    final JPanel panel = b.getPanel(); panel.setBackground(Color.WHITE);
    return panel;
  }
  
  /**
   * Same row pattern as buildLeftColumn, covering the alternate layout attributes, tags, rates,
   * kinds and the limit.
   */
  private JPanel buildRightColumn(Config c, boolean ro) {
    final TableBuilder b = new TableBuilder(2); b.setRowAndColumnHeights(5, 2);
    b.parseSpec(new String[] { labels[0], labels[27] });
    b.addComponentSpanning(2, new JLabel(labels[25])); b.nextRow();
    b.addComponentSpanning(2, new JLabel(labels[43])); b.nextRow();
    b.addLabel(labels[20]);
    if (ro) b.addLabel(String.format(labels[38], c.getAltMode().name())); else b.addComponent(altModeBox); b.nextRow();
    b.addLabel(labels[15]);
    if (ro) b.addLabel(String.format(labels[38], c.getAltUnit().name())); else b.addComponent(altUnitBox); b.nextRow();
    b.addLabel(labels[19]);
    if (ro) b.addLabel(String.format(labels[38], c.getAltOrientation().name())); else b.addComponent(altOrientBox); b.nextRow();
    b.addLabel(labels[54]);
    if (ro) b.addLabel(String.format(labels[38], c.getAltAlign().name())); else b.addComponent(altAlignBox); b.nextRow();
    b.addLabel(labels[47]);
    if (ro) b.addLabel(String.format(labels[38], c.getAltStyle().name())); else b.addComponent(altStyleBox); b.nextRow();
    b.addComponentSpanning(2, new JLabel(labels[36])); b.nextRow();
    b.addLabel(labels[17]);
    if (ro) b.addLabel(String.format(labels[38], c.getTag().name())); else b.addComponent(tagBox); b.nextRow();
    b.addLabel(labels[28]);
    if (ro) b.addLabel(String.format(labels[38], c.getAltTag().name())); else b.addComponent(altTagBox); b.nextRow();
    b.addLabel(labels[7]);
    if (ro) b.addLabel(String.format(labels[38], c.getLastTag().name())); else b.addComponent(lastTagBox); b.nextRow();
    b.addComponentSpanning(2, new JLabel(labels[5]));
    b.nextRow();
    b.addLabel(labels[59]);
    if (ro) b.addLabel(String.format(labels[38], c.getRate().name())); else b.addComponent(rateBox); b.nextRow();
    b.addLabel(labels[40]);
    if (ro) b.addLabel(String.format(labels[38], c.getAltRate().name())); else b.addComponent(altRateBox); b.nextRow();
    b.addLabel(labels[8]);
    if (ro) b.addLabel(String.format(labels[38], c.getLastRate().name())); else b.addComponent(lastRateBox); b.nextRow();
    b.addComponentSpanning(2, new JLabel(labels[55]));
    b.nextRow();
    b.addLabel(labels[6]);
    if (ro) b.addLabel(String.format(labels[38], c.getKind().name())); else b.addComponent(kindBox); b.nextRow();
    b.addLabel(labels[22]);
    if (ro) b.addLabel(String.format(labels[38], c.getAltKind().name())); else b.addComponent(altKindBox); b.nextRow();
    b.addLabel(labels[34]);
    if (ro) b.addLabel(String.format(labels[38], c.getLastKind().name())); else b.addComponent(lastKindBox); b.nextRow();
    b.addComponentSpanning(2, new JLabel(labels[52]));
    b.nextRow();
    b.addComponent(Limit.label());
    if (ro) b.addLabel(String.format(labels[38], c.getLimit().name())); else b.addComponent(limitBox); b.nextRow();
    final JPanel panel = b.getPanel(); panel.setBackground(Color.WHITE);
    return panel;
  }

  /**
   * The labels are shared fields, so refreshSummary can update them later; the call below fills
   * them before the panel is first shown.
   */
  private JPanel buildSummary(Config c) {
    final TableBuilder b = new TableBuilder(2); b.setRowAndColumnHeights(5, 2);
    b.parseSpec(new String[] { labels[44], labels[4] });
    b.addLabel(labels[41]); b.addComponent(summaryLabel); b.nextRow();
    b.addLabel(labels[37]); b.addComponent(xLabel); b.nextRow();
    b.addLabel(labels[32]); b.addComponent(yLabel); b.nextRow();
    b.addLabel(labels[2]); b.addComponent(zLabel); b.nextRow();
    b.addLabel(labels[9]); b.addComponent(indexLabel); b.nextRow();
    // The caption text is a table entry followed by the text Messages.lookup returns for another
    // entry.
    b.addLabel(labels[60] + Messages.lookup(labels[18]) + ""); b.addComponent(sizeLabel); b.nextRow();
    b.addLabel(labels[49] + Messages.lookup(labels[14]) + ""); b.addComponent(colorLabel); b.nextRow();
    refreshSummary();
    final JPanel panel = b.getPanel(); panel.setBackground(Color.WHITE);
    return panel;
  }

  /**
   * Sets each listed box to original's value; since setSelectedItem fires the box's listener,
   * working takes the same value and the summary is recomputed once per box.
   */
  private void syncFromModel() { modeBox.setSelectedItem(original.getMode()); unitBox.setSelectedItem(original.getUnit()); orientBox.setSelectedItem(original.getOrientation()); alignBox.setSelectedItem(original.getAlign()); styleBox.setSelectedItem(original.getStyle()); altModeBox.setSelectedItem(original.getAltMode()); altUnitBox.setSelectedItem(original.getAltUnit()); altOrientBox.setSelectedItem(original.getAltOrientation()); altAlignBox.setSelectedItem(original.getAltAlign()); altStyleBox.setSelectedItem(original.getAltStyle()); weightBox.setSelectedItem(original.getWeight()); lowWeightBox.setSelectedItem(original.getLowWeight()); midWeightBox.setSelectedItem(original.getMidWeight()); highWeightBox.setSelectedItem(original.getHighWeight()); extraWeightBox.setSelectedItem(original.getExtraWeight()); finalWeightBox.setSelectedItem(original.getFinalWeight()); limitBox.setSelectedItem(original.getLimit()); }

  // ---- getters ----------------------------------------------
  String getTitle() { return nameField == null ? null : nameField.getText(); }
  /**
   * Splits the items text on a separator from the label table, trims each piece and drops blank
   * ones; pieces " a ", "" and "b" become the list a, b. An unbuilt or empty area gives an empty
   * list.
   */
  java.util.List<String> getItems() {
    if (itemsArea == null) return java.util.Collections.emptyList();
    final String text = itemsArea.getText(); if (text.isEmpty()) return java.util.Collections.emptyList();
    final java.util.List<String> items = new java.util.ArrayList<>(); for (String s : text.split(labels[3])) if (!s.trim().isEmpty()) items.add(s.trim()); return items;
  }
  /**
   * Returns null until buildTopPanel has created the description area.
   */
  String getDescription() { return descriptionArea == null ? null : descriptionArea.getText(); }

  /**
   * The combo listeners call these getters to read the value they store into working; each one
   * casts the box's current selection to its enum type.
   */
  Mode getMode() { return (Mode) modeBox.getSelectedItem(); }
  Unit getUnit() { return (Unit) unitBox.getSelectedItem(); }
  Orientation getOrientation() { return (Orientation) orientBox.getSelectedItem(); }
  Align getAlign() { return (Align) alignBox.getSelectedItem(); }
  Style getStyle() { return (Style) styleBox.getSelectedItem(); }
  Mode getAltMode() { return (Mode) altModeBox.getSelectedItem(); }
  Unit getAltUnit() { return (Unit) altUnitBox.getSelectedItem(); }
  Orientation getAltOrientation() { return (Orientation) altOrientBox.getSelectedItem(); }
  Align getAltAlign() { return (Align) altAlignBox.getSelectedItem(); }
  Style getAltStyle() { return (Style) altStyleBox.getSelectedItem(); }
  Weight getWeight() { return (Weight) weightBox.getSelectedItem(); }
  Weight getLowWeight() { return (Weight) lowWeightBox.getSelectedItem(); }
  Weight getMidWeight() { return (Weight) midWeightBox.getSelectedItem(); }
  Weight getHighWeight() { return (Weight) highWeightBox.getSelectedItem(); }
  Weight getExtraWeight() { return (Weight) extraWeightBox.getSelectedItem(); }
  Weight getFinalWeight() { return (Weight) finalWeightBox.getSelectedItem(); }
  Kind getKind() { return (Kind) kindBox.getSelectedItem(); }
  Kind getAltKind() { return (Kind) altKindBox.getSelectedItem(); }
  Kind getLastKind() { return (Kind) lastKindBox.getSelectedItem(); }
  Tag2 getTag() { return (Tag2) tagBox.getSelectedItem(); }
  Tag2 getAltTag() { return (Tag2) altTagBox.getSelectedItem(); }
  Tag2 getLastTag() { return (Tag2) lastTagBox.getSelectedItem(); }
  Rate getRate() { return (Rate) rateBox.getSelectedItem(); }
  Rate getAltRate() { return (Rate) altRateBox.getSelectedItem(); }
  Rate getLastRate() { return (Rate) lastRateBox.getSelectedItem(); }
  Scale getScale() { return (Scale) scaleBox.getSelectedItem(); }
  Frame3 getFrame() { return (Frame3) frameBox.getSelectedItem(); }
  Path getPath() { return (Path) pathBox.getSelectedItem(); }
  Sink getSink() { return (Sink) sinkBox.getSelectedItem(); }
  Gate getGate() { return (Gate) gateBox.getSelectedItem(); }
  Mark getMark() { return (Mark) markBox.getSelectedItem(); }
  Limit getLimit() { return (Limit) limitBox.getSelectedItem(); }
  
  /**
   * Filled once by the static initializer; the numbered texts and layout constraints used
   * throughout this class are read from it by index.
   */
  private static final String[] labels;

  static {
    // The label table is stored XOR-encoded in two sections of length-prefixed chunks.
    final String[] table = new String[64];
    // Next free slot in table; each decoded chunk takes one slot, in reading order.
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Length of the first chunk of the first section; every later length is read from the data
    // itself.
    int chunkLength = 2;
    // Starts at -1 because the loop increments pos before reading each chunk.
    int pos = -1;
    // Section key; it is combined with the position mask for every character of the section.
    int key = 78;
    boolean secondSection = false;
    while (true) {
      // Stops before any read when the current section text holds no characters.
      if (data.isEmpty()) break;
      // Steps past the length character that precedes every chunk after the first; for the first
      // chunk it moves pos from -1 to 0.
      pos++;
      final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int idx = 0;
      do {
        final int mask;
        // The mask repeats with period seven over the character's index within its chunk.
        switch (idx % 7) {
          case 0: mask = 118; break;
          case 1: mask = 20; break;
          case 2: mask = 78; break;
          case 3: mask = 109; break;
          case 4: mask = 70; break;
          case 5: mask = 106; break;
          default: mask = 84; break;
        }
        // Each character is XORed with the section key combined with the mask for its position.
        chars[idx] = (char) (chars[idx] ^ (key ^ mask));
        idx++;
      } while (idx < chars.length);
      // Decoded strings are interned and stored in the order their chunks appear.
      table[count++] = new String(chars).intern();
      // Moves pos just past the chunk; if data remains, the character there gives the next chunk's
      // length. For a first chunk of length 2 at positions 0 and 1, the length is read at 2 and
      // the next chunk starts at 3.
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      // Once the second section is exhausted, decoding ends.
      if (secondSection) break;
      // Switches to the second section with its own data, a first chunk length of 5, key 35, and
      // pos reset so the same stepping applies.
      data = "";
      dataLength = "".length();
      chunkLength = 5;
      pos = -1;
      key = 35;
      secondSection = true;
    }
    // Assigned only after both sections are decoded, so the field holds the finished table.
    labels = table;
  }
  
  /**
   * Static entry point for other classes in the package to restore original's values into an
   * editor's boxes.
   */
  static void syncModel(ConfigEditor configEditor) {
    configEditor.syncFromModel();
  }
}
