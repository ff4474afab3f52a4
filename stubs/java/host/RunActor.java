/*
 * The host example: not part of the project, it does the Ptolemy II host's part for one actor,
 * through the stand-in in stubs/java/ptolemy.
 *
 * RunActor ACTOR_CLASS [in:PORT=TEXT | in:PORT=@FILE]... [out:PORT]... [PARAMETER=EXPRESSION]...
 *
 * Each in: sends the text, or the file's content, on one more channel of the input port; each
 * out: adds an output port. The actor is preinitialized, initialized, prefired and fired once,
 * then each output port's tokens are printed under its name; an actor error is printed, with exit
 * code 1.
 */
package host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import ptolemy.actor.IOPort;
import ptolemy.actor.TypedAtomicActor;
import ptolemy.actor.TypedIOPort;
import ptolemy.data.StringToken;
import ptolemy.data.expr.Parameter;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NamedObj;

public class RunActor {

	public static void main(String[] args) throws Exception {
		try {
			for (Map.Entry<String, List<String>> output : run(args).entrySet()) {
				System.out.println("== " + output.getKey());
				for (String token : output.getValue())
					System.out.println(token);
			}
		} catch (IllegalActionException e) {
			// args[0] is the actor class name.
			System.err.println(args[0] + ": " + e.getMessage());
			System.exit(1);
		}
	}

	/** Sets up and fires the actor; returns the tokens of each output port, by port name. */
	public static Map<String, List<String>> run(String... args) throws Exception {
		CompositeEntity top = new CompositeEntity();
		// The actor class needs a public (CompositeEntity, String) constructor.
		TypedAtomicActor actor = (TypedAtomicActor) Class.forName(args[0])
				.getConstructor(CompositeEntity.class, String.class).newInstance(top, "actor");
		TypedAtomicActor source = new TypedAtomicActor(top, "source");
		TypedAtomicActor sink = new TypedAtomicActor(top, "sink");

		for (int i = 1; i < args.length; i++) {
			String arg = args[i];
			int eq = arg.indexOf('=');
			if (arg.startsWith("in:")) {
				String text = arg.substring(eq + 1);
				if (text.startsWith("@"))
					text = FileUtils.readFileToString(new File(text.substring(1)), StandardCharsets.UTF_8);
				// The port name holds the argument index. This gives each in: its own source port
				// and its own channel, even when two in: arguments name the same actor port.
				IOPort output = new TypedIOPort(source, "channel " + i, false, true);
				top.connect(output, port(actor, arg.substring(3, eq), true));
				// The token is queued before the actor fires, so it waits on the actor's input.
				output.broadcast(new StringToken(text));
			} else if (arg.startsWith("out:")) {
				port(actor, arg.substring(4), false);
			} else {
				// An existing parameter is reused. Otherwise one is created, and the expression is
				// stored as given.
				Parameter parameter = (Parameter) actor.getAttribute(arg.substring(0, eq));
				if (parameter == null)
					parameter = new Parameter(actor, arg.substring(0, eq));
				parameter.setExpression(arg.substring(eq + 1));
			}
		}

		List<IOPort> outputs = new ArrayList<IOPort>();
		// Runs after all arguments, so it also covers output ports made by the actor's
		// constructor.
		for (NamedObj obj : actor.portList())
			if (((IOPort) obj).isOutput()) {
				IOPort input = new TypedIOPort(sink, obj.getName(), true, false);
				top.connect((IOPort) obj, input);
				outputs.add(input);
			}

		actor.preinitialize();
		actor.initialize();
		if (actor.prefire())
			actor.fire();

		Map<String, List<String>> tokens = new LinkedHashMap<String, List<String>>();
		for (IOPort output : outputs) {
			tokens.put(output.getName(), new ArrayList<String>());
			// Each sink port has a single connection, so channel 0 holds all its tokens.
			while (output.hasToken(0))
				tokens.get(output.getName()).add(((StringToken) output.get(0)).stringValue());
		}
		return tokens;
	}

	// the actor's port of that name, made when the actor lacks it
	private static IOPort port(TypedAtomicActor actor, String name, boolean isInput) throws Exception {
		IOPort port = (IOPort) actor.getPort(name);
		// An existing port is returned whatever its direction.
		return port != null ? port : new TypedIOPort(actor, name, isInput, !isInput);
	}
}
