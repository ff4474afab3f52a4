package org.renvivel.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The files of a dataset that go together to one step; the set is the list of its files.
 */
public class SetOfFiles extends ArrayList<FitsFile> {

	private static final long serialVersionUID = 1L;

	private String datasetName;

	public SetOfFiles() {
	}

	public SetOfFiles(String datasetName) {
		this.datasetName = datasetName;
	}

	public SetOfFiles(String datasetName, List<FitsFile> files) {
		super(files);
		this.datasetName = datasetName;
	}

	public SetOfFiles(JSONObject json) {
		this(json.optString("datasetName", null));
		// "files" is required, and getJSONArray throws without it; JSONTools chooses this type by
		// that key.
		JSONArray files = json.getJSONArray("files");
		for (int i = 0; i < files.length(); i++)
			add(new FitsFile(files.getJSONObject(i)));
	}

	/**
	 * Where the set holds a file of that name, adds the file's purposes to it (without repeats);
	 * else adds the file.
	 */
	public void addFileCheckPurpose(FitsFile file) {
		// Files match by name alone; the first file's category is kept and the later one's is
		// ignored.
		for (FitsFile f : this)
			if (f.getName().equals(file.getName())) {
				// New purposes are appended, so the first file's order comes first.
				for (String purpose : file.getPurposes())
					if (!f.getPurposes().contains(purpose))
						f.getPurposes().add(purpose);
				// Ends at the first match. Names stay unique only while every add goes through
				// this method, because plain add does not check.
				return;
			}
		add(file);
	}

	public JSONObject toJSON() {
		JSONArray files = new JSONArray();
		for (FitsFile f : this)
			files.put(f.toJSON());
		return new JSONObject().put("datasetName", datasetName).put("files", files);
	}

	/** The JSON text, indented by 2 unless compact. */
	public String toFormattedString(boolean compact) {
		return compact ? toJSON().toString() : toJSON().toString(2);
	}

	public List<FitsFile> getFiles() {
		// The set itself, not a copy: changes to the list change the set.
		return this;
	}

	public void setFiles(List<FitsFile> files) {
		clear();
		addAll(files);
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}
}
