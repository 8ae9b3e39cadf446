package com.dalvivik.yamovi.data;

import com.dalvivik.yamovi.YamoviApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tag that events name in their tags column; its image path is on the site's HOST.
 */
@DatabaseTable(tableName = "tag")
public class TagData {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String image;

	TagData() {
	}

	public TagData(JSONObject json) throws JSONException {
		id = json.getString("id");
		name = json.getString("name");
		// A missing image gives "", which hasImage reports as none.
		image = json.optString("image");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean hasImage() {
		return image != null && !image.equals("");
	}

	public String getImageUrl() {
		// Meaningful only when hasImage is true; with no image this gives HOST alone.
		return YamoviApplication.HOST + image;
	}
}
