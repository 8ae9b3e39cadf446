/*
 * Shows a list of address names loaded in the background from the application's database helper,
 * and opens the agenda screen for the tapped address. onCreate starts an AddressListUpdater when
 * _items is unset; its background step fills _items, and its onPostExecute installs an
 * AddressListAdapter that reads that same list. A row click hands the name to the router's agenda
 * fragment under "code_address" and asks the host activity to switch to it. The host activity is
 * cast to Yamovi.OnMenuListener, Yamovi.Headerable and Yamovi.ContentSwitchable at different
 * points.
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
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddressListFragment extends SherlockListFragment {
	/**
	 * Host activity captured in onCreate; the lifecycle and click methods cast it to the Yamovi
	 * interfaces, so it must implement whichever of them are reached.
	 */
	protected SherlockFragmentActivity _context;
	protected AddressListFragment _this;
	/**
	 * Shared by the background task, which assigns it, and the adapter and click handler, which
	 * read it; no adapter exists until it has been assigned.
	 */
	protected List<String> _items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		_this = this;
		_context = getSherlockActivity();
		// _items is null on a fresh instance, so the list is loaded here once; a failed query
		// leaves it empty.
		if (_items == null) {
			new AddressListUpdater().execute();
		}
		_context.setTitle(_context.getString(R.string.title_addressList));
	}
	
	public void onResume() {
		YamoviApplication.setSection(YamoviApplication.Section.AGENDA);
		// A menu position of -1 or lower skips highlighting an entry in the host's menu.
		if(YamoviApplication.MENU_POSITION_ADDRESSLISTFRAGMENT > -1)
			((Yamovi.OnMenuListener)_context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_ADDRESSLISTFRAGMENT);
		
		/* Tracking */
		String trackCode = "/AddressList";
		YamoviApplication.getTracker().sendView(trackCode);
		YamoviApplication.Logd(AddressListFragment.class + " onResume Tracking: " + trackCode);
		/* /Tracking */
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(YamoviApplication.MENU_POSITION_ADDRESSLISTFRAGMENT > -1)
			((Yamovi.OnMenuListener)_context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_ADDRESSLISTFRAGMENT);
		// The header cast is unconditional, so any host activity must implement Yamovi.Headerable;
		// a null header is simply left alone.
		ImageView header = ((Yamovi.Headerable)_context).getHeader();
		if(header != null) header.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Hides the refresh, language and date-picker actions while this list is shown; each
		// lookup is null-checked because the inflated menu may not contain that item.
		MenuItem mi = menu.findItem(R.id.menu_refresh);
		if(mi != null) mi.setVisible(false);
		mi = menu.findItem(R.id.menu_languages);
		if(mi != null) mi.setVisible(false);
		mi = menu.findItem(R.id.menu_datepicker);
		if(mi != null) mi.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return super.onOptionsItemSelected(item);
	}
	
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// The position indexes _items directly, which matches the adapter, whose rows and ids are
    	// the list positions.
    	String addressName = _items.get(position);
    	// An empty name opens nothing.
    	if(!addressName.equals("")) {
    		Fragment fragment = YamoviApplication.getRouter().getAgendaFragment();
    		Bundle args = new Bundle();
    		args.putString("code_address", addressName);
    		fragment.setArguments(args);
    		((Yamovi.ContentSwitchable) _context).switchContent(fragment, "");
    	}
    } 
    
	private class AddressListUpdater extends AsyncTask<String, Integer, Long> {
		protected Long doInBackground(String... urls) {
			try {
				// Runs on the worker thread; if the query throws, an empty list is used instead,
				// so getCount never sees null.
				_items = YamoviApplication.getHelper().getAddresses();
			} catch (SQLException e) {
				e.printStackTrace();
				_items = new ArrayList<String>();
			}
			// The count is returned but onPostExecute does not use it.
			return (long)_items.size();
	    }

	    protected void onPostExecute(Long result) {
	    	// Runs on the UI thread after _items is set, so the adapter always reads a filled
	    	// list.
	    	setListAdapter(new AddressListAdapter(getActivity()));
	    }
	}
	
	private class AddressListAdapter extends BaseAdapter {
        private Context mContext;
		
		public AddressListAdapter(Context c) {
			mContext = c;
		}
		
		public int getCount() {
			return _items.size();
		}

		public boolean areAllItemsEnabled() {
			return false;
		}
		
		public boolean isEnabled(int position) {
			return true;
		}
		
		public String getItem(int position) {
			return _items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout;
			// Inflates a row only when no recycled view is offered; recycled rows just get their
			// text replaced.
			if(convertView == null) layout = LayoutInflater.from(mContext).inflate(R.layout.row_block_text, parent, false);
			else layout = convertView;
			String row = getItem(position);
			if (row != null) {
				TextView layoutTitle = (TextView)layout.findViewById(R.id.tvText);
				layoutTitle.setText(row);
			}
			return layout;
		}
	}
}
