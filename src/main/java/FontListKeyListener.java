/*
 * Adds Home and End handling to the font list table: each key replaces the owner's row selection
 * with the first or last row and scrolls that row into view.
 */
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FontListKeyListener extends KeyAdapter
{
	private final TabbedPropertiesDialog owner;
	FontListKeyListener(final TabbedPropertiesDialog owner)
	{
		this.owner=owner;
	}
	public void keyReleased(KeyEvent e)
	{
		int key = e.getKeyCode();

		switch(key)
		{
			default:
				break;
		}
	}

	public void keyPressed(KeyEvent e)
	{
		int newRow, prevRow, key = e.getKeyCode();

		Rectangle visRect;
		switch (key)
		{
			case KeyEvent.VK_HOME:
				prevRow=0;
				newRow=0;
				owner.rowSelector.setSelectionInterval(newRow,prevRow);

				owner.fontListTable.scrollRectToVisible(owner.fontListTable.getCellRect(0,0,true));
				owner.repaint();
				break;

			case KeyEvent.VK_END:				
				// With N rows the last index is N-1, so with 12 rows row 11 is selected and its
				// cell rectangle scrolled to.
				int lastRow = owner.fontListTable.getRowCount();
				lastRow--;
				prevRow=lastRow;
				newRow=lastRow;
				owner.rowSelector.setSelectionInterval(prevRow,newRow);

				visRect = owner.fontListTable.getCellRect(lastRow, 0, true);
				owner.fontListTable.scrollRectToVisible(visRect);
				break;
			}
	}
}
