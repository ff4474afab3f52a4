/*
 * Shared base for Python script runners: it holds the script path and one reusable external
 * command, converts parameter maps to and from JSON files, asks the script for its parameter list
 * through --help, and stops a running command.
 */
package org.renvivel.util;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;
import org.json.JSONObject;
import org.json.JSONWriter;

/**
 * 
 * PythonHelper provides common functionality to different Python executors.
 * 
 * 
 */
public abstract class PythonHelper {

	static final Logger logger = Logger.getLogger(PythonHelper.class);
	/**
	 * Every run and listParameters reuse this one command object, so a working directory set by an
	 * earlier run stays in effect for later calls.
	 */
	protected SystemCommand command = new SystemCommand();
    protected String script;
    
    protected static void writeInputs(final String inputParametersFile, final Map<String, Object> parameters) throws ReflexException{
		// Try-with-resources closes the writer even when writing fails; each error keeps only its
		// message in the ReflexException.
		try(Writer writer = new FileWriter(inputParametersFile)){
			JSONWriter jsonWriter = new JSONWriter(writer).object();
			
			// Each map entry becomes one key of a single JSON object.
			for(String name: parameters.keySet())
				jsonWriter = jsonWriter.key(name).value(parameters.get(name));

			jsonWriter.endObject();
		
		}catch(Exception e){
			throw new ReflexException(e.getMessage());
		}
	}

	
	protected static Map<String, Object> readFromFile(String filename) throws ReflexException{
		try{
			// Reads a file holding one JSON object and copies its top-level keys into a new
			// HashMap; nested values stay as the JSON library's objects.
			String content = FileUtils.readFileToString(new File(filename));
			JSONObject obj = new JSONObject(content);
			Map<String, Object> retValue = new HashMap<String, Object>();
			Iterator<?> it = obj.keys();
			while(it.hasNext()){
				String key = it.next().toString();
				retValue.put(key, obj.get(key));
			}
			return retValue;
		}catch(Exception e){
			throw new ReflexException(e.getMessage());
		}
	}
	
	

	public Map<String, String> listParameters() throws ReflexException{
		// The script is expected to describe its options on --help, and ScriptUtil.parseHelp turns
		// that text into a map from name to input or output.
		String cmdLine = "python " + script + " --help";
		command.setCommandLine(cmdLine);

		try {
			Integer exitCode = command.execute();
			if (exitCode != 0 ) {
				// This exception is caught below and rethrown with the same message.
				throw new ReflexException(command.getStandardErrorString());
			}
		
			return ScriptUtil.parseHelp(command.getStandardOutputString());
	
		}catch(Exception e){
			throw new ReflexException(e.getMessage());
		}
		
	}
	
	public void interrupt() {
		// The check means a call made while no command is running does nothing.
		if(command.isExecuting())
			command.interrupt();
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
