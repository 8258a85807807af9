/*
 * Builds and drives the main editing window. The constructor assembles the menu bar, a read-only
 * field naming the current item, an ItemPanel for that item stored in panels, and a toolbar with a
 * spinner and a run button. Actions and listeners get this frame and call back into it.
 * currentPanel resolves the panel for item, and refreshCurrent, applyComplianceLevel and
 * updateStatus push the spinner value, the compliance level and the selected record into the UI.
 * refreshWindow pushes the frame onto WindowStack, and shutdown clears the undo history, signals
 * cb with 0 and pops it again.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Main window for the application, managing menus, panels, and user interactions.
 */
class MainFrame2 {

	private final ComplianceSelector comp;

	private final String name;

	private final JFrame f;

	/**
	 * Keyed by item. The constructor stores only the panel for the initial item, so a lookup for
	 * any other item gives null until a panel is put for it.
	 */
	private final Map<TreeNode4, ItemPanel> panels = new HashMap<TreeNode4, ItemPanel>();

	private final IndexCallback cb;

	private final Workspace ij;

	private final List<TreeNode4> list;

	/**
	 * Seeded from the workspace item list and handed to the ItemPanel built in the constructor.
	 */
	private final Set<TreeNode5> set = new HashSet<TreeNode5>();

	private final Topic av;

	/**
	 * Created only when the event bus holds more than one profile, which is why updateStatus
	 * checks it for null.
	 */
	private JLabel status;

	/**
	 * Current item, and the key currentPanel uses to look up panels.
	 */
	private TreeNode4 item;

	private final JTextField text;

	private final IntegerSpinner spinner;

	private final ObjectPredicate filter;

	/**
	 * When true, refreshCurrent refreshes without the expandable filter.
	 */
	private boolean load = false;

	private final JButton button;

	private final UndoHistory worker;

	private final PreviousAction backAction;

	private final NextAction nextAction;

	/**
	 * Read once at construction. When it is true, the back and next actions are built but kept off
	 * the toolbar.
	 */
	private final boolean rapidMode;

	MainFrame2(final Workspace ij,final Topic av, final IndexCallback cb,String name,
			GraphicsConfiguration conf){
		this.av = av;
		this.cb = cb;
		this.name = name;
		this.ij = ij;
		// Working on a copy lets the primary module be removed without changing the loader's own
		// list.
		this.list = new ArrayList<TreeNode4>(ij.getModuleLoader().getItems()); //Defensive copy
		list.remove(ij.getModuleLoader().getPrimary());
		this.rapidMode = EditionConfig.isRestricted();
		this.worker = ij.getConnections().getWorker();
		// Clearing here starts the window with an empty undo history, and shutdown clears it again
		// on the way out.
		worker.clear();
		set.addAll(ij.getItemList());
		final As as = new As(this);
		this.f = Messages.createFrame(name,conf);
		// Swing takes no action on the close button, so what closing does is left to the window's
		// listeners and actions.
		f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		f.addWindowListener(new ActivationListener(this, ij));
		final Container pan = f.getContentPane();
		final AutoSaveAction asa = new AutoSaveAction(this);
		final ResetAction act = new ResetAction(this);
		final JMenuBar bar = new JMenuBar();
		f.setJMenuBar(bar);
		final String[] png = MainFrame2.menuLabels;
		JMenu me = new JMenu(Messages.localize(png[6],TextCase.Sentence));
		bar.add(me);
		final JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem
				(Messages.localizePlain(png[7]));
		cbmi.setSelected(ij.getPermissions().isAllowed(av));
		// Each toggle writes the checkbox state straight into the workspace permissions for this
		// topic.
		cbmi.addItemListener(e -> ij.getPermissions().setAllowed(av,cbmi.getState()));
		me.add(cbmi);
		me.add(asa);
		me.add(act);
		me = new JMenu(Messages.localize(png[3],TextCase.Sentence));
		bar.add(me);
		me.add(new PageAction(this,1));
		me.add(new HelpAction(this));
		me.add(new AboutAction(this));
		me.add(new PageAction(this,2));
		me.add(new PageAction(this,3));
		me.add(new ExitAction(this));
		me = new JMenu(Messages.localizePlain(png[14]));
		final String[] nin = Node2.getSharedStrings();
		// Both callbacks resolve currentPanel when they run, so they act on whichever item is
		// current at that moment, not the one current at build time.
		final MenuBuilder build = new MenuBuilder(f, av, me,
				in -> currentPanel().addIndex(in),
				in -> currentPanel().removeIndex(in));
		build.build();
		// The level starts from the clipboard's stored value. A stored COMPLIANCE on a topic that
		// DocTypeHandler does not support becomes MATURITY, and that value is the one preselected
		// below and given to the first panel.
		ComplianceLevel l = ij.getClipboard().getLevel();
		if(l == ComplianceLevel.COMPLIANCE)			
			if(!DocTypeHandler.supports(av))
				l = ComplianceLevel.MATURITY;
		me = new JMenu(Messages.localize(png[1],TextCase.Sentence));
		bar.add(me);
		final ButtonGroup com = new ButtonGroup();
		me.add(new JLabel(Messages.localizePlain(png[2])));
		// All radio items share one ButtonGroup, so choosing one clears the others. The item whose
		// level equals the resolved level is marked selected.
		for(final ComplianceLevel cc:ComplianceLevel.getAll()){
			final JRadioButtonMenuItem itm = new JRadioButtonMenuItem(new ComplianceAction(this, cc));
			com.add(itm);
			me.add(itm);
			if(nin != null) break;
			if(cc == l) itm.setSelected(true);
		}
		me.addSeparator();
		// The selector's callback also goes through currentPanel at call time.
		comp = new ComplianceSelector(ij,av,in -> currentPanel().setComplianceEnabled(in));
		comp.attach(me,false);
		me = new JMenu(Messages.localize(png[12],TextCase.Sentence));
		bar.add(me);
		me.add(new NewAction(this));
		me.add(new OpenAction(this));
		me.add(new SaveAction(this));
		me.add(new CloseAction(this));
		me.add(new ExportAction(this));
		me = new JMenu(Messages.localize(png[13],TextCase.Sentence));
		bar.add(me);
		me.add(new UndoAction(this));
		me.add(new RedoAction(this));
		// Each toggle action is added only when the platform filter enables its variant.
		if(PlatformFilter.isDefaultEnabled()
				) me.add(new ToggleAction2(this, 0));
		if(PlatformFilter.isAltEnabled()
				) me.add(new ToggleAction2(this, 1));
		me.add(new SettingsAction(this));

		me = new JMenu(Messages.localize(png[8],TextCase.Sentence));
		bar.add(me);
		for(int i = 0; i < 4; i++){		
			me.add(new ItemSelectAction(this,i));
			if(nin != null) break;
		}
		me.add(new ReportAction(this));
		me.add(new LogAction(this));

		me = new JMenu(Messages.localize(png[9],TextCase.Sentence));
		bar.add(me);
		me.add(as);
		if(PlatformFilter.isPackageEnabled(png[5])){
			me = new JMenu(png[16]);
			bar.add(me);
			me.add(new DisplayInfo(f.getGraphicsConfiguration()));
		}
		final ProfileSet cons = ij.getEventBus();
		// The horizontal glue pushes the status label to the right end of the menu bar. It shows
		// the selected record's name, and the full record text as a tooltip when the record has a
		// non-empty type.
		if(cons.size() > 1){
			bar.add(Box.createHorizontalGlue());
			final RecordNode n = cons.getSelected();
			status = new JLabel(n.getName());
			status.setOpaque(true);
			status.setBackground(RecordNode.highlightColor);
			if(!n.getType().isEmpty())
				status.setToolTipText(n.toString());
			bar.add(status);
			bar.add(Box.createHorizontalStrut(5));
		}

		// The first item that is not the primary module becomes current.
		item = list.isEmpty()?null:list.get(0);
		JPanel pan2 = new JPanel(new GridLayout(1,0));
		pan.add(pan2,png[0]);
		text = new JTextField(item.toString(),50);
		text.setEditable(false);
		text.setBackground(StatusColors.highlightColor);
		text.setForeground(Color.WHITE);
		// The mouse handler is attached only when there is more than one item.
		if(list.size() > 1){
			text.addMouseListener(new MouseHandler(this, null));
		}
		pan2.add(text);
		final ItemPanel ani = new ItemPanel(ij, av, item, set, f, null);
		ani.setLevel(l);
		panels.put(item,ani);
		pan.add(ani,png[15]);
		// Kept for refreshCurrent, which passes it whenever load is false.
		filter = new ExpandableFilter(this);
		spinner = new IntegerSpinner(1,1);
		spinner.setMaximumSize(spinner.getPreferredSize());
		final PanelUpdateListener sl = new PanelUpdateListener(this, null);
		// Spinner changes reach refreshCurrent through this listener.
		spinner.addListener(sl);
		button = new JButton(new RunAction(this));
		Component la = null;
		final JToolBar tool = new JToolBar();
		tool.setFloatable(false);
		tool.add(Box.createHorizontalStrut(5));
		tool.add(spinner);
		tool.add(Box.createHorizontalStrut(5));
		tool.add(button);
		if(la != null){
			tool.add(Box.createHorizontalGlue());
			tool.add(la);
		}
		tool.add(Box.createHorizontalGlue());
		backAction = new PreviousAction(this);
		nextAction = new NextAction(this);
		if(!rapidMode){
			tool.add(backAction);
			tool.add(nextAction);
		}
		tool.add(Box.createHorizontalGlue());
		tool.add(new SearchAction(this));
		tool.add(ButtonFactory.create(png[10],png[4]));
		pan.add(tool,png[11]);
		f.addComponentListener(new ComponentShownListener(this, ij, av));
		WindowUtils.install(f);
	}

	/**
	 * Returns null when no panel is stored for item. Of the shown callers, only refreshCurrent
	 * checks for that.
	 */
	ItemPanel currentPanel(){
		return panels.get(item);
	}

	/**
	 * Builds the view from the current panel, passing the window name and the dialog.
	 */
	private DataRow createView(final ChoiceDialog gd){
		return currentPanel().build(name,gd);
	}

	/**
	 * The undo history is cleared and the callback told 0 before the window is popped from
	 * WindowStack.
	 */
	private void shutdown(){
		worker.clear();
		if(cb != null) cb.accept(0);
		WindowStack.pop(ij);
	}

	/**
	 * Stores the level on the workspace clipboard so the next window's constructor starts from it,
	 * then applies it to the panels.
	 */
	private void applyComplianceLevel(final ComplianceLevel cl){
		final String[] chars = Node2.getSharedStrings();
		ij.getClipboard().setLevel(cl);
		for(final ItemPanel p:panels.values()){
			p.setLevel(cl);
			if(chars != null) break;
		}
	}

	public void refreshWindow(){
		WindowStack.push(ij,f);
	}

	/**
	 * Does nothing when no status label was built, that is, when only one profile exists.
	 */
	public void updateStatus(){
		final String[] ktf = Node2.getSharedStrings();
		if(status == null) return;
		final RecordNode n = ij.getEventBus().getSelected();
		status.setText(n.getName());
		// A record with an empty type gets its tooltip cleared instead.
		if(n.getType().length() > 0) {
			status.setToolTipText(n.toString());
			if(ktf == null) return;
		}
		status.setToolTipText(null);
	}

	/**
	 * Refreshes the current panel with the spinner value. With load false, the expandable filter
	 * limits the refresh; with load true, null is passed in its place.
	 */
	void refreshCurrent() {
		String[] kIn = Node2.getSharedStrings();
		ItemPanel pn = currentPanel();
		if(pn == null) return;
		int sp = spinner.getValue();
		if(load){
			pn.refresh(sp,null);
			if(kIn == null) return;
		}
		pn.refresh(sp,filter);
	}
	/**
	 * Label table read by fixed index throughout the constructor and filled by the static block
	 * below.
	 */
	private static final String[] menuLabels;
	// Decodes the string table: length-prefixed chunks, each XOR-masked per character.
	static{
		final String[] labels = new String[17];
		int op = 0;
		String operand = "";
		int operandpos = operand.length();
		int factor = 5;
		int caret = -1;
		int string = 88;
		boolean last = false;
		while(true){
			if (operand.isEmpty()) break;
			caret++;
			final char[] chars = operand.substring(caret, caret + factor).toCharArray();
			int x = 0;
			do{
				final int mask;
				switch(x % 7){
					case 0:
						mask = 102;
						break;
					case 1:
						mask = 111;
						break;
					case 2:
						mask = 26;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 117;
						break;
					case 5:
						mask = 51;
						break;
					default:
						mask = 115;
						break;
				}
				chars[x] ^= string ^ mask;
				x++;
			}while(x < chars.length);
			labels[op++] = new String(chars).intern();
			caret += factor;
			if(caret < operandpos){
				factor = operand.charAt(caret);
				continue;
			}
			if(last) break;
			operand = "";
			operandpos = operand.length();
			factor = 6;
			caret = -1;
			string = 73;
			last = true;
		}
		menuLabels = labels;
	}

}
