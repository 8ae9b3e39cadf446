package com.dalvivik.yamovi.tac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenActivityTest extends AppTest {

	private SplashScreenActivity runSplash() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		return splash;
	}

	@Test
	public void firstStartImportsTheWholeSiteAndOpensHome() throws Exception {
		SplashScreenActivity splash = runSplash();

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertNotNull(YamoviApplication.getHelper().getLastSynchroDate());
		assertEquals(2, YamoviApplication.getHelper().getLocations().size());
	}
}
