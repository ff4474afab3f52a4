package org.renvivel.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A step of a reduction: its raw files and the sub-actions whose products it uses.
 */
public class Action {

	/**
	 * May be null when read from JSON without a "name" key; getActionTree then joins it as the
	 * text "null".
	 */
	private String name;
	/**
	 * True by default, matching the JSON default, so an action is incomplete only when marked so.
	 */
	private boolean complete = true;
	private boolean auxiliary;
	private List<String> messages = new ArrayList<String>();
	private List<FitsFile> rawFiles = new ArrayList<FitsFile>();
	private List<Action> actions = new ArrayList<Action>();
	/**
	 * Set only through addAction or setParentAction. toJSON does not write it; the JSON
	 * constructor rebuilds it through addAction.
	 */
	private Action parentAction;

	public Action() {
	}

	/** Copies the tree: new actions and lists, holding the same files. */
	protected Action(Action action) {
		name = action.name;
		complete = action.complete;
		auxiliary = action.auxiliary;
		messages = new ArrayList<String>(action.messages);
		rawFiles = new ArrayList<FitsFile>(action.rawFiles);
		// Going through addAction points each copied child at this copy, so getActionTree on a
		// copy walks the copied tree. The copy itself has no parent.
		for (Action a : action.actions)
			addAction(new Action(a));
	}

	/**
	 * Missing keys keep the field defaults: complete true, auxiliary false, empty lists. A missing
	 * or non-array value for a list key adds nothing.
	 */
	Action(JSONObject json) {
		name = json.optString("name", null);
		complete = json.optBoolean("complete", true);
		auxiliary = json.optBoolean("auxiliary", false);
		JSONArray array = json.optJSONArray("messages");
		for (int i = 0; array != null && i < array.length(); i++)
			messages.add(array.getString(i));
		array = json.optJSONArray("rawFiles");
		for (int i = 0; array != null && i < array.length(); i++)
			rawFiles.add(new FitsFile(array.getJSONObject(i)));
		array = json.optJSONArray("actions");
		for (int i = 0; array != null && i < array.length(); i++)
			addAction(new Action(array.getJSONObject(i)));
	}

	/** Makes the action a child of this one; null adds nothing. */
	public void addAction(Action action) {
		if (action == null)
			return;
		// Adding an action that already has a parent points it here but leaves it in the old
		// parent's list.
		action.parentAction = this;
		actions.add(action);
	}

	/** The names from the topmost action down to this one, joined by '/'. */
	public String getActionTree() {
		// For example, bias under flat under night1 gives "night1/flat/bias", the form that
		// FitsFile purposes use.
		return parentAction == null ? name : parentAction.getActionTree() + "/" + name;
	}

	/** The raw files of this action, then those of its sub-actions, depth first. */
	public List<FitsFile> getAllFiles() {
		// Starts from a copy, so adding to the result leaves rawFiles alone; the FitsFile objects
		// are shared.
		List<FitsFile> files = new ArrayList<FitsFile>(rawFiles);
		for (Action a : actions)
			files.addAll(a.getAllFiles());
		return files;
	}

	/** The messages of this action, then those of its sub-actions, depth first. */
	public List<String> getAllMessages() {
		List<String> all = new ArrayList<String>(messages);
		for (Action a : actions)
			all.addAll(a.getAllMessages());
		return all;
	}

	/** Whether this action and every sub-action are complete. */
	public boolean isCompleteDeep() {
		// A parent marked complete is still incomplete here if any descendant is not.
		for (Action a : actions)
			if (!a.isCompleteDeep())
				return false;
		return complete;
	}

	public JSONObject toJSON() {
		JSONArray files = new JSONArray();
		for (FitsFile f : rawFiles)
			files.put(f.toJSON());
		JSONArray subActions = new JSONArray();
		for (Action a : actions)
			subActions.put(a.toJSON());
		// org.json drops a key put with a null value, so a null name or category is left out and
		// reads back as null.
		return new JSONObject().put("name", name).put("complete", complete).put("auxiliary", auxiliary)
				.put("messages", messages).put("rawFiles", files).put("actions", subActions);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isAuxiliary() {
		return auxiliary;
	}

	public void setAuxiliary(boolean auxiliary) {
		this.auxiliary = auxiliary;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	public List<FitsFile> getRawFiles() {
		return rawFiles;
	}

	public void setRawFiles(List<FitsFile> rawFiles) {
		this.rawFiles = rawFiles;
	}

	public List<Action> getActions() {
		return actions;
	}

	public Action getParentAction() {
		return parentAction;
	}

	public void setParentAction(Action parentAction) {
		this.parentAction = parentAction;
	}
}
