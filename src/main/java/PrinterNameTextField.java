/*
 * A text field whose preferred width is fixed by its constructor and whose key handling sends
 * Escape, Alt+C, Alt+A and Ctrl+Enter to two buttons registered through actionKeys. When checkFlag
 * is set and the field holds text, releasing Enter moves focus to the comment field of the frame's
 * add-printer dialog instead of passing the key on.
 */
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JTextField;

class PrinterNameTextField extends JTextField {
    JButton escapeButton;
    JButton addButton;
    FontDownloaderMainFrame parent;
    int textLen;
    boolean checkFlag;
    
    ResourceBundle bundle;   
	/**
	 * Same lazy ResourceStrings loader: the process exits if the bundle is missing, and a missing
	 * key gives an empty string.
	 */
	public String getMessage(String key) {
		if (bundle == null) {
			try {
				bundle = ResourceBundle.getBundle("ResourceStrings");
			}
			catch (MissingResourceException e) {
				System.out.println("Could not load Resources");
				System.exit(0);
			}
		}
		String value = "";
		try {
			value = (String)bundle.getObject(key);
		}
		catch (MissingResourceException e) {
			System.out.println ("Could not find " + key);
		}
		return value;
	}

    /**
     * width is used only as the preferred width in pixels; checkFlag turns on the Enter focus
     * jump.
     */
    public PrinterNameTextField(FontDownloaderMainFrame parent, int width, boolean checkFlag) {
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

    /**
     * Until this is called both button references are null, so the Escape and Alt shortcuts fall
     * through to ordinary editing.
     */
    public void actionKeys(JButton escapeButton, JButton addButton) {
        this.escapeButton = escapeButton;
        this.addButton = addButton;
    }

    /**
     * Height still comes from the field's own font-based preferred size.
     */
    public Dimension getPreferredSize() {
        return new Dimension(textLen,
                     super.getPreferredSize().height);
    }

    /**
     * Shortcut keys reach the buttons ahead of normal editing, each clicking once, on the press.
     * Ctrl+Enter does not check that a button was set with actionKeys.
     */
    public void processKeyEvent(KeyEvent e) {
        // Escape events of every kind stop here; only the press clicks the button.
        if(escapeButton != null &&
            e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            if(e.getID() == KeyEvent.KEY_PRESSED)
                escapeButton.doClick();
        } else if(addButton != null  &&
                e.getKeyCode() == KeyEvent.VK_A &&
                e.isAltDown()) {
            if(e.getID() == KeyEvent.KEY_PRESSED) {
                addButton.doClick();
            }
            // Alt+A is consumed so the letter is not typed into the field.
            e.consume();
        } else if(escapeButton != null && e.getKeyCode() == KeyEvent.VK_C && e.isAltDown()) {
            if(e.getID() == KeyEvent.KEY_PRESSED)
                escapeButton.doClick();
        } else if (e.isControlDown()) {
            if(e.getKeyCode() == KeyEvent.VK_ENTER &&
                e.getID() == KeyEvent.KEY_PRESSED) {
                addButton.doClick();
            }
            // Every Control-modified key is consumed here, so Control shortcuts never reach the
            // field's own editing.
            e.consume();
        } else {

            String enteredText = getText().trim();
            
            // Blank or whitespace-only text skips the focus jump and edits normally.
            if (enteredText.length() == 0) {
            	
            	super.processKeyEvent(e);
            	return;
            }
            
            if (checkFlag) {
            
            	// An Enter release on non-blank text moves focus to the add-printer comment field
            	// and is not passed on; the Enter press itself still reaches normal handling
            	// first.
            	if (e.getKeyCode() == KeyEvent.VK_ENTER &&
                	e.getID() == KeyEvent.KEY_RELEASED) {

                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    	parent.addPrinterListener.addPrinter.commentField.requestFocus();
                    }

                    return;

                }
            }
            super.processKeyEvent(e);
        }

    }
}
