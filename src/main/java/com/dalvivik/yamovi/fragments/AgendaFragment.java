/*
 * Shows a date-ordered list of agenda events and lets the user narrow it by date, parent agenda,
 * tag or address. Every reload runs through AgendaUpdater, which builds an ORMLite query from the
 * shared `_date`, `_ah` and `_addressName` fields on a background thread and then hands the rows
 * to `_items` and a new MyListAdapter. onCreate, onDateSet and onAgendaFilterSelected each start a
 * reload. The date picker, the filter dialog and the action bar title all read or change `_date`.
 * `_viewCreated` decides whether a finished load may wire the scroll listener onto the list view.
 */
package com.dalvivik.yamovi.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.data.TagData;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * This Fragment is used to present the agenda events list, ordered by start date.
 */
public class AgendaFragment extends SherlockListFragment implements AbsListView.OnScrollListener, DatePickerDialog.OnDateSetListener, AgendaDialogFragment.OnAgendaSelectedListener {
	
	protected SherlockFragmentActivity _context; // parent context
	protected List<ContentData> _items; // this fragment items
	protected ActionHelper _ah; // this fragment action
	/**
	 * `_date` is the lower date bound for the query and the date shown for earlier events.
	 * `_currentDate` starts as the same calendar object, so setTime calls on `_date` also change
	 * `_currentDate` until onDateSet assigns a new calendar.
	 */
	protected GregorianCalendar _date, _currentDate; 
	protected String _addressName; // address name for event filtering
	/**
	 * Tag code taken from the action's "extra" parameter in onActivityCreated; when set it is
	 * passed on to the content screen as "code_tag".
	 */
	protected String _tag; 
	protected AgendaFragment _this; // a reference to this fragment (for callback purposes)
	/**
	 * True between view creation or resume and pause; onPostExecute touches getListView() only
	 * while it is true.
	 */
	private boolean _viewCreated = false;
	
	// Container Activity must implement this interface
	OnHeadlineSelectedListener _callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up shared state from the arguments and starts the first load. An "action" argument
		// replaces the default ActionHelper, and "code_address" limits events to one address name.
		// The load starts only when no items are held yet.
		YamoviApplication.Logd(AgendaFragment.class + " onCreate");
		
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		_this = this;
		_context = this.getSherlockActivity();
		_date = new GregorianCalendar();
		_currentDate = _date;
		_ah = new ActionHelper();
		
		if (getArguments() != null) {
			if (getArguments().containsKey("action")) {
				_ah = (ActionHelper) getArguments().getSerializable("action");
			}
			if (getArguments().containsKey("code_address")) {
				_addressName = getArguments().getString("code_address");
			}
		}
		
		if (_items == null) {
			new AgendaUpdater().execute(_ah);
		}
		
		_context.setTitle(R.string.title_agenda);		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		_viewCreated = true;
	}

	// Container Activity must implement this interface
	public interface OnHeadlineSelectedListener {
		public void onEventSelected(int position);
	}
	
	/**
	 * Throws a ClassCastException with a readable message if the host activity does not implement
	 * OnHeadlineSelectedListener, so a bad host fails at attach time rather than at the first
	 * click.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			_callback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
	
	@Override
	public void onResume() {
		// Marks the agenda as the active section and menu entry, then reports a view path. An
		// "extra" parameter is appended, so an extra of "x" sends "/Agenda/x".
		YamoviApplication.setSection(YamoviApplication.Section.AGENDA);
		((Yamovi.OnMenuListener) _context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_AGENDAFRAGMENT);

		String viewTrack = "/Agenda";
		if (_ah != null && _ah.hasParameters() && _ah.getParameters().containsKey("extra")) {
			viewTrack += "/" + _ah.getParameters().get("extra");
		}
		YamoviApplication.getTracker().sendView(viewTrack);
		YamoviApplication.Logd(AgendaFragment.class + " onResume Tracking: " + viewTrack);

		_viewCreated = true;
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
    	// When the host has a header view and the action carries an "extra" tag, the tag's image
    	// is loaded into that header. A lookup failure is only logged, and the header keeps
    	// whatever it showed.
    	ImageView header = ((Yamovi.Headerable) _context).getHeader();
    	if (header != null) {
			if (_ah != null && _ah.getParameters() != null && _ah.getParameters().containsKey("extra")) {
				_tag = _ah.getParameters().get("extra");
	    		try {
					TagData tagData = YamoviApplication.getHelper().getTagById(_tag);
					if (tagData != null && tagData.hasImage()) {
						YamoviApplication.getImageLoader().displayImage(tagData.getImageUrl(), header);
						
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
    	}
    	
	    View separator = _context.findViewById(R.id.llHeader);
	    YamoviApplication.Logd("SEPARATOR: " + separator);
	}

	@Override
	public void onPause() {
		super.onPause();
		_viewCreated = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Both refresh and languages are hidden here, leaving only the agenda menu's own items
		// such as the date picker and the filter.
		inflater.inflate(R.menu.agenda_menu, menu);
		MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		if (refreshItem != null) refreshItem.setVisible(false);
		MenuItem languagesItem = menu.findItem(R.id.menu_languages);
		if (languagesItem != null) languagesItem.setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		if (item.getItemId() == R.id.menu_datepicker) {
			ManageDatePickerClick();
		} else if (item.getItemId() == R.id.menu_filter) {
			ManageFilterClick();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows with an empty code do nothing. Other rows open the content activity with the code
		// and title, plus the tag when one is set, and then notify the host of the position.
		ContentData item = _items.get(position);
		String code = item.getCode();
		
		if (!code.equals("")) {
			// start CONTENT Activity
			Bundle arguments = new Bundle();
			arguments.putString("code_content", code);
			arguments.putString("code_title", item.getTitle());
			if (_tag != null && !_tag.equals("")) {
				arguments.putString("code_tag", _tag);
			}
			
			Intent intent = YamoviApplication.getRouter().getContentActivityIntent(_context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtras(arguments);
			startActivity(intent);
			_context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			
			if (_callback != null) _callback.onEventSelected(position);
		}
	}

	/**
	 * Sets the action bar title to the start date of the first visible row. It updates only while
	 * that row is past index 0, so scrolling back to the top leaves the last title in place.
	 * Events that start on or before `_date` show `_date` instead, which matches the row headers.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (_items.size() > 0 && firstVisibleItem > 0) {
			ContentData item = _items.get(firstVisibleItem);
			if (item != null) {
				SimpleDateFormat dF = new SimpleDateFormat(_context.getResources().getString(R.string.agenda_title_date_format), Locale.getDefault());
				Date dateToShow;			
				if (item != null && item.getDateStart() != null) {
					dateToShow = item.getDateStart();
					Date currentDate = _date.getTime();
					if (dateToShow.compareTo(currentDate) <= 0) {
						dateToShow = currentDate;
					}
					_context.setTitle(dF.format(dateToShow));						
				}
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	}

	private void ManageFilterClick() {
		// The router builds the filter dialog with this fragment as its listener, so the dialog's
		// choice comes back through onAgendaFilterSelected.
		DialogFragment newFragment = YamoviApplication.getRouter().getAgendaDialogFragment(_this);		    
    	newFragment.show(_context.getSupportFragmentManager(), "agendas");
	}
	
	private void ManageDatePickerClick() {
		// The picker opens on `_date`. On Honeycomb and later, days before today cannot be picked;
		// the minimum is one second in the past so that today itself stays selectable.
		DatePickerDialog dialog = new DatePickerDialog(_context, this, _date.get(Calendar.YEAR), _date.get(Calendar.MONTH), _date.get(Calendar.DAY_OF_MONTH));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);	
		}

		// BUTTON2 resets the picker to _currentDate and reloads the list, clearing the chosen date.
		dialog.setButton(DialogInterface.BUTTON2, _context.getResources().getString(R.string.remove_filter), new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		      if (which == DialogInterface.BUTTON2) {
					DatePicker mDatePickerInstance;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mDatePickerInstance = ((DatePickerDialog) dialog).getDatePicker();
						mDatePickerInstance.updateDate(_currentDate.get(Calendar.YEAR), _currentDate.get(Calendar.MONTH), _currentDate.get(Calendar.DAY_OF_MONTH));
						_this.onDateSet(mDatePickerInstance, _currentDate.get(Calendar.YEAR), _currentDate.get(Calendar.MONTH), _currentDate.get(Calendar.DAY_OF_MONTH));
					} else {
						// older platforms have no getDatePicker(), so the picker is read by reflection
						Field mDatePickerField;
						try {
							mDatePickerField = ((DatePickerDialog) dialog).getClass().getDeclaredField("mDatePicker");
							mDatePickerField.setAccessible(true);
							mDatePickerInstance = (DatePicker) mDatePickerField.get(dialog);
							YamoviApplication.Logd("DatePickerField: " + mDatePickerField);
							YamoviApplication.Logd("DatePickerInstance: " + mDatePickerInstance);
							mDatePickerInstance.updateDate(_currentDate.get(Calendar.YEAR), _currentDate.get(Calendar.MONTH), _currentDate.get(Calendar.DAY_OF_MONTH));
							// onDateSet is called directly to reload the list.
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
		
		dialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		YamoviApplication.Logd(AgendaFragment.class + " onDateSet");
		
		GregorianCalendar newDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		if (newDate.compareTo(_date) != 0) {
			_date = newDate;
		}
		
		new AgendaUpdater().execute(_ah);
	}
	
	@Override
	public void onAgendaFilterSelected(String parentCode) {
		YamoviApplication.Logd(AgendaFragment.class + " onAgendaFilterSelected");
		if (_ah != null) {
			if (parentCode.equals("")) {
				_ah.removeParameterCode();
			} else {
				_ah.setParameterCode(parentCode);
			}	
		}
		new AgendaUpdater().execute(_ah);
	}

    /**
     * Runs the agenda query off the UI thread and publishes the result on it. A failed query is
     * logged and yields an empty list.
     */
    private class AgendaUpdater extends AsyncTask<ActionHelper, Integer, Long> {
        // The shown list keeps _items until onPostExecute hands these over; a failed query leaves
        // them empty.
        private List<ContentData> _loaded = new ArrayList<ContentData>();

        protected Long doInBackground(ActionHelper... params) {
			try {
				YamoviApplication.Logd(AgendaFragment.class + " AgendaUpdater: " + _date.getTime());
				RuntimeExceptionDao<ContentData, Integer> _contentDao = YamoviApplication.getHelper().getContentDao();
				QueryBuilder<ContentData, Integer> qb = _contentDao.queryBuilder();
				Where<ContentData, Integer> where = qb.where();
				where.eq("language", YamoviApplication.getLanguage());
				where.and();
				where.eq("active", true);
				where.and();
				where.eq("type", 4);
				
				// Unless old events are shown, `_date` is first moved forward to now if it lies in
				// the past. Only events whose end is on or after that moment are kept, so an event
				// that started yesterday and ends tomorrow still appears.
				if (!YamoviApplication.SHOW_OLD) {
					Date now = new Date();
					if (_date.getTime().compareTo(now) < 0) {
						_date.setTime(now);
					}
					where.and();
					where.ge("dateEnd", _date.getTime());
				}
				// An agenda "code" parameter takes precedence over a tag "extra"; only one of them
				// is applied. A tag T is matched as "%T%" anywhere in the tags column. SelectArg
				// binds values as parameters instead of placing them in the SQL text.
				if (params.length > 0) {
					ActionHelper ah = params[0];
					if (ah != null && ah.hasParameters()) {
						if (ah.getParameters().containsKey("code")) {
							where.and();
							where.eq("parentCode", new SelectArg(ah.getParameters().get("code")));
						} else if (ah.getParameters().containsKey("extra")) {
							where.and();
							where.like("tags", new SelectArg("%" + ah.getParameters().get("extra") + "%"));		
						}
					}					
				}
				if (_addressName != null && !_addressName.equals("")) {
					where.and();
					where.eq("addressName", new SelectArg(_addressName));		
				}

				// Ascending start date gives the order that getView's day headers depend on.
				qb.orderBy("dateStart", true);
				PreparedQuery<ContentData> pq = qb.prepare();
				_loaded = _contentDao.query(pq);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// The DAO hands on a failed query wrapped as unchecked.
				e.printStackTrace();
			}
	    	return (long) _loaded.size();
        }

        protected void onPostExecute(Long result) {
        	// Runs on the UI thread. Each load builds a new adapter over the new list instead of
        	// notifying the old one.
        	_items = _loaded;
        	setListAdapter(new MyListAdapter(getActivity()));
        	if (_viewCreated) {
	    		// The scroll listener and fast scroll are set only when the view is known to
	    		// exist; otherwise the list is shown without them.
	    		getListView().setOnScrollListener(_this);
	            getListView().setFastScrollEnabled(true);
        	}
        }
    }
    
    /**
     * Adapter over the outer `_items`, so it must be rebuilt whenever that list is replaced.
     */
    private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		
		public MyListAdapter(Context context) {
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
		
		public long getItemId(int position) {
	        // Narrows the row's Integer id to int before widening it to long.
	        return getItem(position).getId().intValue();
	    }
		
		/**
		 * Fills a row_agenda row: an optional day header, the title, a time range with the parent
		 * agenda's title, and an optional extra line.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentData item;
			
			// Get a new or recycled view of the right type
			View layout;
			if (convertView == null) {
				layout = LayoutInflater.from(mContext).inflate(R.layout.row_agenda, parent, false);
			} else {
				layout = convertView;
			}
			
			// Retrieve the item
			item = getItem(position);

			if (item != null) {
				
				// The previous row's start date is clamped to `_date` in the same way, so the two
				// rows are compared as they appear on screen.
				Date currentDate = _date.getTime();
				Date lastDateStart = null;
				if (position > 0) {
					ContentData lastItem = getItem(position - 1);
					lastDateStart = lastItem.getDateStart();
					if (lastDateStart.compareTo(currentDate) <= 0) {
						lastDateStart = currentDate;
					}
				}
				
				// the date header is shown only when the day changes from the previous row
				TextView date = (TextView) layout.findViewById(R.id.date);
				java.text.DateFormat dF = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
				Date dateToShow = item.getDateStart();
				// When this row is clamped, `lastDateStart` is set to the same value, so any run
				// of events that started before `_date` shares the single header of its first row.
				if (dateToShow.compareTo(currentDate) <= 0) {
					dateToShow = currentDate;
					lastDateStart = currentDate;
				}
				// Both dates go through the system date format, so rows on the same calendar day
				// match even at different times. For example, 10:00 and 18:00 on one day give one
				// header, while a row on the next day gets a new one.
				if (position == 0 || !dF.format(dateToShow).equals(dF.format(lastDateStart))) {
					SimpleDateFormat sdF = new SimpleDateFormat(_context.getResources().getString(R.string.agenda_header_date_format), Locale.getDefault());
					date.setText(sdF.format(dateToShow));
					date.setVisibility(View.VISIBLE);
				} else {
					date.setVisibility(View.GONE);
				}
		        
				TextView title = (TextView) layout.findViewById(R.id.title);
				title.setText(item.getTitle());
				
				String parentTitle = "";
				try {
					// The parent agenda's title is looked up again for each row bound. On failure
					// it stays empty, and the subtitle then ends with " · ".
					parentTitle = YamoviApplication.getHelper().getContentTitleByCode(item.getParentCode());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				  
				SimpleDateFormat sdF = new SimpleDateFormat(_context.getResources().getString(R.string.agenda_row_hour_format), Locale.getDefault());
				TextView subtitle = (TextView) layout.findViewById(R.id.subtitle);
				// An event whose end equals its start shows a single time; otherwise it shows
				// "start a end".
				if (item.getDateEnd().equals(item.getDateStart()))
					subtitle.setText(sdF.format(item.getDateStart()) + " · " + parentTitle);
				else
					subtitle.setText(sdF.format(item.getDateStart()) + " a " + sdF.format(item.getDateEnd()) + " · " + parentTitle);

				TextView extra = (TextView) layout.findViewById(R.id.extra);
				// The extra line is hidden for an empty subtitle, so a recycled row does not keep
				// an earlier row's text.
				if (!item.getSubtitle().equals("")) {
					extra.setText(item.getSubtitle());
					extra.setVisibility(View.VISIBLE);
				} else {
					extra.setVisibility(View.GONE);
				}
			}

			return layout;
		}
    }
	
	
}
