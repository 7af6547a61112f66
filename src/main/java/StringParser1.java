/*
 * Parses the same parenthesis and bracket notation as StringParser, with the same top-level loop
 * and array rules, but strings do not nest: the first unescaped closing parenthesis ends them.
 * Malformed input returns null without printing anything, and a null from getObject ends
 * parseString.
 */
import java.util.Vector;

/** ********************************************************************
 *
 * Contains methods for parsing array strings; a backslash escapes
 * the next character inside a string.
 *
 ********************************************************************** */
class StringParser1 {

    public static Object[] parseString(String s) {
        Vector res = new Vector();
        pData p = new pData(s);

        Object object;

        while ((object = getObject(p)) != null) {
            res.add(object);
        }

        return res.toArray();
    }

    static Object getObject(pData p) {
        char ch;

        while (p.pos < p.len) {
            switch (ch = p.chars[p.pos++]) {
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

    static String getString(pData p) {
        char ch;
        StringBuffer sb = new StringBuffer();
        // Set by a lone backslash and cleared by the next character, so it affects exactly one
        // following character.
        boolean escaped = false;

        while (p.pos < p.len) {
            switch (ch = p.chars[p.pos++]) {
                // An unescaped opening parenthesis is plain text and does not nest, so (a(b)c)
                // yields a(b and leaves c) unread. An escaped one loses its backslash.
                case '(':
                    if (escaped) {
                        escaped = false;
                    }
                    sb.append(ch);
                    break;

                case ')':
                    if (!escaped) {
                        return sb.toString();
                    }
                    escaped = false;
                    sb.append(ch);
                    break;

                // Two backslashes produce one; a single backslash only sets the escape flag.
                case '\\':
                    if (escaped) {
                        escaped = false;
                        sb.append(ch);
                    } else {
                        escaped = true;
                    }
                    break;

                default:
                    // Before any other character the backslash is kept; for example, \n inside a
                    // string stays as a backslash followed by n.
                    if (escaped) {
                        escaped = false;
                        sb.append('\\');
                    }
                    sb.append(ch);
            }
        }

        // Reached when input ends inside a string, including right after a trailing backslash.
        return null;
    }

    static Object[] getArray(pData p) {
        char ch;
        Vector v = new Vector();

        while (p.pos < p.len) {
            switch (ch = p.chars[p.pos++]) {
                case '(':
                    v.add(getString(p));
                    break;

                case '[':
                    v.add(getArray(p));
                    break;

                case ']':
                    return v.toArray();

                default:
                    // Whitespace between elements is skipped; any other stray character makes the
                    // whole array null.
                    if (ch <= ' ') {
                        break;
                    }
                    return null;
            }
        }

        return null;
    }
}
