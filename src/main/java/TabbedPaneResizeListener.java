/*
 * Rebuilds the General Properties tab at the tab's current width whenever the tabbed pane is
 * resized, except for the one event that follows the owner setting firstTimeFlag.
 */
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class TabbedPaneResizeListener extends ComponentAdapter
{
	private final TabbedPropertiesDialog owner;
	TabbedPaneResizeListener(final TabbedPropertiesDialog owner)
	{
		this.owner=owner;
	}
	public void componentResized(ComponentEvent evt)
	{
		if (owner.firstTimeFlag)
		{
			owner.firstTimeFlag = false;
			return;
		}

		JTabbedPane tpane = (JTabbedPane)evt.getComponent();
		JPanel panel = (JPanel) tpane.getComponentAt(0);

		int panWidth = panel.getSize().width;
		panel.invalidate();
		panel.removeAll();
		// layoutGenProperties replaces the owner's value panels with empty ones, so the refill
		// must come straight after it.
		panel = owner.layoutGenProperties(panWidth);
		owner.displayGeneralProperties();
		panel.validate();
		tpane.setComponentAt(0,panel);
		tpane.validate();
	}
}
