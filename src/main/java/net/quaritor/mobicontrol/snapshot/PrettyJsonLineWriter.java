package net.quaritor.mobicontrol.snapshot;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The text in the snapshot file is pretty printed, i.e. prepared to be read by humans. This class renders
 * the pretty-printed text, line by line, using a user-supplied writer mechanism.
 */
public class PrettyJsonLineWriter {

	private static final Logger LOGGER = LoggerFactory.getLogger(PrettyJsonLineWriter.class);

    /**
	 * The "writer mechanism" to which the lines are passed.
	 */
	public interface LineWriter {
		void writeLine(String line);
	}

	/**
	 * Prints the given item, line by line, to the supplied writer.
	 *
	 * @param writer
	 * 		The writer mechanism to which to submit the strings.
	 * @param json
	 * 		The item to convert and present.
	 */
    public void print(final LineWriter writer, final JsonElement json) {

		final GsonBuilder gb = new GsonBuilder().setPrettyPrinting();


        // The pretty JSON is split into lines, and readLine removes the line endings before each
        // line is passed on.
        try (BufferedReader reader = new BufferedReader(new StringReader(gb.create().toJson(json)))) {
			String temp;
			while (null != (temp = reader.readLine())) {
				writer.writeLine(temp);
			}
		} catch (IOException ex) {
			LOGGER.error("Problem with reading JSON", ex);
		}
    }
}
