/*
 * Presents a modal two-tab properties window for FontDownloaderMainFrame. The General tab holds a
 * digits-only connection timeout field; the other tab holds an ordered list of translation-table
 * directories with Add, Remove, Up, Down and Reset buttons. List edits happen only in
 * defListModel. Apply and OK validate the timeout with isValidInteger, copy the rows into
 * parent.tablePaths through rebuildVector, store the vector and the timeout in parent.userdefs
 * under "Tablepaths" and "Timeout", set parent.CTimeOut, and pass the parent's colon-separated
 * path to parent.xman when it differs. Cancel and OK empty the model, so the rows for the next
 * opening come from setPathList, which reloads them from userdefs. Three inner LayoutManagers
 * place components at fixed coordinates with sizes read from the ResourceStrings bundle, and the
 * nested AddPathDialog returns a checked directory name or null.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//	EditPropsDialog.java
//	Edit Properties tabbed window for main frame menu Options->Properties

public class EditPropsDialog extends JDialog implements ListCallbackInt
{
// access to message resources

    ResourceBundle bundle;  // loaded on first use by getMessage
    JTabbedPane tabbedPane;

    /**
     * Looks up a localized string. The bundle is loaded on the first call, which happens during
     * field initialization (WIDTH, HEIGHT) before the constructor body runs. If the bundle cannot
     * be loaded, the process exits. A missing key prints a message and yields an empty string; for
     * the dimension keys, that string then fails in new Integer with a NumberFormatException.
     */
    public String getMessage(String key)
    {
		if (bundle == null)
		{

			try {	bundle = ResourceBundle.getBundle("ResourceStrings");	}
			catch ( MissingResourceException e ) 
				{System.out.println( "Could not load Resources" );
				 System.exit(0);}

			
		}
		// The empty default is what the caller gets when the key lookup throws
		// MissingResourceException.
		String value = "";
			try		{	value = (String)bundle.getObject(key);	}
			catch ( MissingResourceException e ) 
				{System.out.println( "Could not find " + key );}

		return value;
    }

     	// components for the translation tables tab
    final Dimension labelvpad = new Dimension(1,10);	// dimension for padding above the tabbed pane
   
    /**
     * List-editing buttons, created in createControlButtons and placed by CompositePanelLayout.
     * Their enabled state is set by setPathList, the button handlers and SetSelectedCount.
     */
    public JButton addPathButton;
    public JButton removePathButton;
    public JButton upButton;
    public JButton downButton;
    public JButton resetButton;
     
		// components for the general tab
	NumericField timeoutField;	// restrict users to entering digits only
	public JLabel timeoutLabel;

		// dialog buttons
    public JButton cancelButton;
    JButton	okButton;
	public JButton applyButton;
	public JPanel buttonPanel;	// buttons (see below) are added to this panel
	public JLabel label;
	JScrollPane scrollPane;
	
	
	/**
	 * Main frame whose tablePaths, userdefs, CTimeOut, xman and getColonSeparatedPath are read and
	 * written by the Apply and OK handlers.
	 */
	FontDownloaderMainFrame parent;
 	/**
 	 * Holds this dialog so the anonymous listeners can reach it, since inside them "this" is the
 	 * listener.
 	 */
 	EditPropsDialog editPropsDialog;
 	
    int[] rowsSelected;
    boolean mouseWasDragged = false;
    public FontDownloaderList pathList;
    public DefaultListModel defListModel;
    /**
     * Text preloaded into the AddPathDialog field; each successful Add sets it to the added
     * canonical path plus "/".
     */
    public String lastPath = "";

     /**
      * Written into the timeout field when Apply or OK finds it blank, so the later new Integer
      * parse receives "0".
      */
     static String
    DEFAULT_TIMEOUT = "0" ;
    /**
     * Initial dialog size, also enforced as the minimum by the componentResized listener in the
     * constructor.
     */
    final int
    WIDTH = new Integer(getMessage("dimensions.editpropsdialog_width")).intValue(),
    HEIGHT = new Integer(getMessage("dimensions.editpropsdialog_height")).intValue();

    static int
    BUTTON_PADDING = 12;

    /**
     * Size of each list-editing button, used by CompositePanelLayout to place the right-hand
     * button column.
     */
    final int
    BUTTON_WIDTH = new Integer(getMessage("dimensions.controlbuttonwidth")).intValue(),
    BUTTON_HEIGHT = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue();

    /**
     * Left margin shared by CompositePanelLayout and GeneralPropsPanelLayout.
     */
    static int
    PADDING_LEFT = 12;

//______________________________________________________________________________________
// class EditPropsDialog constructor
//______________________________________________________________________________________

    public EditPropsDialog(FontDownloaderMainFrame parent)
    {
        // Makes the main frame the dialog's owner, so the dialog stays tied to that window.
        super(parent);

		setTitle(getMessage("editpropsdialog.font_downloader_properties"));
		this.parent = parent;
        editPropsDialog = this;
   		   getContentPane().setLayout(new BorderLayout());

		Dimension dim =	parent.getSize();
        setSize(WIDTH, HEIGHT);
        // Modal: showing the dialog blocks input to the owner until a handler hides the dialog.
        setModal(true);

// create components for the translation tables tab

        defListModel = new DefaultListModel<>();
        // This dialog is passed to the list as its ListCallbackInt.
        pathList = new FontDownloaderList(defListModel, editPropsDialog);
        pathList.setBackground(Color.white);
        // The model was just created and is empty, so rows and the first selection come later from
        // setPathList.
        if (defListModel.size() > 0) pathList.setSelectedIndex(0);
 
        scrollPane = new JScrollPane(pathList,
								 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,		// auto scrolling
								 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        label = new JLabel(getMessage("editpropsdialog.path(s)_to_translation_tables:"));
		timeoutLabel = new JLabel(getMessage("editpropsdialog.connection_timeout_(seconds)"));
		timeoutField = new NumericField(this);
		timeoutField.setBackground(Color.white);
        // Shows the timeout currently in effect; setPathList refreshes it again, dropping any edit
        // that was not applied.
        timeoutField.setText(Integer.toString(parent.CTimeOut));

// create the tabbed pane and the dialog buttons

        tabbedPane = new JTabbedPane();
        
        // Must run before ButtonPanelLayout, addActions and CompositePanelLayout, because those
        // read the button fields and would otherwise find them null.
        createControlButtons();

        buttonPanel = new JPanel(false);
        buttonPanel.setLayout(new ButtonPanelLayout(buttonPanel));

        addActions();

//add components to EditPropsDialog's panel

        JPanel compositePanel = new JPanel(true);        
        // CompositePanelLayout adds the list buttons, scrollPane and label to the panel itself, so
        // those components must already exist at this point.
        compositePanel.setLayout(new CompositePanelLayout(compositePanel));


        JPanel genPropsPanel = new JPanel(true);         
        genPropsPanel.setLayout(new GeneralPropsPanelLayout(genPropsPanel));

	
		// Tab order fixes the indexes that the change listener compares with
		// TabbedPropertiesDialog.TAB_INDEX_0 and TAB_INDEX_1: General is added first, translation
		// tables second.
		tabbedPane.addTab(getMessage("editpropsdialog.general"), genPropsPanel);
		 tabbedPane.addTab(getMessage("editpropsdialog.translation_tables"), compositePanel);
		
		tabbedPane.setSize(WIDTH, HEIGHT-40);

 
		tabbedPane.setSelectedIndex(TabbedPropertiesDialog.TAB_INDEX_0);

//add components with a BorderLayout
		getContentPane().setLayout(new BorderLayout());
		// A rigid area 10 pixels tall (labelvpad) keeps the tabs off the top edge of the window.
		getContentPane().add(Box.createRigidArea(labelvpad), BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	
//enable double buffering for Swing
		RepaintManager repaintManager =  RepaintManager.currentManager(editPropsDialog);
		if (!  repaintManager.isDoubleBufferingEnabled() ) repaintManager.setDoubleBufferingEnabled(true);

// make sure we have focus when activated
		addWindowListener(new WindowAdapter()
							{
								// The focus request is queued with invokeLater so it runs after
								// the activation event has been fully processed.
								public void windowActivated(WindowEvent e)
								{
									Runnable forGettingFocus = new Runnable()
															   {
																	public void run()
																	{timeoutField.requestFocus();}
															   };

									SwingUtilities.invokeLater(forGettingFocus);
								}
							});
//prevent shrinking the window below its initial size
		addComponentListener(new ComponentAdapter()
			{				
				// If either dimension falls below the initial size, both are reset. For example,
				// dragging to WIDTH+50 by HEIGHT-10 returns to WIDTH by HEIGHT, and the extra
				// width is lost too.
				public void	componentResized(ComponentEvent e)
				{
					JDialog dialog = (JDialog)e.getComponent();
					Dimension windim = dialog.getSize();
					if (windim.width 	< WIDTH || windim.height < HEIGHT)
						{
							setSize(WIDTH, HEIGHT);
						}
				}
			}
						);

// set initial dialog window's position
		dim = parent.getSize();
        // Opens just below the main frame: same x, and y equal to the frame's top plus its height.
        setLocation( parent.getLocation().x,  parent.getLocation().y + dim.height);

		// Remove, Up and Down start disabled until setPathList or a selection callback enables
		// them to match the list's contents.
		removePathButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);		
				
     // add KeyActions to JDialog
		if (cancelButton != null)
		{
			// Escape clicks Cancel whenever any component in this window has focus, so the Cancel
			// handler runs as for a mouse click.
			cancelButton.registerKeyboardAction(new ActionListener()
														{
															public void actionPerformed(ActionEvent evt)
															{
																cancelButton.doClick();
															}
														},
														KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
														JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

        if (okButton != null)
        {
            // Ctrl+Enter clicks OK from anywhere in the window, including while the timeout field
            // has focus.
            okButton.registerKeyboardAction(new ActionListener()
                                                        {
                                                            public void actionPerformed(ActionEvent evt)
                                                            {
                                                                okButton.doClick();
                                                            }
                                                        },
                                                        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK),
                                                        JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

// move focus to the main component of the selected tab
		tabbedPane.addChangeListener(new ChangeListener()
			{
				// Moves focus to the main control of the newly selected tab. Choosing the path tab
				// also re-enables Apply and OK.
				public void stateChanged(ChangeEvent evt)
				{
					int index = tabbedPane.getSelectedIndex();
					tabbedPane.getTabCount();
					tabbedPane.getTitleAt(index);
					if (index == TabbedPropertiesDialog.TAB_INDEX_0)
					{
						// Sends a synthetic COMPONENT_RESIZED event to the tabbed pane, so its
						// component listeners run as if it had been resized.
						ComponentEvent ce = new ComponentEvent(tabbedPane, ComponentEvent.COMPONENT_RESIZED);
						tabbedPane.dispatchEvent(ce);
						timeoutField.grabFocus();
					}
					if (index == TabbedPropertiesDialog.TAB_INDEX_1)
					{
						pathList.grabFocus();
						applyButton.setEnabled(true);
						okButton.setEnabled(true);
					}
				}
			});

	
	}	//________________________end constructor_______________________________

//______________________________________________________________________________________
//	class EditPropsDialog method createControlButtons method
//______________________________________________________________________________________

	void createControlButtons()
	{
		// Creates all eight buttons with localized labels. Only the five list buttons get Alt
		// mnemonics; Escape and Ctrl+Enter are bound to Cancel and OK in the constructor.
		addPathButton	= new JButton(getMessage("editpropsdialog.add"));
		removePathButton= new JButton(getMessage("editpropsdialog.remove"));
		upButton		= new JButton(getMessage("editpropsdialog.up"));
		downButton		= new JButton(getMessage("editpropsdialog.down"));
		resetButton		= new JButton(getMessage("editpropsdialog.reset"));
		applyButton 	= new JButton(getMessage("editpropsdialog.apply"));
		okButton 		= new JButton(getMessage("editpropsdialog.ok"));
		cancelButton 	= new JButton(getMessage("editpropsdialog.cancel"));

		addPathButton.setMnemonic(KeyEvent.VK_A);
		removePathButton.setMnemonic(KeyEvent.VK_R);
		resetButton.setMnemonic(KeyEvent.VK_S);
		upButton.setMnemonic(KeyEvent.VK_U);
		downButton.setMnemonic(KeyEvent.VK_D);

	}

//______________________________________________________________________________________
//class EditPropsDialog method setPathList
//______________________________________________________________________________________
    public void setPathList()
    {

        // Replaces parent.tablePaths with the stored vector; the list rows are appended to
        // defListModel, which is emptied first, as closing the window leaves it filled.
        defListModel.clear();
        // The cast assumes userdefs stores a Vector under "Tablepaths". The same Vector object is
        // later filled by rebuildVector and stored back.
        parent.tablePaths =  (Vector)parent.userdefs.objectForKey("Tablepaths");
        // With rows, Add, Remove and Reset are enabled, and Up and Down only when there are at
        // least two rows to swap. With none, only Add and Reset are enabled.
        if ( ! parent.tablePaths.isEmpty() )
        {
            addPathButton.setEnabled(true);
            removePathButton.setEnabled(true);
            resetButton.setEnabled(true);
            int size = parent.tablePaths.size();
            if (size > 1)
            {
                upButton.setEnabled(true);
                downButton.setEnabled(true);
            }
            else
            {
                upButton.setEnabled(false);
                downButton.setEnabled(false);
            }

            // Copies the rows in stored order, so the display order is the search order saved on
            // Apply.
            for (int i = 0; i < size; i++)
                defListModel.add(i, (String)parent.tablePaths.elementAt(i));
            // Selects the first row so Remove, Up and Down act on a defined row straight away.
            pathList.setSelectedIndex(0);
        }
       else
        {
            removePathButton.setEnabled(false);
            addPathButton.setEnabled(true);
            resetButton.setEnabled(true);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }

        // Resets the field to the timeout in effect, discarding any unapplied edit.
        timeoutField.setText(Integer.toString(parent.CTimeOut));
	
    }//_____________________end setPathList__________________________
    
//______________________________________________________________________________________
// class EditPropsDialog method addActions
//______________________________________________________________________________________

	void addActions()
	{
//	add actions to applicable buttons
	// move a path up one row
		
		upButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent evt)
			{
                    // Swaps the selected row with the one above it and moves the selection along.
                    // For example, with index 2, rows 1 and 2 trade places and row 1 becomes
                    // selected. The first row, index 0, is left in place.
                    int index = pathList.getSelectedIndex(); // get selected index

                    if (index != 0)
                    {
                        String tmp = (String)defListModel.getElementAt(index-1);
                        defListModel.setElementAt(
                        (String)defListModel.getElementAt(index), index-1);
                        defListModel.setElementAt(tmp, index);

                        pathList.setSelectedIndex(index-1);
                        pathList.ensureIndexIsVisible(index-1);

                    }
			}
		});
		
	// move a path down one row
		downButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent evt)
			{
                    // Mirror of the Up handler: swaps the selected row with the one below, so
                    // index 1 in a three-row list moves to 2. The last row, index size-1, is left
                    // in place.
                    int index = pathList.getSelectedIndex(); // get selected index

				/* do not execute the following code for the situation
					where the index is at the last element of the list */

                    if (index != (defListModel.size() - 1))
				{
                        String tmp = (String)defListModel.getElementAt(index+1);
                        defListModel.setElementAt(
                        (String)defListModel.getElementAt(index), index+1);
                        defListModel.setElementAt(tmp, index);

                        pathList.setSelectedIndex(index+1);
                        pathList.ensureIndexIsVisible(index+1);

				}

			}
		});

	// reset list of path names
	
		resetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent evt)
			{
				// Replaces every row with the single platform default path from XlatManager. Up
				// and Down are disabled because one row cannot move. Nothing is saved until Apply
				// or OK.
				upButton.setEnabled(false);
				downButton.setEnabled(false);

                defListModel.clear();
                defListModel.addElement(XlatManager.GetPlatformDefaultPath());
                pathList.setSelectedIndex(0);

                addPathButton.setEnabled(true);
                removePathButton.setEnabled(true);
                resetButton.setEnabled(true);
			}
		});
	
	// handler for cancel button
		cancelButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{  
						// Discards the edited rows; parent.tablePaths, userdefs and CTimeOut are
						// left untouched, so setPathList restores the saved state next time.
						defListModel.clear();
						editPropsDialog.setVisible(false);
					}
				});

	// handler for apply button
		applyButton.addActionListener(new ActionListener()
				{
					// Saves without closing. A timeout code of 1 (non-digit) or 2 (more than 9
					// characters) shows an error, selects the field text and returns before
					// anything is stored. A blank field is replaced by DEFAULT_TIMEOUT and saved
					// as 0.
					public void actionPerformed(ActionEvent evt)
					{ int caseval;
					
						String fieldvalue = timeoutField.getText();
						caseval = isValidInteger(fieldvalue);
						if (caseval == 1)
						{
							JOptionPane.showMessageDialog(editPropsDialog,
									getMessage("editpropsdialog.the_timeout_value_is_not_a_valid_integer"), 
									getMessage("downloadfontsetdialog.error"), 
									JOptionPane.ERROR_MESSAGE);
							timeoutField.selectAll();
							return;
						}
						else
						if (caseval == 2)
						{
							JOptionPane.showMessageDialog(editPropsDialog, 
								 	getMessage("editpropsdialog.the_timeout_value_entered_exceeds_the_maximum_possible_value"),
									getMessage("downloadfontsetdialog.error"), 
									JOptionPane.ERROR_MESSAGE);
							timeoutField.selectAll();
							return;
						}
						else
						if (caseval == -1) 	// blank field. reset to zero
						{timeoutField.setText(DEFAULT_TIMEOUT);
							
						}
						
					  	// Both branches store the same parent.tablePaths object: it is either
					  	// refilled from the rows or emptied in place.
					  	if ( ! defListModel.isEmpty() ) 
					  	{
					  		rebuildVector();
							parent.userdefs.add("Tablepaths",  parent.tablePaths);
					    }
						else
						{
							parent.tablePaths.removeAllElements();
							parent.userdefs.add("Tablepaths",  parent.tablePaths);
						}
						
					  	// The text is trimmed because isValidInteger judged the trimmed value; "
					  	// 30 " is stored as 30. The 9-character limit caps it at 999999999, below
					  	// the int maximum of 2147483647, so the parse cannot overflow.
					  	Integer i = new Integer(timeoutField.getText().trim());
						parent.userdefs.add("Timeout",  i);
						parent.CTimeOut = i.intValue();

						// parent.xman.SetPath is called only when the new colon-separated path
						// differs from the one already set.
						String newPath = parent.getColonSeparatedPath();
						if (!newPath.equals(parent.xman.GetPath()))
							{
							 parent.xman.SetPath( newPath );
							}

					}
				});

	// handler for ok button
		okButton.addActionListener(new ActionListener()
				{
					// Same validation and saving as Apply, but it also empties the model and hides
					// the dialog. Hiding comes before the path is pushed to parent.xman, and the
					// handler still runs to its end.
					public void actionPerformed(ActionEvent evt)
					{
						int caseval;
					
						String fieldvalue = timeoutField.getText();
						caseval = isValidInteger(fieldvalue);
						if (caseval == 1)
						{
							JOptionPane.showMessageDialog(editPropsDialog, 
									getMessage("editpropsdialog.the_timeout_value_is_not_a_valid_integer"), 
									getMessage("downloadfontsetdialog.error"), 
									JOptionPane.ERROR_MESSAGE);
							timeoutField.selectAll();
							return;
						}
						else
						if (caseval == 2)
						{
							JOptionPane.showMessageDialog(editPropsDialog,
									getMessage("editpropsdialog.the_timeout_value_entered_exceeds_the_maximum_possible_value"),
									getMessage("downloadfontsetdialog.error"),
									JOptionPane.ERROR_MESSAGE);
							timeoutField.selectAll();
							return;
						}
						else
						if (caseval == -1) 	// blank field. reset to zero
						{timeoutField.setText(DEFAULT_TIMEOUT);
							
						}

						if ( ! defListModel.isEmpty() ) 
					  	   {
					  	   	 rebuildVector();
							 parent.userdefs.add("Tablepaths",  parent.tablePaths);
                        }
                        else
                        {
                            parent.tablePaths.removeAllElements();
                            parent.userdefs.add("Tablepaths",  parent.tablePaths);
                        }

                        // Clearing the model does not affect the saved paths, because
                        // rebuildVector has already copied each row into parent.tablePaths.
                        defListModel.clear();

						Integer i = new Integer(timeoutField.getText().trim());
						parent.userdefs.add("Timeout",  i);
						parent.CTimeOut = i.intValue();
						editPropsDialog.setVisible(false);	
					
						String newPath = parent.getColonSeparatedPath();
					
						if (!newPath.equals(parent.xman.GetPath()))
							{
							 parent.xman.SetPath( newPath );
							}

					}
				});

	// handler for remove button
		removePathButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent evt)
			{
				if (!pathList.isSelectionEmpty())
				{  // remove selected objects from pathList
                        // Selected indices come in ascending order, and each removal shifts later
                        // rows up by one, so the i-th removal subtracts i. For example, {1,3,4}
                        // removes positions 1, then 2 (originally 3), then 2 (originally 4).
                        int currentSelections[] = pathList.getSelectedIndices();
                        int selSize = currentSelections.length;

                        for (int i = 0; i < selSize; i++)
                        {
                            int index = currentSelections[i] - i;
                            defListModel.removeElementAt(index);
                        }

                        // highlight the element at the last removed position
                        // in the JList

                        if (defListModel.size() > 0)
                        {
                            int selLen = currentSelections.length;
                            // The selection moves to the last removed position, limited to the new
                            // last row. For example, removing {1,3,4} from six rows leaves three,
                            // so index 4 becomes 2.
                            int index = currentSelections[selLen-1];

                            /* if the removed element was the last element
                               in the list, highlight the new last row */
                            if (index >= defListModel.size())
                                index = defListModel.size() - 1;

                            pathList.setSelectedIndex(index);
                        }

					// Button states follow the new size: Remove is disabled when the list is
					// empty, and Up and Down are enabled only at two or more rows.
					if (defListModel.size() == 0)
						removePathButton.setEnabled(false);

					// size less than 2 -  disable up and down buttons
                        if (defListModel.size() < 2)
                            {
						/* when the list contains 0 or 1 elements, disable
						   the up and down arrow buttons - no up or down
						   movement is possible */
						upButton.setEnabled(false);
						downButton.setEnabled(false);
					}

					// size >= 2 - enable up and down buttons
                        if (defListModel.size() >= 2)
                            {
						upButton.setEnabled(true);
						downButton.setEnabled(true);
					}


                        addPathButton.setEnabled(true);
					resetButton.setEnabled(true);
				}
				
				else
				{  // error message
					// Pressing Remove with no row selected only shows this error; the list is
					// unchanged.
					String invalidMessage = getMessage("editpropsdialog.no_path_selected_for_removal_dot__please_select_a_path_first_dot_");

					JOptionPane.showMessageDialog(editPropsDialog,
				    invalidMessage, 
				    getMessage("editpropsdialog.error"),
				    JOptionPane.ERROR_MESSAGE);
				}
			}
		});

	// handler for add button
		addPathButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent evt)
			{
				String path = null;
				// The dialog is modal, so show() blocks until it is hidden. getNewPathName then
				// returns null after Cancel or closing, or a name that was a directory when OK was
				// pressed.
				AddPathDialog addDialog = new AddPathDialog(editPropsDialog, parent);
			  	addDialog.show();
				path = addDialog.getNewPathName();
				addDialog.dispose();
				if (path != null)  // verify existence of path
				{
					File pathFile = new File(path);
					// The directory is checked again here, and the path is canonicalized. If
					// canonicalization throws, the trimmed text typed by the user is kept as it
					// is.
					if (pathFile.isDirectory())
					{  // path exists - add to list
                            try {path = pathFile.getCanonicalPath();}
                            catch(IOException io) {};
                            // The model is not checked for duplicates, so a path already listed is
                            // appended again.
                            defListModel.addElement(path);
                            pathList.setSelectedValue(path, true);

                            // setSelectedValue picks the first matching row, which with a
                            // duplicate is the earlier copy. Selecting lastIndex afterwards puts
                            // the selection on the new row.
                            int lastIndex = defListModel.size() - 1;
                            pathList.setSelectedIndex(lastIndex);
                            pathList.ensureIndexIsVisible(lastIndex);
                            // The trailing slash makes the next Add dialog start inside the
                            // directory just added.
                            lastPath = path + "/";

                            if (defListModel.size() >= 1)
                                {
						removePathButton.setEnabled(true);
					}

                            // size >= 2 - enable up and down buttons
                            if (defListModel.size() >= 2)
                                {
                                upButton.setEnabled(true);
                                downButton.setEnabled(true);
                            }
                        }

				}// path != null
			}
	
		});
	} 	// _________________end addActions_________________

//----------check the timeout field: -1 empty, 0 valid, 1 not a number, 2 too long
	public int isValidInteger(String value)
	{
  		// Returns -1 for empty or all-blank text, 2 for more than 9 trimmed characters, 1 for any
  		// non-digit, and 0 otherwise. The length test comes first, so "abcdefghij" returns 2 while
  		// "12a" and "-5" return 1. Character.isDigit accepts Unicode digits, which new Integer
  		// also parses.
  		int size;

		// An empty or all-blank field counts as empty.
		if (value.trim().equals("")) return -1;
		
		value = value.trim();
	
		size = value.length();
		
		if (size > 9) return 2;
		
 		// assume characters are valid - check

		int i;
		
		for(i = 0; i < size; i++)
		{
			if ( !Character.isDigit(value.charAt(i)) )
			   return 1;
    	}
		return 0;
		

	}
//______________________________________________________________________________________
// class EditPropsDialog method rebuildVector
//______________________________________________________________________________________

	public void rebuildVector()
	{
		// Refills the parent's existing Vector in place rather than replacing it, keeping the
		// model's display order, so the same object is stored in userdefs and read by
		// getColonSeparatedPath.
		parent.tablePaths.removeAllElements();

        int size = defListModel.size();
		for (int i = 0; i < size; i++)
		{
            parent.tablePaths.addElement(defListModel.elementAt(i));
		}

	} // __________end rebuildVector_____________

//______________________________________________________________________________________
// class EditPropsDialog::NumericField extends JTextField implements KeyListener
//______________________________________________________________________________________

    static class NumericField extends JTextField implements KeyListener
	{	private final EditPropsDialog owner ;// parent owner

		/**
		 * A text field that drops non-digit characters as they are typed. Text can still arrive by
		 * other routes such as setText, so the Apply and OK handlers re-check it with
		 * isValidInteger.
		 */
		public NumericField( EditPropsDialog owner )
		{
			super();
			this.owner = owner ;
			
			addKeyListener( this );
		}//------------------

	   	public void keyTyped(KeyEvent e)
		{
			// Consuming the KEY_TYPED event keeps the character out of the document, so letters,
			// signs and spaces typed by the user are never inserted.
			char c = e.getKeyChar();
			if (!Character.isDigit(c))
				{
				e.consume();
				}
		}//------------------

		public void keyPressed( KeyEvent e ) {}//stub

		public void keyReleased( KeyEvent e ) {}//stub

    }	// ___________________________end NumericField___________________

//______________________________________________________________________________________
//class EditPropsDialog.FocusableTextField
//______________________________________________________________________________________

    static class FocusableTextField extends JTextField
    {
	  	JButton okButton;
	  	JButton escapeButton;
	  	private final EditPropsDialog owner ;// parent owner
		  
	  	/**
	  	 * Text field for AddPathDialog that routes Alt+O, Alt+C and Ctrl+Enter to that dialog's
	  	 * buttons. actionKeys must be called before keystrokes arrive, and AddPathDialog does so
	  	 * right after creating its buttons.
	  	 */
	  	public FocusableTextField(EditPropsDialog owner, String text)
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
	  	}//_______________________

        /**
         * Alt+O clicks OK only on KEY_PRESSED and consumes every Alt+O event, so a
         * press-and-release gives one click. Alt+C clicks the escape button. Any other Ctrl
         * keystroke is consumed and returns before reaching the field's own key handling;
         * Ctrl+Enter clicks OK on press. All remaining keys pass to the standard handling.
         */
        public void processKeyEvent(KeyEvent e)
	  	{
            if ( okButton != null
        	   &&
        	   ( (e.getKeyCode() == KeyEvent.VK_O) && (e.isAltDown()) ) )
		   	{
		    	// trap keystroke by activating onscreen button only once
				if (e.getID() == KeyEvent.KEY_PRESSED)
				   	okButton.doClick();
				 e.consume();
			 	return;
			}
			else if ( (e.getKeyCode() == KeyEvent.VK_C) && (e.isAltDown()) )
			{escapeButton.doClick();
			 return;
			}
			else
			{
			   // Ctrl + Enter activates the ok button; other Ctrl keystrokes are dropped
			   if (e.isControlDown())
			   {
			   	 if( (e.getKeyCode() == KeyEvent.VK_ENTER)
			   	     &&
			   	     (e.getID() == KeyEvent.KEY_PRESSED) 
			   	   )
			   		 okButton.doClick();

			   	 // Returning here, before super.processKeyEvent, means Ctrl keystrokes never reach
			   	 // this field's key listeners or text bindings.
			   	 e.consume();
			   	 return;
			   }
			   else       
			   {
					if ( getText().trim().length()== 0 )
					{ super.processKeyEvent(e);
					  return;
					}
					
					super.processKeyEvent(e);

				}// else		   
			}
    	} // __________________end processKeyEvent________________
    } //______________end FocusableTextField__________________

//______________________________________________________________________________________
// class EditPropsDialog.PathList extends JList
//______________________________________________________________________________________

    static class PathList  extends JList
    {
    	private final EditPropsDialog owner ;// parent owner
		
    	public PathList(EditPropsDialog owner, DefaultListModel dlm)
		{
		  super(dlm);
		  this.owner = owner;
		}

    	/* override JList's scrollRectToVisible method, which is
    		used to automatically scroll down to the element in a list */
    	
    	public void scrollRectToVisible(Rectangle contentRect)
    	  {
			Container  parent = getParent();
			
			while (parent != null && (!(parent instanceof JComponent)))
				{
    				parent.getBounds();
					((JComponent)parent).scrollRectToVisible(new Rectangle(0,0, 10, 10));
    				parent = parent.getParent();
				}

      	  }
	}

// *************************************************************************************
// class EditPropsDialog class AddPathDialog extends JDialog
// *************************************************************************************

    static class AddPathDialog extends JDialog
    {
        FocusableTextField newPath;
		JButton	okButton;
		JButton cancelButton;	
		AddPathDialog addPathDialog;
		String newPathString;

		final int
		ADD_WIDTH = 380,
		ADD_HEIGHT = 150;
		final EditPropsDialog owner ;// parent owner

//class EditPropsDialog method AddPathDialog-------------------------------------------		
		public AddPathDialog(EditPropsDialog owner, JFrame myparent)
		{
			// The owner frame must be a FontDownloaderMainFrame, because the constructor casts it
			// to read globalButtonDim for the button size.
			super(myparent);
			this.owner = owner;
			newPathString = null;

			setTitle(owner.getMessage("editpropsdialog.add_path"));
			JLabel label = new JLabel(owner.getMessage("editpropsdialog.add_path_name:"));
		
			addPathDialog = this;
        
			// Prefilled with owner.lastPath and fully selected, so typing replaces it while Enter
			// accepts it as it is.
			newPath = new FocusableTextField(owner, owner.lastPath);
		
			newPath.setBackground(Color.white);

			newPath.scrollRectToVisible(new Rectangle());  // use for textfield
			newPath.selectAll();
		
			JPanel labelPanel = new JPanel();  // label for new path name
			labelPanel.setLayout(new GridLayout(0, 1));
			labelPanel.add(label);
			
			JPanel fieldPanel = new JPanel();  // text field to enter new path name
			fieldPanel.setLayout(new GridLayout(0, 1));
			fieldPanel.add(newPath);
			newPath.setColumns(20);
	
			JPanel textPanel = new JPanel();
			textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.X_AXIS));
			textPanel.add(labelPanel);
			textPanel.add(fieldPanel);
			textPanel.setBorder(new EmptyBorder(10, 10, 10, 10));  // margin between panel and textfield
		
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
		
			// add buttons
			JPanel buttonPanel = new JPanel();
			okButton = new JButton(owner.getMessage("editpropsdialog.ok"));
			cancelButton = new JButton(owner.getMessage("editpropsdialog.cancel"));
			
			Dimension dim = ((FontDownloaderMainFrame)myparent).globalButtonDim;
			cancelButton.setPreferredSize(dim);
			okButton.setPreferredSize(dim);
			
			okButton.setMnemonic(KeyEvent.VK_O);
			cancelButton.setMnemonic(KeyEvent.VK_C);

			// Wires Alt+O, Alt+C and Ctrl+Enter in the text field to these buttons; this must come
			// after the buttons are created.
			newPath.actionKeys(okButton, cancelButton);
	
			addFieldActions();
		
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);

			JPanel bottomPanel = new JPanel();  // offsets the okButton and cancelButton on the AddPathDialog
			bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));

			// A rigid area 126 pixels wide pushes the OK and Cancel buttons to the right along the
			// bottom edge.
			bottomPanel.add(Box.createRigidArea(new Dimension(126, 1)));
			bottomPanel.add(buttonPanel);

		
			getContentPane().add(compositePanel, BorderLayout.WEST);

			getContentPane().add(bottomPanel, BorderLayout.SOUTH);

			setSize(ADD_WIDTH, ADD_HEIGHT);
			setModal(true);
			setResizable(false);
		
			// Opens over the top-left corner of the properties dialog that launched it.
			setLocation(owner.editPropsDialog.getLocation());

			addWindowListener(new WindowAdapter()
			{
				public void windowActivated(WindowEvent e)
				{
					Runnable forGettingFocus = new Runnable()
											   {
												public void run()
												{newPath.requestFocus();}
											   };

					SwingUtilities.invokeLater(forGettingFocus);
				}
			});
		}	//--------------- end AddPathDialog constructor

//class EditPropsDialog.AddPathDialog method addFieldActions----------------------------

		void addFieldActions()
		{
		
		// handler for Ok button
			okButton.addActionListener(new ActionListener()
			{
				// The trimmed text is accepted only if File.isDirectory is true; a relative name
				// is resolved against the process's working directory. On failure the field is
				// cleared, an error is shown, and newPathString is reset to null, so the dialog
				// stays open.
				public void actionPerformed(ActionEvent evt)
				{
					newPathString = newPath.getText().trim();
					if (newPathString != null && newPathString.length() != 0)
					{ // path specified - check to see if it exists and is a directory
						File pathFile = new File(newPathString);
						if (pathFile.isDirectory())
						{  // path exists - close the dialog
							addPathDialog.setVisible(false);
						}  
						else
						{     // error message
							String invalidMessage = owner.getMessage("editpropsdialog.path_name_does_not_exist");
							newPath.setText("");   // clear field and set newPathString to null
											JOptionPane.showMessageDialog(addPathDialog,
												invalidMessage, 
												owner.getMessage("editpropsdialog.error"),
												JOptionPane.ERROR_MESSAGE);
							
							newPathString = null;				
						}
					}
					else
					{  // error message - field is empty
						String emptyMessage = 
								owner.getMessage("editpropsdialog.new_path_field_is_empty");             
									  JOptionPane.showMessageDialog(addPathDialog,
								emptyMessage, 
								owner.getMessage("editpropsdialog.error"),
								JOptionPane.ERROR_MESSAGE);
						newPathString = null;				
					}
			
				}
				});

		// handler for Cancel button
			cancelButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						// Hides the dialog without touching newPathString. That value is non-null
						// only after an OK that found a directory, and such an OK has already
						// hidden the dialog, so Cancel yields null.
						addPathDialog.setVisible(false);
					}
				});
		
			newPath.addKeyListener(new KeyAdapter()
									{
										// Plain Enter in the field acts as OK. Alt+O is normally
										// handled first in FocusableTextField.processKeyEvent.
										public void keyPressed(KeyEvent evt)
									  	{
											int key = evt.getKeyCode();
											switch (key)
											{
												case KeyEvent.VK_ENTER:
													   	okButton.doClick();
													   	break;

												case KeyEvent.VK_O:
													if (evt.isAltDown() )
													{
														okButton.doClick();
														evt.consume();
														return;
													}
													break;
													
												default:
											}
									  }
								});
    	}//-------------------end addFieldActions---------------


//class EditPropsDialog.AddPathDialog method getNewPathName-----------------------------

		public String getNewPathName()
		{
			// Read by the Add handler after the modal dialog returns: null, or the trimmed
			// directory name.
			return newPathString;
		}
	}	// ________________end AddPathDialog________________

//******************************************************************************
//EditPropsDialog method SetSelectedCount
//******************************************************************************
    public void SetSelectedCount(int numElements)
    {
	  // Callback with the number of selected rows. With exactly one, Add and Reset are enabled,
	  // and Up and Down too if the list has at least two rows; otherwise Up and Down keep their
	  // state. Zero or several selections disable Add, Up, Down and Reset. Remove is never changed
	  // here.
	  if (numElements == 1)
		{
	    addPathButton.setEnabled(true);
	    resetButton.setEnabled(true);
	    if (pathList.defListModel.size() >= 2)
                {
			upButton.setEnabled(true);
			downButton.setEnabled(true);
	    }
		}
	  else  // none or multiple selections made
		{
		 addPathButton.setEnabled(false);
		 upButton.setEnabled(false);
		 downButton.setEnabled(false);
		 resetButton.setEnabled(false);
		}
    	}

    /**
     * Double clicks on the list trigger no action in this dialog.
     */
    public void MouseDoubleClicked(){}

//______________________________________________________________________________________
// class EditPropsDialog::ButtonPanelLayout extends Object implements LayoutManager
//______________________________________________________________________________________

    public class ButtonPanelLayout extends Object implements LayoutManager
    {
	  /**
	   * An inner, non-static class, so it reads the enclosing dialog's okButton, applyButton and
	   * cancelButton. Those must exist before construction, because the constructor adds them to
	   * the panel.
	   */
	  JPanel panel;
	  int buttonX;
	  int panelWidth;
	  int panelHeight;
  	  int padding = 5;
  	  /**
  	   * Read from the bundle when the layout is built; a missing key makes new Integer fail.
  	   */
  	  int buttonWidth = new Integer(getMessage("dimensions.okcancelbuttonwidth")).intValue();
	  int buttonHeight = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue();
  	 
	  public ButtonPanelLayout(Container c)
	
	  {	  this.panel = (JPanel)c;
		
		  panel.add(okButton);
		  panel.add(applyButton);
		  panel.add(cancelButton);
      }

	  public void addLayoutComponent(String name, Component comp)
	  {}

	  public void removeLayoutComponent (Component comp)
	  {}
	
	  /**
	   * Fixed 385 by 67 whatever the children; BorderLayout uses the height for the SOUTH strip.
	   */
	  public Dimension preferredLayoutSize(Container parent)
	  {	  Dimension dim = new Dimension();
		  dim.width = 385;
		  dim.height = 67;
		  return dim;
	  }
	
	  public Dimension minimumLayoutSize(Container parent)
	  {
		  Dimension dim = new Dimension();
		  dim.width = 385;
		  dim.height = 67;
		  return dim;
	  }
			
	  public void layoutContainer(Container parent)
	  {
		// get panel width and height
	    	Dimension d = new Dimension();
		  d = panel.getSize(d);
		  panelWidth = d.width;
		  panelHeight = d.height;
		  // Right-aligns the three buttons at y 15. For example, with width 400, button width 80
		  // and padding 5: buttonX = 400 - 15 - 240 = 145, giving OK at 145, Apply at 230 and
		  // Cancel at 315, ending at 395 with a 5-pixel right margin.
		  buttonX = panelWidth - (3*padding) - (3*buttonWidth);
		//setBounds(int x, int y, int width, int height)	
		  okButton.setBounds(buttonX, 15, buttonWidth, buttonHeight);
		  applyButton.setBounds(buttonX + (buttonWidth + padding), 15, buttonWidth, buttonHeight);
		  cancelButton.setBounds(buttonX + 2*(buttonWidth + padding), 15, buttonWidth, buttonHeight);
		
	  }
	}

//______________________________________________________________________________________
// class EditPropsDialog::GeneralPropsPanelLayout extends Object implements LayoutManager
//______________________________________________________________________________________
		public class GeneralPropsPanelLayout extends Object implements LayoutManager
	{
	  JPanel panel;

	  /**
	   * Adds the timeout field and its label; timeoutField and timeoutLabel must already be
	   * created.
	   */
	  public GeneralPropsPanelLayout(Container c)
	  {
		this.panel = (JPanel)c;

		panel.add(timeoutField);
		panel.add(timeoutLabel);
	  }
	  
	  public void addLayoutComponent(String name, Component comp)
	  {}

	  public void removeLayoutComponent (Component comp)
	  {}
	  
	  /**
	   * Fixed 395 by 302, the same as minimumLayoutSize, so the tab asks for one size only.
	   */
	  public Dimension preferredLayoutSize(Container parent)
	  { 
		Dimension dim = new Dimension(0,0);
		dim.width = 395;
		dim.height = 302;
		return dim;
	  }
	
	  public Dimension minimumLayoutSize(Container parent)
	  {
		//use same value as preferredLayoutSize
		Dimension dim = new Dimension(0,0);;
		dim.width = 395;
		dim.height = 302;
		return dim;
	  }
			
	  public void layoutContainer(Container parent)
	  {
			 
		// Places the label at x 12 with width 200, and the field at x 12+6+180+18+5 = 221 with
		// width 145. The field therefore starts 9 pixels past the label's box, both at y 40.
		int padding_left = PADDING_LEFT;

	    //setBounds(int x, int y, int width, int height)
		timeoutField.setBounds( padding_left + 6 + 180 + 18 + 5, 40, 145, 20);
		timeoutLabel.setBounds(padding_left, 40, 200, 14);

	}
	}
//*************************************************************************************
// class EditPropsDialog.CompositePanelLayout extends Object implements LayoutManager
//*************************************************************************************
	
	public class CompositePanelLayout extends Object implements LayoutManager
	{
	  JPanel panel;
	  int panelWidth;
	  int panelHeight;
	  int buttonX;
	  int scrollPaneWidth;
	  int scrollPaneHeight;

	  /**
	   * Adds the five list buttons, scrollPane and label; all must be created before this layout
	   * is installed.
	   */
	  public CompositePanelLayout(Container c)
	  {
		this.panel = (JPanel)c;

		panel.add(removePathButton);
		panel.add(addPathButton);
		panel.add(resetButton);
		panel.add(upButton);
		panel.add(downButton);
		panel.add(scrollPane);
		panel.add(label);
	  }
	  
	  public void addLayoutComponent(String name, Component comp)
	  {}

	  public void removeLayoutComponent (Component comp)
	  {}
	  
	  public Dimension preferredLayoutSize(Container parent)
	  { 
		Dimension dim = new Dimension(0,0);
		dim.width = 395;
		dim.height = 302;
		return dim;
	  }
	
	  public Dimension minimumLayoutSize(Container parent)
	  {
		Dimension dim = new Dimension(0,0);;
		dim.width = 395;
		dim.height = 302;
		return dim;
	  }
			
	  /**
	   * Buttons sit in a right-hand column at buttonX = width - BUTTON_WIDTH - 12. The list fills
	   * the rest from x 12, y 22. For example, width 395 and BUTTON_WIDTH 90 give buttonX 293 and
	   * a list width of 395 - 90 - 24 - 12 = 269, ending at 281 with a 12-pixel gap. The list
	   * height is the panel height minus 22 above and 12 below.
	   */
	  public void layoutContainer(Container parent)
	  {
		// get panel width and height
		Dimension d = new Dimension();
		d = panel.getSize(d);
		panelWidth = d.width;
		panelHeight = d.height;
	
		// calculate the x location of the buttons
		buttonX = panelWidth - BUTTON_WIDTH - BUTTON_PADDING;
		scrollPaneWidth = panelWidth - BUTTON_WIDTH - (2 * BUTTON_PADDING) - PADDING_LEFT;
		scrollPaneHeight = panelHeight - 22 - 12;
		//setBounds(int x, int y, int width, int height)
 		 addPathButton.setBounds(buttonX, 22, BUTTON_WIDTH, BUTTON_HEIGHT);
		 removePathButton.setBounds(buttonX, 57, BUTTON_WIDTH, BUTTON_HEIGHT);
		 upButton.setBounds(buttonX, 102, BUTTON_WIDTH, BUTTON_HEIGHT);
		 downButton.setBounds(buttonX, 137, BUTTON_WIDTH, BUTTON_HEIGHT);
		 resetButton.setBounds(buttonX, 182, BUTTON_WIDTH, BUTTON_HEIGHT);	
			
	      scrollPane.setBounds(PADDING_LEFT, 22, scrollPaneWidth, scrollPaneHeight);

   	      label.setBounds(PADDING_LEFT, 5,  258, 14);
 	}
  }



}//_________________________end class EditPropsDialog_________________
