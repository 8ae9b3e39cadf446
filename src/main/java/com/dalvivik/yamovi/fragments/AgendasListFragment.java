/*
 * Lists the agendas and routes a tap either into the event list for that agenda or to a content
 * screen. SectionListUpdater loads all agendas in the background into `_items`, then installs
 * SectionListAdapter on the UI thread. `_items` is read by the adapter and the click handler, so
 * both rely on that load having finished. The host activity must implement
 * OnSectionSelectedListener, Yamovi.OnMenuListener, Yamovi.Headerable and
 * Yamovi.ContentSwitchable, because the casts fail otherwise.
 */
package com.dalvivik.yamovi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AgendasListFragment extends SherlockListFragment {

	protected List<ContentData> _items;
	protected SherlockFragmentActivity _context;
	protected AgendasListFragment _this; // a reference to this fragment (for callback purposes)
	
	// Container Activity must implement this interface
	protected OnSectionSelectedListener _callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		_this = this;
		_context = this.getSherlockActivity();
		
		// Starts the load only when no list is held; the adapter is installed when the task
		// completes.
		if (_items == null) {
			new SectionListUpdater().execute();
		}
		
		_context.setTitle(_context.getString(R.string.title_agendasList));
	}

	// Container Activity must implement this interface
	public interface OnSectionSelectedListener {
		public void onSectionSelected(int position);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Throws a ClassCastException naming the host activity if it does not implement
			// OnSectionSelectedListener.
			_callback = (OnSectionSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement OnSectionSelectedListener");
		}
	}
	
	@Override
	public void onResume() {
		// A negative menu position means no menu entry is highlighted. The same check is repeated
		// in onActivityCreated.
		YamoviApplication.setSection(YamoviApplication.Section.AGENDA);		
		if (YamoviApplication.MENU_POSITION_AGENDASLISTFRAGMENT > -1) {
    		((Yamovi.OnMenuListener) _context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_AGENDASLISTFRAGMENT);
    	}
    	
		// This fixed path is the view name reported to the tracker on each resume.
		String viewTrack = "/MuseuList";
		YamoviApplication.getTracker().sendView(viewTrack);
		YamoviApplication.Logd(AgendasListFragment.class + " onResume Tracking: " + viewTrack);
		
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (YamoviApplication.MENU_POSITION_AGENDASLISTFRAGMENT > -1) {
    		((Yamovi.OnMenuListener) _context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_AGENDASLISTFRAGMENT);
    	}
		
    	// Shows the host's header image view if there is one.
    	ImageView header = ((Yamovi.Headerable) _context).getHeader();
    	if (header != null) {
    		header.setVisibility(View.VISIBLE);
    	}
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No menu is inflated here; this only hides refresh, languages and the date picker if
		// other menus have added them.
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		if (refreshItem != null) refreshItem.setVisible(false);
		MenuItem languagesItem = menu.findItem(R.id.menu_languages);
		if (languagesItem != null) languagesItem.setVisible(false);
		MenuItem dateItem = menu.findItem(R.id.menu_datepicker);
		if (dateItem != null) dateItem.setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows with an empty code are ignored. Type 1 rows swap the content for an agenda event
		// list, filtered through an "/Agenda/" + code action. Any other type opens the content
		// activity. Both paths report the position to the host.
		ContentData item = _items.get(position);		
		String code = item.getCode();
		
		if (!code.equals("")) {
			if (item.getType() == 1) {	
				Fragment agendaFragment = YamoviApplication.getRouter().getAgendaFragment();
			    Bundle arguments = new Bundle();
			    arguments.putSerializable("action", new ActionHelper("/Agenda/" + code));
			    agendaFragment.setArguments(arguments);
			    ((Yamovi.ContentSwitchable) _context).switchContent(agendaFragment, "");
			    if (_callback != null) _callback.onSectionSelected(position);
			} else {
				// start CONTENT Activity
				Bundle arguments = new Bundle();
				arguments.putSerializable("action", new ActionHelper(code));
				arguments.putString("code_content", code);
				arguments.putString("code_title", item.getTitle());
				
	            Intent intent = YamoviApplication.getRouter().getContentActivityIntent(_context);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            intent.putExtras(arguments);
	            startActivity(intent);
	            _context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	            
	            if (_callback != null) _callback.onSectionSelected(position);
			}
        }	
    }

	/**
	 * Queries all agendas in the background. On a failure it stores an empty list, so the adapter
	 * and the clicks never see a null `_items`.
	 */
	private class SectionListUpdater extends AsyncTask<String, Integer, Long> {
		
		protected Long doInBackground(String... params) {
			try {
				_items = YamoviApplication.getHelper().getAgendas();
			} catch (SQLException e) {
				e.printStackTrace();
				// A failed query shows an empty list.
				_items = new ArrayList<ContentData>();
			}
			return (long) _items.size();
		}
		
		protected void onPostExecute(Long result) {
			// Runs on the UI thread after the load, so the adapter always sees the finished list.
			setListAdapter(new SectionListAdapter(getActivity()));
		}
	}

	private class SectionListAdapter extends BaseAdapter {
		private Context mContext;

		public SectionListAdapter(Context context) {
			mContext = context;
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

		public ContentData getItem(int position) {
			return _items.get(position);
		}

		/**
		 * Narrows the row's Integer id to int before returning it as long.
		 */
		public long getItemId(int position) {
			return getItem(position).getId().intValue();
		}

		/**
		 * Each row shows only the agenda title, in the app's list typeface when one is set.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentData item;

			// Get a new or recycled view of the right type
			View layout;
			if (convertView == null) {
				layout = LayoutInflater.from(mContext).inflate(R.layout.row_block_text,	parent, false);
			} else {
				layout = convertView;
			}

			// Retrieve the item
			item = getItem(position);

			if (item != null) {

				TextView text = (TextView) layout.findViewById(R.id.tvText);
				text.setText(item.getTitle());
	            if (YamoviApplication.getListTypeFace() != null) {
	            	text.setTypeface(YamoviApplication.getListTypeFace());
	            }

			}

			return layout;
		}
	}
}
