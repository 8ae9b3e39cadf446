package com.dalvivik.yamovi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;

import org.robolectric.RuntimeEnvironment;

import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.helpers.ConnectionManager;
import com.dalvivik.yamovi.helpers.DownloadTask;
import com.dalvivik.yamovi.helpers.YamoviHelper;
import com.dalvivik.yamovi.helpers.YamoviInitializer;

import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.data.TagData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: the site server runs, AsyncTasks run inline, and the static state the
 * application keeps is dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startSite() throws Exception {
		TestSite.start();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void dropState() throws Exception {
		RuntimeEnvironment.getApplication().onTerminate();
		ConnectionManager.getInstance().destroy();
		clear(YamoviApplication.class, "_connectionManager");
		clear(YamoviApplication.class, "_locale");
		clear(YamoviApplication.class, "_parseInited");
		clear(com.dalvivik.yamovi.fragments.LanguageDialogFragment.class, "_languagesArray");
		clear(com.dalvivik.yamovi.fragments.AgendaDialogFragment.class, "_agendasArray");
		HomeActivity.instance = null;
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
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
			titles.add(item instanceof ContentData ? ((ContentData) item).getTitle()
					: item instanceof TagData ? ((TagData) item).getName() : String.valueOf(item));
		}
		return titles;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static ActivityController<HomeActivity> startHome() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		return home;
	}
}
