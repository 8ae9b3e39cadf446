/*
 * Checks the map screen after the site import: each location that has coordinates gets one marker
 * row showing its title and event count, and tapping a row opens that address's agenda.
 */
package com.dalvivik.yamovi.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.dalvivik.yamovi.AppTest;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.tac.fragments.TACAgendaFragment;

import org.junit.Test;

public class MapFragmentTest extends AppTest {

	@Test
	public void markerPerCompleteAddressOpensThatAddresssAgenda() {
		importSite();
		HomeActivity home = startHome().get();
		MapFragment map = (MapFragment) open(home, YamoviApplication.getRouter().getMapFragment());

		// Auditori has no coordinates: no marker
		assertEquals("[Museu\nEventos: 2, Placa Vella\nEventos: 2, Teatre Principal\nEventos: 3]", texts(map.getView()).toString());
		// Row 2 is Teatre Principal, whose three events come back as the agenda's three rows.
		find(map.getView(), LinearLayout.class).getChildAt(2).performClick();
		idle();
		assertEquals("[Hamlet, Hamlet, Guided visit]", rows((TACAgendaFragment) shown(home)).toString());
	}
}
