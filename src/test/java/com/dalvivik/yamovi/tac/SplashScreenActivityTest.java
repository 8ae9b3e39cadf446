/*
 * Drives the splash screen through its start cases under Robolectric. A first start imports the
 * whole site, and a later one applies the server's changes; both end in Home. Offline, a dialog
 * offers Wi-Fi settings and checks again once the user returns, and it closes the splash if the
 * device is still offline. The offline tests clear the active network first, and every test moves
 * the main looper's clock past the splash wait.
 */
package com.dalvivik.yamovi.tac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.TestSite;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashScreenActivityTest extends AppTest {

	/**
	 * Advances the main looper clock by 3100 ms and runs every task posted within that time; the
	 * tests rely on this to get past the splash's delayed step.
	 */
	private static void waitSplash() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
	}

	/**
	 * Passes only when the next started activity is HomeActivity and the splash is finishing.
	 */
	private static void assertOpensHome(SplashScreenActivity splash) {
		Intent next = nextStarted(splash);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** Drops the connection, as the network's broadcast tells; returns the network to restore. */
	private static NetworkInfo goOffline() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the connectivity manager reports no connection; the broadcast
		// then tells any registered receiver of the change.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		return network;
	}

	@Test
	public void firstStartImportsTheWholeSiteAndOpensHome() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitSplash();

		assertOpensHome(splash);
		assertNotNull(YamoviApplication.getHelper().getLastSynchroDate());
		assertEquals(2, YamoviApplication.getHelper().getLocations().size());
	}

	@Test
	public void laterStartAppliesWhatChangedOnTheServer() throws Exception {
		importSite();
		TestSite.edit("\"Jazz night\"", "\"Jazz evening\"");
		try {
			SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			waitSplash();

			assertOpensHome(splash);
			assertEquals("Jazz evening", YamoviApplication.getHelper().getContentTitleByCode("403"));
			// A single row for code 403 shows that the update replaced the event instead of adding
			// a copy.
			assertEquals(1, YamoviApplication.getHelper().getContentDao().queryForEq("code", "403").size());
		} finally {
			TestSite.edit("\"Jazz evening\"", "\"Jazz night\"");
		}
	}

	@Test
	public void firstStartOfflineAsksForAConnectionAndClosesWhenStillOffline() {
		goOffline();
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		waitSplash();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No connection", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting opens Wi-Fi settings and leaves the splash open for the next check.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(controller.get()).getAction());
		assertFalse(controller.get().isFinishing());

		// Pausing and resuming stands for the return from settings; still offline, the dialog
		// shows again, and declining closes the splash without starting anything.
		controller.pause().resume();
		waitSplash();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
		assertEquals(null, nextStarted(controller.get()));
	}

	@Test
	public void acceptOnceConnectedAgainDownloadsTheSiteAndOpensHome() {
		NetworkInfo network = goOffline();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitSplash();

		// The saved network is restored before accepting, so the renewed check finds a connection
		// and the download goes ahead.
		shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitSplash();
		assertOpensHome(splash);
	}

	@Test
	public void backDuringTheWaitLeavesNoCheckBehind() {
		goOffline();
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Back and destroy come before the wait ends; since no dialog shows after the wait, the
		// pending check went away with the activity.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		waitSplash();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
