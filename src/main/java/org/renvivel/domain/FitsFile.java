package org.renvivel.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A FITS file: its name (a path), its category and its purposes, each the action tree of an action
 * that uses it.
 */
public class FitsFile {

	private String name;
	private String category;
	/**
	 * Each purpose is an action tree such as "night1/flat"; SetOfFiles merges them by file name.
	 */
	private List<String> purposes = new ArrayList<String>();

	FitsFile(JSONObject json) {
		// The name is required, and getString throws when it is missing; category and purposes are
		// optional.
		name = json.getString("name");
		category = json.optString("category", null);
		JSONArray array = json.optJSONArray("purposes");
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				purposes.add(array.getString(i));
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public List<String> getPurposes() {
		return purposes;
	}

	public void setPurposes(List<String> purposes) {
		this.purposes = purposes;
	}

	public JSONObject toJSON() {
		return new JSONObject().put("name", name).put("category", category).put("purposes", purposes);
	}
}
