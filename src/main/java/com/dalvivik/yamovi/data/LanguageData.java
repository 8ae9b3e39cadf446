/*
 * Maps a language row. Its JSON "code" is the primary key, so two entries with the same code map
 * to one row.
 */
package com.dalvivik.yamovi.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "language")
public class LanguageData {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;

	LanguageData() {
	}

	public LanguageData(JSONObject json) throws JSONException {
		id = json.getString("code");
		name = json.getString("name");
	}

	public String getCode() {
		return id;
	}

	public String getName() {
		return name;
	}
}
