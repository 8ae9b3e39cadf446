/*
 * Lists unique events from the database helper, filtered by the action-bar search text, and opens
 * the event screen for a tapped row. A SectionListUpdater task loads rows in the background and,
 * on completion, replaces _items and installs a new adapter that reads _items directly. The first
 * load starts in onCreate before any view exists, so _viewCreated tracks whether getListView may
 * be called. The host activity must implement Yamovi.Headerable, and Yamovi.OnMenuListener
 * whenever the menu position is not negative, since onActivityCreated casts to them.
 */
package com.dalvivik.yamovi.tac.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SearchViewCompat;
import android.util.Log;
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
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.interfaces.Yamovi;
import com.dalvivik.yamovi.tac.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventsListFragment extends SherlockListFragment {

	protected EventsListFragment _this;
	protected SherlockFragmentActivity _context;	
	/**
	 * Rows behind the adapter; null until the first task finishes, then replaced as a whole by
	 * each later run.
	 */
	protected List<ContentData> _items;
	/**
	 * True from view creation or resume until pause; getListView throws while the fragment has no
	 * view, hence the check in onPostExecute.
	 */
	private boolean _viewCreated = false;

	/**
	 * Filter passed to getUniqueEvents; starts empty, and each changed query replaces it and
	 * starts one reload.
	 */
	private String _sCurrentFilter = "";
	private String _sTitleDefault;
	private String _sTitleSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		_this = this;
		
		_context = getSherlockActivity();
		// A fresh instance has no rows, so loading starts here, before onViewCreated.
		if (_items == null) {
			new SectionListUpdater().execute();
		}
		_sTitleDefault = _context.getString(R.string.title_eventsList);
		_sTitleSearch = _context.getString(R.string.title_search);
		_context.setTitle(_sTitleDefault);
	}
	
	@Override
	public void onViewCreated(android.view.View view,
			android.os.Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		_viewCreated = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		YamoviApplication.setSection(YamoviApplication.Section.AGENDA);		
		String tracking = "/EventsList";
		YamoviApplication.getTracker().sendView(tracking);
		YamoviApplication.Logd(EventsListFragment.class + " onResume Tracking: "+ tracking);
		// Set again because onPause clears it.
		_viewCreated = true;
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A negative position skips both the call and the cast.
		if (YamoviApplication.MENU_POSITION_EVENTSLISTFRAGMENT > -1) {
			((Yamovi.OnMenuListener) _context)
					.onMenuActivatedPosition(YamoviApplication.MENU_POSITION_EVENTSLISTFRAGMENT);
		}

		ImageView header = ((Yamovi.Headerable)_context).getHeader();
		// getHeader may return null, so the header is shown only when the host has one.
		if(header!= null){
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

		// Reuses the location-list menu and hides its other optional items; menu_search is used
		// without a null check, so the menu resource must define it.
		_context.getSupportMenuInflater().inflate(
				R.menu.locationlist_menu, menu);

		MenuItem item = menu.findItem(R.id.menu_refresh);
		if (item != null) {
			item.setVisible(false);
		}
		item = menu.findItem(R.id.menu_languages);
		if (item != null) {
			item.setVisible(false);
		}
		item = menu.findItem(R.id.menu_datepicker);
		if (item != null) {
			item.setVisible(false);
		}

		item = menu.findItem(R.id.menu_search);
		item.setVisible(true);
		View actionView = item.getActionView();
		// With no action view no listener is attached, so the list keeps its unfiltered rows.
		if (actionView != null) {
			SearchViewCompat.setOnQueryTextListener(actionView,
					new SearchViewCompat.OnQueryTextListenerCompat() {
						@Override
						public boolean onQueryTextChange(String newText) {
							Log.d("GH", "GameListFragment onQueryTextChange: "
									+ newText);
							// Only a changed query reloads: typing "ab" after "a" sets the filter
							// to "ab", the title to the search title plus "ab", and starts a task;
							// clearing to "" restores the default title and reloads every event.
							if (!newText.equals(_sCurrentFilter)) {
								Log.d("GH", "GameListFragment refreshing adapter");
								_sCurrentFilter = newText;
								String stitle = "";
								if (newText.equals(""))
									stitle = _sTitleDefault;
								else
									stitle = _sTitleSearch + _sCurrentFilter;
								_context.setTitle(stitle);
								new SectionListUpdater().execute();
							}
							return true;
						}
					});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// position indexes _items directly, matching getItemId, which also returns the position.
		ContentData item = _items.get(position);
		String title = item.getTitle();
		// Rows with an empty title are ignored; others open the event activity with the title
		// under "code_title".
		if (!title.equals("")) {
			Intent i = YamoviApplication.getRouter().getUniqueEventActivityIntent(_context);
			Bundle sb = new Bundle();
			sb.putString("code_title", title);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtras(sb);
			startActivity(i);
			// Animation for next activity on section selected
			_context.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
	}

	/**
	 * Reads the outer _items on each call, so it follows whichever list the last finished task
	 * stored.
	 */
	private class SectionListAdapter extends BaseAdapter {
		private Context mContext;

		public SectionListAdapter(Context context) {
			super();
			mContext = context;
		}

		@Override
		public int getCount() {
			return _items.size();
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Every row reports enabled, so each one is clickable.
		 */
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
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				// A recycled convertView is reused; otherwise the row is inflated with
				// attachToRoot false so the list adds it itself.
				row = inflater.inflate(R.layout.row_block_text, parent, false);
			}

			ContentData item = getItem(position);

			// A null item leaves a recycled row's earlier text in place.
			if (item != null) {
				TextView label = (TextView) row.findViewById(R.id.tvText);
				label.setText(item.getTitle());
			}
			return row;
		}

	}

	/**
	 * Each query change starts a new task; the current adapter keeps reading _items until
	 * onPostExecute hands over the loaded rows, which a failed query leaves empty.
	 */
	private class SectionListUpdater extends AsyncTask<String, Integer, Long> {
		private List<ContentData> _loaded = new ArrayList<ContentData>();

		@Override
		protected Long doInBackground(String... params) {
			try {
				// Runs off the UI thread and reads _sCurrentFilter as it is when the task starts
				// its work.
				_loaded = YamoviApplication.getHelper().getUniqueEvents(_sCurrentFilter);				
				} catch (SQLException e) {
				e.printStackTrace();
			}
			// The count is returned but onPostExecute does not use it.
			return Long.valueOf(_loaded.size());
		}

		@Override
		protected void onPostExecute(Long result) {
			// Runs on the UI thread, where the adapter also reads _items.
			_items = _loaded;
			setListAdapter(new SectionListAdapter(getActivity()));
			if(_viewCreated) getListView().setFastScrollEnabled(true);
		}
	}
}
