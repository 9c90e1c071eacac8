package com.solnero.xbinder.runtime;

/**
 * Diagnostic trace of the XML writer, to standard error. Silent unless the system property
 * "com.solnero.xbinder.runtime.Diag" is "true" when the class loads.
 */
public class Diag {
	private static final Diag INSTANCE = new Diag(Boolean.getBoolean(Diag.class.getName()));

	private final boolean enabled;

	private Diag(boolean enabled) {
		this.enabled = enabled;
	}

	public static Diag instance() {
		return INSTANCE;
	}

	public void print(String s) {
		if (enabled) {
			System.err.print(s);
		}
	}

	public void println(String s) {
		if (enabled) {
			System.err.println(s);
		}
	}
}
