/*
 * Shows a modal dialog that describes one font file and collects download options for it into the
 * DownloadProperties passed to the constructor. The Basic tab holds read-only fields that are
 * filled by parsing the file with a parser chosen by PrinterProperties.getFileType. The Advanced
 * tab offers conversion, destination, encoding, PostScript name and CMap controls. The controls
 * are instance fields shared by the builder methods and by three inner LayoutManagers, which add
 * them to their panel in their constructors and place them at absolute positions, so each builder
 * must run before the layout that adds its controls. The OK listener copies the advanced settings
 * back into the DownloadProperties; Cancel hides the dialog without copying them.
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DownloadFontPropsDialog extends JDialog { 

    /**
     * Loaded on the first getMessage call and reused afterwards.
     */
    ResourceBundle bundle;
    JFrame parent;
    PrinterProperties prtProps;
    DownloadProperties downloadProps;
    InfoTextField fontName;
    InfoTextField fontFullName;
    InfoTextField fontType;
    JLabel nameLabel;
    JLabel fullnameLabel;
    JLabel typeLabel;
    JLabel copyrightLabel;
    JPanel advPanel; 
    JTextArea fontCopyright;
    JScrollPane copyrightScrollPane;
    /**
     * Returns the resource string for key, loading the ResourceStrings bundle first if needed. A
     * missing bundle ends the whole process with System.exit. A missing key is logged and yields
     * an empty string.
     */
    public String getMessage(String key) {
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
          value = (String) bundle.getObject(key);
       } catch(MissingResourceException e) {
          System.out.println("Could not find " + key);
       }
       return value;
    }

    /**
     * Instance initializers run after the JDialog super constructor and before the constructor
     * body, so getMessage already works here. WIDTH and HEIGHT are both the initial size and the
     * smallest size the resize listener allows.
     */
    final int WIDTH = new Integer (getMessage ("dimensions.downloadfontpropsdialog_width"));
    final int HEIGHT = new Integer (getMessage ("dimensions.downloadfontpropsdialog_height"));

    JButton okButton;
    JButton cancelButton;

    JLabel psNameLabel;

    JLabel includeCMapLabel;
    JLabel typeConvLabel;
    JLabel encodingLabel;
    JLabel destLabel;

    JComboBox typeConvCBox;
    JComboBox encodingCBox;
    JComboBox destCBox;
    JCheckBox includeCMapCBox;
    JComboBox cmapCBox;
    JButton CMapButton;
    JLabel CMapLabel;
    JLabel CMapNameLabel;

    JTextField psNameField;
    JTextField filename;
    JTextField CMapName;
    /**
     * Read by AdvancedPropsLayout.layoutContainer; while it is false, that layout does nothing.
     */
    boolean  layoutAdvancedPanel;

    /**
     * Refers to this dialog, so the anonymous listeners can pass it as the owner of choosers and
     * message boxes.
     */
    DownloadFontPropsDialog fontPropsDialog;

    /**
     * Set by the TrueType path of displayBasicFontProps. When it is false, the encoding,
     * conversion and PostScript name controls are disabled.
     */
    boolean fontisTT;
    /**
     * Set only for CID files and never cleared in this class. Once set, it keeps the include-CMap
     * control enabled and the destination controls disabled.
     */
    boolean fontisCID;
    /**
     * Encoding translations from the parent frame. Row i of encodingCBox shows
     * trs[i].srcNameShort, and on OK the selected row is mapped back to trs[i].src.
     */
    XlatManager.Translation trs[];
    /**
     * Folder the CMap chooser opens in. It starts as the user.home property and is updated after
     * each selection.
     */
    String lastVisitedDir;

    /**
     * Parallel arrays from the parent's CMap manager. Combo row i+2 stands for SystemCMapNames[i]
     * and SystemCMapFiles[i], because rows 0 and 1 are "not selected" and "custom".
     */
    String SystemCMapNames[];
    String SystemCMapFiles[];

  /**
   * Linear search for the first translation whose src equals encID. If nothing matches, it returns
   * 0. For example, src values {3, 7, 7} with encID 7 give 1.
   */
  int findEncodingIndex(int encID)
  {
    int res = 0;
    for(int i = 0; i < trs.length; i++)
      {
        if (encID == trs[i].src) {
            res = i;
            break;
        }
      }
    return res;
  }
  
  /**
   * Returns the position of the first exact match, or 0 if there is none. The caller adds 2, so an
   * unknown name selects the first system CMap row.
   */
  int findCMapIndex(String cmap)
  {
    for(int i = 0; i < SystemCMapNames.length; i++)
      if (cmap.compareTo(SystemCMapNames[i]) == 0)
          return i;
    return 0;
  }

  /**
   * The parent must be a FontDownloaderMainFrame, because the constructor reads its xman and cman
   * members. prtProps may be null, which changes the destination choices offered.
   */
  public DownloadFontPropsDialog (JFrame parent, PrinterProperties prtProps, DownloadProperties dp)   {
    super (parent, true); // it's a modal session
    setTitle (getMessage ("downloadfontpropsdialog.font_properties"));

    this.parent = parent;    
    this.prtProps = prtProps;
    downloadProps = dp;

    // AdvancedPropsLayout only positions components while layoutAdvancedPanel is true. It stays
    // true through construction and is then cleared, so later layout passes leave the advanced
    // tab as it is.
    layoutAdvancedPanel = true;
    
    // Must come before createAdvPropsComponents, which fills encodingCBox from trs.
    trs = ((FontDownloaderMainFrame)parent).xman.getType42Translations();

    // layoutBasicProps creates the Basic tab controls. createAdvPropsComponents must run before
    // the AdvancedPropsLayout constructor, which adds those controls to advPanel.
    JPanel basicPanel = layoutBasicProps(WIDTH);
        createAdvPropsComponents ();
    advPanel =  new JPanel ();
    advPanel.setLayout (new AdvancedPropsLayout (advPanel));

    JTabbedPane tabbedPane = new JTabbedPane ();

    tabbedPane.addTab (getMessage ("downloadfontpropsdialog.basic"), basicPanel);
    tabbedPane.addTab (getMessage ("downloadfontpropsdialog.advanced"), advPanel);
    // The tab pane starts 60 pixels shorter than the dialog, leaving room for the button panel
    // placed below it.
    tabbedPane.setSize (WIDTH, HEIGHT - 60);

        // Turns on double buffering for the repaint manager that serves the tab pane, if it is
        // off.
        RepaintManager repaintManager = 
                                        RepaintManager.currentManager(tabbedPane);
        if (!repaintManager.isDoubleBufferingEnabled()) {
            repaintManager.setDoubleBufferingEnabled(true);
        }

    
        //repaint the panels on receipt of resize events
    layoutAdvancedPanel = false;
        // On every resize both tabs are rebuilt. layoutAdvancedPanel is raised for the duration so
        // that the new AdvancedPropsLayout really lays out. A fresh layout instance also restarts
        // its running y at 13.
        tabbedPane.addComponentListener (new ComponentAdapter () { 
                // Rebuilds both tabs when the tab pane changes size. The Basic controls are
                // created again and refilled from the file, and the Advanced panel gets a new
                // layout that re-adds the same controls.
                public void componentResized (ComponentEvent evt) 
                {
            layoutAdvancedPanel = true;
                    JTabbedPane tpane = (JTabbedPane)evt.getComponent ();
                        JPanel panel = (JPanel)tpane.getComponentAt (0);
                    panel.invalidate ();
                    panel.removeAll ();
                    int width = panel.getSize ().width;
                        // The new panel holds freshly created, empty fields, so
                        // displayBasicFontProps must run next to fill them.
                        panel = layoutBasicProps (width);
            displayBasicFontProps (); 
                        panel.validate ();
                        tpane.setComponentAt (0, panel);

            JPanel panel2 = (JPanel)tpane.getComponentAt (1);
            panel2.invalidate ();
            panel2.removeAll ();
            // Installing a new AdvancedPropsLayout re-adds every advanced control to panel2, which
            // removeAll has just emptied.
            panel2.setLayout (new AdvancedPropsLayout (panel2));
            panel2.validate ();
            tpane.setComponentAt (1, panel2);

            tpane.validate ();
            layoutAdvancedPanel = false;
                }
            }
        ); //tabbedpane


        //Repaint the panels on receipt of a tabchange event
    tabbedPane.addChangeListener (new ChangeListener () {
            // Selecting the Basic tab rebuilds it at the tab pane's width. Its BasicPropsLayout
            // refills the fields when it lays them out.
            public void stateChanged (ChangeEvent e)
            {
                JTabbedPane tpane = (JTabbedPane)e.getSource ();
            
            if (tpane.getSelectedIndex () == 0)
            {
                    //Fixup the basic display too
                JPanel panel = (JPanel)tpane.getComponentAt (0);
                panel.invalidate ();
                panel.removeAll ();
                int width = tpane.getSize ().width;
                panel = layoutBasicProps (width);
                panel.validate ();
                tpane.setComponentAt (0, panel);

                tpane.validate ();

                    //okButton is only enabled while the advanced tab is shown
                okButton.setEnabled (false);
            }
            else  okButton.setEnabled (true);
            }
        }
    );

    // Created after the listeners above, which read okButton only when events arrive. They must
    // exist before addActions and before ButtonPanelLayout, because both use them.
    okButton = new JButton (getMessage ("downloadfontpropsdialog.ok"));
    cancelButton = new JButton (getMessage ("downloadfontpropsdialog.cancel"));
    // addActions also wires CMapButton, so createAdvPropsComponents must already have run.
    addActions ();

    JPanel buttonPanel = new JPanel ();
    // ButtonPanelLayout adds okButton and cancelButton to buttonPanel in its constructor.
    buttonPanel.setLayout (new ButtonPanelLayout (buttonPanel));

    getContentPane ().setLayout (new BorderLayout ());
        getContentPane ().add (tabbedPane, BorderLayout.CENTER);
    getContentPane ().add (buttonPanel, BorderLayout.SOUTH);

    setSize (WIDTH, HEIGHT);

    setModal (true);

    // Gives the anonymous listeners in addActions a dialog reference to use as the owner of file
    // choosers and message boxes.
    fontPropsDialog = this;

        //Allow ESC to work in the component, even if it does not have focus
        FdlFocusManager fdlFocusMgr = 
                                ((FdlFocusManager)FocusManager.getCurrentManager ());      
        // The current focus manager must be an FdlFocusManager. Escape is bound to cancelButton
        // for this dialog.
        fdlFocusMgr.registerAction (KeyEvent.VK_ESCAPE, cancelButton, this);

    // OK starts disabled. Only the tab change listener enables it, while the Advanced tab is
    // selected.
    okButton.setEnabled (false);

    // Forces the dialog back to its initial size whenever either dimension drops below it. Both
    // dimensions are reset. For example, with WIDTH 400, shrinking to 380 wide with extra height
    // restores both to WIDTH and HEIGHT.
    addComponentListener (new ComponentAdapter () {
        public void componentResized (ComponentEvent e) 
        {
            JDialog dialog = (JDialog) e.getComponent ();
            Dimension windim = dialog.getSize ();
            if ((windim.width < WIDTH) || (windim.height < HEIGHT))
            {
                setSize (WIDTH, HEIGHT);
            } 
        }
    });

    // Ctrl+Enter anywhere in the window clicks OK. doClick has no effect while OK is disabled,
    // because the default button model ignores presses on a disabled button.
    okButton.registerKeyboardAction (
            new ActionListener () { 
            public void actionPerformed (ActionEvent evt) {
                okButton.doClick ();
            }
            }, 
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), 
            JComponent.WHEN_IN_FOCUSED_WINDOW);
  } 

  /**
   * Copies only destination and includeCMap from this dialog's DownloadProperties into dp. The OK
   * listener already writes every setting into the object passed to the constructor.
   */
  public void  getDownloadProperties (DownloadProperties dp) {
      dp.destination = downloadProps.destination;
      dp.includeCMap = downloadProps.includeCMap;
  } 

  /**
   * Replaces okButton and cancelButton with new buttons and wires them with addActions. The
   * returned panel contains neither button.
   */
  JPanel layoutButtonPanel () {
    okButton = new JButton (getMessage ("downloadfontpropsdialog.ok"));
    cancelButton = new JButton (getMessage ("downloadfontpropsdialog.cancel"));
    addActions ();

    return new JPanel ();
  }

  int displayTrueTypeFontProps () {
    TrueTypeConvNative ttConv = new TrueTypeConvNative();

    final int MAX_PROPS = 6;
    //setup
    String infoarr[] = new String[MAX_PROPS];
    
    // retrieve info and update view
    int result = ttConv.parseInfo (downloadProps.fontpathstr, infoarr);
    if (result == 0)
     {
      fontName.setText (infoarr[0]);
      // Uses the parsed font name as the PostScript name only when none is stored yet. This writes
      // into downloadProps even if the dialog is later cancelled.
      if (downloadProps.psname.equals (""))
          downloadProps.psname = infoarr[0];
      fontFullName.setText (infoarr[1]);
      fontCopyright.setText (infoarr[3]);
      fontType.setText (infoarr[4]);
      fontisTT = true;
     }

    return result;
  }

  void displayPSFontProps () {
    PSFileParser psf = new PSFileParser ();

    final int MAX_PSFILE_PROPS = 6;
    // Every slot is set to an empty string first, so a slot the parser leaves alone shows as blank
    // text.
    String infoarr[] = new String[MAX_PSFILE_PROPS];
    // setup up 
    for (int i=0; i<=MAX_PSFILE_PROPS-1; i++) 
        infoarr[i] = new String ();

    psf.parseFile (downloadProps.fontpathstr, infoarr);

    fontName.setText (infoarr[0]);
    fontFullName.setText (infoarr[1]);
    fontType.setText (infoarr[3]);
    fontCopyright.setText (infoarr[5]);
    fontisTT = false;
  }

  void displayCIDFontProps () {
    final int MAX_PROPS = 3;
    String cidprops[] = new String[MAX_PROPS];

    for (int i=0; i<3; i++) 
       cidprops[i] = new String ();
    
    PSFileParser.parseCID (downloadProps.fontpathstr, cidprops);
    fontName.setText (cidprops[0]);
    fontFullName.setText (cidprops[1]);
    fontType.setText (getMessage ("downloadfontpropsdialog.cid"));
    fontCopyright.setText (cidprops[2]);
  }

  /**
   * Same three-slot pattern as the CID path, using the CMap parser and the CMap type label.
   */
  void displayCMapFontProps () {
    final int MAX_PROPS = 3;
    String cmapprops[] = new String[MAX_PROPS];

    for (int i=0; i<3; i++) 
       cmapprops[i] = new String ();

    PSFileParser.parseCMap (downloadProps.fontpathstr, cmapprops);

    fontName.setText (cmapprops[0]);
    fontFullName.setText (cmapprops[1]);
    fontType.setText (getMessage ("downloadfontpropsdialog.cmap"));
    fontCopyright.setText (cmapprops[2]);
  }

  /**
   * Chooses a display method from the detected file type and then enables or disables advanced
   * controls to match. It runs on every BasicPropsLayout pass, so the file is parsed again each
   * time the Basic tab is laid out. Types the switch does not list leave the fields empty.
   */
  void displayBasicFontProps () {
    int result = PrinterProperties.getFileType (downloadProps.fontpathstr);
    
    switch (result) {
      case PrinterProperties.FTYPE_TRUETYPE:
        // fontisTT is set after the call returns, so it becomes true even when parseInfo reports a
        // failure.
        displayTrueTypeFontProps ();
        fontisTT = true;
          break;
        case PrinterProperties.FTYPE_TYPE1_ASCII:
        case PrinterProperties.FTYPE_TYPE1_BIN:
        case PrinterProperties.FTYPE_TYPE42: 
        displayPSFontProps ();
          break;
      case PrinterProperties.FTYPE_CID:
        displayCIDFontProps ();
        fontisCID = true;
        break;
       case PrinterProperties.FTYPE_CMAP:
        displayCMapFontProps ();
      break;                    

        default: 
          break;
    }

    // These controls only disable here. Re-enabling them is done by the conversion combo listener.
    if (!fontisTT) {
        encodingCBox.setEnabled (false);
        typeConvCBox.setEnabled (false);
        encodingLabel.setEnabled (false);
        typeConvLabel.setEnabled (false);
        psNameField.setEnabled (false);
        psNameLabel.setEnabled (false);
    }

    // For CID files the CMap inclusion option becomes available and the destination choice is
    // locked.
    if (fontisCID) {
        includeCMapCBox.setEnabled (true);
        includeCMapLabel.setEnabled (true);

        destLabel.setEnabled (false);
        destCBox.setEnabled (false);
    }

    if (result == 5) {
      destCBox.setEnabled (false);
      destLabel.setEnabled (false);
    }
  }

  /**
   * Creates new label and field instances on every call and returns a panel whose BasicPropsLayout
   * adds them. Fields from an earlier panel are no longer referenced by the dialog after this.
   */
  JPanel layoutBasicProps (int width) {
        nameLabel = new JLabel (getMessage ("downloadfontpropsdialog.name"));
        fullnameLabel = new JLabel (getMessage ("downloadfontpropsdialog.full_name"));
        typeLabel = new JLabel (getMessage ("downloadfontpropsdialog.type"));
        copyrightLabel = new JLabel (getMessage ("downloadfontpropsdialog.copyright"));

        // InfoTextField swallows every key except left and right arrows, so these fields can only
        // be scrolled, not edited.
        fontName = new InfoTextField(this);
        fontFullName = new InfoTextField(this);
        fontType = new InfoTextField(this);
        // Four rows by 32 columns, with word wrapping. Wrapping is why the scroll pane below never
        // shows a horizontal bar.
        fontCopyright = new JTextArea (4, 32);
        fontCopyright.setLineWrap (true);
        fontCopyright.setWrapStyleWord (true);
        copyrightScrollPane = new JScrollPane (fontCopyright);
        copyrightScrollPane.setHorizontalScrollBarPolicy (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        copyrightScrollPane.setVerticalScrollBarPolicy (ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        copyrightScrollPane.createVerticalScrollBar ();

        fontCopyright.setEditable (false);

    JPanel p = new JPanel ();
    p.setLayout (new BasicPropsLayout (p));
    return p;
  }

  /**
   * Builds every Advanced tab control and sets its initial state from downloadProps. The combo
   * listeners are attached at the end, so the setSelectedIndex calls made during setup do not fire
   * them.
   */
  void createAdvPropsComponents () {
    psNameLabel = new JLabel (getMessage ("downloadfontpropsdialog.ps_name"));
    psNameField = new JTextField ();
    psNameField.setBackground (Color.white);

    destLabel = new JLabel (getMessage ("downloadfontpropsdialog.destination"));
    
        CMapLabel = new JLabel (getMessage ("downloadfontpropsdialog.cmap"));
        CMapNameLabel = new JLabel (getMessage ("downloadfontpropsdialog.cmap_name"));
        CMapButton = new JButton (getMessage ("downloadfontpropsdialog.cmap_file"));
        // Row 0 is "not selected", row 1 is "custom", and rows 2 onward list the system CMaps in
        // the order of SystemCMapNames.
        cmapCBox = new JComboBox ();
        cmapCBox.addItem(getMessage ("downloadfontpropsdialog.not_selected"));
        cmapCBox.addItem(getMessage ("downloadfontpropsdialog.custom"));
        SystemCMapNames = ((FontDownloaderMainFrame)parent).cman.GetSystemCMapNames();
        SystemCMapFiles = ((FontDownloaderMainFrame)parent).cman.GetSystemCMapFiles();
        for(int i = 0; i < SystemCMapNames.length; i++ )
          cmapCBox.addItem(SystemCMapNames[i]);        

        // filename and CMapName refuse typed input through addListener. They are filled by the
        // CMap file chooser and by the stored custom CMap.
        filename = new JTextField ();
        filename.setOpaque (true); 
       addListener (filename);
        CMapName = new JTextField ();
        CMapName.setOpaque (true);

       addListener (CMapName);

    // Rows are automatic, Type 42 and CID. The row index is stored as downloadProps.conversion and
    // compared with CONV_CID and with 2.
    typeConvCBox = new JComboBox ();
    typeConvCBox.addItem (getMessage ("downloadfontpropsdialog.automatic"));
    typeConvCBox.addItem (getMessage ("downloadfontpropsdialog.type_42"));
        typeConvCBox.addItem (getMessage ("downloadfontpropsdialog.cid"));

    encodingCBox = new JComboBox ();
    for (int i = 0; i < trs.length; i++)
    encodingCBox.addItem(trs[i].srcNameShort);

    // With a printer, RAM is always offered and Disk only when the printer reports at least one
    // disk. Without a printer, all three destinations are listed.
    destCBox = new JComboBox ();
        int numDisks = -1;

    if (prtProps != null) {
        destCBox.addItem ("   RAM   ");
        numDisks = prtProps.getNumDisks ();
        // A count of -1 means the printer's properties are not loaded yet, so they are fetched
        // once. Any exception is ignored and the count stays at -1, which disables the destination
        // combo.
        if (numDisks == -1) {
            try {
                    prtProps.getAllProperties ();
                    numDisks = prtProps.getNumDisks ();
            }
            catch (Exception ex) {
            }            
        }
        if (numDisks > 0)
            destCBox.addItem (getMessage ("downloadfontpropsdialog.disk"));
        else destCBox.setEnabled (false);
    }
    else {
        destCBox.addItem (getMessage ("downloadfontpropsdialog.ram"));
        destCBox.addItem (getMessage ("downloadfontpropsdialog.disk_only"));
        destCBox.addItem (getMessage ("downloadfontpropsdialog.disk_or_memory"));
    }

        // Stays disabled until displayBasicFontProps finds a CID file. Its checked state comes
        // from includeCMap == 1.
        includeCMapCBox = new JCheckBox ();
        includeCMapCBox.setEnabled (false);
        if (downloadProps.includeCMap == 1)
        includeCMapCBox.setSelected (true);
        else includeCMapCBox.setSelected (false);
        includeCMapLabel = new JLabel (getMessage ("downloadfontpropsdialog.include_cmap_files"));
        includeCMapLabel.setEnabled (false);

    typeConvLabel = new JLabel (getMessage ("downloadfontpropsdialog.type_conversion"));
    encodingLabel = new JLabel (getMessage ("downloadfontpropsdialog.encoding"));

    if ((prtProps != null) && (numDisks <= 0))
        destLabel.setEnabled (false);

        //set init vals - destination is stored 1-based
    int dest = downloadProps.destination;
    // A stored destination beyond the rows offered becomes 0. For example, a printer with no disk
    // has one row, so a stored 2 becomes 0 and row 0 stays selected.
    if (dest > destCBox.getItemCount ()) dest = 0;

                // destination is 1-based: 1 selects row 0, 2 selects row 1, and 3 selects row 2.
                // Any other value, or a row this box does not offer, leaves its default selection.
                if (dest == DownloadProperties.DEST_RAM)  destCBox.setSelectedIndex (0);
    else if (dest == DownloadProperties.DEST_DISK)  destCBox.setSelectedIndex (1); 
    else if (dest == DownloadProperties.DEST_DISK_OR_RAM)  destCBox.setSelectedIndex (2);

    // An encoding ID with no matching translation selects row 0.
    encodingCBox.setSelectedIndex (findEncodingIndex(downloadProps.encodingID));
    typeConvCBox.setSelectedIndex (downloadProps.conversion);
    // For CID conversion, the encoding and PostScript name controls are disabled and the CMap
    // combo stays enabled. For any other conversion, the whole CMap group is disabled. In both
    // cases the custom file controls start disabled until the stored cmapstate is applied below.
    if (typeConvCBox.getSelectedIndex() == DownloadProperties.CONV_CID) {
        encodingLabel.setEnabled (false);
        encodingCBox.setEnabled (false);
        psNameField.setEnabled (false);
        psNameField.setOpaque (true);
        psNameLabel.setEnabled (false);

        CMapButton.setEnabled (false);
        filename.setEnabled (false);
        CMapNameLabel.setEnabled (false);
        CMapName.setEnabled (false);
    }
    else {
            CMapLabel.setEnabled (false);
            cmapCBox.setEnabled (false);
        CMapButton.setEnabled (false);
        filename.setEnabled (false);
        CMapNameLabel.setEnabled (false);
        CMapName.setEnabled (false);
    }
        

        // cmapstate: 0 = none, 1 = custom file, 2 = system CMap
        int cmapstate = downloadProps.cmapstate;
        // Restores the saved CMap choice. Only the custom state re-enables the file button and
        // fields and fills them from downloadProps.
        if (cmapstate == DownloadProperties.CMAP_STATE_NOTSELECTED)
          cmapCBox.setSelectedIndex(0);
        else if (downloadProps.cmapstate == DownloadProperties.CMAP_STATE_CUSTOM)
        {
          cmapCBox.setSelectedIndex(1);
            CMapButton.setEnabled (true);
            filename.setEnabled (true);
          filename.setText(downloadProps.cmapfile);
          CMapNameLabel.setEnabled(true);
                CMapName.setEnabled(true);
          CMapName.setText(downloadProps.cmapname);
        }
        else if (downloadProps.cmapstate == DownloadProperties.CMAP_STATE_STANDARD)
        {
          // The +2 skips the "not selected" and "custom" rows. For example, a name found at index
          // 1 of SystemCMapNames selects row 3.
          cmapCBox.setSelectedIndex(findCMapIndex(downloadProps.cmapname) + 2);
        }
        
    // Row 2 (CID) turns the CMap group on and the encoding and PostScript name controls off. The
    // custom file controls follow whether the CMap combo is on row 1. Any other row reverses this
    // and disables the whole CMap group.
    typeConvCBox.addActionListener (
        new ActionListener () {
            public void actionPerformed (ActionEvent e)
            {
                JComboBox cb = (JComboBox)e.getSource ();
                if (cb.getSelectedIndex () == 2)
                {
                    cmapCBox.setEnabled (true);
                    CMapLabel.setEnabled (true);

                    encodingLabel.setEnabled (false);
                    encodingCBox.setEnabled (false);
                    psNameField.setEnabled (false);
                    psNameField.setOpaque (true);
                    psNameLabel.setEnabled (false);

                    if (cmapCBox.getSelectedIndex() == 1)
                    {
                      CMapButton.setEnabled (true);
                      filename.setEnabled (true);
                      CMapNameLabel.setEnabled(true);
                      CMapName.setEnabled(true);
                    }
                    else
                    {
                      CMapButton.setEnabled (false);
                      filename.setEnabled (false);
                      CMapNameLabel.setEnabled(false);
                      CMapName.setEnabled(false);
                    }
                } 
                else {
                    encodingLabel.setEnabled (true);
                    encodingCBox.setEnabled (true);

                    psNameField.setEnabled (true);
                    psNameField.setBackground (Color.white);
                    psNameLabel.setEnabled (true);

                    CMapLabel.setEnabled (false);
                    cmapCBox.setEnabled (false);
                    CMapButton.setEnabled (false);
                    filename.setEnabled (false);
                    CMapNameLabel.setEnabled(false);
                    CMapName.setEnabled(false);
                }
            }                           
        }
    );

    // Only row 1 (custom) enables the file button, file field and CMap name. Every other row
    // disables them.
    cmapCBox.addActionListener (
        new ActionListener () {
            public void actionPerformed (ActionEvent e)
            {
                JComboBox cb = (JComboBox)e.getSource ();
                if (cb.getSelectedIndex () != 1)
                {
                  CMapButton.setEnabled (false);
                    filename.setEnabled (false);
                  CMapNameLabel.setEnabled(false);
                  CMapName.setEnabled(false);
                }
                else if (cb.getSelectedIndex () == 1)
                {
                  CMapButton.setEnabled (true);
                    filename.setEnabled (true);
                    CMapNameLabel.setEnabled(true);
                    CMapName.setEnabled(true);
                }
            }                           
        }
    );
  }

  /**
   * Makes a text field effectively read-only: it consumes every key event except the left and
   * right arrow keys, including the keypad ones, so the caret can still move.
   */
  void addListener (JTextField tf)
  {
    tf.addKeyListener (
        new KeyAdapter () {
            public void keyPressed (KeyEvent evt) {
                int code = evt.getKeyCode ();
                if (code == KeyEvent.VK_RIGHT) return;
                if (code == KeyEvent.VK_LEFT)  return;
                if (code == KeyEvent.VK_KP_RIGHT)  return;
                if (code == KeyEvent.VK_KP_LEFT)  return;

                evt.consume ();
           }

           public void keyTyped (KeyEvent evt) {
                // For KEY_TYPED events AWT reports VK_UNDEFINED as the key code, so every typed
                // character is consumed here.
                int code = evt.getKeyCode ();
                if (code == KeyEvent.VK_RIGHT) return;
                if (code == KeyEvent.VK_LEFT)  return;
                if (code == KeyEvent.VK_KP_RIGHT)  return;
                if (code == KeyEvent.VK_KP_LEFT)  return;

                evt.consume ();
          }

          public void keyReleased (KeyEvent evt) {
                int code = evt.getKeyCode ();
                if (code == KeyEvent.VK_RIGHT) return;
                if (code == KeyEvent.VK_LEFT)  return;
                if (code == KeyEvent.VK_KP_RIGHT)  return;
                if (code == KeyEvent.VK_KP_LEFT)  return;

                evt.consume ();
           }
        }
    );
  }

  /**
   * Wires CMapButton, Cancel, OK and the dialog's own key listener. CMapButton, okButton and
   * cancelButton must already exist.
   */
  void addActions () {
    // Opens a chooser for a custom CMap file. A folder result is only remembered. A file is
    // accepted when it has a known file type and the CMap manager recognises it. Otherwise an
    // error is shown and the chooser reopens.
    CMapButton.addActionListener (
        new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                //Get the CMap file
                JFileChooser fileDialog = new JFileChooser ();
                fileDialog.setDialogTitle (getMessage ("downloadfontpropsdialog.select_cmap_file"));
            fileDialog.setDialogType (JFileChooser.OPEN_DIALOG);
                //Set the directory
            if (lastVisitedDir == null)
            {
                        // The first chooser opens in the user's home folder. Later choosers open
                        // in the last folder visited.
                        Properties sysprops =  System.getProperties ();
                        String userhome = sysprops.getProperty ("user.home");
                        lastVisitedDir = userhome;
            }

            fileDialog.setCurrentDirectory (new File (lastVisitedDir));

                // Blocks until the user confirms or cancels. Only CANCEL_OPTION returns early
                // here.
                int state = fileDialog.showOpenDialog (fontPropsDialog);
                if (state == JFileChooser.CANCEL_OPTION) return;

                String fontdir = null;
                try {
                    fontdir = fileDialog.getCurrentDirectory ().getCanonicalPath ();
                } catch (IOException io) {
                }
        String fontfile = null;
                if (fileDialog.getSelectedFile () != null)
                    fontfile = fileDialog.getSelectedFile ().getName ();

                // The folder is read again from the chooser as a canonical path. It stays null if
                // that conversion throws.
                if (fileDialog.getCurrentDirectory () != null) 
                {
                    try {
                        fontdir = fileDialog.getCurrentDirectory ().getCanonicalPath ();
                    } catch (IOException io) {
                    }
                }
                
                if ((fontdir == null) && (fontfile == null))
                {
                    return;
                }
                
                String fontElement = "";
                // Joins folder and file name with a forward slash. With a folder but no file, the
                // folder itself is checked.
                if ((fontdir != null) && (fontfile == null)) 
                    fontElement = fontdir;
                else if ((fontdir != null) && (fontfile != null)) 
                    fontElement = fontdir+"/"+fontfile;

                File f = new File (fontElement);
                // A selected folder only updates lastVisitedDir. Nothing is filled in.
                if (f.isDirectory ()) 
                {
                    lastVisitedDir = fontdir;
                    return;
                }

                // A result of -1 means getFileType did not recognise the file, which leads
                // straight to the error box.
                int filetype = PrinterProperties.getFileType (fontElement);
                lastVisitedDir = fontdir;
                
                if (filetype != -1)
                {
                    // A recognised CMap fills the path field and the name the CMap manager reports
                    // for it.
                    if (((FontDownloaderMainFrame)parent).cman.isCMap (fontElement))
                    {
                        filename.setText (fontElement);
                        CMapName.setText (((FontDownloaderMainFrame)parent).cman.GetCMapName (fontElement));
                        return;
                    }
                    
                }
                JOptionPane.showMessageDialog (fontPropsDialog, getMessage (
                                "downloadfontpropsdialog.this_is_not_a_cmap_file"),
                                getMessage (
                                "downloadfontdialog.font_file_type_error"),
                                JOptionPane.ERROR_MESSAGE);
                // Clicking the button again reopens the chooser after the error. The loop ends
                // when the user picks a valid CMap, picks a folder, or cancels.
                CMapButton.doClick ();
            }
        }
    );

    // Hides the dialog without writing any advanced setting into downloadProps.
    cancelButton.addActionListener (
        new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                fontPropsDialog.setVisible (false);
            }
        }
    );


    // Validates the CMap choice for CID conversion and then writes every advanced setting into
    // downloadProps. On a validation error it shows a message and returns, leaving the dialog open
    // and downloadProps untouched.
    okButton.addActionListener (
        new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                int cmapindex = -1;
                int convindex = typeConvCBox.getSelectedIndex ();
                
                // A disabled CMap combo counts as no selection (-1). With CID conversion chosen,
                // that triggers the error below.
                if (cmapCBox.isEnabled ())
                    cmapindex = cmapCBox.getSelectedIndex ();
          if (convindex == DownloadProperties.CONV_CID)
          {
            if(cmapindex <= 0)
            {
              JOptionPane.showMessageDialog (
                  fontPropsDialog,
                  getMessage (
                    "downloadfontpropsdialog.you_have_not_selected_a_cmap_file"
                  ),
                  getMessage (
                    "downloadfontpropsdialog.cmap_not_selected_error"
                  ),
                  JOptionPane.ERROR_MESSAGE
                );
              return;
            }
            // The custom row needs a non-empty file path after trimming. The CMap name is stored
            // as typed, even if it is empty.
            if (cmapindex == 1)
            {
              String text = filename.getText().trim();
              if ( (text == null) || (text.length() == 0) )
              {
                JOptionPane.showMessageDialog (
                    fontPropsDialog,
                    getMessage (
                      "downloadfontpropsdialog.you_have_not_selected_a_cmap_file"
                    ),
                    getMessage (
                      "downloadfontpropsdialog.cmap_not_selected_error"
                    ),
                    JOptionPane.ERROR_MESSAGE
                  );
                return;
              }
              downloadProps.cmapstate = DownloadProperties.CMAP_STATE_CUSTOM;
                       downloadProps.cmapfile = filename.getText().trim();
               downloadProps.cmapname = CMapName.getText().trim();
            }
            else
            {
              downloadProps.cmapstate = DownloadProperties.CMAP_STATE_STANDARD;
              // System rows map back to the parallel arrays by subtracting 2. For example, row 4
              // stores SystemCMapFiles[2] and SystemCMapNames[2].
              downloadProps.cmapfile = SystemCMapFiles[cmapindex - 2];
              downloadProps.cmapname = SystemCMapNames[cmapindex - 2];
            }
          }
          else
          {
            // Any other conversion clears the stored CMap, whatever the CMap combo shows.
            downloadProps.cmapstate = DownloadProperties.CMAP_STATE_NOTSELECTED;
            downloadProps.cmapfile = "";
            downloadProps.cmapname = "";
          }
          
          int index = encodingCBox.getSelectedIndex();
          // Maps the encoding row back to its translation source ID, the reverse of
          // findEncodingIndex.
          downloadProps.encodingID = trs[index].src;
          downloadProps.psname = psNameField.getText ();
          downloadProps.conversion = typeConvCBox.getSelectedIndex ();

                // Destination is stored 1-based. For example, row 1 (disk) is stored as 2.
                index = destCBox.getSelectedIndex() + 1;
                downloadProps.destination = index;

                if (includeCMapCBox.isSelected ())
                    downloadProps.includeCMap = 1;
                else 
                    downloadProps.includeCMap = 0;

                // The dialog is modal, so hiding it returns control to whoever called
                // setVisible(true). That caller then reads the updated downloadProps.
                fontPropsDialog.setVisible (false);
            }
        }
        );

                // Escape cancels and Ctrl+Enter presses OK on key release. This listener only
                // hears keys while the dialog window itself has focus; the focus manager and
                // keyboard action registered in the constructor cover focused children.
                addKeyListener (
                    new KeyAdapter () {
                        public void keyReleased (KeyEvent e) {
                            if (e.getKeyCode () == e.VK_ESCAPE)
                            {
                                cancelButton.doClick ();
                                return;
                            }

                            if (e.getKeyCode () == e.VK_ENTER)
                            {
                                if (e.isControlDown ())
                                {
                                    okButton.doClick ();
                                    return;
                                }
                            }
                        }
                    }
                );
  }

  /**
   * Places OK and Cancel side by side at the right edge of the button panel, 15 pixels from its
   * top. Button sizes come from the resource bundle.
   */
  public class ButtonPanelLayout implements LayoutManager {
     JPanel panel;
     int buttonX;
     int panelWidth;
     int panelHeight;

        int padding = 5;
    int buttonWidth = new Integer (getMessage ("dimensions.okcancelbuttonwidth")).intValue (); 
        int buttonHeight = new Integer (getMessage ("dimensions.okcancelbuttonheight")).intValue (); 

    public ButtonPanelLayout (Container c) {
        panel = (JPanel) c;
        panel.add (okButton);
        panel.add (cancelButton);
    }

    public void addLayoutComponent (String name, Component comp) {
    }

    public void removeLayoutComponent (Component comp) {
    }

    /**
     * Preferred and minimum sizes are both fixed at 385 by 67, whatever the container holds.
     */
    public Dimension preferredLayoutSize (Container parent) {
            Dimension dim = new Dimension ();
            dim.width = 385; 
            dim.height = 67; 
            return dim;
    }

    public Dimension minimumLayoutSize (Container parent) {
            Dimension dim = new Dimension ();
            dim.width = 385; 
            dim.height = 67; 
            return dim;
    }

    public void layoutContainer (Container parent) {
        Dimension d = new Dimension ();
        d = panel.getSize (d);
        panelWidth = d.width;
        panelHeight = d.height;

            // Right-aligns both buttons and leaves a gap of padding on the right. For example,
            // with width 400 and button width 80, OK starts at 400 - 10 - 160 = 230 and Cancel
            // starts at 315, ending at 395.
            buttonX = panelWidth - 2*padding - 2*buttonWidth; 
        okButton.setBounds (buttonX, 15, buttonWidth, buttonHeight);
        cancelButton.setBounds (buttonX + (buttonWidth + padding)*1, 15, buttonWidth, buttonHeight);
    }

  }

  /**
   * Borderless text field in the shared default font, used for the read-only font details on the
   * Basic tab.
   */
  public static class InfoTextField extends JTextField {
        private final DownloadFontPropsDialog dialog;
        public InfoTextField (DownloadFontPropsDialog dialog) {
            this.dialog = dialog;
            setFont (FontDownloaderMainFrame.defaultFont);
            setBorder (null);    
        setOpaque (true); 

        // Consumes every key event except left and right arrows, as addListener does for the CMap
        // fields.
        addKeyListener (
            new KeyAdapter () {
                public void keyPressed (KeyEvent evt) {
                    int code = evt.getKeyCode ();
                    if (code == KeyEvent.VK_RIGHT) return;
                    if (code == KeyEvent.VK_LEFT)  return;
                    if (code == KeyEvent.VK_KP_RIGHT)  return;
                    if (code == KeyEvent.VK_KP_LEFT)  return;

                    evt.consume ();
               }

               public void keyTyped (KeyEvent evt) {
                    int code = evt.getKeyCode ();
                    if (code == KeyEvent.VK_RIGHT) return;
                    if (code == KeyEvent.VK_LEFT)  return;
                    if (code == KeyEvent.VK_KP_RIGHT)  return;
                    if (code == KeyEvent.VK_KP_LEFT)  return;

                    evt.consume ();
              }

              public void keyReleased (KeyEvent evt) {
                    int code = evt.getKeyCode ();
                    if (code == KeyEvent.VK_RIGHT) return;
                    if (code == KeyEvent.VK_LEFT)  return;
                    if (code == KeyEvent.VK_KP_RIGHT)  return;
                    if (code == KeyEvent.VK_KP_LEFT)  return;

                    evt.consume ();
               }
            }
        );
        }
  }

    /**
     * Places the advanced controls in two columns: labels at x 20, and boxes at col2_x = 20 + 109
     * + 5 = 134. Rows run downward from the running y.
     */
    public class AdvancedPropsLayout implements LayoutManager {
    JPanel panel;
    int panelWidth;
    int panelHeight;
    int boxWidth = 210, boxHeight = 25, labelHeight = 25, labelWidth = 109;
    int col1_x = 20, padding = 5, col2_x;
    /**
     * y is an instance field and is not reset inside layoutContainer, so each pass continues below
     * the previous one. Only a new layout instance starts again at 13.
     */
    int y = 13;

    /**
     * Adding a control to this panel removes it from any earlier parent. This is how the resize
     * handler moves the same controls into the rebuilt panel.
     */
    public AdvancedPropsLayout (Container c) {
            
            col2_x = col1_x + labelWidth + padding;
        panel = (JPanel) c;
        panel.add (includeCMapLabel);
        panel.add (typeConvLabel);
        panel.add (encodingLabel);
        panel.add (destLabel);
        
        panel.add (typeConvCBox);
        panel.add (encodingCBox);
        panel.add (destCBox);
        panel.add (includeCMapCBox);
            panel.add (cmapCBox);
        
            panel.add (CMapButton);
        panel.add (CMapLabel);
            panel.add (CMapNameLabel);
        panel.add (filename);
            panel.add (CMapName);
        
        panel.add (psNameField);
        panel.add (psNameLabel);
    }

    public void addLayoutComponent (String name, Component comp) {
    }

    public void removeLayoutComponent (Component comp) {
    }

    /**
     * Preferred and minimum heights are fixed at 300, with no width request.
     */
    public Dimension preferredLayoutSize (Container parent) {
        return new Dimension (0, 300);
    }

    public Dimension minimumLayoutSize (Container parent) {
        return new Dimension (0, 300);
    }

    public void layoutContainer (Container parent) {
            // Skips layout unless layoutAdvancedPanel is set, so ordinary revalidation does not
            // shift the components again.
            if (!layoutAdvancedPanel) return;
        Dimension d = new Dimension ();
        d = panel.getSize (d);
        panelWidth = d.width;
        panelHeight = d.height;

        // Starting from 13, the rows fall at y = 13, 43, 83, 123, 158, 208, 243 and 278, because
        // the gaps after each row grow by different multiples of padding.
        typeConvLabel.setBounds (col1_x, y, labelWidth, labelHeight);
        typeConvCBox.setBounds (col2_x, y, boxWidth, boxHeight);
        y += labelHeight + padding;

        destLabel.setBounds (col1_x, y, labelWidth, labelHeight);
        destCBox.setBounds (col2_x, y, boxWidth, boxHeight);
        y += labelHeight + 3*padding;

            includeCMapLabel.setBounds (col1_x, y, labelWidth, labelHeight);
        includeCMapCBox.setBounds (col2_x, y, boxWidth, boxHeight);
        y += labelHeight + 3*padding;

        encodingLabel.setBounds (col1_x, y, labelWidth, labelHeight);
        encodingCBox.setBounds (col2_x, y, boxWidth, boxHeight);
        y += labelHeight + 2*padding;

        psNameLabel.setBounds (col1_x, y, labelWidth, labelHeight);
        psNameField.setBounds (col2_x, y, boxWidth, boxHeight);
        y += labelHeight + 5*padding;
        
            CMapLabel.setBounds (col1_x, y, labelWidth, labelHeight);
            cmapCBox.setBounds (col2_x, y, boxWidth, boxHeight);
            y += labelHeight + 2*padding;
            
            // The button is drawn 8 pixels further left, 5 pixels higher and 10 pixels taller than
            // a label, so it frames the filename field beside it.
            CMapButton.setBounds (col1_x - 8, y - 5, labelWidth, labelHeight + 10);
            filename.setBounds (col2_x, y, boxWidth, boxHeight);
            y += labelHeight + 2*padding;
            
            CMapNameLabel.setBounds (col1_x, y, labelWidth, labelHeight);
        CMapName.setBounds (col2_x, y, boxWidth, boxHeight);

        // Shows the stored PostScript name while the field is empty, so an edit not yet saved
        // survives a new layout.
        if (psNameField.getText ().length () == 0) psNameField.setText (downloadProps.psname);
    }

  }

  public class BasicPropsLayout implements LayoutManager
  {
     JPanel panel;
     int panelWidth;
     int panelHeight;
     int x;
     int y; 

    int labelHeight = 25, labelWidth = 75;

     public BasicPropsLayout (Container c)
     {
         panel = (JPanel) c;
         panel.add (fontName);
         panel.add (fontFullName);
         panel.add (fontType);
             panel.add (copyrightScrollPane);
         panel.add (nameLabel);
         panel.add (fullnameLabel);
         panel.add (typeLabel);
         panel.add (copyrightLabel);
     }

  public void addLayoutComponent(String name, Component comp) {}
  public void removeLayoutComponent(Component comp) {}

  public Dimension preferredLayoutSize(Container parent) {
        return new Dimension (0, 100);
  }
  public Dimension minimumLayoutSize(Container parent) {
        return new Dimension (0, 100);
  }

  public void layoutContainer(Container parent) {
        Dimension d = new Dimension ();
        d = panel.getSize (d);
        panelWidth = d.width;
        panelHeight = d.height; 

        // x and y are reset on every pass, so repeated layouts give the same positions.
        x  = 5; y = 10;

        //add the display fields
        int fieldwidth = panelWidth-(x+labelWidth+5) - 10;

        nameLabel.setBounds (x, y, labelWidth, labelHeight);
            // Fields start at x + labelWidth + 5 = 85 and stop 10 pixels before the right edge.
            // For example, a 400-pixel panel gives fields 305 wide, in rows at y = 10, 38 and 66.
            fontName.setBounds (x+labelWidth+5, y, fieldwidth, labelHeight);
           y += labelHeight + 3;

        fullnameLabel.setBounds (x, y, labelWidth, labelHeight);
        fontFullName.setBounds (x+labelWidth+5, y, fieldwidth, labelHeight);
        y = y + labelHeight + 3;

        typeLabel.setBounds (x, y, labelWidth, labelHeight);
        fontType.setBounds (x+labelWidth+5, y, fieldwidth, labelHeight);
        y = y + labelHeight + 3;

                //adjust scrollbar for copyright info
                int scrollWidth = panelWidth-(x+labelWidth+5) - 10;
                int scrollHeight = panelHeight-y - 10;

                copyrightLabel.setBounds (x, y, labelWidth, labelHeight);
                copyrightScrollPane.setBounds (x+labelWidth+5, y, scrollWidth, scrollHeight);

        // Refills the fields at the end of every layout pass, so the Basic tab always shows
        // freshly parsed data.
        displayBasicFontProps ();
  }
  }

}
