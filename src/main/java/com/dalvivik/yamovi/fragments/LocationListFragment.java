/*
 * Shows a list of locations loaded on a background task and, when one is tapped, swaps a content
 * fragment for that location into the host activity. The task collects rows into its own _loaded
 * list and only hands it to _items in onPostExecute on the UI thread, right before the adapter
 * that reads _items is installed. Fast scroll is turned on only for lists longer than 20 rows. The
 * host activity is cast to OnMenuListener, Headerable and ContentSwitchable, so it must implement
 * all three interfaces.
 */
package com.dalvivik.yamovi.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LocationListFragment extends SherlockListFragment{

	protected LocationListFragment _this;		// Handle to the Class Instance
	protected SherlockFragmentActivity _context;
	/**
	 * Null until the loader's onPostExecute assigns it; the adapter and the click handler read
	 * this list.
	 */
	protected List<ContentData> _items; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		_this = this;
		_context = this.getSherlockActivity();
		
		// Skips the query when this instance already holds loaded items.
		if (_items == null){
			new LocationListUpdater().execute();
		}
		
		_context.setTitle(_context.getString(R.string.title_locationList));
	}

	

	/**
	 * Class for updating the ListAdapter
	 */
	public class LocationListUpdater extends AsyncTask<String, Integer, Long>{
		// The shown list keeps _items until onPostExecute hands these over; a failed query leaves
		// them empty.
		protected List<ContentData> _loaded = new ArrayList<ContentData>();

		protected LocationListUpdater() {}

		@Override
		protected Long doInBackground(String... params) {
			try {
				_loaded = YamoviApplication.getHelper().getLocations();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// A failed query leaves _loaded as the empty list created with the task, so the size
			// is 0 rather than a null error.
			return (long) _loaded.size();
		}
		
		@Override
	     protected void onPostExecute(Long result) {
			// Assigned on the UI thread before the adapter is built, so the adapter never reads a
			// null list.
			_items = _loaded;
			setListAdapter(new LocationListAdapter(getActivity()));
			try{
				// With 20 locations fast scroll stays off, and with 21 it turns on; any exception,
				// such as getListView failing before the view exists, is ignored and the adapter
				// stays set.
				if (result > 20){
					getListView().setFastScrollEnabled(true);
				}
			} catch (Exception e){}
	    }
	}
	
	/**
	 * Reads the fragment's _items directly; row ids equal list positions.
	 */
	public class LocationListAdapter extends BaseAdapter {

			private Context mContext;
			
			public LocationListAdapter(Context context) {
				mContext = context;
				
			}

			@Override
			public int getCount() {
				return _items.size();
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return true;
			}

			@Override
			public ContentData getItem(int position) {
				return _items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View layout = convertView;
	            // Reuses the recycled row when given one, otherwise inflates a new row without
	            // attaching it to the parent.
	            if (layout == null) {
	                LayoutInflater inflater = LayoutInflater.from(mContext);
	                layout = inflater.inflate(R.layout.row_block_text, parent, false);
	            }

	            ContentData data = this.getItem(position);
	            // A null entry keeps whatever text the recycled row already showed.
	            if (data != null) {
	            	TextView tv = (TextView) layout.findViewById(R.id.tvText);
	            	tv.setText(data.getTitle());
	            }
	            
	            return layout;
	        }
	    }


		
		@Override
	    public void onResume()
	    {
			YamoviApplication.setSection(YamoviApplication.Section.AGENDA);
			
			// Reported on every resume as well as in onActivityCreated, so returning to this
			// fragment marks its menu entry again; a negative position skips it.
			if (YamoviApplication.MENU_POSITION_LOCATIONLISTFRAGMENT > -1){
        		((Yamovi.OnMenuListener) _context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_LOCATIONLISTFRAGMENT);
        	}
			
	    	// Tracking
	    	String track = "/LocationList";
			YamoviApplication.getTracker().sendView(track);
			YamoviApplication.Logd(LocationListFragment.class + " onResume Tracking: " + track);
			
	        super.onResume();
	    }
	    
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
        	if (YamoviApplication.MENU_POSITION_LOCATIONLISTFRAGMENT > -1){
        		((Yamovi.OnMenuListener) _context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_LOCATIONLISTFRAGMENT);
        	}
        	
        	// Shows the host's header when the host provides one.
        	ImageView header = ((Yamovi.Headerable)_context).getHeader();
    		if (header != null){
    			header.setVisibility(View.VISIBLE);
    		}
		}


		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			
			MenuItem item;
			
			// Hides refresh, languages and date picker; each lookup is null-checked because the
			// menu may not contain that item.
			item = menu.findItem(R.id.menu_refresh);
        	if (item != null){
        		item.setVisible(false);
			}
        	
			item = menu.findItem(R.id.menu_languages);
        	if (item != null){
        		item.setVisible(false);
			}
			
        	item = menu.findItem(R.id.menu_datepicker);
        	if (item != null){
        		item.setVisible(false);
			}
		}


		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return super.onOptionsItemSelected(item);
		}


		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			
			ContentData item = _items.get(position);
			// Null entries ignore the tap.
			if (item == null){
				return;
			}

			// The router's content fragment receives the location's code and title as arguments,
			// then the host swaps it in with an empty tag.
			Fragment fragment = YamoviApplication.getRouter().getContentFragment();
			Bundle b = new Bundle();
			b.putString( "code_content" , item.getCode());
			b.putString( "code_title" , item.getTitle());
			
			fragment.setArguments(b);

			((Yamovi.ContentSwitchable) _context).switchContent(fragment, "");
			
			
		}
}
