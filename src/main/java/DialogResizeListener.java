/*
 * Keeps the properties dialog from shrinking below its configured size: when a resize leaves
 * either width or height under the owner's WIDTH or HEIGHT, both are reset.
 */
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;

class DialogResizeListener extends ComponentAdapter {
	private final TabbedPropertiesDialog owner;
	DialogResizeListener(final TabbedPropertiesDialog owner)
	{
		this.owner=owner;
	}
	public void componentResized(ComponentEvent e)
	{
		JDialog dialog = (JDialog)e.getComponent();
		Dimension windim = dialog.getSize();
		
		if (windim.width < owner.WIDTH ||
			windim.height < owner.HEIGHT)
			{
					owner.setSize(owner.WIDTH, owner.HEIGHT);
			}
	}
}
