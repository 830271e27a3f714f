/*
 * Ordered key and value pairs kept in two parallel lists; index i of getKey and getValue belong
 * together, and duplicate keys are kept.
 */
package com.cyrelix.adlivo.util;

import java.util.ArrayList;

public final class RequestParams {
	private final ArrayList<String> mKeys = new ArrayList<String>();
	private final ArrayList<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int index) {
		return mKeys.get(index);
	}

	public String getValue(int index) {
		return mValues.get(index);
	}
}
