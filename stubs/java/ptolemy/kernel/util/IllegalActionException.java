/* Stand-in for the Ptolemy II workflow host: an actor's error. */
package ptolemy.kernel.util;

public class IllegalActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalActionException(String detail) {
		super(detail);
	}

	public IllegalActionException(NamedObj object, Throwable cause, String detail) {
		// The object is ignored here, while Ptolemy II adds its full name to the message.
		super(detail, cause);
	}
}
