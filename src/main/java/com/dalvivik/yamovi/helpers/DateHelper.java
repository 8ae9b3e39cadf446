/*
 * Holds a shared US-locale format for second-precision timestamps with a literal T and no zone,
 * plus one fixed sentinel timestamp string.
 */
package com.dalvivik.yamovi.helpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateHelper {
    public static SimpleDateFormat DecodingFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static String NullDateString = "0001-01-01T00:00:00";
}
