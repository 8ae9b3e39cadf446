/*
 * Opens the app's SQLite database file under DATABASE_PATH through ORMLite. It creates five entity
 * tables plus a raw synchro table holding sync times. DAOs are created on first use and cached in
 * fields. The list queries build on WhereType, which keeps the current language's active rows of
 * one type and, for events, drops those already ended unless SHOW_OLD is set.
 */
package com.dalvivik.yamovi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvivik.yamovi.YamoviApplication;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local copy of the site. Lists read the current language's active rows; event lists leave
 * out finished events unless SHOW_OLD is set, as the agenda does.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Null until the first getContentDao call, then reused; the other four DAO fields work the
	 * same way.
	 */
	private RuntimeExceptionDao<ContentData, Integer> _contentDao = null;
	private RuntimeExceptionDao<OrganizationData, Integer> _organizationDao = null;
	private RuntimeExceptionDao<TemplateData, String> _templateDao = null;
	private RuntimeExceptionDao<LanguageData, String> _languageDao = null;
	private RuntimeExceptionDao<TagData, String> _tagDao = null;

	public DatabaseHelper(Context context) {
		// CreatePath runs before the helper opens the file. The file name is the path and
		// DATABASE_NAME joined as they stand.
		super(context, CreatePath() + YamoviApplication.DATABASE_NAME, null, YamoviApplication.DATABASE_VERSION);
	}

	private static String CreatePath() {
		// mkdirs returns false when the directory already exists; its result is ignored.
		new File(YamoviApplication.DATABASE_PATH).mkdirs();
		return YamoviApplication.DATABASE_PATH;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ContentData.class);
			TableUtils.createTable(connectionSource, OrganizationData.class);
			TableUtils.createTable(connectionSource, TemplateData.class);
			TableUtils.createTable(connectionSource, LanguageData.class);
			TableUtils.createTable(connectionSource, TagData.class);
			// synchro has no entity class, so it is made with raw SQL. Each setSynchro call adds
			// one row.
			database.execSQL("CREATE TABLE synchro (date INTEGER)");
		} catch (SQLException e) {
			// onCreate cannot throw SQLException, so the error becomes unchecked and database
			// opening fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Any version change drops every table, with true ignoring missing ones. The stored
			// site and sync dates are then gone, so getLastSynchroDate returns null and the next
			// refresh downloads the whole site.
			TableUtils.dropTable(connectionSource, ContentData.class, true);
			TableUtils.dropTable(connectionSource, OrganizationData.class, true);
			TableUtils.dropTable(connectionSource, TemplateData.class, true);
			TableUtils.dropTable(connectionSource, LanguageData.class, true);
			TableUtils.dropTable(connectionSource, TagData.class, true);
			database.execSQL("DROP TABLE IF EXISTS synchro");
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public RuntimeExceptionDao<ContentData, Integer> getContentDao() {
		if (_contentDao == null)
			_contentDao = getRuntimeExceptionDao(ContentData.class);
		return _contentDao;
	}

	public RuntimeExceptionDao<OrganizationData, Integer> getOrganizationDao() {
		if (_organizationDao == null)
			_organizationDao = getRuntimeExceptionDao(OrganizationData.class);
		return _organizationDao;
	}

	public RuntimeExceptionDao<TemplateData, String> getTemplateDao() {
		if (_templateDao == null)
			_templateDao = getRuntimeExceptionDao(TemplateData.class);
		return _templateDao;
	}

	public RuntimeExceptionDao<LanguageData, String> getLanguageDao() {
		if (_languageDao == null)
			_languageDao = getRuntimeExceptionDao(LanguageData.class);
		return _languageDao;
	}

	public RuntimeExceptionDao<TagData, String> getTagDao() {
		if (_tagDao == null)
			_tagDao = getRuntimeExceptionDao(TagData.class);
		return _tagDao;
	}

	public void setSynchro() {
		// The current time in milliseconds. Rows are only ever added here, and the latest is found
		// by MAX.
		getWritableDatabase().execSQL("INSERT INTO synchro (date) VALUES (?)", new Object[] { new Date().getTime() });
	}

	public Date getLastSynchroDate() throws SQLException {
		// IFNULL turns the NULL maximum of an empty table into 0, which then gives null. For
		// example, rows 1000 and 2000 give new Date(2000).
		long last = getContentDao().queryRawValue("SELECT IFNULL(MAX(date), 0) FROM synchro");
		return (last == 0) ? null : new Date(last);
	}

	/**
	 * Active rows of the current language, of the given type.
	 */
	private Where<ContentData, Integer> WhereType(QueryBuilder<ContentData, Integer> qb, int type) throws SQLException {
		Where<ContentData, Integer> where = qb.where();
		where.eq("language", new SelectArg(YamoviApplication.getLanguage()));
		where.and();
		where.eq("active", new SelectArg(true));
		where.and();
		where.eq("type", new SelectArg(type));
		// For events the filter adds dateEnd >= now. In SQL a comparison with NULL is never true,
		// so events without an end date are left out as well.
		if (type == 4 && !YamoviApplication.SHOW_OLD) {
			where.and();
			where.ge("dateEnd", new SelectArg(new Date()));
		}
		return where;
	}

	public List<ContentData> getAgendas() throws SQLException {
		// The subquery holds the parentCode of every listed event. The outer query then returns
		// the current language's active rows, of any type, whose code is among them, ordered by
		// position.
		QueryBuilder<ContentData, Integer> parents = getContentDao().queryBuilder();
		WhereType(parents, 4);
		parents.selectColumns("parentCode");
		QueryBuilder<ContentData, Integer> qb = getContentDao().queryBuilder();
		Where<ContentData, Integer> where = qb.where();
		where.eq("language", new SelectArg(YamoviApplication.getLanguage()));
		where.and();
		where.eq("active", new SelectArg(true));
		where.and();
		where.in("code", parents);
		qb.orderBy("position", true);
		return qb.query();
	}

	public List<ContentData> getUniqueEvents() throws SQLException {
		return getUniqueEvents("");
	}

	public List<ContentData> getUniqueEvents(String filter) throws SQLException {
		QueryBuilder<ContentData, Integer> qb = getContentDao().queryBuilder();
		Where<ContentData, Integer> where = WhereType(qb, 4);
		// A null or empty filter lists everything. The filter is wrapped in % to match a
		// substring, and % or _ typed inside it still act as LIKE wildcards.
		if (filter != null && !filter.equals(""))
			where.and().like("title", new SelectArg("%" + filter + "%"));
		// Grouping by title gives one row per distinct title. SQLite chooses which event of the
		// group fills the other columns.
		qb.groupBy("title").orderBy("title", true);
		return qb.query();
	}

	public List<ContentData> getUniqueEventDates(String title) throws SQLException {
		QueryBuilder<ContentData, Integer> qb = getContentDao().queryBuilder();
		WhereType(qb, 4).and().eq("title", new SelectArg(title));
		// Ordered by start date, ascending, so getFirstEventByTitle returns the earliest listed
		// date, or null if the title has none.
		qb.orderBy("dateStart", true);
		return qb.query();
	}

	public ContentData getFirstEventByTitle(String title) throws SQLException {
		List<ContentData> dates = getUniqueEventDates(title);
		return dates.isEmpty() ? null : dates.get(0);
	}

	public List<ContentData> getLocations() throws SQLException {
		return getLocations("");
	}

	public List<ContentData> getLocations(String filter) throws SQLException {
		QueryBuilder<ContentData, Integer> qb = getContentDao().queryBuilder();
		Where<ContentData, Integer> where = WhereType(qb, 5);
		if (filter != null && !filter.equals(""))
			where.and().like("title", new SelectArg("%" + filter + "%"));
		qb.orderBy("title", true);
		return qb.query();
	}

	public List<String> getAddresses() throws SQLException {
		QueryBuilder<ContentData, Integer> qb = getContentDao().queryBuilder();
		// Only addressName is selected, with distinct, so each name appears once and the other
		// fields of the returned rows keep their defaults.
		Where<ContentData, Integer> where = WhereType(qb, 4);
		where.and();
		where.ne("addressName", new SelectArg(""));
		qb.selectColumns("addressName").distinct().orderBy("addressName", true);
		List<String> result = new ArrayList<String>();
		for (ContentData data : qb.query())
			result.add(data.getAddress());
		return result;
	}

	public List<Address> getCompleteAddresses() throws SQLException {
		QueryBuilder<ContentData, Integer> qb = getContentDao().queryBuilder();
		// This requires a name and both coordinates non-zero, which is stricter than hasGeo.
		Where<ContentData, Integer> where = WhereType(qb, 4);
		where.and();
		where.ne("addressName", new SelectArg(""));
		where.and();
		where.ne("latitude", new SelectArg(0));
		where.and();
		where.ne("longitude", new SelectArg(0));
		qb.orderBy("addressName", true);
		// The LinkedHashMap keeps first-seen order, which follows the addressName sort. put
		// overwrites the entry, so the last event of a name supplies its coordinates. For example,
		// three events at one address give one Address with a count of 3.
		Map<String, ContentData> places = new LinkedHashMap<String, ContentData>();
		Map<String, Long> counts = new HashMap<String, Long>();
		for (ContentData event : qb.query()) {
			places.put(event.getAddress(), event);
			counts.put(event.getAddress(), counts.containsKey(event.getAddress()) ? counts.get(event.getAddress()) + 1 : 1L);
		}
		List<Address> result = new ArrayList<Address>();
		for (ContentData place : places.values())
			result.add(new Address(place.getAddress(), place.getLatitude(), place.getLongitude(), counts.get(place.getAddress())));
		return result;
	}

	public List<TagData> getTags() throws SQLException {
		// Tags are not filtered by language. Every stored tag is returned, sorted by name.
		return getTagDao().queryBuilder().orderBy("name", true).query();
	}

	public TagData getTagById(String id) throws SQLException {
		// ORMLite's queryForId returns null when no tag has that id.
		return getTagDao().queryForId(id);
	}

	public boolean getHasChildren(String code) throws SQLException {
		QueryBuilder<ContentData, Integer> qb = getContentDao().queryBuilder();
		// Only active pages (type 2) of the current language count as children. Other types under
		// the same parent are not counted.
		WhereType(qb, 2).and().eq("parentCode", new SelectArg(code));
		return qb.countOf() > 0;
	}

	public String getContentTitleByCode(String code) throws SQLException {
		QueryBuilder<ContentData, Integer> qb = getContentDao().queryBuilder();
		// This has no active or type filter. A code without a row in the current language gives
		// "".
		qb.where().eq("language", new SelectArg(YamoviApplication.getLanguage())).and().eq("code", new SelectArg(code));
		ContentData data = qb.queryForFirst();
		return (data == null) ? "" : data.getTitle();
	}
}
