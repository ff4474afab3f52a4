package org.renvivel.util;

/**
 * A failure of a script or of the files around it, told by its message.
 */
public class ReflexException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReflexException(String message) {
		// Keeps the message only; no cause is attached.
		super(message);
	}
}
