package app.tree;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

/**
 * Mouse listener that lets the user pick a selection and then opens a
 * {@link Document2} for it in the owner's frame.
 *
 * @see PanelHost
 */
class ResultRowListener extends MouseAdapter {

	final PanelHost owner;

	/**
	 * Constructs a listener for the given owner panel.
	 *
	 * @param owner the parent panel
	 */
	private ResultRowListener(PanelHost owner) {
		this.owner = owner;
	}

	/**
	 * On mouse press: shows a selection dialog and, if it was accepted with
	 * changes, creates a {@link Document2} and adds it to the frame.
	 * <ul>
	 *   <li>If {@link VersionUtil#isVersionBefore(int, int)} holds for 2021.2:
	 *       shows {@link SelectionPrompt} and opens a {@link CachedRuleNode} document.</li>
	 *   <li>Otherwise: shows {@link CheckTreeDialog} and opens a
	 *       {@link BaseEvaluator} document.</li>
	 * </ul>
	 *
	 * @param e the mouse event
	 */
	@Override
	public void mousePressed(final MouseEvent e) {

		if (VersionUtil.isVersionBefore(2021, 2)) {

			Set choices = owner.getModel().getFilter ().getKeptMembers();
			SelectionPrompt dialog = new SelectionPrompt(null,
				PanelHost.getWorkspace(owner), choices, false,
				PanelHost.getFrame(owner).getGraphicsConfiguration()
			);
			if(dialog.isAccepted() && dialog.isModified()) {
				choices = dialog.getSelection();
				PanelHost .getPopupHider(owner).hide();

				FilterBase ftr = FilterBase.create(PanelHost.getColumns(owner),
					PanelHost.getOptions(owner)
				);
				ftr.setSelected(choices );
				ftr.setTrackRows(true);
				ftr.setSorted(true);

				CachedRuleNode node = new CachedRuleNode(ftr,
					PanelHost.getConnections(owner) == null ? null : new FilteredList(PanelHost.getConnections(owner))
				);
				Document2 doc = new Document2(
						owner,
						PanelHost.getColumns(owner), 
						PanelHost.getOptions(owner),
						PanelHost.getScope(owner),
						PanelHost.getFrame(owner), node
				);
				ComplianceLevel max = PanelHost. getWorkspace(owner).getClipboard().getComplianceLevel();
				if(max == ComplianceLevel.COMPLIANCE && node.getReporter() == null) {
					max = ComplianceLevel.MATURITY;
				}
				doc.setLevel(max);
				PanelHost.getViews(owner).put(PanelHost.getColumns(owner), doc);

				Container ct = PanelHost.getFrame(owner).getContentPane() ;
				PanelHost.showContent(owner, ct);
				PanelHost.getStatusLabel(owner).setText(EntryList2.describe(
					PanelHost.getWorkspace(owner), choices
				));
				ct.add(doc, tabTitles[0]);
				doc.display();
				ct.validate();
			}
		} else { 
			BaseEvaluator node = owner.getModel().getLayout();
			FilterBase ftr = owner.getModel().getFilter();
			UsageFilter acl = ftr instanceof UsageFilter? (UsageFilter) ftr:
				new UsageFilter(PanelHost.getColumns(owner), PanelHost.getOptions(owner), PanelHost.getSourceInfo(owner));
			CheckTreeDialog dialog = new CheckTreeDialog (PanelHost.getProject(owner), node,
					acl, PanelHost.getFrame(owner).getGraphicsConfiguration()
			);
			if(dialog.isConfirmed() && dialog.hasChanges()) {
				PanelHost.getPopupHider(owner).hide();
				dialog.applySelections();
				Document2 doc = new Document2(
						owner,
						PanelHost.getColumns(owner), 
						PanelHost.getOptions(owner),
						PanelHost.getScope(owner),
						PanelHost.getFrame(owner), node
				);
				ComplianceLevel max = PanelHost. getWorkspace(owner).getClipboard().getComplianceLevel();
				if(max == ComplianceLevel.COMPLIANCE && node.getReporter() == null) {
					max = ComplianceLevel.MATURITY;
				}
				doc.setLevel(max);
				PanelHost.getViews(owner).put(PanelHost.getColumns(owner), doc);

				Container ct = PanelHost.getFrame(owner).getContentPane() ;
				PanelHost.showContent(owner, ct);
				PanelHost.getStatusLabel(owner).setText(ftr.toString());
				ct.add(doc, tabTitles[1]);
				doc.display();
				ct.validate();
			}
		}
	}

	private static final String[] tabTitles;

	/**
	 * String table
	 */
	private static String[] unpackStrings(String packed) {
		int[] mask = { 54, 63, 68, 32, 120, 24, 63 };
		String[] table = new String[2];
		int count = 0;
		int position = 0;
		int length = 6;
		while (true) {
			if (packed.isEmpty()) return table;
			char[] chars = packed.substring(position, position + length).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (21 ^ mask[i % 7]));
				i++;
			} while (i < chars.length);
			table[count++] = new String(chars).intern();
			position += length;
			if (position >= packed.length()) {
				return table;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	static {
	tabTitles = unpackStrings(""); 
	}

	ResultRowListener(PanelHost owner, ContainmentFilter cnd) {
		this(owner);
	}

}
