/*
 * Runs a modal dialog that edits one row of the font-set table: it renames the bundle and adds,
 * removes or inspects its fonts. The constructor reads the bundle name from column 0 of row
 * selectedBundle in the font-set dialog's sortableModel, then builds the list, buttons and layout.
 * setFontList fills the list after construction. Two parallel lists stay index-aligned:
 * defListModel holds the displayed paths and downloadPropsList holds the matching
 * DownloadProperties; the add, remove and properties handlers change both together. On OK,
 * ValidateName runs first, then the fonts are written back to the table and to the ud store;
 * Cancel leaves edittedFontList null.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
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
import javax.swing.DefaultListSelectionModel;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * This is the dialog that allows the user to make changes to a selected bundle
 * of fonts.  Add and remove buttons allow fonts to be added and removed.
 * When cancel is clicked, no changes are made.  Otherwise, pressing ok edits the selected
 * row in the font bundle table.
 * When ok is pressed, the list of fonts is added to a download properties array
 * that is stored under the bundle name in the download font set dialog's user defaults.
 */
public class EditBundleDialog extends JDialog implements ListCallbackInt {

  /**
   * Displays the path strings held in defListModel and reports selection changes and double clicks
   * back to this dialog through ListCallbackInt.
   */
  public FontDownloaderList fontList; // this is the list of fonts
  DefaultListSelectionModel rowSelector;  // selector model for table of font sets
  PrinterTable fontbundleList; // table of of font sets
  JTableHeader header = null; // header for font bundle table
  SortableTable sortableModel;  // font bundle table sortable model so column clicking on header sorts elements
  Vector columnIds;
  TableColumn col1;
  TableColumn col2;
  /**
   * Re-entry flag shared by the add, remove and properties handlers: it is true while one of their
   * dialogs is up, so further clicks or shortcut keys return at once.
   */
  public Boolean isOpened = new Boolean(false);
  public JButton addFontButton;
  public JButton removeFontButton;
  public JButton propsFontButton;
  JTextField bundleName;  // text field where user can change the name of the selected bundle
  JLabel bundlename;  // label that describes the bundlename text field
  JLabel fonts;  // label above the list of fonts
  public JButton cancelButton;
  JButton okButton;
  JScrollPane scrollPane;  // scroll pane holds the fontList
  DownloadProperties[] edittedFontList;  // the edited list of fonts, null when the dialog was cancelled
  public StatusBarPanel downloadStatusPanel;
  public DefaultListModel defListModel; // list model for modifying fonts in list
  String oldname = "";
  String newname = "";
  FontDownloaderMainFrame parent; // the main fontdownloader frame
  int selectedBundle; // the selected bundle in the main download font dialog that the user will edit
  DownloadFontSetDialog downloadFontSetDialog; // the download font set dialog for the main frame
  PrinterProperties prtProps; // the printerproperties for the main frame that the download is relevant to
  int[] rowsSelected;
  boolean mouseWasDragged = false;
  public Boolean downloadSync = new Boolean(false);
  EditBundleDialog editBundleDialog;
  /**
   * Parallel to defListModel: index i in both refers to the same font, and OK copies its first
   * defListModel.size() entries.
   */
  Vector downloadPropsList = new Vector();
  /**
   * Parsed from resource strings while the fields are initialized, so a missing or non-numeric
   * value makes construction fail with NumberFormatException.
   */
  final int WIDTH = new Integer(getMessage("dimensions.editbundledialog_width")).intValue();
  final int HEIGHT = new Integer(getMessage("dimensions.editbundledialog_height")).intValue();
  /**
   * Has no initializer, so the bundle loaded lazily during the WIDTH and HEIGHT initializers is
   * kept rather than reset.
   */
  ResourceBundle bundle;  // resource bundle for this dialog

  /**
   * Looks up a localized string; exits if the resource bundle cannot be loaded
   */
  public String getMessage(String key) {
    // Loads the bundle on first use; if it cannot be found the whole program exits.
    if (bundle == null) {
      try {
        bundle = ResourceBundle.getBundle("ResourceStrings");
      } catch (MissingResourceException e) {
        System.out.println("Could not load Resources");
        System.exit(0);
      }
    }
    // A missing key is only logged, and the caller receives this default.
    String value = "";
    try {
      value = (String) bundle.getObject(key);
    } catch (MissingResourceException e) {
      System.out.println("Could not find " + key);
    }
    return value;
  }

  /**
   * Builds the components in dependency order: the list and buttons must exist before
   * EditDialogLayout adds them to the panel, and addActions attaches listeners to buttons created
   * just before.
   */
  public EditBundleDialog(FontDownloaderMainFrame parent, DownloadFontSetDialog downloadFontSetDialog, PrinterProperties prtProps, int selectedBundle) {
    super(parent);
    setTitle(getMessage("editbundledialog.edit_font_bundle"));
    this.parent = parent;
    this.prtProps = prtProps;
    this.selectedBundle = selectedBundle;
    this.downloadFontSetDialog = downloadFontSetDialog;
    // Must be set before createFontList, because the new list receives editBundleDialog as its
    // callback.
    editBundleDialog = this;
    // The name as it was on entry; it is the key removed from ud on OK, while newname stays null
    // until ValidateName accepts a changed name.
    oldname = (String) downloadFontSetDialog.sortableModel.getValueAt(selectedBundle, 0);
    newname = null;
    getContentPane().setLayout(new BorderLayout());
    parent.getSize();
    setSize(WIDTH, HEIGHT);
    // Being modal, setVisible(true) blocks the caller until OK or Cancel hides the dialog; the
    // caller can then read getEdittedFontList.
    setModal(true);
    createFontList();
    bundleName = new JTextField((String) downloadFontSetDialog.sortableModel.getValueAt(selectedBundle, 0));
    bundleName.setBackground(Color.white);
    bundlename = new JLabel(getMessage("editbundledialog.bundle_name:"));
    fonts = new JLabel(getMessage("editbundledialog.fonts:"));
    scrollPane = new JScrollPane(fontList,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setBackground(Color.white);
    createControlButtons();
    JPanel compositePanel = new JPanel();
    // The layout's constructor adds scrollPane and the buttons to the panel, which is why
    // createFontList and createControlButtons run above.
    compositePanel.setLayout(new EditDialogLayout(compositePanel));
    getContentPane().add(compositePanel, BorderLayout.CENTER);
    // Each time the window is activated, focus goes to Add; invokeLater queues the request to run
    // after the current event has been handled.
    addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent e) {
        Runnable forGettingFocus = new Runnable() {
          public void run() {
            addFontButton.requestFocus();
          }
        };
        SwingUtilities.invokeLater(forGettingFocus);
      }
    });

    // Shrinking below the minimum in either dimension resets both. For example, with WIDTH 400 and
    // HEIGHT 300, a resize to 600×250 snaps back to 400×300 and the extra width is lost.
    addComponentListener(
            new ComponentAdapter() {
              public void componentResized(ComponentEvent e) {
                JDialog dialog = (JDialog) e.getComponent();
                Dimension windim = dialog.getSize();
                if (windim.width < WIDTH || windim.height < HEIGHT) {
                  setSize(WIDTH, HEIGHT);
                }
              }
            }
    );

    Dimension dim = parent.getSize();
    // Places the dialog just below the parent frame, with their left edges aligned.
    setLocation(parent.getLocation().x, parent.getLocation().y + dim.height);
    // Both stay disabled until setFontList or Add puts at least one font in the list.
    propsFontButton.setEnabled(false);
    removeFontButton.setEnabled(false);
    // Alt+Enter clicks Properties from anywhere in the window.
    propsFontButton.registerKeyboardAction(new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
                propsFontButton.doClick();
              }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

    addActions();

    // register all keyboard actions with FocusManager
    FdlFocusManager fdlFocusMgr = (FdlFocusManager) FocusManager.getCurrentManager();

    fdlFocusMgr.registerAction(KeyEvent.VK_ESCAPE, cancelButton, editBundleDialog);
    fdlFocusMgr.registerAction(KeyEvent.VK_INSERT, addFontButton, editBundleDialog);
    fdlFocusMgr.registerAction(KeyEvent.VK_DELETE, removeFontButton, editBundleDialog);

    if (okButton != null)
      fdlFocusMgr.registerAction(KeyEvent.VK_ENTER, okButton, editBundleDialog);

  }

  /**
   * Creates table for font bundle job selections
   */
  public void createBundleListTable() {
    // Builds a two-column table of bundle names and font counts with its own selection model, and
    // puts it in a new scroll pane that is stored in the scrollPane field.
    rowSelector = new DefaultListSelectionModel();
    // Row 0 starts selected, and several separate row ranges may be selected.
    rowSelector.setSelectionInterval(0, 0);
    rowSelector.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    sortableModel = new SortableTable(0);
    fontbundleList = new PrinterTable(sortableModel);
    fontbundleList.setBackground(Color.white);
    fontbundleList.setGridColor(Color.white);
    fontbundleList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    col1 = new TableColumn(0, 100);
    col1.setIdentifier(new String(getMessage("editbundledialog.bundle_name")));
    col1.setHeaderValue(new String(getMessage("editbundledialog.bundle_name")));
    col2 = new TableColumn(1, 100);
    col2.setIdentifier(new String(getMessage("editbundledialog.number_of_fonts")));
    col2.setHeaderValue(new String(getMessage("editbundledialog.number_of_fonts")));
    fontbundleList.addColumn(col1);
    fontbundleList.addColumn(col2);

    header = fontbundleList.getTableHeader();

    header.setReorderingAllowed(false);
    header.setResizingAllowed(true);

    fontbundleList.setTableHeader(header);
    // The two columns are added by hand above; turning off auto-creation stops model changes from
    // rebuilding them.
    fontbundleList.setAutoCreateColumnsFromModel(false);
    fontbundleList.setColumnSelectionAllowed(false);
    fontbundleList.setBorder(new EmptyBorder(2, 2, 2, 2));
    fontbundleList.setSelectionModel(rowSelector);
    fontbundleList.setGridColor(Color.white);
    fontbundleList.setBackground(Color.white);
    fontbundleList.getCellSelectionEnabled();
    fontbundleList.setSelectionBackground(Color.black);
    scrollPane = new JScrollPane(fontbundleList);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    fontbundleList.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        int key = e.getKeyCode();

        switch (key) {
          case KeyEvent.VK_RIGHT:
          case KeyEvent.VK_LEFT:
            break;
          case KeyEvent.VK_UP:
            break;
          case KeyEvent.VK_DOWN:
            break;
        }
      }

      public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        int prevRow;
        int newRow;

        switch (key) {
          // Home selects only row 0 and scrolls it into view.
          case KeyEvent.VK_HOME:
            prevRow = 0;
            newRow = 0;
            rowSelector.setSelectionInterval(newRow, prevRow);
            Rectangle rec = fontbundleList.getCellRect(0, 0, true);

            fontbundleList.scrollRectToVisible(rec);
            repaint();
            break;

          case KeyEvent.VK_END:
            // Selects and scrolls to the last row; on an empty table this index is -1.
            int lastRow = fontbundleList.getRowCount();
            lastRow--;
            prevRow = lastRow;
            newRow = lastRow;

            rowSelector.setSelectionInterval(prevRow, newRow);
            Rectangle visRect = fontbundleList.getCellRect(lastRow, 0, true);

            fontbundleList.scrollRectToVisible(visRect);
            break;
        }
      }
    });
  }


  /**
   * Creates font list
   */
  void createFontList() {
    // Creates the list model and the list that displays the fonts
    defListModel = new DefaultListModel();
    // The model was created just above, so the list starts empty until setFontList or Add fills
    // it.
    fontList = new FontDownloaderList(defListModel, editBundleDialog);
    fontList.setBackground(Color.white);
    if (defListModel.size() > 0)
      fontList.setSelectedIndex(0);
  }

  /**
   * Creates Add Font, Remove Font, Properties, Cancel and OK buttons and sets the mnemonics
   */
  void createControlButtons() {
    propsFontButton = new JButton(getMessage("downloadfontdialog.font_properties"));
    addFontButton = new JButton(getMessage("downloadfontdialog.add_font"));
    removeFontButton = new JButton(getMessage("downloadfontdialog.remove_font"));
    cancelButton = new JButton(getMessage("downloadfontdialog.cancel"));
    okButton = new JButton(getMessage("downloadfontdialog.ok"));

    // Gives Alt+A, Alt+R and Alt+P to the three list buttons; OK and Cancel are reached through
    // the focus-manager keys instead.
    addFontButton.setMnemonic(KeyEvent.VK_A);
    removeFontButton.setMnemonic(KeyEvent.VK_R);
    propsFontButton.setMnemonic(KeyEvent.VK_P);
  }

  /**
   * Returns current edits to the fontlist
   * @return the edited fontlist, or null if the dialog was cancelled
   */
  public DownloadProperties[] getEdittedFontList() {
    // Null until OK succeeds; Cancel sets it back to null.
    return edittedFontList;
  }

  /**
   * Adds fonts stored in download properties array
   * @param list the font info to be stored
   */
  public void setFontList(DownloadProperties[] list) {
    // Shows each element's fontpathstr and appends its DownloadProperties at the same position in
    // downloadPropsList.
    defListModel.removeAllElements();
    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        DownloadProperties dp = list[i];
        defListModel.add(i, dp.fontpathstr);
        downloadPropsList.addElement(dp);
      }
      // Only a non-empty list selects its first font and enables Remove and Properties; a null or
      // empty array leaves them as they were.
      if (list.length > 0) {
        removeFontButton.setEnabled(true);
        propsFontButton.setEnabled(true);
        fontList.setSelectedIndex(0);
      }
    }
  }

  /**
   * Stores the selected rows
   * @param rowsSelected the array of selected rows
   */
  public void setListSelections(int[] rowsSelected) {
    // Keeps the caller's array reference as given.
    this.rowsSelected = rowsSelected;
  }

  /**
   * Returns the stored row selections
   * @return array of selected rows
   */
  public int[] getListSelections() {
    return rowsSelected;
  }

  /*
    * add actions for the buttons of this dialog
    */
  void addActions() {
    // Add: picks a file with a chooser, checks its type and appends it to both parallel lists.
    addFontButton.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
                synchronized (isOpened) {
                  if (isOpened.booleanValue())
                    return;
                }
                // The flag is raised before the chooser opens and lowered as soon as the chooser
                // returns, whatever the result.
                synchronized (isOpened) {
                  isOpened = new Boolean(true);
                }
                JFileChooser fileDialog = new JFileChooser();
                fileDialog.setDialogTitle(getMessage("downloadfontdialog.add_font"));
                fileDialog.setDialogType(JFileChooser.OPEN_DIALOG);
                // lastVisitedDir is static and shared with the main frame. On first use it
                // defaults to the user.home system property, and later it remembers the last
                // directory browsed.
                if (FontDownloaderMainFrame.lastVisitedDir == null) {
                  Properties sysprops = System.getProperties();
                  String userhome = sysprops.getProperty("user.home");
                  FontDownloaderMainFrame.lastVisitedDir = userhome;
                }
                fileDialog.setCurrentDirectory(new File(FontDownloaderMainFrame.lastVisitedDir));
                int state = fileDialog.showOpenDialog(parent);
                synchronized (isOpened) {
                  isOpened = new Boolean(false);
                }
                // Only an explicit cancel returns here; any other result goes on to build a path.
                if (state == JFileChooser.CANCEL_OPTION) {
                  return;
                }

                // If getting the canonical path throws an IOException, fontdir stays null.
                String fontdir = null;
                try {
                  fontdir = fileDialog.getCurrentDirectory().getCanonicalPath();
                } catch (IOException io) {
                }
                String fontfile = null;
                if (fileDialog.getSelectedFile() != null) {
                  fontfile = fileDialog.getSelectedFile().getName();
                }
                if (fileDialog.getCurrentDirectory() != null) {
                  try {
                    fontdir = fileDialog.getCurrentDirectory().getCanonicalPath();
                  } catch (IOException io) {
                  }
                }
                if (fontdir == null) {
                  if (fontfile == null) {
                    return;
                  }
                }
                // A directory plus a file name give, for example, /home/u/fonts and a.pfb →
                // /home/u/fonts/a.pfb; a directory with no file name gives the directory alone.
                String fontElement = "";
                if ((fontdir != null) && (fontfile == null)) {
                  fontElement = fontdir;
                } else {
                  if ((fontdir != null) && (fontfile != null)) {
                    fontElement = (fontdir + "/" + fontfile);
                  }
                }
                // If the result is a directory, it is only remembered for the next chooser and
                // nothing is added.
                File file = new File(fontElement);
                if (file.isDirectory()) {
                  FontDownloaderMainFrame.lastVisitedDir = fontdir;
                  return;
                }

                // A negative type means the file is not recognized as a font. Types 4 and 5 are
                // rejected below when prtProps is present and reports no disks.
                int filetype = PrinterProperties.getFileType(fontElement);
                FontDownloaderMainFrame.lastVisitedDir = fontdir;
                if ((prtProps != null) && (prtProps.getNumDisks() == 0)) {
                  // CID and CMap file types can only go to a printer with a disk
                  if ((filetype == 4) || (filetype == 5)) {
                    String err = "The selected font (CID or CMap) can be\n";
                    err += "downloaded only to a printer with a \n";
                    err += "hard disk";
                    JOptionPane.showMessageDialog(editBundleDialog, err,
                            getMessage("downloadfontdialog.no_hard_disk_error"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                  }
                }

                // Appends the path and a new DownloadProperties to the ends of both lists, so they
                // stay aligned. It then selects the new last entry and scrolls it into view.
                if (filetype >= 0) {
                  defListModel.addElement(fontElement);
                  DownloadProperties dp = new DownloadProperties();
                  dp.fontpathstr = fontElement;
                  dp.filetype = filetype;
                  downloadPropsList.addElement(dp);
                  fontList.setSelectedValue(fontElement, true);
                  fontList.setSelectedIndex(getListSize() - 1);
                  fontList.ensureIndexIsVisible(getListSize() - 1);
                  if (defListModel.size() >= 1) {
                    removeFontButton.setEnabled(true);
                    propsFontButton.setEnabled(true);
                  }
                  fontList.grabFocus();
                } else {
                  JOptionPane.showMessageDialog(editBundleDialog,
                          getMessage("downloadfontdialog.this_file_does_not_appear_to_be_a_font_file_dot__file_not_added"),
                          getMessage("downloadfontdialog.font_file_type_error"),
                          JOptionPane.ERROR_MESSAGE);
                  return;
                }
              }
            });

    // Cancel writes nothing to the table or ud; the null result tells the caller no edit was made.
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        edittedFontList = null;
        editBundleDialog.setVisible(false);
      }
    });

    if (okButton != null) {
      okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                  // If validation fails, the dialog stays open and nothing is written.
                  if (ValidateName() == false)
                    return;
                  // Copies downloadPropsList in order, one entry per displayed path, so this
                  // relies on both lists having the same length.
                  Object[] objList = defListModel.toArray();
                  edittedFontList = new DownloadProperties[objList.length];
                  for (int i = 0; i < edittedFontList.length; i++) {
                    DownloadProperties dp = (DownloadProperties) downloadPropsList.elementAt(i);
                    edittedFontList[i] = dp;
                  }

                  Integer numfonts = new Integer(objList.length);
                  // Column 1 of the edited row receives the count as text; for example, three
                  // fonts gives "3".
                  downloadFontSetDialog.sortableModel.setValueAt(numfonts.toString(), selectedBundle, 1);

                  // Edit bundle in downloader setup
                  downloadFontSetDialog.ud.remove("fontset." + oldname);
                  if (newname != null)
                    oldname = newname;
                  downloadFontSetDialog.ud.add("fontset." + oldname, edittedFontList);
                  editBundleDialog.setVisible(false);
                }
              }
      );
    }

    // Both listeners are static nested classes that reach the dialog's fields through the
    // reference passed in.
    RemoveFontListener removeFontListener = new RemoveFontListener(this);


    removeFontButton.addActionListener(removeFontListener);
    propsFontButton.addActionListener(new FontPropsListener(this, parent));
  }


  /**
   * Checks the trimmed name. An exact match with the old name passes with newname null. An empty
   * name is rejected. Otherwise the name must not equal any other row's name ignoring case, and on
   * success it is written into column 0 at once, with newname left set for OK to use.
   */
  public boolean ValidateName() {
    newname = bundleName.getText().trim();
    if (oldname.compareTo(newname) == 0)  // if nothing changed in font bundle name, then ok!
    {
      newname = null;
      return true;
    }
    // trim() never returns null, so only a blank field reaches the else branch.
    if ((newname != null) && (newname.length() != 0)) {
      String duplicateMessage;
      int size = downloadFontSetDialog.sortableModel.getRowCount();
      for (int i = 0; i < size; i++) {
        // Duplicates are matched ignoring case; the bundle's own row is skipped, so changing only
        // the case of its name is allowed.
        if (i != selectedBundle && newname.compareToIgnoreCase((String) downloadFontSetDialog.sortableModel.getValueAt(i, 0)) == 0) {
          // For example, with rows Office and Home, renaming row 0 to home is rejected, while
          // renaming it to OFFICE passes because row 0 is skipped.
          duplicateMessage = "'" + newname + "'" + getMessage("editbundledialog.already_exists");
          JOptionPane.showMessageDialog(editBundleDialog, duplicateMessage, getMessage("downloadfontsetdialog.error"), JOptionPane.ERROR_MESSAGE);
          // Puts focus back on the field and selects its text so the user can retype the name
          // directly.
          bundleName.requestFocus();
          bundleName.selectAll();
          newname = null;
          return false;
        }
      }
      // The table shows the new name as soon as validation passes, before OK finishes writing ud.
      downloadFontSetDialog.sortableModel.setValueAt(newname, selectedBundle, 0);
    } else {
      String emptyMessage = getMessage("editbundledialog.'bundle_name'_field_is_empty");
      JOptionPane.showMessageDialog(editBundleDialog, emptyMessage, getMessage("downloadfontsetdialog.error"), JOptionPane.ERROR_MESSAGE);
      newname = null;
      return false;
    }
    return true;
  }

  /**
   * Returns number of fonts in list
   * @return number of fonts in list
   */
  public int getListSize() {
    // Reads the size from the list's own model, which is defListModel.
    return fontList.getModel().getSize();
  }

  /**
   * Removes the selected fonts from the list after confirmation
   */
  static class RemoveFontListener extends AbstractAction {

    private final EditBundleDialog dialog;

    RemoveFontListener(EditBundleDialog dialog) {
      this.dialog = dialog;
    }


    /**
     * Remove: warns if nothing is selected; otherwise it asks for confirmation and removes the
     * selected fonts from both lists.
     */
    public void actionPerformed(ActionEvent evt) {
      synchronized (dialog.isOpened) {
        if (dialog.isOpened.booleanValue())
          return;
      }
      synchronized (dialog.isOpened) {
        dialog.isOpened = new Boolean(true);
      }
      FontDownloaderList flist = dialog.editBundleDialog.fontList;
      if (flist.isSelectionEmpty()) {
        JOptionPane.showMessageDialog(dialog.editBundleDialog,
                dialog.getMessage("downloadfontdialog.no_font_selected_for_removal"),
                dialog.getMessage("downloadfontdialog.warning"),
                JOptionPane.WARNING_MESSAGE);
        synchronized (dialog.isOpened) {
          dialog.isOpened = new Boolean(false);
        }
        return;
      }

      String warnmsg = new String(dialog.getMessage("downloadfontdialog.are_you_sure_you_want_to_remove_the_selected_fonts?"));
      int ans = JOptionPane.showConfirmDialog(dialog.editBundleDialog, warnmsg,
              dialog.getMessage("downloadfontdialog.remove_confirmation"),
              JOptionPane.YES_NO_OPTION);
      // The flag is lowered before the result is acted on, so the removal itself is not guarded.
      synchronized (dialog.isOpened) {
        dialog.isOpened = new Boolean(false);
      }
      if (ans == JOptionPane.YES_OPTION) {
        // The indices come in ascending order, and each removal shifts later items up by one,
        // hence minus i. For example, selecting [1,3,4] removes index 1, then 3−1=2, then 4−2=2.
        int[] currentSelections = flist.getSelectedIndices();
        int i;
        for (i = 0; i < currentSelections.length; i++) {
          dialog.defListModel.removeElementAt(currentSelections[i] - i);
          dialog.downloadPropsList.removeElementAt(currentSelections[i] - i);
        }
        // Selection moves to where the last selected item was, clamped to the new end. For
        // example, with five items and [1,3,4] removed, index 4 becomes 1; if the list is now
        // empty the clamp gives -1.
        int lastIndex = currentSelections[i - 1];
        if (lastIndex >= dialog.defListModel.size()) {
          lastIndex = dialog.defListModel.size() - 1;
        }
        dialog.fontList.setSelectedIndex(lastIndex);
      }
      // Runs whether or not the user confirmed, and disables Properties and Remove once the list
      // is empty.
      if (dialog.defListModel.size() == 0) {
        if ((dialog.propsFontButton != null)) {
          dialog.propsFontButton.setEnabled(false);

        }
        dialog.removeFontButton.setEnabled(false);
      }
      dialog.fontList.grabFocus();
    }
  }

  /**
   * Displays font properties dialog when properties button is pushed
   */
  static class FontPropsListener extends AbstractAction {
    FontDownloaderMainFrame frame;
    DownloadFontPropsDialog fPropsDialog;

    private final EditBundleDialog dialog;

    public FontPropsListener(EditBundleDialog dialog, FontDownloaderMainFrame parent) {
      this.dialog = dialog;
      frame = parent;
    }

    /**
     * Properties: opens DownloadFontPropsDialog for the selected font, provided its file exists
     * and is readable.
     */
    public void actionPerformed(ActionEvent e) {
      synchronized (dialog.isOpened) {
        if (dialog.isOpened.booleanValue())
          return;
      }
      synchronized (dialog.isOpened) {
        dialog.isOpened = new Boolean(true);
      }
      // The selected index addresses both parallel lists, so the displayed path and its
      // DownloadProperties correspond.
      int id = dialog.fontList.getSelectedIndex();
      String fontname = (String) dialog.defListModel.elementAt(id);
      File fontfile = new File(fontname);
      if (fontfile.exists() && fontfile.canRead()) {
        DownloadProperties dp = (DownloadProperties) dialog.downloadPropsList.elementAt(id);
        fPropsDialog = new DownloadFontPropsDialog(frame, dialog.prtProps, dp);
        // After setVisible returns, the same dp object is passed to getDownloadProperties and then
        // stored back at index id.
        fPropsDialog.setVisible(true);
        synchronized (dialog.isOpened) {
          dialog.isOpened = new Boolean(false);
        }
        fPropsDialog.getDownloadProperties(dp);
        dialog.downloadPropsList.setElementAt(dp, id);
        return;
      }

      // This error is shown when the selected path no longer exists or cannot be read; the font's
      // properties are left untouched.
      JOptionPane.showMessageDialog(dialog.editBundleDialog,
              dialog.getMessage("editbundledialog.this_font_is_unavailable_and_its_properties_are_unable_to_be_quarried"),
              dialog.getMessage("downloadfontsetdialog.error"),
              JOptionPane.ERROR_MESSAGE);
      synchronized (dialog.isOpened) {
        dialog.isOpened = new Boolean(false);
      }
    }
  }


  /**
   * Enables the properties button only when exactly one element is selected
   */
  public void SetSelectedCount(int numElements) {
    // Remove is not affected here; only Properties depends on the selection count.
    if (numElements == 1) {
      propsFontButton.setEnabled(true);
    } else {
      propsFontButton.setEnabled(false);
    }
  }

  /**
   * doClick does nothing while Properties is disabled, so a double click opens the properties only
   * when exactly one font is selected.
   */
  public void MouseDoubleClicked() {
    if (propsFontButton != null) {
      propsFontButton.doClick();   // brings up font props
    }
  }


  /**
   * Places every component at an absolute position computed from the panel's size. It is an inner
   * class so it can use the dialog's components and WIDTH and HEIGHT, and both the preferred and
   * minimum sizes are WIDTH×HEIGHT.
   */
  public class EditDialogLayout implements LayoutManager {
    JPanel panel;
    int panelWidth;
    int panelHeight;
    int controlButtonX;
    int buttonX;
    int buttonY;
    int scrollPaneWidth;
    int scrollPaneHeight;


    /**
     * Both button heights come from the same okcancelbuttonheight resource.
     */
    int controlButtonWidth = new Integer(getMessage("dimensions.controlbuttonwidth")).intValue();
    int controlButtonHeight = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue();
    int buttonWidth = new Integer(getMessage("dimensions.okcancelbuttonwidth")).intValue();
    int buttonHeight = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue();
    int labelHeight = 14;

    int padding_left = 12;
    int control_button_padding = 12;
    int button_padding = 12;

    /**
     * Adds the components itself, which is why addLayoutComponent and removeLayoutComponent do
     * nothing.
     */
    public EditDialogLayout(Container c) {
      panel = (JPanel) c;
      panel.add(scrollPane);
      panel.add(addFontButton);
      panel.add(removeFontButton);
      panel.add(propsFontButton);
      panel.add(okButton);
      panel.add(cancelButton);
      panel.add(bundleName);
      panel.add(bundlename);
      panel.add(fonts);

    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
      Dimension dim = new Dimension(0, 0);
      dim.width = WIDTH;
      dim.height = HEIGHT;
      return dim;
    }

    public Dimension minimumLayoutSize(Container parent) {
      Dimension dim = new Dimension(0, 0);
      dim.width = WIDTH;
      dim.height = HEIGHT;
      return dim;
    }

    /**
     * Stacks the components from the top. The name label sits at y=8, the text field at 27 (height
     * 25), the fonts label at 57, and the list at 76, with height = panel height − 146. The OK and
     * Cancel row is at panel height − 55.
     */
    public void layoutContainer(Container parent) {
      Dimension d = new Dimension();
      d = panel.getSize(d);

      panelWidth = d.width;
      panelHeight = d.height;
      // The control buttons form a column right-aligned with a 12 px margin. For example, with a
      // panel width of 400 and a button width of 100, buttons start at x=288 and the list spans 12
      // to 276, leaving a 12 px gap.
      controlButtonX = panelWidth - controlButtonWidth - control_button_padding;
      scrollPaneWidth = panelWidth - controlButtonWidth - control_button_padding * 2 - padding_left;
      int labelWidth = panelWidth;
      int topPadding = 8;
      int textfieldHeight = 25;
      bundlename.setBounds(padding_left, topPadding, labelWidth, labelHeight);
      int totalY = topPadding + labelHeight;
      bundleName.setBounds(padding_left, totalY + 5, scrollPaneWidth, textfieldHeight);
      totalY += 5 + textfieldHeight;
      fonts.setBounds(padding_left, totalY + 5, labelWidth, labelHeight);
      totalY += 5 + labelHeight;
      scrollPaneHeight = panelHeight - totalY - 5 - 70;
      scrollPane.setBounds(padding_left, totalY + 5, scrollPaneWidth, scrollPaneHeight);

      addFontButton.setBounds(controlButtonX, totalY + 5, controlButtonWidth, controlButtonHeight);
      // The buttons are stacked in 35 px steps, so they overlap if controlButtonHeight is greater
      // than 35.
      removeFontButton.setBounds(controlButtonX, totalY + 5 + 35, controlButtonWidth, controlButtonHeight);
      propsFontButton.setBounds(controlButtonX, totalY + 5 + 35 + 35, controlButtonWidth, controlButtonHeight);


      totalY += 5 + scrollPaneHeight;
      // Right-aligns OK and Cancel. For example, with a width of 400 and a button width of 80, OK
      // is at x=216 and Cancel at 308, ending 12 px from the edge.
      buttonX = panelWidth - 2 * button_padding - 2 * buttonWidth;
      buttonY = totalY + 15;
      okButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
      buttonX += buttonWidth + button_padding;
      cancelButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);

    }
  }
}
