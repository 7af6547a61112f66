import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JPanel;

// This class describes the behaviour of the "Help --> About Font Downloader"
// dialog. On execution it displays the dialog on the parent frame (i.e.
// FontDownloaderMainFrame.
//
class AboutListener extends AbstractAction {

    int WIDTH = 360;
    int HEIGHT = 220;
    JDialog aboutBox;
    FdlCanvas fdlCanvas;
    AboutMouseListener aml;
    Font largeFont = new Font("serif", Font.PLAIN, 24);
    Font mediumFont = new Font("sansserif", Font.PLAIN, 14);
    Font smallFont = new Font("sansserif", Font.PLAIN, 10);
    ResourceBundle bundle;

    /* Goes into the Resource Bundle can gets the message corresponding to key */
    public String getMessage(String key) {
        if (bundle == null) {
            try {
                // The bundle is loaded lazily on the first lookup and then reused; if it cannot be
                // found the whole application exits rather than running with no strings.
                bundle = ResourceBundle.getBundle("ResourceStrings");
            } catch (MissingResourceException e) {
                System.out.println("Could not load Resources");
                System.exit(0);
            }
        }
        String value = "";
        try {
            // A key that is absent leaves value as "", so the caller always gets a non-null
            // string.
            value = (String) bundle.getObject(key);
        } catch (MissingResourceException e) {
            System.out.println("Could not find " + key);
        }
        return value;
    }

    public AboutListener(FontDownloaderMainFrame parent) {
        // getMessage runs here, before any other field is used, so the bundle is loaded at
        // construction time.
        aboutBox = new JDialog(parent, getMessage("fontdownloadermainframe.about_font_downloader"), true);
        aboutBox.setSize(WIDTH, HEIGHT);
        aboutBox.setModal(true);
        aboutBox.setBackground(Color.white);
        // One listener instance is shared by the dialog, the panel and the canvas, so a click on
        // any of them hides the dialog.
        aml = new AboutMouseListener(this);
        aboutBox.addMouseListener(aml);
        fdlCanvas = new FdlCanvas();
        fdlCanvas.addMouseListener(aml);
        JPanel iconPanel = new JPanel();
        iconPanel.setBackground(Color.white);
        iconPanel.add(fdlCanvas);
        iconPanel.addMouseListener(aml);
        aboutBox.getContentPane().add(iconPanel);
        aboutBox.setResizable(false);
        // Only the canvas gets the key listener, so a key press dismisses the dialog only while
        // the canvas has keyboard focus.
        fdlCanvas.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // Dismiss this dialog whenever a key is pressed
                aboutBox.setVisible(false);
            }
        });
    }

    /*
     * Display the The "Help --> About Font Downloader" dialog on execution
     */
    public void actionPerformed(ActionEvent e) {
        // The dialog is modal, so this call blocks until a click or key press hides it again.
        aboutBox.setVisible(true);
    }

    static class AboutMouseListener extends MouseAdapter {
        private final AboutListener aboutListener;

        AboutMouseListener(AboutListener aboutListener) {
            this.aboutListener = aboutListener;
        }

        // Dismiss this dialog when any mouse key is clicked
        public void mouseClicked(MouseEvent e) {
            aboutListener.aboutBox.setVisible(false);
        }
    }
}
