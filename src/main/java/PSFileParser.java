/**
 * All parsing is done in native code, so its library must be loaded first.
 */
public class PSFileParser {

  public PSFileParser(){
  }

  // Parse a PostScript file.
  public native int parseFile(String filename, String parms[]);

  // Parse a file to look for CID based fonts.
  public static native int parseCID(String filename, String parms[]);

  // Parse a CMap file.
  public  static native int parseCMap(String cmapFile, String parms[]);
}
