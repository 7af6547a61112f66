/*
 * Shows a borderless single-line text field of fixed preferred width inside a zero-gap flow panel,
 * and filters keyboard input so the text can be viewed and scrolled with the arrow keys but not
 * edited. The constructor creates the field, strips its first-tier key bindings, lays the field
 * out and then attaches the key listener. setText passes new text straight to the field.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class PropertiesTextPanel extends JPanel {

    public FixedTextField textf;
    int textWidth;
    int mywidth;


    public PropertiesTextPanel(int width) {
        mywidth = width;
        // The field is 50 pixels narrower than the requested width and the panel is 20 narrower;
        // for example, width 300 gives a 250-pixel field in a 280 by 20 panel.
        textWidth = width - 50;
        textf = new FixedTextField(this, "         ", textWidth);
        // resetKeyboardActions drops the field's first-tier input map and action map bindings, so
        // editing no longer goes through key bindings and only the listener below decides which
        // keys act.
        textf.resetKeyboardActions();
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(0);
        setLayout(flowLayout);
        setSize(width - 20, 20);
        setVisible(true);
        add(textf);

        addActions();
    }

    public void setText(String text) {
        textf.setText(text);
    }

    // Only the left and right arrow keys reach the field; every other key is swallowed.
    void addActions() {
        textf.addKeyListener(new KeyAdapter() {

            // Consuming the press stops JTextField from acting on it, which blocks Backspace,
            // Delete and similar keys; arrow presses are left alone so they still move the caret.
            public void keyPressed(KeyEvent evt) {
                int code = evt.getKeyCode();
                if (code == KeyEvent.VK_RIGHT) {
                    return;
                } else if (code == KeyEvent.VK_LEFT) {
                    return;
                } else if (code == KeyEvent.VK_KP_RIGHT) {
                    return;
                } else if (code == KeyEvent.VK_KP_LEFT) {
                    return;
                } else {
                    evt.consume();
                }
            }

            // For key-typed events getKeyCode returns VK_UNDEFINED, so this branch always consumes
            // them and no character is ever inserted.
            public void keyTyped(KeyEvent evt) {
                int code = evt.getKeyCode();
                if (code == KeyEvent.VK_RIGHT) {
                    return;
                } else if (code == KeyEvent.VK_LEFT) {
                    return;
                } else if (code == KeyEvent.VK_KP_RIGHT) {
                    return;
                } else if (code == KeyEvent.VK_KP_LEFT) {
                    return;
                } else {
                    evt.consume();
                }
            }

            public void keyReleased(KeyEvent evt) {
                int code = evt.getKeyCode();
                if (code == KeyEvent.VK_RIGHT) {
                    return;
                } else if (code == KeyEvent.VK_LEFT) {
                    return;
                } else if (code == KeyEvent.VK_KP_RIGHT) {
                    return;
                } else if (code == KeyEvent.VK_KP_LEFT) {
                    return;
                } else {
                    evt.consume();
                }
            }
        });
    }

    static class FixedTextField extends JTextField {

        int textLen;
        private final PropertiesTextPanel panel;

        public FixedTextField(PropertiesTextPanel panel, String text, int widthX) {
            super(text);
            this.panel = panel;
            textLen = widthX;
            setFont(FontDownloaderMainFrame.defaultFont);
            setBorder(null);
            setOpaque(true);
        }

        /**
         * Width is pinned to the value given at construction while height still follows the font,
         * so FlowLayout sizes the field independently of its text length.
         */
        public Dimension getPreferredSize() {
            return new Dimension(textLen, super.getPreferredSize().height);
        }
    }
}
