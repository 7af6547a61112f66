import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

// Create a dialog box through which a new network printer can be added to
// the Printer List

class AddPrinterListDialog extends JDialog {
    JButton addButton;
    JButton cancelButton;
    JLabel prtNameLabel;
    JLabel commentLabel;
    JLabel prttypeLabel;
    PrinterNameTextField prtName;
    PrinterNameTextField commentField;
    PrinterListPanel prtList;
    AddPrinterListDialog thisDialog;
    JComboBox prttypeSel;
    final Dimension vpad5 = new Dimension(1, 5);
    /**
     * These field initialisers run before the constructor body, so getMessage loads the bundle
     * here first; a missing or non-numeric value makes new Integer throw and the dialog is never
     * built.
     */
    final int ADDPRINTER_WIDTH = new Integer(getMessage("dimensions.addprinterdialog_width")).intValue();
    final int ADDPRINTER_HEIGHT = new Integer(getMessage("dimensions.addprinterdialog_height")).intValue();
    FontDownloaderMainFrame parent;
    ResourceBundle bundle;

    /* Goes into the Resource Bundle can gets the message corresponding to key */
    public String getMessage(String key) {
        if (bundle == null) {
            try {
                bundle = ResourceBundle.getBundle("ResourceStrings");
            } catch (MissingResourceException e) {
                System.out.println("Could not load Resources");
                System.exit(0);
            }
        }
        String value = "";
        try {
            value = (String) bundle.getObject(key);
        } catch (MissingResourceException e) {
            System.out.println("Could not find " + key);
        }
        return value;
    }

    public AddPrinterListDialog(FontDownloaderMainFrame parent, PrinterListPanel prtList) {
        super(parent, true);
        setTitle(getMessage("fontdownloadermainframe.add_printer"));
        this.parent = parent;
        this.prtList = prtList;
        // Kept so the anonymous listeners below can hide this dialog directly.
        thisDialog = this;
        addButton = new JButton(getMessage("fontdownloadermainframe.add"));
        cancelButton = new JButton(getMessage("fontdownloadermainframe.cancel"));
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                Runnable forGettingFocus = new Runnable() {
                    public void run() {
                        prtName.requestFocus();
                    }
                };
                // Focus is requested later on the event thread, after activation has finished, so
                // that the printer name field ends up holding it.
                SwingUtilities.invokeLater(forGettingFocus);
            }
        });

        // createObjects must run before addActions and before the layout is built, because both
        // use the fields and buttons it creates.
        createObjects(ADDPRINTER_WIDTH);
        addActions();
        setResizable(false);
        setModal(true);
        setSize(ADDPRINTER_WIDTH, ADDPRINTER_HEIGHT);
        // Enter released in the comment field moves focus on to the printer type selector.
        commentField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {

                int code = evt.getKeyCode();

                if (code == KeyEvent.VK_ENTER) {
                    prttypeSel.requestFocus();
                }
            }
        });
        JPanel compositePanel = new JPanel();
        compositePanel.setLayout(new AddPrinterLayout((Container) compositePanel));
        getContentPane().add(compositePanel, BorderLayout.CENTER);
        // Place this dialog below the parent
        Dimension dim = parent.getSize();
        // The top of the dialog is lined up with the bottom edge of the parent frame, at the same
        // x position.
        setLocation(parent.getLocation().x, parent.getLocation().y + dim.height);
    }

    /* Create the Printer Name field and Comment Text field */
    void createObjects(int width) {
        prtNameLabel = new JLabel(getMessage("fontdownloadermainframe.printer_name:"), SwingConstants.RIGHT);
        commentLabel = new JLabel(getMessage("fontdownloadermainframe.comment:"), SwingConstants.RIGHT);
        prttypeLabel = new JLabel(getMessage("fontdownloadermainframe.tcp/ip_printer_type:"), SwingConstants.RIGHT);
        // Both fields are 160 pixels narrower than the dialog; only the printer name field gets
        // checkFlag true, which gives it the Enter handling in processKeyEvent.
        commentField = new PrinterNameTextField(this, this.parent, width - 160, false);
        prtName = new PrinterNameTextField(this, this.parent, width - 160, true);
        commentField.setBackground(Color.white);
        prtName.setBackground(Color.white);
        prtName.actionKeys(cancelButton, addButton);
        commentField.actionKeys(cancelButton, addButton);
        prttypeSel = new JComboBox();
        prttypeSel.addItem("Generic (Port 9100)");
        prttypeSel.addItem("Xerox 4900");
        prttypeSel.addItem("Xerox 4915");
        prttypeSel.addItem("Xerox 4920");
        prttypeSel.addItem("Xerox 4925");
    }

    /* Make the Add Printer dialog box visible */
    public void show() {
        // Both fields are cleared each time the dialog is shown, so earlier input never carries
        // over.
        prtName.setText("");
        commentField.setText("");
        super.show();
    }

    /* Invoke adding a network printer when Add button is clicked */
    void addActions() {
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Vector newPrinter = new Vector();
                String printerName = prtName.getText().trim();
                String prttype = (String) prttypeSel.getSelectedItem();
                // If the Printer Name field is blank,
                // show an error message and return
                if (printerName.length() == 0) {
                    JOptionPane.showMessageDialog(parent, getMessage("fontdownloadermainframe.no_printer_name_specified"),
                            "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                String comments = commentField.getText().trim();
                // The name is compared exactly and case-sensitively against column 0 of every
                // existing row; a duplicate stops the add before any name lookup.
                int numRows = prtList.prtTable.getRowCount();
                if (numRows > 0) {
                    for (int i = 0; i < numRows; i++) {
                        String currentname = (String) (prtList.prtTable.getValueAt(i, 0));
                        // If the printer name specified already exists in the
                        // printer list table,
                        // an error message is shown and this method returns
                        if (currentname.equals(printerName)) {
                            JOptionPane.showMessageDialog(null,
                                    getMessage("fontdownloadermainframe.printer_name_already_exists_dot__please_change_the_printer_name"),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                }
                MessageFormat form = new MessageFormat("");
                Object[] obj = {
                        printerName
                };
                InetAddress ipaddr = null;
                // The error text is formatted before the lookup so it can name the printer if
                // resolution fails.
                String errstr = form.format(getMessage("fontdownloadermainframe.ip_address_of_the_printer"), obj);
                // Get the IP address of the network printer being added
                // to the Printer List
                try {
                    // Resolving the name may block the event thread while the lookup runs; the
                    // address is only used to reject names that do not resolve.
                    ipaddr = InetAddress.getByName(printerName);
                } catch (UnknownHostException exp) {
                    // If the IP address could not be found, show an
                    // error message and return
                    JOptionPane.showMessageDialog(parent, errstr, "Error", JOptionPane.ERROR_MESSAGE);
                    // The unresolvable name is selected so the user can type over it straight
                    // away.
                    prtName.selectAll();
                    return;
                }
                // For the newly added network printer, add its Name and/or
                // IP address, its printer type and its comment string

                newPrinter.addElement(printerName);
                newPrinter.addElement(prttype);
                newPrinter.addElement(comments);
                // The row is added to the displayed model and also appended to the unsorted data
                // vector, which is created here if it does not exist yet, so both stay in step.
                SortableTable model = (SortableTable) prtList.prtTable.getModel();
                model.addRow(newPrinter);
                Vector unsorted = model.getUnsortedDataVector();
                if (unsorted == null) {
                    unsorted = new Vector();
                }
                unsorted.addElement(newPrinter);
                model.setUnsortedDataVector(unsorted);
                // Make this newly added printer row the only selection
                // in the Printer List, so that the focus is on it
                DefaultListSelectionModel rowSelector;
                rowSelector = (DefaultListSelectionModel) prtList.prtTable.getSelectionModel();
                // The new row is taken to be the last row of the table.
                numRows = prtList.prtTable.getRowCount() -1;
                rowSelector.setSelectionInterval(numRows, numRows);
                Rectangle visRect = prtList.prtTable.getCellRect(numRows, 0, true);
                // Make sure that the new printer row is not hidden by
                // scrolling to the last row
                prtList.prtTable.scrollRectToVisible(visRect);
                // Once the new printer is added, the "Add Printer" dialog is
                // dismissed and the focus is set to the Printer List
                thisDialog.setVisible(false);
                KeyEvent keyevt;
                // 401 and 402 are the KEY_PRESSED and KEY_RELEASED ids; a pressed and released key
                // is sent to the table after the dialog is hidden.
                keyevt = new KeyEvent(prtList.prtTable, 401, 0L, 0, 35);
                prtList.prtTable.dispatchEvent(keyevt);
                keyevt = new KeyEvent(prtList.prtTable, 402, 0L, 0, 35);
                prtList.prtTable.dispatchEvent(keyevt);
                // This section enables the "Printer Delete", "Printer
                // Restart" and "Printer Properties" menu items as well as
                // the font download menu items. These menu items were
                // disabled when no printers were present in the Printer List.
                JMenuBar mb = parent.getFMenuBar();
                // Menus and items are found by fixed position: menu 2 items 1, 3 and 5, and menu 0
                // items 0 and 1. Reordering the menus changes which items get enabled here.
                JMenu prtMenu = mb.getMenu(2);
                JMenuItem delMenuItem = prtMenu.getItem(1);
                delMenuItem.setEnabled(true);
                JMenuItem propMenuItem = prtMenu.getItem(5);
                propMenuItem.setEnabled(true);
                JMenuItem restartMenuItem = prtMenu.getItem(3);
                restartMenuItem.setEnabled(true);
                JMenu dlMenu = mb.getMenu(0);
                JMenuItem font = dlMenu.getItem(0);
                font.setEnabled(true);
                JMenuItem fontbundle = dlMenu.getItem(1);
                fontbundle.setEnabled(true); //make the font bundle menu item enabled
            }
        });
        // Set an event to close this dialog when the Cancel button on this
        // dialog is clicked
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                thisDialog.setVisible(false);
            }
        });
        prtName.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
            }

            public void keyReleased(KeyEvent evt) {
            }
        });
        commentField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
            }

            public void keyReleased(KeyEvent evt) {
            }
        });
    }

    // This class defines a subclass of JTextField, which is customized to
    // perform special functions when specific keys are pressed. This is
    // used for printer name and comment entry.

    static class PrinterNameTextField extends JTextField {

        JButton escapeButton;
        JButton addButton;
        FontDownloaderMainFrame parent;
        int textLen;
        boolean checkFlag;
        ResourceBundle bundle;
		private final AddPrinterListDialog addPrinterListDialog;

        /* Goes into the Resource Bundle can gets the message corresponding to key */
        public String getMessage(String key) {
            if (bundle == null) {
                try {
                    bundle = ResourceBundle.getBundle("ResourceStrings");
                } catch (MissingResourceException e) {
                    System.out.println("Could not load Resources");
                    System.exit(0);
                }
            }
            String value = "";
            try {
                value = (String) bundle.getObject(key);
            } catch (MissingResourceException e) {
                System.out.println("Could not find " + key);
            }
            return value;
        }

        public PrinterNameTextField(AddPrinterListDialog addPrinterListDialog, FontDownloaderMainFrame parent, int width,
                boolean checkFlag) {
        	this.addPrinterListDialog = addPrinterListDialog;
            this.parent = parent;
            textLen = width;
            this.checkFlag = checkFlag;
        }

        public boolean setRequestFocusEnabled() {
            return true;
        }

        public boolean isFocusTranversable() {
            return true;
        }

        // Identifies the Cancel and Add buttons of the add printer dialog
        public void actionKeys(JButton escapeButton, JButton addButton) {
            this.escapeButton = escapeButton;
            this.addButton = addButton;
        }

        public Dimension getPreferredSize() {
            return new Dimension(textLen, super.getPreferredSize().height);
        }

        public void processKeyEvent(KeyEvent e) {
            // If the ESC key is pressed,
            // simulate click of the Cancel button for this dialog
            if (escapeButton != null && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                escapeButton.doClick();
                return;
            }
            // Alt+A clicks Add only on KEY_PRESSED, but all of its events are consumed so no "a"
            // reaches the text.
            if (addButton != null && e.getKeyCode() == KeyEvent.VK_A && e.isAltDown()) {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    addButton.doClick();
                }
                e.consume();
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_C && e.isAltDown()) {
                escapeButton.doClick();
                return;
            }
            // Every Control combination is consumed, so shortcuts such as copy and paste do not
            // reach the field; only Ctrl+Enter on press acts, by clicking Add.
            if (e.isControlDown()) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (e.getID() == KeyEvent.KEY_PRESSED) {
                        addButton.doClick();
                    }
                }
                e.consume();
                return;
            }
            String enteredText = getText().trim();
            // If the field is blank, pass the key on unchanged

            if (enteredText.length() == 0) {
                super.processKeyEvent(e);
                return;
            }

            if (checkFlag) {
                // For the printer name field, releasing the Enter key
                // moves on to the next field
                // Releasing Enter in a non-empty name field moves focus to the comment field of
                // the dialog held by the parent's addPrinterListener, and the release is not
                // passed on.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getID() == KeyEvent.KEY_RELEASED) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        // Focus is transfered to the Comment field
                        // as soon as the Enter key is released
                        parent.addPrinterListener.addPrinter.commentField.requestFocus();
                    }
                    return;
                }
            }
            super.processKeyEvent(e);
        }
    }

    public class AddPrinterLayout implements LayoutManager {
        JPanel panel;
        int panelWidth;
        int panelHeight;

        /**
         * The components are added to the panel here, once, because addLayoutComponent does
         * nothing and this manager places them itself.
         */
        public AddPrinterLayout(Container c) {
            panel = (JPanel) c;

            panel.add(prtName);
            panel.add(commentField);
            panel.add(prttypeSel);
            panel.add(prtNameLabel);
            panel.add(commentLabel);
            panel.add(prttypeLabel);

            panel.add(addButton);
            panel.add(cancelButton);
        }

        public void addLayoutComponent(String name, Component comp) {

        }

        public void removeLayoutComponent(Component comp) {

        }

        /**
         * Minimal sizes are returned; the dialog gets its size from setSize, not from this layout.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);

            dim.width = 1;
            dim.height = 2;
            return dim;
        }

        public Dimension minimumLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);

            dim.width = 1;
            dim.height = 2;
            return dim;
        }

        public void layoutContainer(Container parent) {
            Dimension d = new Dimension();
            d = panel.getSize(d);
            panelWidth = d.width;
            panelHeight = d.height;
            int textfieldHeight = 25;
            int labelHeight = 25;
            int padding = 30; //padding between the buttons

            int buttonWidth = new Integer(getMessage("dimensions.okcancelbuttonwidth")).intValue();
            int buttonHeight = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue(); //make the buttons at the bottom of the dialog box of the regular size, and dont stretch them
            // The buttons are placed from the right edge: Cancel is padding away from the edge and
            // Add is padding left of Cancel. For example, a 600-wide panel with 80-wide buttons
            // puts Cancel at x=490 and Add at x=380.
            int buttonX = panelWidth - padding - buttonWidth;
            cancelButton.setBounds(buttonX, 180, buttonWidth, buttonHeight);
            buttonX = buttonX - padding - buttonWidth;
            addButton.setBounds(buttonX, 180, buttonWidth, buttonHeight);

            //Put the fields, the printer type combo and their labels in fixed columns
            prtName.setBounds(150, 20, 357, textfieldHeight);
            commentField.setBounds(150, 55, 357, textfieldHeight);
            prttypeSel.setBounds(150, 90, 357, textfieldHeight);
            prtNameLabel.setBounds(15, 20, 130, labelHeight);
            commentLabel.setBounds(15, 55, 130, labelHeight);
            prttypeLabel.setBounds(15, 90, 130, labelHeight);
        }
    }
}
