package org.renvivel.util;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 
 * TerminalPythonExecuter implements {@link ScriptExecuter} interface for executing tasks on Python scripts.
 * 
 * @deprecated Does not support logging.
 * 
 */
@Deprecated
public class TerminalPythonExecuter extends PythonHelper implements ScriptExecuter {

	static final Logger logger = Logger.getLogger(TerminalPythonExecuter.class);
	
	
    
    private String stdout = "";
    
	/* (non-Javadoc)
	 * @see org.renvivel.util.ScriptExecuter#execute(java.util.Map, boolean)
	 */
	@Override
	public Map<String, Object> execute(Map<String, Object> parameters, boolean loggingEnabled) throws ReflexException {

		// Prepare parameters for the exec
        File stdoutTmpFile = null;
        File stderrTmpFile = null;
		String cmdLine;
		try {
			// Temporary files for the script's stdout, stderr and input parameters, deleted when the
			// JVM exits.
			stdoutTmpFile = File.createTempFile("Reflex", "PythonExecuter");
		    stdoutTmpFile.deleteOnExit();
		    stderrTmpFile = File.createTempFile("Reflex", "PythonExecuter");
		    stderrTmpFile.deleteOnExit();
		    File inputTmpFile = File.createTempFile("Reflex", "PythonExecuter");
		    inputTmpFile.deleteOnExit();
		    writeInputs(inputTmpFile.getAbsolutePath(), parameters);
			cmdLine = "xterm -e python " + script 
					+ " --"+ScriptUtil.STDOUT_FILE+"="+ stdoutTmpFile.getAbsolutePath()
					+ " --"+ScriptUtil.STDERR_FILE+"="+ stderrTmpFile.getAbsolutePath()
					+ " --"+ScriptUtil.INPUT_PARAMETERS_FILE+"="+ inputTmpFile.getAbsolutePath();
		} catch (IOException e) {
			throw new ReflexException(e.getMessage());
		}

		logger.debug("cmdline = '" + cmdLine + "'");
		command.setCommandLine(cmdLine);
		
		try {
            String scriptError = "";
            int exitCode = command.execute();

			// A non-zero exit code fails with an empty message, because stderr has not been read
			// yet at this point.
			if (exitCode != 0 ) {
				throw new ReflexException(scriptError);
			}
			
			// The script's result JSON is read from its stdout file, not from an output parameters
			// file.
			stdout = FileUtils.readFileToString(stdoutTmpFile);
			scriptError = FileUtils.readFileToString(stderrTmpFile);
			// Any stderr text fails the run even when the exit code was zero.
			if(scriptError.length()>0){
				throw new ReflexException(scriptError);
			}
			

			return ScriptUtil.parseOutput(stdout);

		}catch(Exception e) {
			throw new ReflexException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.util.ScriptExecuter#getStandardOutput()
	 */
	@Override
	public String getStandardOutput() {
		return stdout;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.util.ScriptExecuter#executeLazy(java.util.Map, boolean)
	 */
	@Override
	public Map<String, Object> executeLazy(Map<String, Object> parameters, boolean loggingEnabled)	throws ReflexException {
		// Lazy execution is not supported
		return null;
	}
}
