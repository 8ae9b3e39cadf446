/*
 * Loads every tag from the database helper's getTags on a worker thread and lists them by name;
 * tapping a tag opens the agenda for that tag. onCreate starts SectionListUpdater and sets the
 * title. The task fills _items, then its onPostExecute installs the adapter that reads them.
 * onResume and onActivityCreated mark the tags menu entry active when its position is not
 * negative. A tap wraps "/Agenda/" plus the tag's id in an ActionHelper and hands an agenda
 * fragment to the host's switchContent.
 */
package com.dalvivik.yamovi.fragments;

import android.app.Activity;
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
import com.dalvivik.yamovi.data.TagData;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TagsListFragment extends SherlockListFragment
{
	protected SherlockFragmentActivity _context;
	protected TagsListFragment _this;
	
	/**
	 * Stays null until the load task has run; getCount and onListItemClick read it without a null
	 * check.
	 */
	protected List<TagData> _items = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		_this = this;
		_context = getSherlockActivity();

		// A load starts only while no tags are held.
		if(_items==null)
			new SectionListUpdater().execute();

		// The title is set only on creation, so it is not restored when the user returns to this
		// screen.
		_context.setTitle(_context.getString(R.string.title_tagsList));
	}

	@Override 
	public void onAttach(Activity activity) {super.onAttach(activity); }
	
	@Override
	public void onResume() 
	{ 
		YamoviApplication.setSection(YamoviApplication.Section.AGENDA);
		// The menu position is activated both here and in onActivityCreated; a negative position
		// means this screen has no menu entry.
		if(YamoviApplication.MENU_POSITION_TAGSLISTFRAGMENT>-1)	((Yamovi.OnMenuListener)_context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_TAGSLISTFRAGMENT);
		String viewTrack = "/TagList";
		YamoviApplication.getTracker().sendView(viewTrack);
		YamoviApplication.Logd(TagsListFragment.class+" onResume Tracking: "+viewTrack);
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		if(YamoviApplication.MENU_POSITION_TAGSLISTFRAGMENT>-1) ((Yamovi.OnMenuListener)_context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_TAGSLISTFRAGMENT);
		ImageView header = ((Yamovi.Headerable)_context).getHeader();
		if(header!=null) header.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		// Inflates no menu of its own; it hides the refresh, languages and date picker items when
		// the host's menu contains them.
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.findItem(R.id.menu_refresh);
		if(item!=null) item.setVisible(false);
		item = menu.findItem(R.id.menu_languages);
		if(item!=null) item.setVisible(false);
		item = menu.findItem(R.id.menu_datepicker);
		if(item!=null) item.setVisible(false);
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		// List positions line up one-to-one with _items, because the adapter reads the same list.
		final TagData tag = _items.get(position);
		final String code = tag.getId();
		// Tags with an empty id are ignored when tapped.
		if(code.equals("")) return;
		
		Fragment agenda = YamoviApplication.getRouter().getAgendaFragment();			
		Bundle argsa = new Bundle();
		// A tag with id "12" yields the action "/Agenda/12".
		argsa.putSerializable("action", new ActionHelper("/Agenda/"+code));
		agenda.setArguments(argsa);
		Yamovi.ContentSwitchable home = (Yamovi.ContentSwitchable) _context;
		home.switchContent(agenda, "");
	}

	private class SectionListAdapter extends BaseAdapter 
	{
		private Context mContext;

		public SectionListAdapter(Context c) { mContext = c; }

		public int getCount() { return _items.size(); }
		
		public boolean areAllItemsEnabled() { return false; }
		
		public boolean isEnabled(int position) {return true; }

		public TagData getItem(int position) { return _items.get(position); }

		/**
		 * Uses the position as the row id, since a tag's id is a string.
		 */
		public long getItemId(int position) { return position; }

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View _view = convertView;
			if(_view==null)		
			{
				LayoutInflater vi = LayoutInflater.from(mContext);				
				_view = vi.inflate(R.layout.row_block_text, parent, false);
			}
			
			TagData it = getItem(position);
			if(it!=null)
			{
				TextView tv = (TextView) _view.findViewById(R.id.tvText);
				tv.setText(it.getName());
				// The app-wide list typeface is applied only when one is defined; otherwise the
				// TextView keeps its default.
				if(YamoviApplication.getListTypeFace()!=null)
					tv.setTypeface(YamoviApplication.getListTypeFace());				
			}

			return _view;
		}
	}

	private class SectionListUpdater extends AsyncTask<String, Integer, Long> 
	{
		protected Long doInBackground(String... params) 
		{
			// _items is assigned on the worker thread, but no adapter reads it until onPostExecute
			// installs one on the UI thread.
			try {_items = YamoviApplication.getHelper().getTags();}
			// If getTags throws, the list is left empty.
			catch (SQLException e) {e.printStackTrace(); _items = new ArrayList<TagData>();}
			
			return (long) _items.size();
		}

		protected void onPostExecute(Long result) 
		{
			// A new adapter is built on every finished load; the returned count is not used.
			setListAdapter(new SectionListAdapter(getActivity()));
		}
	}
}
