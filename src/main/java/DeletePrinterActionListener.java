/*
 * Deletes the selected row of the printer table after a yes/no confirmation, and shows a warning
 * instead when no row is selected. The row is removed both from the table model and from its
 * unsorted copy. The selection then moves to the row now at that index, or to the last row. When
 * the table becomes empty, several menu items of the main frame are disabled.
 */
import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * This class deletes the selected printer from the printer display window.  
 */
class DeletePrinterActionListener extends AbstractAction
{
	  ResourceBundle bundle;
	  
	  /*
	     * This method gets the message from the property file depending upon the key passed in,for internationalization.
	     */
	    public String getMessage(String key) {
			String value;

			if (bundle == null) {
				try {
				    bundle = ResourceBundle.getBundle("ResourceStrings");
				} catch (MissingResourceException e) {
				    System.out.println("Could not load Resources");
				    System.exit(0);
				}
			}
		
			value = "";
				try {
			     value = (String) bundle.getObject(key);
				} catch (MissingResourceException e) 
				{
					System.out.println("Could not find " + key);
				}
	 		return value;
	}


    PrinterListPanel prtList;
    
    public DeletePrinterActionListener(PrinterListPanel prtList) {
	this.prtList = prtList;
    }

    public void actionPerformed(ActionEvent e) {
	JFrame fdl = (JFrame) prtList.getTopLevelAncestor();
	int selRow = prtList.prtTable.getSelectedRow();
	// getSelectedRow returns -1 when nothing is selected.
	if (selRow == -1) {	
	    JOptionPane.showMessageDialog(fdl,  getMessage("fontdownloadermainframe.no_printer_selected_for_deletion"), 
					  "Warning", 
					  JOptionPane.WARNING_MESSAGE);
	    return;
	}

	String delConfirmMsg = getMessage("fontdownloadermainframe.are_you_sure_you_want_to_delete_the_selected_printer?");	
	int ans = 
	    JOptionPane.showConfirmDialog(fdl, 
					  delConfirmMsg,
					  getMessage("fontdownloadermainframe.delete_confirmation"), 
					  JOptionPane.YES_NO_OPTION);
	if (ans == JOptionPane.YES_OPTION) {
	    DefaultTableModel model = (DefaultTableModel) prtList.prtTable.getModel();
	    // The row leaves the unsorted copy too, or a sort returning to unsorted brings it back.
	    ((SortableTable) model).getUnsortedDataVector().removeElement(model.getDataVector().elementAt(selRow));
	    model.removeRow(selRow);
	    DefaultListSelectionModel rowSelector = 
		(DefaultListSelectionModel) prtList.prtTable.getSelectionModel();
	    // Deleting the last row moves the selection up: with 3 rows and row 2 deleted, 2 remain
	    // and selRow becomes 1.
	    if (selRow >= model.getRowCount()) {
		selRow = model.getRowCount() -1;
	    }
	    rowSelector.setSelectionInterval(selRow, selRow);
	    prtList.prtTable.repaint();
	    if (model.getRowCount() == 0) {
		// The top-level window must be a FontDownloaderMainFrame. Menu 2 stays enabled while its
		// items 1, 3 and 5 are disabled, along with items 0 and 1 of menu 0.
		JMenuBar mb = ((FontDownloaderMainFrame) fdl).getFMenuBar();
		JMenu prtMenu = mb.getMenu(2);
		prtMenu.setEnabled(true);
		JMenuItem delMenuItem = prtMenu.getItem(1);
		JMenuItem propMenuItem = prtMenu.getItem(5);
		JMenuItem restartMenuItem = prtMenu.getItem(3);
		delMenuItem.setEnabled(false);
		propMenuItem.setEnabled(false);
		restartMenuItem.setEnabled(false);
		JMenu dlMenu = mb.getMenu(0);
		JMenuItem font = dlMenu.getItem(0);
		font.setEnabled(false);
		JMenuItem fontbundle = dlMenu.getItem(1);
		fontbundle.setEnabled(false);
	    }
	}
    }
}
