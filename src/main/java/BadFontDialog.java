/*
 * Shows a modal, fixed-size dialog that lists the given font names one per line and asks whether
 * to continue or cancel. All texts and sizes come from the ResourceStrings bundle through
 * getMessage, which the field initializers call before the constructor body runs. Each button
 * records its choice in continueFlag and hides the dialog, and getValue reports that choice
 * afterwards. An inner layout manager places the five components at fixed pixel positions. A
 * window listener focuses Continue whenever the dialog is activated.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/*
 * This represents the dialog window which lists the fonts that are
 * unavailable for downloading and gives the client the option to
 * continue or cancel the download of the remaining fonts.
 */
public class BadFontDialog extends JDialog
{
    /**
     * Loaded on first use by getMessage and kept for later lookups.
     */
    ResourceBundle bundle;

    public JPanel             mainpanel;
    public JLabel             toplabel;
    public JLabel             bottomlabel;
    public JButton            continueButton;
    public JButton            cancelbutton;
    public JTextArea          ta;
    public JScrollPane        jsp;
    public BadFontDialog      bfd;
    /**
     * Stays null until a button is pressed, so it is still null if the dialog is hidden another
     * way, such as by its title-bar close.
     */
    public Boolean            continueFlag;
    
    /**
     * Returns the bundle string for key, or an empty string with a console note when the key is
     * absent. If the bundle itself cannot be loaded, the whole process exits.
     */
    public String getMessage(String key) {
		String value;

		if (bundle == null) {
			try {
			    bundle = ResourceBundle.getBundle("ResourceStrings");
			} catch (MissingResourceException e) {
			    System.out.println("Could not load Resources");
			    System.exit(0);
			}
		}
	
		value = "";
			try {
		     value = (String) bundle.getObject(key);
			} catch (MissingResourceException e) 
			{
				System.out.println("Could not find " + key);
			}
 		return value;
}

    /**
     * These run after super() but before the constructor body. A missing or non-numeric entry
     * makes new Integer throw NumberFormatException, and construction fails.
     */
    final int WIDTH = new Integer(getMessage("dimensions.badfontdialog_width")).intValue();
    final int HEIGHT = new Integer(getMessage("dimensions.badfontdialog_height")).intValue();
    final int BUTTON_WIDTH = new Integer(getMessage("dimensions.okcancelbuttonwidth")).intValue();
    final int BUTTON_HEIGHT = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue();
    
    /*
     * Constructor that creates the BadFont dialog.
     */
    public BadFontDialog(String[] badfontList)
    {
        super();
	setTitle(getMessage("badfontdialog.list_of_unavailable_fonts"));
	setSize(WIDTH, HEIGHT);
	setResizable(false);
	setModal(true);
	// The button listeners hide the dialog through this reference.
	bfd = this;
	mainpanel = new JPanel();
	toplabel = new JLabel(getMessage("badfontdialog.the_following_fonts_are_unavailable_for_downloading:"));
	bottomlabel = new JLabel(getMessage
	                                  ("badfontdialog.would_you_like_to_continue_or_cancel_downloading_the_remaining"+
	                                   "_available_fonts?"));
	ta = new JTextArea(5,1);
	// Lines are not wrapped, so long font names scroll sideways.
	ta.setLineWrap(false);
	ta.setWrapStyleWord(true);
	ta.setEditable(false);
	ta.setBackground(Color.white);
	for (int i = 0; i < badfontList.length; i++) {
	    ta.append(badfontList[i] + "\n");
	}
        jsp = new JScrollPane(ta, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        continueButton = new JButton(getMessage("badfontdialog.continue"));
        cancelbutton = new JButton(getMessage("badfontdialog.cancel"));
	// The buttons must exist before addActions wires them up, and the layout constructor adds
	// every component, so both calls follow their creation.
	addActions();
        mainpanel.setLayout(new BadFontPanelLayout(mainpanel));
	getContentPane().add(mainpanel);
	addWindowListener(new ActivationFocusListener(this));
    }


    /*
     * This method  creates the Action Listener corresponding to the button used.
     */
    void addActions() {
	continueButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    continueFlag = new Boolean(true);
		    bfd.setVisible(false);
		}
	    });
	cancelbutton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    continueFlag = new Boolean(false);
		    bfd.setVisible(false);
		}
	    });
	// The current focus manager must be an FdlFocusManager, or this cast throws
	// ClassCastException. Escape is registered against Cancel and Enter against Continue.
	FdlFocusManager fdlFocusMgr = (FdlFocusManager) FocusManager.getCurrentManager();   
	fdlFocusMgr.registerAction(KeyEvent.VK_ESCAPE,cancelbutton,this);
	fdlFocusMgr.registerAction(KeyEvent.VK_ENTER,continueButton,this);
    }

    /*
     * This method returns the value of continue flag which indicates whether the user
     * chose to continue or cancel.
     */
    public Boolean getValue() {
	return continueFlag;
    }

    /**
     * Adds the dialog's five components to the panel when it is constructed, then sets their
     * bounds at fixed pixel positions.
     */
    public class BadFontPanelLayout implements LayoutManager 
    {
        JPanel panel;

        public BadFontPanelLayout(Container c) {
            panel = (JPanel) c;
            panel.add(jsp);
            panel.add(toplabel);
            panel.add(bottomlabel); 
            panel.add(continueButton);
            panel.add(cancelbutton);
        }

        public void addLayoutComponent(String name, Component comp) { }
        public void removeLayoutComponent(Component comp) { }

        /**
         * Both size queries ignore parent and report a fixed 495 by 345.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);
            dim.width = 495;
            dim.height = 345;
            return dim;
        }

        public Dimension minimumLayoutSize(Container parent) {
            Dimension dim = new Dimension(0,0);
            dim.width = 495;
            dim.height = 345;
            return dim;
        }
        public void layoutContainer(Container parent) {
            toplabel.setBounds(10,20,300,15);
            jsp.setBounds(10,40,470,200);
            bottomlabel.setBounds(10,260,500,15);
            // Cancel starts 92 pixels to the right of Continue (392 - 300), so a BUTTON_WIDTH
            // above 92 makes the buttons overlap.
            continueButton.setBounds(300,280,BUTTON_WIDTH,BUTTON_HEIGHT);
	    cancelbutton.setBounds(392,280,BUTTON_WIDTH,BUTTON_HEIGHT);
        }
    }
}
