/*
 * Holds the top-level section keys of the server JSON payload. It also builds the two download
 * URLs from the application's host and site name: one for the full data set and one for changes
 * since a given time.
 */
package com.dalvivik.yamovi.helpers;

import com.dalvivik.yamovi.YamoviApplication;

public class YamoviHelper {

    public static  String JSON_ORGANIZATION = "Organization";
    public static  String JSON_TEMPLATE  = "Template";
    public static  String JSON_LANGUAGES  = "Languages";
    public static  String JSON_CONTENT  = "Content";
    public static  String JSON_TAGS = "Tags";


    private static String STRING_FORMAT_WHOLE = "%s/json/%s/whole";
    private static String STRING_FORMAT_UPDATES = "%s/json/%s/updates/~%s";

    public static String GetWholeUrl(){
        return String.format(STRING_FORMAT_WHOLE, YamoviApplication.YAMOVI_HOST, YamoviApplication.DEFAULT_SITENAME);
    }

    public static String GetUpdateUrl(long dateMilli){
        // The time is printed as a plain decimal after the tilde; for example, 1500 gives
        // host/json/site/updates/~1500.
        return String.format(STRING_FORMAT_UPDATES,  YamoviApplication.YAMOVI_HOST, YamoviApplication.DEFAULT_SITENAME, dateMilli);
    }
}
