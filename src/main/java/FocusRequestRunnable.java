/**
 * When run, asks for keyboard focus on the dialog's Continue button, reached through the listener
 * that created it.
 */
class FocusRequestRunnable implements Runnable {

    final private ActivationFocusListener listener;

    FocusRequestRunnable (ActivationFocusListener listener) {
        this.listener
            =listener;
    }

    public void run () {
            listener.dialog.continueButton.requestFocus();
    }
}
