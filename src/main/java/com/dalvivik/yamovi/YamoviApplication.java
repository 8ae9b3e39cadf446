/*
 * Android Application subclass that, at process start, copies configuration from resources into
 * static fields, then prepares preferences, applies the saved language, starts the analytics
 * tracker and registers for push. After that it acts as a static hub for the rest of the app:
 * lazily built shared services (database helper, image loader, connection manager, router,
 * tracker), the current section, the active locale and debug-only logging. Order matters: _context
 * must be set before initConfiguration, and initConfiguration must run before the other init
 * steps, because they read its fields. The static getters depend on onCreate having run.
 */
package com.dalvivik.yamovi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.data.DatabaseHelper;
import com.dalvivik.yamovi.helpers.ConnectionManager;
import com.dalvivik.yamovi.helpers.ConnectionManagerConfiguration;
import com.dalvivik.yamovi.helpers.RouterHelper;

import java.util.Locale;

public class YamoviApplication extends Application {

    /**
     * Argument keys and action names shared as constants; the values themselves are never changed.
     */
    public static final String ARGUMENT_ACTION = "action";
    public static final String ARGUMENT_DATE = "date";
    public static final String ARGUMENT_CONTENTID = "idcontent";
    public static final String ARGUMENT_CONTENT_CODE = "code_content";
    public static final String ARGUMENT_CONTENT_TITLE = "code_title";
    public static final String ARGUMENT_CONTENT_ADDRESS = "code_address";
    public static final String ARGUMENT_CONTENT_TAG = "code_tag";
    public static final String ACTION_LIST = "list";
    public static final String ACTION_AGENDA = "agenda";
    public static final String ACTION_CONTENT = "content";
    public static final String ACTION_SUBSECTION = "subsection";
    // Evaluated at class load, before PROJECT_PACKAGE is read from resources
    public static String PREFS_LANGUAGE = YamoviApplication.PROJECT_PACKAGE + ".language";
    public static String DATABASE_PATH;
    public static String DATABASE_NAME;
    public static String DEBUG_TAG;
    public static String HOST;
    public static String HOST_DOMAIN;
    /**
     * These defaults only hold until initConfiguration overwrites them from resources in onCreate.
     */
    public static String DEFAULT_SITENAME = "sansebastian2013";
    public static String DEFAULT_LANGUAGE = "es";
    public static String YAMOVI_HOST;
    public static String YAMOVI_HOST_DOMAIN;
    public static String GA_ID = "UA-00000000-0";
    public static final String HOST_PREFIX = "http://";
    public static int DATABASE_VERSION;
    public static int GA_DISPATCH_PERIOD = 1500;
    /**
     * Overwritten from integer resources in initConfiguration; the -1 defaults are only seen
     * before that runs.
     */
    public static int MENU_POSITION_ORGANIZATIONFRAGMENT = 0;
    public static int MENU_POSITION_EVENTSLISTFRAGMENT = 1;
    public static int MENU_POSITION_AGENDAFRAGMENT = 2;
    public static int MENU_POSITION_AGENDASLISTFRAGMENT = 3;
    public static int MENU_POSITION_DAYBYDAYFRAGMENT = 4;
    public static int MENU_POSITION_ADDRESSLISTFRAGMENT = 5;
    public static int MENU_POSITION_LOCATIONLISTFRAGMENT = -1;
    public static int MENU_POSITION_TAGSLISTFRAGMENT = -1;
    public static int MENU_POSITION_EXTRA1FRAGMENT = -1;
    public static int MENU_POSITION_EXTRA2FRAGMENT = -1;
    public static int MENU_POSITION_EXTRA3FRAGMENT = -1;
    public static int MENU_POSITION_EXTRA1ACTIVITY = -1;
    public static long MAX_RESULTS;
    private static SharedPreferences _prefs;
    public static boolean DEBUG_MODE = false;
    public static boolean SHOW_OLD = false;
    public static String PROJECT_PACKAGE;
    /**
     * The service fields below are filled on first use by the static getters; onTerminate clears
     * the database helper and analytics ones.
     */
    private static volatile DatabaseHelper _databaseHelper = null;
    private static volatile ImageLoader _imageLoader = null;
    private static volatile ConnectionManager _connectionManager = null;
    private static volatile GoogleAnalytics _gaInstance;
    private static volatile Tracker _gaTracker;
    protected static volatile RouterHelper _routerHelper = null;
    protected static volatile Typeface _listTypeFace = null;
    protected static volatile Typeface _contentTypeFace = null;
    private static Context _context = null;
    private static Section _currentSection;
    /**
     * Set by initLocale and setLanguage, then reapplied by onConfigurationChanged whenever the
     * system configuration changes.
     */
    private static Locale _locale = null;
    /**
     * Makes initParse a no-op after its first successful run in this process.
     */
    private static boolean _parseInited = false;

    public enum Section {
        HOME,
        AGENDA,
        LIST,
        CONTENT,
        LOCATIONS
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        YamoviApplication.Logd(YamoviApplication.class + " onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // A system configuration change would otherwise bring back the device language; since
        // initLocale always leaves _locale non-null, the chosen locale is reapplied after every
        // change.
        if (_locale != null) {
            newConfig.locale = _locale;
            Locale.setDefault(_locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onCreate() {
        // Must come first: initConfiguration builds DATABASE_PATH from _context, and the analytics
        // and Parse setup pass it to their libraries.
        _context = getBaseContext();
        // Must precede the steps below: initPrefs uses PROJECT_PACKAGE and DEFAULT_LANGUAGE,
        // initGoogleAnalytics uses GA_ID and DEBUG_MODE, and Logd needs DEBUG_MODE and DEBUG_TAG.
        initConfiguration();
        YamoviApplication.Logd(YamoviApplication.class + " onCreate");

        _currentSection = Section.HOME;

        initPrefs();
        // Reads _prefs, so it has to follow initPrefs.
        initLocale();
        initGoogleAnalytics();
        initParse();

        super.onCreate();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    public void onTerminate() {
        Logd(YamoviApplication.class + " onTerminate");

        // Balances the OpenHelperManager.getHelper call in getHelper, and only runs if a helper
        // was actually obtained.
        if (_databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            _databaseHelper = null;
        }

        // Closes the tracker created in initGoogleAnalytics or getTracker.
        if (_gaInstance != null && _gaTracker != null) {
            _gaInstance.closeTracker(_gaTracker);
            _gaTracker = null;
            _gaInstance = null;
        }

        super.onTerminate();
    }

    public void initConfiguration()
    {
        Resources res = getResources();

        PROJECT_PACKAGE = res.getString(R.string.ymv_project_package);
        DEBUG_TAG = res.getString(R.string.ymv_debug_tag);
        DEBUG_MODE = res.getBoolean(R.bool.ymv_debug_mode);
        SHOW_OLD = res.getBoolean(R.bool.ymv_show_old);
        MAX_RESULTS = res.getInteger(R.integer.ymv_max_results);
        DATABASE_NAME = res.getString(R.string.ymv_database_name);
        DATABASE_VERSION = res.getInteger(R.integer.ymv_database_version);

        // If the files directory path is F, the result is F + "/db/"; the trailing slash lets a
        // file name be appended directly.
        DATABASE_PATH = _context.getFilesDir().getPath() + "/db/";
        HOST_DOMAIN = res.getString(R.string.ymv_host_domain);
        HOST = HOST_PREFIX + HOST_DOMAIN;
        YAMOVI_HOST_DOMAIN = res.getString(R.string.ymv_yamovi_host_domain);
        YAMOVI_HOST = HOST_PREFIX + YAMOVI_HOST_DOMAIN;
        DEFAULT_SITENAME = res.getString(R.string.ymv_default_sitename);
        DEFAULT_LANGUAGE = res.getString(R.string.ymv_default_language);

        GA_ID = res.getString(R.string.ymv_ga_id);
        GA_DISPATCH_PERIOD = res.getInteger(R.integer.ymv_ga_dispatch_period);

        MENU_POSITION_ORGANIZATIONFRAGMENT = res.getInteger(R.integer.ymv_menu_position_organizationfragment);
        MENU_POSITION_EVENTSLISTFRAGMENT = res.getInteger(R.integer.ymv_menu_position_eventslistfragment);
        MENU_POSITION_AGENDASLISTFRAGMENT = res.getInteger(R.integer.ymv_menu_position_agendaslistfragment);
        MENU_POSITION_AGENDAFRAGMENT = res.getInteger(R.integer.ymv_menu_position_agendafragment);
        MENU_POSITION_DAYBYDAYFRAGMENT = res.getInteger(R.integer.ymv_menu_position_daybydayfragment);
        MENU_POSITION_ADDRESSLISTFRAGMENT = res.getInteger(R.integer.ymv_menu_position_addresslistfragment);
        MENU_POSITION_LOCATIONLISTFRAGMENT = res.getInteger(R.integer.ymv_menu_position_locationlistfragment);
        MENU_POSITION_TAGSLISTFRAGMENT = res.getInteger(R.integer.ymv_menu_position_tagslistfragment);
        MENU_POSITION_EXTRA1FRAGMENT = res.getInteger(R.integer.ymv_menu_position_extra1fragment);
        MENU_POSITION_EXTRA2FRAGMENT = res.getInteger(R.integer.ymv_menu_position_extra2fragment);
        MENU_POSITION_EXTRA3FRAGMENT = res.getInteger(R.integer.ymv_menu_position_extra3fragment);
        MENU_POSITION_EXTRA1ACTIVITY = res.getInteger(R.integer.ymv_menu_position_extra1activity);
    }

    /**
     * Opens the private preferences file named after PROJECT_PACKAGE. commit writes synchronously,
     * so initLocale can read the language key immediately afterwards.
     */
    public void initPrefs()
    {
        _prefs = getBaseContext().getSharedPreferences(PROJECT_PACKAGE, Context.MODE_PRIVATE);

        if (!_prefs.contains(PREFS_LANGUAGE))
            _prefs.edit().putString(PREFS_LANGUAGE, DEFAULT_LANGUAGE).commit();
    }

    public void initLocale()
    {
        String lang = _prefs.getString(PREFS_LANGUAGE, DEFAULT_LANGUAGE);
        Configuration config = getBaseContext().getResources().getConfiguration();

        // Overrides only when the stored language is non-empty and differs from the current one.
        // With "es" stored and resources in "en", the "es" locale is applied; with "es" stored and
        // resources already in "es", nothing changes here.
        if (!lang.equals("") && !config.locale.getLanguage().equals(lang))
        {
            _locale = new Locale(lang);
            Locale.setDefault(_locale);
            config.locale = _locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // Guarantees _locale is non-null once onCreate finishes, by falling back to the
        // configuration's own locale.
        if (_locale == null)
            _locale = config.locale;
    }

    public void initGoogleAnalytics()
    {
        // Creates the ConnectionManager through its getter and refreshes its connection flags
        // before the tracker is built.
        getConnectionManager().updateConnectedFlags();
        _gaInstance = GoogleAnalytics.getInstance(_context);
        _gaInstance.setDebug(DEBUG_MODE);
        _gaInstance.setAppOptOut(false);
        _gaTracker = _gaInstance.getTracker(GA_ID);
        // The dispatch period comes from the resource loaded in initConfiguration.
        GAServiceManager.getInstance().setDispatchPeriod(GA_DISPATCH_PERIOD);
    }

    /**
     * Static, so it can be called again from elsewhere; _parseInited makes repeat calls do
     * nothing. The app id, client key and channel all come from string resources, and both push
     * callbacks target HomeActivity.
     */
    public static void initParse()
    {
        if (!_parseInited) {
            YamoviApplication.Logd("YamoviApplication > Parse initiating...");
            Parse.initialize(_context, _context.getString(R.string.parse_app_id), _context.getString(R.string.parse_client_key));
            PushService.setDefaultPushCallback(_context, HomeActivity.class);
            PushService.subscribe(_context, _context.getString(R.string.parse_channel), HomeActivity.class);

            // saveEventually queues the installation save until the network allows it, so startup
            // does not wait on it.
            ParseInstallation.getCurrentInstallation().saveEventually();
            _parseInited = true;
        }
    }

    /**
     * Callers track the current screen section with this; onCreate starts it at HOME.
     */
    public static void setSection(Section s)
    {
        _currentSection = s;
    }

    public static Section getSection()
    {
        return _currentSection;
    }

    /**
     * Relies on _locale having been set by initLocale; calling this before onCreate throws a
     * NullPointerException.
     */
    public static String getLanguage() {
        return _locale.getLanguage();
    }

    public static Locale getLocale() {
        return _locale;
    }

    /**
     * Persists the choice, then applies it right away to _context's resources and the JVM default.
     * Unlike initLocale, it does not skip empty or unchanged values.
     */
    public static void setLanguage(String language)
    {
        _prefs.edit().putString(PREFS_LANGUAGE, language).commit();
        _locale = new Locale(language);
        _context.getResources().getConfiguration().locale = _locale;
        _context.getResources().updateConfiguration(_context.getResources().getConfiguration(), _context.getResources().getDisplayMetrics());
        Locale.setDefault(_locale);
    }

    public static Context getContext()
    {
        return _context;
    }

    public static Typeface getListTypeFace()
    {
        return _listTypeFace;
    }

    public static Typeface getContentTypeface()
    {
        return _contentTypeFace;
    }

    /**
     * _routerHelper is protected, so a router assigned before the first call is returned instead
     * of a new DefaultRouterHelper.
     */
    public static RouterHelper getRouter() {
        if (_routerHelper == null)
            _routerHelper = new DefaultRouterHelper();
        return _routerHelper;
    }

    /**
     * OpenHelperManager reference-counts the helper; this count is released in onTerminate.
     */
    public static DatabaseHelper getHelper() {
        if (_databaseHelper == null)
            _databaseHelper = OpenHelperManager.getHelper(_context, DatabaseHelper.class);
        return _databaseHelper;
    }

    /**
     * Configures the library's singleton loader only once, with disc caching and a 500 ms fade-in
     * as the defaults for every image display.
     */
    public static ImageLoader getImageLoader()
    {
        if (_imageLoader == null) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                  .cacheOnDisc()
                  .displayer(new FadeInBitmapDisplayer(500))
                  .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(_context)
                    .defaultDisplayImageOptions(defaultOptions)
            .build();

            _imageLoader = ImageLoader.getInstance();
            _imageLoader.init(config);
        }
        return _imageLoader;
    }

    /**
     * Same lazy pattern: the library singleton is initialised once, with logging enabled.
     */
    public static ConnectionManager getConnectionManager()
    {
        if (_connectionManager == null) {
            ConnectionManagerConfiguration connConfig = new ConnectionManagerConfiguration.Builder(_context).enableLogging().build();

            _connectionManager = ConnectionManager.getInstance();
            _connectionManager.init(connConfig);
        }
        return _connectionManager;
    }

    /**
     * Rebuilds the tracker from _gaInstance using GA_ID; this needs initGoogleAnalytics to have
     * set _gaInstance.
     */
    public static Tracker getTracker()
    {
        if (_gaTracker == null)
            _gaTracker = _gaInstance.getTracker(GA_ID);
        return _gaTracker;
    }

    /**
     * Logs only when DEBUG_MODE is set and the text is non-empty; a null text throws a
     * NullPointerException on equals.
     */
    public static void Logd(String text)
    {
        if (DEBUG_MODE && !text.equals(""))
            Log.d(DEBUG_TAG, text);
    }

    public static void Logi(String text)
    {
        if (DEBUG_MODE && !text.equals(""))
            Log.i(DEBUG_TAG, text);
    }

    /**
     * Errors are also suppressed outside debug mode, together with their throwable.
     */
    public static void Loge(String text, Throwable e)
    {
        if (DEBUG_MODE && !text.equals(""))
            Log.e(DEBUG_TAG, text, e);
    }

}
