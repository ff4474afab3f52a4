/*
 * Runs a Python script as an external process in a fresh run directory named by a time stamp and
 * returns the JSON outputs it writes, or reuses an earlier run when the script and the inputs are
 * unchanged. execute lays out the scratch, log and product folders, writes the inputs, a checksum
 * of the script and the command line, runs the inherited command and parses the output file.
 * executeLazy scans earlier run directories under the scratch root for one whose checksum and
 * stored inputs match, and returns that run's outputs; otherwise it falls back to execute. Both
 * methods need the script path to be set first, because they read the script file.
 */
package org.renvivel.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 
 * PythonExecuter implements {@link ScriptExecuter} interface for executing tasks on Python scripts.
 * 
 */
public class PythonExecuter extends PythonHelper implements ScriptExecuter {

	/**
	 * Hides the inherited logger, so messages from this class are logged under its own name.
	 */
	static final Logger logger = Logger.getLogger(PythonExecuter.class);
	
	/**
	 * These file names are written inside each run directory, and executeLazy reads the same names
	 * back to judge an earlier run.
	 */
	private static final String INPUT_PARAMETERS = "input_parameters.json";
    private static final String OUTPUT_PARAMETERS = "output_parameters.json";
    private static final String SCRIPT_CHECKSUM = "script.cksum";
    private static final String CMD_LINE = "cmdline.txt";
    private static final String EXIT_CODE = "exitcode.txt";
    private static final String sep = System.getProperty("file.separator");
    
    /**
     * Each run gets a sub-directory named by the same time stamp under each of these roots, which
     * ties a run's scratch, log and product folders together.
     */
    private String d_scratchDir, d_productDir, d_logDir;
    private boolean d_cleanDirs;
    private boolean terminalMode = false;
    
    private static String stdout = "";
    
    public PythonExecuter() {}
    
	public PythonExecuter(String productDir, String scratchDir, String logDir, boolean cleanDirs, boolean terminalMode) {
		d_scratchDir = scratchDir;
		d_productDir =  productDir;
		d_logDir = logDir;
		d_cleanDirs = cleanDirs;
		this.terminalMode = terminalMode;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.util.ScriptExecuter#execute(java.util.Map, boolean)
	 */
	@Override
	public Map<String, Object> execute(Map<String, Object> parameters, boolean loggingEnabled) throws ReflexException {

		// Clean directories, if required
		try{
			// With cleaning on, every earlier run is removed before the new one starts.
			if (d_cleanDirs) {
				FileUtils.cleanDirectory(new File(d_logDir));
				FileUtils.cleanDirectory(new File(d_scratchDir));
				FileUtils.cleanDirectory(new File(d_productDir));
			}
		}catch (IOException e) {
			throw new ReflexException(e.getMessage());
		}
		

		// Prepare directories for the new execution
		Date now = new Date();
		// One time-stamp string names the run folder under all three roots, and executeLazy relies
		// on this to find a run's stderr.txt under the log root.
		String nowString = Util.formatDate(now);
		String execDirname = d_scratchDir+sep+nowString;
		Util.createDir(execDirname);
		String logDirname = d_logDir+sep+nowString;
		if(loggingEnabled){
			Util.createDir(logDirname);
			// Links inside the run directory reach the log and product folders from one place;
			// with logging off, no log folder exists and no link is made.
			Util.createLinkToDir(new File(logDirname), new File(execDirname+sep+"log_dir"));
		}
		String prodDirname = d_productDir+sep+nowString;
		Util.createDir(prodDirname);
		Util.createLinkToDir(new File(prodDirname), new File(execDirname+sep+"products_dir"));

		// Prepare parameters for the exec
		String stdoutFile = logDirname+sep+"stdout.txt";
		// These paths point into the log folder, which exists only when logging is on; they are
		// passed to the script and read back only in that case.
		String stderrFile = logDirname+sep+"stderr.txt";
		String inputParametersFile = execDirname+sep+INPUT_PARAMETERS;
		String outputParametersFile = execDirname+sep+OUTPUT_PARAMETERS;
		
		writeInputs(inputParametersFile, parameters);
		
		// Create cksum file
		try{
			// The checksum is String.hashCode of the whole script text, so nearly any edit to the
			// script changes it and makes executeLazy ignore this run, though two different texts
			// can still share a hash.
			Integer checksum = FileUtils.readFileToString(new File(this.script)).hashCode();
			FileUtils.writeStringToFile(new File(execDirname+sep+SCRIPT_CHECKSUM), checksum.toString());
		}catch(IOException e){
			throw new ReflexException(e.getMessage());
		}
		

		String cmdLine = "python " + script;
		if (loggingEnabled) {
			cmdLine+=" --"+ScriptUtil.STDOUT_FILE+"="+stdoutFile + " --"+ScriptUtil.STDERR_FILE+"="+stderrFile;
		}
		cmdLine+=" --"+ScriptUtil.INPUT_PARAMETERS_FILE+"="+inputParametersFile + " --"+ScriptUtil.OUTPUT_PARAMETERS_FILE+"="+outputParametersFile+" --"+ScriptUtil.PRODUCTS_DIR+"="+prodDirname;
		// Terminal mode wraps the whole command in xterm -e, so the script runs in its own
		// terminal window.
		if (terminalMode)
			cmdLine = "xterm -e "+cmdLine;
			
		logger.debug("cmdline = '" + cmdLine + "'");
		
		try{
			FileUtils.writeStringToFile(new File(execDirname+sep+CMD_LINE), cmdLine);
		}catch(IOException e){
			throw new ReflexException(e.getMessage());
		}
		
		// The script runs with the run directory as its working directory, so the log_dir and
		// products_dir links and any relative paths resolve there.
		command.setWorkingDirectory(new File(execDirname));
		command.setCommandLine(cmdLine);
		
		try {

			Integer exitCode = command.execute();
			// Once the process ends, whatever its exit code, a link named latest in the scratch
			// root is pointed at this run; executeLazy skips that name when scanning.
			Util.createLinkToDir(command.getWorkingDirectory(), new File(command.getWorkingDirectory().getParent()+sep+"latest"));
			// Store the exit code
			FileUtils.writeStringToFile(new File(execDirname+sep+EXIT_CODE), exitCode.toString());
			//If there was an error, blend into reflex error report
			// The stderr file only exists when logging is enabled
			String error = loggingEnabled ? FileUtils.readFileToString(new File(stderrFile)) : "";
			// A run fails on a non-zero exit code or, when logging is on, on any text in
			// stderr.txt; with logging off only the exit code counts. The exception thrown here is
			// caught below and rethrown with the same message.
			if (exitCode != 0 || error.length()!=0 ) {
				throw new ReflexException(error);
			}

			// Outputs come from the JSON file the script was told to write, not from its standard
			// output.
			Map<String, Object> res = ScriptUtil.parseOutput(FileUtils.readFileToString(new File(outputParametersFile)));
			return res;
			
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
		Map<String, Object> old_output = null;
		
		// Clean directories, if required
		try{
			// With cleaning on, the scratch root is emptied here, so the scan below finds no
			// earlier run and execute is always called.
			if (d_cleanDirs) {
				FileUtils.cleanDirectory(new File(d_logDir));
				FileUtils.cleanDirectory(new File(d_scratchDir));
				FileUtils.cleanDirectory(new File(d_productDir));
			}
		}catch (IOException e) {
			throw new ReflexException(e.getMessage());
		}
		
		File baseDir = new File(d_scratchDir);
		List<File> dirs = null;
		try{
			// Arrays.asList throws NullPointerException when listFiles returns null, as it does
			// when the scratch root is missing or is not a directory; that case counts as having
			// no earlier runs.
			dirs = Arrays.asList(baseDir.listFiles());
			// Sorting by path and then reversing puts names in descending order, so the first
			// match in the loop is the one whose time-stamp string sorts highest.
			Collections.sort(dirs);
			Collections.reverse(dirs);
		}catch(NullPointerException e){ // First time execution
			logger.debug("No previous executions found");
			return execute(parameters, loggingEnabled);
		}
		
		File foundPreviousExecution = null;
		for(File previousDir: dirs){
			// The latest link points at a run already in the list, so it is skipped.
			if (previousDir.getName().equals("latest")) continue;
			try{
				// Check the script checksum
				logger.debug("Analyzing "+previousDir.getAbsolutePath());
				try{
					// A missing or unreadable checksum file skips this directory; content that is
					// not a number throws NumberFormatException, which the outer catch also turns
					// into a skip.
					String oldChecksumString = FileUtils.readFileToString(new File(previousDir.getAbsolutePath()+sep+SCRIPT_CHECKSUM));
					int thisChecksum = FileUtils.readFileToString(new File(this.script)).hashCode();
					if (thisChecksum!=Integer.valueOf(oldChecksumString)){
						logger.debug("Script checksum does not match");
						continue;	
					}else{
						logger.debug("Script checksum matches");
					}
				}catch(IOException e){
					continue;
				}
				
				

				// Compare the parameters
				Map<String, Object> old_parameters = readFromFile(previousDir.getAbsolutePath()+sep+INPUT_PARAMETERS);
				// Example: stored {a:1, b:2} against new {a:1} fails on size. Values are compared
				// by their string forms, so a new Integer 5 and the 5 read back from JSON both
				// give "5".
				boolean parametersMatch = old_parameters.size() == parameters.size();
				for( Map.Entry<String, Object> entry: old_parameters.entrySet() ) {
					// With as many keys on both sides, every stored key must have the same value in
					// the new parameters; a key absent from them makes get() return null, and the
					// exception skips this directory.
					if (!entry.getValue().toString().equals(parameters.get(entry.getKey()).toString())){
						parametersMatch = false;
						break;
					}
				}
				if (!parametersMatch){
					logger.debug("parameters are different");
					continue;
				}else{
					logger.debug("parameters match");
				}
				
				// Check if there is matching products
				logger.debug("found matching products");
				// If the run left no readable output file, readFromFile throws, and the catch
				// below moves on to the next directory.
				old_output = readFromFile(previousDir.getAbsolutePath()+sep+OUTPUT_PARAMETERS);
				foundPreviousExecution = previousDir;
				break;
				
			}catch(Exception e){
				e.printStackTrace();
				logger.debug(e.getMessage());
				continue;
			}
		}
		// old_output stays null when no directory passed every check, including when the list was
		// empty.
		if(old_output==null){
			logger.info("Execute recipe");
			return execute(parameters, loggingEnabled);
		}else{
			// TODO: check that the log file is also there
			logger.info("Lazy mode triggered: reusing previous execution from "+foundPreviousExecution.getAbsolutePath());
			try {
				// Points latest at the reused run, as execute does after a real run.
				Util.createLinkToDir(foundPreviousExecution, new File(foundPreviousExecution.getParent()+sep+"latest"));
				// The exit code stored by execute decides whether the reused run counts as a
				// failure; a missing exitcode.txt raises an IOException, which is turned into a
				// ReflexException below.
				Integer exitCode = Integer.valueOf(FileUtils.readFileToString(new File(foundPreviousExecution.getAbsolutePath()+sep+EXIT_CODE)));
				System.out.println(exitCode);
				
				if(exitCode!=0){
					// The run's log folder has the same name as its scratch folder, so its
					// stderr.txt is found by joining the log root with that name.
					File stdErrFile = new File(d_logDir+sep+foundPreviousExecution.getName()+sep+"stderr.txt");
					String stderr = "Previous execution failed, but no stderr.txt found in "+d_logDir+sep+foundPreviousExecution.getName();
					if (stdErrFile.exists())
						stderr = FileUtils.readFileToString(stdErrFile);
					throw new ReflexException(stderr);
				}
				
				return old_output;
			} catch (IOException e) {
				throw new ReflexException(e.getMessage());
			}
		}
	}
}
