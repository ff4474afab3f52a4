/* Stand-in for the Ptolemy II workflow host: the host ending a run. */
package ptolemy.actor.process;

public class TerminateProcessException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
