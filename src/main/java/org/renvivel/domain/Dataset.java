package org.renvivel.domain;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The top action of a reduction, with the name of its dataset and its descriptors.
 */
public class Dataset extends Action {

	private String datasetName;
	private Map<String, String> descriptors = new HashMap<String, String>();

	public Dataset() {
	}

	/** Copies the tree of actions, keeping the same files. */
	public Dataset(Dataset dataset) {
		// Copies the action tree and messages; the FitsFile objects are shared with the original.
		super(dataset);
		datasetName = dataset.datasetName;
		// A new map, so descriptor edits on the copy leave the original alone.
		descriptors = new HashMap<String, String>(dataset.descriptors);
	}

	public Dataset(JSONObject json) {
		super(json);
		datasetName = json.optString("datasetName", null);
		JSONObject map = json.optJSONObject("descriptors");
		if (map != null)
			for (String key : map.keySet())
				descriptors.put(key, map.getString(key));
	}

	@Override
	public JSONObject toJSON() {
		// Adds the dataset fields to those of the top action; a null datasetName leaves the key
		// out.
		return super.toJSON().put("datasetName", datasetName).put("descriptors", descriptors);
	}

	/** The JSON text, indented by 2 unless compact. */
	public String toFormattedString(boolean compact) {
		return compact ? toJSON().toString() : toJSON().toString(2);
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	public Map<String, String> getDescriptors() {
		return descriptors;
	}

	public void setDescriptors(Map<String, String> descriptors) {
		this.descriptors = descriptors;
	}
}
