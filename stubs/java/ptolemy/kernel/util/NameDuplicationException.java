/* Stand-in for the Ptolemy II workflow host: a second object of one name in one container. */
package ptolemy.kernel.util;

public class NameDuplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public NameDuplicationException(NamedObj container, String name) {
		super(container.getName() + " already contains an object named \"" + name + "\"");
	}
}
