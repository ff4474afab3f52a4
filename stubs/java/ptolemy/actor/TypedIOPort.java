/* Stand-in for the Ptolemy II workflow host: a port with a type, which is not checked. */
package ptolemy.actor;

import ptolemy.data.type.BaseType;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.NamedObj;

public class TypedIOPort extends IOPort {

	public TypedIOPort(NamedObj container, String name, boolean isInput, boolean isOutput)
			throws IllegalActionException, NameDuplicationException {
		super(container, name, isInput, isOutput);
	}

	/**
	 * Ignored here. Ptolemy II constrains the port's type.
	 */
	public void setTypeEquals(BaseType type) {
	}
}
