/*
 * Builds a sorted array of translation records from a string returned by native code. Constructors
 * and SetPath store the path in the static curPath, shared by every instance, and also pass it to
 * the native setpath. getType42Translations reads each parsed entry as two numbers and four names,
 * then sorts the records with TranslationComparator.
 */
import java.util.Arrays;
import java.util.Comparator;

public class XlatManager
{
    public class Translation
    {
      public int src;
      public int dst;
      public String srcNameShort;
      public String dstNameShort;
      public String srcNameLong;
      public String dstNameLong;
      public Translation() {}
      public Translation(int s, int d, String sns, String dns,
                 String snl, String dnl)
      { src=s; dst=d; srcNameShort=sns; dstNameShort=dns;
      srcNameLong=snl; dstNameLong=dnl;
      }
    }

    class TranslationComparator implements Comparator
    {
        // translations with source 1100 sort first, the rest by short source name.
        public int compare(Object l,Object r)
        {
            if(((Translation)l).src==1100)
            {
                if(((Translation)r).src==1100)
                {
                    return 0;
                }
                else
                {
                    return -1;
                }
            }
            else if(((Translation)r).src==1100)
            {
                return 1;
            }
            else
                return ((Translation)l).srcNameShort.
                           compareTo(((Translation)r).srcNameShort) ;
        }
    }


    static native void setpath(String Path);
    static native String getXStr();


    Translation[] getType42Translations()
    {
        
        // Element 0 of the parsed result must be an array of arrays, each holding at least six
        // strings, or a cast or index fails.
        Object[]s = (Object[])StringParser1.parseString(getXStr())[0];
        Translation[] res = new Translation[s.length];
        for(int i=0;i<s.length;i++)
        {
            // Integer.parseInt throws NumberFormatException if a field is not a decimal integer.
            int s0 = Integer.parseInt (
                 (String)((Object[])(s[i]))[0]);
            int d0 = Integer.parseInt(
                 (String)((Object[])(s[i]))[1]);
            String s1 = (String)((Object[])(s[i]))[2];
            String d1 = (String)((Object[])(s[i]))[3];
            String s2 = (String)((Object[])(s[i]))[4];
            String d2 = (String)((Object[])(s[i]))[5];
            res[i] = new Translation(s0,d0,s1,d1,s2,d2);
        }
    
        // Arrays.sort on objects is stable, so records with source 1100 stay in parsed order ahead
        // of the rest.
        Arrays.sort(res,new TranslationComparator());
        return res;
     }


    public XlatManager () { curPath=""; setpath(""); }
    public XlatManager (String Path) { curPath=Path; setpath(Path); }
    /**
     * Returns null until an instance has been constructed, since curPath has no initializer.
     */
    public static String GetPath () { return curPath; }
    public void SetPath (String path) { curPath = path; setpath(path); };

    public static native String GetPlatformDefaultPath();

    static String curPath;


}
