/*
 * Builds and runs the main window of a printer font downloader. main fills the static state first:
 * install paths, user defaults (the user's file, else the factory file, else empty defaults), the
 * translation-table paths and the connection timeout. Only then does it construct the frame, whose
 * constructor reads those statics. The frame lays out the printer list and status bar and builds
 * menus whose per-printer items start enabled only when a printer row is selected. Its dialogs get
 * the selected printer's cached PrinterProperties. Closing the window or choosing Exit writes the
 * printer table back to the user defaults file before the process ends.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The main window: the printer list with its menus and the status bar. It loads the native
 * library, owns the user defaults and the translation-table and CMap managers, and starts every
 * dialog of the program.
 */
public class FontDownloaderMainFrame extends JFrame {

    static {
        // Runs once when the class is initialized, before main, so native methods can link; if the
        // library cannot be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("fdl");
    }

    /**
     * Shared by the whole program: set in main before any frame exists and written back by
     * saveUserDefaults.
     */
    static UserDefaults userdefs;
    static String lastVisitedDir = null;
    static Font defaultFont;
    static String ICON_HOME;
    static String FACTORY_DEFAULTS;
    static String USER_DEFAULTS;
    /**
     * Positive once main has run: a missing, zero or negative stored Timeout is replaced by
     * DEFAULT_TIMEOUT.
     */
    static int CTimeOut;

    static int DEFAULT_TIMEOUT = 36;

    StatusBarPanel statusPanel;
    PrinterListPanel prtList;
    /**
     * Properties of the last printer asked for through getSelectedPrinterProperties; null until
     * that first succeeds.
     */
    PrinterProperties prtProps = null;
    XlatManager xman;
    CMapManager cman;
    String cmapfolder;
    /**
     * The Vector stored under Tablepaths in userdefs; getColonSeparatedPath joins it for
     * XlatManager.
     */
    Vector tablePaths;
    Dimension globalButtonDim;
    AddPrinterListener addPrinterListener;
    /**
     * Built on first use and reused afterwards, so the dialog keeps its state between openings.
     */
    EditPropsDialog editProps = null;

    ResourceBundle bundle;

    /**
     * Loads the ResourceStrings bundle on the first call and ends the process if the bundle cannot
     * be found; later calls reuse it.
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
        // A missing key is logged and yields this empty string; the constructor's new Integer
        // calls throw NumberFormatException on it, so the dimension keys must exist and hold
        // integers.
        String value = "";
        try {
            value = (String) bundle.getObject(key);
        } catch (MissingResourceException e) {
            System.out.println("Could not find " + key);
        }
        return value;
    }

    public static void main(String[] args) {
        FocusManager.setCurrentManager(new FdlFocusManager());

        // The shipped files sit beside the default translation-table folder.
        String xlat = XlatManager.GetPlatformDefaultPath();
        // Example: a default table path /opt/fdl/xlat gives home /opt/fdl/, icons in
        // /opt/fdl/images/ and factory defaults at /opt/fdl/factory_defaults.
        String home = new File(xlat).getParent() + File.separator;
        ICON_HOME = home + "images" + File.separator;
        FACTORY_DEFAULTS = home + "factory_defaults";
        // Read from user.home on every call to main, so changing that property before a start
        // moves the defaults file.
        USER_DEFAULTS = System.getProperty("user.home") + File.separator + ".fdl_userdefaults";
        defaultFont = new Font("sansserif", Font.PLAIN, 12);

        // Each later source is tried only when the one before returned null.
        userdefs = UserDefaults.readFromBinaryFile(USER_DEFAULTS);
        if (userdefs == null)
            userdefs = UserDefaults.readFromBinaryFile(FACTORY_DEFAULTS);
        if (userdefs == null)
            userdefs = new UserDefaults();

        // instanceof is false for null and for any other type, so a missing or malformed entry is
        // replaced by a one-element list holding the default table path.
        if (!(userdefs.objectForKey("Tablepaths") instanceof Vector)) {
            Vector paths = new Vector();
            paths.addElement(xlat);
            userdefs.add("Tablepaths", paths);
        }
        Long timeout = userdefs.longForKey("Timeout");
        // Example: a stored Timeout of 0, or none at all, gives 36; a stored 20 gives 20.
        CTimeOut = (timeout != null && timeout.intValue() > 0) ? timeout.intValue() : DEFAULT_TIMEOUT;

        FontDownloaderMainFrame fdl = new FontDownloaderMainFrame();
        fdl.setVisible(true);
    }

    public FontDownloaderMainFrame() {
        super();
        setTitle(getMessage("fontdownloadermainframe.fdl_title"));

        // Depends on main having run: userdefs must be set, and main makes Tablepaths a Vector.
        tablePaths = (Vector) userdefs.objectForKey("Tablepaths");
        xman = new XlatManager(getColonSeparatedPath());
        cmapfolder = CMapManager.GetEnvCMapPath();
        cman = new CMapManager(cmapfolder);
        // Common size for dialog buttons, taken from the bundle.
        globalButtonDim = new Dimension(new Integer(getMessage("dimensions.okcancelbuttonwidth")).intValue(),
                                        new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue());

        statusPanel = new StatusBarPanel();
        prtList = new PrinterListPanel(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(prtList, BorderLayout.CENTER);
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
        setSize(new Integer(getMessage("dimensions.fontdownloadermainframe_width")).intValue(),
                new Integer(getMessage("dimensions.fontdownloadermainframe_height")).intValue());

        // Stored names become the table rows; when there are none, the status bar says so instead.
        Object[] names = userdefs.arrayForKey("PrinterList");
        if (names != null && names.length > 0) {
            String[] printers = new String[names.length];
            // Every stored element must be a String, or the cast throws ClassCastException.
            for (int i = 0; i < names.length; i++)
                printers[i] = (String) names[i];
            prtList.setPrinterList(printers);
        } else {
            statusPanel.displayStatus(getMessage("fontdownloadermainframe.no_printers_in_user_defaults_database"));
        }
        // setPrinterList selects the first printer, so the per-printer items start enabled then.
        setJMenuBar(createMenuBar(prtList.prtTable.getSelectedRow() != -1));

        // The window listener ends the program instead of Swing, so exit can save the defaults
        // first.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
    }

    /* Builds the menus; the other classes find the items by these positions. */
    JMenuBar createMenuBar(boolean selected) {
        JMenuBar mb = new JMenuBar();

        // Menu indexes are File 0, Edit 1, Printer 2, Font 3, Help 4; in File, Download Font is
        // item 0, Download Font Bundle 1, the separator 2 and Exit 3, because separators occupy an
        // index in JMenu.getItem.
        JMenu fileMenu = new JMenu(getMessage("fontdownloadermainframe.file"));
        addItem(fileMenu, getMessage("fontdownloadermainframe.download") + " " + getMessage("fontdownloadermainframe.font"),
                new DownloadFontListener(), selected);
        addItem(fileMenu, getMessage("fontdownloadermainframe.download") + " " + getMessage("fontdownloadermainframe.font_bundle"),
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        PrinterProperties props = getSelectedPrinterProperties();
                        if (props != null)
                            new DownloadFontBundle(FontDownloaderMainFrame.this, props).setVisible(true);
                    }
                }, selected);
        fileMenu.addSeparator();
        addItem(fileMenu, getMessage("fontdownloadermainframe.exit"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        }, true);
        mb.add(fileMenu);

        JMenu editMenu = new JMenu(getMessage("fontdownloadermainframe.edit"));
        addItem(editMenu, getMessage("fontdownloadermainframe.font_bundle"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes prtProps as it stands, which is null until a printer's properties have
                // been fetched; this item needs no selection.
                new DownloadFontSetDialog(FontDownloaderMainFrame.this, prtProps, false, true).setVisible(true);
            }
        }, true);
        addItem(editMenu, getMessage("fontdownloadermainframe.properties"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (editProps == null)
                    editProps = new EditPropsDialog(FontDownloaderMainFrame.this);
                // Refreshes the path list each time, so the reused dialog shows current values.
                editProps.setPathList();
                editProps.setVisible(true);
            }
        }, true);
        mb.add(editMenu);

        JMenu prtMenu = new JMenu(getMessage("fontdownloadermainframe.printer"));
        // Kept in a field so its lazily created dialog can be reached from outside, as
        // FdlTestCase.addPrinter does.
        addPrinterListener = new AddPrinterListener();
        addItem(prtMenu, getMessage("fontdownloadermainframe.add"), addPrinterListener, true);
        // Printer menu indexes: Add 0, Delete 1, Reset 3, Properties 5, with separators at 2 and
        // 4; all but Add follow the selected flag.
        addItem(prtMenu, getMessage("fontdownloadermainframe.delete"), new DeletePrinterActionListener(prtList), selected);
        prtMenu.addSeparator();
        addItem(prtMenu, getMessage("fontdownloadermainframe.reset"), new ResetPrinterListener(), selected);
        prtMenu.addSeparator();
        addItem(prtMenu, getMessage("fontdownloadermainframe.properties"), new PropertiesActionListener(this), selected);
        mb.add(prtMenu);

        JMenu fontMenu = new JMenu(getMessage("fontdownloadermainframe.font"));
        addItem(fontMenu, getMessage("fontdownloadermainframe.download"), new DownloadFontListener(), selected);
        mb.add(fontMenu);

        JMenu helpMenu = new JMenu(getMessage("fontdownloadermainframe.help"));
        addItem(helpMenu, getMessage("fontdownloadermainframe.about"), new AboutListener(this), true);
        mb.add(helpMenu);

        return mb;
    }

    void addItem(JMenu menu, String label, ActionListener action, boolean enabled) {
        // Each item gets exactly one listener; enabled only sets its state at creation.
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(action);
        item.setEnabled(enabled);
        menu.add(item);
    }

    public JMenuBar getFMenuBar() {
        return getJMenuBar();
    }

    /* Marks the frame busy while printer properties are read on another thread. */
    public void setBusy(boolean busy) {
        // Changes only the cursor; PrinterTable's busy flag is separate from it.
        setCursor(new Cursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    public String getColonSeparatedPath() {
        String path = "";
        // Example: paths /a and /b give "/a:/b"; an empty list gives an empty string.
        for (int i = 0; i < tablePaths.size(); i++) {
            if (i > 0)
                path += ":";
            path += (String) tablePaths.elementAt(i);
        }
        return path;
    }

    /*
     * The properties of the selected printer: the kept ones when they are for that printer, so
     * the exitserver password typed in the properties dialog stays.
     */
    PrinterProperties getSelectedPrinterProperties() {
        // -1 means no row is selected; callers then open nothing.
        int row = prtList.prtTable.getSelectedRow();
        if (row == -1)
            return null;
        String printerName = (String) prtList.prtTable.getValueAt(row, 0);
        // Example: asking twice for printer A returns the same object, so state set on it
        // persists; asking for B builds new properties and drops A's.
        if (prtProps == null || !printerName.equals(prtProps.getPrinterName()))
            prtProps = new PrinterProperties(printerName, this);
        return prtProps;
    }

    /* Copies the printer table into the user defaults and writes them to the user's file. */
    void saveUserDefaults() {
        // Rows are read from the model by index: column 0 the name, 1 the printer type, 2 the
        // comments; for a printer named localhost the keys are "localhost.prttype" and
        // "localhost.comments".
        int rows = prtList.prtTable.getRowCount();
        String[] names = new String[rows];
        for (int i = 0; i < rows; i++) {
            names[i] = (String) prtList.prtTable.getModel().getValueAt(i, 0);
            userdefs.add(names[i] + ".prttype", prtList.prtTable.getModel().getValueAt(i, 1));
            userdefs.add(names[i] + ".comments", prtList.prtTable.getModel().getValueAt(i, 2));
        }
        // PrinterList is replaced with the names currently in the table.
        userdefs.add("PrinterList", names);
        userdefs.saveToBinaryFile(USER_DEFAULTS, false);
    }

    void exit() {
        // Saving must come first, since System.exit does not return.
        saveUserDefaults();
        System.exit(0);
    }

    class DownloadFontListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            PrinterProperties props = getSelectedPrinterProperties();
            // With no selection props is null and no dialog opens.
            if (props != null)
                new DownloadFontDialog(FontDownloaderMainFrame.this, props, true).setVisible(true);
        }
    }

    /* Printer -> Add: one dialog, kept and shown again each time. */
    class AddPrinterListener extends AbstractAction {
        AddPrinterListDialog addPrinter = null;

        public void actionPerformed(ActionEvent e) {
            // Built once per listener and shown again on later clicks.
            if (addPrinter == null)
                addPrinter = new AddPrinterListDialog(FontDownloaderMainFrame.this, prtList);
            addPrinter.setVisible(true);
        }
    }

    /* Printer -> Reset: asks first, then resets the printer behind a progress dialog. */
    class ResetPrinterListener extends AbstractAction {
        ProgressMonitorDialog pmd;

        public void actionPerformed(ActionEvent e) {
            // Fetched before asking, so no confirmation appears when no printer is selected.
            final PrinterProperties props = getSelectedPrinterProperties();
            if (props == null)
                return;
            String confirmStr = getMessage("fontdownloadermainframe.resetting_the_printer_will_cause_a_loss_of_fonts_new_line_");
            confirmStr += getMessage("fontdownloadermainframe.that_you_may_have_downloaded_to_the_ram_dot__new_line__new_line_");
            confirmStr += getMessage("fontdownloadermainframe.are_you_sure_that_you_wish_to_reset_the_printer?");
            int ans = JOptionPane.showConfirmDialog(FontDownloaderMainFrame.this, confirmStr,
                    getMessage("fontdownloadermainframe.reset_printer_confirm_dialog"), JOptionPane.YES_NO_OPTION);
            if (ans != JOptionPane.YES_OPTION)
                return;

            pmd = new ProgressMonitorDialog(FontDownloaderMainFrame.this,
                    getMessage("fontdownloadermainframe.resetting_printer:") + " " + props.getPrinterName());
            pmd.setTitle(getMessage("fontdownloadermainframe.progress:_resetting_printer"));
            setBusy(true);
            // The reset runs off the event thread so the progress dialog can update while the
            // printer answers.
            new Thread() {
                public void run() {
                    String s = props.resetPrinter();
                    String status;
                    // A reply starting with '+' means success; resetPrinter must return a
                    // non-empty string, since charAt(0) throws on an empty one. Any other reply is
                    // parsed into errorMsg, shown in the progress dialog, and keepOpen leaves the
                    // dialog up so it can be read.
                    if (s.charAt(0) == '+') {
                        // The printer name fills the pattern's {0} argument.
                        status = MessageFormat.format(getMessage("fontdownloadermainframe.printer_reset"),
                                new Object[] { props.getPrinterName() });
                    } else {
                        props.CheckAndParse(s);
                        status = props.errorMsg;
                        pmd.setMessageNL(status);
                        pmd.keepOpen();
                    }
                    // Reached on both paths; afterwards the status bar shows the outcome and the
                    // wait cursor is cleared.
                    pmd.setTrue();
                    statusPanel.displayStatus(status);
                    setBusy(false);
                }
            }.start();
            // Both threads are started before setVisible, the last call, runs.
            new Thread(pmd).start();
            pmd.setVisible(true);
        }
    }
}
