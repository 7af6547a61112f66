/*
 * A modal dialog that keeps a list of font files for a printer. The user adds files through a file
 * chooser, removes selected entries after confirming, and edits per-file properties in a separate
 * dialog. Depending on the flag given at construction, the dialog either downloads the list (with
 * a Save button for font sets) or hands the edited list back through OK. Two parallel stores are
 * kept: defListModel holds the path strings shown in the list, and downloadPropsList holds the
 * matching DownloadProperties, with an index in one used to address the other. A download runs on
 * helper threads that disable the buttons, show a progress dialog and call
 * PrinterProperties.Download; button placement is done by the inner FontDialogLayout.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * This class handles downloading of a list of font files to a printer.
 */

public class DownloadFontDialog extends JDialog implements ListCallbackInt {

	/**
	 * Loaded lazily by getMessage; the WIDTH and HEIGHT initializers below call getMessage during
	 * construction, before any other setup.
	 */
	ResourceBundle bundle;

	/**
	 * Class variables
	 */
	public FontDownloaderList fontList;

	/**
	 * Save and Download buttons are created only when downloadFlag is true; okButton only when it
	 * is false, so each of these may be null.
	 */
	public JButton addFontButton;
	public JButton removeFontButton;
	public JButton propsFontButton;
	public JButton saveFontButton;
	public JButton downloadButton;
	public JButton cancelButton;
	JButton okButton;

	JScrollPane scrollPane;
	/**
	 * Stays null until OK is pressed, and Cancel resets it to null, so a caller can tell the two
	 * outcomes apart.
	 */
	DownloadProperties edittedFontList[];

	DownloadFontListener downloadListener;

	/**
	 * Holds the path strings shown in fontList; position i matches element i of downloadPropsList.
	 */
	public DefaultListModel defListModel;
	/**
	 * Replaced each time a download or a printer property fetch starts; the helper threads read it
	 * through their owner.
	 */
	public ProgressMonitorDialog pmd;
	/**
	 * Loads the "ResourceStrings" bundle on first use and exits the JVM if it cannot be found; a
	 * missing key prints a message and yields an empty string.
	 */
	public String getMessage(String key) {

		if (bundle == null) {
			try {
				bundle = ResourceBundle.getBundle("ResourceStrings");
			} catch (MissingResourceException mre) {
				System.out.println("Could not load Resources");
				System.exit(0);
			}
		}

		String value = "";

		try {
			value = (String)bundle.getObject(key);
		} catch (MissingResourceException mre) {
			System.out.println("Could not find " + key);
		}

		return value;


	}

	/**
	 * Set to true while a file chooser, confirm dialog, font set dialog or font properties dialog
	 * is up; each of those handlers returns at once when it is already true.
	 */
	public Boolean isOpened = new Boolean(false);
	FontDownloaderMainFrame parent;
	PrinterProperties prtProps;
	boolean downloadFlag;
	/**
	 * Only stored and handed back through the two accessors below.
	 */
	int rowsSelected[];
	boolean mouseWasDragged = false;

	/**
	 * Set to false before a download starts and to true by DownloadThread once
	 * PrinterProperties.Download returns.
	 */
	public Boolean downloadSync = new Boolean(false);

	/**
	 * Always this dialog; the static nested classes reach it through owner.downloadDialog.
	 */
	DownloadFontDialog downloadDialog;
	/**
	 * One DownloadProperties per list entry, in the same order as defListModel.
	 */
	Vector downloadPropsList = new Vector();

	final Dimension labelvpad = new Dimension(1,10);

	/**
	 * These sizes double as the minimum: the resize listener and the layout both fall back to
	 * them.
	 */
	final int WIDTH = new Integer(getMessage("dimensions.downloadfontdialog_width")).intValue();
	final int HEIGHT = new Integer(getMessage("dimensions.downloadfontdialog_height")).intValue();


	/**
	 * Build the dialog with its font list and buttons
	 */
	public DownloadFontDialog(final FontDownloaderMainFrame parent, PrinterProperties prtProps, boolean flag) {
		// Order matters below: downloadFlag must be set before createControlButtons picks which
		// buttons to build, and both the list and buttons must exist before FontDialogLayout adds
		// them to the panel and before addActions wires them.
		super(parent);


		this.setTitle(getMessage("downloadfontdialog.download_fonts"));
		this.parent = parent;
		this.prtProps = prtProps;
		this.downloadFlag = flag;
		downloadDialog = this;
		getContentPane().setLayout(new BorderLayout());

		parent.getSize();

		this.setSize(WIDTH, HEIGHT);

		// All options on this dialog window are moded
		setModal(true);

		//Initialize file list dialog
		createFontList();
		scrollPane = new JScrollPane(fontList,
                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		//Initialize buttons
		createControlButtons();

		JPanel compositePanel = new JPanel();
		compositePanel.setLayout(new FontDialogLayout(compositePanel));

		getContentPane().add(compositePanel, BorderLayout.CENTER);

		// Deferring through invokeLater lets the activation events finish before focus moves to
		// the Add Font button.
		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				java.lang.Runnable forGettingFocus = new Runnable() {
					public void run() { 	// Once pending events are handled,
						addFontButton.requestFocus(); // put focus on the Add Font button
					}
				};

				SwingUtilities.invokeLater(forGettingFocus);
				}
		});



		// If either dimension drops below the minimum, both are reset; a window dragged to 300
		// wide but 900 tall goes back to WIDTH by HEIGHT.
		this.addComponentListener(new ComponentAdapter() {
       			        public void componentResized(ComponentEvent e) {
					JDialog dialog = (JDialog)e.getComponent();
       		        	        Dimension windim  = dialog.getSize();
               	        		if ((windim.width < WIDTH) ||
                        	    		(windim.height < HEIGHT))
					{
                        			DownloadFontDialog.this.setSize(WIDTH, HEIGHT);
                			}

                                }
                 });

		// Places the dialog directly under the parent: same x, and y at the parent's top plus its
		// height.
		Dimension d = parent.getSize();
		this.setLocation(parent.getLocation().x, parent.getLocation().y + d.height);

		// if there are no fonts in the list disable the buttons
		if (downloadButton != null)
			downloadButton.setEnabled(false);

		// The list starts empty, so every button that acts on entries starts disabled; setFontList
		// or a successful add enables them again.
		propsFontButton.setEnabled(false);
		if (saveFontButton != null) {
			saveFontButton.setEnabled(false);

   			// Alt+S clicks Save whenever this window has focus, not only when the button does.
   			saveFontButton.registerKeyboardAction(new ActionListener() {
      			    public void actionPerformed
   					(ActionEvent evt) {
   					saveFontButton.doClick();
    					}
    				}, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK),
        				JComponent.WHEN_IN_FOCUSED_WINDOW);


		}

		removeFontButton.setEnabled(false);

		// Alt+Enter opens the properties of the selected font from anywhere in the window.
		propsFontButton.registerKeyboardAction(new ActionListener() {
		     public void actionPerformed(ActionEvent evt) {
                 	propsFontButton.doClick();
		     }
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK),
	   	 	JComponent.WHEN_IN_FOCUSED_WINDOW);

		//Activate action listeners
		addActions();

		// Trap esc key so that we close on dialog
		FdlFocusManager fdlFocusMgr = (FdlFocusManager)FocusManager.getCurrentManager();
		// Assumes the current focus manager is an FdlFocusManager. Esc maps to Cancel, Insert to
		// Add, Delete to Remove, and Enter to OK only in the non-download mode.
		fdlFocusMgr.registerAction(KeyEvent.VK_ESCAPE, cancelButton, this);
		fdlFocusMgr.registerAction(KeyEvent.VK_INSERT, addFontButton, this);
		fdlFocusMgr.registerAction(KeyEvent.VK_DELETE, removeFontButton, this);
		if (okButton != null)
			fdlFocusMgr.registerAction(KeyEvent.VK_ENTER, okButton, this);

	}

	/**
	 * Create the font list, a subclass of JList.
	 */
	void createFontList() {
		defListModel = new DefaultListModel();
		// downloadDialog was set in the constructor before this call, so the list receives this
		// dialog as its ListCallbackInt.
		fontList = new FontDownloaderList(defListModel, downloadDialog);

		fontList.setBackground(Color.white);

		if (defListModel.size() > 0)
			fontList.setSelectedIndex(0);

	}


	/**
	 * Create control buttons for the Download Dialog.
	 */
	void createControlButtons() {

		propsFontButton = new JButton(getMessage("downloadfontdialog.font_properties"));
		addFontButton = new JButton(getMessage("downloadfontdialog.add_font"));
		removeFontButton = new JButton(getMessage("downloadfontdialog.remove_font"));
		cancelButton = new JButton(getMessage("downloadfontdialog.cancel"));

		// Download mode gets Save and Download; otherwise a single OK button takes their place.
		if (downloadFlag) {
			saveFontButton = new JButton(getMessage("downloadfontdialog.save_font"));
			saveFontButton.setMnemonic(KeyEvent.VK_S);
		}

		if (downloadFlag)
				downloadButton = new JButton(getMessage("downloadfontdialog.download"));
		else  {
			okButton = new JButton(getMessage("downloadfontdialog.ok"));
		}

		addFontButton.setMnemonic(KeyEvent.VK_A);
		removeFontButton.setMnemonic(KeyEvent.VK_R);
		propsFontButton.setMnemonic(KeyEvent.VK_P);

		if (saveFontButton != null) {
			saveFontButton.setMnemonic(KeyEvent.VK_S);
		}
	}

	/**
	 * Returns null unless OK was the last button used.
	 */
	public DownloadProperties[] getEdittedFontList() {
		return edittedFontList;
	}

	/**
	 * Sets the Download list
	 * @param list The list new elements to be used in the list.
	 */
	public void setFontList(DownloadProperties[] list) {

		// Clears only the displayed model; each given entry is then appended to downloadPropsList.
		// A null or empty array leaves the list empty and the buttons as they were.
		DownloadProperties dp;

		defListModel.removeAllElements();

		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				dp = list[i];
				defListModel.add(i, dp.fontpathstr);
				downloadPropsList.addElement(dp);
			}

			if (list.length > 0) {
				// Update button states
				if (downloadButton != null)			// may be null if !downloadFlag
					downloadButton.setEnabled(true);
				removeFontButton.setEnabled(true);
				propsFontButton.setEnabled(true);
				if (saveFontButton != null)
					saveFontButton.setEnabled(true);

				// Select the first font
				fontList.setSelectedIndex(0);
			}
		}
	}

	/**
	 * Retains the selected rows.
	 */
	public void setListSelections(int[] rowsSelected) {
		// The array is kept as given, not copied.
		this.rowsSelected = rowsSelected;
	}

	public int[] getListSelections() {
		return rowsSelected;
	}


	/**
	 * Add action listeners to buttons on the file dialog
	 */
	void addActions() {


		// Adds one file chosen in a JFileChooser. The path is built as directory plus "/" plus
		// file name, e.g. "/home/u/fonts" and "a.pfb" give "/home/u/fonts/a.pfb". Directories are
		// skipped, unknown types and, on a printer reporting zero disks, file types 4 and 5 are
		// rejected with a message; otherwise the path goes to both lists and is selected.
		addFontButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				synchronized (isOpened) {
					if (isOpened) return;
				}
				synchronized (isOpened) {
					isOpened = new Boolean(true);		// protect against re-entrant call to file dialog
				}

				JFileChooser fileDialog = new JFileChooser();

				fileDialog.setDialogTitle(getMessage("downloadfontdialog.add_font"));
				fileDialog.setDialogType(JFileChooser.OPEN_DIALOG);

				// With no directory remembered yet, the chooser opens in the user's home
				// directory.
				if (FontDownloaderMainFrame.lastVisitedDir == null) {
					Properties sysprops = System.getProperties();
					String userhome = sysprops.getProperty("user.home");
					FontDownloaderMainFrame.lastVisitedDir = userhome;
				}
				fileDialog.setCurrentDirectory(new File(FontDownloaderMainFrame.lastVisitedDir));


				int state = fileDialog.showOpenDialog (parent);

				// The guard is released right after the chooser closes, so an early return below
				// cannot leave it set.
				synchronized (isOpened) {
					isOpened = new Boolean(false);
				}

				if (state == JFileChooser.CANCEL_OPTION)
					return;

				// An IOException from getCanonicalPath leaves fontdir null.
				String fontdir = null;
				try {
				  fontdir = fileDialog.getCurrentDirectory().getCanonicalPath();
				} catch (IOException io) {
				}

				String fontfile = null;
				if (fileDialog.getSelectedFile() != null)
				  fontfile = fileDialog.getSelectedFile().getName();

				if (fileDialog.getCurrentDirectory() != null) {
				  try {
				    fontdir = fileDialog.getCurrentDirectory().getCanonicalPath();
				  } catch (IOException io) {
				  }

				}

				if (fontdir == null && fontfile == null)
					return;

				String fontElement = "";
				if (fontdir != null && fontfile == null)
					fontElement = fontdir;
				else if (fontdir != null && fontfile!= null)
					fontElement = fontdir + "/" + fontfile;

				File file = new File(fontElement);

				// Don't want directories in the list
				if (file.isDirectory()) {
						FontDownloaderMainFrame.lastVisitedDir = fontdir;
						return;
				}

				int filetype = -1;

				// If the file we are adding is a CID font or CMap file,
				// and if the printer does not have an attached hard disk,
				// throw and error and don't add the file to the list.
				//
				// We only want to check the filetype until after we make
				// sure that the file chooser is not bringing up a new
				// dir.

				filetype = PrinterProperties.getFileType(fontElement);
				// Updated before the type checks, so even a rejected file sets the next starting
				// directory.
				FontDownloaderMainFrame.lastVisitedDir = fontdir;


				// Only a disk count of exactly zero blocks these types; a null prtProps skips the
				// check.
				if (prtProps != null &&
					prtProps.getNumDisks() == 0 &&
					(filetype == 4 ||
					filetype == 5))
				{
					String err = "The selected CID font or CMap file\n";
					err += "can be only downloaded to a printer with a \n";
					err += "hard disk";
					JOptionPane.showMessageDialog(downloadDialog, err,
						getMessage("downloadfontdialog.no_hard_disk_error"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				// A negative type from getFileType means the file is not recognised as a font.
				if (filetype < 0) {
					JOptionPane.showMessageDialog(downloadDialog,getMessage("downloadfontdialog.this_file_does_not_appear_to_be_a_font_file_dot__file_not_added"),
						getMessage("downloadfontdialog.font_file_type_error"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				defListModel.addElement(fontElement);
				DownloadProperties dp = new DownloadProperties();
				dp.fontpathstr = fontElement;
				dp.filetype = filetype;
				downloadPropsList.addElement(dp);

				// The new element was appended, so size minus one is its index; the list scrolls
				// to keep it visible.
				fontList.setSelectedValue(fontElement, true);
				fontList.setSelectedIndex(getListSize()-1);
				fontList.ensureIndexIsVisible(getListSize()-1);

				if (defListModel.size() >= 1) {
					if (downloadButton != null)			// may be null if !downloadFlag
						downloadButton.setEnabled(true);
					removeFontButton.setEnabled(true);
					propsFontButton.setEnabled(true);
					if (saveFontButton != null)
					  saveFontButton.setEnabled(true);
				}
				fontList.grabFocus();									// set focus on list
			}
		});

		// Hides the dialog and clears the result, so the caller sees null as after a cancel.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				downloadDialog.setVisible(false);
				edittedFontList = null;
			}
                });

		// Copies the first size-of-model entries of downloadPropsList into a new array in list
		// order before hiding.
		if (okButton != null)
		  okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Update the editted Font name list item
				Object objList[] = defListModel.toArray();
				edittedFontList = new DownloadProperties[objList.length];

				DownloadProperties dp;
				for (int i = 0; i < edittedFontList.length; i++) {
					dp = (DownloadProperties)downloadPropsList.elementAt(i);
					edittedFontList[i] = dp;
				}

				downloadDialog.setVisible(false);
			}
		  });


		if (saveFontButton != null) {
		  // Creates a font set dialog, appends a row with addFontSetItem(0), reads the new row's
		  // name from column 0 and writes the font count into column 1. The current
		  // DownloadProperties are then passed to ud.add under "fontset." plus the name; with
		  // three fonts and a row named X, column 1 gets "3" and the key is "fontset.X".
		  saveFontButton.addActionListener(new ActionListener() {
				DownloadFontSetDialog fontSetDialog;
			public void actionPerformed(ActionEvent evt) {


				synchronized (isOpened) {
					if (isOpened) return;
				}
				synchronized (isOpened) {
					isOpened = new Boolean(true);		// protect against re-entrant call to font set dialog
				}

				fontSetDialog = new DownloadFontSetDialog(parent, prtProps, true, false);		// Add font set dialog

				fontSetDialog.addFontSetItem(0);
				int index = fontSetDialog.fontbundleList.getRowCount() - 1;
				String newname = (String)fontSetDialog.fontbundleList.getValueAt(index, 0);

				// Update the editted Font name list item
				Object objList[] = defListModel.toArray();

				DownloadProperties fonts[] = new DownloadProperties[objList.length];
				DownloadProperties dp;
				for (int i = 0; i < fonts.length; i++) {
					dp = (DownloadProperties)downloadPropsList.elementAt(i);
					fonts[i] = dp;
				}

				Integer numfonts =  new Integer(objList.length);
				fontSetDialog.fontbundleList.setValueAt(numfonts.toString(), index, 1);
				fontSetDialog.ud.add("fontset." + newname, fonts);

				// The guard is cleared only after setVisible returns.
				fontSetDialog.setVisible(true);
				synchronized (isOpened) {
					isOpened = new Boolean(false);
				}

			}
		  });
		}

		// These listeners are static nested classes and reach the dialog's state through the owner
		// passed here.
		RemoveFontListener removeFontListener = new RemoveFontListener(this);
		removeFontButton.addActionListener(removeFontListener);

		propsFontButton.addActionListener(new FontPropsListener(this, parent));
		if (downloadFlag) {
		  downloadListener = new DownloadFontListener(this);
		  downloadButton.addActionListener(downloadListener);
		}
	}

	/**
	 * Reads the size from fontList's model, which is defListModel.
	 */
	public int getListSize() {
		ListModel modl = fontList.getModel();
		return modl.getSize();
	}


	// DownloadFontListener: Listens to Download Font button
	// push action and starts the download in a background thread.

	static class DownloadFontListener extends AbstractAction
	{
		/**
		 * Each click starts a new DownloadThreadDisplay, so the work runs off the event thread.
		 */
		private final DownloadFontDialog owner;
		DownloadFontListener(DownloadFontDialog owner)
		{
			super();
			this.owner = owner;
		}
		public void actionPerformed (ActionEvent e)
		{
			new DownloadThreadDisplay(owner, owner.downloadDialog).start();
		}
	}

	// DownloadThreadDisplay: This thread object prepares the download
	// and drives the flow for GUI updating.

	static class DownloadThreadDisplay extends Thread {

		DownloadFontDialog fontDialog;
		private final DownloadFontDialog owner;
		public DownloadThreadDisplay(DownloadFontDialog owner, DownloadFontDialog fontDialog) {
			this.owner = owner;
			this.fontDialog = fontDialog;
		}

		// check we copy a single CID CMap file along with at
		// least one CIDFont. The font names dialog allows for
		// the selection of more than one CMap file, and it is
		// not our intent to send the user download more than one.

		void checkForCIDFonts() {

			int numProps = owner.downloadPropsList.size();
			DownloadProperties dp1;
			DownloadProperties dp2;
			DownloadProperties dpcid;

			for (int n=0; n < numProps; n++) {
				dp1 = (DownloadProperties)owner.downloadPropsList.elementAt(n);
				if ((dp1.filetype == 4) &&
					(dp1.includeCMap == 1)) {

				  // Find the first CIDFont in the list
				  for (int m=0; m < numProps; m++) {
					dp2 = (DownloadProperties)owner.downloadPropsList.elementAt(m);
					if (dp2.filetype == 4) {
						dp2.includeCMap = 1;
						// The elements are changed in place; setElementAt stores the same object
						// back.
						owner.downloadPropsList.setElementAt(dp2, m);

						// We allow only one CMap file, set the rest of the flags to off
						for (int l=m+1; l < numProps; l++) {

							dpcid = (DownloadProperties)owner.downloadPropsList.elementAt(l);
							if (dpcid.filetype == 4)
								dpcid.includeCMap = 0;
							owner.downloadPropsList.setElementAt(dpcid, l);
						}

						return;
					}
				  }
				}
			}
		}

		/**
		 * Disables every button, Cancel included, trims the CMap flags, copies the properties into
		 * an array, creates pmd and only then starts the progress and download threads, since both
		 * read owner.pmd. downloadCompleteFlag turns true once the threads are started, not when
		 * the download ends.
		 */
		public void run() {

			int numFonts = fontDialog.getListSize();

			synchronized (fontDialog.fontList.downloadCompleteFlag) {
				fontDialog.fontList.downloadCompleteFlag = new Boolean(false);
			}

			fontDialog.addFontButton.setEnabled(false);
			fontDialog.removeFontButton.setEnabled(false);
			fontDialog.propsFontButton.setEnabled(false);
			if (fontDialog.saveFontButton != null)
				fontDialog.saveFontButton.setEnabled(false);

			fontDialog.downloadButton.setEnabled(false);
			fontDialog.cancelButton.setEnabled(false);

			// Ensure we only have one CMap file
			checkForCIDFonts();

			// Collect the download properties of every item in the list box.

			DownloadProperties dp[] = new DownloadProperties[numFonts];
			for (int n=0; n < numFonts; n++) {

				synchronized (fontDialog.downloadSync) {
					fontDialog.downloadSync = new Boolean(false);
				}

				dp[n] = (DownloadProperties)owner.downloadPropsList.elementAt(n);
			}

			owner.pmd = new ProgressMonitorDialog(owner.downloadDialog,
				owner.getMessage("downloadfontdialog.downloading_fonts_dot__dot__dot_"));
			owner.pmd.setTitle(owner.getMessage("downloadfontdialog.progress:_downloading_fonts"));

			// Start the progress monitor thread
			new ProgressMonitorThread(owner).start();

			// Run the download itself in its own thread
			DownloadThread t = new DownloadThread(owner, fontDialog, dp);
			// Priority 3 is below Thread.NORM_PRIORITY (5).
			t.setPriority(3);
			t.start();

			synchronized (fontDialog.fontList.downloadCompleteFlag) {
				fontDialog.fontList.downloadCompleteFlag = new Boolean(true);
			}
		}
	}


	// ProgressMonitorThread
	// A 2nd helper thread that runs and shows the progress monitor dialog.

	public static class ProgressMonitorThread extends Thread {
		private final DownloadFontDialog owner;

		public ProgressMonitorThread(DownloadFontDialog owner) {
			this.owner = owner;
		}

		/**
		 * pmd is itself a Runnable; it is started on a thread at maximum priority, and setVisible
		 * then runs on this helper thread rather than on the thread that started the download.
		 */
		public void run(){
			Thread t = new Thread(owner.pmd);

			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
			owner.pmd.setVisible(true);
		}
	}


	// Downloads the fonts to the printer, reporting progress
	// through the progress monitor dialog.

	static class DownloadThread extends Thread {

		DownloadProperties downloadProps[];
		DownloadFontDialog fontDialog;
		private final DownloadFontDialog owner;

		public DownloadThread(DownloadFontDialog owner, DownloadFontDialog fontDialog,
					DownloadProperties dp[]) {

			this.owner = owner;
			this.fontDialog = fontDialog;
			this.downloadProps = dp;
		}
		/**
		 * Waits half a second after yielding so the progress dialog can start, reads the printer
		 * properties first if the disk count is still -1 (exceptions ignored), then runs the
		 * download reporting through pmd.
		 */
		public void run() {

			synchronized (fontDialog.downloadSync) {
				fontDialog.downloadSync = new Boolean(false);
			}

			Thread.yield();

			// small delay between threads
			try { Thread.sleep(500);
			} catch (Exception x) { }

			if (fontDialog.prtProps.numdisks == -1) {
				owner.pmd.setMessageNL(owner.getMessage("downloadfontdialog.reading_printer_properties_dot"));
				try {
					fontDialog.prtProps.getAllProperties();
				} catch (Exception e) {
				}
			}

			fontDialog.prtProps.Download(fontDialog.prtProps.printerName,
				fontDialog.prtProps.exitserverpasswd,
				downloadProps,
				fontDialog.prtProps.parent.cmapfolder,
				owner.pmd);

			synchronized (fontDialog.downloadSync) {
				fontDialog.downloadSync = new Boolean(true);
			}

			// Afterwards only Save and Cancel are re-enabled; Cancel is relabelled OK with
			// mnemonic O but keeps its listener, so it still hides the dialog and clears
			// edittedFontList.
			owner.pmd.setTrue();

			if (fontDialog.saveFontButton != null)
				fontDialog.saveFontButton.setEnabled(true);

			fontDialog.cancelButton.setEnabled(true);
			fontDialog.cancelButton.setText(owner.getMessage("downloadfontdialog.ok"));
			fontDialog.cancelButton.setMnemonic(KeyEvent.VK_O);
		}
	}


	static class RemoveFontListener extends AbstractAction
	{
		private final DownloadFontDialog owner;
		RemoveFontListener(DownloadFontDialog owner)
		{
			super();
			this.owner = owner;
		}
		/**
		 * Warns when nothing is selected, otherwise asks for confirmation and removes the selected
		 * entries from both lists.
		 */
		public void actionPerformed (ActionEvent evt)
		{
			synchronized (owner.isOpened) {
				if (owner.isOpened) return;
			}
			synchronized (owner.isOpened) {
				owner.isOpened = new Boolean(true);	// protect against re-entrant call to confirm dial
			}


      		        FontDownloaderList flist = owner.downloadDialog.fontList;

			if (flist.isSelectionEmpty()) {
				JOptionPane.showMessageDialog(owner.downloadDialog, owner.getMessage("downloadfontdialog.no_font_selected_for_removal"),
					owner.getMessage("downloadfontdialog.warning"), JOptionPane.WARNING_MESSAGE);
				synchronized (owner.isOpened) {
					owner.isOpened = new Boolean(false);
				}
				return;
			}

			String warnmsg = new String(owner.getMessage("downloadfontdialog.are_you_sure_you_want_to_remove_the_selected_fonts?"));
			int ans = JOptionPane.showConfirmDialog(owner.downloadDialog, warnmsg,
				owner.getMessage("downloadfontdialog.remove_confirmation"), JOptionPane.YES_NO_OPTION);

			synchronized (owner.isOpened) {
				owner.isOpened = new Boolean(false);
			}

	 		if (ans == JOptionPane.YES_OPTION) {
	                    int i = 0;
			    int currentSelections[] = flist.getSelectedIndices();
			    for (i = 0; i < currentSelections.length; i++) {
        		    	// getSelectedIndices is ascending, and each removal shifts later entries
        		    	// down by one, hence the minus i: selections [1,3,4] remove index 1, then
        		    	// 2, then 2 again.
        		    	owner.defListModel.removeElementAt(currentSelections[i]-i);
				owner.downloadPropsList.removeElementAt(currentSelections[i]-i);
			    }

				// Select the entry at the last removed position, clamped to the list end
				int lastIndex = currentSelections[i-1];
				if (lastIndex >= owner.defListModel.size())
					lastIndex = owner.defListModel.size()-1;
			    flist.setSelectedIndex(lastIndex);

			}


			// An empty list leaves nothing to download, save, remove or inspect, so those buttons
			// are disabled.
			if (owner.defListModel.size() == 0) {

				if (owner.downloadButton != null)
					owner.downloadButton.setEnabled(false);

				if (owner.propsFontButton != null) {
					owner.propsFontButton.setEnabled(false);
				}
				if (owner.saveFontButton != null) {
					owner.saveFontButton.setEnabled(false);
				}
				owner.removeFontButton.setEnabled(false);
			}

			owner.fontList.grabFocus();   		// we want focus on list
		}
	}

	// This thread get the Printer properties in the background
	static class GetPropsThread extends Thread {
		JFrame frame;
		DownloadProperties dp;
		DownloadFontPropsDialog fPropsDialog;
		int id;
		private final DownloadFontDialog owner;

		public GetPropsThread (DownloadFontDialog owner, JFrame frame,
				DownloadFontPropsDialog fPropsDialog,
				DownloadProperties dp, int id) {

			this.owner = owner;
			this.frame = frame;
			this.dp = dp;
			this.fPropsDialog = fPropsDialog;
			this.id = id;
		}
		/**
		 * The fPropsDialog passed in is replaced here. After the dialog closes the guard is
		 * cleared and the dialog's values are copied back into dp at position id.
		 */
		public void run() {

			fPropsDialog = new DownloadFontPropsDialog(frame, owner.prtProps, dp);
			owner.pmd.setTrue();
			fPropsDialog.setVisible(true);
			synchronized (owner.isOpened) {
				owner.isOpened = new Boolean(false);
			}

			fPropsDialog.getDownloadProperties(dp); // for update on ok click
			owner.downloadPropsList.setElementAt(dp, id);
		}
	}
	// Get printer properties and display the font properties dialog
	static class FontPropsListener extends AbstractAction
	{
		JFrame frame;
		DownloadFontPropsDialog fPropsDialog;
		private final DownloadFontDialog owner;
		public FontPropsListener(DownloadFontDialog owner, JFrame parent)
		{
			super();
			this.owner = owner;
			frame = parent;
		}
		/**
		 * Expects a selected row, since its index addresses downloadPropsList. A disk count of -1
		 * means printer properties are not yet read, so the dialog is built on GetPropsThread
		 * behind a progress dialog; otherwise it is shown directly.
		 */
		public void	actionPerformed(ActionEvent e)
		{
			synchronized (owner.isOpened) {
				if (owner.isOpened) return;
			}
			synchronized (owner.isOpened) {
				// On the background path the guard stays set until GetPropsThread clears it after
				// the dialog closes.
				owner.isOpened = new Boolean(true);		// protect against re-entrant call to font props dial
			}

			int id = owner.fontList.getSelectedIndex();
			DownloadProperties dp = (DownloadProperties)owner.downloadPropsList.elementAt(id);

			// We need printer properties before popping dialog
			int numDisks = owner.prtProps.getNumDisks();
			if (numDisks == -1) {				// printer properties not filled

				owner.pmd = new ProgressMonitorDialog(owner.downloadDialog,
					owner.getMessage("downloadfontdialog.getting_printer_properties_dot__dot__dot_"));
				owner.pmd.setTitle(owner.getMessage("downloadfontdialog.progress:_getting_printer_properties"));

				// Start the progress monitor thread
				new ProgressMonitorThread(owner).start();

				new GetPropsThread(owner, frame, fPropsDialog, dp, id).start();
			}
			else {
				fPropsDialog = new DownloadFontPropsDialog(frame, owner.prtProps, dp);
				fPropsDialog.setVisible(true);
				synchronized (owner.isOpened) {
					owner.isOpened = new Boolean(false);
				}

				fPropsDialog.getDownloadProperties(dp); // for update on ok click
				owner.downloadPropsList.setElementAt(dp, id);

			}

		}
	}

	/**
	 * Enables Properties only for exactly one selected entry; zero or several disable it.
	 */
	public void SetSelectedCount(int numElements)
	{
		if (numElements == 1)
			propsFontButton.setEnabled(true);
		else	{
			propsFontButton.setEnabled(false);
		}
	}

	/**
	 * Going through doClick sends the double click through the same listener and re-entrancy guard
	 * as the button.
	 */
	public void MouseDoubleClicked()
	{
		// Properties button "doclick"
		if (propsFontButton != null)
			propsFontButton.doClick();
	}


	/**
	 * A fixed layout: the list fills the left side, the Add, Remove, Properties and Save buttons
	 * stack on the right, and Download or OK sits with Cancel below the list.
	 */
	public class FontDialogLayout implements LayoutManager  {

		JPanel panel;

		int panelWidth;
		int panelHeight;
		int controlButtonX;
		int buttonX;
		int buttonY;
		int scrollPaneWidth;
		int scrollPaneHeight;
		/**
		 * Both the side buttons and the bottom buttons take their height from the same key.
		 */
		int controlButtonWidth = new Integer(getMessage("dimensions.controlbuttonwidth")).intValue();
		int controlButtonHeight = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue();
		int buttonWidth = new Integer(getMessage("dimensions.okcancelbuttonwidth")).intValue();
		int buttonHeight = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue();
		int padding_left = 12;
		int control_button_padding = 12;
		int button_padding = 12;

		/**
		 * The constructor adds the components to the panel, so it must run after createFontList
		 * and createControlButtons.
		 */
		public FontDialogLayout(Container c) {

			panel = (JPanel)c;

			panel.add(scrollPane);
			panel.add(addFontButton);
			panel.add(removeFontButton);
			panel.add(propsFontButton);

			if (downloadFlag) {
				panel.add(saveFontButton);
				panel.add(downloadButton);
			}
			else	{
				panel.add(okButton);
			}

			panel.add(cancelButton);
		}


		/**
		 * Components are added by the constructor, so these callbacks do nothing.
		 */
		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {

		}

		/**
		 * Preferred and minimum sizes are both WIDTH by HEIGHT.
		 */
		public Dimension   preferredLayoutSize(Container parent) {

			Dimension dim = new Dimension(0, 0);
		        dim.width = WIDTH;
		        dim.height = HEIGHT;

			return dim;

		}
		public Dimension     minimumLayoutSize(Container parent) {
			Dimension dim = new Dimension(0, 0);
		        dim.width = WIDTH;
		        dim.height = HEIGHT;
			return dim;

		}
		/**
		 * For a 500x400 panel with 120-wide side buttons: the buttons start at x 368, the list
		 * runs from x 12 with width 344 and height 322, and the bottom row sits at y 345. Side
		 * buttons are placed 35 pixels apart from y 22.
		 */
		public void         layoutContainer(Container parent) {

			Dimension d = new Dimension();
			d = panel.getSize(d);
			panelWidth = d.width;
			panelHeight = d.height;

			// First, the scroll pane (list)
			controlButtonX = panelWidth - controlButtonWidth - control_button_padding;
			scrollPaneWidth = panelWidth - controlButtonWidth - control_button_padding*2 - padding_left;
			scrollPaneHeight = panelHeight - 8 - 70;

			scrollPane.setBounds(padding_left, 8, scrollPaneWidth, scrollPaneHeight);

			// Next, the control button group ( Add, Remove, ...)
			addFontButton.setBounds(controlButtonX, 22, controlButtonWidth, controlButtonHeight);
			removeFontButton.setBounds(controlButtonX, 57, controlButtonWidth, controlButtonHeight);
			propsFontButton.setBounds(controlButtonX, 92, controlButtonWidth, controlButtonHeight);

			if (downloadFlag)
			   saveFontButton.setBounds(controlButtonX, 127, controlButtonWidth, controlButtonHeight);

			// Finally, the ok cancel buttons
			buttonX = panelWidth - 2*button_padding - 2*buttonWidth;
			buttonY = scrollPaneHeight + 8 + 15;
			if (downloadFlag)
			  downloadButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
			else	{
			  okButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
			}

   			cancelButton.setBounds(buttonX + buttonWidth +button_padding, buttonY, buttonWidth, buttonHeight);
		}
	}
}
