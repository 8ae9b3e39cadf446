package com.dalvivik.yamovi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.helpers.ConnectionManager;
import com.dalvivik.yamovi.helpers.DownloadTask;
import com.dalvivik.yamovi.helpers.YamoviHelper;
import com.dalvivik.yamovi.helpers.YamoviInitializer;

import java.lang.reflect.Field;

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
		clear(com.dalvivik.yamovi.fragments.LanguageDialogFragment.class, "_languagesArray");
		clear(com.dalvivik.yamovi.fragments.AgendaDialogFragment.class, "_agendasArray");
		HomeActivity.instance = null;
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Imports the whole sample site as the splash does on a first start. */
	protected static void importSite() {
		new DownloadTask(new YamoviInitializer()).execute(YamoviHelper.GetWholeUrl());
		idle();
	}

	protected static ActivityController<HomeActivity> startHome() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		return home;
	}
}
