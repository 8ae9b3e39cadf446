/*
 * Checks the list screens that the application's usual router hands out, which include TAC screens
 * such as TACAgendaFragment and TACContentFragment. The tests cover what each list shows from the
 * sample site and where a tapped row leads. The last test breaks the content and tag tables to
 * check that each list, the agenda filter dialog and the day-by-day child come up empty.
 */
package com.dalvivik.yamovi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.ContentActivity;
import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.helpers.RouterHelper;
import com.dalvivik.yamovi.tac.fragments.TACAgendaFragment;
import com.dalvivik.yamovi.tac.fragments.TACContentFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListScreensTest extends AppTest {

	@Test
	public void agendaListOpensAgendasOfType1And3AndContentOfOthers() {
		importSite();
		HomeActivity home = startHome().get();
		ListFragment list = (ListFragment) open(home, YamoviApplication.getRouter().getAgendasListFragment());
		assertEquals("[Teatre Principal, Theatre, Music, Exhibitions, Workshops, Street shows]", rows(list).toString());

		// Row 5, Street shows, opens an agenda list inside home whose action selects code 30 and
		// which lists Clowns.
		tap(list, 5);
		ActionHelper street = (ActionHelper) shown(home).getArguments().getSerializable("action");
		assertEquals("30", street.getParameters().get("code"));
		assertEquals("[Clowns]", rows((ListFragment) shown(home)).toString());

		list = (ListFragment) open(home, YamoviApplication.getRouter().getAgendasListFragment());
		// Row 0, Teatre Principal, starts ContentActivity for code 50 instead of opening an
		// agenda.
		tap(list, 0);
		Intent intent = nextStarted(home);
		assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("50", intent.getStringExtra("code_content"));
	}

	@Test
	public void addressListOpensTheAgendaOfThatAddress() {
		importSite();
		HomeActivity home = startHome().get();
		ListFragment list = (ListFragment) open(home, YamoviApplication.getRouter().getAddressListFragment());
		assertEquals("[Auditori, Museu, Placa Vella, Teatre Principal]", rows(list).toString());

		// Row 2 is Placa Vella; its agenda lists Jazz night and Clowns.
		tap(list, 2);
		assertEquals("[Jazz night, Clowns]", rows((TACAgendaFragment) shown(home)).toString());
	}

	@Test
	public void locationListSearchesAndOpensTheLocationsContent() {
		importSite();
		HomeActivity home = startHome().get();
		ListFragment list = (ListFragment) open(home, YamoviApplication.getRouter().getLocationListFragment());
		assertEquals("[Placa Vella, Teatre Principal]", rows(list).toString());

		// The lower-case query matches Teatre Principal, so the search ignores case, and home's
		// title changes to name the search. Row 0 then means the first filtered row, Teatre
		// Principal, which is content 50.
		search(home, "teatre");
		assertEquals("[Teatre Principal]", rows(list).toString());
		assertEquals("Search: teatre", home.getTitle().toString());

		tap(list, 0);
		TACContentFragment content = (TACContentFragment) shown(home);
		assertEquals("50", content.getArguments().getString("code_content"));
	}

	@Test
	public void tagListOpensTheTagsAgendaWithItsHeaderImage() throws Exception {
		importSite();
		HomeActivity home = startHome().get();
		ListFragment list = (ListFragment) open(home, YamoviApplication.getRouter().getTagsListFragment());
		assertEquals("[Art, Drama, Family, Music]", rows(list).toString());

		// Row 1 is Drama: its agenda lists Hamlet twice and loads a header image 120 pixels wide.
		tap(list, 1);
		TACAgendaFragment agenda = (TACAgendaFragment) shown(home);
		assertEquals("[Hamlet, Hamlet]", rows(agenda).toString());
		assertEquals(120, loadedImage(home.getHeader()).getWidth());

		// Art's only event belongs to the exhibitions, which the agenda leaves out: the no-events image shows
		list = (ListFragment) open(home, YamoviApplication.getRouter().getTagsListFragment());
		tap(list, 0);
		// The no-events image is the last child of the fragment's root view.
		ViewGroup view = (ViewGroup) shown(home).getView();
		View last = view.getChildAt(view.getChildCount() - 1);
		assertTrue(last instanceof ImageView);
		assertEquals(View.VISIBLE, last.getVisibility());
		assertNotNull(((ImageView) last).getDrawable());
	}

	@Test
	public void listsAndTheAgendaFilterShowNothingWhenTheirQueryFails() {
		importSite();
		HomeActivity home = startHome().get();
		RouterHelper router = YamoviApplication.getRouter();
		// The agenda is opened before the tables break so the filter menu item exists. With the
		// tag table broken, the filter dialog offers a single item.
		open(home, router.getAgendaFragment());
		breakTable("content");
		breakTable("tag");

		shadowOf(home).clickMenuItem(R.id.menu_filter);
		idle();
		assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		Fragment[] lists = { router.getAgendaFragment(), router.getEventsListFragment(), router.getAgendasListFragment(),
				router.getAddressListFragment(), router.getLocationListFragment(), router.getTagsListFragment() };
		for (Fragment list : lists)
			assertEquals(list.getClass().getName(), 0, ((ListFragment) open(home, list)).getListAdapter().getCount());
		Fragment dayByDay = open(home, router.getDayByDayFragment());
		// Day by day keeps its list in a child fragment, so that list is checked apart from the
		// others.
		assertEquals(0, ((ListFragment) dayByDay.getChildFragmentManager().findFragmentById(R.id.agenda_day_frame)).getListAdapter().getCount());
	}
}
