/*
 * Turns a throwable into text: either its full printed stack trace, or the prefix, its toString
 * and one line per stack frame.
 */
package com.ralnono.common.utils;

public final class ThrowableUtils {
	public static String getStackTraceString(Throwable tr) {
		final java.io.StringWriter sw = new java.io.StringWriter();
		final java.io.PrintWriter pw = new java.io.PrintWriter(sw);
		tr.printStackTrace(pw);
		return sw.toString();
	}

	public static String formatStackTrace(Throwable tr, String prefix) {
		// Unlike getStackTraceString, causes are not included, only this throwable's own frames.
		StringBuilder builder = new StringBuilder(prefix);
		builder.append(tr.toString()).append("\n");
		for (StackTraceElement elt : tr.getStackTrace()) {
			builder.append(elt).append("\n");
		}
		return builder.toString();
	}
}
