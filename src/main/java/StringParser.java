/*
 * Loads user messages from the ResourceStrings bundle and parses text in which parentheses delimit
 * strings and square brackets delimit arrays. parseString calls getObject repeatedly; getObject
 * skips to the next opening delimiter and hands off to getString or getArray. All three advance
 * the shared position in pData, and their error messages come from getMessage.
 */
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

class StringParser
{
  /**
   * Loaded on the first getMessage call and kept for the rest of the run.
   */
  static ResourceBundle bundle;

  public static String getMessage(String key)
  {
    // protect against missing resource file
    if (bundle == null)
    {
      try
      {
        bundle = ResourceBundle.getBundle("ResourceStrings");
      }
      catch (MissingResourceException e)
      {
        System.out.println("Could not load the resource bundle.");
        // A missing bundle ends the whole process.
        System.exit(0);
      }
    }
    String value = "";

    try
    {
      value = (String)bundle.getObject(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key yields an empty string instead of an exception.
      System.out.println("Could not find " + key);
    }
    return value;
  }

  public static Object[] parseString(String s)
  {
    Vector res = new Vector();
    pData p = new pData(s);

    Object object;

    // Stops at the first null, so an unterminated or malformed item ends parsing and everything
    // after it is dropped.
    while ((object = getObject(p)) != null)
    {
      res.add(object);
    }

    return res.toArray();
  }

  static Object getObject(pData p)
  {
    char ch;

    while (p.pos < p.len)
    {
      switch (ch = p.chars[p.pos++])
      {
        // Start of a string
        case '(':
          return getString(p);

        // Start of an array
        case '[':
          return getArray(p);
      }
    }

    return null;
  }

  static String getString(pData p)
  {
    char ch;
    // Counts unmatched inner parentheses so nested pairs stay in the text; for example, (a(b)c)
    // yields a(b)c.
    int level = 0;
    StringBuffer sb = new StringBuffer();
    while (p.pos < p.len)
    {
      switch (ch = p.chars[p.pos++])
      {
        case '(':
          sb.append(ch);
          level++;
          break;

        case ')':
          if (level == 0) return sb.toString();
          sb.append(ch);
          level--;
          break;

        default:
          sb.append(ch);
      }
    }

    System.err.println(getMessage("printerproperties.error_-_unterminated_string"));
    return null;
  }

  static Object[] getArray(pData p)
  {
    char ch;
    Vector v = new Vector();

    while (p.pos < p.len)
    {
      switch (ch = p.chars[p.pos++])
      {
        case '(':
          v.add(getString(p));
          break;

        case '[':
          v.add(getArray(p));
          break;

        case ']':
          return v.toArray();

        default:
          // Whitespace and control characters between elements are skipped; for example, [(x)
          // [(y)]] gives an array holding x and a one-element array holding y.
          if (ch <= ' ') break;
          System.err.println(getMessage("printerproperties.error_-_unexpected_character_in_array:_'") + ch + "'");
          return null;
      }
    }

    System.err.println(getMessage("printerproperties.error_-_unterminated_array"));
    return null;
  }
}
