/*
 * Swing panel that hands out the Score read from its LevelEntry2 content.
 */
package app.tree;

import javax.swing.JPanel;

public class ItemPanel2 extends JPanel {

	private LevelEntry2 content;
	
	public Score getItem() {
		return content.getLevel();
	}

}
