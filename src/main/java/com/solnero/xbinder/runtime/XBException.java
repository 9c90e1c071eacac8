package com.solnero.xbinder.runtime;

/**
 * Unchecked error of the XML writer: misuse of the encoder or a failure of the output it writes to.
 */
public class XBException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public XBException(String message) {
		super(message);
	}

	public XBException(Throwable cause) {
		super(cause);
	}
}
