/* Stand-in for the Ptolemy II workflow host: the model that holds the actors and connects their ports. */
package ptolemy.kernel;

import ptolemy.actor.IOPort;
import ptolemy.kernel.util.NamedObj;

public class CompositeEntity extends NamedObj {

	public CompositeEntity() {
		super("top");
	}

	/** Gives the input one more channel, fed by the output. */
	public void connect(IOPort output, IOPort input) {
		// Ptolemy II makes a relation that links both ports and returns it; this stub makes none.
		output.connectTo(input);
	}
}
