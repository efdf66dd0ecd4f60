package net.quaritor.mobicontrol.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * <p>
 * Unescapes <code>String</code>s for Java.
 * </p>
 * 
 * <p>
 * Currently unescapes Java strings.
 * </p>
 * 
 * <p>
 * #ThreadSafe#
 * </p>
 */
public final class StringEscapeUtils {


	private StringEscapeUtils() {}

	/**
	 * <p>
	 * Unescapes any Java literals found in the <code>String</code>. For example, it will turn a sequence of
	 * <code>'\'</code> and <code>'n'</code> into a newline character, unless the <code>'\'</code> is preceded
	 * by another <code>'\'</code>.
	 * </p>
	 * 
	 * @param writer
	 *            <code>Writer</code> used to output unescaped characters
	 * @param str
	 *            the <code>String</code> to unescape, may be null
	 * @throws IllegalArgumentException
	 *             if the Writer is <code>null</code>
	 * @throws IOException
	 *             if error occurs on underlying Writer
	 */
	public static void unescapeJava(Writer writer, String str) throws IOException {
		if (writer == null) {
			throw new IllegalArgumentException("The Writer must not be null");
		}
		if (str == null) {
			return;
		}
		int sz = str.length();
		StringBuilder unicode = new StringBuilder(4);
		boolean hadSlash = false;
		boolean inUnicode = false;
		for (int i = 0; i < sz; i++) {
			char ch = str.charAt(i);
			if (inUnicode) {
				// if in unicode, then we're reading unicode
				// values in somehow
				unicode.append(ch);
				if (unicode.length() == 4) {
					// unicode now contains the four hex digits
					// which represents our unicode character
					try {
						int value = Integer.parseInt(unicode.toString(), 16);
						writer.write((char) value);
						unicode.setLength(0);
						inUnicode = false;
						hadSlash = false;
					} catch (NumberFormatException nfe) {
						throw new IOException("Unable to parse unicode value: " + unicode, nfe);
					}
				}
				continue;
			}
			if (hadSlash) {
				hadSlash = false;
				if (ch == 'u') {
					inUnicode = true;
				} else {
					// Unknown escapes yield the char itself, so "\q" -> "q" and "\0" -> "0"; octal
					// escapes are not decoded.
					writer.write(getSpecialChar(ch));
				}
				continue;
			}
			// "\\\\n" (two backslashes, then n) yields a backslash followed by 'n', not a newline.
			if (ch == '\\') {
				hadSlash = true;
				continue;
			}
			writer.write(ch);
		}
		// A lone backslash at the very end is kept as written.
		if (hadSlash) {
			writer.write('\\');
		}
	}

	/**
	 * <p>
	 * Unescapes any Java literals found in the <code>String</code>. For example, it will turn a sequence of
	 * <code>'\'</code> and <code>'n'</code> into a newline character, unless the <code>'\'</code> is preceded
	 * by another <code>'\'</code>.
	 * </p>
	 * 
	 * @param str
	 *            the <code>String</code> to unescape, may be null
	 * @throws IOException
	 *             if error occurs on underlying Writer
	 */
	public static String unescapeJava(String str) throws IOException {
		// A null input yields "" because the writer overload returns without writing.
		StringWriter out = new StringWriter();
		unescapeJava(out, str);
		return out.toString();
	}
	/**
	 * Maps the char after a backslash; quotes, backslash and unlisted chars come back unchanged.
	 */
	private static char getSpecialChar(char ch) {
		switch (ch) {
			case 'n':
				return '\n';
			case 'r':
				return '\r';
			case 't':
				return '\t';
			case '\\':
			case '\'':
			case '"':
				return ch;
			case 'f':
				return '\f';
			case 'b':
				return '\b';
		}
		return ch;
	}

}
