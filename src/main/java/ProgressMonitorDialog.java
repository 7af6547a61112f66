/*
 * Shows a modal dialog with a scrolling message log, a progress bar and a close button that starts
 * hidden, and coordinates its closing through two volatile flags. Callers append text with
 * setMessage or setMessageNL and drive the bar with showBar and setBar. setTrue signals
 * completion; if keepOpen was called earlier, it reveals the close button and blocks until the
 * user presses it. run() polls doneflag and hides the dialog once the flag turns true, and the
 * inner PMDPanelLayout places the parts at fixed positions.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

class ProgressMonitorDialog extends javax.swing.JDialog implements Runnable {
    // instance variables
    ResourceBundle bundle;
    ProgressMonitorDialog pmd;

    JTextArea messageText;
    JScrollPane scrollpane;
    JButton closeButton;
    JProgressBar bar;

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

    /**
     * Replaced with new Boolean objects rather than changed in place; volatile makes each
     * replacement visible to the threads polling in run and setTrue.
     */
    volatile Boolean doneflag;
    volatile Boolean keepopenflag;

    //variables for updating GUI
    String newName = null; //for name

    /**
     * Parsed while the instance is built; a missing key yields an empty string, and the Integer
     * constructor then throws NumberFormatException.
     */
    final int PMD_WIDTH = new Integer(getMessage("dimensions.progressmonitordialog_width")).intValue();
    final int PMD_HEIGHT = new Integer(getMessage("dimensions.progressmonitordialog_height")).intValue();

    final int BUTTON_WIDTH = new Integer(getMessage("dimensions.controlbuttonwidth")).intValue();
    final int BUTTON_HEIGHT = new Integer(getMessage("dimensions.controlbuttonheight")).intValue();
    // -----------------------------------------------
    public ProgressMonitorDialog(JDialog myparent, String message) {
	super(myparent);
	setLocation(myparent.getLocation());
	Init(message);
    }

    public ProgressMonitorDialog(JFrame myparent, String message) {
	super(myparent);
        setLocation(myparent.getLocation());
        Init(message);
    }

    /**
     * Both flags start false, so the dialog stays up until setTrue or the close button sets
     * doneflag.
     */
    public void Init(String message) {
        keepopenflag = new Boolean(false);
        doneflag = new Boolean(false);

	messageText = new JTextArea("\n\n\n\n"+message, 3, 1);
	messageText.setLineWrap(true);
	messageText.setWrapStyleWord(true);

	messageText.setEditable(false);
	messageText.setBackground(Color.white);

	scrollpane = new JScrollPane(messageText);
	scrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

	//closeButton
	closeButton = new JButton(getMessage("progressmonitordialog.close"));
	closeButton.setVisible(false);
	closeButton.addActionListener (
	    new ActionListener(){
	        public void actionPerformed(ActionEvent evt) {
		    // Ends both waits: run() sees doneflag and hides the dialog, and a setTrue blocked in
		    // its loop returns.
		    doneflag = new Boolean(true);
		    keepopenflag = new Boolean(false);
		}
	    }
	);
	//progressbar
	bar = new JProgressBar();
	// setBar values are therefore read on a 0 to 100 scale.
	bar.setMaximum(100);
	showBar(false);

	setCursor(new Cursor(Cursor.WAIT_CURSOR));

	pmd = this;
	JPanel panel = new JPanel();
	panel.setLayout(new PMDPanelLayout(panel));
	getContentPane().add(panel);
	setSize(PMD_WIDTH, PMD_HEIGHT);
	// Modal, so setVisible(true) blocks the calling thread until run() hides the dialog.
	setModal(true);
	setResizable(false);
    }

    // instance methods
    public void run() {
	// Polls every 100 ms, ignoring interrupts, until doneflag becomes true, then hides the dialog.
	synchronized (doneflag) {
	    while (!doneflag.booleanValue()) {
		try {
		    Thread.sleep(100);
		} catch (java.lang.InterruptedException e) { }
	    }
	    setVisible(false);
	}
    }

    void setMessageNL(String text) {
	messageText.append("\n" + text);
	// The scroll is queued with invokeLater so it runs on the event thread after the appended text
	// has enlarged the area; a rectangle starting at the area's full height brings the last line
	// into view.
	Runnable scrolling = new Runnable(){
	    public void run() {
		Rectangle r = messageText.getBounds();
		r.y = messageText.getHeight();
		messageText.scrollRectToVisible(r);
	    }
	};
	SwingUtilities.invokeLater(scrolling);
    }

    void setMessage(String text) {
	messageText.append(text);
	Runnable scrolling = new Runnable(){
	    public void run() {
		Rectangle r = messageText.getBounds();
		r.y = messageText.getHeight();
		messageText.scrollRectToVisible(r);
	    }
	};
	SwingUtilities.invokeLater(scrolling);
    }

    void keepOpen() {
    	keepopenflag = new Boolean(true);
    }

    void showBar(boolean flag) {
    	bar.setVisible(flag);
    }

    void setBar(int n) {
	bar.setValue(n);
    }

    void setFalse() {
    	doneflag = new Boolean(false);
    }

    /**
     * Call keepOpen first to make this wait: it then shows the close button and sleeps in 100 ms
     * steps until the button sets doneflag. Otherwise it sets doneflag at once, letting run() hide
     * the dialog.
     */
    void setTrue() {
	if (keepopenflag.booleanValue()) {
	    closeButton.setVisible(true);
	    while (!doneflag.booleanValue()){
		try {
		    Thread.sleep(100);
		} catch (java.lang.InterruptedException e) { }
	    }
	}
	else
	    doneflag = new Boolean(true);
    }

    public class PMDPanelLayout implements LayoutManager{

	JPanel panel;
	int panelWidth;
	int panelHeight;

	public PMDPanelLayout(Container c) {
	    panel = (JPanel)c;

	    panel.add(scrollpane);
	    panel.add(bar);
	    panel.add(closeButton);

	}
	public void addLayoutComponent(String name, Component comp){}

	public void removeLayoutComponent(Component comp){}

	public Dimension preferredLayoutSize(Container parent) {
	    Dimension dim = new Dimension(0,0);
	    dim.width = PMD_WIDTH;
	    dim.height = PMD_HEIGHT;
	    return dim;
	}

	public Dimension minimumLayoutSize(Container parent) {
	    Dimension dim = new Dimension(0,0);
	    dim.width = PMD_WIDTH;
	    dim.height = PMD_HEIGHT;
	    return dim;
	}

	/**
	 * Ignores the panel size and uses fixed bounds. The close button's x puts its right edge 8 px
	 * past the scroll pane's right edge at 375; for example, a button width of 80 gives x = 303.
	 */
	public void layoutContainer(Container parent) {
	    Dimension d = new Dimension();
	    d = panel.getSize(d);
	    panelWidth =d.width;
	    panelHeight = d.height;

	    // if panel start using negative coord, then use r = new Rectangle(x, y, w, h)
	    scrollpane.setBounds(25, 15, 350, 90);
	    bar.setBounds(25, 120, 350, 17);
	    closeButton.setBounds(375 - BUTTON_WIDTH + 8, 142, BUTTON_WIDTH, BUTTON_HEIGHT);
	}
    }
}
