/* Stand-in for the Ptolemy II workflow host: the visibility of a parameter. */
package ptolemy.kernel.util;

public interface Settable {

	public static class Visibility {
	}

	public static final Visibility NOT_EDITABLE = new Visibility();
}
