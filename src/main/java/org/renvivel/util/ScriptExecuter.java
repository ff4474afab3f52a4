package org.renvivel.util;

import java.util.Map;

/**
 * Runs a script with a map of input parameters and returns the map of its outputs.
 */
public interface ScriptExecuter {

	Map<String, Object> execute(Map<String, Object> parameters, boolean loggingEnabled) throws ReflexException;

	/** Like execute, but may reuse the outputs of an earlier run with the same script and parameters. */
	Map<String, Object> executeLazy(Map<String, Object> parameters, boolean loggingEnabled) throws ReflexException;

	/**
	 * Standard output of the latest run.
	 */
	String getStandardOutput();

	/**
	 * IDLExecuter reads the named file here, so a missing script fails before any run.
	 */
	void setScript(String script) throws ReflexException;

	/** Ends a running script. */
	void interrupt();
}
