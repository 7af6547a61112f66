import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/** Store of user settings, implemented via the Hashtable class. It can be
    written to and read from a plist-style text file or a serialized binary
    file. */
public class UserDefaults extends Hashtable {

	/**
	 * Loaded lazily by getMessage on first use; when the bundle is missing the whole program exits
	 * instead of running with no messages.
	 */
	static ResourceBundle bundle;

	public static String getMessage(String key) {
		if (bundle == null) {
			try {
				bundle = ResourceBundle.getBundle("ResourceStrings");
			} catch(MissingResourceException e) {
				System.out.println("Could not load Resources");
				System.exit(0);
			}
		}

		String value = "";
		try {
			// A missing key is only reported; the caller gets an empty string, never null.
			value = (String) bundle.getObject(key);
		} catch(MissingResourceException e) {
			System.out.println("Could not find " + key);
		}

		return value;
	}

	// Indentation state used when writing text files.
	private int indent = 0;
	/**
	 * Set while an array holds a non-empty dictionary, so the closing ')' or '}' goes on its own
	 * indented line; every array resets it to false before writing its elements.
	 */
	private boolean needExtraLine = false;

	// add() methods to simplify storing values in the Dictionary
	// and mainly to avoid needing to work with Double, Long and String objects
	// directly.
	public void add(String key, Object value) {
		put(key, value);
	}

	public void add(String key, Float f) {
		// Floats, integers, bytes and shorts are widened to Double or Long so that the typed
		// getters only need to test for Double and Long.
		Double value = new Double(f.floatValue());
		put(key, value);
	}

	public void add(String key, Integer i) {
		Long value = new Long(i.intValue());
		put(key, value);
	}

	public void add(String key, Byte b) {
		Long value = new Long(b.byteValue());
		put(key, value);
	}

	public void add(String key, Short s) {
		Long value = new Long(s.shortValue());
		put(key, value);
	}

	public void add(String key, Boolean b) {
		// Booleans are stored as "true"/"false" strings, so they come back through stringForKey,
		// not as Boolean.
		String value = b.toString();
		put(key, value);
	}

	public void add(String key, Object[] o) {
		// The caller's array is converted in place and stored itself, so later changes to that
		// array show up in the store.
		convertArray(o);
		put(key, o);
	}

	public void remove(String key) {
		super.remove(key);
	}

	// query routines
	public boolean searchForKey(String key) {
		return containsKey(key);
	}

	public String typeOfKey(String key) {
		// return the class name of an entry, or null if there is none.
		Object v = get(key);
		if (v != null)
			return v.getClass().getName();
		else
			return null;

	}

	public Object objectForKey(String key) {
		return get(key);
	}

	// Returns null if there is no such key or the entry is not an array.
	public Object[] arrayForKey(String key) {
		Object value = get(key);
		if (value != null) {
			if (value.getClass().isArray())
				return (Object[]) value;
		}
		return null;
	}

	public Dictionary dictForKey(String key) {
		Object value = get(key);
		if (value != null) {
			if (value instanceof Dictionary)
				return (Dictionary) value;
		}
		return null;
	}

	public Long longForKey(String key) {
		Object value = get(key);
		if (value != null) {
			if (value instanceof Long)
				return (Long) value;
		}
		return null;
	}

	public String stringForKey(String key) {
		Object value = get(key);
		if (value != null) {
			if (value instanceof String)
				return (String) value;
		}
		return null;
	}

	public Double doubleForKey(String key) {
		Object value = get(key);
		if (value != null) {
			if (value instanceof Double)
				return (Double) value;
			// A whole-valued Double read back from a text file is a Long.
			if (value instanceof Long)
				return new Double(((Long) value).doubleValue());
		}
		return null;
	}

	// all ...ForKey() routines return null if the entry does not exist

	public void saveToTextFile(String filename, boolean backup) {
		File file = new File(filename);
		if (file.exists()) {
			if (backup) {
				File bakFile = new File(filename + ".bak");
				// The result of renameTo is ignored; if the rename fails, the new FileOutputStream
				// overwrites the old file.
				file.renameTo(bakFile);
			} else {
				file.delete();
			}
		}
		try {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			writeDict(out, this);
			out.close();
		} catch(IOException e) {
			// Only the message is printed; the caller is not told that the save failed.
			System.err.println(getMessage("userdefaults.error_writing_to_file_'")
				+ file.toString() + "'.");
		}
	}

	public void saveToBinaryFile(String filename, boolean backup) {

		File file = new File(filename);
		if (file.exists()) {
			if (backup) {
				File bakFile = new File(filename + ".bak");
				file.renameTo(bakFile);
			} else {
				file.delete();
			}
		}

		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
				file));
			out.writeObject(this);
			out.flush();
			out.close();
		} catch(IOException e) {
			System.err.println(getMessage("userdefaults.error_writing_to_file_'")
				+ file.toString() + "'.");
		}
	}

	static UserDefaults readFromBinaryFile(String filename) {

		File file = new File(filename);
		UserDefaults userdefs;

		if (file.exists()) {

			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(
					file));
				// Returns null when the file is missing, unreadable, or holds an unknown class; a
				// stream holding another type throws ClassCastException instead.
				userdefs = (UserDefaults) in.readObject();
				in.close();
				return userdefs;

			} catch(IOException e) {
				System.err.println(getMessage(
					"userdefaults.error_reading_from_'") + file.toString() + "'.");
			} catch(ClassNotFoundException e) {
				System.err.println(getMessage(
					"userdefaults.file_is_corrupted:_'") + file.toString() + "'");
			}
		}

		return null;
	}

	static UserDefaults readFromTextFile(String filename) {
		// open the file, build it into a UserDefaults dictionary object

		File file = new File(filename);

		if (file.exists()) {
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				StreamTokenizer scanner = new StreamTokenizer(reader);
				// reset the syntax since plist isn't really a programming
				// language. :)
				scanner.commentChar('\'');
				scanner.commentChar('#');
				scanner.commentChar('!');
				// resetSyntax makes every character ordinary, which clears the three comment
				// characters just set, so '#', '!' and '\'' have no comment meaning when parsing.
				scanner.resetSyntax();

				// numbers and other stuff.
				scanner.parseNumbers();
				scanner.wordChars('A', 'Z');
				scanner.wordChars('_', '_');
				scanner.wordChars('a', 'z');
				scanner.wordChars('/', '/');
				// Every control character up to and including the space is whitespace, so tabs and
				// newlines only separate tokens.
				scanner.whitespaceChars(0, ' ');
				scanner.quoteChar('\"');
				scanner.ordinaryChar('(');
				scanner.ordinaryChar(')');
				scanner.ordinaryChar('{');
				scanner.ordinaryChar('}');
				scanner.ordinaryChar(';');
				scanner.ordinaryChar('=');

				// The top level may have its braces or leave them out; see parseDictionary.
				return parseDictionary(scanner, filename);

			} catch(IOException e) {
				System.err.println("Error opening file '" + filename + "'.");
			}
		}
		return null;
	}

	// recursively convert all Float, Integer, Boolean, etc. objects to
	// Doubles, Longs or Strings.
	private static void convertArray(Object[] o) {
		Object n;
		int l = o.length;
		if (l == 0)
			return;
		for (int i = 0; i < l; i++) {
			if (o[i] instanceof Float) {
				// The checks run in sequence on o[i], so a value already replaced is tested again;
				// Double, Long and String match none of the later checks.
				n = new Double(((Float) o[i]).floatValue());
				o[i] = n;
			}
			if (o[i] instanceof Integer) {
				n = new Long(((Integer) o[i]).intValue());
				o[i] = n;
			}
			if (o[i] instanceof Byte) {
				n = new Long(((Byte) o[i]).byteValue());
				o[i] = n;
			}
			if (o[i] instanceof Short) {
				n = new Long(((Short) o[i]).shortValue());
				o[i] = n;
			}
			if (o[i] instanceof Boolean) {
				n = new String(((Boolean) o[i]).toString());
				o[i] = n;
			}
			// Nested arrays are converted recursively; a primitive array such as int[] would fail
			// the cast to Object[]. A null element throws NullPointerException here.
			if (o[i].getClass().isArray())
				convertArray((Object[]) o[i]);
		}
	}

	private void nextLineAndIndent(PrintWriter out) {
		/* Insert a line break and indent to the current level: one TAB for
		each 8 columns of indentation, then the remaining columns as spaces.
		*/
		int j;
		out.println("");
		for (j = 0; j < indent / 8; j++)
			out.print("\t");
		// The remainder indent % 8 in spaces, e.g. indent 12 gives one tab and 4 spaces.
		for (j = 0; j < indent - ((indent / 8) * 8); j++)
			out.print(" ");
	}

	private void writeObject(PrintWriter out, Object value,
		boolean arrayElement) {
		if (value instanceof Dictionary) {
			boolean empty = ((Dictionary) value).isEmpty();
			// Only a non-empty dictionary inside an array goes on a new line; the first one in an
			// array adds 4 to indent, and the array's own close takes it away again.
			if (arrayElement & (!empty)) {
				if (!needExtraLine)
					indent += 4;
				nextLineAndIndent(out);
				needExtraLine = true;
			}
			out.print("{");
			if (!empty) {
				out.println("");
				indent += 4;
				writeDict(out, (Dictionary) value);
				indent -= 4;
			}
			if (needExtraLine)
				nextLineAndIndent(out);
			out.print("}");
		} else if (value.getClass().isArray()) {
			Object[] arrValue;
			boolean firstTime = true;
			out.print("(");
			arrValue = (Object[]) value;
			needExtraLine = false;
			for (int i = 0; i < arrValue.length; i++) {
				if (!firstTime)
					out.print(", ");
				else
					firstTime = false;

				writeObject(out, arrValue[i], true);
			}
			if (needExtraLine) {
				indent -= 4;
				nextLineAndIndent(out);
			}
			out.print(")");
		} else if (value instanceof Double) {
			// println, unlike the other cases, so a Double is followed by a line break before the
			// ';' or ',' that comes next. The tokenizer reads no exponent, so none is written.
			String dbl = value.toString();
			if (dbl.indexOf('E') >= 0)
				dbl = new java.math.BigDecimal(dbl).toPlainString();
			out.println(dbl);
		} else if (value instanceof Long) {
			out.print(((Long) value).longValue());
		} else if (value instanceof String) {
			String str = toPrintable((String) value);
			// A string that would otherwise read back as a number or a symbol, or that is empty,
			// is written quoted.
			if (quotesNeeded(str))
				str = "\"" + str + "\"";
			out.print(str);
		} else if (value instanceof DownloadProperties) {
			DownloadProperties dp = (DownloadProperties) value;
			out.print(dp);
		} else {
			System.err.println (getMessage("userdefaults.unrecognized_data_type:_`")
				+ value.getClass().getName() + "`" );
		}
	}

	// write the dictionary object to a text file.
	private void writeDict(PrintWriter out, Dictionary dict) {
		Object value;
		String key;
		Vector sortedKeys;
		int i;

		// Keys are sorted so that the same data always gives the same file; all keys must be
		// Strings, or the cast fails.
		sortedKeys = sortKeys(dict.keys());
		for (i = 0; i < sortedKeys.size(); i++) {
			key = toPrintable((String) sortedKeys.elementAt(i));
			value = dict.get(sortedKeys.elementAt(i));

			if (quotesNeeded(key))
				key = "\"" + key + "\"";

			int j;
			for (j = 0; j < indent / 8; j++)
				out.print("\t");
			for (j = 0; j < indent - ((indent / 8) * 8); j++)
				out.print(" ");
			out.print(key + " = ");
			writeObject(out, value, false);
			out.println(";");
		}
	}

	// select quotes only if it is needed.
	private static boolean quotesNeeded(String str) {
	char Ch;
	if (str.length() == 0)
		return true;
	for (int i = 0; i < str.length(); i++) {
		Ch = str.charAt(i);
		if (!(
			((Ch >= 'a') && (Ch <= 'z'))
			|| ((Ch >= 'A') && (Ch <= 'Z'))
			|| ((i > 0) && ((Ch >= '0') && (Ch <= '9')))
			|| Ch == '_'
			|| Ch == '/' ))
				return true;
	}
	return false;
	}

	// escape newlines, backslashes and double quotes, and convert non-printable characters up to 255
	// to their octal equivalents.
	private static String toPrintable(String str) {
		char Ch;
		StringBuffer tmp = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			Ch = str.charAt(i);
			if (Ch == '\n') {
				tmp.append("\\n");

			} else if (Ch == '\\') {
				tmp.append("\\\\");

			} else if (Ch == '\"') {
				tmp.append("\\\"");

			} else if (Ch < 32 || (Ch >= 127 && Ch < 256)) {

				// Characters below 32 or from 127 to 255 are written as three octal digits, e.g.
				// tab (9) becomes \011; the tokenizer reads no longer escape, so characters from
				// 256 up are written as they are, in UTF-8.
				String oct = Integer.toOctalString(Ch);

				tmp.append("\\");
				for (int j = 0; j < 3 - oct.length(); j++)
					tmp.append("0");
				tmp.append(oct);

			} else {
				tmp.append(Ch);
			}
		}
		return tmp.toString();
	}

	// Routines for alphabetizing the keys.

	// Retrieve and sort the keys from an Enumeration into a Vector.
	private static Vector sortKeys(Enumeration e) {
		Vector keys = new Vector();
		while (e.hasMoreElements())
			keys.addElement(e.nextElement());

		if (keys.size() > 0)
			quickSort(keys, 0, keys.size() - 1);
		return keys;
		}

	// private, recursive QuickSort algorithm.
	private static void quickSort(Vector v, int l, int r) {
		int i = l;
		int j = r;
		String tmp;
		// The middle element is the pivot; (l + r) >> 1 halves the sum, e.g. l=2, r=7 gives index
		// 4.
		String x = (String) v.elementAt((l + r) >> 1);
		do {
			while (x.compareTo((String) v.elementAt(i)) > 0)
				i++;
			while (x.compareTo((String) v.elementAt(j)) < 0)
				j--;

			if (i <= j) {
				tmp = (String) v.elementAt(i);
				v.setElementAt(v.elementAt(j), i++);
				v.setElementAt(tmp, j--);
			}
		} while (i <= j);
		if (l < j)
			quickSort(v, l, j);
		if (i < r)
			quickSort(v, i, r);
	}

	private static Object getValue(StreamTokenizer scanner, String filename) {
		// returns a token which might be an array, Hashtable or String.
		int token;
		Object ret = null;
		try {

			switch (token = scanner.nextToken()) {
				// word or string constant
				case StreamTokenizer.TT_WORD:
				case '\"':
					ret = scanner.sval;
					break;
				// number:
				case StreamTokenizer.TT_NUMBER:
					//check for whole number
					if (Math.round(scanner.nval) == scanner.nval) {
						Long longVal = new Long(Math.round(scanner.nval));
						ret = longVal;
					} else {
						Double dblVal = new Double(scanner.nval);
						ret = dblVal;
					}
					break;
				// array:
				case '(':
					Vector vector = new Vector();

					do {
						// An empty "()" makes this call see ')' and push it back, so it returns
						// null, nothing is added, and the loop then reads the ')'.
						Object obj = getValue(scanner, filename);

						if (obj != null) {
							vector.addElement(obj);
						}

						token = scanner.nextToken();
						if (token == ')') {
							Object arrVal[] = new Object[vector.size()];
							vector.copyInto(arrVal);
							ret = arrVal;
							// Breaks only out of the switch, ending this case with the finished
							// array.
							break;
						}
					} while (token == ',');

					// Reached only when an element is followed by neither ',' nor ')'.
					if (!(token == ')' || token == ',')) {
						System.err.println(filename + ": " + scanner.lineno() +
							" Error: ')' or ',' expected. Got: " + token + ".");
						return null;
					}
					break;

				// end of an array: leave it for the caller.
				case ')':
					scanner.pushBack();
					ret = null;
					break;

				// embedded dictionary:
				case '{':
					scanner.pushBack();
					UserDefaults dictValue = parseDictionary(scanner, filename);
					if (dictValue != null) {
						ret = dictValue;
						break;
					}
					return null;

				// something else:
				default:
					System.err.println(filename + ": " + scanner.lineno() +
						" Error: unrecognized token. Got: " + token + ".");
					ret = null;
					break;
				}
			}
		catch(IOException e) {
			System.err.println(filename + ": Error reading file.");
			ret = null;
		}

		return ret;
	}

	private static UserDefaults parseDictionary(StreamTokenizer scanner,
		String filename) {
		// parse in each pair and add it to the dictionary.
		String key;
		Object value;
		int token;
		UserDefaults dict = new UserDefaults();
		boolean needCloseBrace = false;

		try {
			token = scanner.nextToken();
			// An opening brace must later be matched by '}'; without one, the dictionary runs to
			// end of file.
			if (token == '{')
				needCloseBrace = true;
			else
				scanner.pushBack();
			while (true) {
				switch (token = scanner.nextToken()) {
					case StreamTokenizer.TT_EOF:
						if (needCloseBrace) {
							System.err.println(filename + ": " + scanner.lineno() +
								getMessage(
								"userdefaults.error:_'}'_expected_dot_"));
							return null;
						}
						return dict;
						// found a word or a string, get its value.
					case StreamTokenizer.TT_WORD:
					case '\"':
						key = scanner.sval;
						token = scanner.nextToken();
						// if there is no equals sign...
						if (token != '=') {
							System.err.println(filename + ": " + scanner.lineno() +
								getMessage(
								"userdefaults.error:_'_equals_'_expected_dot_"));
							return null;
						}
						// read the value
						value = getValue(scanner, filename);
						// Any bad value fails the whole parse, not just this entry.
						if (value == null)
							return null;
						else {
							// Every pair, including the last one before '}', must end with ';'.
							token = scanner.nextToken();
							if (token != ';') {
								System.err.println(filename + ": " + scanner.lineno() +
									getMessage(
									"userdefaults.error:_';'_expected_dot__got:")
									+ token + ".");
								return null;
							} else {
								// there was no problem reading key or value.
								// Add it to the Dictionary.
								dict.put(key, value);
								// now grab another pair or the closing
								// brace.
							}
						}
						break;
					case '}':
						if (!needCloseBrace) {
							System.err.println(filename + ": " + scanner.lineno() +
								getMessage(
								"userdefaults.error:_'}'_unexpected_dot_"));
							return null;
						}
						return dict;
					default:
						System.err.println(filename + ": " + scanner.lineno() +
							getMessage(
							"userdefaults.error:_string_expected_dot__got") + token +
							".");
						return null;
				}
			}

		}
		catch(IOException e) {
			System.err.println(filename + getMessage(
				"userdefaults.:_error_reading_file_dot_"));
		}
		return null;
	}

}
