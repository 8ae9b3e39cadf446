/*
 * Maps a template row keyed by its JSON "id". data holds the whole object's text, id included, so
 * reading it needs a new JSON parse.
 */
package com.dalvivik.yamovi.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The site's template, stored as it arrived under its id.
 */
@DatabaseTable(tableName = "template")
public class TemplateData {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String data;

	TemplateData() {
	}

	public TemplateData(JSONObject json) throws JSONException, ParseException {
		id = json.getString("id");
		data = json.toString();
	}
}
