package org.renvivel.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

/**
 * IDLExecuter implements {@link ScriptExecuter} for IDL scripts: each parameter becomes an IDL
 * variable of its name, and the script writes its outputs as a JSON object to the file named by
 * output_parameters_file.
 */
public class IDLExecuter implements ScriptExecuter {

	static final Logger logger = Logger.getLogger(IDLExecuter.class);

	private static final String OUTPUT_PARAMETERS = "output_parameters.json";

	/**
	 * One command per executer, so interrupt from another thread reaches the run in progress; runs
	 * must not overlap.
	 */
	private SystemCommand command = new SystemCommand();
	// the text of the script
	private String script;
	/**
	 * Output of the last run, empty before any run. It is also set when the run then fails.
	 */
	private String stdout = "";

	/** Reads the script's text. */
	@Override
	public void setScript(String filename) throws ReflexException {
		try {
			script = FileUtils.readFileToString(new File(filename), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new ReflexException("Cannot read IDL script " + filename + ": " + e.getMessage());
		}
	}

	/**
	 * Runs "idl -quiet" on a batch file, in a new temporary directory, that sets the parameters and
	 * output_parameters_file, holds the script and exits. A non-zero exit or any text on standard
	 * error fails with that text.
	 */
	@Override
	public Map<String, Object> execute(Map<String, Object> parameters, boolean loggingEnabled) throws ReflexException {
		try {
			// A new directory per run keeps an earlier run's output_parameters.json from being
			// read.
			File dir = Files.createTempDirectory("idl").toFile();
			File outputParametersFile = new File(dir, OUTPUT_PARAMETERS);
			StringBuilder batch = new StringBuilder();
			// Every value reaches IDL as a string: x=3 becomes x = '3'.
			for (Map.Entry<String, Object> parameter : parameters.entrySet())
				batch.append(parameter.getKey() + " = " + quote(parameter.getValue().toString()) + "\n");
			// Written after the parameters, so it overrides a parameter of the same name.
			batch.append("output_parameters_file = " + quote(outputParametersFile.getPath()) + "\n");
			// The exit ends IDL once the script is done.
			batch.append(script + "\nexit\n");
			File batchFile = new File(dir, "batch.pro");
			FileUtils.writeStringToFile(batchFile, batch.toString(), StandardCharsets.UTF_8);

			command.setWorkingDirectory(dir);
			command.setCommandLine("idl -quiet " + batchFile.getPath());
			logger.debug("running " + batchFile);
			int exitCode = command.execute();
			stdout = command.getStandardOutputString();
			String error = command.getStandardErrorString();
			// Text on standard error fails even an exit code of 0. The message is that text, and
			// it is empty when only the exit code failed.
			if (exitCode != 0 || error.length() != 0)
				throw new ReflexException(error);
			// A script that writes no outputs gives an empty map, not an error.
			if (!outputParametersFile.exists())
				return new HashMap<String, Object>();
			return ScriptUtil.parseOutput(FileUtils.readFileToString(outputParametersFile, StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Every failure, including the one thrown above, is rewrapped with its message only.
			throw new ReflexException(e.getMessage());
		}
	}

	// an IDL string: single quotes, doubled inside
	private static String quote(String value) {
		// For example, it's becomes 'it''s'.
		return "'" + value.replace("'", "''") + "'";
	}

	@Override
	public Map<String, Object> executeLazy(Map<String, Object> parameters, boolean loggingEnabled) throws ReflexException {
		// Always runs anew; no earlier outputs are reused.
		return execute(parameters, loggingEnabled);
	}

	@Override
	public String getStandardOutput() {
		return stdout;
	}

	@Override
	public void interrupt() {
		if (command.isExecuting())
			command.interrupt();
	}
}
