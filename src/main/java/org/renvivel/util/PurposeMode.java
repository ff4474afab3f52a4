package org.renvivel.util;

/**
 * How ModifyPurpose rewrites the purposes of a file.
 */
public enum PurposeMode {

	/** Each purpose loses its last action: night1/flat/bias becomes night1/flat; a purpose of one action stays. */
	STRIP;

	public String update(String purpose) {
		// Only the last segment goes; "n1" has no '/' and stays "n1".
		int last = purpose.lastIndexOf('/');
		return last < 0 ? purpose : purpose.substring(0, last);
	}
}
