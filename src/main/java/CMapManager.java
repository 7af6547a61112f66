/*
 * This class is used to retrieve the CMaps available on the system.
 */
public class CMapManager {


    /**
     * Directory handed to the native lookups. The instance methods search only this path.
     */
    String path;

    public CMapManager(String path){
        this.path = path;
    }

    /*
     * This is the first native method used to get the CMap names.
     */
    native static String[] GetCMapsPrim(String path);

    /*
     * This is the second native method used to get CMap's.  It is essentially the same as the previous one, except it will
     * return the filenames of the CMap's instead of the CMap's name entries.
     */
    native static String[]  GetCMapFilesPrim(String path);

    native static String GetEnvCMapPath();

    public static native boolean isCMap(String filename);

    public static native String GetCMapName(String filename);


    /**
     * Returns the native result unchanged, with no filtering or copying here.
     */
    public String[] GetSystemCMapNames(){
        return GetCMapsPrim(path);
    }
    public String[] GetSystemCMapFiles(){
        return GetCMapFilesPrim(path);
    }

}
