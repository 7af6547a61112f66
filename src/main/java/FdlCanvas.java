/*
 * Paints a fixed 350 by 180 canvas. It first draws the image "fdl_about.gif" from the main frame's
 * ICON_HOME, stretched to fill the canvas. It then draws the version, build number and compile
 * date at fixed positions, using labels from the resource bundle and values from fdlVersion.
 */
import java.awt.Canvas;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Canvas that draws the about dialog's image and version information.
 */
class FdlCanvas extends Canvas {

  int  WIDTH = 350,
       HEIGHT = 180,
       ICON_WIDTH = 350,
       ICON_HEIGHT = 180;

  Font smallFont = new Font("sansserif", Font.PLAIN, 10 );

  ResourceBundle bundle;

  public FdlCanvas() {
    this.setSize(WIDTH,HEIGHT);
  }

    /* Returns a string in the default locale */
    public String getMessage(String key)
    {
        // The bundle is loaded once and reused. If it cannot be loaded, the whole VM exits; a
        // missing key is logged and gives the empty string.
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
     * Builds the three text lines and reloads the icon on every repaint. A missing image is
     * skipped, and the text is still drawn over the blank canvas.
     */
    public void paint(Graphics g) {
      String  version = getMessage("fontdownloadermainframe.version") + " " +
                        getMessage ("fontdownloadermainframe.fdl_version"),
            buildNum = getMessage("fontdownloadermainframe.build") + " " +
                       fdlVersion.build(),
            date = getMessage("fontdownloadermainframe.compiled") + " " +
                   fdlVersion.date();
      String iconpath = FontDownloaderMainFrame.ICON_HOME + "fdl_about.gif";
      ImageIcon fdlicon = new ImageIcon(iconpath);

      if (fdlicon != null) {
         Image img = fdlicon.getImage();
         if ( img != null ) {
            g.drawImage(img, 0, 0, ICON_WIDTH, ICON_HEIGHT, this);
         }
      }

   g.drawString( version, 103, 77 );
   g.drawString( buildNum, 185, 144 );
   g.drawString( date, 185, 159 );
  }//end of method

}
