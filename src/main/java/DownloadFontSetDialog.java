/*
 * A modal Swing dialog that lists named font sets in a two-column table (set name, font count) and
 * lets the user add, clone, edit, remove, rename or reset them. Each change is written straight
 * into the shared UserDefaults store under "fontset.<name>" keys. The constructor loads the table
 * from the "FontsetList" entry and snapshots each set's font array. It then builds the buttons,
 * the layout and the listeners in that order, because the layout and the actions read the button
 * fields. OK rewrites "FontsetList" from the table's current names, while Cancel and window
 * closing remove the table's sets and put the load-time snapshot back. The isOpened flag stops the
 * edit, remove and rename actions from stacking sub-dialogs.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/** Constructs a Dialog for defining font sets and then delegating to the Font selector for font selections.
 * @param parentframe is the parent frame calling the dialog.
 * @param saveFlag together with editFlag selects the reduced remove/rename button set.
 * @param editFlag selects the edit title and the full button set.
 * @see FontDownloaderMainFrame
 * @see ListCallbackInt
 * @see Fonts
 * @see UserDefaults */
public class DownloadFontSetDialog extends JDialog implements ListCallbackInt {
    public FontDownloaderList fontsetList;
    /**
     * Row selection model shared with the table; the keyboard, add, clone and remove code move the
     * selection by setting intervals on it directly rather than through the table.
     */
    DefaultListSelectionModel rowSelector;
    PrinterTable fontbundleList;
    JTableHeader header = null;
    /**
     * Table model with one row per set: column 0 holds the set name and column 1 its font count as
     * a string. Every name lookup in this class compares against column 0.
     */
    SortableTable sortableModel;
    Vector columnIds;
    TableColumn col1;
    TableColumn col2;
    /**
     * Guard set while an edit, remove-confirmation or rename sub-dialog is open. Handlers replace
     * the Boolean object instead of changing it, so each synchronized block locks whichever
     * instance is current when it runs.
     */
    public Boolean isOpened = new Boolean(false);
    public JButton okButton;
    public JButton addFontButton;
    public JButton removeFontButton;
    public JButton cloneFontButton;
    public JButton editFontButton;
    public JButton renameFontButton;
    public JButton defaultButton;
    public JButton cancelButton;
    /**
     * Same UserDefaults instance the main frame holds, so every add and remove made here changes
     * the application's stored defaults at once, not only when OK is pressed.
     */
    UserDefaults ud = FontDownloaderMainFrame.userdefs;
    JScrollPane scrollPane;
    DownloadFontSetDialog downloadFontSetDialog;
    public DefaultListModel defListModel;
    public Boolean downloadSync = new Boolean(false);
    FontDownloaderMainFrame parentframe;
    String[] flist;
    /**
     * The "FontsetList" array as FillTable loaded it; Cancel stores it back. It stays null when no
     * list was stored.
     */
    Object[] initialFontsetList;
    /**
     * One entry per loaded set, in the same order as initialFontsetList, pairing the set name with
     * the font array read at load time; Cancel writes these arrays back under their names.
     */
    Fonts[] fonts;
    PrinterProperties prtProps;
    boolean saveFlag;
    boolean editFlag;
    public int[] rowsSelected;
    /**
     * Parsed from the resource bundle when the field initializers run, before the constructor
     * body. A missing key yields an empty string, and the Integer parse then throws
     * NumberFormatException.
     */
    final int WIDTH = (new Integer(getMessage("dimensions.downloadfontsetdialog_width"))).intValue();
    final int HEIGHT = (new Integer(getMessage("dimensions.downloadfontsetdialog_height"))).intValue();
    String downloadStatusStr;
    JPanel compositePanel;

    /**
     * Loaded lazily by getMessage. It has no initializer, so the bundle loaded while WIDTH and
     * HEIGHT are computed is kept when this declaration is reached.
     */
    ResourceBundle bundle;
    /**
     * Looks up key in the "ResourceStrings" bundle and loads the bundle on first use. The process
     * exits if the bundle cannot be found; a missing key is printed and returned as an empty
     * string.
     */
    public String getMessage(String key)
    {
	if (bundle == null) {
	    try {
		bundle = ResourceBundle.getBundle("ResourceStrings");
	    } catch (MissingResourceException e) {
		System.out.println("Could not load Resources");
		System.exit(0);
	    }
	}
	String value="";
	try {
	    // The cast requires string values; any other object stored under the key throws
	    // ClassCastException.
	    value = (String)bundle.getObject(key);
	} catch (MissingResourceException e) {
	    System.out.println("Could not find "+ key);
	}
	return value;
    }

    public DownloadFontSetDialog(FontDownloaderMainFrame parentframe, PrinterProperties prtProps, boolean saveFlag, boolean editFlag) {
	super(parentframe);
	this.setTitle(this.getMessage("downloadfontsetdialog.font_bundle_list"));
	this.parentframe = parentframe;
	this.prtProps = prtProps;
	this.saveFlag = saveFlag;
	this.editFlag = editFlag;
	if(editFlag)
	    this.setTitle(this.getMessage("downloadfontsetdialog.edit_font_bundle_list"));
	this.setSize(this.WIDTH, this.HEIGHT);
	// Modal, so the caller's setVisible(true) blocks until OK or Cancel hides the dialog.
	this.setModal(true);
	this.downloadFontSetDialog = this;
	// The table and buttons must exist before the layout is built, because FontSetDialogLayout
	// adds them to the panel in its constructor and positions them by field.
	this.createBundleListTable();
	this.createControlButtons();
	// lay out the table and the buttons
	this.compositePanel = new JPanel();
	this.compositePanel.setLayout(new FontSetDialogLayout(this.compositePanel));
	// Don't allow resizing beyond original dimensions
	this.addComponentListener(new ComponentAdapter()
	    {
		public void componentResized(ComponentEvent e)
		{
		    JDialog dialog = (JDialog) e.getComponent();
		    Dimension windim = dialog.getSize();
		    // If either dimension falls below the minimum, both are reset. For example, shrinking
		    // only the height also puts a widened width back to WIDTH.
		    if(windim.width < DownloadFontSetDialog.this.WIDTH || windim.height < DownloadFontSetDialog.this.HEIGHT) 
			DownloadFontSetDialog.this.setSize(DownloadFontSetDialog.this.WIDTH, DownloadFontSetDialog.this.HEIGHT);
		}
	    });

	this.getContentPane().add(this.compositePanel, BorderLayout.CENTER);
	Dimension dims = parentframe.getSize();
	// Places the dialog just below the parent frame, with the left edges aligned.
	this.setLocation(parentframe.getLocation().x, parentframe.getLocation().y + dims.height); 
	this.addActions();

	// The cast requires that the application installed FdlFocusManager as the current focus
	// manager; any other manager throws ClassCastException. Escape, Insert, Delete and Enter are
	// then routed to buttons for this dialog only.
	FdlFocusManager fdlFocusMgr = (FdlFocusManager)javax.swing.FocusManager.getCurrentManager();
	fdlFocusMgr.registerAction(KeyEvent.VK_ESCAPE, this.cancelButton, this);
	fdlFocusMgr.registerAction(KeyEvent.VK_INSERT, this.addFontButton, this);
	fdlFocusMgr.registerAction(KeyEvent.VK_DELETE, this.removeFontButton, this);
	fdlFocusMgr.registerAction(KeyEvent.VK_ENTER, this.editFontButton, this);
	// createControlButtons always assigns okButton, so this test passes here.
	if( this.okButton != null )
	    {
		// register keyboard action to default button(okButton)
		okButton.registerKeyboardAction(
						new ActionListener()
						{
						    public void actionPerformed(ActionEvent evt)
						    {
							DownloadFontSetDialog.this.okButton.doClick();
						    }
						},
						KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK),
						JComponent.WHEN_IN_FOCUSED_WINDOW);
	    }


	// The repaint manager is shared, so switching double buffering on affects every component it
	// serves, not only this dialog.
	RepaintManager repaintManager = RepaintManager.currentManager(this.getRootPane());
	if( !(repaintManager.isDoubleBufferingEnabled()) )
	    {
		repaintManager.setDoubleBufferingEnabled(true);
	    }

	// The full mode (not save, or edit) focuses the table each time the window is activated, and
	// the save-only mode focuses the rename button. invokeLater defers the focus request until the
	// activation event has finished.
	if(!saveFlag || editFlag)
	    {
		this.addWindowListener(new WindowAdapter()
		    {
			public void windowActivated(WindowEvent e)
			{
			    Runnable forGettingFocus = new Runnable()
				{
				    public void run()
				    {
					DownloadFontSetDialog.this.fontbundleList.requestFocus();
				    }
				};
			    SwingUtilities.invokeLater(forGettingFocus);
			}
		    });
	    }
	else
	    {
		if(saveFlag)
		    {
			this.addWindowListener(new WindowAdapter()
			    {
				public void windowActivated(WindowEvent e)
				{
				    Runnable forGettingFocus = new Runnable()
					{
					    public void run()
					    {
						DownloadFontSetDialog.this.renameFontButton.requestFocus();
					    }
					};
				    SwingUtilities.invokeLater(forGettingFocus);
				}
			    });
		    }
	    }
	// Closing the window restores the sets as Cancel does.
	this.addWindowListener(new WindowAdapter()
	    {
		public void windowClosing(WindowEvent e)
		{
		    DownloadFontSetDialog.this.cancelButton.doClick();
		}
	    });
	// Sets the starting enabled state from the number of rows just loaded.
	this.SetButtons();
    }


    /**
     * Builds the table over an empty SortableTable, adds the two columns by hand, wraps the table
     * in the scroll pane and fills it from the stored sets. Column auto-creation is switched off
     * so that the structure change fired by setDataVector in FillTable keeps these two columns and
     * their widths.
     */
    public void createBundleListTable() {
	this.rowSelector = new DefaultListSelectionModel();
	// Row 0 is preselected before any rows exist; FillTable selects it again after loading.
	this.rowSelector.setSelectionInterval(0, 0);
	this.rowSelector.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	this.sortableModel = new SortableTable(0);
	this.fontbundleList = new PrinterTable(this.sortableModel);;
	this.fontbundleList.setBackground(Color.white);
	this.fontbundleList.setGridColor(Color.white);
	this.fontbundleList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	// Model column indexes 0 and 1, each with a starting width of 100. FontSetDialogLayout later
	// sets their preferred widths from the pane width.
	this.col1 = new TableColumn(0,100);
	this.col1.setIdentifier(new String(getMessage("downloadfontsetdialog.bundle_name")));
	this.col1.setHeaderValue(new String(getMessage("downloadfontsetdialog.bundle_name")));
	this.col2 = new TableColumn(1, 100);
	this.col2.setIdentifier(new String(getMessage("downloadfontsetdialog.number_of_fonts")));
	this.col2.setHeaderValue(new String(getMessage("downloadfontsetdialog.number_of_fonts")));
	this.fontbundleList.addColumn(col1);
	this.fontbundleList.addColumn(col2);
	this.header = this.fontbundleList.getTableHeader();
	// With reordering off, the first view column always shows model column 0, the name.
	this.header.setReorderingAllowed(false);
	this.header.setResizingAllowed(true);
	this.fontbundleList.setTableHeader(this.header);

	this.fontbundleList.setAutoCreateColumnsFromModel(false);

	this.fontbundleList.setColumnSelectionAllowed(false);
	this.fontbundleList.setBorder(new EmptyBorder(2, 2, 2, 2));
	this.fontbundleList.setSelectionModel(this.rowSelector);
	this.fontbundleList.setGridColor(Color.white);
	this.fontbundleList.setBackground(Color.white);
	this.fontbundleList.getCellSelectionEnabled();
	this.fontbundleList.setSelectionBackground(Color.black);
	// place the table in a scroll pane
	this.scrollPane = new JScrollPane(this.fontbundleList);
	this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	// The identifiers match the header values set above, so the model's column names agree with
	// the view columns.
	this.columnIds = new Vector();
	this.columnIds.addElement(new String(getMessage("downloadfontsetdialog.bundle_name")));
	this.columnIds.addElement(new String(getMessage("downloadfontsetdialog.number_of_fonts")));

	this.sortableModel.setColumnIdentifiers(this.columnIds);
	this.addBundleListListener();
	this.FillTable();
    }


    /**
     * Adds Home and End row jumps and double-click-to-edit to the table.
     */
    void addBundleListListener()
    {
	this.fontbundleList.addKeyListener(new KeyAdapter() {
		public void keyReleased(KeyEvent e) {
		    int key = e.getKeyCode();
		    switch (key) {
		    }
		}
		public void keyPressed(KeyEvent e) {
		    int key  = e.getKeyCode();
		    int startRow = 0;
		    int endRow = 0;
		    switch (key) {
		    // Home selects only row 0 and scrolls its first cell into view.
		    case KeyEvent.VK_HOME:
		    { startRow = 0;
		      endRow = 0;
		      DownloadFontSetDialog.this.rowSelector.setSelectionInterval(endRow, startRow);
		      DownloadFontSetDialog.this.fontbundleList.scrollRectToVisible(DownloadFontSetDialog.this.
										    fontbundleList.
										    getCellRect(0, 0, true));
		      DownloadFontSetDialog.this.repaint();
		      break; }
		    // End selects only the last row, rowCount - 1, and scrolls to it; for example, 5 rows
		    // select index 4.
		    case KeyEvent.VK_END:
			{
			    int lastRow = DownloadFontSetDialog.this.fontbundleList.getRowCount();
			    lastRow--;
			    startRow = lastRow;
			    endRow = lastRow;
			    DownloadFontSetDialog.this.rowSelector.setSelectionInterval(startRow, endRow);
			    Rectangle visRect = DownloadFontSetDialog.this.fontbundleList.getCellRect(lastRow, 0, true);
			    DownloadFontSetDialog.this.fontbundleList.scrollRectToVisible(visRect);
			    break;
			}
		    }
		}
	} );
	
	
	this.fontbundleList.addMouseListener(new MouseAdapter()  {
	    // A double click runs the edit action on the selected set. It is ignored on an empty table
	    // and in the save-only mode, which has no edit button.
	    public void mouseClicked(MouseEvent e) {
		if(DownloadFontSetDialog.this.fontbundleList.getRowCount() < 1)
		    return;
		int clickCount = e.getClickCount();
		if( clickCount == 2 && DownloadFontSetDialog.this.editFontButton != null)
		    DownloadFontSetDialog.this.editFontButton.doClick();
	    }
	});
    }


    /**
     * Reads "FontsetList" from the defaults and builds one table row per name with its font count,
     * then snapshots the names and font arrays for Cancel. Each listed name is expected to have a
     * "fontset.<name>" array, whose length becomes the count; a set with 3 fonts shows "3". If no
     * list is stored, nothing is loaded and initialFontsetList and fonts stay null.
     */
    void FillTable()
    {

	Object[] userFontsetList = this.ud.arrayForKey("FontsetList");
	if( userFontsetList != null)
	    {
		Vector bundleData = new Vector();
		for(int i = 0; i < userFontsetList.length; i++)
		    {
			Vector record = new Vector();
			String bundlename = (String)userFontsetList[i];
			Object[] objFList = this.ud.arrayForKey("fontset." + bundlename);
			Integer numfonts = new Integer(objFList.length);
			String numfontsString = numfonts.toString();
			record.addElement(bundlename);
			record.addElement(numfontsString);
			bundleData.addElement(record);
		    }
		this.initialFontsetList = userFontsetList;
		// fonts is indexed like userFontsetList, so Cancel can re-add fonts[j].fontlist under the
		// name at position j.
		this.fonts = new Fonts[userFontsetList.length];
		for(int j = 0; j < userFontsetList.length; j++)
		    {
			fonts[j] = new Fonts(this.ud.arrayForKey("fontset." + userFontsetList[j])
					     ,(String)userFontsetList[j]);
		    }
		this.sortableModel.setDataVector(bundleData, this.columnIds);
		this.fontbundleList.setBackground(Color.white);
		this.rowSelector.setSelectionInterval(0, 0);
		Vector tempPrinterList = (Vector)this.sortableModel.getDataVector();
		this.sortableModel.setUnsortedDataVector(tempPrinterList);
	    }
    }


    /**
     * Creates the buttons for the mode the flags choose. OK, Cancel, Add and Default are always
     * created. Save-only mode adds Remove and Rename, and the other modes add Remove, Edit, Clone
     * and Rename. Buttons not created stay null, which is why later code tests editFontButton and
     * cloneFontButton before using them.
     */
    void createControlButtons() {
	this.okButton = new JButton(getMessage("downloadfontsetdialog.ok"));
	this.cancelButton = new JButton(getMessage("downloadfontsetdialog.cancel"));
	this.addFontButton = new JButton(getMessage("downloadfontsetdialog.add"));
	this.addFontButton.setMnemonic(KeyEvent.VK_A);
	this.defaultButton = new JButton(getMessage("downloadfontsetdialog.default"));
	this.defaultButton.setMnemonic(KeyEvent.VK_D);
	if(this.saveFlag && !this.editFlag)
	    {
		this.removeFontButton = new JButton(getMessage("downloadfontsetdialog.remove"));
		this.renameFontButton = new JButton( getMessage("downloadfontsetdialog.rename") );
		this.removeFontButton.setMnemonic(KeyEvent.VK_R);
		this.renameFontButton.setMnemonic(KeyEvent.VK_N);
	    }
	else
	    {
		this.removeFontButton = new JButton(getMessage("downloadfontsetdialog.remove"));
		this.editFontButton = new JButton( getMessage("downloadfontsetdialog.edit") );
		this.cloneFontButton = new JButton( getMessage("downloadfontsetdialog.clone") );
		this.renameFontButton = new JButton( getMessage("downloadfontsetdialog.rename") );
		this.removeFontButton.setMnemonic(KeyEvent.VK_R);
		this.editFontButton.setMnemonic(KeyEvent.VK_E);
		this.cloneFontButton.setMnemonic(KeyEvent.VK_L);
		this.renameFontButton.setMnemonic(KeyEvent.VK_N);
	    }


	if(this.renameFontButton != null)
	    {
		// register Alt+R to the rename button
		this.renameFontButton.registerKeyboardAction(
						new ActionListener()
						{
						    public void actionPerformed(ActionEvent evt)
						    {
							DownloadFontSetDialog.this.renameFontButton.doClick();
						    }
						},
						KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK),
						JComponent.WHEN_IN_FOCUSED_WINDOW);
	    }
	
    }


    /**
     * Keeps the array reference as given; getListSelections returns that same array, or null if it
     * was never set.
     */
    public void setListSelections(int ar[])
    {
	this.rowsSelected = ar;
    }


    public int[] getListSelections()
    {
	return this.rowsSelected;
    }


    /**
     * Case-insensitive match against column 0 of every row; "Fonts" matches an existing "FONTS". A
     * null name throws.
     */
    public boolean nameExistsInList(String name) {
	int size = this.sortableModel.getRowCount();
	for(int i = 0; i < size; i++) {
	    if(name.compareToIgnoreCase((String)this.sortableModel.getValueAt(i,0)) == 0)
		{
		    return true;
		}
	}
	return false;
    }

    /**
     * Finds the first free name of the form base, "base 1", "base 2" and so on by recursion.
     * Element 0 tries the bare base name, and each case-insensitive clash retries with element +
     * 1. For example, if base and "base 1" both exist, calls 0 and 1 clash and call 2 adds "base
     * 2".
     */
    public void addFontSetItem(int element) {
	String newname;
	if(element == 0)
	    {
		newname = this.getMessage("downloadfontsetdialog.new_bundle");
	    }
	else
	    {
		newname = this.getMessage("downloadfontsetdialog.new_bundle") + " " + element;
	    }

	int size = this.sortableModel.getRowCount();
	for(int i = 0; i < size; i++) {
	    if(newname.compareToIgnoreCase((String)this.sortableModel.getValueAt(i,0)) == 0)
		{
		    this.addFontSetItem(element + 1);
		    return;
		}
	}

	// A new set starts with the count "0" and an empty font array, which is stored under its key
	// straight away.
	Vector newitem = new Vector();
	newitem.addElement(newname);
	newitem.addElement("0");
	
	this.sortableModel.addRow(newitem);
	Object[] objList = new Object[0];

	this.ud.add("fontset." + newname, objList);
	
	// Selects the appended row and scrolls it into view.
	int lastRow = this.sortableModel.getRowCount()-1;
	this.rowSelector.setSelectionInterval(lastRow, lastRow);
	Rectangle visRect = this.fontbundleList.getCellRect(lastRow, 0, true);
	this.fontbundleList.scrollRectToVisible(visRect);
	this.removeFontButton.setEnabled(true);
	this.renameFontButton.setEnabled(true);

    }


    /**
     * Wraps each path string in a DownloadProperties with only fontpathstr set. The resulting
     * array is stored under the key of the set selected in fontsetList.
     */
    public void setFontList(String [] flist)
    {
	this.flist = flist;
	String fontsetName = (String)this.fontsetList.getSelectedValue();
	DownloadProperties[] dpFontList = new DownloadProperties[flist.length];
	for(int i = 0; i < flist.length; i++)
	    {
		DownloadProperties dp = new DownloadProperties();
		dp.fontpathstr = flist[i];
		dpFontList[i] = dp;
	    }
	ud.add("fontset." + fontsetName, dpFontList);

    }


    /**
     * Pairs a set name with the font array read at load time; the array reference is kept as
     * given.
     */
    class Fonts
    {
	String bundlename;
	Object[] fontlist;
	public Fonts(Object[] fontlist, String bundleName)
	    {
		this.fontlist = fontlist;
		this.bundlename = bundleName;
	    }
    }
    
    /**
     * Attaches the button handlers. Each handler changes the table model and the defaults store
     * together, so a row name and its "fontset.<name>" entry are added, renamed or removed in the
     * same step.
     */
    void addActions()
    {
	if(this.addFontButton != null)
	    {
		this.addFontButton.addActionListener(new ActionListener()
		    {
			public void actionPerformed(ActionEvent evt)
			{
			    DownloadFontSetDialog.this.addFontSetItem(0);
			    // cloneFontButton is null in the save-only mode. Add is created in that mode but
			    // never placed in the layout; the Insert key still reaches it.
			    if(DownloadFontSetDialog.this.cloneFontButton != null)
				DownloadFontSetDialog.this.cloneFontButton.setEnabled(true);
			    if(DownloadFontSetDialog.this.editFontButton != null)
				DownloadFontSetDialog.this.editFontButton.setEnabled(true);
			}
		    });
	    }

	if(this.defaultButton != null)
	    {
		// After a Yes, this handler removes every row and its stored set. It then reloads the
		// names and arrays from the factory defaults file and appends them in file order.
		this.defaultButton.addActionListener(new ActionListener()
		    {
			public void actionPerformed(ActionEvent evt)
			{
			    String warnmsg = new String(getMessage("downloadfontsetdialog.this_action_will_clear_all_existing_font_bundles_and_restore_the_default_factory_set._would_you_like_to_continue?"));
			    int ans = JOptionPane.showConfirmDialog(null, warnmsg,
								    getMessage("downloadfontsetdialog.remove_confirmation"),
								    JOptionPane.YES_NO_OPTION);
		  
			    if( ans == JOptionPane.YES_OPTION )
				{
				    // Each pass removes row 0, because removing it shifts the other rows up, and
				    // rows is read once before the loop so the count stays fixed. With 3 rows, the
				    // loop removes row 0 three times.
				    int rows = DownloadFontSetDialog.this.sortableModel.getRowCount();
				    for(int i = 0; i < rows; i++)
					{
					    String name = (String)DownloadFontSetDialog.this.sortableModel.getValueAt(0,0);
					    DownloadFontSetDialog.this.ud.remove("fontset." + name);
					    DownloadFontSetDialog.this.sortableModel.removeRow(0);
					}
				    /* Read in the factory settings from the factory defaults file
				     * and repopulate sortableModel and ud.
				     */
				    UserDefaults factory = UserDefaults.readFromBinaryFile(FontDownloaderMainFrame.
												    FACTORY_DEFAULTS);
				    // When the factory file is unreadable, the loop above has already removed
				    // every set, so the table is left empty and the buttons are set for that.
				    if(factory == null) { DownloadFontSetDialog.this.SetButtons(); return; }
				    // The factory list supplies the names, and each name's array gives the count
				    // column; an array of 4 entries shows "4".
				    Object[] fl = factory.arrayForKey("FontsetList");
				    int n = fl.length;
				    // An empty factory list returns here and skips the row-0 selection at the end
				    // of the handler.
				    if(n == 0) return;
				    for(int i = 0; i < n; i++)
					{
					    String name = (String)fl[i];
					    String key = "fontset." + name;
					    Object[] val = factory.arrayForKey(key);
					    Integer numfonts = new Integer(val.length);
					    String numfontsString = numfonts.toString();
					    Vector record = new Vector();
					    record.addElement(name);
					    record.addElement(numfontsString);
					    DownloadFontSetDialog.this.sortableModel.addRow(record);
					    DownloadFontSetDialog.this.ud.add(key, val);

					}
				    if(DownloadFontSetDialog.this.sortableModel.getRowCount() > 0)
					{
					    DownloadFontSetDialog.this.removeFontButton.setEnabled(true);
					    DownloadFontSetDialog.this.renameFontButton.setEnabled(true);
					    DownloadFontSetDialog.this.cloneFontButton.setEnabled(true);
					    if(DownloadFontSetDialog.this.editFontButton != null)
						{
						    DownloadFontSetDialog.this.editFontButton.setEnabled(true);
						}
					}
				}
			    // This runs even if the user answered No, when the table has at least one row.
			    if(DownloadFontSetDialog.this.sortableModel.getRowCount() > 0)
				DownloadFontSetDialog.this.fontbundleList.setRowSelectionInterval(0, 0);
			}
		    });
	    }



	if(this.editFontButton != null)
	    {
		this.editFontButton.addActionListener(new ActionListener()
		    {
			// Holds the most recent edit dialog; a new one is created on every click.
			EditBundleDialog editFontDialog = null;
			public void actionPerformed(ActionEvent evt)
			{
			    // A click while any guarded sub-dialog is open returns at once. The check and the
			    // set are separate locked blocks, each taken on the Boolean object current at that
			    // moment.
			    synchronized(DownloadFontSetDialog.this.isOpened)
				{
				    if(DownloadFontSetDialog.this.isOpened)
					return;
				}
			    synchronized(DownloadFontSetDialog.this.isOpened)
				{
				    DownloadFontSetDialog.this.isOpened = new Boolean(true);
				}
		    
			    // The dialog receives the selected view row index, and the same index is then used
			    // directly as a model row to read the set name.
			    editFontDialog = new EditBundleDialog(DownloadFontSetDialog.this.parentframe,
								  DownloadFontSetDialog.this.downloadFontSetDialog,
								  null,
								  DownloadFontSetDialog.this.fontbundleList.getSelectedRow());
			    int index = DownloadFontSetDialog.this.fontbundleList.getSelectedRow();
			    String fontsetName = (String)DownloadFontSetDialog.this.sortableModel.getValueAt(index,0);
			    Object[] objFList = DownloadFontSetDialog.this.ud.arrayForKey("fontset." + fontsetName);
			    DownloadProperties[] dpList = null;
			    // Stored entries may be encoded strings, which are decoded through
			    // DownloadProperties.decode, or DownloadProperties objects, which are used as they
			    // are. An entry of any other type leaves a null slot in dpList, and a missing set
			    // passes null to setFontList.
			    if(objFList != null)
				{
				    dpList = new DownloadProperties[objFList.length];
				    for(int i = 0; i < objFList.length; i++)
					{
					    Object obj = objFList[i];
					    if(obj instanceof String)
						{
						    String str = (String)objFList[i];
						    DownloadProperties dp = DownloadProperties.decode(str);
						    dpList[i] = dp;
						}
					    else if(obj instanceof DownloadProperties)
						{
						    dpList[i] = (DownloadProperties)obj;
						}
					}
				}
			    editFontDialog.setFontList(dpList);
			    editFontDialog.setVisible(true);
			    
			    // Refresh, in case changes were made
			    objFList = DownloadFontSetDialog.this.ud.arrayForKey("fontset." + fontsetName);
			    // Clears the guard so that edit, remove and rename can open again.
			    synchronized(DownloadFontSetDialog.this.isOpened) {
				DownloadFontSetDialog.this.isOpened = new Boolean(false);
			    }
			}
		    });
	    }
	// OK Button
	this.okButton.addActionListener(new ActionListener()
	    {
		// Rebuilds "FontsetList" from the table's names in row order; rows A then B store
		// ["A","B"]. With an empty table the list key is only removed, so no list remains stored.
		// Each set that still has an array is then added again under its own key.
		public void actionPerformed(ActionEvent evt)
		{

		    Object[] currentFontsetList = DownloadFontSetDialog.this.ud.arrayForKey("FontsetList");
		    if(currentFontsetList != null)
			{
			    DownloadFontSetDialog.this.ud.remove("FontsetList"); 
			}
		    if(DownloadFontSetDialog.this.sortableModel.getRowCount() == 0)
			{
			    // do nothing
			}
		    else
			{
			    String[] fontsetStrColl = new String[(DownloadFontSetDialog.this.sortableModel.getRowCount())];
			    for(int i = 0; i < fontsetStrColl.length; i++)
				{
				    fontsetStrColl[i] = (String)DownloadFontSetDialog.this.sortableModel.getValueAt(i,0);
				}
			    DownloadFontSetDialog.this.ud.add("FontsetList", fontsetStrColl);
			    // Update fontset name entries in userdefaults
			    for(int i = 0; i < fontsetStrColl.length; i++)
				{
				    String currsetname = fontsetStrColl[i];
				    Object[] setlist = DownloadFontSetDialog.this.ud.arrayForKey("fontset." + currsetname);
				    if(setlist != null)
					DownloadFontSetDialog.this.ud.add("fontset." + currsetname, setlist);
				}

			}
		    DownloadFontSetDialog.this.downloadFontSetDialog.setVisible(false);
		}
	    });

	// Cancel Button 
	this.cancelButton.addActionListener(new ActionListener()
	    {
		// Undoes the session. It first removes the key of every set now in the table. If a list is
		// stored, it removes that list and re-adds each snapshot array under its load-time name,
		// and then it puts back the list loaded at open. A set added in this session is left with
		// no key, and a renamed set loses its new key and gets its old one back.
		public void actionPerformed(ActionEvent evt)
		{
		    // Read before any removal, so the restore step knows whether a list was stored when
		    // Cancel began.
		    Object[] currentFontsetList = DownloadFontSetDialog.this.ud.arrayForKey("FontsetList");
		    for(int i = 0; i < DownloadFontSetDialog.this.sortableModel.getRowCount(); i++)
			{
			    DownloadFontSetDialog.this.ud.remove("fontset." +
								 (String)DownloadFontSetDialog.this.sortableModel.getValueAt(i,0));
			}
		    
		    if(currentFontsetList != null)
			{
			    DownloadFontSetDialog.this.ud.remove("FontsetList");
			    for(int j = 0; j < DownloadFontSetDialog.this.fonts.length; j++)
				{
				    DownloadFontSetDialog.this.ud.add("fontset." + DownloadFontSetDialog.this.fonts[j].bundlename,
								      DownloadFontSetDialog.this.fonts[j].fontlist);
				}
			}
		    if(DownloadFontSetDialog.this.initialFontsetList != null) 
			DownloadFontSetDialog.this.ud.add("FontsetList", DownloadFontSetDialog.this.initialFontsetList);

		    DownloadFontSetDialog.this.downloadFontSetDialog.setVisible(false);
		}
	    });
	// Remove and rename use the named listener classes below, each holding this dialog as its
	// owner.
	RemoveFontListener removeFontListener = new RemoveFontListener(this);
	this.removeFontButton.addActionListener(removeFontListener);

	RenameFontSetListener renameFontSetListener = new RenameFontSetListener(this);
	this.renameFontButton.addActionListener(renameFontSetListener);
	if(this.cloneFontButton != null)
	    {
		this.cloneFontButton.addActionListener(new ActionListener()
		    {
			// Inserts a copy of the selected row just below it. The copy is named with the "copy
			// of" prefix and the source name, with " 1", " 2" and so on appended until
			// nameExistsInList finds no case-insensitive clash; if the base copy name and its " 1"
			// form exist, the copy gets " 2". The count column is copied, and the new key is given
			// the array read for the source set.
			public void actionPerformed(ActionEvent evt)
			{
			    int row = DownloadFontSetDialog.this.fontbundleList.getSelectedRow();
			    // get the fontset name
			    String fontsetName = (String)DownloadFontSetDialog.this.sortableModel.getValueAt(row, 0);
			    String copyStr = new String(DownloadFontSetDialog.this.getMessage("downloadfontsetdialog.copy_of") + " " + fontsetName);
			    int num = 0;
			    String test = copyStr; 
			    while(DownloadFontSetDialog.this.nameExistsInList(test))
				{
				    num++;
				    test = copyStr + " " + num;
				}
			    copyStr = test;
			    
			    // Get number of fonts from the list
			    String numfonts = (String)DownloadFontSetDialog.this.sortableModel.getValueAt(row, 1);

			    // Create the new record
			    Vector clone = new Vector();
			    clone.addElement(copyStr);
			    clone.addElement(numfonts);
			    // ++row turns row into the insert position, which is then also the row to select,
			    // one below the source; source row 2 puts the copy at row 3.
			    DownloadFontSetDialog.this.sortableModel.insertRow(++row, clone);

			    // Make it selected and visible
			    DownloadFontSetDialog.this.rowSelector.setSelectionInterval(row, row);
			    Rectangle visRect = DownloadFontSetDialog.this.fontbundleList.getCellRect(row, 0, true);
			    DownloadFontSetDialog.this.fontbundleList.scrollRectToVisible(visRect);
			    Object[] objFList = DownloadFontSetDialog.this.ud.arrayForKey("fontset." +
												    fontsetName);
			    // Make userdefault
			    DownloadFontSetDialog.this.ud.add("fontset." + copyStr, objFList);
			}
		    });
	    }

	if(this.okButton != null)
	    {
		// register keyboard action to default button(okButton)
		okButton.registerKeyboardAction(
						new ActionListener()
						{
						    public void actionPerformed(ActionEvent evt)
						    {
							DownloadFontSetDialog.this.okButton.doClick();
						    }
						},
						KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK),
						JComponent.WHEN_IN_FOCUSED_WINDOW);
	    }
	this.validate();
    }


    /**
     * Returns the size of fontsetList's model, not the row count of the table.
     */
    public int getListSize()
    {
	return this.fontsetList.getModel().getSize();
    }


    /**
     * Removes every selected row and its stored set after a Yes/No confirmation, and warns instead
     * when nothing is selected. The isOpened guard is held while a message box is up and is
     * cleared before any removal.
     */
    static class RemoveFontListener extends AbstractAction
    {
	private final DownloadFontSetDialog owner;
	RemoveFontListener(DownloadFontSetDialog owner)
	{
	    this.owner = owner;
	}
	public void actionPerformed(ActionEvent evt)
	{

	    synchronized(owner.isOpened)
		{
		    if(owner.isOpened)
			{
			    return;
			}
		}
	    synchronized(owner.isOpened)
		{	    
		    owner.isOpened = new Boolean(true);
		}
	    if( owner.rowSelector.isSelectionEmpty() )
		{
		    // No font bundle is selected
		    JOptionPane.showMessageDialog(null, owner.getMessage("downloadfontsetdialog.no_font_bundle_selected_for_removal"), 
						  owner.getMessage("downloadfontsetdialog.warning"),
						  JOptionPane.WARNING_MESSAGE);
		    synchronized(owner.isOpened)
			{
			    owner.isOpened = new Boolean(false);
			}
		    return;
		}
	    String warnmsg = new String(owner.getMessage("downloadfontsetdialog.are_you_sure_you_want_to_remove_the_selected_font_set?"));
	    int ans = JOptionPane.showConfirmDialog(null, warnmsg, owner.getMessage("downloadfontsetdialog.remove_confirmation"),
						    JOptionPane.YES_NO_OPTION);
	    synchronized(owner.isOpened)
		{
		    owner.isOpened = new Boolean(false);
		}
	    if( ans == JOptionPane.YES_OPTION )
		{
		    // getSelectedRows returns indexes in ascending order, so each deletion shifts the
		    // later rows up by one. For example, selections 1, 3 and 4 delete model rows 1, 2 and
		    // 2.
		    int[] currentSelections = owner.fontbundleList.getSelectedRows();
		    int selSize = currentSelections.length;
		    for(int i = 0; i < selSize; i++)
			{
			    // Decrement index by the number of preceding deletions to bring it in synch with
			    // sortable model
			    int index = currentSelections[i] - i;
			    String fontsetName = (String)owner.sortableModel.getValueAt(index, 0);
			    // Delete it from both the table and user defaults
			    owner.sortableModel.removeRow(index);
			    owner.ud.remove("fontset." + fontsetName);
			}
		    // Selects the row now at the last removed position, clamped to the new last row.
		    // Removing rows 1 to 3 of 5 leaves 2 rows, and index 3 is past the end, so row 1 is
		    // selected.
		    if(owner.sortableModel.getRowCount() > 0)
			{
			    int selLen = currentSelections.length;
			    int index = currentSelections[selLen - 1];
			    // If last row deleted 
			    if(index >= owner.sortableModel.getRowCount())
				index = owner.sortableModel.getRowCount() - 1;
			    owner.rowSelector.setSelectionInterval(index, index);
			}
		    owner.SetButtons();

		}
	}
    }


    /**
     * Matches the button state to the row count. With no rows, remove, rename, clone and edit are
     * all disabled. With rows, clone, edit and rename are enabled, and remove keeps whatever state
     * it had.
     */
    void SetButtons()
    {
	if(this.sortableModel.getRowCount() == 0)
	    {
		this.removeFontButton.setEnabled(false);
		this.renameFontButton.setEnabled(false);
		if(this.cloneFontButton != null)
		    this.cloneFontButton.setEnabled(false);
		if(this.editFontButton != null)
		    this.editFontButton.setEnabled(false);
	    }
	else
	    {
		if(this.cloneFontButton != null)
		    this.cloneFontButton.setEnabled(true);
		if(this.editFontButton != null)
		    this.editFontButton.setEnabled(true);
		if(this.renameFontButton != null)
		    this.renameFontButton.setEnabled(true);
	    }
    }


    /**
     * Opens a RenameFontDialog for the selected set. If a new name comes back, the row is renamed
     * and the stored array moves from the old key to the new one, with a missing array moving as
     * an empty one. A null result, from Cancel, changes nothing.
     */
    static class RenameFontSetListener extends AbstractAction
    {
	private final DownloadFontSetDialog owner;
	RenameFontSetListener(DownloadFontSetDialog owner)
	{
	    this.owner = owner;
	}
	public void actionPerformed(ActionEvent evt)
	{
	    synchronized(owner.isOpened)
		{
		    if(owner.isOpened)
			{
			    return;
			}
		}
	    synchronized(owner.isOpened)
		{	    
		    owner.isOpened = new Boolean(true);
		}
	    int index = owner.fontbundleList.getSelectedRow();
	    String oldName = (String)owner.sortableModel.getValueAt(index, 0);
	    RenameFontDialog renameFont = new RenameFontDialog(owner, owner.parentframe, oldName);
	    // The rename dialog is modal, so show() blocks and the new name is read only after the
	    // dialog closes.
	    renameFont.show();
	    synchronized(owner.isOpened)
	    {
		owner.isOpened = new Boolean(false);
	    }
	    String newFontName = renameFont.getNewFontName();
	    if(newFontName == null) // User clicked cancel
	    {
		return;
	    }
	    owner.sortableModel.setValueAt(newFontName, index, 0);
	    Object[] objList = owner.ud.arrayForKey("fontset." +
							      oldName);
	    if(objList == null)
		objList = new Object[0];
	    owner.ud.remove("fontset." + oldName);
	    owner.ud.add("fontset." + newFontName, objList);
	}
    }

    
    /**
     * Text field that turns Alt+O and Ctrl+Enter into clicks on OK and Alt+C into a click on the
     * escape button. Every other key pressed with Control down is consumed before normal handling.
     */
    static class FocusableTextField extends JTextField
	{
	    JButton okButton;
	    JButton escapeButton;
	    private final DownloadFontSetDialog owner;
	    public FocusableTextField(DownloadFontSetDialog owner, String text)
	    {
		super(text);
		this.owner = owner;
	    }
	    public boolean isFocusTranversable()
	    {
		return true;
	    }
	    public void actionKeys(JButton okButton, JButton escapeButton)
	    {
		this.okButton = okButton;
		this.escapeButton = escapeButton;
	    }
	    public void processKeyEvent(KeyEvent e)
	    {
		// Alt+O clicks OK only on the KEY_PRESSED event; other events with that key code are
		// consumed without a click.
		if(okButton != null && e.getKeyCode() == KeyEvent.VK_O &&
		   e.isAltDown())
		    {
			if(e.getID() == KeyEvent.KEY_PRESSED)
			    okButton.doClick();
			e.consume();
			return;
		    }
		// Alt+C clicks escapeButton for each event carrying that key code, press and release
		// alike, and returns without consuming the event.
		if(e.getKeyCode() == KeyEvent.VK_C &&
		   e.isAltDown())
		    {
			escapeButton.doClick();
			return;
		    }
		// Any key with Control down is consumed here; only Ctrl+Enter on KEY_PRESSED has an
		// effect.
		if(e.isControlDown())
		    {
			if(e.getKeyCode() == KeyEvent.VK_ENTER &&
			   e.getID() == KeyEvent.KEY_PRESSED)
			    {
				okButton.doClick();
			    }
			e.consume();
			return;
		    }
		String enteredText = this.getText().trim();
		if(enteredText.length() == 0)
		    {
			super.processKeyEvent(e);
			return;
		    }
		super.processKeyEvent(e);
	    }
	}

    /**
     * Enables clone, edit and rename only when exactly one row is selected. Zero or several
     * selections disable them, so n = 2 turns rename off.
     */
    public void SetSelectedCount(int n)
    {
	if( n == 1)
	    {
		
		if(this.cloneFontButton != null)
		    this.cloneFontButton.setEnabled(true);
		if(this.editFontButton != null)
		    this.editFontButton.setEnabled(true);
		this.renameFontButton.setEnabled(true);
	    }	
	else
	    {
		if(this.cloneFontButton != null)
		    this.cloneFontButton.setEnabled(false);
		if(this.editFontButton != null)
		    this.editFontButton.setEnabled(false);
		this.renameFontButton.setEnabled(false);
	    }
    }


    /**
     * Has the same effect as a double click on the table: it runs the edit action if an edit
     * button exists.
     */
    public void MouseDoubleClicked()
    {
	if(this.editFontButton != null)
	   this. editFontButton.doClick();
    }


    /**
     * Modal dialog that asks for a new set name. OK stores the trimmed text in newName only when
     * it is non-empty and matches no row name case-insensitively, and then hides the dialog. Any
     * failure leaves newName null and the dialog open, and Cancel hides it with newName still
     * null.
     */
    static class RenameFontDialog extends JDialog
    {
	JTextField oldField;
	FocusableTextField newField;
	JButton okButton;
	JButton cancelButton;
	RenameFontDialog renameDialog;
	String newName;
	final int RENAME_WIDTH;
	final int RENAME_HEIGHT;
	private final DownloadFontSetDialog owner;
	public RenameFontDialog(DownloadFontSetDialog owner, FontDownloaderMainFrame myparent,
				String oldName)
	{
	    super(myparent);
	    this.owner = owner;
	    this.newName = null;
	    this.RENAME_WIDTH = 380;
	    this.RENAME_HEIGHT = 200;
	    this.setTitle(owner.getMessage("downloadfontsetdialog.rename_font_bundle"));
	    JLabel oldLabel = new JLabel(owner.getMessage("downloadfontsetdialog.current_name"),
					 JLabel.RIGHT);
	    JLabel newLabel = new JLabel(owner.getMessage("downloadfontsetdialog.new_name"),
					 JLabel.RIGHT);
	    this.renameDialog = this;
	    JPanel labelPanel = new JPanel();
	    labelPanel.setLayout(new GridLayout(0,1));
	    labelPanel.add(oldLabel);
	    labelPanel.add(Box.createRigidArea(new Dimension(1, 5)));
	    labelPanel.add(newLabel);
	    this.oldField = new JTextField(oldName);
	    oldField.setEditable(false);
	    oldField.setOpaque(false);
	    // Starts with placeholder spaces; show() clears the field before each display.
	    this.newField = new FocusableTextField(owner, "  ");
	    oldField.setBackground(Color.white);
	    newField.setBackground(Color.white);

	    JPanel fieldPanel = new JPanel();
	    fieldPanel.setLayout(new GridLayout(0,1));
	    fieldPanel.add(oldField);
	    fieldPanel.add(Box.createRigidArea(new Dimension(1, 5)));
	    fieldPanel.add(newField);
	    oldField.setColumns(20);
	    newField.setColumns(20);
	    JPanel textPanel = new JPanel();
	    textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.X_AXIS));
	    textPanel.add(labelPanel);
	    textPanel.add(fieldPanel);
	    textPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

	    JPanel compositePanel = new JPanel();
	    GridBagLayout gbl = new GridBagLayout();
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.weightx = 0.0;
	    gbc.weighty = 1.0;
	    gbl.setConstraints(compositePanel, gbc);
	    compositePanel.add(textPanel);

	    JPanel buttonPanel = new JPanel();

	    this.okButton = new JButton(owner.getMessage("downloadfontsetdialog.ok"));
	    this.cancelButton = new JButton(owner.getMessage("downloadfontsetdialog.cancel"));
	    int buttonWidth = (new Integer(owner.getMessage("dimensions.okcancelbuttonwidth"))).intValue();
	    int buttonHeight = (new Integer(owner.getMessage("dimensions.okcancelbuttonheight"))).intValue();
	    Dimension dim = new Dimension(buttonWidth, buttonHeight);
	    this.cancelButton.setPreferredSize(dim);
	    this.okButton.setPreferredSize(dim);
	    this.newField.actionKeys(okButton, cancelButton);
	    this.addActions();
	    buttonPanel.add(this.okButton);
	    buttonPanel.add(this.cancelButton);


	    JPanel bottomPanel = new JPanel();
	    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
	    // The fixed 126-pixel strut pushes the OK and Cancel pair to the right in the bottom
	    // strip.
	    bottomPanel.add(Box.createRigidArea(new Dimension(126, 1)));
	    bottomPanel.add(buttonPanel);

	    this.getContentPane().add(compositePanel, BorderLayout.WEST);
	    this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
	    this.setSize(this.RENAME_WIDTH, this.RENAME_HEIGHT);
	    this.setModal(true);
	    this.setResizable(false);
	    // Opens at the owner dialog's screen position.
	    this.setLocation(owner.downloadFontSetDialog.getLocation());
	    this.addWindowListener(new WindowAdapter()
		{
		    public void windowActivated(WindowEvent e)
		    {
			Runnable forGettingFocus = new Runnable()
			    {
				public void run()
				{
				    RenameFontDialog.this.newField.requestFocus();
				}
			    };
			SwingUtilities.invokeLater(forGettingFocus);
		    }
		});

	    // Same focus-manager cast as the owner dialog. Escape and Enter are bound to Cancel and OK
	    // for this dialog only.
	    FdlFocusManager fdlFocusMgr = (FdlFocusManager)javax.swing.FocusManager.getCurrentManager();
	    fdlFocusMgr.registerAction(KeyEvent.VK_ESCAPE, this.cancelButton, this);
	    fdlFocusMgr.registerAction(KeyEvent.VK_ENTER, this.okButton, this);
	    	    
	}
	/**
	 * Clears the field on every showing so a reopened dialog starts empty. super.show() blocks
	 * because the dialog is modal.
	 */
	public void show()
	{
	    this.newField.setText("");
	    this.newField.requestFocus();
	    super.show();
	}
	void addActions()
	{
	    this.okButton.addActionListener(new ActionListener() 
		{
		    public void actionPerformed(ActionEvent evt)
		    {
			// Trimmed so that surrounding spaces neither count as a name nor become part of one; "
			// Set " becomes "Set".
			RenameFontDialog.this.newName = RenameFontDialog.this.newField.getText().trim();
			if((RenameFontDialog.this.newName == null) || (RenameFontDialog.this.newName.length() == 0)) 
			    {
				String emptyMessage = owner.getMessage("downloadfontsetdialog.new_name_field_is_empty");
				JOptionPane.showMessageDialog(RenameFontDialog.this.renameDialog, emptyMessage,
							      owner.getMessage("downloadfontsetdialog.error"),
							      JOptionPane.ERROR_MESSAGE);
				RenameFontDialog.this.newName = null;
				return;
			    }
			// The check covers every row, including the set being renamed, so a change in letter
			// case alone, such as "A" to "a", is rejected.
			int size = RenameFontDialog.this.owner.sortableModel.getRowCount();
			for(int i = 0; i < size; i++)
			    {
				if(RenameFontDialog.this.newName.compareToIgnoreCase((String)RenameFontDialog.this.owner.sortableModel.getValueAt(i,0)) == 0)
				    {
					String duplicateMessage = "'"+RenameFontDialog.this.newName +
					    owner.getMessage("downloadfontsetdialog.'_already_exists");
					JOptionPane.showMessageDialog(RenameFontDialog.this.renameDialog,
								      duplicateMessage,
								      owner.getMessage("downloadfontsetdialog.error"),
								      JOptionPane.ERROR_MESSAGE);
					// Refocuses the field and selects its text so the user can type over the
					// rejected name.
					RenameFontDialog.this.newField.requestFocus();
					RenameFontDialog.this.newField.selectAll();
					RenameFontDialog.this.newName = null;
					return;
				    }
			    }
			RenameFontDialog.this.renameDialog.setVisible(false);
			
		    }
		});
	    this.cancelButton.addActionListener(new ActionListener() 
		{
		    public void actionPerformed(ActionEvent evt)
		    {
			RenameFontDialog.this.renameDialog.setVisible(false);
		    }
		});
	    this.newField.addKeyListener(new KeyAdapter()
		{
		    public void keyPressed(KeyEvent evt)
		    {
			// Alt+O confirms the new name
			int key = evt.getKeyCode();
			switch(key)
			    {
			    case KeyEvent.VK_O:
				{
				    if(evt.isAltDown())
					{
					    RenameFontDialog.this.okButton.doClick();
					    evt.consume();
					    return;
					}
				    break;
				}
			    }
		    }
		});
		
	}
	public String getNewFontName()
	{
	    return this.newName;
	}
    }
    /**
     * Absolute layout. The constructor adds the scroll pane and the current mode's buttons to the
     * panel. layoutContainer then places them at fixed offsets from the panel size: the table at
     * the top left, the side buttons in a column at the right edge 35 pixels apart from y = 22,
     * and OK and Cancel at the bottom right.
     */
    public class FontSetDialogLayout implements LayoutManager
    {
	JPanel panel;
	int panelWidth;
	int panelHeight;
	int controlButtonX;
	int buttonX;
	int buttonY;
	int scrollPaneWidth;
	int scrollPaneHeight;
	/**
	 * Sizes come from the resource bundle; the control button height reuses the OK/Cancel height
	 * key.
	 */
	int controlButtonWidth = (new Integer(getMessage("dimensions.controlbuttonwidth"))).intValue();
	int controlButtonHeight = (new Integer(getMessage("dimensions.okcancelbuttonheight"))).intValue();
	int buttonWidth = (new Integer(getMessage("dimensions.okcancelbuttonwidth"))).intValue();
	int buttonHeight = (new Integer(getMessage("dimensions.okcancelbuttonheight"))).intValue();
	int padding_left = 12;
	int control_button_padding = 12;
	int button_padding = 12;
	public FontSetDialogLayout(Container c)
	{
	    this.panel = (JPanel)c;
	    this.panel.add(DownloadFontSetDialog.this.scrollPane);;
	    if(DownloadFontSetDialog.this.saveFlag && !DownloadFontSetDialog.this.editFlag)
		{
		    this.panel.add(DownloadFontSetDialog.this.removeFontButton);
		    this.panel.add(DownloadFontSetDialog.this.renameFontButton);
		}
	    else
		{
		    this.panel.add(DownloadFontSetDialog.this.addFontButton);
		    this.panel.add(DownloadFontSetDialog.this.cloneFontButton);
		    this.panel.add(DownloadFontSetDialog.this.editFontButton);
		    this.panel.add(DownloadFontSetDialog.this.removeFontButton);
		    this.panel.add(DownloadFontSetDialog.this.renameFontButton);
		    this.panel.add(DownloadFontSetDialog.this.defaultButton);
		}
	    this.panel.add(DownloadFontSetDialog.this.okButton);
	    this.panel.add(DownloadFontSetDialog.this.cancelButton);
	}
	/**
	 * The components are added in the constructor and placed by field, so the add and remove
	 * callbacks have nothing to track.
	 */
	public void addLayoutComponent(String name, Component comp)
	{
	}
	public void removeLayoutComponent(Component comp)
	{
	}
	/**
	 * The preferred size and the minimum size are both the dialog's WIDTH by HEIGHT.
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
	    Dimension dim = new Dimension(0,0);
	    dim.width = DownloadFontSetDialog.this.WIDTH;
	    dim.height = DownloadFontSetDialog.this.HEIGHT;
	    return dim;
	}
	public Dimension minimumLayoutSize(Container parent)
	{
   
	    Dimension dim = new Dimension(0,0);
	    dim.width = DownloadFontSetDialog.this.WIDTH;
	    dim.height = DownloadFontSetDialog.this.HEIGHT;
	    return dim;
	}
	public void layoutContainer(Container parent)
	{
	    Dimension d = new Dimension();
	    d = this.panel.getSize(d);
	    this.panelWidth = d.width;
	    this.panelHeight = d.height;
	    // For example, a panel 500 pixels wide with 100-pixel control buttons puts the buttons at
	    // x = 388 and leaves the scroll pane 500 - 100 - 24 - 12 = 364 pixels wide.
	    this.controlButtonX = this.panelWidth - this.controlButtonWidth - this.control_button_padding;
	    this.scrollPaneWidth = this.panelWidth - this.controlButtonWidth - this.control_button_padding * 2 - this.padding_left;
	    this.scrollPaneHeight = this.panelHeight - 8 - 70; // 70 for the region taken up by the ok/cancel buttons
	    // Trims the height down to a multiple of 19. A panel 400 pixels high gives 322, whose
	    // remainder is 18, so the pane becomes 304.
	    int remainder = this.scrollPaneHeight % 19;
	    this.scrollPaneHeight -= remainder;
	    DownloadFontSetDialog.this.scrollPane.setBounds(this.padding_left, 8, this.scrollPaneWidth, this.scrollPaneHeight);
	    if(DownloadFontSetDialog.this.saveFlag && !DownloadFontSetDialog.this.editFlag)
		{
		    DownloadFontSetDialog.this.removeFontButton.setBounds(this.controlButtonX, 22, this.controlButtonWidth,
									  this.controlButtonHeight);
		    DownloadFontSetDialog.this.renameFontButton.setBounds(this.controlButtonX, 22 + 35, this.controlButtonWidth,
									  this.controlButtonHeight);
		}
	    else
		{
		    DownloadFontSetDialog.this.addFontButton.setBounds(this.controlButtonX, 22, this.controlButtonWidth,
									  this.controlButtonHeight);
		    DownloadFontSetDialog.this.cloneFontButton.setBounds(this.controlButtonX, 22 + 35, this.controlButtonWidth,
									  this.controlButtonHeight);
		    DownloadFontSetDialog.this.editFontButton.setBounds(this.controlButtonX, 22 + 2*35, this.controlButtonWidth,
									  this.controlButtonHeight);
		    DownloadFontSetDialog.this.removeFontButton.setBounds(this.controlButtonX, 22 + 3*35, this.controlButtonWidth,
									  this.controlButtonHeight);
		    DownloadFontSetDialog.this.renameFontButton.setBounds(this.controlButtonX, 22 + 4*35, this.controlButtonWidth,
									  this.controlButtonHeight);
		    DownloadFontSetDialog.this.defaultButton.setBounds(this.controlButtonX, 22 + 5*35, this.controlButtonWidth,
									  this.controlButtonHeight);
		}
	    // Centers OK and Cancel vertically in the strip below the scroll pane. With a panel height
	    // of 400, a pane of 304 and buttons 25 high, (400 - 312 - 25) / 2 = 31, so the buttons sit
	    // at y = 343.
	    int topPadding = (this.panelHeight - ((this.scrollPaneHeight + 8) + this.buttonHeight)) / 2;
	    // The two buttons and two paddings end flush right. With a width of 500 and buttons 80
	    // wide, OK is at 500 - 24 - 160 = 316 and Cancel at 316 + 80 + 12 = 408, ending 12 pixels
	    // from the edge.
	    this.buttonX = this.panelWidth - 2*button_padding - 2*buttonWidth;
	    this.buttonY = (this.scrollPaneHeight + 8) + topPadding;
	    DownloadFontSetDialog.this.okButton.setBounds(this.buttonX, this.buttonY, this.buttonWidth, this.buttonHeight);
	    DownloadFontSetDialog.this.cancelButton.setBounds(this.buttonX + this.buttonWidth + this.button_padding, this.buttonY,
							      this.buttonWidth, this.buttonHeight);

	    // The column widths split the pane's inner width 78 to 22, less 4 pixels; an inner width
	    // of 360 gives 280 and 76.
	    Insets i = DownloadFontSetDialog.this.scrollPane.getInsets();
	    this.scrollPaneWidth = this.scrollPaneWidth - i.left - i.right;
	    int col1_w = (int)(this.scrollPaneWidth * 0.78);
	    int col2_w = this.scrollPaneWidth - col1_w - 4;
	    DownloadFontSetDialog.this.col1.setPreferredWidth(col1_w);
	    DownloadFontSetDialog.this.col2.setPreferredWidth(col2_w);


	}
    }
}
