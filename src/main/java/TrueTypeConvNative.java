/**
 * Reads the names of a TrueType font file in native code, so its library must be loaded first.
 */
public class TrueTypeConvNative {

    public TrueTypeConvNative() {
    }

    // Fills info with the PostScript name, full name, family, copyright, type and version.
    public native int parseInfo(String fontPath, String[] info);
}
