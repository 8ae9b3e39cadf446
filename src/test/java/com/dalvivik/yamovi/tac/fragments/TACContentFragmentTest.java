/*
 * Checks the content screen for each kind of content: a section with searchable subsections, a
 * page with blocks, image and buttons, and a link that opens an agenda in Home. It also covers an
 * event with calendar, directions and share intents, and a location with the agenda at its
 * address. Other tests break the content table or pause loads to see what shows on failure, when
 * the share item appears and what survives leaving mid-load.
 */
package com.dalvivik.yamovi.tac.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.TestSite;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.ContentActivity;
import com.dalvivik.yamovi.app.HomeActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

public class TACContentFragmentTest extends AppTest {

	/**
	 * Adds code_tag only when a tag is given, so a null tag leaves the extra unset.
	 */
	private static Intent intent(HomeActivity home, String code, String tag) {
		Intent intent = YamoviApplication.getRouter().getContentActivityIntent(home);
		intent.putExtra("code_content", code);
		if (tag != null)
			intent.putExtra("code_tag", tag);
		return intent;
	}

	private static ContentActivity content(HomeActivity home, String code, String tag) {
		return start(ContentActivity.class, intent(home, code, tag));
	}

	/**
	 * The child list is the fragment in flChildren inside the fragment shown in the activity's
	 * content frame.
	 */
	private static Fragment child(ContentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getChildFragmentManager().findFragmentById(R.id.flChildren);
	}

	@Test
	public void sectionShowsItsSubsectionsWithSearch() {
		importSite();
		ContentActivity section = content(startHome().get(), "20", null);
		assertEquals("[ABOUT THE FESTIVAL, Everything you need, Ten days of stage arts.]", texts(section.findViewById(R.id.llHolder)).subList(0, 3).toString());
		ListFragment subsections = (ListFragment) child(section);
		assertEquals("[Tickets, Volunteers]", rows(subsections).toString());
		search(section, "vol");
		assertEquals("[Volunteers]", rows(subsections).toString());

		tap(subsections, 0);
		// Volunteers, the only row left, is content 22.
		assertEquals("22", nextStarted(section).getStringExtra("code_content"));
	}

	@Test
	public void sectionShowsNoSubsectionsWhenTheirQueryFails() {
		importSite();
		// Only the subsections' query fails here: the table breaks after the section's own load,
		// so its title still shows over an empty list.
		ContentActivity section = startAndBreakAfterItsLoad(ContentActivity.class, intent(startHome().get(), "20", null), "content");
		assertEquals("ABOUT THE FESTIVAL", texts(section.findViewById(R.id.llHolder)).get(0));
		assertEquals(0, ((ListFragment) child(section)).getListAdapter().getCount());
	}

	@Test
	public void contentShowsAnEmptyScreenWhenItsQueryFails() {
		importSite();
		HomeActivity home = startHome().get();
		// Breaking the table before the page opens makes the page's own query fail, so no text
		// shows at all.
		breakTable("content");
		assertTrue(texts(content(home, "21", null).findViewById(R.id.llHolder)).isEmpty());
	}

	@Test
	public void pageShowsItsDescriptionBlocksAndButtons() throws Exception {
		importSite();
		ContentActivity page = content(startHome().get(), "21", null);
		View holder = page.findViewById(R.id.llHolder);
		assertEquals("[TICKETS, Prices and box office, How to arrive, Tickets are on sale at the box office., Prices, General: 12 euros, Reduced: 8 euros, Buy tickets]",
				texts(holder).toString());
		ImageView image = find(holder, ImageView.class);
		assertEquals(120, loadedImage(image).getWidth());

		// The buy button is the holder's last touchable.
		List<View> buttons = holder.getTouchables();
		page.findViewById(R.id.btnHowToArrive).performClick();
		// Directions for a page go by the location's name, with its space encoded as %20.
		assertEquals("geo:0,0?q=Teatre%20Principal", nextStarted(page).getData().toString());
		buttons.get(buttons.size() - 1).performClick();
		assertEquals(YamoviApplication.HOST + "/buy/hamlet", nextStarted(page).getDataString());
	}

	@Test
	public void eachBuyButtonOpensItsOwnLink() throws Exception {
		// The escaped quotes are JSON escapes in the site data; the edit adds a Jazz buy link
		// right after the page's text, ahead of the Hamlet one.
		String first = "box office.</p><p><a class=\\\"buy\\\" href=\\\"http://localhost:8087/buy/jazz\\\">Buy</a></p>";
		TestSite.edit("box office.</p>", first);
		try {
			// The site is put back right after the import, since the page opened below comes from
			// what was imported.
			importSite();
		} finally {
			TestSite.edit(first, "box office.</p>");
		}
		ContentActivity page = content(startHome().get(), "21", null);
		List<View> buttons = page.findViewById(R.id.llHolder).getTouchables();
		// The added Jazz button comes second to last, and the Hamlet one comes last.
		buttons.get(buttons.size() - 2).performClick();
		assertEquals(YamoviApplication.HOST + "/buy/jazz", nextStarted(page).getDataString());
		buttons.get(buttons.size() - 1).performClick();
		assertEquals(YamoviApplication.HOST + "/buy/hamlet", nextStarted(page).getDataString());
	}

	@Test
	public void linkOpensItsAgendaInHome() {
		importSite();
		ActivityController<HomeActivity> home = startHome();
		// Home is paused as if the content activity covered it.
		home.pause();
		ContentActivity link = content(home.get(), "30", null);
		link.findViewById(R.id.rlContainer).performClick();
		// Tapping the link closes the content activity; once Home resumes, it shows the linked
		// agenda, which holds only Clowns.
		assertTrue(link.isFinishing());

		home.resume();
		idle();
		TACAgendaFragment agenda = (TACAgendaFragment) shown(home.get());
		assertEquals("[Clowns]", rows(agenda).toString());
	}

	@Test
	public void eventShowsItsTagImageAgendaInfoAndIntents() throws Exception {
		importSite();
		ContentActivity event = content(startHome().get(), "401", "drama");
		View holder = event.findViewById(R.id.llHolder);
		List<String> texts = texts(holder);
		assertEquals("HAMLET", texts.get(0));
		assertTrue(texts.get(2), texts.get(2).startsWith("Wednesday 14 March, 20:00"));
		assertEquals("Where: Teatre Principal", texts.get(3));
		assertEquals(120, loadedImage(find(holder, ImageView.class)).getWidth());

		event.findViewById(R.id.btnAddToCalendar).performClick();
		Intent calendar = nextStarted(event);
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Hamlet", calendar.getStringExtra("title"));
		event.findViewById(R.id.btnHowToArrive).performClick();
		// Directions for an event use its coordinates, each with six decimals.
		assertTrue(nextStarted(event).getDataString().contains("loc:41.563300,2.008900"));

		// The share intent is read through reflection from ActionBarSherlock's
		// ActivityChooserModel, looked up under the app's package name.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getMethod("get", android.content.Context.class, String.class);
		get.setAccessible(true);
		Method getIntent = model.getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(get.invoke(null, event, YamoviApplication.PROJECT_PACKAGE));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hamlet\nBy the city company\n\nA tragedy in five acts."));
	}

	@Test
	public void locationShowsItsAgendaAtThatAddress() {
		importSite();
		ContentActivity location = content(startHome().get(), "50", null);
		assertEquals("TEATRE PRINCIPAL", texts(location.findViewById(R.id.llHolder)).get(0));
		// The location's list holds the same three events that the map's Teatre Principal marker
		// opens.
		assertEquals("[Hamlet, Hamlet, Guided visit]", rows((ListFragment) child(location)).toString());
	}

	@Test
	public void shareItemShowsOnceTheLoadEnds() throws Exception {
		importSite();
		HomeActivity home = startHome().get();
		PausedExecutorService loads = pauseLoads();
		ContentActivity event = start(ContentActivity.class, intent(home, "401", null));
		// 100 ms on the main looper lets the screen and its menu be built while the paused load
		// has not yet run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		MenuItem share = shareItem(shown(event, android.R.id.content));
		assertFalse(share.isVisible());

		runLoads(loads);
		assertTrue(share.isVisible());
	}

	@Test
	public void contentLeftWhileLoadingOrGivenANewViewKeepsItsBlocks() {
		importSite();
		HomeActivity home = startHome().get();
		PausedExecutorService loads = pauseLoads();
		// A first screen for section 20 runs its loads and is then destroyed; the second screen
		// below shares the same paused executor.
		ActivityController<ContentActivity> gone = Robolectric.buildActivity(ContentActivity.class, intent(home, "20", null)).setup();
		loads.runAll();
		idle();
		// the subsections' own load ends after the screen is gone
		gone.pause().stop().destroy();
		// The second screen is left and closed mid-load, and its subsections must still be the two
		// rows.
		ContentActivity left = leftAndClosedWhileLoading(ContentActivity.class, intent(home, "20", null), loads);
		assertEquals("[Tickets, Volunteers]", rows((ListFragment) child(left)).toString());

		// A new view for the shown fragment must rebuild the title and keep both rows.
		remake(left, shown(left, android.R.id.content));
		assertEquals("ABOUT THE FESTIVAL", texts(left.findViewById(R.id.llHolder)).get(0));
		assertEquals("[Tickets, Volunteers]", rows((ListFragment) child(left)).toString());
	}
}
