package net.quaritor.mobicontrol.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;

import java.nio.charset.StandardCharsets;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for closing, copying and reading streams and files; the private constructor keeps
 * the class from being instantiated.
 */
public final class IOUtils {

	public static final String UTF_8 = "UTF-8";
	public static final String UTF_16_BE = "UTF-16BE";
	public static final String UTF_16_LE = "UTF-16LE";

	public static final int BUFFER_SIZE = 8192;
	private static final int BUFFER_SIZE_SMALL = 1024;
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	/**
	 * This is compared with the first decoded char, so it matches a U+FEFF byte order mark in
	 * whatever encoding the reader was built with.
	 */
	private static final char UTF_8_PREFIX = 0xFEFF;

	private static final Logger LOGGER = LoggerFactory.getLogger(IOUtils.class);

	private IOUtils() {
	}

	/**
	 * Makes a safe attempt to close {@code closeable} (with null check and swallowing exceptions)
	 * @param closeable the closeable to close - can be null
	 */
	public static void closeQuietly(final Closeable closeable) {
		// A close failure is logged and not rethrown, so a call in a finally block cannot replace
		// an exception already in flight.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LOGGER.error("Trying to close opened stream.", e);
			}
		}
	}

	/**
	 * Makes a safe attempt to close {@code socket} (with null check and swallowing exceptions)
	 * @param socket the socket to close - can be null
	 */
	public static void closeSocketQuietly(final Socket socket){
		if (socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				LOGGER.error("Trying to close opened stream.", e);
			}
		}
	}

	/**
	 * Copies data from {@code inStream} into {@code writer} using a buffer of {@link #BUFFER_SIZE} characters.
	 * @param inStream to read
	 * @param writer to write
	 * @return the number of characters copied.
	 * @throws IOException in case of problems.
	 */
	public static long copy(InputStream inStream, Writer writer) throws IOException {
		// This uses the platform default charset, and neither stream nor writer is closed or
		// flushed here.
		InputStreamReader reader = new InputStreamReader(inStream);
		char[] buffer = new char[BUFFER_SIZE];
		long res = 0;
		// The loop stops only at -1. The result counts chars, not bytes.
		int len = reader.read(buffer);
		while (-1 != len) {
			writer.write(buffer, 0, len);
			res+=len;
			len = reader.read(buffer);
		}
		return res;
	}

	/**
	 * Copies {@link InputStream} to {@link OutputStream}
	 */
	public static void copyStream(InputStream inStream, OutputStream outStream) throws IOException {
		// The loop ends at the first read that returns 0 or -1. Neither stream is closed or
		// flushed here.
		byte[] buffer = new byte[BUFFER_SIZE];
		int length = inStream.read(buffer);
		while (length > 0) {
			outStream.write(buffer, 0, length);
			length = inStream.read(buffer);
		}
	}

	/**
	 * Writes byte array to {@link OutputStream}
	 */
	public static void copyStream(byte[] buffer, OutputStream outStream) throws IOException {
		outStream.write(buffer);
	}

	/**
	 * Get stacktrace from throwable as String instance.
	 */
	public static String stackTraceToString(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		throwable.printStackTrace(writer);
		// Closing the PrintWriter flushes it before the text is taken from the StringWriter.
		writer.close();
		return stringWriter.toString();
	}

	/**
	 * Reads {@link InputStream} data to string with given encoding.
	 * The stream is closed by this method. If the provided stream is null, then an empty String ("") is returned.
	 * @param in {@link InputStream} to read.
	 * @param encoding Stream encoding.
	 * @return Stream content.
	 */
	public static String readToString(InputStream in, String encoding) throws IOException {
		if (in == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		try {
			// Wrapping stream into buffered reader speeds up the process.
			Reader r = new BufferedReader(new InputStreamReader(in,
					encoding));
			// This must run before the first read. It drops one leading U+FEFF so the mark never
			// appears in the returned text.
			skipBomIfPresent(r);
			char[] buffer = new char[BUFFER_SIZE_SMALL];
			int length = r.read(buffer);
			while (length > -1) {
				writer.write(buffer, 0, length);
				length = r.read(buffer);
			}
		} finally {
			// The caller's stream is closed even when decoding fails.
			closeQuietly(in);
		}
		return writer.toString();
	}

	/**
	 * This peeks at one char. mark(1) works here because readToString always passes a
	 * BufferedReader. On an empty stream or a non-BOM first char, reset makes that char readable
	 * again.
	 */
	private static void skipBomIfPresent(final Reader reader) throws IOException {
		reader.mark(1);
		final char[] bytes = new char[1];
		final int read = reader.read(bytes);
		if (read < 1 || !(bytes[0] == UTF_8_PREFIX)) {
			reader.reset();
		}
	}

	/**
	 * Reads the string from {@link File} which is expected as being in UTF-8 encoding.
	 * @param file file to read.
	 * @return string content of file
	 */
	public static String readToString(File file) throws IOException {
		return readToString(file, UTF_8);
	}

	/**
	 * Reads the string from {@link File} which is expected as being in the given encoding.
	 * @param file file to read.
	 * @param charset the file encoding.
	 * @return string content of file
	 */
	public static String readToString(File file, String charset) throws IOException {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			// The called method closes the stream as well. By the Closeable contract, the second
			// close has no effect.
			return readToString(stream, charset);
		} finally {
			closeQuietly(stream);
		}
	}

	/**
	 * Reads the strings from {@link InputStream} which is expected as being in ASCII encoding.
	 * If the provided stream is null, then an empty array is returned.
	 * @param in stream to read.
	 * @param separator separator used to split the strings in stream.
	 * @return string content of stream.
	 */
	public static String[] readToStrings(InputStream in, String separator) throws IOException {
		if (in == null) {
			// Each caller gets its own zero-length array.
			return EMPTY_STRING_ARRAY.clone();
		}
		StringBuilder sb = new StringBuilder();
		byte[] buffer = new byte[BUFFER_SIZE_SMALL];
		// Each chunk is decoded as ASCII on its own, and the stream is left open. split treats
		// separator as a regex and drops trailing empty strings, so "a,b,," split on "," gives
		// ["a", "b"].
		int length = in.read(buffer);

		while (length > 0) {
			sb.append(new String(buffer, 0, length, StandardCharsets.US_ASCII));
			length = in.read(buffer);
		}
		return sb.toString().split(separator);
	}

	/**
	 * Writes string to file.
	 * @param content string to write to the file.
	 * @param filePath the path to a file.
	 */
	public static void writeToFile(String content, File filePath) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			// The bytes use the platform default charset, and any existing file is overwritten
			// rather than appended to.
			copyStream(content.getBytes(), out);
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Copies a file.
	 * @param srsFile Source-File Object - This file must exists else IOException Exception
	 * @param dstFile Destination-File Object - Destination file may or may not exist.
	 * @throws IOException - If file operation fails.
	 */
	public static void copyFile(File srsFile, File dstFile) throws IOException {
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			// The source is opened first, so a missing source fails before the destination is
			// created or truncated.
			fis = new FileInputStream(srsFile);
			fos = new FileOutputStream(dstFile);
			IOUtils.copyStream(fis, fos);
		} finally {
			// The streams close in reverse order of opening. Close errors are only logged.
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(fis);
		}
	}

	/***
	 * Copies a file given by path.
	 * @throws IOException - If file operation fails.
	 */
	public static void copyFile(String fromPath, String toPath) throws IOException {
		File srsFile = new File(fromPath);
		File dstFile = new File(toPath);
		copyFile(srsFile, dstFile);
	}

	/**
	 * Copies a file given by path using buffered streams.
	 * @throws IOException - If file operation fails.
	 */
	public static void copyData(final String sourceFilePath, final String destinationFilePath) throws IOException {
		LOGGER.debug("begin - sourceFilePath: '{}', destinationFilePath: '{}'", sourceFilePath, destinationFilePath);
		// try-with-resources closes the output first, which flushes its buffer, and a failed close
		// is thrown here, unlike in copyFile.
		try (final InputStream inputStream = new BufferedInputStream(new FileInputStream(sourceFilePath)); final OutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(destinationFilePath))) {
			copyStream(inputStream, outputStream);
		}

		LOGGER.debug("end");
	}
}
