package com.dalvivik.yamovi.tac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalvivik.yamovi.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app from its launcher against the stubs/ site server, until Home shows;
 * Home's screen is saved as a PNG. Not a test: surefire runs it only when asked for by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Starts whichever activity the splash launched, with its intent, so this follows the
		// splash's own routing.
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Gives Home's queued work two seconds to run before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View screen = home.getWindow().getDecorView();
		// The NATIVE graphics mode on the class makes this draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/home.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home (" + home.getTitle() + ") saved to " + file);
	}
}
