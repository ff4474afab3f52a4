/*
 * Runs an IDL script once per firing, feeding it one value per input port and publishing its
 * results on output ports named after the script's output keys. initialize hands the script file
 * to the executer, prefire holds off firing until every input port has a token, and fire converts
 * the inputs, runs the script and broadcasts standard output and results. stop interrupts a
 * running script. All of these calls share the one executer field.
 */
package org.renvivel;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.util.IDLExecuter;
import org.renvivel.util.ReflexException;
import org.renvivel.util.ScriptExecuter;
import org.renvivel.util.ScriptUtil;
import org.renvivel.util.Util;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ptolemy.actor.TypedAtomicActor;
import ptolemy.actor.TypedIOPort;
import ptolemy.data.BooleanToken;
import ptolemy.data.StringToken;
import ptolemy.data.Token;
import ptolemy.data.expr.FileParameter;
import ptolemy.data.expr.Parameter;
import ptolemy.data.type.BaseType;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;

public class IDLActor extends TypedAtomicActor {

	private static final long serialVersionUID = 7992696109169680363L;
	static final Logger logger = Logger.getLogger (IDLActor.class);

	// the IDL script 
	private FileParameter idlScript = new FileParameter(this, "IDL script");
	/** the actual script executer */
	private ScriptExecuter d_executer = new IDLExecuter();

	// the stdout output
	private TypedIOPort d_stdout = new TypedIOPort(this, "stdout", false, true);

	public IDLActor(CompositeEntity container, String name)
			throws IllegalActionException, NameDuplicationException {
		super(container, name);
		// The stdout port is hidden from display and carries the script's standard output as a
		// string.
		new Parameter(d_stdout, "_hide", new BooleanToken(true));
		d_stdout.setTypeEquals(BaseType.STRING);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fire() throws IllegalActionException {

		logger.debug("<<");

		if (d_executer == null)
			throw new IllegalActionException("You must select an IDL script");

		// Input values are keyed by port name, so the script's parameters take the names of the
		// input ports.
		Map<String, Object> inputPars = new HashMap<String, Object>();
		for (Object obj : portList()) {
			if (!(obj instanceof TypedIOPort)) {
				logger.debug("Skipping port: " + obj);
				continue;
			}
			logger.debug("Analyzing port: " + obj);
			TypedIOPort port = (TypedIOPort) obj;
			if (port.isInput()) {
				// Reads only channel 0, which prefire has found to hold a token.
				Token token = port.get(0);
				// Only string tokens are accepted; any other token type aborts the firing before
				// the script runs.
				if (token instanceof StringToken) {
					String value = ScriptUtil.inputToken2inputParameter((StringToken) token).toString();
					inputPars.put(port.getName(), value);
					logger.debug("input parameter ["	+ port.getName() + "], val [" + value +  "]");
				} else
					throw new IllegalActionException("Unsupported token " + token.getClass());
			}
		}
		Map<String, Object> outputVals;
		try {
			logger.debug("going to execute script");
			// A script failure surfaces as IllegalActionException carrying the executer's message.
			outputVals = d_executer.execute(inputPars, true);
			logger.debug("script executed");
		} catch (ReflexException e) {
			throw new IllegalActionException(e.getMessage());
		}
		
		// Standard output is sent before any other output on every successful run.
		d_stdout.broadcast(new StringToken(d_executer.getStandardOutput()));
		
		for (Object obj : portList()) {
			if (!(obj instanceof TypedIOPort) || (obj == d_stdout))
				continue;
			TypedIOPort port = (TypedIOPort) obj;
			if (port.isOutput()) {
				logger.debug("port " + port.getName());
				// An output port whose name is not among the script's results sends nothing this
				// firing.
				Object val = outputVals.get(port.getName());
				if (val == null) {
					logger.debug("no tokens available");
					continue;
				}
				try {
					// JSON arrays and objects are pretty-printed with a 2-space indent; any other
					// value is sent through toString.
					if (val instanceof JSONArray)
						port.broadcast(new StringToken(((JSONArray)val).toString(2)));
					else if (val instanceof JSONObject)
						port.broadcast(new StringToken(((JSONObject)val).toString(2)));
					else 
						port.broadcast(new StringToken(val.toString()));
				} catch (JSONException e) {
					throw new IllegalActionException(e.getMessage());
				}
				
			}
		}

		logger.debug(">>");
	}
	
	@Override
	public void initialize() throws IllegalActionException {
		try {
			// The script path is set before super.initialize so the executer is ready before the
			// first firing; a bad path fails initialization.
			d_executer.setScript(Util.getFilename(idlScript));
		} catch (ReflexException e) {
			throw new IllegalActionException(e.getMessage());
		}
		super.initialize();
	}

	
	@Override
	public void stop() {
		d_executer.interrupt();
	}

	/**
	 * Check if this actor can fire.
	 * 
	 * @return true if we can fire.
	 * @throws IllegalActionException
	 */
	@SuppressWarnings("unchecked")
	public boolean prefire() throws IllegalActionException {
		boolean canFire = true;
		for (Object obj : portList()) {
			if (!(obj instanceof TypedIOPort))
				continue;
			TypedIOPort port = (TypedIOPort) obj;
			// Every input port must have a token on channel 0, so a single empty input blocks the
			// firing.
			if (port.isInput())
				canFire &= port.hasToken(0);
		}
		logger.debug("canFire = " + canFire);
		return canFire;
	}

}
