/*
 * Builds a status bar with a sunken text area on the left that takes all spare width and a sunken
 * progress bar on the right kept at its preferred width. Both components are placed with one
 * GridBagConstraints object that is changed between the two setConstraints calls; this works
 * because GridBagLayout copies the constraints when they are set. displayStatus swaps the message,
 * and setMinMaxValue and getProgressBar give access to the bar.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class StatusBarPanel extends JPanel {

    JLabel statusText;
    JProgressBar progressBar;

    public StatusBarPanel() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // constraints common to all components

        gbc.gridx = 0;  // start at left margin
        gbc.gridy = 0;
        gbc.weightx = 1d;
        gbc.weighty = 0d;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;


        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        textPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

        // The blank text gives the label a nonzero starting width and height before any status is
        // shown.
        statusText = new JLabel("                                     ", SwingConstants.LEFT);
        // Rigid areas add 4 pixels above and below the label inside the vertical box.
        textPanel.add(Box.createRigidArea(new Dimension(1, 4)));
        textPanel.add(statusText);
        statusText.validate();
        textPanel.add(Box.createRigidArea(new Dimension(1, 4)));

        gbl.setConstraints(textPanel, gbc);
        add(textPanel);
        textPanel.validate();


        JPanel barPanel = new JPanel();
        barPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

        progressBar = new JProgressBar();
        progressBar.setBorderPainted(false);
        progressBar.setForeground(Color.blue);

        barPanel.add(progressBar);

        // for last column, set weight to 0 and REMAINDER
        //  this allocates the space required for the column
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0d;
        gbc.weighty = 0d;
        // gridx 3 places the bar after the text panel's cells 0 and 1, and with weightx 0 the bar
        // gets none of the extra width when the window widens.
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbl.setConstraints(barPanel, gbc);

        add(barPanel);

    }

    public void displayStatus(String status) {
        statusText.invalidate();
        statusText.setText(status);
        // The label's grandparent is this panel (label, then textPanel, then StatusBarPanel), so
        // validating it lays out both cells again for the new text length.
        statusText.getParent().getParent().validate();
    }

    public void setMinMaxValue(int min, int max) {
        progressBar.setMinimum(min);
        progressBar.setMaximum(max);
    }

    public JProgressBar getProgressBar() {
        return this.progressBar;
    }
}// end StatusBarPanel class
