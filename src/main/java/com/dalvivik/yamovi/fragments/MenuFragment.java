/*
 * Builds the side menu from YamoviApplication's MENU_POSITION_* values. Each SCREEN_* constant
 * indexes both a position and a title string. onCreate inverts them into _labels and _screens,
 * both indexed by list position. onListItemClick maps the tapped row back to its screen and gets
 * that fragment from the router for the host activity, or starts an activity for the extra1
 * activity entry. The activated position is stored so it also applies when set before the list
 * exists.
 */
package com.dalvivik.yamovi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.helpers.RouterHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;

/**
 * The side menu: one entry at each MENU_POSITION_* that is 0 or more, labelled with that screen's
 * title. The entry of the screen shown is marked.
 */
public class MenuFragment extends SherlockListFragment {

	/**
	 * Each value is an index into the positions and titles arrays in onCreate, so the three orders
	 * must stay aligned.
	 */
	private static final int SCREEN_ORGANIZATION = 0;
	private static final int SCREEN_EVENTSLIST = 1;
	private static final int SCREEN_AGENDA = 2;
	private static final int SCREEN_AGENDASLIST = 3;
	private static final int SCREEN_DAYBYDAY = 4;
	private static final int SCREEN_ADDRESSLIST = 5;
	private static final int SCREEN_LOCATIONLIST = 6;
	private static final int SCREEN_TAGSLIST = 7;
	private static final int SCREEN_EXTRA1 = 8;
	private static final int SCREEN_EXTRA2 = 9;
	private static final int SCREEN_EXTRA3 = 10;
	private static final int SCREEN_EXTRA1ACTIVITY = 11;

	/**
	 * Both arrays are indexed by menu position and sized by the highest position used, plus 1.
	 */
	private String[] _labels;
	private int[] _screens;
	/**
	 * -1 means no entry is marked.
	 */
	private int _activatedPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int[] positions = { YamoviApplication.MENU_POSITION_ORGANIZATIONFRAGMENT, YamoviApplication.MENU_POSITION_EVENTSLISTFRAGMENT,
				YamoviApplication.MENU_POSITION_AGENDAFRAGMENT, YamoviApplication.MENU_POSITION_AGENDASLISTFRAGMENT,
				YamoviApplication.MENU_POSITION_DAYBYDAYFRAGMENT, YamoviApplication.MENU_POSITION_ADDRESSLISTFRAGMENT,
				YamoviApplication.MENU_POSITION_LOCATIONLISTFRAGMENT, YamoviApplication.MENU_POSITION_TAGSLISTFRAGMENT,
				YamoviApplication.MENU_POSITION_EXTRA1FRAGMENT, YamoviApplication.MENU_POSITION_EXTRA2FRAGMENT,
				YamoviApplication.MENU_POSITION_EXTRA3FRAGMENT, YamoviApplication.MENU_POSITION_EXTRA1ACTIVITY };
		int[] titles = { R.string.title_home, R.string.title_eventsList, R.string.title_agenda, R.string.title_agendasList,
				R.string.title_dayByDay, R.string.title_addressList, R.string.title_locationList, R.string.title_tagsList,
				R.string.title_extra1, R.string.title_extra2, R.string.title_extra3, R.string.title_extra1activity };

		int count = 0;
		// For example, positions 0, 2 and all others -1 give a count of 3. Position 1 then keeps a
		// null label and screen 0.
		for (int position : positions)
			count = Math.max(count, position + 1);
		_labels = new String[count];
		_screens = new int[count];
		for (int screen = 0; screen < positions.length; screen++) {
			// A position of -1 leaves the screen out. When two screens share a position, the later
			// one in the array takes the entry.
			if (positions[screen] > -1) {
				_labels[positions[screen]] = getString(titles[screen]);
				_screens[positions[screen]] = screen;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_block_text, R.id.tvText, _labels));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// This applies a position that was stored before the list view existed.
		setActivatedPosition(_activatedPosition);
	}

	public void setActivatedPosition(int position) {
		_activatedPosition = position;
		// Before the view exists the position is only stored, and onActivityCreated applies it.
		if (getView() != null && position > -1)
			getListView().setItemChecked(position, true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The host activity must implement Yamovi.ContentSwitchable, or the cast below throws
		// ClassCastException.
		RouterHelper router = YamoviApplication.getRouter();
		Fragment fragment = null;
		switch (_screens[position]) {
			case SCREEN_ORGANIZATION: fragment = router.getOrganizationFragment(); break;
			case SCREEN_EVENTSLIST: fragment = router.getEventsListFragment(); break;
			case SCREEN_AGENDA: fragment = router.getAgendaFragment(); break;
			case SCREEN_AGENDASLIST: fragment = router.getAgendasListFragment(); break;
			case SCREEN_DAYBYDAY: fragment = router.getDayByDayFragment(); break;
			case SCREEN_ADDRESSLIST: fragment = router.getAddressListFragment(); break;
			case SCREEN_LOCATIONLIST: fragment = router.getLocationListFragment(); break;
			case SCREEN_TAGSLIST: fragment = router.getTagsListFragment(); break;
			case SCREEN_EXTRA1: fragment = router.getExtra1Fragment(); break;
			case SCREEN_EXTRA2: fragment = router.getExtra2Fragment(); break;
			case SCREEN_EXTRA3: fragment = router.getExtra3Fragment(); break;
			// It returns so that no content switch follows the started activity.
			case SCREEN_EXTRA1ACTIVITY: startActivity(router.getExtra1ActivityIntent(getActivity())); return;
		}
		((Yamovi.ContentSwitchable) getActivity()).switchContent(fragment, "");
	}
}
