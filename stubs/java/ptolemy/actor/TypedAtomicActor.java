/* Stand-in for the Ptolemy II workflow host: the base of the actors, whose steps do nothing of their own. */
package ptolemy.actor;

import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.NamedObj;

public class TypedAtomicActor extends NamedObj {

	public TypedAtomicActor(CompositeEntity container, String name)
			throws IllegalActionException, NameDuplicationException {
		// The container is ignored here. In Ptolemy II the actor is added to it.
		super(name);
	}

	public void preinitialize() throws IllegalActionException {
	}

	public void initialize() throws IllegalActionException {
	}

	public boolean prefire() throws IllegalActionException {
		return true;
	}

	public void fire() throws IllegalActionException {
	}

	public void stop() {
	}
}
