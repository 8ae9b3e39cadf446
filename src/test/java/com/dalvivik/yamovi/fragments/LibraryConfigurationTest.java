package com.dalvivik.yamovi.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.DefaultRouterHelper;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.ContentActivity;
import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.app.UniqueEventActivity;
import com.dalvivik.yamovi.helpers.RouterHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;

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

		AgendaFragment agenda = (AgendaFragment) open(home, router.getAgendaFragment());
		assertEquals(8, rows(agenda).size());

		ListFragment agendas = (ListFragment) open(home, router.getAgendasListFragment());
		assertEquals(AgendasListFragment.class, agendas.getClass());
		tap(agendas, 1);
		assertEquals("[Hamlet, Hamlet]", rows((AgendaFragment) shown(home)).toString());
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
		tap(locations, 1);
		assertEquals(ContentFragment.class, shown(home).getClass());
		assertEquals("50", shown(home).getArguments().getString("code_content"));

		ContentActivity page = start(ContentActivity.class, link);
		assertEquals("STREET SHOWS", texts(page.findViewById(R.id.llHolder)).get(0));
	}
}
