/*
 * Holds the properties of one network PostScript printer and wraps the native routines that talk
 * to it. The native query and format calls return a string whose first character signals success.
 * A '+' is followed by a payload that StringParser turns into propsArray, and ArrayToProps unpacks
 * it into the fields. Any other first character is followed by a numeric error code, which
 * getErrorMessage maps to localized text stored in errorMsg. Localized text comes from the lazily
 * loaded ResourceStrings bundle through the static getMessage, which also resolves the status and
 * error message constants when the class initializes.
 */
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class PrinterProperties {

    /**
     * Shared by every instance and loaded on the first getMessage call; it is declared before the
     * message constants, so its null initializer runs before their lookups load the bundle.
     */
    static ResourceBundle bundle = null;

    /**
     * Returns the text for key, loading the bundle only once. If the bundle itself cannot be
     * found, it prints a notice and ends the whole process with status 0. A missing key only
     * prints the key and yields an empty string.
     */
    public static String getMessage(String key){
	if (bundle == null){
	    try {
		bundle = ResourceBundle.getBundle("ResourceStrings");
	    }
	    catch( MissingResourceException mre ) {
		System.out.println("Could not load the resource bundle.");
		System.exit(0);
	    }
	}
	String value ="";
	try {
	    value = (String) bundle.getObject(key);
	}
	catch( MissingResourceException mre ) {
	    System.out.println("Could not find "+key);
	}
	return value;
    }


    //-------------------------------------------
    // Instance variables to store printer properties
    String printerName, productinfo, psversion, pslanglvl; //postscript version and language level

    String truetype; //does printer supports truetype or not
    String type11Fonts; //does printer support type 11 fonts or not
    /**
     * Set only when a reply fails to parse: the driver-error prefix followed by the text for the
     * returned code.
     */
    String errorMsg;
    /**
     * Integers parsed from the property payload; the size getters divide them by 1024 for display.
     */
    int totalram, disksize, freedisk;
    String totalpages, freeram;
    String[] CIDFontArray, CMAPArray;

    //-------------------------------------------
    // Instance variables to store status message
    String statusStr;  //a status message from printer
    String exitserverpasswd; //exitserver pswd - default is 0
    int numdisks; //no of optional disks present

    FontInfo allFonts[]; //info abt all fonts downloaded on printer

    /**
     * Raw parsed payload; ArrayToProps reads its entries 0 through 13 by position.
     */
    Object []propsArray;
    int curr;

    // Constants for paper type
    public static String US_LETTER_PAPERSIZE_STR ="US Letter";
    public static String US_LEGAL_PAPERSIZE_STR ="US Legal";
    public static String A4_PAPERSIZE_STR ="A4";
    /**
     * Indices accepted by printSampleFont; any other value falls through to A4 there.
     */
    public static int US_LETTER_PAPERSIZE_INDEX =0;
    public static int US_LEGAL_PAPERSIZE_INDEX =1;
    public static int A4_PAPERSIZE_INDEX=2;

    public static int DEC_RADIX=0; // For printing ASCII numbers for the mapping table in .
    public static int HEX_RADIX=1; //	decimal and hex radix


    // Internal constants used by native code
    // String constants

    public final static int FTYPE_TRUETYPE		        = 0;
    public final static int FTYPE_TYPE1_ASCII		= 1;
    public final static int FTYPE_TYPE1_BIN		= 2;
    public final static int FTYPE_TYPE42		= 3;
    public final static int FTYPE_CID			= 4;
    public final static int FTYPE_CMAP			= 5;

    //------------------------------------------
    //strings used for displaying messages on the status bar

    FontDownloaderMainFrame parent;

    /**
     * Each constant is looked up when the class initializes, so an absent bundle ends the program
     * on first use of the class, and an absent key leaves an empty string.
     */
    public final static String s1 = getMessage("printerproperties.connecting_to_a_printer_dot_");

    public final static String s2  = getMessage("printerproperties.removing_from_ram:");

    public final static String s3  = getMessage("printerproperties.removing_from_the_disk:");

    public final static String s4  = getMessage("printerproperties.reading_properties_dot_");

    public final static String s5  = getMessage("printerproperties.resetting_dot_");

    public final static String s6  = getMessage("printerproperties.removing_a_cid_font:");

    public final static String s7  = getMessage("printerproperties.removing_a_cmap_file:");

    public final static String s8  = getMessage("printerproperties.updating_the_list_of_fonts_dot_");

    public final static String s9 = getMessage("printerproperties.converting_to_postscript_and_downlolading:_%s");

    public final static String s10 = getMessage("printerproperties.(file_%d_of_%d)");

    public final static String s11 = ".";

    public final static String s12 = getMessage("printerproperties.converting_to_cid_and_downlolading:_%s");

    public final static String s13  = getMessage("printerproperties.downloading:_%s");
    public final static String s14 = getMessage("printerproperties.downloading_cid:_%s");
    public final static String s15  = getMessage("printerproperties.downloading_cmap:_%s");

    //-------------------------------------------
    //error messages

    public final static String s16 = getMessage("printerproperties.error_creating_temporary_file");

    public final static String s17 = getMessage("printerproperties.error_#_%d_occured_new_line_");

    public final static String s18 = getMessage("printerproperties.error_converting_a_truetype_font_to_postscript_dot__error_code:_%d_dot__new_line_");

    public final static String s19 = getMessage("printerproperties.using_cmap:");

    public final static String s20 = getMessage("printerproperties.system_error_(cmaperror)_'%s';_file:_'%s',_line:_%d_dot__new_line_");

    public final static String s21 = getMessage("printerproperties.error_converting_a_truetype_font_to_cid_dot__error_code:_%d_(%s)_dot__new_line_");

    public final static String s22 = getMessage("printerproperties.'name'_or_'head'_table_is_missing");

    public final static String s23 = getMessage("printerproperties.truetype_font_does_not_have_a_postscript_name_defined_in_the_'name'_table");

    public final static String s24 = getMessage("printerproperties.cmap_file_does_not_define_any_mappings");

    public final static String s25 = getMessage("printerproperties.bogus_cmap_file");

    public final static String s26 = getMessage("printerproperties.truetype_'cmap'_file_could_not_be_used");

    public final static String s27 = getMessage("printerproperties.one_of_the_truetype_tables_is_too_big");

    public final static String s28 = getMessage("printerproperties.unknown_error");

    public final static String s29 = getMessage("printerproperties.no_error");

    //-----------------------------

    // Constructor
    public PrinterProperties(String printername, FontDownloaderMainFrame p)
    {

	printerName = printername;
	exitserverpasswd = "0";
	// Stays -1 until a successful parse replaces it with the disk count the printer reports.
	numdisks = -1;
	parent = p;

    } //end of constructor


    native int DownloadProgress();
    native String RemoveFonts(String printer, String pswd, FontInfo[] FontList, ProgressMonitorDialog pmd);
    native String RemoveCIDFiles(String printer, String pswd, String []FontList, ProgressMonitorDialog pmd);
    native String RemoveCMapFiles(String printer, String pswd, String []FontList, ProgressMonitorDialog pmd);

    native String ResetPrinter(String printer, String pswd, StatusBarPanel statusPanel);
    native String queryPrinterProps(String printer, StatusBarPanel s);

    native String Download(String printer, String pswd, DownloadProperties props[], String filenametoprint, ProgressMonitorDialog downloader);

    native String FormatDisk(String printer, String pswd);

    native String PrintSample(String printer, String fontname,  int radix, int pagewidth, int pageheight);

    native String PrintFontList(String printer);

    static native int GetFileType(String font);

    /**
     * Turns a native reply into a status. A leading '+' means success: the rest is parsed and
     * unpacked, and the method returns 0. Otherwise the text after the first character must be a
     * decimal error code. For example, the "-8" used for a null or empty reply gives code 8, the
     * internal-error text, and a return of -1.
     */
    int CheckAndParse(String s){
	String pStr = s;
	if ((s == null) || (s.length() == 0))
	    pStr = "-8"; //internal error

	if (pStr.charAt(0) == '+'){
	    propsArray = StringParser.parseString(pStr.substring(1));
	    ArrayToProps();
	    return 0;
	}
	else{
	    errorMsg = getMessage("printerproperties.tcp/ip_printer_driver_error:")+getErrorMessage ((Integer.valueOf( pStr.substring(1) ).intValue()));
	    return -1;
	}
    }

    /**
     * Unlike formatDisk, this returns the raw native reply without parsing it, replacing a null or
     * empty reply with "-8".
     */
    public String resetPrinter()
    {
        String s = ResetPrinter(printerName, exitserverpasswd, parent.statusPanel);

	if ((s == null) || (s.length()==0))
	    s = "-8"; // internal error
    	return s;
    }

    public void printFontList()
    {
        PrintFontList(printerName);
    }

    // Format the optional disk
    public int formatDisk()
    {
    	// Call native method for sending postscript commands to
	// format the disk
    	String s = FormatDisk(printerName, exitserverpasswd);

	// update properties info
	return CheckAndParse(s);
    }

    // Set download properties member variable
    public void setDownloadProperties(DownloadProperties downloadProps)
    {
        this.downloadProps = downloadProps;
    }

    // Call native print routine to print sample
    public void printSampleFont(String printer, String fontFileName, int radix, int papersizeIndex)
    {
	int width,height;

	// Sizes are PostScript points at 72 per inch: 612 x 792 is 8.5 x 11 inches, 612 x 1008 is 8.5
	// x 14, and 595 x 841 approximates A4's 210 x 297 mm.
	if (papersizeIndex ==US_LETTER_PAPERSIZE_INDEX) {
	    width = 612;
	    height = 792;
	}
	else if (papersizeIndex == US_LEGAL_PAPERSIZE_INDEX){
	    width = 612;
	    height = 1008;
	}
	else{ //A4
	    width = 595;
	    height = 841;
	}

        PrintSample(printer, fontFileName, radix, width, height);
    }



    /**
     * Yields null for anything that is not a String, so the entries that ArrayToProps passes to
     * Integer.parseInt must be decimal strings.
     */
    String StringCheckAndAssign(Object o){
	if (o instanceof String)
	    return (String)o;
	else
	    return null;
    }

    /**
     * Copies an Object[] of Strings into a String[]. A single non-String element, or a non-array
     * argument, makes the whole result null rather than a partial array.
     */
    String[] ArrayCheckAndAssign(Object o)
    {
	String[] ret;
	Object oo;
	if (o.getClass().isArray()){
	    int n = ((Object[])o).length;
	    ret = new String[n];
	    for(int i = 0; i < n; i++)   {
		oo = ((Object[])o)[i];
		if (oo instanceof String)
		    ret[i] = (String) oo;
		else //error! not of the expected type
		    return null;
	    }
	    return(ret);
	}
	return null;
    }


    /**
     * Each element must be a three-element array of strings: a name and two decimal integers
     * passed to the FontInfo constructor. Any element of another shape makes the method return
     * null, and a non-array argument also prints the invalid-list message.
     */
    FontInfo[] FontInfoCheckAndAssign(Object o){
    	int n;
	FontInfo [] ret;
	Object oo;
	Object nameStr;
	Object firstStr;
	Object secondStr;
    	if (o.getClass().isArray()){
	    n = ((Object[])o).length;
	    ret = new FontInfo[n];
	    for( int i = 0; i < n; i++) {
		oo = ((Object[])o)[i];
	        if (oo.getClass().isArray()){ //an array
		    if (((Object[])oo ).length == 3) { //has 3 items
		    	nameStr = ((Object[])oo )[0];
			firstStr = ((Object[])oo )[1];
			secondStr = ((Object[])oo )[2];
			if ((nameStr instanceof String) && (firstStr instanceof String) && (secondStr instanceof String))
			    ret[i] = new FontInfo((String)nameStr, Integer.parseInt((String)firstStr), Integer.parseInt((String)secondStr) );
			else //not right types
			    return null;
		    }
		    else //not 3 items
			return null;
		} //else not an array
		else
		    return null;
	    } //end for
	    return ret;
	}
	else {
	    System.err.println( getMessage("printerproperties.***_invalid_font_list_(4)"));
	    return null;
	}

    }

    /**
     * Unpacks propsArray by fixed position: 0 to 4 hold versions, product and font-support flags;
     * 5 total RAM; 6 free RAM; 7 disk count; 8 and 9 disk size and free space; 10 page count; 11
     * the font list; 12 and 13 the CID font and CMap names. It needs at least 14 entries, and
     * allFonts must come back non-null because it is sorted next.
     */
    void ArrayToProps(){

	psversion = StringCheckAndAssign(propsArray[0]);
	productinfo = StringCheckAndAssign(propsArray[1]);

	pslanglvl = StringCheckAndAssign(propsArray[2]);
	truetype = StringCheckAndAssign(propsArray[3]);
	type11Fonts = StringCheckAndAssign(propsArray[4]);
	totalram = Integer.parseInt(StringCheckAndAssign(propsArray[5]));
	freeram= StringCheckAndAssign(propsArray[6]);

	numdisks  = Integer.parseInt(StringCheckAndAssign(propsArray[7]));
	disksize = Integer.parseInt(StringCheckAndAssign(propsArray[8]));
	freedisk = Integer.parseInt(StringCheckAndAssign(propsArray[9]));

	totalpages = StringCheckAndAssign(propsArray[10]);
	allFonts = FontInfoCheckAndAssign(propsArray[11]);

	CIDFontArray = ArrayCheckAndAssign(propsArray[12]);
	CMAPArray = ArrayCheckAndAssign(propsArray[13]);

	Arrays.sort(allFonts, new FontInfoComparator() ); //sort all fonts

        // remove all but one symbol and ZapfDingbats font
	if (productinfo.compareTo("LaserWriter 8500") == 0)
	{
	    // traverse through allFonts and add to the vector only if:
	    // it is one of symbol or ZapfDingbats and we haven't seen them before
	    // else just add it
	    // then copy the vector back to allFonts

	   boolean zapfSeen = false;
	   boolean symbolSeen = false;
	   int n = allFonts.length;
	   Vector v = new Vector(n);
	   Object[] oo;

	   // Keeps every other font but only the first Symbol and the first ZapfDingbats in sorted
	   // order; for example, Courier, Symbol, Symbol, ZapfDingbats becomes Courier, Symbol,
	   // ZapfDingbats.
	   for (int i = 0; i < n; i++) {
		   if (allFonts[i].name.compareTo("Symbol") == 0) {
		      if (symbolSeen == false) { v.add(allFonts[i]); }
		      symbolSeen = true;
		   }
		  else if (allFonts[i].name.compareTo("ZapfDingbats") == 0) {
		      if (zapfSeen == false) { v.add(allFonts[i]); }
		      zapfSeen = true;
		   }
		  else {
		       v.add (allFonts[i]);
		   }
	   }
	   // Copied back element by element because Vector.toArray returns a plain Object[], which
	   // cannot be cast to FontInfo[].
	   oo = v.toArray();
	   allFonts = new FontInfo[oo.length];
	   for (int i = 0; i < oo.length; i++) {allFonts[i] = (FontInfo)(oo[i]); }
	}
    }


    /**
     * Runs the native query, which updates the status bar passed in, and turns a null or empty
     * reply into "-8" so that callers can read its first character.
     */
    String GetAllPropertiesPrim()
    {
        String s = queryPrinterProps(printerName, parent.statusPanel);

	if ((s==null) || (s.length()==0))
	    s = "-8"; //internal error

	return s;
    }

    /**
     * Follows the same protocol as CheckAndParse on a fresh native query: 0 means the fields now
     * hold the printer's values, and -1 means errorMsg explains the failure.
     */
    public int getAllProperties()
    {

        String s = GetAllPropertiesPrim();
	if (s.charAt(0) == '+'){
	    propsArray = StringParser.parseString(s.substring(1));
            ArrayToProps();
	    return 0;
	}
	else{

	    errorMsg = getMessage("printerproperties.tcp/ip_printer_driver_error:")+getErrorMessage ((Integer.valueOf( s.substring(1) ).intValue()));
	    return -1;
	}
    }

    /**
     * Parses a reply obtained elsewhere; unlike CheckAndParse it has no empty-string guard, so s
     * must hold at least one character.
     */
    public int getAllProperties(String s)
    {
	if (s.charAt(0) == '+'){
	    propsArray = StringParser.parseString(s.substring(1));
	    ArrayToProps();
	    return 0;
	}
	else {
	    errorMsg =getMessage("printerproperties.tcp/ip_printer_driver_error:") + getErrorMessage((Integer.valueOf(s.substring(1)).intValue()));
	    return -1;
	}
    }

    /**
     * Codes 1 to 8 map to specific connection and driver errors; any other code, including 0 or a
     * negative, gets the unknown-error text.
     */
    private static String getErrorMessage(int i)
    {
	switch (i) {
	case 1: return getMessage("printerproperties.printer_not_found");
	case 2: return getMessage("printerproperties.invalid_printer_name");
	case 3: return getMessage("printerproperties.could_not_connect_to_the_printer_(connection_timed_out_or_refused)");
	case 4: return getMessage("printerproperties.socket_error");
	case 5: return getMessage("printerproperties.error_writing_to_the_socket");
	case 6: return getMessage("printerproperties.attempt_to_write_more_data_after_eof_has_been_sent");
	case 7: return getMessage("printerproperties.error_reading_from_the_socket");
	case 8: return getMessage("printerproperties.internal_error");
	default: return getMessage("printerproperties.unknown_error");
	}
    }

    public String getExitServerPasswd()
    {
        return exitserverpasswd;
    }

    public void setExitServerPasswd(String passwd)
    {
    	// Set the exit server password
        exitserverpasswd = passwd;
    }

    public String getPrinterName()
    {
        return printerName;
    }

    public String getProductInfo()
    {
        return productinfo;
    }

    public String isTrueType()
    {
        return truetype;
    }


    public String getPSVersion()
    {
    	return psversion;
    }

    public String getPSLangLevel()
    {
    	return pslanglvl;
    }

    /**
     * Divides by 1024 once for KB, and again for MB when the first result exceeds 1024, truncating
     * each time. For example, 33554432 gives 32768 and then 32 with the MB suffix, while 1048576
     * gives exactly 1024 and stays in KB.
     */
    public String getTotalRam()
    {
    	int r = totalram/1024;

    	if (r>1024) {
	    return String.valueOf(r/1024) + getMessage("printerproperties.mb");
	}
	else {
	    return String.valueOf(r) + getMessage("printerproperties.kb");
	}
    }

    public String isType11Fonts()
    {
    	return type11Fonts;
    }

    public String getFreeRam()
    {
    	return freeram;
    }

    public int getNumDisks()
    {
    	return numdisks;
    }

    public String getFreeDisk()
    {
	// Divides once by 1024 and labels the result MB, truncating: 20480 shows as 20, and anything
	// under 1024 shows as 0.
	return String.valueOf(freedisk/1024) + getMessage("printerproperties.mb");

    }

    public String getDiskSize()
    {
	return String.valueOf(disksize/1024) + getMessage("printerproperties.mb");
    }

    public String getTotalPages()
    {
    	return totalpages;
    }

    // Always returns an empty status message
    public String getStatusMessage()
    {
    	return new String();
    }

    DownloadProperties downloadProps;

    public void close()
    {
    }

    public int getDownloadProgress()
    {
	return DownloadProgress();
    }


    /**
     * Static, so a font file can be classified without creating an instance or naming a printer.
     */
    public static int getFileType(String fontpath) {
	return GetFileType(fontpath);
    }

}
