/*
 * Builds and runs the modal printer properties dialog: a tabbed window with general printer
 * values, a font list table, optional CID font and CMap file tabs, and an advanced tab for sample
 * page settings, the exitserver password and disk formatting. The constructor builds every widget
 * and marks the main frame busy; getPrinterProperties then starts a background fetch whose
 * completion flag run() polls while advancing the main frame's progress bar. run() records a
 * driver or timeout error in errCode and calls setVisible(true), which reaches the show override
 * that either fills the tabs from fdl.prtProps or reports the error. Remove and print actions
 * share the isOpened guard and the pmd progress dialog: each sets the guard, starts
 * ProgressMonitorThread to show pmd and a worker thread to do the printer work, and the guard
 * clears when pmd's setVisible call returns.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TabbedPropertiesDialog extends JDialog implements Runnable,ListCallbackInt
{
		
	/**
	 * The owning frame; the constructor and several methods cast it to FontDownloaderMainFrame, so
	 * any other frame type fails with a ClassCastException.
	 */
	JFrame parent;

	JTabbedPane     tabbedPane;
	JButton okButton;
	JButton applyButton;
	JButton cancelButton;

	/**
	 * Points at this dialog so nested and anonymous classes have a parent for option panes and
	 * progress dialogs.
	 */
	TabbedPropertiesDialog propDialog;
	FontDownloaderMainFrame fdl;
	/**
	 * Height of the rigid spacer placed above the tabbed pane in the content pane's north slot.
	 */
	final      Dimension labelvpad = new Dimension(1,10);

	/**
	 * Fixed tab positions: index 0 is the general tab and index 1 the font list, both added in
	 * createPropsDialog before any optional tab.
	 */
	static int TAB_INDEX_0 = 0;
	static int TAB_INDEX_1 = 1;
	static int TAB_INDEX_2 = 2;

	/**
	 * Read through getMessage while fields initialize; a missing key yields an empty string, and
	 * new Integer of an empty string throws NumberFormatException, so construction fails.
	 */
	int WIDTH = new Integer(getMessage("dimensions.tabbedpropertiesdialog_width")).intValue();
	int HEIGHT = new Integer(getMessage("dimensions.tabbedpropertiesdialog_height")).intValue();

	/**
	 * Gap between the Remove button, the list and the right edge in CIDPanelLayout and
	 * CMapPanelLayout.
	 */
	static int BUTTON_PADDING = 12;

	final int BUTTON_WIDTH = new Integer(getMessage("dimensions.controlbuttonwidth")).intValue();
	final int BUTTON_HEIGHT = new Integer(getMessage("dimensions.controlbuttonheight")).intValue();
	static int PADDING_LEFT = 12;

	public static int COL1_WIDTH = 150;
	public static int COL2_WIDTH = 60;
 
	/**
	 * Row selection model shared by the table, FontListKeyListener, FillTable and the selection
	 * listener in addActions; it allows several separate row ranges.
	 */
	DefaultListSelectionModel rowSelector;
	PrinterTable fontListTable;
	JTableHeader header = null;
	TableModel tm;
	/**
	 * Model behind fontListTable; FillTable replaces its rows, and column 2 of each row holds the
	 * location text used for ROM checks.
	 */
	SortableTable sortableModel;
	/**
	 * Column titles in the order name, type, location, matching the three elements FillTable puts
	 * in every record.
	 */
	Vector columnIds;

	TableColumn col1;
	TableColumn col2;
	TableColumn col3;

	JScrollPane CIDScroll;
	JButton removeCIDFont;
	FontDownloaderList cidList;
	JLabel cidLabel;

	/**
	 * One entry per CID font name, filled from CIDFontArray when the tab is made and rebuilt by
	 * RemoveCIDThread after each removal.
	 */
	public DefaultListModel dlmCID;

	JScrollPane CMapScroll;
	JButton removeCmap;
	FontDownloaderList cmapList;
	JLabel cmapLabel;

	/**
	 * CMap counterpart of dlmCID, rebuilt by RemoveCMapThread.
	 */
	public DefaultListModel dlmCMAP;

	JPanel generalPanel;
	JPanel fontPanel;
	JPanel advancedPanel;

	public DefaultListModel defListModel;

	JLabel diskSizeLabel;
	JLabel availDiskLabel;
	JLabel totalRamLabel;

	PropertiesTextPanel psInterpreter;
	PropertiesTextPanel psLevel;
	PropertiesTextPanel type42Fonts;
	PropertiesTextPanel type11Fonts;
	PropertiesTextPanel totalMemory;
	PropertiesTextPanel numDisks;
	PropertiesTextPanel diskSize;
	PropertiesTextPanel availDisk;
	PropertiesTextPanel product;
	PropertiesTextPanel totalPages;
	/**
	 * Busy guard for remove and print actions: each action returns at once while it is true, sets
	 * it before starting work, and ProgressMonitorThread sets it back to false once the progress
	 * dialog's setVisible call returns.
	 */
	public volatile Boolean isOpened=new Boolean(false);
	ButtonGroup buttongroup;
	JRadioButton decButton;
	JRadioButton hexButton;

	JComboBox paperChoice;
	JLabel exitPasswdLabel;
	JLabel fontListStatus;
	JPanel statusPanel;

	JButton printSampleButton;
	JButton printListButton;
	JButton removeFontButton;
	
	JScrollPane fontListScrollPane;
	JTextField exitServerPasswdTextfield;
	JButton formatDiskButton;

	String PSINTERPRETER = "PSINTERPRETER";
	String PSLEVEL = "PSLEVEL";
	String TYPE42SUPPORT = "TYPE42SUPPORT";
	String TOTALMEM = "TOTALMEM";
	String AVAILMEM = "AVAILMEM";

	String NUMDISKS = "NUMDISKS";
	String DISKSIZE = "DISKSIZE";

	/**
	 * The spaces give the status label an initial preferred width before any message is shown.
	 */
	String EMPTY_STRING = "                                                ";


	boolean controlkey = false;

	PrinterProperties prtProps;
	JProgressBar statusBar;
	/**
	 * Progress dialog of the current remove or print job; the action creates it before starting
	 * ProgressMonitorThread and the worker thread, which both read it from this field.
	 */
	ProgressMonitorDialog pmd;

	/**
	 * False while a fetch is pending; GetPrinterPropertiesThread replaces it with true after
	 * writing errCode and printerPropertiesStatus, and run() polls it.
	 */
	volatile Boolean gotPropsFlag;
	/**
	 * True only when the fetch exited with 0 and produced a font array; run() picks its status
	 * message from it.
	 */
	boolean printerPropertiesStatus = false;

	/**
	 * When true, TabbedPaneResizeListener clears it and ignores that one resize event instead of
	 * rebuilding the general tab.
	 */
	boolean firstTimeFlag;
	
	/**
	 * Values of errCode; show() picks its branch from them, and any other value reaches its
	 * internal error case.
	 */
	private static final int NO_ERROR = 0;
	private static final int ERR_DRIVER = 1;
	private static final int ERR_TIMEOUT = 2;
	private static final int ERR_FORMAT = 3;

	int errCode = NO_ERROR;

	ResourceBundle bundle;

	// ------------------------------------------------------------------------
	//
	// method: getMessage
	//
	// ------------------------------------------------------------------------

	public String getMessage (String key)
	{
		// Loaded on first use, since field initializers such as WIDTH call this method before the
		// constructor body runs; if the bundle cannot be found the process prints a note and exits
		// with status 0.
		if (bundle == null)
		{
			try
			{
				bundle = ResourceBundle.getBundle ("ResourceStrings");
			}
			catch (MissingResourceException e)
			{
				System.out.println ("Could not load Resources");
				System.exit (0);
			}
		}

		// A missing key is printed and answered with an empty string, so callers that parse
		// numbers from it need the key present.
		String value = "";
		try
		{
			value = (String) bundle.getObject (key);
		}
		catch (MissingResourceException e)
		{
			System.out.println ("Could not find " + key);
		}

		return value;
	}


	public TabbedPropertiesDialog(JFrame parent, PrinterProperties prtProps)
	{
		// Modal dialog owned by the frame; field initializers run right after this call, so WIDTH
		// and HEIGHT are ready for setSize below.
		super(parent,true);
		setTitle(getMessage("tabbedpropertiesdialog.printer_properties"));

		this.prtProps = prtProps;
		this.parent = parent;
		fdl = (FontDownloaderMainFrame)this.parent;

		propDialog = this;
		getContentPane().setLayout(new BorderLayout());

		setSize(WIDTH, HEIGHT);
		Dimension dim = parent.getSize();

		// Puts the dialog just under the parent with left edges aligned: a parent at (100, 50)
		// that is 300 high places the dialog at (100, 350).
		setLocation(parent.getLocation().x,parent.getLocation().y+dim.height);

		// Creates the tabs, buttons and sortableModel; it must come before setColumnIdentifiers
		// and the key bindings below, which use those objects.
		createPropsDialog();

		RepaintManager repaintManager =
			RepaintManager.currentManager(tabbedPane);
		if (!repaintManager.isDoubleBufferingEnabled()) {
			repaintManager.setDoubleBufferingEnabled(true);
		}

		// Set here as well as in getPrinterProperties, so run() never synchronizes on a null flag.
		gotPropsFlag = new Boolean(false);
		// The main frame and its printer table stay busy until run() clears both after the fetch
		// ends.
		fdl.setBusy(true);
		fdl.prtList.prtTable.setBusy(true);

		columnIds = new Vector();
		columnIds.addElement(new String(getMessage("tabbedpropertiesdialog.name")));
		columnIds.addElement(new String(getMessage("tabbedpropertiesdialog.type")));
		columnIds.addElement(new String(getMessage("tabbedpropertiesdialog.location")));

		// With automatic column creation turned off in createFontListTable, this sets the model's
		// identifiers without replacing the table's three columns.
		sortableModel.setColumnIdentifiers(columnIds);

		addComponentListener(new DialogResizeListener(this));

		// Escape anywhere in the focused dialog clicks Cancel and Ctrl+Enter clicks OK; doClick
		// has no effect while OK is disabled, so Ctrl+Enter only closes the dialog from the last
		// tab.
		if (cancelButton != null)
			cancelButton.registerKeyboardAction( new ActionListener() {
				public void actionPerformed(ActionEvent evt) { cancelButton.doClick(); }
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), JComponent.WHEN_IN_FOCUSED_WINDOW );

		if (okButton != null)
			okButton.registerKeyboardAction( new ActionListener() {
				public void actionPerformed(ActionEvent evt) { okButton.doClick(); }
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW  );
	}

   /**
    * Rebuilds the font table from fdl.prtProps.allFonts, one row per font in array order, then
    * sets the print and remove buttons; when allFonts is null the current rows stay and only the
    * buttons are updated.
    */
   public void FillTable()
	{
		if(fdl.prtProps.allFonts != null)
		{
			Vector printerData=new Vector();

			for(int i=0;i<fdl.prtProps.allFonts.length;i++)
			{
				Vector record=new Vector();

				String printername=fdl.prtProps.allFonts[i].name;
				String prtType;

				// Type codes map to bundle labels: 0 composite, 1 and 4 share the PostScript
				// label, 2 TrueType, 3 the aries label, anything else unknown.
				switch(fdl.prtProps.allFonts[i].type)
				{
					case 0:
						prtType=getMessage("tabbedpropertiesdialog.postscript_composite");
						break;
					case 1:
					case 4:
						prtType=getMessage("tabbedpropertiesdialog.postscript");
						break;
					case 2:
						prtType=getMessage("tabbedpropertiesdialog.truetype");
						break;
					case 3:
						prtType=getMessage("tabbedpropertiesdialog.aries");
						break;
					default:
						prtType=getMessage("tabbedpropertiesdialog.unknown");
						break;
				}

				String where;
				// Location codes 0 to 7 pick a numbered SCSI disk label, 8 disk, 9 RAM, 10 ROM, 11
				// the unkown label, and any other value the unrecognized label.
				switch(fdl.prtProps.allFonts[i].where)
				{
					case 0:
						where=getMessage("tabbedpropertiesdialog.scsi_disk_0");
						break;	
					case 1:
						where=getMessage("tabbedpropertiesdialog.scsi_disk_1");
						break;	
					case 2:
						where=getMessage("tabbedpropertiesdialog.scsi_disk_2");
						break;	
					case 3:
						where=getMessage("tabbedpropertiesdialog.scsi_disk_3");
						break;
					case 4:
						where=getMessage("tabbedpropertiesdialog.scsi_disk_4");
						break;	
					case 5:
						where=getMessage("tabbedpropertiesdialog.scsi_disk_5");
						break;	
					case 6:
						where=getMessage("tabbedpropertiesdialog.scsi_disk_6");
						break;	
					case 7:
						where=getMessage("tabbedpropertiesdialog.scsi_disk_7");
						break;
					case 8:
						where=getMessage("tabbedpropertiesdialog.disk");
						break;
					case 9:
						where=getMessage("tabbedpropertiesdialog.ram");		
						break;
					case 10:
						where=getMessage("tabbedpropertiesdialog.rom");		
						break;
					case 11:
						where=getMessage("tabbedpropertiesdialog.unkown");
						break;
					default:
						where=getMessage("tabbedpropertiesdialog.unrecognized");
						break;
				}				
				
				// Element order must match columnIds and the model indices 0, 1 and 2 given to
				// col1 to col3.
				record.addElement(printername);
				record.addElement(prtType);
				record.addElement(where);

				printerData.addElement(record);
			}
	
			sortableModel.setDataVector(printerData,columnIds);
	
			fontListTable.setBackground(Color.white);
			// Every refill starts with the first row selected.
			rowSelector.setSelectionInterval(0,0);
			
			// Hands the freshly loaded row vector to SortableTable as its unsorted data.
			Vector tempPrinterList = sortableModel.getDataVector();

			sortableModel.setUnsortedDataVector(tempPrinterList);	
		}
		// Both print buttons need at least one row to act on.
		if(sortableModel.getRowCount() > 0)
		{
			printSampleButton.setEnabled(true);
			printListButton.setEnabled(true);
		}
		else
		{
			printSampleButton.setEnabled(false);
			printListButton.setEnabled(false);
		}

		// With an empty table or no selection, getSelectedRow returns -1, and Remove is disabled.
		int selectedRow=fontListTable.getSelectedRow();

		// Remove is disabled when nothing is selected or the lowest selected row's location equals
		// the translated ROM label, since getSelectedRow gives the lowest selected index.
		if((selectedRow < 0)
				|| ((String)sortableModel.getValueAt(selectedRow,2)).equals(getMessage("tabbedpropertiesdialog.rom")))
			removeFontButton.setEnabled(false);
		else
			removeFontButton.setEnabled(true);
	}


	 /**
	  * Background fetch of all printer data: after a 500 ms pause it calls getAllProperties,
	  * records ERR_DRIVER on a non-zero exit or success when allFonts is present, and finally sets
	  * gotPropsFlag for run() to see. A zero exit without a font array leaves errCode at NO_ERROR
	  * but printerPropertiesStatus false.
	  */
	 static class GetPrinterPropertiesThread extends Thread
		{
		private final TabbedPropertiesDialog owner;
	
		public GetPrinterPropertiesThread(final TabbedPropertiesDialog owner)
		{
			this.owner = owner;
		}
	    	public void run()
		{
			try
			{
				// An interrupt only ends the pause early; the fetch still runs.
				sleep(500);
			}
			catch(InterruptedException e)
			{}

			int exitValue = owner.fdl.prtProps.getAllProperties();

			owner.printerPropertiesStatus = false;

	        	if (exitValue != 0)
				owner.errCode = ERR_DRIVER;
			else if (owner.fdl.prtProps.allFonts != null)
				owner.printerPropertiesStatus = true;

			// The flag is written last, and because the field is volatile its write makes the
			// earlier errCode and status writes visible to a thread that reads true.
			synchronized(owner.gotPropsFlag)
			{
				owner.gotPropsFlag = new Boolean(true);
			}
		}
	}

	/**
	 * Waits for the fetch while stepping the main frame's progress bar, then restores the main
	 * frame and shows this dialog; getPrinterProperties must have started the fetch, or the wait
	 * ends as a timeout.
	 */
	public void run()
	{
		FontDownloaderMainFrame fdl = (FontDownloaderMainFrame) parent;

		JProgressBar pbar = fdl.statusPanel.getProgressBar();
		pbar.setMaximum(100);
		int i = 0;

		// Eighteen steps, 10 to 95 in fives, each followed by a sleep of CTimeOut*1000/18 ms, so
		// the whole wait is about CTimeOut seconds; with CTimeOut 36 each sleep is 2000 ms.
		for(i=10; i<100; i=i+5)
		{
			pbar.invalidate();
			pbar.setValue(i);
			fdl.statusPanel.validate();

			// Checked before each sleep; once the flag is true the bar jumps to 100 and the loop
			// ends early.
			synchronized(gotPropsFlag)
			{
				if (gotPropsFlag.booleanValue()) {
					pbar.invalidate();
					pbar.setValue(100);
					fdl.statusPanel.validate();
					break;
				}
			}
			try { Thread.sleep(FontDownloaderMainFrame.CTimeOut*1000/18); } catch (Exception ie) {}
		}

		// A fetch that finishes during the final sleep still counts, since the flag is read again
		// after the loop.
		if (!gotPropsFlag.booleanValue())
			errCode = ERR_TIMEOUT;

		String status;
		if (printerPropertiesStatus)
			status = getMessage("tabbedpropertiesdialog.printer_properties_have_successfully_been_read");
		else
			status = getMessage("tabbedpropertiesdialog.error_reading_printer_properties");

		// Set before showing so the first resize event afterwards is skipped by
		// TabbedPaneResizeListener.
		firstTimeFlag = true;
		fdl.statusPanel.displayStatus(status);
		pbar.setValue(0);
		fdl.setBusy(false);
		fdl.prtList.prtTable.setBusy(false);
		fdl.validate();
		// Component.setVisible reaches the show override below, which acts on errCode; on success
		// the modal dialog blocks here until it is hidden.
		setVisible(true);
	}

	/**
	 * Replaces Dialog.show: with NO_ERROR it fills the general and font tabs, adds the CID and
	 * CMap tabs only for non-empty arrays, and adds Advanced last so it is always the final tab,
	 * where stateChanged enables OK and Apply; any error is reported in a message box and the
	 * status bar, and the dialog is not shown.
	 */
	public void show()
	{
		FontDownloaderMainFrame fdl = (FontDownloaderMainFrame) parent;

		switch (errCode)
		{
			case NO_ERROR:
				firstTimeFlag = true;
				displayGeneralProperties();
				FillTable();

				if ((fdl.prtProps.CIDFontArray != null) && (fdl.prtProps.CIDFontArray.length > 0))
				{
					JPanel CIDFontPanel = createCIDFontPanel();
					tabbedPane.addTab(getMessage("tabbedpropertiesdialog.cid_fonts"), CIDFontPanel);
				}
			
				if ((fdl.prtProps.CMAPArray != null) && (fdl.prtProps.CMAPArray.length > 0))
				{		
					JPanel CMapFilesPanel = createCMapFilesPanel();
					tabbedPane.addTab(getMessage("tabbedpropertiesdialog.cmap_files"), CMapFilesPanel);
				}
				tabbedPane.addTab(getMessage("tabbedpropertiesdialog.advanced"), advancedPanel);

				tabbedPane.setSize(WIDTH, HEIGHT - 40);
				tabbedPane.setSelectedIndex(TAB_INDEX_0);

				// Formatting is only offered when the printer reports at least one disk.
				if(fdl.prtProps.getNumDisks() == 0)
					formatDiskButton.setEnabled(false);

				super.show();
				break;

			case ERR_DRIVER:
				// The driver's own message from prtProps is shown in both the box and the status
				// bar.
				JOptionPane.showMessageDialog(propDialog, 
							      fdl.prtProps.errorMsg, 
							      getMessage("tabbedpropertiesdialog.error"), 
							      JOptionPane.ERROR_MESSAGE);
				fdl.statusPanel.displayStatus(fdl.prtProps.errorMsg);
				break;

			case ERR_TIMEOUT:
				JOptionPane.showMessageDialog(propDialog, 
							      getMessage("tabbedpropertiesdialog.could_not_get_printer_properties_-_operation_timed_out"),
							      getMessage("tabbedpropertiesdialog.error"), 
							      JOptionPane.ERROR_MESSAGE);
				fdl.statusPanel.displayStatus(getMessage("tabbedpropertiesdialog.could_not_get_printer_properties_-_operation_timed_out"));
				break;

			case ERR_FORMAT:
				JOptionPane.showMessageDialog(propDialog, 
							      getMessage("tabbedpropertiesdialog.printer_returned_unrecognized_information"),
							      getMessage("tabbedpropertiesdialog.error"), 
							      JOptionPane.ERROR_MESSAGE);
				fdl.statusPanel.displayStatus (getMessage("tabbedpropertiesdialog.printer_returned_unrecognized_information"));
				break;

			default:
				JOptionPane.showMessageDialog(propDialog, 
							      getMessage("tabbedpropertiesdialog.font_downloader_internal_error"),
							      getMessage("tabbedpropertiesdialog.error"), 
							      JOptionPane.ERROR_MESSAGE);
				fdl.statusPanel.displayStatus (getMessage("tabbedpropertiesdialog.font_downloader_internal_error"));
				break;
		 }
	}
   
	/**
	 * List callback: only the CID or CMap list that has focus updates its Remove button, enabled
	 * when something is selected, as getSelectedIndex returns -1 for no selection. Both lists are
	 * null until show() creates their tabs.
	 */
	public void SetSelectedCount(int numElements)
	{
		if (cidList != null)
		{
			if (cidList.hasFocus())
			{
				if (cidList.getSelectedIndex() == -1)
					removeCIDFont.setEnabled(false);
				else
				{
					removeCIDFont.setEnabled(true);
				}
			}
		}

		if (cmapList != null)
		{
			if (cmapList.hasFocus())
			{
				if (cmapList.getSelectedIndex() == -1)
					removeCmap.setEnabled(false);
				else
				{
					removeCmap.setEnabled(true);
				}
			}
		}

	}

	public void MouseDoubleClicked(){}

	/**
	 * The flag must be reset before the thread starts, or a stale true would end run()'s wait at
	 * once.
	 */
	public void getPrinterProperties()	{
		gotPropsFlag = new Boolean(false);
		GetPrinterPropertiesThread gp = new GetPrinterPropertiesThread(this);
		gp.start();
	}

	/**
	 * Copies the printer values into the value panels made by layoutGenProperties and returns true
	 * if product, version, language level, TrueType, Type 11 or RAM came back null; a null value
	 * leaves its panel unchanged.
	 */
	boolean displayGeneralProperties()
	{
		String psVersion = fdl.prtProps.getPSVersion();
		String psLangLevel = fdl.prtProps.getPSLangLevel();
		String trueType = fdl.prtProps.isTrueType();
		String type11 = fdl.prtProps.isType11Fonts();
		String ramInfo = fdl.prtProps.getTotalRam();
		fdl.prtProps.getFreeRam();

		String productStr=fdl.prtProps.getProductInfo();

		boolean errorFlag = false;

		if (productStr!=null)
			product.setText(productStr.trim());
		else
			errorFlag=true;

		if (psVersion != null)
        		psInterpreter.setText(psVersion.trim());
		else
			errorFlag = true;

		if (psLangLevel != null)
        		psLevel.setText(psLangLevel.trim());
		else
			errorFlag = true;

		if (trueType != null)
		{
			// Support is read from the text: trimmed, anything starting with true shows Supported,
			// and any other text such as false shows Not supported.
			if (trueType.trim().startsWith("true"))
				type42Fonts.setText(getMessage("tabbedpropertiesdialog.supported"));
			else
				type42Fonts.setText(getMessage("tabbedpropertiesdialog.not_supported"));
		}
		else
			errorFlag = true;

		if (type11 != null)
		{
			if (type11.trim().startsWith("true"))
				type11Fonts.setText(getMessage("tabbedpropertiesdialog.supported"));
			else
				type11Fonts.setText(getMessage("tabbedpropertiesdialog.not_supported"));
		}
		else
			errorFlag=true;	
		
		if(ramInfo != null)
			totalMemory.setText(ramInfo);
		else
			errorFlag = true;

        	// With no disks the three disk fields read 0 and the size and free fields and labels
        	// are greyed out.
        	if((fdl.prtProps.getNumDisks()) > 0)		
		{
		        Integer numdisks = new Integer(fdl.prtProps.getNumDisks());
			numDisks.setText(numdisks.toString());
			diskSize.setText(fdl.prtProps.getDiskSize());
			availDisk.setText(fdl.prtProps.getFreeDisk());

			
		}
		else
		{
			numDisks.setText("0");
			diskSize.setText("0");
			availDisk.setText("0");

			diskSize.textf.setEnabled(false);
			availDisk.textf.setEnabled(false);

			diskSizeLabel.setEnabled(false);
			availDiskLabel.setEnabled(false);
		}
		
		totalPages.setText(fdl.prtProps.getTotalPages());

		return errorFlag;
	}

	/**
	 * Builds every tab and button and wires their listeners; creation order matters because each
	 * custom layout's constructor adds fields that must already exist: createFontListTable before
	 * FontListPanelLayout, the password field, label and format button before exitLayout, and the
	 * OK, Apply and Cancel buttons before ButtonPanelLayout and addActions.
	 */
	void createPropsDialog()
	{
		tabbedPane = new JTabbedPane();

		// Laid out first for the full dialog width; TabbedPaneResizeListener rebuilds it at the
		// tab's real width later.
		generalPanel = layoutGenProperties(WIDTH);
		tabbedPane.addComponentListener(new TabbedPaneResizeListener(this));

		defListModel = new DefaultListModel();
		// Creates the Remove, Print Sample and Print List buttons, so it must run before their
		// listeners are added below.
		JPanel flistButtonPanel = createFontListButtonPanel();

		RemoveFontListener removeFontListener = new RemoveFontListener(this);
		removeFontButton.addActionListener(removeFontListener);

		PrintSampleListener printSampleListener = new PrintSampleListener(this);
		printSampleButton.addActionListener(printSampleListener);

		// All three stay disabled until FillTable sees rows and a selection.
		printSampleButton.setEnabled(false);
		printListButton.setEnabled(false);
		removeFontButton.setEnabled(false);

		printListButton.addActionListener(new ActionListener()  
		{ 
		    	public void actionPerformed(ActionEvent evt)
			{ 
				// Prints the list straight from the event thread, with no progress dialog or
				// isOpened guard.
				fdl.prtProps.printFontList();
			}
		});

		JPanel topPanel = new JPanel( false );
		GridBagLayout gbl = new GridBagLayout();  
		GridBagConstraints gbc = new GridBagConstraints();	
		topPanel.setLayout(gbl);
		topPanel.setBorder(new EmptyBorder(10,10,10,10));

		JPanel fontListPanel = new JPanel();
		createFontListTable();

		fontListPanel.setLayout(new FontListPanelLayout(fontListPanel));
      
		// The table cell takes all spare width and height through its weights of 1; the button
		// panel after it has weight 0 and keeps its preferred size.
		gbc.anchor=GridBagConstraints.WEST;      
		gbc.fill=GridBagConstraints.BOTH;
	
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.gridwidth=2;
		gbc.gridheight=1;
	
		gbl.setConstraints(fontListPanel, gbc); 
		topPanel.add(fontListPanel);

		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.gridx=3;
		gbc.gridy=0;

		gbl.setConstraints(flistButtonPanel, gbc); 
		topPanel.add(flistButtonPanel);

		statusPanel = new JPanel(false);
		statusPanel.setLayout(new BoxLayout(statusPanel,BoxLayout.X_AXIS));
		// fontListStatus is the label that displayStatus and PrintSampleThread write to.
		statusPanel.add(fontListStatus = new JLabel(EMPTY_STRING));
		statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

		fontPanel = new JPanel();
		fontPanel.setLayout(new BorderLayout());
		fontPanel.add("Center", topPanel);
		fontPanel.add("South", statusPanel);
		
		advancedPanel = new JPanel(false);
		advancedPanel.setLayout(new BorderLayout());
		advancedPanel.setBorder(new EmptyBorder(15,15,45,15));

		exitServerPasswdTextfield = new JTextField();
		exitServerPasswdTextfield.setText(fdl.prtProps.getExitServerPasswd());
		exitServerPasswdTextfield.setBackground(Color.white);
		exitServerPasswdTextfield.setCaretPosition(0);

		JPanel exitServerPanel = new JPanel();
		exitServerPanel.setLayout(new BoxLayout(exitServerPanel,BoxLayout.X_AXIS));

		exitPasswdLabel = new JLabel(getMessage("tabbedpropertiesdialog.exitserver_password:"));
		formatDiskButton = new JButton(getMessage("tabbedpropertiesdialog.format_disk"));

		JPanel exitServerPasswdPanel = new JPanel();
		exitServerPasswdPanel.setLayout(new exitLayout(exitServerPasswdPanel));

		exitServerPanel.setBorder(new EmptyBorder(10,20,10,20));
		// Enter in the field stores the trimmed password; OK and Format Disk store it as well, but
		// Cancel does not.
		exitServerPasswdTextfield.addActionListener(new ActionListener()
		{
		   	public void actionPerformed(ActionEvent evt) 
			{ 
				String passwd = exitServerPasswdTextfield.getText().trim();
				fdl.prtProps.setExitServerPasswd(passwd);
			}
		});

		JPanel topAdvPanel = createAdvancedPanel();

		advancedPanel.add(topAdvPanel,BorderLayout.NORTH);
		advancedPanel.add(exitServerPasswdPanel,BorderLayout.CENTER);

		tabbedPane.addTab(getMessage("tabbedpropertiesdialog.general_properties"), generalPanel);
		tabbedPane.addTab(getMessage("tabbedpropertiesdialog.font_list"), fontPanel);
		// On each tab change, tab 0 gets a synthetic resize event so TabbedPaneResizeListener
		// rebuilds it at the current width, tab 1 and the CID or CMap tab, found by title, take
		// focus, and OK and Apply are enabled only on the last tab.
		tabbedPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				int index = tabbedPane.getSelectedIndex();
				int total = tabbedPane.getTabCount();
		
				String title = tabbedPane.getTitleAt(index);

				if(index == TAB_INDEX_0)
				{
					// Dispatched to the tabbed pane itself, so it goes through the same listener
					// as a real resize and is skipped while firstTimeFlag is set.
					ComponentEvent ce = new ComponentEvent(tabbedPane, ComponentEvent.COMPONENT_RESIZED);
					tabbedPane.dispatchEvent(ce);
				}

				if(index == TAB_INDEX_1) {
					fontListTable.grabFocus();
				}
		
				if (title == getMessage("tabbedpropertiesdialog.cid_fonts")) 
				{
					cidList.grabFocus();
				}

				if (title == getMessage("tabbedpropertiesdialog.cmap_files")) 
				{
					cmapList.grabFocus();
				}

				if (index == (total - 1))
				{
					okButton.setEnabled(true);
					applyButton.setEnabled(true);
				}
				else
				{
					okButton.setEnabled(false);
					applyButton.setEnabled(false);
				}
			}
		});

		// Created here, after the tabs and before ButtonPanelLayout, whose constructor adds them
		// to the panel.
		okButton = new JButton(getMessage("tabbedpropertiesdialog.ok"));  
		okButton.setMnemonic('O');

		applyButton = new JButton(getMessage("tabbedpropertiesdialog.apply"));
		applyButton.setMnemonic('A');

		cancelButton = new JButton(getMessage("tabbedpropertiesdialog.cancel"));
		cancelButton.setMnemonic('C');
		okButton.setMnemonic('O');

		// Both start disabled, since the general tab is selected first and Advanced is never the
		// first tab.
		okButton.setEnabled(false);
		applyButton.setEnabled(false);
		
		JPanel buttonPanel = new JPanel();

		buttonPanel.setLayout(new ButtonPanelLayout(buttonPanel));

		getContentPane().add(Box.createRigidArea(labelvpad), BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Needs rowSelector, okButton and cancelButton, all created above.
		addActions();

		// After a Yes, stores the password, formats the disk and refreshes the table and free disk
		// space on the event thread while a wait cursor shows; any other answer does nothing.
		formatDiskButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				String dialogTitle = getMessage("tabbedpropertiesdialog.format_disk_confirm_dialog");
				String confirmStr =  getMessage("tabbedpropertiesdialog.formatting_disk_will_cause_deletion_of_new_line_");

				confirmStr += getMessage("tabbedpropertiesdialog.all_fonts_residing_on_the_disk_new_line__new_line_");
				confirmStr += getMessage("tabbedpropertiesdialog.are_you_sure_that_you_wish_to_format_the_disk?");

				int ans = JOptionPane.showConfirmDialog(parent, confirmStr,dialogTitle, JOptionPane.YES_NO_OPTION);

				if(ans == JOptionPane.YES_OPTION)
				{
					propDialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));

					String passwd = exitServerPasswdTextfield.getText().trim();
					fdl.prtProps.setExitServerPasswd(passwd);

					fdl.prtProps.formatDisk();
					FillTable();
					availDisk.setText(fdl.prtProps.getFreeDisk());

					propDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
	}

	/**
	 * Called by show() only when CIDFontArray is non-empty, so selecting index 0 always has an
	 * entry.
	 */
	JPanel createCIDFontPanel()
	{
		JPanel panel = new JPanel();
		removeCIDFont = new JButton(getMessage("tabbedpropertiesdialog.remove"));
		dlmCID = new DefaultListModel();
		cidList = new FontDownloaderList(dlmCID,propDialog);
		cidLabel = new JLabel(getMessage("tabbedpropertiesdialog.cid_fonts:"));
		CIDScroll = new JScrollPane(cidList);

		for (int i = 0; i < fdl.prtProps.CIDFontArray.length; i++)
		{
			dlmCID.addElement(fdl.prtProps.CIDFontArray[i]);
		}
		cidList.setSelectedIndex(0);
			
		panel.setLayout(new CIDPanelLayout(panel));

		removeCIDFont.addActionListener(new ActionListener()
		{
			// Unlike font removal, no confirmation is asked; the guard is set, then pmd is created
			// before ProgressMonitorThread and RemoveCIDThread, which both read it.
			public void actionPerformed(ActionEvent e)
			{
				synchronized (isOpened)
				{
					if (isOpened)
						return;
				}
				synchronized (isOpened)
				{
					isOpened = new Boolean(true);
				}
				// The chosen names are taken from the model now, before the worker thread rebuilds
				// it.
				int[] selRows = cidList.getSelectedIndices();
				int numfonts = selRows.length;

				pmd = new ProgressMonitorDialog(propDialog,getMessage("tabbedpropertiesdialog.removing_font_dot__dot__dot_"));
				pmd.setTitle(getMessage("tabbedpropertiesdialog.progress:_removing_cid_font"));

				new ProgressMonitorThread(TabbedPropertiesDialog.this).start();

				String[] files = new String[numfonts];
				for(int i=0;i<numfonts;i++)
				{
					int FontIndex = selRows[i];
					files[i] = (String)dlmCID.getElementAt(FontIndex);
				}

				new RemoveCIDThread(TabbedPropertiesDialog.this,files).start();
			}
		});

		return panel;
	}

	/**
	 * CMap counterpart of createCIDFontPanel, built by show() only for a non-empty CMAPArray, with
	 * the same guard, progress and worker sequence.
	 */
	JPanel createCMapFilesPanel()
	{
		JPanel panel = new JPanel();
		removeCmap = new JButton(getMessage("tabbedpropertiesdialog.remove"));
		dlmCMAP = new DefaultListModel();
		cmapList = new FontDownloaderList(dlmCMAP,propDialog);
		cmapLabel = new JLabel(getMessage("tabbedpropertiesdialog.cmap_files:"));
		CMapScroll = new JScrollPane(cmapList);

		for (int i = 0; i < fdl.prtProps.CMAPArray.length; i++)
		{
			dlmCMAP.addElement(fdl.prtProps.CMAPArray[i]);
		}
		cmapList.setSelectedIndex(0);
			
		panel.setLayout(new CMapPanelLayout(panel));

		removeCmap.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				synchronized (isOpened)
				{
					if (isOpened)
						return;
				}
				synchronized (isOpened)
				{
					isOpened = new Boolean(true);
				}
				int[] selRows = cmapList.getSelectedIndices();
				int numfonts = selRows.length;

				pmd = new ProgressMonitorDialog(propDialog,getMessage("tabbedpropertiesdialog.removing_font_dot__dot__dot_"));
				pmd.setTitle(getMessage("tabbedpropertiesdialog.progress:_removing_cmap_files"));

				new ProgressMonitorThread(TabbedPropertiesDialog.this).start();

				String[] files = new String[numfonts];
				for(int i=0;i<numfonts;i++)
				{
					int FontIndex = selRows[i];
					files[i] = (String)dlmCMAP.getElementAt(FontIndex);
				}

				new RemoveCMapThread(TabbedPropertiesDialog.this,files).start();
			}
		});

		return panel;
	}

	/**
	 * Builds the general tab from two GridLayout(0, 1) columns, labels on the left and value
	 * panels on the right, which line up only because both are added in the same order. It
	 * replaces all ten value panel fields with empty panels, so callers must follow it with
	 * displayGeneralProperties.
	 */
	JPanel layoutGenProperties(int width)
	{
		JPanel generalLabels = new JPanel( false );
		generalLabels.setLayout(new GridLayout(0, 1));
		generalLabels.setBorder(new EmptyBorder(0,10,5,0));

		generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.product"), SwingConstants.LEFT));
		generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.version"), SwingConstants.LEFT));
		generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.postscript_level"), SwingConstants.LEFT));
		generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.type_42_fonts"), SwingConstants.LEFT));
		generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.type_11_fonts"), SwingConstants.LEFT));
		totalRamLabel = new JLabel(getMessage("tabbedpropertiesdialog.total_ram"), SwingConstants.LEFT);
		generalLabels.add(totalRamLabel);
		generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.number_of_disks"), SwingConstants.LEFT));

		// Kept in fields so displayGeneralProperties can grey them out when there are no disks.
		diskSizeLabel = new JLabel(getMessage("tabbedpropertiesdialog.total_disk_size"), SwingConstants.LEFT);
		generalLabels.add(diskSizeLabel);

		availDiskLabel = new JLabel(getMessage("tabbedpropertiesdialog.available_disk"), SwingConstants.LEFT);
		generalLabels.add(availDiskLabel);
		generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.total_pages_printed"), SwingConstants.LEFT));

		FontMetrics fm = getFontMetrics(FontDownloaderMainFrame.defaultFont);
		int maxstrlen = fm.stringWidth(new String(getMessage("tabbedpropertiesdialog.postscript_interpreter")));
		// Value width is what remains after the measured width of the postscript_interpreter text
		// and 50 pixels: width 600 with a 130-pixel text gives 420.
		int panWidth = width-maxstrlen-50;

		product = new PropertiesTextPanel(panWidth);
		psInterpreter = new PropertiesTextPanel(panWidth);		
		psLevel = new PropertiesTextPanel(panWidth);		
		type42Fonts = new PropertiesTextPanel(panWidth);
		type11Fonts = new PropertiesTextPanel(panWidth);
		totalMemory = new PropertiesTextPanel(panWidth);
		numDisks = new PropertiesTextPanel(panWidth);
		diskSize = new PropertiesTextPanel(panWidth);
		availDisk = new PropertiesTextPanel(panWidth);
		totalPages = new PropertiesTextPanel(panWidth);

		JPanel generalProps = new JPanel( false );
		generalProps.setLayout(new GridLayout(0, 1));

		generalProps.add(product);
		generalProps.add(psInterpreter);
		generalProps.add(psLevel);
		generalProps.add(type42Fonts);
		generalProps.add(type11Fonts);
		generalProps.add(totalMemory);

		generalProps.add(numDisks);
		generalProps.add(diskSize);
		generalProps.add(availDisk);
		generalProps.add(totalPages);

		generalProps.setBorder(new EmptyBorder(0,10,5,0));

		JPanel generalFolder = new JPanel(false);
		generalFolder.setLayout(new BoxLayout(generalFolder,BoxLayout.X_AXIS));

		String printerName = fdl.prtProps.getPrinterName();

		generalFolder.setBorder(new TitledBorder(new EtchedBorder(), 
													   getMessage("tabbedpropertiesdialog.printer:")  
													+   printerName ) );

		generalFolder.add(generalLabels);
		generalFolder.add(Box.createRigidArea(new Dimension(20,1)));
		generalFolder.add(generalProps);

		JPanel generalPanel = new JPanel();
		GridBagLayout       gbl_gen     = new GridBagLayout();
        	GridBagConstraints  gbc_gen     = new GridBagConstraints();       

		// Anchored top left with no fill and no horizontal weight, the titled box keeps its
		// preferred size, and the outer BorderLayout pins it to the west edge.
		gbc_gen.anchor=GridBagConstraints.NORTHWEST;      
		gbc_gen.fill=GridBagConstraints.NONE;
		gbc_gen.gridx=0;
		gbc_gen.gridy=0;
		gbc_gen.weightx=0.0;
		gbc_gen.weighty=1.0;		

		gbl_gen.setConstraints(generalFolder, gbc_gen);
		generalPanel.setLayout(gbl_gen);
		generalPanel.add(generalFolder);
		generalPanel.setBorder(new EmptyBorder(0,10,0,0));

		JPanel generalJustifiedPanel = new JPanel();
		generalJustifiedPanel.setLayout(new BorderLayout());
		generalJustifiedPanel.add(generalPanel,BorderLayout.WEST);
		
		return generalJustifiedPanel;
	}

	/**
	 * Four grid rows hold three buttons, so the last row stays empty; the outer grid bag anchors
	 * the column at the top and stretches it vertically.
	 */
	JPanel createFontListButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(4,1));

		printSampleButton = new JButton(getMessage("tabbedpropertiesdialog.print_sample"));
		removeFontButton = new JButton(getMessage("tabbedpropertiesdialog.remove"));
		printListButton = new JButton(getMessage("tabbedpropertiesdialog.print_list"));

		printSampleButton.setMnemonic('S');
		printListButton.setMnemonic('L');

		buttonPanel.add(removeFontButton);
		buttonPanel.add(printSampleButton);
		buttonPanel.add(printListButton);
		buttonPanel.setBorder(new EmptyBorder(15,15,15,15));

		JPanel outerPanel = new JPanel();
		GridBagLayout       gbl   = new GridBagLayout();
		GridBagConstraints  gbc = new GridBagConstraints();       

		gbc.anchor=GridBagConstraints.NORTH;      
		gbc.fill=GridBagConstraints.VERTICAL;
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.weightx=0.0;
		gbc.weighty=1.0;
		
		gbc.gridx=0;
		gbc.gridy=0;
			
		gbl.setConstraints(buttonPanel, gbc); 
		outerPanel.add(buttonPanel);
		return outerPanel;
	}

	// public methods for Font Table

	public void createFontListTable()
	{
		// Row 0 is marked selected here even though the table has no rows yet.
		rowSelector= new DefaultListSelectionModel();
		rowSelector.setSelectionInterval(0,0);
		rowSelector.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);	

		sortableModel = new SortableTable(0);
		fontListTable = new PrinterTable(sortableModel);
		fontListTable.setBackground(Color.white);
		fontListTable.setGridColor(Color.white);
		// Automatic resizing is off, so column widths come from FontListPanelLayout and a
		// horizontal scroll bar appears when they overflow.
		fontListTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Columns are added by hand with model indices 0 to 2; turning off automatic creation
		// below keeps them when setColumnIdentifiers or setDataVector changes the model's
		// structure.
		col1 = new TableColumn(0,100);
		col1.setIdentifier(new String(getMessage("tabbedpropertiesdialog.name")));
         	col1.setHeaderValue(new String(getMessage("tabbedpropertiesdialog.name")));

		col2 = new TableColumn(1,100);
		col2.setIdentifier(new String(getMessage("tabbedpropertiesdialog.type")));
         	col2.setHeaderValue(new String(getMessage("tabbedpropertiesdialog.type")));

		col3 = new TableColumn(2,100);
		col3.setIdentifier(new String(getMessage("tabbedpropertiesdialog.location")));
	         col3.setHeaderValue(new String(getMessage("tabbedpropertiesdialog.location")));

		fontListTable.addColumn(col1);
		fontListTable.addColumn(col2);
		fontListTable.addColumn(col3);

		header = fontListTable.getTableHeader();
		// Columns cannot be dragged, so view column 0 stays the name that PrintSampleThread reads.
		header.setReorderingAllowed(false);
		header.setResizingAllowed(true);
		fontListTable.setTableHeader(header);
		fontListTable.setAutoCreateColumnsFromModel(false);
		fontListTable.setColumnSelectionAllowed(false);

		fontListTable.setBorder(new EmptyBorder(2,2,2,2));
		fontListTable.setSelectionModel(rowSelector);
		fontListTable.setGridColor(Color.white);
		fontListTable.setBackground(Color.white);
		fontListTable.getCellSelectionEnabled();

		fontListTable.setSelectionBackground(Color.black);
		fontListScrollPane = new JScrollPane(fontListTable);
		fontListScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		fontListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		fontListTable.addKeyListener(new FontListKeyListener(this));
	}

	void addActions() 
	{
		// Remove is enabled only when at least one row is selected and none of them is located in
		// ROM; with 3 rows selected the status shows the count label followed by 3, and with one
		// row it is blanked.
		rowSelector.addListSelectionListener(new ListSelectionListener()
		{
		   	public void valueChanged(ListSelectionEvent e) 
			{
				boolean romfont_exists = false;

				int[] selectedRows = fontListTable.getSelectedRows();

				if (selectedRows.length ==  0) {
                    			removeFontButton.setEnabled(false);
                    			return;
				}

				for(int i=0;i<selectedRows.length;i++)
				{
		                	String where = (String)sortableModel.getValueAt(selectedRows[i],2);
					if((where.equals(getMessage("tabbedpropertiesdialog.rom"))))
						romfont_exists = true;
				}

				if(romfont_exists == true)
                			removeFontButton.setEnabled(false);
				else
					removeFontButton.setEnabled(true);

                		if(selectedRows.length > 1) {
                    			displayStatus(getMessage("tabbedpropertiesdialog.number_of_fonts_selected:") + selectedRows.length);
                		} else {
                    			displayStatus("  ");
                		}
			}
		});
		// OK stores the trimmed password before hiding the dialog; Cancel below hides it without
		// reading the field.
		okButton.addActionListener(new ActionListener()
		{
		   	public void actionPerformed(ActionEvent e) 
			{ 
				String passwd = exitServerPasswdTextfield.getText().trim();
				fdl.prtProps.setExitServerPasswd(passwd);

				fdl.statusPanel.displayStatus(" ");
				propDialog.setVisible(false);
			}
		});
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				fdl.statusPanel.displayStatus(" ");
		        	propDialog.setVisible(false);
			}
		});

	}

	/**
	 * Invalidates the label and the panel two levels above it, sets the text, then validates both
	 * so the label's new width is laid out.
	 */
	public void displayStatus(String text)
	{
		fontListStatus.getParent().getParent().invalidate();
		fontListStatus.invalidate();
		fontListStatus.setText(text);
		fontListStatus.validate();
		fontListStatus.getParent().getParent().validate();
	}

	/**
	 * Builds the sample page box: decimal or hexadecimal radix, decimal selected at first, and a
	 * paper size list. PrintSampleThread reads decButton and passes the list's selected index as
	 * the paper type, so the item order letter, legal, A4 gives 0, 1, 2.
	 */
	JPanel createAdvancedPanel()
	{
		JPanel sampleConfPanel = new JPanel();
		sampleConfPanel.setLayout(new BoxLayout(sampleConfPanel,BoxLayout.X_AXIS));

		buttongroup = new ButtonGroup();
		decButton = new JRadioButton(getMessage("tabbedpropertiesdialog.decimal"),true);
		hexButton = new JRadioButton(getMessage("tabbedpropertiesdialog.hexadecimal"));

		buttongroup.add(decButton);
		buttongroup.add(hexButton);

		sampleConfPanel.add(decButton);
		sampleConfPanel.add(hexButton);

		JPanel label1panel = new JPanel();
		label1panel.setLayout(new BoxLayout(label1panel,BoxLayout.X_AXIS));
		label1panel.add(new JLabel(getMessage("tabbedpropertiesdialog.sample_page_radix")));
		label1panel.setBorder(new EmptyBorder(26,5,0,0));

		JPanel topPanel1 = new JPanel();
		topPanel1.setLayout(new BoxLayout(topPanel1,BoxLayout.X_AXIS));
		topPanel1.add(label1panel);
		topPanel1.add(Box.createRigidArea(new Dimension(10,1)));
		topPanel1.add(sampleConfPanel);

		JPanel topPanel = new JPanel( false );
		GridBagLayout gbl = new GridBagLayout();  
		GridBagConstraints gbc = new GridBagConstraints();	
		topPanel.setLayout(gbl);
		topPanel.setBorder(new EmptyBorder(10,10,10,10));

		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;

		// Row 1:  sample page radix

		gbc.gridx=0;
		gbc.gridy=0;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.gridwidth=2;
		gbc.gridheight=1;
		gbl.setConstraints(topPanel1, gbc); 
		topPanel.add(topPanel1);

		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new BoxLayout(lowerPanel,BoxLayout.X_AXIS));

		paperChoice = new JComboBox();

		JPanel label2panel = new JPanel();
		label2panel.setLayout(new BoxLayout(label2panel,BoxLayout.X_AXIS));
		label2panel.setBorder(new EmptyBorder(0,17,0,25));
		label2panel.add(new JLabel(getMessage("tabbedpropertiesdialog.sample_page_size")));
		lowerPanel.add(label2panel);
		lowerPanel.add(paperChoice);

		paperChoice.addItem(PrinterProperties.US_LETTER_PAPERSIZE_STR);
		paperChoice.addItem(PrinterProperties.US_LEGAL_PAPERSIZE_STR);
		paperChoice.addItem(PrinterProperties.A4_PAPERSIZE_STR);
		lowerPanel.setBorder(new EmptyBorder(20,0,20,0));

		JPanel combinedPanel = new JPanel();
		combinedPanel.setLayout(new BoxLayout(combinedPanel,BoxLayout.Y_AXIS));

		combinedPanel.add(topPanel);
		combinedPanel.add(lowerPanel);
		combinedPanel.setBorder(new TitledBorder(new EtchedBorder(),getMessage("tabbedpropertiesdialog.sample_page_configuration")));

		return combinedPanel;
	}

	/**
	 * Shows the current progress dialog: starts its run method on a maximum-priority thread, calls
	 * setVisible(true), and clears isOpened once that call returns.
	 */
	public static class ProgressMonitorThread extends Thread
	{
		private final TabbedPropertiesDialog owner;
		public ProgressMonitorThread(final TabbedPropertiesDialog owner)
		{
			this.owner=owner;
		}
		public void run()
		{
			Thread t=new Thread(owner.pmd);
			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
			owner.pmd.setVisible(true);

			synchronized(owner.isOpened)
			{
				owner.isOpened=new Boolean(false);
			}
		}
	}

	/**
	 * Removes the given CID fonts through prtProps, reloads all properties from the returned text
	 * and rebuilds dlmCID. If the removed selection was last, the index steps back one: with 5
	 * entries and index 4 selected, removing one leaves size 4 and selects index 3. An emptied
	 * list removes the selected tab, and setTrue on pmd comes last.
	 */
	public static class RemoveCIDThread extends Thread
	{
		String[] files;		//list of CID fonts to be removed
		private final TabbedPropertiesDialog owner;
		public RemoveCIDThread(final TabbedPropertiesDialog owner, String[] t)
		{
			this.owner = owner;
			setPriority(3);
			files = t;
		}

		public void run()
		{
			int index = owner.cidList.getSelectedIndex();

			String s = owner.fdl.prtProps.RemoveCIDFiles(owner.fdl.prtProps.printerName,
																	   owner.fdl.prtProps.exitserverpasswd,
																	   files,owner.pmd);
			owner.fdl.prtProps.getAllProperties(s);

			owner.dlmCID.removeAllElements();
			for (int i = 0; i < owner.fdl.prtProps.CIDFontArray.length; i++)
			{
				owner.dlmCID.addElement(owner.fdl.prtProps.CIDFontArray[i]);
			}

			if (index == owner.dlmCID.size())
			{
				--index;
			}

			if (owner.dlmCID.getSize() == 0)
			{
				int tab = owner.tabbedPane.getSelectedIndex();
				owner.tabbedPane.removeTabAt(tab);
			}
			else
			{
				owner.cidList.setSelectedIndex(index);
			}
			owner.pmd.setTrue();
		}
	}

	/**
	 * CMap version of RemoveCIDThread: the same reload, index step-back and tab removal, applied
	 * to dlmCMAP and cmapList.
	 */
	public static class RemoveCMapThread extends Thread
	{
		String[] files;		//list of CMap files to be removed
		private final TabbedPropertiesDialog owner;
		public RemoveCMapThread(final TabbedPropertiesDialog owner,String[] t)
		{
			this.owner = owner;
			setPriority(3);
			files = t;
		}

		public void run()
		{
			int index = owner.cmapList.getSelectedIndex();

			String s = owner.fdl.prtProps.RemoveCMapFiles(owner.fdl.prtProps.printerName,
																		 owner.fdl.prtProps.exitserverpasswd,
																		 files,owner.pmd);
			owner.fdl.prtProps.getAllProperties(s);

			owner.dlmCMAP.removeAllElements();
			for (int i = 0; i < owner.fdl.prtProps.CMAPArray.length; i++)
			{
				owner.dlmCMAP.addElement(owner.fdl.prtProps.CMAPArray[i]);
			}

			if (index == owner.dlmCMAP.size())
			{
				--index;
			}

			if (owner.dlmCMAP.getSize() == 0)
			{
				int tab = owner.tabbedPane.getSelectedIndex();
				owner.tabbedPane.removeTabAt(tab);
			}
			else
			{
				owner.cmapList.setSelectedIndex(index);
			}
			owner.pmd.setTrue();
		}
	}

	/**
	 * Removes the given fonts, reloads properties from the returned text, calls setTrue on pmd,
	 * then refills the table, updates free disk space when disks exist and reports how many fonts
	 * were removed.
	 */
	public static  class RemoveFontThread extends Thread
	{
		FontInfo[] temp;	

		int numfonts;
		private final TabbedPropertiesDialog owner;

		public RemoveFontThread(final TabbedPropertiesDialog owner,FontInfo[] t, int numfonts)
		{
			this.owner = owner;
			setPriority(3);
			temp = t;
			this.numfonts = numfonts;
		}

		public void run()
		{
			String s = owner.fdl.prtProps.RemoveFonts(owner.fdl.prtProps.printerName,
																	   owner.fdl.prtProps.exitserverpasswd,
																	   temp,
																	   owner.pmd);
			owner.fdl.prtProps.getAllProperties(s);		

			owner.pmd.setTrue();
			owner.FillTable();
			if(owner.fdl.prtProps.getNumDisks() > 0)
				owner.availDisk.setText(owner.fdl.prtProps.getFreeDisk());

			owner.displayStatus(numfonts + " " + owner.getMessage("tabbedpropertiesdialog.font(s)_have_been_removed"));
		}
	}

	/**
	 * Asks for confirmation, then collects the selected FontInfo entries and starts the removal
	 * thread. Any answer but Yes, including closing the box, clears isOpened and removes nothing.
	 */
	static class RemoveFontListener extends AbstractAction
	{
		private final TabbedPropertiesDialog owner;
		public RemoveFontListener(final TabbedPropertiesDialog owner)
		{
			this.owner = owner;
		}
		public void actionPerformed(ActionEvent e) 
		{
			synchronized (owner.isOpened)
			{
				if (owner.isOpened)
					return;
			}
			synchronized (owner.isOpened)
			{
				owner.isOpened = new Boolean(true);
			}

			String removeConfirmMsg = owner.getMessage("tabbedpropertiesdialog.are_you_sure_you_want_to_remove_the_selected_fonts?");

			int ans = JOptionPane.showConfirmDialog(owner.propDialog,removeConfirmMsg,
												owner.getMessage("tabbedpropertiesdialog.remove_font_confirmation"),JOptionPane.YES_NO_OPTION);
			if(ans != JOptionPane.YES_OPTION)
			{
				synchronized (owner.isOpened)
				{
					owner.isOpened = new Boolean(false);
				}
				return;
			}

			// Selected table rows index straight into allFonts, which relies on the rows being in
			// allFonts order as FillTable adds them.
			int[] selRows = owner.fontListTable.getSelectedRows();
			int numfonts = selRows.length;

			// pmd is set before both threads start, since ProgressMonitorThread and
			// RemoveFontThread read it from the owner.
			owner.pmd = new ProgressMonitorDialog(owner.propDialog,owner.getMessage("tabbedpropertiesdialog.removing_font_dot__dot__dot_"));
			owner.pmd.setTitle(owner.getMessage("tabbedpropertiesdialog.progress:_removing_fonts"));

			new ProgressMonitorThread(owner).start();

			FontInfo[] temp = new FontInfo[numfonts];
			for(int i=0;i<numfonts;i++)
			{
				int FontInfoIndex = selRows[i];
				temp[i] = owner.fdl.prtProps.allFonts[FontInfoIndex];
			}

			new RemoveFontThread(owner,temp,numfonts).start();
		}
	}

	/**
	 * Prints one sample page per selected font, by the name in view column 0, with the chosen
	 * radix and paper index; each name is passed to pmd.setMessageNL first, setTrue follows the
	 * last font, and the status label gets the count.
	 */
	public static class PrintSampleThread extends Thread
	{
		TabbedPropertiesDialog tpd;
		ProgressMonitorDialog pmd;
		private final TabbedPropertiesDialog owner;

		public PrintSampleThread(final TabbedPropertiesDialog owner,
								 TabbedPropertiesDialog tpd,
								 ProgressMonitorDialog pmd)
		{
			this.owner = owner;
			setPriority(3);
			this.tpd = tpd;
			this.pmd = pmd;
			}

		public void run()
		{
			int[] selRows = owner.fontListTable.getSelectedRows();
			int numfonts = selRows.length;       

			Object[] selFonts = new Object[numfonts];

			for(int i=0;i<numfonts;i++)
			{
				selFonts[i] = owner.fontListTable.getValueAt(selRows[i],0);
			}

			int paperType = owner.paperChoice.getSelectedIndex();
			int radix;

			if(owner.decButton.isSelected())
			radix = PrinterProperties.DEC_RADIX;
			else
			radix = PrinterProperties.HEX_RADIX;

			for(int i=0;i<numfonts;i++)
			{
				String fontName = (String)selFonts[i];
				String printerName = owner.fdl.prtProps.getPrinterName();

				pmd.setMessageNL(fontName);
				owner.fdl.prtProps.printSampleFont(printerName,fontName,radix,paperType);
			}

			pmd.setTrue();
			owner.fontListStatus.invalidate();
			owner.fontListStatus.setText(numfonts + " " + owner.getMessage("tabbedpropertiesdialog.font_sample(s)_sent_to_the_printer"));
			owner.fontListStatus.getParent().getParent().validate();

			owner.fontListTable.grabFocus();
		}
	}

	/**
	 * Print Sample action: returns while isOpened is set, otherwise sets it, creates pmd, then
	 * starts ProgressMonitorThread to show it and PrintSampleThread to do the printing.
	 */
	static class  PrintSampleListener extends AbstractAction
	{
		private final TabbedPropertiesDialog owner;
		public PrintSampleListener(final TabbedPropertiesDialog owner)
		{
			this.owner = owner;
		}
		public void actionPerformed(ActionEvent e) 
		{
			synchronized (owner.isOpened)
			{
				if (owner.isOpened)
					return;
			}
			synchronized (owner.isOpened)
			{
			   	owner.isOpened = new Boolean(true);
			}
			owner.pmd = new ProgressMonitorDialog(owner.propDialog, "Printing font samples:");
			owner.pmd.setTitle(owner.getMessage("tabbedpropertiesdialog.progress:_printing_font_samples"));

			new ProgressMonitorThread(owner).start();
       		new PrintSampleThread(owner,owner.propDialog,owner.pmd).start();
		}
	}

	//********** Special LAYOUT MANAGER for Button Panel	

	public class  ButtonPanelLayout implements LayoutManager
	{
		JPanel panel;
		int buttonX;
		int panelWidth;
		int panelHeight;

		int padding = 5;

		/**
		 * Button size comes from the bundle; an absent key makes new Integer fail while the dialog
		 * is built.
		 */
		int buttonWidth = new Integer(getMessage("dimensions.okcancelbuttonwidth")).intValue();
		int buttonHeight = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue();

		/**
		 * Adds the three buttons itself, so they must exist before this layout is made.
		 */
		public ButtonPanelLayout(Container c)
		{
			panel=(JPanel)c;
			panel.add(okButton);
			panel.add(applyButton);
			panel.add(cancelButton);
		}

		public void addLayoutComponent(String name,Component comp){}

		public void removeLayoutComponent(Component comp){}

		/**
		 * Reports a fixed 385 by 67 size whatever the buttons measure.
		 */
		public Dimension preferredLayoutSize(Container parent) 
		{
			Dimension dim =new Dimension();
			dim.width=385;
			dim.height=67;
			return dim;
		}

		public Dimension minimumLayoutSize(Container parent) 
		{
			Dimension dim =new Dimension();
			dim.width=385;
			dim.height=67;
			return dim;
		}

		public void layoutContainer(Container parent)
		{
			Dimension d = new Dimension();
			d = panel.getSize(d);
			panelWidth = d.width;
			panelHeight = d.height;
	
			// Right-aligns the row: a panel 500 wide with 80-pixel buttons gives buttonX 245, then
			// 330 and 415, ending 5 pixels short of the edge.
			buttonX = panelWidth - 3 * padding - 3 * buttonWidth;

			okButton.setBounds(buttonX, 15, buttonWidth, buttonHeight);
			applyButton.setBounds(buttonX + (buttonWidth + padding), 15, buttonWidth, buttonHeight);
			cancelButton.setBounds(buttonX + 2*(buttonWidth + padding), 15, buttonWidth, buttonHeight);
		}
	}

	/**
	 * Puts the Remove button at the right and the list's scroll pane at the left below a label,
	 * reporting a fixed 525 by 450 size. With that size and a 100-pixel button, the button sits at
	 * x 413 and the scroll pane runs 389 wide from x 12 and 416 high.
	 */
	public class  CIDPanelLayout implements LayoutManager
	{
		JPanel panel;		

		int panelWidth;
		int panelHeight;

		int buttonX;
		int scrollPaneWidth;
		int scrollPaneHeight;

		public CIDPanelLayout(Container c)
		{
			panel=(JPanel)c;
			panel.add(removeCIDFont);
			panel.add(CIDScroll);
			panel.add(cidLabel);
		}

		public void addLayoutComponent(String name,Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{
		}

		public Dimension preferredLayoutSize(Container parent) 
		{
			Dimension dim=new Dimension(0,0);
			dim.width=525;
			dim.height=450;

			return dim;
		}

		public Dimension minimumLayoutSize(Container parent) 
		{
			Dimension dim=new Dimension(0,0);
			dim.width=525;
			dim.height=450;

			return dim;
		}

		public void layoutContainer(Container parent)
		{
			Dimension d = new Dimension();
			d = panel.getSize(d);
			panelWidth = d.width;
			panelHeight = d.height;
	
			buttonX = panelWidth - BUTTON_WIDTH - BUTTON_PADDING;
			scrollPaneWidth = panelWidth - BUTTON_WIDTH - BUTTON_PADDING * 2 - PADDING_LEFT;
			scrollPaneHeight = panelHeight - 22 - 12;

			removeCIDFont.setBounds(buttonX, 22, BUTTON_WIDTH, BUTTON_HEIGHT);
			CIDScroll.setBounds(PADDING_LEFT,22, scrollPaneWidth, scrollPaneHeight);
			cidLabel.setBounds(PADDING_LEFT, 5, 258, 14);
		}
	}

	/**
	 * Same geometry as CIDPanelLayout, applied to the CMap Remove button, list and label.
	 */
	public class  CMapPanelLayout implements LayoutManager
	{
		JPanel panel;		

		int panelWidth;
		int panelHeight;

		int buttonX;
		int scrollPaneWidth;
		int scrollPaneHeight;

		public CMapPanelLayout(Container c){

			panel=(JPanel)c;
			panel.add(removeCmap);
			panel.add(CMapScroll);
			panel.add(cmapLabel);
		}

		public void addLayoutComponent(String name,Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{

		}

		public Dimension preferredLayoutSize(Container parent) 
		{
			Dimension dim=new Dimension(0,0);
			dim.width=525;
			dim.height=450;

			return dim;
		}

		public Dimension minimumLayoutSize(Container parent) 
		{
			Dimension dim=new Dimension(0,0);
			dim.width=525;
			dim.height=450;

			return dim;
		}

		public void layoutContainer(Container parent)
		{
			Dimension d = new Dimension();
			d = panel.getSize(d);

			panelWidth = d.width;
			panelHeight = d.height;
	
			buttonX = panelWidth - BUTTON_WIDTH - BUTTON_PADDING;
			scrollPaneWidth = panelWidth - BUTTON_WIDTH - BUTTON_PADDING * 2 - PADDING_LEFT;
			scrollPaneHeight = panelHeight - 22 - 12;

			removeCmap.setBounds(buttonX, 22, BUTTON_WIDTH, BUTTON_HEIGHT);
			CMapScroll.setBounds(PADDING_LEFT, 22, scrollPaneWidth, scrollPaneHeight);
			cmapLabel.setBounds(PADDING_LEFT, 5, 258, 14);
		}
	}

	/**
	 * Fills the panel with the font list scroll pane and sizes the columns: 60 percent to the
	 * name, the rest split evenly less 9 each. A scroll pane 504 wide with the table's 2-pixel
	 * side insets gives 500, so 300 for the name and 91 each for type and location.
	 */
	public class FontListPanelLayout implements LayoutManager
	{
		JPanel panel;		

		int panelWidth;
		int panelHeight;

		int scrollPaneWidth;
		int scrollPaneHeight;

		public FontListPanelLayout(Container c){

			panel=(JPanel)c;
			panel.add(fontListScrollPane);
		}

		public void addLayoutComponent(String name,Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{
		}

		public Dimension preferredLayoutSize(Container parent) 
		{
			return new Dimension(0,0);
		}

		public Dimension minimumLayoutSize(Container parent) 
		{
			return new Dimension(0,0);
		}

	 	public void layoutContainer(Container parent)
		{
			Dimension d = new Dimension();
			d = panel.getSize(d);

			panelWidth = d.width;
			panelHeight = d.height;
	
			scrollPaneWidth = panelWidth;
			scrollPaneHeight =  panelHeight;

			fontListScrollPane.setBounds(0, 0,scrollPaneWidth,scrollPaneHeight);

			int totalwidth=fontListScrollPane.getWidth();
			Insets i=fontListTable.getInsets();
			totalwidth=totalwidth-(i.left+i.right);

			int width=(int)(totalwidth*0.60);

			col1.setPreferredWidth(width);

			width=(totalwidth-width)/2;

			col2.setPreferredWidth(width - 9);
			col3.setPreferredWidth(width - 9);

			fontListTable.getRowHeight();
			fontListTable.getVisibleRect();
		}
	}

	/**
	 * Places the password label at the top left, the field from x 127 to the right edge, and the
	 * format button centred below; a 400-wide panel with 80-pixel buttons gives a 273-wide field
	 * and the button at x 160.
	 */
	public class exitLayout implements LayoutManager
	{
		JPanel panel;
		int panelWidth;
		int panelHeight;
		int x;
		int y;
		int buttonWidth = new Integer(getMessage("dimensions.okcancelbuttonwidth")).intValue();
		int buttonHeight = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue();

		public exitLayout(Container c){

			panel=(JPanel)c;
			panel.add(exitServerPasswdTextfield);
			panel.add(formatDiskButton);
			panel.add(exitPasswdLabel);
		}

		public void addLayoutComponent(String name,Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{
		}
		public Dimension preferredLayoutSize(Container parent) 
		{
			return new Dimension(0,100);
		}
		public Dimension minimumLayoutSize(Container parent) 
		{
			return new Dimension(0,100);
		}
	 	public void layoutContainer(Container parent)
		{
			Dimension d = new Dimension();
			d = panel.getSize(d);

			panelWidth = d.width;
			panelHeight = d.height;

			exitPasswdLabel.setBounds(5,8,117,17);
			exitServerPasswdTextfield.setBounds(127,5,panelWidth-127,25);
			formatDiskButton.setBounds(panelWidth/2 - buttonWidth/2,35,buttonWidth,buttonHeight);
		}
    }
}
