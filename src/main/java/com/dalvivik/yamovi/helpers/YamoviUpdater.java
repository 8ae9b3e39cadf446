/*
 * Background task that merges an incremental JSON payload into the local database. It is started
 * through onDownloadTaskDone, which calls execute. Organizations, the template and languages are
 * processed only when at least one organization is present. Tags are upserted whenever present.
 * Content rows are matched to stored rows by code and language and written in one batch. After
 * every section is handled it calls setSynchro. It returns 1 when organizations or content were
 * present, otherwise 0.
 */
package com.dalvivik.yamovi.helpers;

import android.os.AsyncTask;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.data.LanguageData;
import com.dalvivik.yamovi.data.OrganizationData;
import com.dalvivik.yamovi.data.TagData;
import com.dalvivik.yamovi.data.TemplateData;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class YamoviUpdater extends AsyncTask<org.json.JSONObject, Integer, Long> implements DownloadTask.OnDownloadTaskListener {

    @Override
    protected Long doInBackground(JSONObject... JsonObjects) {

        long result = 0;
        // Exactly one payload is expected; any other count returns 0 with no database access.
        if(JsonObjects == null || JsonObjects.length != 1) return result;
        JSONObject jsonData = JsonObjects[0];
        if(jsonData == null ) return result;

        try {

            // A missing Organization key throws here. The catch below then skips the whole update,
            // including setSynchro.
            JSONArray organizationList = jsonData.getJSONArray(YamoviHelper.JSON_ORGANIZATION);


            // Template and languages are read only inside this branch, so a payload with no
            // organizations leaves them untouched.
            if(organizationList.length() > 0)
            {
                result = 1;

                RuntimeExceptionDao<OrganizationData, Integer> organizationDao = YamoviApplication.getHelper().getOrganizationDao();
                RuntimeExceptionDao<TemplateData, String> templateDao = YamoviApplication.getHelper().getTemplateDao();
                RuntimeExceptionDao<LanguageData, String> languageDao = YamoviApplication.getHelper().getLanguageDao();

                // Both keys must be present here; getJSONObject and getJSONArray throw on a
                // missing key, which aborts the rest of the update.
                JSONObject templateObj = jsonData.getJSONObject(YamoviHelper.JSON_TEMPLATE);

                JSONArray languageArray = jsonData.getJSONArray(YamoviHelper.JSON_LANGUAGES);


                for(int i = 0; i < organizationList.length(); i++)
                {
                    OrganizationData newData = new OrganizationData(organizationList.getJSONObject(i));

                    // Finds the stored row with the same organizationId and language, so one
                    // organization keeps a separate row for each language.
                    QueryBuilder<OrganizationData, Integer> qb = organizationDao.queryBuilder();
                    Where<OrganizationData, Integer> where = qb.where();
                    where.eq("organizationId", newData.getOrganizationId());
                    where.and();

                    where.eq("language", newData.getLanguage());

                    PreparedQuery<OrganizationData> pq = qb.prepare();
                    OrganizationData currentData = organizationDao.queryForFirst(pq);


                    // A match is updated in place through UpdateData and saved under its own
                    // database id. Without a match, the parsed row is inserted as new.
                    if(currentData != null)
                    {
                        currentData.UpdateData(newData);
                        organizationDao.update(currentData);
                    }
                    else
                    {
                        organizationDao.create(newData);
                    }
                }


                if(templateObj != null)
                {
                    TemplateData newData = new TemplateData(templateObj);
                    templateDao.createOrUpdate(newData);
                }


                if(languageArray != null && languageArray.length() > 0)
                {
                    for(int i = 0; i < languageArray.length(); i++)
                    {
                        LanguageData newData = new LanguageData(languageArray.getJSONObject(i));
                        languageDao.createOrUpdate(newData);
                    }
                }
            }

            // Tags are read whether or not organizations were present. A missing Tags key aborts
            // the update before any content is saved.
            JSONArray tagArray = jsonData.getJSONArray(YamoviHelper.JSON_TAGS);


            if(tagArray != null && tagArray.length() > 0)
            {
                RuntimeExceptionDao<TagData, String> tagDao = YamoviApplication.getHelper().getTagDao();

                for(int i = 0; i < tagArray.length(); i++)
                {
                    TagData tagData = new TagData(tagArray.getJSONObject(i));
                    tagDao.createOrUpdate(tagData);
                }
            }


            final JSONArray contentArray = jsonData.getJSONArray(YamoviHelper.JSON_CONTENT);

            if(contentArray != null && contentArray.length() > 0) {
                result = 1;

                final RuntimeExceptionDao<ContentData, Integer> contentDao = YamoviApplication.getHelper().getContentDao();

                Callable<Void> callContent = new Callable<Void>() {
                    public Void call() throws Exception {
                        for (int i = 0; i < contentArray.length(); i++) {
                            ContentData newData = new ContentData(contentArray.getJSONObject(i));

                            // Content is matched on code and language rather than on the id
                            // carried in the JSON.
                            QueryBuilder<ContentData, Integer> qb = contentDao.queryBuilder();
                            Where<ContentData, Integer> where = qb.where();
                            where.eq("code", newData.getCode());
                            where.and();
                            where.eq("language", newData.getLanguage());

                            PreparedQuery<ContentData> pq = qb.prepare();
                            ContentData currentData = contentDao.queryForFirst(pq);

                            if (currentData != null) {
                                // Copying the stored id makes createOrUpdate overwrite that row.
                                // Without a match, createOrUpdate relies on whatever id the parsed
                                // data carries.
                                newData.setId(currentData.getId());
                            }

                            contentDao.createOrUpdate(newData);

                            // Clears the saved entry so its JSON object can be released while the
                            // loop continues.
                            contentArray.put(i, null);
                        }
                        return null;
                    }
                };
                // Runs the whole content loop as one ORMLite batch rather than committing each row
                // on its own.
                contentDao.callBatchTasks(callContent);
            }


            // Runs even when every section was empty, as long as nothing threw before this point.
            YamoviApplication.getHelper().setSynchro();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure after organizations or content were found still returns 1, because result is
        // set before the writes.
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Long result) {
    }

    @Override
    public void onDownloadTaskDone(JSONObject result) {
        // Each AsyncTask instance can be executed only once, and only from the main thread, so
        // each download needs a new updater.
        execute(result);
    }
}
