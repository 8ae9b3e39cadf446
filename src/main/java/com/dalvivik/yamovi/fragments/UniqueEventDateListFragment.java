/*
 * Shows one row per item that the helper's getUniqueEventDates query returns for the title passed
 * in the "code_title" argument. A tap on a row opens the content activity for that item. onCreate
 * reads the title and, while no list is held, starts DateListUpdater. That task fills _items off
 * the UI thread and then installs DateListAdapter. The adapter and onListItemClick both read the
 * shared _items list by position, so they rely on the adapter being created only after the load
 * has set that list.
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

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UniqueEventDateListFragment extends SherlockListFragment {
	protected UniqueEventDateListFragment _this;
	protected SherlockFragmentActivity _context;
	protected List<ContentData> _items;
	protected String _titleitem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		_this = this;
		_context = this.getSherlockActivity();

		if (getArguments() != null && getArguments().containsKey("code_title"))
			_titleitem = getArguments().getString("code_title");

		// Only an instance that holds no list yet queries the helper; one that already has _items
		// keeps it.
		if (_items == null)
			new DateListUpdater().execute();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return super.onOptionsItemSelected(menuItem);
	}

	private class DateListAdapter extends BaseAdapter {
	    private Context mContext;

	    public DateListAdapter(Context c) {
	    	mContext = c;
	    }

	    public int getCount() {
	        return _items.size();
	    }

	    /**
	     * isEnabled returns true at every position, so every row still responds to taps.
	     */
	    public boolean areAllItemsEnabled()
	    {
	        return false;
	    }

	    public boolean isEnabled(int position)
	    {
            return true;
	    }

	    @Override
	    public ContentData getItem(int position) {
	        return _items.get(position);
	    }

	    /**
	     * The row id is just its position in _items, matching the index onListItemClick uses.
	     */
	    public long getItemId(int position) {
	        return position;
	    }

		/**
		 * Reuses convertView when the list supplies one and inflates row_block_text only
		 * otherwise. Each row shows the item's start date formatted with the
		 * agenda_header_date_format pattern in the default locale.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			if (convertView == null) {
				LayoutInflater vi = LayoutInflater.from(mContext);
	            v = vi.inflate(R.layout.row_block_text, parent, false);
			} else {
				v = convertView;
			}

			ContentData item = getItem(position);
			if (item != null) {
				// We know it's a ContentData

				SimpleDateFormat headFormat = new SimpleDateFormat(_context.getResources().getString(R.string.agenda_header_date_format), Locale.getDefault());

				TextView tv = (TextView) v.findViewById(R.id.tvText);
				tv.setText(headFormat.format(item.getDateStart()));
			}
			return v;
		}
	}

    private class DateListUpdater extends AsyncTask<String, Integer, Long> {

    	@Override
    	protected Long doInBackground(String... params) {
    		try {
				// Runs off the UI thread; on SQLException the list is left empty.
				_items = YamoviApplication.getHelper().getUniqueEventDates(_titleitem);
			} catch (SQLException e) {
				e.printStackTrace();
				_items = new ArrayList<ContentData>();
			}
    		// The count passed on to onPostExecute is not read there.
    		return (long) _items.size();
    	}

    	protected void onPostExecute(Long result) {
    		// This runs on the UI thread after _items has been assigned, so the adapter's getCount
    		// never sees a null list.
    		setListAdapter(new DateListAdapter(getActivity()));
    	}
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Slide into Content Activity
		ContentData item = _items.get(position);
		String code = item.getCode();
		// Rows whose code is the empty string do nothing when tapped.
		if (!code.equals("")) {
			Intent intent = YamoviApplication.getRouter().getContentActivityIntent(_context);
			Bundle bundle = new Bundle();
			bundle.putString("code_content", code);
			bundle.putString("code_title", item.getTitle());
			// With the default activity animation suppressed, the slide pair passed to
			// overridePendingTransition right after startActivity is the transition that plays.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtras(bundle);
			startActivity(intent);
			_context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
