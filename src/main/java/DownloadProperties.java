/*
 * Holds one font's download settings as a serializable record: the file path, encoding,
 * destination, CMap choice, conversion mode and PostScript name. Its constants give the allowed
 * destination, conversion and CMap-state codes. toString writes the fields as a quoted,
 * semicolon-separated line, and decode builds an object back from a semicolon-separated string.
 */
import java.io.Serializable;
import java.util.StringTokenizer;

/*
  Holds the download settings of one font,
  kept for persistent storage.
*/

public class DownloadProperties implements Serializable
{
   public static final int DEST_RAM       = 1;
   public static final int DEST_DISK      = 2;
   public static final int DEST_DISK_OR_RAM = 3;
   public static final int CONV_AUTOMATIC = 0;
   public static final int CONV_TYPE42    = 1;
   public static final int CONV_CID       = 2;

   public static final int CMAP_STATE_NOTSELECTED = 0;
   public static final int CMAP_STATE_CUSTOM = 1;
   public static final int CMAP_STATE_STANDARD = 2;

   public String fontpathstr;           // full path name of font to download
   public int encodingID = 1100;
   public int destination = DEST_RAM;
   public int includeCMap = 0;          // do not include CMap
   public int filetype = -1;            // unknown file type at this point
   public String cmapfile = "";
   public int conversion = CONV_AUTOMATIC; // default
   public int cmapstate = CMAP_STATE_NOTSELECTED;
   public String cmapname  = "";            // valid if custom CMap file specified
   public String psname = "";

   /**
    * Expects nine fields in this order: path, encodingID, destination, includeCMap, cmapfile,
    * conversion, cmapstate, cmapname, psname. Numeric fields are trimmed and parsed by
    * Integer.decode. A bad includeCMap falls back to 0, but a missing token throws
    * NoSuchElementException. StringTokenizer skips empty tokens, so an empty field shifts every
    * later field.
    */
   public static DownloadProperties decode(String str)
   {
      StringTokenizer tok = new StringTokenizer(str, ";");
      DownloadProperties dp = new DownloadProperties();
      dp.fontpathstr = tok.nextToken();

      dp.encodingID =  Integer.decode(tok.nextToken().trim()).intValue();
      dp.destination =  Integer.decode(tok.nextToken().trim()).intValue();
      try {
         dp.includeCMap =  Integer.decode(tok.nextToken().trim()).intValue();
   }
      catch (Exception e) { dp.includeCMap  =  CMAP_STATE_NOTSELECTED; }
      dp.cmapfile = tok.nextToken();
      dp.conversion =  Integer.decode(tok.nextToken().trim()).intValue();
      dp.cmapstate =   Integer.decode(tok.nextToken().trim()).intValue();
      dp.cmapname = tok.nextToken();
      dp.psname = tok.nextToken();
      return dp;
   }



   /**
    * With path "/f/a.ttf" and default values the result is "\"/f/a.ttf; 1100; 1; 0; ; 0; 0; ; \"".
    * Each "; " separator leaves a leading space on the next field.
    */
   public String toString()
   {
      String outstr = new String("\"" + fontpathstr);
      outstr += ("; " + encodingID);
      outstr += ("; " + destination);
      outstr += ("; " + includeCMap);
      outstr += ("; " + cmapfile);
      outstr += ("; " + conversion);
      outstr += ("; "+ cmapstate);
      outstr += ("; " + cmapname);
      outstr += ("; " + psname);
      outstr += ("\"");

      return outstr;
   }
}
