/*
 * Maps one organization row per language from the site's JSON. The blocks array is kept as its
 * text and parsed again by the adapter. UpdateData copies only the blocks from another instance
 * and leaves the id, organizationId and language as they are.
 */
package com.dalvivik.yamovi.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen of one language: its blocks are kept as the JSON array text that arrived.
 */
@DatabaseTable(tableName = "organization")
public class OrganizationData {

	/**
	 * Generated on insert. It is not taken from the JSON.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private int organizationId;
	@DatabaseField(index = true)
	private String language;
	@DatabaseField
	private String blocks;

	OrganizationData() {
	}

	public OrganizationData(JSONObject json) throws JSONException {
		organizationId = json.getInt("organizationId");
		language = json.getString("language");
		blocks = json.getJSONArray("blocks").toString();
	}

	public void UpdateData(OrganizationData data) {
		blocks = data.blocks;
	}

	public int getOrganizationId() {
		return organizationId;
	}

	public String getLanguage() {
		return language;
	}

	public String getBlocks() {
		return blocks;
	}
}
