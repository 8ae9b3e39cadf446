package com.dalvivik.yamovi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.helpers.ConnectionManager;
import com.dalvivik.yamovi.helpers.DownloadTask;
import com.dalvivik.yamovi.helpers.YamoviHelper;
import com.dalvivik.yamovi.helpers.YamoviInitializer;

import com.actionbarsherlock.view.MenuItem;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.data.TagData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: the site server runs, AsyncTasks run inline, and the static state the
 * application keeps is dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Width of the layout's placeholder image; loadedImage waits for a drawable of any other
	 * width.
	 */
	private static final int LOGO_WIDTH = 96;

	@Before
	public void startSite() throws Exception {
		TestSite.start();
		// doInBackground runs at once on the calling thread, but onPostExecute still waits for
		// idle.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void dropState() throws Exception {
		// Static state outlives the application object, so each field is reset to start the next
		// test like a fresh process.
		RuntimeEnvironment.getApplication().onTerminate();
		ConnectionManager.getInstance().destroy();
		clear(YamoviApplication.class, "_connectionManager");
		clear(YamoviApplication.class, "_locale");
		clear(YamoviApplication.class, "_routerHelper");
		clear(YamoviApplication.class, "_parseInited");
		clear(com.dalvivik.yamovi.fragments.LanguageDialogFragment.class, "_languagesArray");
		clear(com.dalvivik.yamovi.fragments.AgendaDialogFragment.class, "_agendasArray");
		Field filter = com.dalvivik.yamovi.fragments.SubsectionListFragment.class.getDeclaredField("_sCurrentFilter");
		filter.setAccessible(true);
		// Reset to "" rather than null.
		filter.set(null, "");
		HomeActivity.instance = null;
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// Primitive booleans cannot be set to null, so they get false; other fields get null.
		field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Imports the whole sample site as the splash does on a first start. */
	protected static void importSite() {
		new DownloadTask(new YamoviInitializer()).execute(YamoviHelper.GetWholeUrl());
		idle();
	}

	protected static Fragment shown(FragmentActivity activity, int frame) {
		return activity.getSupportFragmentManager().findFragmentById(frame);
	}

	protected static Fragment shown(HomeActivity home) {
		return shown(home, R.id.content_frame);
	}

	protected static Fragment open(HomeActivity home, Fragment fragment) {
		home.switchContent(fragment);
		idle();
		return fragment;
	}

	protected static void tap(ListFragment fragment, int position) {
		shadowOf(fragment.getListView()).performItemClick(position);
		idle();
	}

	/** The titles (or names) of a list's rows. */
	protected static List<String> rows(ListFragment fragment) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
			Object item = fragment.getListAdapter().getItem(i);
			// Items that are neither ContentData nor TagData go through String.valueOf.
			titles.add(item instanceof ContentData ? ((ContentData) item).getTitle()
					: item instanceof TagData ? ((TagData) item).getName() : String.valueOf(item));
		}
		return titles;
	}

	/** Types a query in the search item of the activity's options menu; the list reloads. */
	protected static void search(Activity activity, String query) {
		type(activity, query);
		idle();
	}

	/** Types a query, leaving the reload's result on the main looper. */
	protected static void type(Activity activity, String query) {
		// a menu invalidated by a fragment is rebuilt on the next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		find(activity.getWindow().getDecorView(), SearchView.class).setQuery(query, false);
	}

	/** Holds the loads (AsyncTasks) started from now on until runLoads. */
	protected static PausedExecutorService pauseLoads() {
		// From here on, AsyncTasks queue until runAll.
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		return loads;
	}

	/** Runs the held loads, and those their results start, to the end. */
	protected static void runLoads(PausedExecutorService loads) {
		// Finished loads can start new ones, so the loop repeats until a pass runs nothing.
		do
			idle();
		while (loads.runAll() > 0);
	}

	/**
	 * Starts a screen twice while its loads are held: the user leaves one (its state saved) and
	 * closes the other. The loads then end, and the user comes back to the first.
	 */
	protected static <T extends Activity> T leftAndClosedWhileLoading(Class<T> type, Intent intent, PausedExecutorService loads) {
		ActivityController<T> left = Robolectric.buildActivity(type, intent).setup();
		// State is saved before stop, as the system does when the user leaves.
		left.pause().saveInstanceState(new Bundle()).stop();
		// The second instance is destroyed while its loads are still held, so their results reach
		// a closed screen.
		Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
		runLoads(loads);
		left.start().resume();
		runLoads(loads);
		return left.get();
	}

	/** Starts a screen and runs its own load; the loads that this one starts then find the table broken. */
	protected static <T extends Activity> T startAndBreakAfterItsLoad(Class<T> type, Intent intent, String table) {
		PausedExecutorService loads = pauseLoads();
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs only the loads queued during setup; those their results start stay held until the
		// table is broken.
		loads.runAll();
		idle();
		breakTable(table);
		runLoads(loads);
		return activity;
	}

	/** Gives a shown fragment a new view, as detaching and attaching it again does. */
	protected static void remake(FragmentActivity activity, Fragment fragment) {
		// Detaching destroys the view but keeps the fragment instance.
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
		idle();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
		idle();
	}

	/** The share item that a content screen put in the options menu. */
	protected static MenuItem shareItem(Fragment content) throws Exception {
		Field field = content.getClass().getDeclaredField("_shareItem");
		field.setAccessible(true);
		// Null until the fragment has built its options menu.
		return (MenuItem) field.get(content);
	}

	/** Makes every query on a table of the local database fail. */
	protected static void breakTable(String table) {
		// After the rename the original name is missing, so every query on it fails.
		YamoviApplication.getHelper().getWritableDatabase().execSQL("ALTER TABLE " + table + " RENAME TO broken_" + table);
	}

	protected static <T extends View> T find(View view, Class<T> type) {
		// Depth-first in child order; the first match is returned, or null.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Waits for the image loader to put a downloaded image (not the layout's placeholder) in a view. */
	protected static Bitmap loadedImage(ImageView view) throws InterruptedException {
		// Up to 100 tries 50 ms apart, about 5 seconds. The sleep lets the loader's own threads
		// run.
		for (int i = 0; i < 100; i++) {
			idle();
			Drawable drawable = view.getDrawable();
			if (drawable instanceof BitmapDrawable && drawable.getIntrinsicWidth() != LOGO_WIDTH)
				return ((BitmapDrawable) drawable).getBitmap();
			Thread.sleep(50);
		}
		throw new AssertionError("no image loaded");
	}

	/** Starts an activity of the app with an intent's extras, as another screen starts it. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Every text shown under a view, in order. */
	protected static List<String> texts(View view) {
		List<String> result = new ArrayList<String>();
		// A hidden TextView is skipped, but text inside a hidden group is still read.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			result.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				result.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return result;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static ActivityController<HomeActivity> startHome() {
		// setup runs create, start and resume, and idle then delivers their posted work.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		return home;
	}
}
