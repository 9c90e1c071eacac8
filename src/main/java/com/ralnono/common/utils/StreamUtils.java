package com.ralnono.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtils {

	/**
	 * Reads the stream and returns strings that form a String.
	 *
	 * @param stream the stream to read
	 * @return the String retrieved from the stream
	 */
	public static String readToString(InputStream stream) throws IOException {
		// A null stream gives "" instead of an exception.
		if (stream != null) {
			final Writer writer = new StringWriter();
			final char[] buffer = new char[1024];
			try {
				// Always decodes as UTF-8, whatever the platform default is.
				final Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed even when reading fails.
				stream.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

}
