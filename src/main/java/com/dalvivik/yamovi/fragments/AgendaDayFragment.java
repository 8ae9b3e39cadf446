/*
 * Lists the active agenda events (type 4 in the current language) that touch one day, optionally
 * narrowed to a parent code or a tag, and opens the content screen for a tapped event. onCreate
 * reads optional "action" and "date" arguments and starts an AgendaUpdater; onDateSet starts
 * another one for a picked date. Each updater queries ORMLite on a worker thread into its own
 * list, then on the UI thread swaps that list into _items and installs a MyListAdapter that reads
 * _items. _viewCreated is set in onViewCreated and onResume and cleared in onPause, so the updater
 * only touches the list view while it exists.
 */
package com.dalvivik.yamovi.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AgendaDayFragment extends SherlockListFragment implements AbsListView.OnScrollListener, DatePickerDialog.OnDateSetListener {
	/**
	 * Told the clicked position after the content activity is started; nothing in this file
	 * assigns it, and the click handler checks it for null.
	 */
	OnHeadlineSelectedListener _callback;

	protected AgendaDayFragment _this;
	protected SherlockFragmentActivity _context;
	private boolean _viewCreated = false;
	/**
	 * Day to show: now by default, or the "date" argument, or a picked date; the updater moves it
	 * to today if it is past and truncates its time in place.
	 */
	protected GregorianCalendar _date;
	protected List<ContentData> _items;
	/**
	 * Optional filter from the "action" argument, passed to every updater run; its "code"
	 * parameter also ends the tracking path.
	 */
	protected ActionHelper _ah;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		YamoviApplication.Logd(AgendaDayFragment.class + " onCreate");
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		_this = this;
		_context = getSherlockActivity();
		_date = new GregorianCalendar();
		// Both arguments are optional; without them today's events are listed with no filter.
		if(this.getArguments() != null){
			if(this.getArguments().containsKey("action"))			
				_ah = (ActionHelper) this.getArguments().getSerializable("action");
			if(this.getArguments().containsKey("date"))
				_date = (GregorianCalendar) this.getArguments().getSerializable("date");
		}
		// _items is null on a fresh instance, so the first load starts here.
		if (_items == null) {
			new AgendaUpdater().execute(_ah);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    _viewCreated = true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public void onResume() {		
		YamoviApplication.setSection(YamoviApplication.Section.AGENDA);		
		((Yamovi.OnMenuListener)_context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_DAYBYDAYFRAGMENT);
		
		SimpleDateFormat sdf = new SimpleDateFormat(_context.getResources().getString(R.string.log_date_format), YamoviApplication.getLocale());
		/* Tracking */
		String trackCode;
		// With a filter the path gets the code appended, e.g. "/ByDay/<formatted day>/<code>";
		// otherwise it ends at the formatted day.
		if(_ah != null && _ah.hasParameters()) trackCode = "/ByDay/" + sdf.format(_date.getTime()) + "/" +  _ah.getParameters().get("code");
		else trackCode = "/ByDay/" + sdf.format(_date.getTime());
		YamoviApplication.getTracker().sendView(trackCode);
		YamoviApplication.Logd(AgendaDayFragment.class + " onResume Tracking: " + trackCode);
		/* /Tracking */
		_viewCreated = true;
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cleared so an updater that finishes while paused installs its adapter but skips
		// getListView.
		_viewCreated = false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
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
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes _items, the same list the adapter shows.
		ContentData cd = _items.get(position);
		String code = cd.getCode();
		// Events with an empty code are not opened.
		if(!code.equals("")) {
			Bundle bundle = new Bundle();
			bundle.putString("code_content", code);
			bundle.putString("code_title", cd.getTitle());
			Intent i = YamoviApplication.getRouter().getContentActivityIntent(_context);
			// The no-animation flag suppresses the default transition so the slide animations set
			// right after startActivity are used instead.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtras(bundle);
			startActivity(i);
			_context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			if (_callback != null) _callback.onEventSelected(position);
		}
    }
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/* Callbacks */
	public interface OnHeadlineSelectedListener {
        public void onEventSelected(int position);
    }
	/* /Callbacks */
	
	/* Date picker related stuff */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		YamoviApplication.Logd(AgendaDayFragment.class + " onDateSet");
		// Builds midnight of the chosen day in the default time zone; the picker's month is
		// zero-based like Calendar's.
		GregorianCalendar newDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		// The stored date is only replaced when it differs, but the list is reloaded either way.
		if(newDate.compareTo(_date) != 0) _date = newDate;
		new AgendaUpdater().execute(_ah);
	}
	/* /Date picker */

	/* AgendaUpdater */
	private class AgendaUpdater extends AsyncTask<ActionHelper, Integer, Long> {
		// The shown list keeps _items until onPostExecute hands these over; a failed query leaves
		// them empty.
		private List<ContentData> _loaded = new ArrayList<ContentData>();

		/**
		 * Builds one AND-chained query: language, active flag, type 4, the one-day window, then at
		 * most one optional filter.
		 */
		protected Long doInBackground(ActionHelper... ahs) {
			try {
				YamoviApplication.Logd(AgendaDayFragment.class + " AgendaUpdater: " + _date.getTime());
				RuntimeExceptionDao<ContentData, Integer> _contentDao = YamoviApplication.getHelper().getContentDao(); 
				QueryBuilder<ContentData, Integer> qb = _contentDao.queryBuilder();
				Where<ContentData, Integer> where = qb.where();
				where.eq("language", YamoviApplication.getLanguage());
				where.and();
				where.eq("active", true);
				where.and();
				where.eq("type", 4);
				// A day before today is replaced by the current moment, so past days are never
				// listed; picking yesterday shows today.
				Date now = new Date();
				if(_date.getTime().compareTo(now) < 0) _date.setTime(now);
				// Truncates the day to 00:00:00; since dateTimeMin is the same object as _date,
				// the shared field itself is changed.
				_date.set(GregorianCalendar.HOUR_OF_DAY, 0);
				_date.set(GregorianCalendar.MINUTE, 0);
				_date.set(GregorianCalendar.SECOND, 0);
				Calendar dateTimeMin = _date;
				// Cloned so moving the end to 23:59:59 leaves the start untouched.
				Calendar dateTimeMax = (Calendar)_date.clone();
				dateTimeMax.set(GregorianCalendar.HOUR_OF_DAY, 23);
				dateTimeMax.set(GregorianCalendar.MINUTE, 59);
				dateTimeMax.set(GregorianCalendar.SECOND, 59);
				where.and();
				where.le("dateStart", dateTimeMax.getTime());
				where.and();
				where.gt("dateEnd", dateTimeMin.getTime());
				// "code" takes precedence over "extra"; only one of the two filters is ever added.
				if(ahs.length > 0 && ahs[0] != null && ahs[0].hasParameters()) {
					if(ahs[0].getParameters().containsKey("code")) {
						where.and();
						where.eq("parentCode", ahs[0].getParameters().get("code"));
					} else if(ahs[0].getParameters().containsKey("extra")) {
						where.and();
						where.like("tags", "%" + ahs[0].getParameters().get("extra") + "%");
					}
				}
				// SQL time() sorts by clock time alone, so events that began on earlier days still
				// sort by their starting hour, with parentCode breaking ties.
				qb.orderByRaw("time(dateStart) ASC, parentCode ASC");
				PreparedQuery<ContentData> pq = qb.prepare();
				_loaded = _contentDao.query(pq);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// The DAO hands on a failed query wrapped as unchecked.
				e.printStackTrace();
			}
			// The count is empty after a failure; onPostExecute does not use it.
			return (long)_loaded.size();
	    }
	    
	    protected void onPostExecute(Long result) {
	    	// The swap happens on the UI thread, so the adapter never sees a list being filled.
	    	_items = _loaded;
	    	setListAdapter(new MyListAdapter(getActivity()));
	    	if(_viewCreated) getListView().setFastScrollEnabled(true);	    	
	    }		
	}	
	/* /AgendaUpdater */
	
	/* MyListAdapter */
	private class MyListAdapter extends BaseAdapter {
        private Context mContext;
		
		public MyListAdapter(Context c) {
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
		
		public ContentData getItem(int position) {
			return _items.get(position);
		}

		public long getItemId(int position) {
			// Ids are the entity ids, not list positions.
			return getItem(position).getId();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout;
			if(convertView == null) layout = LayoutInflater.from(mContext).inflate(R.layout.row_agenda_day, parent, false);
			else layout = convertView;
			ContentData row = getItem(position);
			if (row != null) {
				// A new formatter is built for each row from the hour-format resource.
				SimpleDateFormat sdfHour = new SimpleDateFormat(_context.getResources().getString(R.string.agendaday_row_hour_format), YamoviApplication.getLocale());
				TextView layoutText = (TextView)layout.findViewById(R.id.header);
				// Start and end hours are joined with the literal " a ".
				layoutText.setText(sdfHour.format(row.getDateStart()) + " a " + sdfHour.format(row.getDateEnd()));
				layoutText = (TextView)layout.findViewById(R.id.title);
				layoutText.setText(row.getTitle());
				layoutText = (TextView)layout.findViewById(R.id.subtitle);
				// Looks up the parent's title for every row shown; if the lookup fails, the
				// subtitle keeps whatever text it already had.
				try {
					String parentTitle = YamoviApplication.getHelper().getContentTitleByCode(row.getParentCode());
					layoutText.setText(parentTitle);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return layout;
		}
	}
	/* /MyListAdapter */
}
