/*
 * Stand-in for the Ptolemy II workflow host: a port that is an input, an output or both. Each
 * connection gives an input one channel; broadcast queues a token on every connected channel.
 */
package ptolemy.actor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import ptolemy.data.Token;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.NamedObj;

public class IOPort extends NamedObj {

	private final boolean isInput, isOutput;
	// the input's channels, one a connection
	private final List<Queue<Token>> channels = new ArrayList<Queue<Token>>();
	// the channels of the inputs this output is connected to
	private final List<Queue<Token>> receivers = new ArrayList<Queue<Token>>();

	public IOPort(NamedObj container, String name, boolean isInput, boolean isOutput)
			throws IllegalActionException, NameDuplicationException {
		super(container, name, true);
		this.isInput = isInput;
		this.isOutput = isOutput;
	}

	public boolean isInput() {
		return isInput;
	}

	public boolean isOutput() {
		return isOutput;
	}

	/**
	 * Ignored here. In Ptolemy II this lets the port take several channels.
	 */
	public void setMultiport(boolean multiport) {
	}

	public void setDefaultWidth(int width) {
	}

	public void connectTo(IOPort input) {
		Queue<Token> channel = new ArrayDeque<Token>();
		input.channels.add(channel);
		receivers.add(channel);
	}

	public int getWidth() {
		return channels.size();
	}

	public void broadcast(Token token) {
		for (Queue<Token> channel : receivers)
			channel.add(token);
	}

	public boolean hasToken(int channel) {
		return channel < channels.size() && !channels.get(channel).isEmpty();
	}

	public Token get(int channel) throws IllegalActionException {
		if (!hasToken(channel))
			throw new IllegalActionException("No token on channel " + channel + " of port " + getName());
		return channels.get(channel).remove();
	}
}
