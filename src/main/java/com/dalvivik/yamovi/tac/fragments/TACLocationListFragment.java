/*
 * Lists locations and filters them with a search action view. Each change of query text stores the
 * text in _sCurrentFilter, changes the title to the default one or the search title, and starts a
 * new LocationListUpdater. That updater reads the filter on a background thread, queries the
 * matching locations, and then swaps in a new adapter.
 */
package com.dalvivik.yamovi.tac.fragments;

import android.os.Bundle;
import android.support.v4.widget.SearchViewCompat;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.fragments.LocationListFragment;
import com.dalvivik.yamovi.tac.R;

import java.sql.SQLException;

public class TACLocationListFragment extends LocationListFragment {
	private String _sTitleDefault;
	private String _sTitleSearch;
	
	/**
	 * Starts empty, so an empty query text at start counts as unchanged and does not reload.
	 */
	private String _sCurrentFilter = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Relies on _context being set by the time super.onCreate returns.
		_sTitleDefault = _context.getString(R.string.title_locationList);
		_sTitleSearch = _context.getString(R.string.title_search);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		_context.getSupportMenuInflater().inflate(R.menu.locationlist_menu, menu);
	    
		MenuItem search = menu.findItem(R.id.menu_search);
		search.setVisible(true);
		View searchView = search.getActionView();
		// The query listener is attached only when the search item has an action view.
		if (searchView != null) {
			SearchViewCompat.setOnQueryTextListener(searchView,
			    new SearchViewCompat.OnQueryTextListenerCompat() {
	                @Override
	                public boolean onQueryTextChange(String newText) {
	                	Log.d("GH", "GameListFragment onQueryTextChange: " + newText);
	                    
	                    // Only a change reloads; typing "pa" then "par" reloads twice, and the
	                    // same text again does nothing.
	                    if (!newText.equals(_sCurrentFilter)) {
	                    	Log.d("GH", "GameListFragment refreshing adapter");
	                    	_sCurrentFilter = newText;
	                    
		                    // An empty query restores the default title. Any other query shows the
		                    // search title followed by the filter.
		                    String s = (newText.equals("")) ? _sTitleDefault : _sTitleSearch + _sCurrentFilter;
		                    _context.setTitle(s);
		                    
		    		        new LocationListUpdater().execute();
	                    }
	                    
	                    // Returns true in every case, so the text change counts as handled.
	                    return true;
	                }
			    });
		}
	}
	
	protected class LocationListUpdater extends LocationListFragment.LocationListUpdater {
		@Override
		protected Long doInBackground(String... params) {
			try {
	    		// On SQLException, _loaded keeps whatever it held before.
	    		_loaded = YamoviApplication.getHelper().getLocations(_sCurrentFilter);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			return (long) _loaded.size();
		}
		
		@Override
		protected void onPostExecute(Long result) {
			// The new results replace _items and a fresh adapter is set on every run.
			_items = _loaded;
	    	setListAdapter(new LocationListAdapter(TACLocationListFragment.this.getActivity()));
	    	
	    	try {
		    	// Fast scroll is turned on only for more than 20 locations, and any exception from
		    	// getListView is ignored.
		    	if (result > 20) {
		    		getListView().setFastScrollEnabled(true);
		    	}
	    	} catch (Exception ex) {}
		}
	}
}
