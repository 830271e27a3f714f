/*
 * ArrayList that remembers its item class so AdBase can rebuild items from JSON, and that reads or
 * writes itself as a UTF-8 JSON array in a DataFile.
 */
package com.cyrelix.adlivo.util;

import com.cyrelix.adlivo.base.AdBase;
import com.cyrelix.adlivo.file.DataFile;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AdList<T> extends ArrayList<T> {
	public final Class<T> mItemClass;

	public AdList() {
		// No item class; AdBase.fromJson replaces such a list on a field with one built from the
		// field's generic type.
		this(null);
	}

	public AdList(Class<T> itemClass) {
		mItemClass = itemClass;
	}

	public void readFrom(DataFile file) throws IOException, JSONException {
		// Reading clears the list first, so the file contents replace the items rather than add to
		// them.
		AdBase.fromJson(this, new JSONArray(new String(file.readAll(), StandardCharsets.UTF_8)));
	}

	public void writeTo(DataFile file) throws IOException, JSONException {
		file.writeAll(AdBase.toJson(this).toString().getBytes(StandardCharsets.UTF_8));
	}
}
