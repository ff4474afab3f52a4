package org.renvivel.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.renvivel.domain.Dataset;
import org.renvivel.domain.SetOfFiles;

/**
 * Reads the JSON texts that the actors pass on.
 */
public class JSONTools {

	/**
	 * An array gives a List of Datasets, an object with "files" a SetOfFiles, an object with
	 * "actions" a Dataset; anything else throws.
	 */
	public static Object fromJSON(String text) throws JSONException {
		// Reads one value; text after it is ignored.
		Object value = new JSONTokener(text).nextValue();
		if (value instanceof JSONArray) {
			List<Dataset> datasets = new ArrayList<Dataset>();
			// Each element must be an object, or getJSONObject throws; an empty array gives an
			// empty list.
			for (int i = 0; i < ((JSONArray) value).length(); i++)
				datasets.add(new Dataset(((JSONArray) value).getJSONObject(i)));
			return datasets;
		}
		// "files" is tested first, so an object with both keys becomes a SetOfFiles.
		if (value instanceof JSONObject && ((JSONObject) value).has("files"))
			return new SetOfFiles((JSONObject) value);
		if (value instanceof JSONObject && ((JSONObject) value).has("actions"))
			return new Dataset((JSONObject) value);
		throw new JSONException("Neither a set of files, a dataset nor a list of datasets");
	}
}
