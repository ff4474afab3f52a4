package org.renvivel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ptolemy.data.StringToken;

/**
 * 
 * This class provides some utility functionality, mainly for handling common operations on Python scripts.
 * 
 */
public class ScriptUtil {
	static final Logger logger = Logger.getLogger(ScriptUtil.class);
	
	//Command line parameters
	public static final String STDOUT_FILE = "stdout-file";
	public static final String STDERR_FILE = "stderr-file";
	public static final String INPUT_PARAMETERS_FILE = "input-parameters-file";
	public static final String OUTPUT_PARAMETERS_FILE = "output-parameters-file";
	public static final String PRODUCTS_DIR = "products-dir";
	
	// Parameters that does not have to be parsed/shown to the user
	public static final List<String> reserved_parameters= new ArrayList<String>();
	static{
		reserved_parameters.add(STDOUT_FILE);
		reserved_parameters.add(STDERR_FILE);
		reserved_parameters.add(INPUT_PARAMETERS_FILE);
		reserved_parameters.add(OUTPUT_PARAMETERS_FILE);
		reserved_parameters.add(PRODUCTS_DIR);
	}

	/**
	 * Parses the o/p of the script help method, and returns a map of parameter names/types.
	 * To do this, we search for the substring "outputs:", and then match against the regexp ".*--(.*)=(.*)"
	 * @param help the output of the script --help command
	 * @return map of parameter names/types
	 */
	public static Map<String, String> parseHelp(String help) {
		Map<String, String> parameters = new HashMap<String, String>();
		String type = "input";
		for (String line: help.split("\n")) {
			// Everything from the first line containing "outputs:" onward is classed as output;
			// there is no switch back to input.
			if (line.contains("outputs:"))
				type = "output";
			// The greedy groups split at the last '=' on the line, so "--a=b=c" gives name "a=b".
			Pattern p = Pattern.compile(".*--(.*)=(.*)");
			Matcher m = p.matcher(line);
			if (m.matches()) {
				// Reserved options are left out, so a script's --help can list them without them
				// showing up as user parameters.
				if (!reserved_parameters.contains(m.group(1)))
					parameters.put(m.group(1), type);
			}
		}
		return parameters;
	}

	/**
	 * Parses the output of the script, which is a JSON dictionary
	 * @param output the output of the script
	 * @return map of parameter names and values
	 * @throws ReflexException if the output is not formatted correctly
	 */
	public static Map<String, Object> parseOutput(String output) throws ReflexException {
		try {
			JSONObject obj = new JSONObject(output);
			//Create output map
			Map<String, Object> parameters = new HashMap<String, Object>();
			
			Iterator<?> it = obj.keys();
			while(it.hasNext()){
				String key = it.next().toString();
				parameters.put(key, obj.get(key));
			}
			
			return parameters;
		
		}catch(JSONException e){
			throw new ReflexException(e.getMessage());
		}
	}
	
	/**
	 * A string that parses as a JSON array becomes a JSONArray, else one that parses as an object
	 * becomes a JSONObject, else the raw string is returned, so "[1,2]" becomes a two-element
	 * array while "abc" stays text.
	 */
	public static Object inputToken2inputParameter(StringToken token){
		
		String input = token.stringValue();

		try{
		 return new JSONArray(input);
		}catch(Exception e){
		;
		}
		
		try{
		 return new JSONObject(input);
		}catch(Exception q){

		}

		return input;

		
	}
}
