/*
 * Maps one row of the content table and builds it from a JSON object sent by the site. code,
 * language and type are required, and a missing one throws JSONException. The other fields fall
 * back to defaults. Dates are parsed with DateHelper.DecodingFormat, and an empty value or
 * NullDateString becomes null.
 */
package com.dalvivik.yamovi.data;

import com.dalvivik.yamovi.helpers.DateHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content row of the site: section (1), page (2), link (3), event (4) or location (5), in one
 * language.
 */
@DatabaseTable(tableName = "content")
public class ContentData {

	/**
	 * Generated by the database on insert. It is not read from the JSON, so a newly built object
	 * has a null id until set.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(index = true)
	private String code;
	@DatabaseField(index = true)
	private String parentCode;
	@DatabaseField(index = true)
	private String language;
	@DatabaseField
	private int type;
	@DatabaseField
	private int position;
	@DatabaseField
	private boolean active;
	@DatabaseField
	private String title;
	@DatabaseField
	private String subtitle;
	@DatabaseField
	private String description;
	@DatabaseField
	private Date dateStart;
	@DatabaseField
	private Date dateEnd;
	@DatabaseField
	private String addressName;
	@DatabaseField
	private String addressToShow;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;
	@DatabaseField
	private String tags;

	/**
	 * ORMLite uses this no-argument constructor to build the rows it reads back.
	 */
	ContentData() {
	}

	public ContentData(JSONObject json) throws JSONException, ParseException {
		code = json.getString("code");
		parentCode = json.optString("parentCode");
		language = json.getString("language");
		type = json.getInt("type");
		position = json.optInt("position");
		// A row without "active" counts as active and shows in the lists that filter on it.
		active = json.optBoolean("active", true);
		title = json.optString("title");
		subtitle = json.optString("subtitle");
		description = json.optString("description");
		// The NullDateString fallback sends a missing key down the same null path as an explicit
		// null date.
		dateStart = DecodeDate(json.optString("dateStart", DateHelper.NullDateString));
		dateEnd = DecodeDate(json.optString("dateEnd", DateHelper.NullDateString));
		addressName = json.optString("addressName");
		addressToShow = json.optString("addressToShow");
		// A missing coordinate becomes 0, which hasGeo reads as having no position.
		latitude = json.optDouble("latitude", 0);
		longitude = json.optDouble("longitude", 0);
		tags = json.optString("tags");
	}

	private static Date DecodeDate(String value) throws ParseException {
		// Text that is neither "" nor the null marker must match DecodingFormat. Otherwise
		// ParseException ends the whole constructor.
		if (value.equals("") || value.equals(DateHelper.NullDateString))
			return null;
		return DateHelper.DecodingFormat.parse(value);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public String getParentCode() {
		return parentCode;
	}

	public String getLanguage() {
		return language;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDescription() {
		return description;
	}

	public Date getDateStart() {
		return dateStart;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

	public boolean isDateStartSet() {
		return dateStart != null;
	}

	public String getAddress() {
		return addressName;
	}

	public String getAddressToShow() {
		return addressToShow;
	}

	/**
	 * A 0 in both coordinates means no position. A row with only one coordinate at 0 still counts
	 * as having one.
	 */
	public boolean hasGeo() {
		return latitude != 0 || longitude != 0;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
