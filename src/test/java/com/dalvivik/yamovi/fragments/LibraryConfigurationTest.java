/*
 * Runs the screens with YamoviApplication itself as the application, so the router is
 * DefaultRouterHelper and the screens checked are the base fragment classes. Tests open each base
 * list through the router and tap rows to see what opens. They also drive the agenda filter and
 * date picker from the menu, break the content table to get empty results, and pause the load
 * executor to watch ContentActivity before and after its data arrives.
 */
package com.dalvivik.yamovi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

import com.actionbarsherlock.view.MenuItem;
import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.DefaultRouterHelper;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.ContentActivity;
import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.app.UniqueEventActivity;
import com.dalvivik.yamovi.helpers.RouterHelper;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The library on its own: YamoviApplication as the application hands out the base fragments.
 */
@Config(application = YamoviApplication.class)
public class LibraryConfigurationTest extends AppTest {

	@Test
	public void baseFragmentsWorkInHomeAndContentActivity() {
		importSite();
		HomeActivity home = startHome().get();
		RouterHelper router = YamoviApplication.getRouter();
		assertEquals(DefaultRouterHelper.class, router.getClass());

		// The base agenda shows eight rows from the sample site.
		AgendaFragment agenda = (AgendaFragment) open(home, router.getAgendaFragment());
		assertEquals(8, rows(agenda).size());

		ListFragment agendas = (ListFragment) open(home, router.getAgendasListFragment());
		assertEquals(AgendasListFragment.class, agendas.getClass());
		// Row 1 opens a base AgendaFragment inside home, listing Hamlet twice.
		tap(agendas, 1);
		assertEquals("[Hamlet, Hamlet]", rows((AgendaFragment) shown(home)).toString());
		// The tap replaced the list, so it is opened again. Here row 5 starts ContentActivity for
		// code 30 rather than opening an agenda, as the TAC list in ListScreensTest does.
		agendas = (ListFragment) open(home, router.getAgendasListFragment());
		tap(agendas, 5);
		Intent link = nextStarted(home);
		assertEquals(ContentActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("30", link.getStringExtra("code_content"));

		ListFragment events = (ListFragment) open(home, router.getEventsListFragment());
		assertEquals(EventsListFragment.class, events.getClass());
		tap(events, 0);
		assertEquals(UniqueEventActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		ListFragment locations = (ListFragment) open(home, router.getLocationListFragment());
		assertEquals(LocationListFragment.class, locations.getClass());
		// Row 1 opens a base ContentFragment inside home, with code 50 under code_content.
		tap(locations, 1);
		assertEquals(ContentFragment.class, shown(home).getClass());
		assertEquals("50", shown(home).getArguments().getString("code_content"));

		// The intent kept from agendas row 5 starts ContentActivity directly; its first text block
		// is the heading of content 30.
		ContentActivity page = start(ContentActivity.class, link);
		assertEquals("STREET SHOWS", texts(page.findViewById(R.id.llHolder)).get(0));
	}

	@Test
	public void agendaFilterAndRemoveFilterReloadTheList() {
		importSite();
		HomeActivity home = startHome().get();
		AgendaFragment agenda = (AgendaFragment) open(home, YamoviApplication.getRouter().getAgendaFragment());
		shadowOf(home).clickMenuItem(R.id.menu_filter);
		idle();
		// Picking filter item 3 only starts a load, which leaves two rows once the looper idles.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// the shown list keeps its rows until the load hands the new ones over
		assertEquals(8, agenda.getListAdapter().getCount());
		idle();
		assertEquals("[Jazz night, Choir concert]", rows(agenda).toString());

		shadowOf(home).clickMenuItem(R.id.menu_filter);
		idle();
		// Item 0 applies no filter, as the final count of 8 shows. The picked far date then
		// narrows the list to four rows, and cancelling the picker brings back all eight.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		shadowOf(home).clickMenuItem(R.id.menu_datepicker);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2035, Calendar.MARCH, 16);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(4, rows(agenda).size());
		shadowOf(home).clickMenuItem(R.id.menu_datepicker);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(8, rows(agenda).size());
	}

	@Test
	public void baseListsShowNothingWhenTheirQueryFails() {
		importSite();
		HomeActivity home = startHome().get();
		// With the content table broken, both base lists open with an empty adapter instead of
		// failing.
		breakTable("content");
		assertEquals(0, ((ListFragment) open(home, YamoviApplication.getRouter().getEventsListFragment())).getListAdapter().getCount());
		assertEquals(0, ((ListFragment) open(home, YamoviApplication.getRouter().getLocationListFragment())).getListAdapter().getCount());
	}

	@Test
	public void contentSharesOnceLoadedAndKeepsItsBlocksWhenLeftOrGivenANewView() throws Exception {
		importSite();
		HomeActivity home = startHome().get();
		Intent intent = YamoviApplication.getRouter().getContentActivityIntent(home);
		intent.putExtra("code_content", "20");
		// Loads wait on the paused executor, so the activity comes up without data; the share item
		// stays hidden until runLoads lets the load finish.
		PausedExecutorService loads = pauseLoads();
		ContentActivity shared = start(ContentActivity.class, intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		MenuItem share = shareItem(shown(shared, android.R.id.content));
		assertFalse(share.isVisible());
		runLoads(loads);
		assertTrue(share.isVisible());

		// leftAndClosedWhileLoading gives a second ContentActivity for the same intent using the
		// paused executor. After remake gives its fragment a new view, the heading and both child
		// rows of content 20 must still be shown.
		ContentActivity left = leftAndClosedWhileLoading(ContentActivity.class, intent, loads);
		Fragment content = shown(left, android.R.id.content);
		remake(left, content);
		assertEquals("ABOUT THE FESTIVAL", texts(left.findViewById(R.id.llHolder)).get(0));
		assertEquals(2, ((ListFragment) content.getChildFragmentManager().findFragmentById(R.id.flChildren)).getListAdapter().getCount());
	}

	@Test
	public void contentShowsAnEmptyScreenWhenItsQueryFails() {
		importSite();
		Intent intent = YamoviApplication.getRouter().getContentActivityIntent(startHome().get());
		intent.putExtra("code_content", "20");
		// The table breaks after the intent is built but before the activity starts, so the first
		// query already fails and llHolder gets no text.
		breakTable("content");
		assertTrue(texts(start(ContentActivity.class, intent).findViewById(R.id.llHolder)).isEmpty());
	}
}
