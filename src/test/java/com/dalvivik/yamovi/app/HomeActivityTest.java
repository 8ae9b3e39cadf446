/*
 * Drives the home screen against the imported sample site: the organization list of blocks, the
 * side menu, the language dialog, refresh from the local server, and the tracking and push calls
 * made at start. Each test imports the site and starts HomeActivity. After each tap it idles so
 * loads and transactions finish, then reads which fragment is shown or which activity was started.
 */
package com.dalvivik.yamovi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.TestSite;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.fragments.AddressListFragment;
import com.dalvivik.yamovi.fragments.DayByDayFragment;
import com.dalvivik.yamovi.fragments.OrganizationFragment;
import com.dalvivik.yamovi.fragments.TagsListFragment;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.tac.fragments.EventsListFragment;
import com.dalvivik.yamovi.tac.fragments.SJAgendasListFragment;
import com.dalvivik.yamovi.tac.fragments.TACAgendaFragment;
import com.dalvivik.yamovi.tac.fragments.TACLocationListFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class HomeActivityTest extends AppTest {

	/**
	 * Reads titles from the adapter of the shown fragment, so it only works while the organization
	 * list is on screen, that is, before any tap replaces it.
	 */
	private static List<String> homeBlocks(HomeActivity home) {
		List<String> titles = new ArrayList<String>();
		ListFragment organization = (ListFragment) shown(home);
		for (int i = 0; i < organization.getListAdapter().getCount(); i++)
			titles.add(((com.dalvivik.yamovi.adapters.OrganizationAdapter) organization.getListAdapter()).getItem(i).getTitle());
		return titles;
	}

	@Test
	public void homeShowsTheBlocksAndEachTapRoutesByItsAction() {
		importSite();
		HomeActivity home = startHome().get();
		assertEquals("Agenda", homeBlocks(home).get(0));
		assertEquals(7, homeBlocks(home).size());

		Class<?>[] routed = { TACAgendaFragment.class, TACAgendaFragment.class, TACAgendaFragment.class, SJAgendasListFragment.class,
				EventsListFragment.class, TagsListFragment.class };
		// A tap replaces the organization list with another screen, so each round reloads home and
		// idles before tapping the next block; block i must open routed[i].
		for (int block = 0; block < routed.length; block++) {
			home.Reload();
			idle();
			tap((ListFragment) shown(home), block);
			assertEquals(routed[block], shown(home).getClass());
		}
		home.Reload();
		idle();
		tap((ListFragment) shown(home), 2);
		// Block 2 opens the same agenda screen as blocks 0 and 1, but its action carries code 11
		// as the parameter that picks the agenda.
		ActionHelper music = (ActionHelper) shown(home).getArguments().getSerializable("action");
		assertEquals("11", music.getParameters().get("code"));

		home.Reload();
		idle();
		// Block 6, the last of the seven, opens no fragment but starts ContentActivity.
		tap((ListFragment) shown(home), 6);
		assertEquals(ContentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sideMenuOpensEachScreenAndMarksTheReportedPosition() {
		importSite();
		HomeActivity home = startHome().get();
		ListFragment menu = (ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		assertEquals("[Home, Events, Agenda, Agendas, Day by day, Addresses, Places, Exhibitions, Workshops]", rows(menu).toString());

		Class<?>[] screens = { OrganizationFragment.class, EventsListFragment.class, TACAgendaFragment.class, SJAgendasListFragment.class,
				DayByDayFragment.class, AddressListFragment.class, TACLocationListFragment.class, TACAgendaFragment.class, TACAgendaFragment.class };
		// The menu checks the row the shown screen reports, not the tapped row: rows 7 and 8 open
		// agenda screens and leave Agenda, position 2, checked.
		int[] marked = { 0, 1, 2, 3, 4, 5, 6, 2, 2 };
		for (int position = 0; position < screens.length; position++) {
			tap(menu, position);
			assertEquals(screens[position], shown(home).getClass());
			assertEquals(marked[position], menu.getListView().getCheckedItemPosition());
		}
		// Still the screen from the last row, Workshops, whose action selects code 04.
		ActionHelper workshops = (ActionHelper) shown(home).getArguments().getSerializable("action");
		assertEquals("04", workshops.getParameters().get("code"));
	}

	@Test
	public void chosenLanguageReloadsHomeWithThatLanguagesData() {
		importSite();
		HomeActivity home = startHome().get();
		shadowOf(home).clickMenuItem(R.id.menu_languages);
		idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 1 of the language dialog is Català; choosing it sets ca and reloads home, which has
		// only two blocks in that language.
		assertEquals("Català", dialog.getItems()[1].toString());
		dialog.clickOnItem(1);
		idle();

		assertEquals("ca", YamoviApplication.getLanguage());
		assertEquals("[Agenda, Sobre el festival]", homeBlocks(home).toString());
	}

	@Test
	public void refreshAppliesTheServersUpdatesAndReloads() throws Exception {
		importSite();
		HomeActivity home = startHome().get();
		// The site copy is shared across the JVM, so finally puts the label back for later tests.
		// Block 3 shows the new title only once refresh has fetched it from the server.
		TestSite.edit("\"All agendas\"", "\"Every agenda\"");
		try {
			shadowOf(home).clickMenuItem(R.id.menu_refresh);
			idle();
			assertEquals("Every agenda", homeBlocks(home).get(3));
		} finally {
			TestSite.edit("\"Every agenda\"", "\"All agendas\"");
		}
	}

	@Test
	public void startSendsScreenViewsAndSubscribesToPush() {
		importSite();
		startHome();
		assertTrue(ShadowLog.getLogsForTag("GAV2").toString().contains("sendView /Home"));
		assertTrue(ShadowLog.getLogsForTag("Parse").toString().contains("subscribe tac"));
	}
}
