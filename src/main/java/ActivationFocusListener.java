/*
 * Each time the dialog window is activated, this queues a request for keyboard focus on the
 * dialog's Continue button, to run after the current event work.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

class ActivationFocusListener extends WindowAdapter {

    final BadFontDialog dialog;

    ActivationFocusListener (BadFontDialog dialog) {
        this.dialog=dialog;
    }

    public void windowActivated (WindowEvent e) {
        Runnable forGettingFocus = new FocusRequestRunnable(this);
        SwingUtilities.invokeLater(forGettingFocus);
    }
}
