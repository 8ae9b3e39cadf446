/*
 * Shows a list of unique events read through the application's database helper and opens an event
 * screen for the tapped title. onCreate starts a background task only while _items is still null;
 * the task fills _items, and its completion step installs an adapter that reads _items directly,
 * so the list only gets an adapter after the data exists. _viewCreated is set in onViewCreated and
 * onResume and cleared in onPause, so fast scroll is only turned on when the list view exists. The
 * fragment also hides three action bar items, sends a tracking view on resume, and asks the host
 * to mark its menu entry and show its header.
 */
package com.dalvivik.yamovi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class EventsListFragment extends SherlockListFragment{

	protected EventsListFragment _this;		// Handle to the Class Instance
	/**
	 * Host activity captured in onCreate; it is later cast to Yamovi.OnMenuListener and
	 * Yamovi.Headerable, so a host lacking either interface makes those casts throw
	 * ClassCastException.
	 */
	protected SherlockFragmentActivity _context;
	/**
	 * Null until the loader's background step assigns it; the adapter and the click handler both
	 * index into this same list.
	 */
	protected List<ContentData> _items; 
	private boolean _viewCreated = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		_this = this;
		_context = this.getSherlockActivity();
		
		// Skips the query when this instance already holds loaded items.
		if (_items == null){
			new SectionListUpdater().execute();
		}
		
		_context.setTitle(_context.getString(R.string.title_eventsList));
	}

	

	/**
	 * Private class for updating the ListAdapter
	 */
	private class SectionListUpdater extends AsyncTask<String, Integer, Long>{

		@Override
		protected Long doInBackground(String... params) {
			try {
				// If the query throws, the list is left empty.
				_items = YamoviApplication.getHelper().getUniqueEvents();
			} catch (SQLException e) {
				e.printStackTrace();
				_items = new ArrayList<ContentData>();
			}
			// The count becomes onPostExecute's result, which that method does not use.
			return (long) _items.size();
		}
		
		@Override
	     protected void onPostExecute(Long result) {
			// Runs on the UI thread after _items is assigned, so getCount never sees a null list.
			setListAdapter(new SectionListAdapter(getActivity()));
			// If the load finishes while the fragment is paused, the flag is false and fast scroll
			// stays off.
			if (_viewCreated){
				getListView().setFastScrollEnabled(true);
			}
	    }
	}
	
	/**
	 * Row ids equal list positions, and every row reports itself enabled, so each one is
	 * clickable.
	 */
	private class SectionListAdapter extends BaseAdapter {

			private Context mContext;
			
			public SectionListAdapter(Context context) {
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
	            // Reuses the recycled row when the list offers one; attachToRoot is false because
	            // ListView adds the row itself.
	            View layout = convertView;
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
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			_viewCreated = true;
		}



		@Override
	    public void onAttach(Activity activity)
	    {
	        super.onAttach(activity);
	    }
	    
	    @Override
	    public void onResume()
	    {
	    	YamoviApplication.setSection(YamoviApplication.Section.AGENDA);
	    	
	    	// Tracking
	    	String track = "/EventsList";
			YamoviApplication.getTracker().sendView(track);
			YamoviApplication.Logd(EventsListFragment.class + " onResume Tracking: " + track);
	    	
	    	// Set again here because onPause clears it, so a resumed fragment counts as having a
	    	// view.
	    	_viewCreated = true;
	        super.onResume();
	    }
	    
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
        	// A negative menu position means the host is not told about any entry.
        	if (YamoviApplication.MENU_POSITION_EVENTSLISTFRAGMENT > -1){
        		((Yamovi.OnMenuListener) _context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_EVENTSLISTFRAGMENT);
        	}
        	
        	ImageView header = ((Yamovi.Headerable)_context).getHeader();
    		if (header != null){
    			header.setVisibility(View.VISIBLE);
    		}
		}


		
		@Override
        public void onPause() {
                super.onPause();
                _viewCreated = false;
        }
		

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			
			MenuItem item;
			
			// Each lookup is null-checked because the host's menu may not contain that item.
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
			
			// The click position indexes _items directly, matching the adapter's getItem.
			ContentData item = _items.get(position);
			
			String title = item.getTitle();
			// An empty title ends the click without opening anything.
			if (title.equals("")){
				return;
			}
			
			// The title is the only extra, stored under "code_title".
			Intent intent = YamoviApplication.getRouter().getUniqueEventActivityIntent(_context);
			Bundle b = new Bundle();
			b.putString( "code_title" , title);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtras(b);

			this.startActivity(intent);
			// overridePendingTransition is called right after startActivity so the slide
			// animations apply to this transition.
			_context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			
			
		}
}
