/*
 * Checks the events list and the event screen it leads to. Searching narrows the list and sets
 * Home's title. A found event opens UniqueEventActivity with its dates, and a date opens its
 * content. The dates survive leaving the screen mid-load or getting a new view, and they come back
 * empty when their query fails.
 */
package com.dalvivik.yamovi.tac.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.ContentActivity;
import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.app.UniqueEventActivity;

import org.junit.Test;

public class EventsListFragmentTest extends AppTest {

	/**
	 * The dates list is the child fragment in flChildren of the fragment shown in the activity's
	 * content frame.
	 */
	private static ListFragment dates(UniqueEventActivity event) {
		return (ListFragment) shown(event, android.R.id.content).getChildFragmentManager().findFragmentById(R.id.flChildren);
	}

	@Test
	public void searchedEventOpensItsDatesAndADateOpensItsContent() {
		importSite();
		HomeActivity home = startHome().get();
		ListFragment events = (ListFragment) open(home, YamoviApplication.getRouter().getEventsListFragment());
		assertEquals("[Choir concert, Clowns, Guided visit, Hamlet, Jazz night, Photo exhibition, Pottery workshop]", rows(events).toString());
		type(home, "ham");
		// the shown list keeps its rows until the search's load hands the new ones over
		assertEquals(7, events.getListAdapter().getCount());
		// idle lets the search's load finish, so the rows switch from seven to just Hamlet.
		idle();
		assertEquals("[Hamlet]", rows(events).toString());
		assertEquals("Search: ham", home.getTitle().toString());

		tap(events, 0);
		Intent intent = nextStarted(home);
		assertEquals(UniqueEventActivity.class.getName(), intent.getComponent().getClassName());
		UniqueEventActivity event = start(UniqueEventActivity.class, intent);
		assertEquals("HAMLET", texts(event.findViewById(R.id.llHolder)).get(0));

		ListFragment dates = dates(event);
		assertEquals(2, dates.getListAdapter().getCount());
		// Hamlet has two dates, and the second one belongs to content 402.
		tap(dates, 1);
		intent = nextStarted(event);
		assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("402", intent.getStringExtra("code_content"));
	}

	@Test
	public void eventLeftWhileLoadingOrGivenANewViewKeepsItsDates() {
		importSite();
		Intent intent = YamoviApplication.getRouter().getUniqueEventActivityIntent(startHome().get());
		intent.putExtra("code_title", "Hamlet");
		// Loads are paused before the event starts, so it is left and closed while its dates are
		// still pending; they must still reach the list.
		UniqueEventActivity left = leftAndClosedWhileLoading(UniqueEventActivity.class, intent, pauseLoads());
		assertEquals(2, dates(left).getListAdapter().getCount());

		remake(left, shown(left, android.R.id.content));
		assertEquals("HAMLET", texts(left.findViewById(R.id.llHolder)).get(0));
		assertEquals(2, dates(left).getListAdapter().getCount());
	}

	@Test
	public void eventShowsNoDatesWhenTheirQueryFails() {
		importSite();
		Intent intent = YamoviApplication.getRouter().getUniqueEventActivityIntent(startHome().get());
		intent.putExtra("code_title", "Hamlet");
		// Only the content table breaks, after the event's own load, so the title still shows
		// while the dates query fails to an empty list.
		UniqueEventActivity event = startAndBreakAfterItsLoad(UniqueEventActivity.class, intent, "content");
		assertEquals("HAMLET", texts(event.findViewById(R.id.llHolder)).get(0));
		assertEquals(0, dates(event).getListAdapter().getCount());
	}
}
