/*
 * Background task that writes one downloaded JSON payload into the local ORMLite database as a
 * full data set. onDownloadTaskDone hands the payload to execute. doInBackground then reads all
 * five sections and saves the template, organizations, languages and tags one row at a time. It
 * saves the content rows inside a single batch and finally calls setSynchro. It returns a count of
 * the records found, or 0 when the payload is absent or a section is missing.
 */
package com.dalvivik.yamovi.helpers;

import android.os.AsyncTask;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.data.LanguageData;
import com.dalvivik.yamovi.data.OrganizationData;
import com.dalvivik.yamovi.data.TagData;
import com.dalvivik.yamovi.data.TemplateData;

import java.text.ParseException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YamoviInitializer extends AsyncTask<org.json.JSONObject, Integer, Long> implements DownloadTask.OnDownloadTaskListener {

    @Override
    protected Long doInBackground(org.json.JSONObject... JsonObjects) {

        long result = 0;
        // Exactly one payload is expected; any other count returns 0 without touching the
        // database.
        if(JsonObjects == null || JsonObjects.length != 1) return result;
        JSONObject jsonData = JsonObjects[0];
        if(jsonData == null ) return result;

        RuntimeExceptionDao<TemplateData, String> templateDao = YamoviApplication.getHelper().getTemplateDao();
        RuntimeExceptionDao<LanguageData, String> languageDao = YamoviApplication.getHelper().getLanguageDao();
        RuntimeExceptionDao<OrganizationData, Integer> organizationDao = YamoviApplication.getHelper().getOrganizationDao();
        final RuntimeExceptionDao<ContentData, Integer> contentDao = YamoviApplication.getHelper().getContentDao();
        RuntimeExceptionDao<TagData, String> tagDao = YamoviApplication.getHelper().getTagDao();

        try {

            // All five sections are read before any write. A payload that lacks any key throws
            // JSONException here, and nothing is saved.
            final JSONArray organizationArray = jsonData.getJSONArray(YamoviHelper.JSON_ORGANIZATION);

            JSONObject templateObj = jsonData.getJSONObject(YamoviHelper.JSON_TEMPLATE);

            JSONArray languageArray = jsonData.getJSONArray(YamoviHelper.JSON_LANGUAGES);

            final JSONArray contentArray = jsonData.getJSONArray(YamoviHelper.JSON_CONTENT);

            JSONArray tagArray = jsonData.getJSONArray(YamoviHelper.JSON_TAGS);

            // Counts organizations, the single template, languages and content, but not tags. For
            // example, 3 organizations, 2 languages and 10 content items give 3+1+2+10 = 16.
            result = organizationArray.length() + 1 + languageArray.length() + contentArray.length();

            YamoviApplication.Logd(YamoviInitializer.class + " initializing content: " + result);

            TemplateData templateData = new TemplateData(templateObj);
            templateDao.createOrUpdate(templateData);

            for(int i = 0; i < organizationArray.length(); i++)
            {
                OrganizationData organizationData = new OrganizationData(organizationArray.getJSONObject(i));
                organizationDao.createOrUpdate(organizationData);
            }

            for(int i = 0; i < languageArray.length(); i++)
            {
                LanguageData languageData = new LanguageData(languageArray.getJSONObject(i));
                languageDao.createOrUpdate(languageData);
            }

            for(int i = 0; i < tagArray.length(); i++)
            {
                TagData tagData = new TagData(tagArray.getJSONObject(i));
                tagDao.createOrUpdate(tagData);
            }

            // Content rows are saved inside callBatchTasks so ORMLite can run the whole loop as
            // one batch instead of committing each row separately.
            Callable<Void> callContent = new Callable<Void>() {
                public Void call() throws Exception {

                    for(int i = 0; i < contentArray.length(); i++)
                    {
                        ContentData contentData = new ContentData(contentArray.getJSONObject(i));
                        contentDao.createOrUpdate(contentData);
                        // Clearing each saved entry lets its JSON object be released while the
                        // loop goes on. The array length stays the same, so the log below reports
                        // the total count.
                        contentArray.put(i, null);
                    }

                    YamoviApplication.Logd(YamoviInitializer.class + " saved content: " + contentArray.length());

                    return null;
                }
            };
            contentDao.callBatchTasks(callContent);

            // Reached only when every section was saved without throwing.
            YamoviApplication.getHelper().setSynchro();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // The content batch hands on its JSON or parse error wrapped as unchecked.
            e.printStackTrace();
        }

        // A failure after the counting step still returns the count, because result is set before
        // the writes begin.
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Long aLong) {

    }


    @Override
    public void onDownloadTaskDone(JSONObject result) {
        // Called when the download finishes. An AsyncTask must be executed from the main thread
        // and only once per instance, so each download needs a new initializer.
        execute(result);
    }
}
