/*
 * Handles the action that opens the properties dialog for the printer selected in the main frame's
 * printer table. It first checks that the printer answers the system ping command, then reuses or
 * replaces the frame's shared PrinterProperties. Finally it starts a TabbedPropertiesDialog on its
 * own thread before asking it for the printer properties.
 */
import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class PropertiesActionListener extends AbstractAction {

    TabbedPropertiesDialog userProps = null;

    FontDownloaderMainFrame fdl;

    ResourceBundle bundle;

    /**
     * Same lazy bundle lookup as PrinterProperties.getMessage, but per instance: a missing bundle
     * ends the process, and a missing key yields an empty string.
     */
    public String getMessage(String key){
	if (bundle == null){
	    try {
		bundle = ResourceBundle.getBundle("ResourceStrings");
	    }
	    catch( MissingResourceException mre ) {
		System.out.println("Could not load Resources");
		System.exit(0);
	    }
	}
	String value ="";
	try {
	    value = (String) bundle.getObject(key);
	}
	catch( MissingResourceException mre ) {
	    System.out.println("Could not find "+key);
	}
	return value;
    }


    public PropertiesActionListener(FontDownloaderMainFrame fdl) {
        this.fdl = fdl;
    }

    public void actionPerformed(ActionEvent evt) {

    	int row = fdl.prtList.prtTable.getSelectedRow();
	// -1 means no row is selected, so the action does nothing.
	if (row == -1 )
	    return;

	String printerName =(String)(fdl.prtList.prtTable.getValueAt(row,0));
	// pass the printer name as a single argument so it cannot add options
	String[] cmd = {"/usr/sbin/ping", printerName};
	try {
	    Process proc = Runtime.getRuntime().exec(cmd);
     	    int val = proc.waitFor();
	    // A nonzero ping exit status aborts with an error dialog; if starting or waiting on ping
	    // throws, the exception is ignored and the dialog opens anyway.
	    if ( val != 0 ) {
     		String errMsg = getMessage("fontdownloadermainframe.printer") + " " +printerName+" is not responding.\n";
		errMsg += getMessage("fontdownloadermainframe.please_check_the_connections_and_try_again");
		JOptionPane.showMessageDialog(fdl, errMsg, getMessage("fontdownloadermainframe.connection_error"), JOptionPane.ERROR_MESSAGE);
        	return;
	    }
	} catch (Exception exp) {
	}

	// fdl.prtProps is shared with the main frame. Choosing the same printer again keeps it, along
	// with its parsed properties and password; choosing a different printer closes it and replaces
	// it.
	if(fdl.prtProps == null) {
	    fdl.prtProps = new PrinterProperties(printerName, fdl);
	} else {
	    String currentPrtName = fdl.prtProps.getPrinterName();
	    if ( !printerName.equals( currentPrtName ) )	{	//If a different printer has been selected
	    	fdl.prtProps.close();
    	        fdl.prtProps = new PrinterProperties(printerName, fdl);
	    }
	}

	fdl.setBusy(true);
	userProps = new TabbedPropertiesDialog(fdl, fdl.prtProps);
	userProps.setTitle(printerName);
        Thread t = new Thread(userProps);
        // The dialog's run() executes on this new thread, while getPrinterProperties is called on
        // the current one.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
        userProps.getPrinterProperties();
     }
}
