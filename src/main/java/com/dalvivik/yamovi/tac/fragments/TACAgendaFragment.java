/*
 * Shows a scrollable agenda of upcoming events read from the local database through ORMLite and
 * opens the content screen for a tapped event. onCreate reads the fragment arguments and starts an
 * AgendaUpdater, which builds and runs the query on a background thread. Its onPostExecute swaps
 * in the loaded list and installs a fresh MyListAdapter, which draws each row and adds a day
 * header wherever the day changes. The date picker, its "remove filter" button and the agenda
 * filter dialog all come back through onDateSet or onAgendaFilterSelected, which change _date or
 * the action parameters and rerun the updater. Scrolling sets the activity title to the date of
 * the first visible event.
 */
package com.dalvivik.yamovi.tac.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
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
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.data.TagData;
import com.dalvivik.yamovi.fragments.AgendaDialogFragment;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;
import com.dalvivik.yamovi.tac.R;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is its own scroll, date-set and agenda-filter listener, so the dialogs it opens
 * call straight back into it.
 */
@SuppressLint("NewApi") 
public class TACAgendaFragment extends SherlockListFragment implements AbsListView.OnScrollListener, DatePickerDialog.OnDateSetListener, AgendaDialogFragment.OnAgendaSelectedListener {
	/**
	 * True from onViewCreated or onResume until onPause; onPostExecute touches the ListView only
	 * while this is set.
	 */
	private boolean								_viewCreated		= false;
	
    /**
     * Notification hook for the host; onListItemClick calls it after opening an event, but only
     * when _callback is non-null.
     */
    public interface OnHeadlineSelectedListener {
        /** Called when an event is selected */
        public void onEventSelected(int position);
    }
    
    /**
     * Self reference used inside anonymous and inner classes, where a bare this would point at the
     * inner object.
     */
    protected TACAgendaFragment					_this;
    /**
     * Host activity, captured in onCreate; it is cast to Yamovi.OnMenuListener and
     * Yamovi.Headerable, so the host must implement both.
     */
    protected SherlockFragmentActivity			_context;
	/**
	 * Carries the query parameters: "code" filters by parent code and "extra" is a tag matched
	 * against the tags column.
	 */
	protected ActionHelper						_ah;
	/**
	 * Rows currently shown, in the order the query returned them; null until the first
	 * AgendaUpdater finishes.
	 */
	protected List<ContentData>					_items;
	/**
	 * Created lazily the first time a load returns no rows, then only shown or hidden.
	 */
	protected ImageView							_ivNoEvents;
	/**
	 * Tag code taken from the "extra" parameter, passed on to the content screen as "code_tag".
	 */
	protected String							_tag;
	/**
	 * Optional exact-match filter on the addressName column, from the "code_address" argument.
	 */
	protected String							_addressName;
	
	// Calendar
	protected GregorianCalendar					_date;
	/**
	 * Refers to the same calendar object as _date until onDateSet assigns a new one, so the
	 * updater's setTime on _date moves this too until then.
	 */
	protected GregorianCalendar					_currentDate;

	// Formatters
	protected SimpleDateFormat							_headFormat;
	/**
	 * Formats the start time shown in each row's subtitle; _headFormat formats the day headers.
	 */
	protected SimpleDateFormat							_hourFormat;
	
	OnHeadlineSelectedListener _callback;

	/**
	 * Runs the first load here, before any view exists, so its result may arrive while
	 * _viewCreated is still false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		YamoviApplication.Logd(TACAgendaFragment.class + " onCreate");
		super.onCreate(savedInstanceState); 
		
		// Handling menus manually
	    setHasOptionsMenu(true);
		
		_this = this;
		_context = getSherlockActivity();
		_date = new GregorianCalendar();
		// Kept as the date that the picker's negative button returns to.
		_currentDate = _date;

		_headFormat = new SimpleDateFormat(_context.getResources().getString(R.string.agenda_header_date_format), Locale.getDefault());
		_hourFormat = new SimpleDateFormat(_context.getResources().getString(R.string.agenda_row_hour_format), Locale.getDefault());
		
		// Set default Action Helper
		_ah = new ActionHelper();
		
		// Check for arguments (action helper)
		if (getArguments() != null) {
			// A serialized ActionHelper replaces the default one, so its parameters drive both the
			// tracking path and the query.
			if (getArguments().containsKey("action"))
				_ah = (ActionHelper) getArguments().getSerializable("action");
			
			if (getArguments().containsKey("code_address"))
				_addressName = getArguments().getString("code_address");
		}
		
		// _items has no initializer, so a newly created fragment always starts a load here.
		if (_items == null)
			new AgendaUpdater().execute(_ah);
		
		_context.setTitle(R.string.title_agenda);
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
	
	@Override
    public void onResume() {
		// The cast fails if the host activity does not implement Yamovi.OnMenuListener.
		YamoviApplication.setSection(YamoviApplication.Section.AGENDA);
		((Yamovi.OnMenuListener) _context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_AGENDAFRAGMENT);

    	// Build the tracking path
        String trackString = "/Agenda";
		// Example: an "extra" of "jazz" gives the tracked path "/Agenda/jazz"; without it the path
		// is just "/Agenda".
		if (_ah != null && _ah.hasParameters() && _ah.getParameters().containsKey("extra")) {
			trackString += "/" + _ah.getParameters().get("extra");
        }
		
		// Track it
        YamoviApplication.getTracker().sendView(trackString);
        YamoviApplication.Logd(TACAgendaFragment.class + " onResume Tracking: " + trackString);

        _viewCreated = true;
        
        super.onResume();
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Needs the host's header view, so _tag is set only when that header exists and the action
		// has an "extra" parameter.
		super.onActivityCreated(savedInstanceState);
		
		// Check for a custom header image taken from the action extra param (tag)
		ImageView header = ((Yamovi.Headerable) _context).getHeader();
		
		// Get the tag
		if (header != null && _ah != null && _ah.getParameters() != null && _ah.getParameters().containsKey("extra")) {
			_tag = _ah.getParameters().get("extra");
			TagData tag;
			try {
				tag = YamoviApplication.getHelper().getTagById(_tag);
				// A database failure is only printed; the header then keeps whatever image it had.
				if (tag != null && tag.hasImage())
					YamoviApplication.getImageLoader().displayImage(tag.getImageUrl(), header);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// Header separator
		View headerSeparator = _context.findViewById(R.id.llHeader);
		YamoviApplication.Logd("SEPARATOR: " + headerSeparator);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		_viewCreated = false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.agenda_menu, menu);
		
		// The shared menu resource has refresh and language items that this screen hides.
		MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
		if (itemRefresh != null)
			itemRefresh.setVisible(false);
		
		MenuItem itemLanguages = menu.findItem(R.id.menu_languages);
		if (itemLanguages != null)
			itemLanguages.setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		
		// Both custom items are consumed and return true; any other item goes to the superclass.
		if (item.getItemId() == R.id.menu_datepicker) {
			ManageDatePickerClick();	
		}
		else if (item.getItemId() == R.id.menu_filter) {
			ManageFilterClick();
		}
		else retval = super.onOptionsItemSelected(item);
		
		return retval;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Get content with given position
		ContentData content = _items.get(position);
		String code = content.getCode();
		
		// Rows with an empty code do nothing on tap and fire no callback.
		if (!code.equals("")) {
			Bundle bundle = new Bundle();
			bundle.putString("code_content", code);
			bundle.putString("code_title", content.getTitle());
			if (_tag != null && !_tag.equals(""))
				bundle.putString("code_tag", _tag);
			
			Intent contentIntent = YamoviApplication.getRouter().getContentActivityIntent(_context);
			// The default transition is suppressed so that the slide animation set right after
			// startActivity is the one used.
			contentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			contentIntent.putExtras(bundle);
			startActivity(contentIntent);
			_context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			
			if (_callback != null)
				_callback.onEventSelected(position);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItems) {
		// Row 0 is skipped, so the title changes only once the list has scrolled past the first
		// row.
		if (_items.size() > 0 && firstVisibleItem > 0) {
			ContentData item = _items.get(firstVisibleItem);
			if (item != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(_context.getResources().getString(R.string.agenda_title_date_format), Locale.getDefault());
				
				if (item != null && item.getDateStart() != null) {
					Date itemDate = item.getDateStart();
					// Events that started on or before the selected date show that date instead of
					// their own start.
					Date currentDate = _date.getTime();
					
					// Show current date
					if (itemDate.compareTo(currentDate) <= 0)
						itemDate = currentDate;
					_context.setTitle(sdf.format(itemDate));
				}
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Do nothing
	}
	
	/**
	 * The dialog comes from the router and reports back through onAgendaFilterSelected.
	 */
	private void ManageFilterClick() {
		DialogFragment newFragment = YamoviApplication.getRouter().getAgendaDialogFragment(_this);
		newFragment.show(_context.getSupportFragmentManager(), "agendas");
	}
	
	private void ManageDatePickerClick() {
		// Show a date picker starting at the selected date
		DatePickerDialog dp = new DatePickerDialog(_context, _this, _date.get(Calendar.YEAR), _date.get(Calendar.MONTH), _date.get(Calendar.DAY_OF_MONTH));
		// From API 11 the picker blocks days before today; the minimum is set one second earlier
		// than the current time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			dp.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		// The negative button is relabelled "remove filter": it resets the picker to _currentDate
		// and reloads with that date instead of just closing.
		dp.setButton(DatePickerDialog.BUTTON_NEGATIVE, _context.getResources().getString(R.string.remove_filter), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The picker is reset and onDateSet is called directly. On older APIs the dialog's
				// private mDatePicker field is reached by reflection.
				if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
					// Clean up selector
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// Just update date
						DatePicker mDatePickerInstance = ((DatePickerDialog) dialog).getDatePicker();
						mDatePickerInstance.updateDate(_currentDate.get(Calendar.YEAR), _currentDate.get(Calendar.MONTH), _currentDate.get(Calendar.DAY_OF_MONTH));
						_this.onDateSet(mDatePickerInstance, _currentDate.get(Calendar.YEAR), _currentDate.get(Calendar.MONTH), _currentDate.get(Calendar.DAY_OF_MONTH));
					}
					else {
						try {
							// Get instance
							Field mDatePickerField = ((DatePickerDialog) dialog).getClass().getDeclaredField("mDatePicker");
							mDatePickerField.setAccessible(true);
							DatePicker mDatePickerInstance = (DatePicker) mDatePickerField.get(dialog);
							
							YamoviApplication.Logd("DatePickerField: " + mDatePickerField);
							YamoviApplication.Logd("DatePickerInstance: " + mDatePickerInstance);
							
							// Update date
							mDatePickerInstance.updateDate(_currentDate.get(Calendar.YEAR), _currentDate.get(Calendar.MONTH), _currentDate.get(Calendar.DAY_OF_MONTH));
							
							// Perform the callback
							_this.onDateSet(mDatePickerInstance, _currentDate.get(Calendar.YEAR), _currentDate.get(Calendar.MONTH), _currentDate.get(Calendar.DAY_OF_MONTH));
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		dp.show();
	}
	
	/**
	 * Month is zero-based, the same as Calendar.MONTH, which the picker was built from.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		YamoviApplication.Logd(TACAgendaFragment.class + " onDateSet");
		// The new calendar is at midnight of the chosen day; when old events are hidden, the
		// updater moves a midnight in the past forward to now.
		GregorianCalendar newDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		// A changed date replaces the object instead of mutating it, which also breaks the sharing
		// with _currentDate.
		if (newDate.compareTo(_date) != 0)
			_date = newDate;
		
		// Reloads even when the date is unchanged, for example when the reset button picks the
		// date already in use.
		new AgendaUpdater().execute(_ah);
	}
	
	@Override
	public void onAgendaFilterSelected(String code) {
		YamoviApplication.Logd(TACAgendaFragment.class + " onAgendaFilterSelected");
		if (_ah != null) {
			// An empty code clears the parent-code filter. If _ah is null, the reload runs without
			// any parameter filters.
			if (code.equals(""))
				_ah.removeParameterCode();
			else
				_ah.setParameterCode(code);
		}
		
		new AgendaUpdater().execute(_ah);
	}
	
	/**
	 * Caches a row's views in its tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView date;
		TextView title;
		TextView subtitle;
		TextView extra;
		int position;
	}
	
	/**
	 * Reads _items directly, so each new load needs a new adapter; onPostExecute installs one
	 * every time.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		public Map<Integer, Bitmap> _thumbs;
	    
		public MyListAdapter(Context c) {
			mContext = c;
			_thumbs = new Hashtable<Integer, Bitmap>();
	    }// --constructor
	    
	    public int getCount() {
	    	return _items.size();
	    }
	    
	    public boolean areAllItemsEnabled () {
	    	return false;
	    }

	    /**
	     * Every row is enabled, so every tap reaches onListItemClick, which ignores rows with an
	     * empty code.
	     */
	    public boolean isEnabled( int position ) {
	    	return true;
	    }
	
	    public ContentData getItem(int pos) {
	    	return _items.get(pos);
	    }
	    
	    /**
	     * The Integer id is widened to long; getId must be non-null for every row.
	     */
	    public long getItemId(int pos) {
	        return getItem(pos).getId().intValue();
	    }

	    public View getView(int pos, View convertView, ViewGroup parent) { // create or reuse the row view for the given position
	        ViewHolder holder;
	
	        // Only new rows are inflated and get the optional list typeface; recycled rows reuse
	        // their holder.
	        if (convertView == null) {
	            LayoutInflater li = LayoutInflater.from(mContext);
	            convertView = li.inflate(R.layout.row_agenda, parent, false);
	 
	            // Set holders
	            holder = new ViewHolder();
	            holder.date = (TextView) convertView.findViewById(R.id.date);
	            holder.title = (TextView) convertView.findViewById(R.id.title);
	            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
	            holder.extra = (TextView) convertView.findViewById(R.id.extra);
	            
	            // Set fonts
	            if (YamoviApplication.getListTypeFace() != null) {
	            	holder.title.setTypeface(YamoviApplication.getListTypeFace());
	            	holder.subtitle.setTypeface(YamoviApplication.getListTypeFace());
	            	holder.extra.setTypeface(YamoviApplication.getListTypeFace());
	            }
	            
	            // Set holder
	            convertView.setTag(holder);
	            
	        } // --if
	        else
	            holder = (ViewHolder) convertView.getTag();
	
	        // Get content for given position
	        ContentData item = getItem(pos);
	        if (item != null) {
	            // Create temporal date: today
	            Date currentDate = _date.getTime();
	            
	            String stitle = item.getTitle();
	            String subtitle = "";
            	
            	Date oldDate = null;
	        	// The previous row's start date, clamped to the selected date, is what decides
	        	// whether this row begins a new day.
	        	if (pos > 0) {
	        		ContentData previousItem = getItem(pos-1);
	        		oldDate = previousItem.getDateStart();
	        		
	        		// Check if it's before today: force compare to be beteen the same day
	        		if (oldDate.compareTo(currentDate) <= 0)
	        			oldDate = currentDate;
	        	}
	            
            	// Date format used to compare days
            	DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
            	
            	Date itemDate = item.getDateStart();
            	
            	// Check if it's before today: force compare to be beteen the same day
            	if (itemDate.compareTo(currentDate) <= 0) {
            		itemDate = currentDate;
            		oldDate = currentDate;
            	}
            	
            	// Days are compared through the device's short date format, so times within the
            	// same day never start a new header.
            	if (pos == 0 || !dateFormat.format(itemDate).equals(dateFormat.format(oldDate))) {
            		holder.date.setText(_headFormat.format(itemDate));
            		holder.date.setVisibility(View.VISIBLE);
            	}
            	else 
            		holder.date.setVisibility(View.GONE);
            	 
            	
            	// Set event title
            	holder.title.setText(stitle);

            	// Set the subtitle
            	subtitle = _hourFormat.format(item.getDateStart());
            	// The subtitle shows the real start time, not the clamped one, followed by " · "
            	// and the address when one is set.
            	if (!item.getAddressToShow().equals(""))
            		subtitle += " · " + item.getAddressToShow();
                holder.subtitle.setText(subtitle);
	        }
	        
	        return convertView;
	    }
	}

	/**
	 * Runs the query off the UI thread and hands the rows to the UI thread in onPostExecute.
	 */
	private class AgendaUpdater extends AsyncTask<ActionHelper, Integer, Long>
	{
		// The shown list keeps _items until onPostExecute hands these over; a failed query leaves
		// them empty.
		private List<ContentData> _loaded = new ArrayList<ContentData>();

		@Override
		protected Long doInBackground(ActionHelper... params) {
			try {
				boolean gettingExpositions = false;
				String parentExpositions = "07";
				String parentTallers = "04";
				
				YamoviApplication.Logd(TACAgendaFragment.class + " AgendaUpdater: " + _date.getTime());
				
				RuntimeExceptionDao<ContentData, Integer> contentDao = YamoviApplication.getHelper().getContentDao();
				
				// Build up query
				QueryBuilder<ContentData, Integer> qb = contentDao.queryBuilder();
				// Every condition is joined with and(); the base filter keeps active rows of type
				// 4 in the current app language.
				Where<ContentData, Integer> qw = qb.where();
				qw.eq("language", YamoviApplication.getLanguage());
				qw.and();
				qw.eq("active", true);
				qw.and();
				qw.eq("type", 4);
				
				// When old events are hidden, _date is first raised to now, so only events ending
				// at or after that time remain.
				if (!YamoviApplication.SHOW_OLD) {
					Date compareDate = new Date();
					// This mutates the shared calendar from the background thread, so the title
					// and the row headers then use the raised date.
					if (_date.getTime().compareTo(compareDate) < 0)
						_date.setTime(compareDate);
					qw.and();
					qw.ge("dateEnd", _date.getTime());
				}
				
				if (params.length > 0) {
			    	ActionHelper ah = params[0];
			    	if (ah != null && ah.hasParameters()) {
						if (ah.getParameters().containsKey("code")) {
							qw.and();
							qw.eq("parentCode", ah.getParameters().get("code"));
							// Asking for either excluded parent code turns off the default
							// exclusion below, so that category can still be listed.
							if (ah.getParameters().get("code").equals(parentExpositions) || ah.getParameters().get("code").equals(parentTallers))
								gettingExpositions = true;
						}
						
						if (ah.getParameters().containsKey("extra")) {
							String tagName = ah.getParameters().get("extra");
				    		qw.and();
							// Substring match: any row whose tags column contains the tag name
							// anywhere is included.
							qw.like("tags", "%" + tagName + "%" );
						}
			    	}
				}
				
				// Filtering by address
				if (_addressName != null && !_addressName.equals("")) {
					qw.and();
					// The address is passed as a bound SelectArg rather than written into the SQL
					// text.
					qw.eq("addressName", new SelectArg(_addressName));
				}
				
				// Agenda has no exposicions/tallers by default
				if (!gettingExpositions) {
					qw.and();
					qw.ne("parentCode", parentExpositions);
					qw.and();
					qw.ne("parentCode", parentTallers);
				}
				
				// Ascending start date, which the day-header logic in getView depends on.
				qb.orderBy("dateStart", true);
				
				// Set the operation
				PreparedQuery<ContentData> preparedQuery = qb.prepare();
				
				// Store all events
				_loaded = contentDao.query(preparedQuery);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// The DAO hands on a failed query wrapped as unchecked.
				e.printStackTrace();
			}
			
			// The count is never read; onPostExecute uses _loaded.
			return (long)_loaded.size();
		}

		@Override
		protected void onPostExecute(final Long result) {
			// The list is replaced even after a failed query, which shows an empty agenda.
			_items = _loaded;
			setListAdapter(new MyListAdapter(getActivity()));

			// getListView needs the content view, so the scroll listener and the empty-state image
			// are set only while the view is live.
			if (_viewCreated) {
				// Set the "scroll" listener
				getListView().setOnScrollListener(_this);
				getListView().setFastScrollEnabled(true);
	
				// Check for "no events"
				if (_items != null && _items.size() > 0) {
					if (_ivNoEvents != null)
						_ivNoEvents.setVisibility(View.GONE);
				}
				else {
					ViewGroup layout = (ViewGroup)_this.getView();
					
					// Add No Event image if there is no more data
					if (_ivNoEvents == null) {
						_ivNoEvents = new ImageView(_context);
						_ivNoEvents.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						_ivNoEvents.setImageResource(R.drawable.no_events);
						_ivNoEvents.setAdjustViewBounds(true);
						_ivNoEvents.setScaleType(ImageView.ScaleType.FIT_CENTER);
						layout.addView(_ivNoEvents);
					}
					else
						_ivNoEvents.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
