/*
 * Shows a modal dialog that lists the fontset names stored in the shared user defaults and
 * downloads the fonts of the selected fontsets to the printer described by prtProps. Download
 * starts DownloadThread, which reads each selected fontset's "fontset.<name>" array and splits its
 * fonts into readable and unavailable files. It lists any unavailable paths in a BadFontDialog,
 * then starts ProgressMonitorThread and a low-priority DownloadFontSetThread, which calls
 * prtProps.Download. The already_pressed and continueFlag fields, the two buttons and the progress
 * dialog pmd are shared state between these threads. Cancel puts the original fontset list back
 * and hides the dialog, and DownloadFontBundleDialogLayout places the label, list and buttons.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class DownloadFontBundle extends JDialog implements ListCallbackInt
{
    /**
     * Loaded on the first getMessage call and reused by every later lookup, including the layout's
     * button sizes.
     */
    ResourceBundle bundle;
    public BadFontDialog bfd;
    public FontDownloaderList fontsetList;
    public JButton downloadButton;
    public JButton cancelButton;
    public JLabel topLabel;

    /**
     * Looks up a key in the "ResourceStrings" bundle. A missing bundle ends the whole VM, but a
     * missing key is only logged and returns the empty string, so any caller that parses a number
     * from it then throws NumberFormatException.
     */
    public String getMessage(String key)
    {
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
            value = (String)bundle.getObject(key);
        } catch (MissingResourceException e) {
            System.out.println("Could not find " + key);
        }

        return value;
    }

    /**
     * Shared user defaults from the main frame: "FontsetList" holds the names shown in the list,
     * and each "fontset.<name>" key holds that fontset's DownloadProperties array.
     */
    UserDefaults ud = FontDownloaderMainFrame.userdefs;
    JScrollPane scrollPane;
    DownloadFontBundle downloadFontBundle;     // self reference
    DownloadFontListener downloadListener;
    public DefaultListModel defListModel;
    public Boolean downloadSync =  new Boolean( false );
    /**
     * Set from the bad-font dialog's answer and read by DownloadThread to decide whether to go on;
     * run() resets it to true after every press.
     */
    public Boolean continueFlag =  new Boolean( true );

    JFrame parentframe;
    String[] flist;
    Object[] initialFontsetList;
    PrinterProperties prtProps;
    boolean saveFlag;
    boolean editFlag;
    /**
     * Stops DownloadFontListener from starting a second DownloadThread; run() clears it once it
     * has started the download or given up, not when the download finishes.
     */
    boolean already_pressed = false;
    public int[] rowsSelected;

   /**
    * Read from resource strings at construction and used as the fixed dialog size, the layout's
    * preferred and minimum size, and the floor enforced on resize.
    */
   final  int  WIDTH;                  // Dialog as a whole
   final  int  HEIGHT;
   String      downloadStatusStr;
   final Dimension labelvpad = new Dimension(1,10);              // amount of vert space around label

   public ProgressMonitorDialog pmd;

   JPanel       compositePanel;             // Primary panel, holds list & buttons

    /**
     * The order matters here: the list, scroll pane, buttons and label must exist before
     * DownloadFontBundleDialogLayout is built, because its constructor adds them to the panel, and
     * the buttons must exist before addActions and the key registration.
     */
    public DownloadFontBundle(JFrame parentframe, PrinterProperties prtProps) {
        super(parentframe);

    // The resource values must be decimal integers, or the constructor throws.
    WIDTH = new Integer(getMessage("dimensions.downloadfontbundledialog_width")).intValue();
    HEIGHT = new Integer(getMessage("dimensions.downloadfontbundledialog_height")).intValue();
        this.setTitle(getMessage("downloadfontbundle.download_font_bundles"));
        this.parentframe = parentframe;
        this.prtProps = prtProps;
        this.setSize(WIDTH, HEIGHT);
        this.setModal(true);  // only user interaction with editor/download dialog window

        downloadFontBundle = this;  // reference to this object
        createFontSetList();

        fontsetList.setBackground(Color.white);
       scrollPane = new JScrollPane( fontsetList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );


        createControlButtons();

        // create label with top padding and a margin on the left
       topLabel = new JLabel(getMessage("downloadfontbundle.font_bundles_to_download"));

       compositePanel = new JPanel();
       compositePanel.setLayout(new DownloadFontBundleDialogLayout(compositePanel));

        // never let the dialog shrink below its fixed size
        addComponentListener( new ComponentAdapter() {
            // If either dimension drops below the fixed size, both snap back: a resize to WIDTH+50
            // by HEIGHT-10 also loses the extra width.
            public void componentResized( ComponentEvent e ) {
                JDialog dialog = (JDialog) e.getComponent();
                Dimension windim = dialog.getSize();

                if( windim.width < WIDTH || windim.height < HEIGHT )
                    setSize(WIDTH, HEIGHT);
                }
        } );

        getContentPane().add(compositePanel, BorderLayout.CENTER);


        // verify the download button is enabled or disabled properly
      if ( defListModel.getSize() > 0 ) {
            // Preselecting the first fontset gives Download something to act on; with an empty
            // list Download stays disabled.
            fontsetList.setSelectedIndex(0);
            if ( downloadButton != null )
                downloadButton.setEnabled(true);
      }
        else {
            if ( downloadButton != null )
                downloadButton.setEnabled(false);
        }

        Dimension parentsize = parentframe.getSize();

        // Puts the dialog's top-left corner at the parent's left edge, just below the parent's
        // bottom edge.
        this.setLocation( parentframe.getLocation().x, parentframe.getLocation().y + parentsize.height);

        fontsetList.validate();
        // Seeds the list's own selection record with the initial selection, which is index 0 or
        // nothing.
        fontsetList.rowsSelected = fontsetList.getSelectedIndices();
        addActions();

        // Escape cancels, Enter downloads
        FdlFocusManager fdlFocusMgr = (FdlFocusManager)FocusManager.getCurrentManager();
        // The cast requires the current FocusManager to be an FdlFocusManager. Registering with
        // this dialog as parent makes a key release inside it click the matching button.
        fdlFocusMgr.registerAction( KeyEvent.VK_ESCAPE, cancelButton, this );
        fdlFocusMgr.registerAction( KeyEvent.VK_ENTER,  downloadButton, this );

    RepaintManager repaintManager = RepaintManager.currentManager(getRootPane());
    if (! repaintManager.isDoubleBufferingEnabled()) {
        repaintManager.setDoubleBufferingEnabled(true);
    }
    this.addWindowListener(new WindowAdapter() {
        public void windowActivated(WindowEvent e) {
            // give the list the focus once the dialog is active
            Runnable forGettingFocus = new Runnable() {
                public void run() {
                    fontsetList.requestFocus();
                }
            };
            // invokeLater runs the focus request on the event thread after the activation event
            // has been handled.
            SwingUtilities.invokeLater(forGettingFocus);
        }
    });
    }

    /**
     * downloadFontBundle is already set when this runs, so the list gets this dialog as its
     * callback. If "FontsetList" is absent, the list starts empty and initialFontsetList stays
     * null, so Cancel then only removes the key.
     */
    void createFontSetList()
    {
        defListModel = new DefaultListModel();
        fontsetList = new FontDownloaderList( defListModel, downloadFontBundle );
        Object[] userFontsetList = ud.arrayForKey("FontsetList");

        if (userFontsetList != null) {
            for (int i = 0; i < userFontsetList.length; i++) {
                defListModel.add(i, userFontsetList[i]);
            }
            initialFontsetList = userFontsetList;   // used for restoration when cancel pressed
            return;
        }
    }

    void createControlButtons()
    {
        cancelButton = new JButton(getMessage("downloadfontsetdialog.cancel"));
        downloadButton = new JButton(getMessage("downloadfontsetdialog.download"));
    }

    public void setListSelections(int[] rowsSelected)
    {
        this.rowsSelected = rowsSelected;
    }

    public int[] getListSelections()
    {
        return rowsSelected;
    }

    /**
     * Wraps each path in a DownloadProperties with default settings and stores the array under
     * "fontset." plus the selected fontset's name. With nothing selected, the name is null and the
     * key becomes "fontset.null".
     */
    public void setFontList(String[] flist) {
        this.flist = flist;

        // store the font list under the name of the selected fontset
        String fontsetName = (String)fontsetList.getSelectedValue();
        DownloadProperties[] dpFontList = new DownloadProperties[flist.length];
        DownloadProperties dp;
        for (int i = 0; i < flist.length; ++i) {
            dp = new DownloadProperties();
            dp.fontpathstr = flist[i];
            dpFontList[i] = dp;
        }

        ud.add("fontset." + fontsetName, dpFontList);
    }

    void addActions() {
        // action to download the fonts of all of the selected fontsets

       if (downloadButton != null) {
            downloadListener = new DownloadFontListener(this);
            downloadButton.addActionListener( downloadListener );
        }

        // cancel restores the original fontset list and hides the dialog
        cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
                // Removing the key and adding the saved array back returns "FontsetList" to the
                // state it had when the dialog opened.
                ud.remove("FontsetList");
                if (initialFontsetList != null)
                    ud.add("FontsetList", initialFontsetList);

                downloadFontBundle.setVisible(false);
                }
        });
    }

    /**
     * Counts every row in the list's model, selected or not.
     */
    public int getListSize() {
       return fontsetList.getModel().getSize();
    }

   // listener for download button action
   static class DownloadFontListener extends AbstractAction  {

     private final DownloadFontBundle owner;

     DownloadFontListener(DownloadFontBundle owner)
     {
        this.owner = owner;
     }

     /**
      * Ignores presses while an earlier DownloadThread is still checking fonts. It runs the check
      * on a new thread, so the event thread is not blocked while files are tested and dialogs
      * wait.
      */
     public void actionPerformed(ActionEvent e)
     {
        if ( owner.already_pressed )  return;
        owner.already_pressed = true;
        // owner and downloadFontBundle are the same object, because the constructor sets that
        // field to this.
        new DownloadThread(owner, owner.downloadFontBundle).start();
     }
  }

    static class DownloadThread extends Thread
    {

      DownloadFontBundle fontDialog;
      private final DownloadFontBundle owner;

      public DownloadThread(DownloadFontBundle owner, DownloadFontBundle fsd )
      {
        this.owner = owner;
        this.fontDialog = fsd;
      }


      /**
       * Re-enables both buttons, restores the given rows as the selection with a black selection
       * background, and marks the list's download as complete.
       */
      void downloadComplete(int[] rowlist)
      {   fontDialog.downloadButton.setEnabled(true);
          fontDialog.cancelButton.setEnabled(true);
          owner.fontsetList.setSelectionBackground(Color.black);
          owner.fontsetList.setSelectedIndices(rowlist);
          //reset downloadCompleteFlag
          synchronized( fontDialog.fontsetList.downloadCompleteFlag ) {
          fontDialog.fontsetList.downloadCompleteFlag = new Boolean(true);
          }
      }

      /**
       * Goes through each selected fontset in selection order; a fontset with no stored array is
       * skipped. A path whose file exists and is readable goes to goodfonts as its
       * DownloadProperties, and any other path goes to badfonts as a string.
       */
      public void run()
      {
         Vector goodfonts = new Vector(0);
         Vector badfonts = new Vector(0);
         boolean unavailableFonts = false;
         int count;

         int[] selRows = owner.fontsetList.getSelectedIndices();

         int lenSelRows = selRows.length;
         count = 0;
         int badfontcount = 0;
         for (int num = 0; num < lenSelRows; ++num)
         {
            int n = selRows[num];

            String fontsetName = (String)owner.defListModel.getElementAt(n);
            Object[] list = owner.ud.arrayForKey("fontset." + fontsetName);
            if (list != null) {
                for (int i = 0; i < list.length; ++i)
                {
                  DownloadProperties dp = (DownloadProperties)list[i];
                  String pathname = dp.fontpathstr;
                  File fontfile = new File(pathname);
                      if ( !fontfile.exists() || !fontfile.canRead() ) {
                      unavailableFonts = true;
                      badfonts.addElement(pathname);
                      ++badfontcount;
                      }
                      else {
                        Object obj = list[i];  // DownloadProperties object
                        goodfonts.addElement(obj);
                        ++count;
                      }
                  }
            }// end of if list != null
        } //end of for loop

        // A font listed in two selected fontsets is copied twice, because only the bad paths are
        // de-duplicated.
        DownloadProperties[] dp = new DownloadProperties[count];

        for (int i = 0; i < count; ++i)
            dp[i] = (DownloadProperties)goodfonts.elementAt(i);

        String[] badFonts = new String[badfontcount];
        int counter = 0;
        boolean duplicate = false; //flag indicates if badfont found is a duplicate
        String name;
        int j;

        // Keeps the first copy of each repeated path: badfonts [a, b, a] gives badFonts [a, b,
        // null] with counter 2, and the copy below trims it to [a, b].
        for (int i = 0; i < badfontcount; ++i){
            name = (String)badfonts.elementAt(i);
            for ( j = 0; j < counter; ++j) {
              name = (String)badfonts.elementAt(i);
              if (name.equals(badFonts[j])) duplicate = true;
            }
            if ( !duplicate)
               badFonts[counter++] = name;
            else duplicate = false;
        }

        String[] newBadFonts = new String[counter];
          for (int k = 0; k < counter; ++k)
              newBadFonts[k] = badFonts[k];

        //  newBadFonts contains names of unavailable fonts within the fontset

        if ( unavailableFonts )
        {
            // Runs only when at least one path failed; continueFlag then takes the dialog's
            // answer.
            owner.bfd = new BadFontDialog(newBadFonts);
            owner.bfd.show();         // wait for response
            owner.continueFlag = owner.bfd.getValue();
        }

        // Nothing is downloaded when the user declines or when no font was readable. For example,
        // three missing paths give count 0, and the download is skipped even if the user chose to
        // continue.
        if ( owner.continueFlag && count != 0 ){

          //reset downloadCompleteFlag
          synchronized (  fontDialog.fontsetList.downloadCompleteFlag ) {
            fontDialog.fontsetList.downloadCompleteFlag = new Boolean(false);
          }

          // The buttons stay disabled while the download runs; DownloadFontSetThread re-enables
          // them when Download returns.
          fontDialog.downloadButton.setEnabled(false);
          fontDialog.cancelButton.setEnabled(false);
          // pmd is created before either thread starts, because both threads use it.
          owner.pmd = new ProgressMonitorDialog(owner.downloadFontBundle, owner.getMessage("downloadfontbundle.getting_download_properties_dot__dot__dot_"));
          owner.pmd.setTitle(owner.getMessage("downloadfontbundle.progress:_downloading_font_bundles"));
          new ProgressMonitorThread(owner).start();
          DownloadFontSetThread t = new DownloadFontSetThread(owner, fontDialog , dp);
          t.setPriority(Thread.MIN_PRIORITY + 2);
          t.start();

          synchronized ( fontDialog.fontsetList.downloadCompleteFlag ) {
            fontDialog.fontsetList.downloadCompleteFlag = new Boolean(true);
          }

      }

      // These are reset right after the download thread starts. A press during the download is
      // blocked by the disabled buttons, not by this flag.
      owner.continueFlag = new Boolean( true );  //reset download proceed flag
      owner.already_pressed = false;
      }    // end of run() method

    }
    // End of DownloadThread inner class

    // starts the progress monitor's thread and shows its dialog
    public static class ProgressMonitorThread extends Thread
    {

        private final DownloadFontBundle owner;

        public ProgressMonitorThread(DownloadFontBundle owner)
        {
            this.owner = owner;
        }

        /**
         * Runs pmd's own run() on a thread at maximum priority, then shows the progress dialog
         * from this thread.
         */
        public void run()
        {
            Thread t = new Thread(owner.pmd);
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
            owner.pmd.setVisible(true);
        }
    }
    //end of ProgressMonitorThread

   static class DownloadFontSetThread extends Thread
   {

     DownloadProperties[] dprops;
     DownloadFontBundle fontDialog;
     private final DownloadFontBundle owner;

     public DownloadFontSetThread(DownloadFontBundle owner, DownloadFontBundle fontDialog, DownloadProperties[] dp) {
         this.owner = owner;
         this.fontDialog = fontDialog;
        dprops = dp;
     }


     public void run() {
        owner.pmd.setMessageNL(owner.getMessage("downloadfontbundle.downloading_bundles_dot__dot__dot_"));

        // A numdisks of -1 makes it read all printer properties first. Any exception is swallowed,
        // so the download is still tried with whatever properties are set.
        if (fontDialog.prtProps.numdisks == -1) {
          owner.pmd.setMessageNL(owner.getMessage("downloadfontbundle.reading_printer_properties_dot"));
          try {
            fontDialog.prtProps.getAllProperties();
          } catch (Exception e) {}
        }

        fontDialog.prtProps.Download( fontDialog.prtProps.printerName, fontDialog.prtProps.exitserverpasswd, dprops, fontDialog.prtProps.parent.cmapfolder, owner.pmd);

        // After Download returns, it re-enables both buttons and calls setTrue() on the progress
        // dialog.
        fontDialog.downloadButton.setEnabled(true);
        fontDialog.cancelButton.setEnabled(true);
        owner.pmd.setTrue();
     }
   }    // End of inner class DownloadFontSetThread

    /**
     * Places the label at the top, the scrolling list below it, and Download then Cancel
     * right-aligned at the bottom. Both its preferred and minimum sizes are the fixed WIDTH by
     * HEIGHT.
     */
    public class DownloadFontBundleDialogLayout implements LayoutManager
    {
      JPanel panel;

      int panelWidth,            // as whole
          panelHeight,
          buttonX,
          buttonY,
          scrollPaneWidth,
          scrollPaneHeight;

       int labelHeight = 14,
           labelWidth;
      int top_padding = 12;

      /**
       * Button sizes are parsed from resource strings when the layout is built, so each must be a
       * decimal integer.
       */
      int buttonWidth = new Integer(getMessage("dimensions.okcancelbuttonwidth")).intValue();
      int buttonHeight = new Integer(getMessage("dimensions.okcancelbuttonheight")).intValue();

      int padding_left = 12;
      int horizontal_button_padding = 12;
      int vertical_button_padding = 10;
      int vertical_padding = 8;

      /**
       * Adds all four components itself, which is why addLayoutComponent and removeLayoutComponent
       * do nothing.
       */
      public DownloadFontBundleDialogLayout(Container c)
      {
        panel = (JPanel)c;
        panel.add(scrollPane);
        panel.add(cancelButton);
        panel.add(downloadButton);
        panel.add(topLabel);
      }

      public void addLayoutComponent(String name, Component comp) {}

      public void removeLayoutComponent(Component comp) {}

      public Dimension preferredLayoutSize(Container parent)
      { Dimension dim = new Dimension(0,0);
        dim.width = WIDTH;
        dim.height = HEIGHT;
        return dim;
      }

      public Dimension minimumLayoutSize(Container parent)
      { Dimension dim = new Dimension(0,0);
        dim.width = WIDTH;
        dim.height = HEIGHT;
        return dim;
      }

      /**
       * Example with a 400x300 panel and 80x25 buttons: the list is 376 wide and
       * 300-12-14-3-8-25-20 = 218 tall. buttonY is 12+218+14+3+8+10 = 265, so the buttons end 10
       * above the bottom. Download sits at x 400-12-172 = 216 and Cancel at 308, which ends 12
       * from the right edge.
       */
      public void layoutContainer(Container parent)
      { Dimension d = new Dimension();
        d = panel.getSize(d);
        panelWidth = d.width;
        panelHeight = d.height;

        scrollPaneWidth = panelWidth - (2 * padding_left);

        scrollPaneHeight  = panelHeight -
                            top_padding - labelHeight - 3 - vertical_padding -
                            buttonHeight - (2 * vertical_button_padding);
        labelWidth = panelWidth;

        topLabel.setBounds(padding_left, top_padding, labelWidth, labelHeight);

        scrollPane.setBounds(padding_left, top_padding + labelHeight + 4, scrollPaneWidth, scrollPaneHeight);

        buttonY = top_padding + scrollPaneHeight + labelHeight + 3 +
                  vertical_padding + vertical_button_padding;

        buttonX = panelWidth - padding_left - (2 * buttonWidth + horizontal_button_padding);

        downloadButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
        buttonX = buttonX + buttonWidth + horizontal_button_padding;
        cancelButton.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
      }
    }     // end of inner class

    /**
     * Both callbacks have empty bodies, so selection counts and double clicks trigger nothing in
     * this dialog.
     */
    public void SetSelectedCount(int selcount){}

    public void MouseDoubleClicked(){}
}
