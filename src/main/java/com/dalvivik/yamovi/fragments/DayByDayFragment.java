/*
 * Shows the agenda of one day in a child fragment, with previous and next buttons, a date picker,
 * and an optional filter row taken from the action's "code" parameter. _date is the day on show
 * and _todayDate is today at midnight, the lower bound for the previous button and the picker.
 * Each date change goes through ApplyNewDate, which updates the button label and calls
 * ApplyFilters. ApplyFilters replaces the child fragment with a new one whose arguments carry the
 * date and the action. Clearing the filter sets _ah to null and rebuilds the child fragment for
 * the same date.
 */
package com.dalvivik.yamovi.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * A fragment showing the agenda of a single day, with day navigation and an optional filter.
 */
public class DayByDayFragment extends SherlockFragment implements DatePickerDialog.OnDateSetListener {

    protected Activity _context;
    
    protected DayByDayFragment _this;
    
    protected ActionHelper _ah;
    
    /**
     * _date starts at the current time of day, while _todayDate is the same day at 00:00:00.000.
     */
    protected GregorianCalendar _date, _todayDate;

    private View _sfragmentView;

    private ViewGroup _filterView;

    private Button _btnDay;

    private Fragment _agenda;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        
        _this = this;
        _context = getSherlockActivity();
        _date = new GregorianCalendar();
        _todayDate = (GregorianCalendar) _date.clone();
        // Zeroing the time fields makes _todayDate match the midnight calendars built in
        // onDateSet, so choosing today compares equal to it.
        _todayDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
        _todayDate.set(GregorianCalendar.MINUTE, 0);
        _todayDate.set(GregorianCalendar.SECOND, 0);
        _todayDate.set(GregorianCalendar.MILLISECOND, 0);
        
        if(getArguments() != null && getArguments().containsKey("action")) {
            _ah = (ActionHelper) getArguments().getSerializable("action");
        }
                
        _context.setTitle(_context.getString(R.string.title_dayByDay));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Remove fragment view from it's parent
        if(_sfragmentView!=null) {
            ViewGroup parent = (ViewGroup) _sfragmentView.getParent();
            if (parent != null) {
                parent.removeView(_sfragmentView);
            }
        }
        
        // Unlike ContentFragment, a fresh view is inflated on each call; the block above only
        // detaches the view from the previous call.
        _sfragmentView = inflater.inflate(R.layout.fragment_day_by_day, container, false);
        
        if(savedInstanceState!=null) {
            // When the state was saved, the child fragment is looked up again under the key
            // "_agenda".
            _agenda = getChildFragmentManager().getFragment(savedInstanceState, "_agenda");
        }

        if(_agenda == null) {
            // A first child fragment gets only the action as its argument, with no date.
            _agenda = YamoviApplication.getRouter().getAgendaDayFragment();

            if(_ah != null) {
                Bundle args = new Bundle();
                args.putSerializable("action", _ah);
                _agenda.setArguments(args);
            }
        }
        
        // Puts the kept or new child fragment into the frame of this view.
        getChildFragmentManager().beginTransaction().replace(R.id.agenda_day_frame, _agenda, "").commit();
        
        // A new view keeps the label of the day last chosen.
        CharSequence dayLabel = (_btnDay != null) ? _btnDay.getText() : null;
        // The button label is set to the chosen day in ApplyNewDate.
        _btnDay= ((Button) _sfragmentView.findViewById(R.id.current_day));
        if(dayLabel != null) _btnDay.setText(dayLabel);
        _btnDay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ManageDatePickerClick();
            }
        });
        
        // Previous button
        View btnPrevious = _sfragmentView.findViewById(R.id.previous_day);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GregorianCalendar newDate = (GregorianCalendar) _date.clone();
                newDate.add(GregorianCalendar.DATE, -1);
                
                // Going back is allowed only while the new day is not before today's midnight. For
                // example, from 15:30 today, yesterday at 15:30 is earlier and is ignored, while
                // from 15:30 tomorrow, today at 15:30 is accepted.
                if(newDate.compareTo(_todayDate) >= 0) {
                    ApplyNewDate(newDate);
                }            
            }
        });
        
        // Next button
        View btnNext = _sfragmentView.findViewById(R.id.next_day);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GregorianCalendar newDate = (GregorianCalendar) _date.clone();
                // Going forward has no upper bound.
                newDate.add(GregorianCalendar.DATE, 1);
                ApplyNewDate(newDate);
            }
        });
        
        // Filter
        _filterView = (ViewGroup) _sfragmentView.findViewById(R.id.agenda_day_filter);
        // The filter row is visible only when an action is present.
        if(_ah!=null && _filterView!=null) {
            _filterView.setVisibility(View.VISIBLE);

            if(_ah.getParameters().containsKey("code")) {
                try {
                    String code = _ah.getParameters().get("code");
                    // The row shows the title of the content with that code; if the lookup fails,
                    // no row is added but the filter area stays visible.
                    String parentTitle = YamoviApplication.getHelper().getContentTitleByCode(code);
    
                    View view = inflater.inflate(R.layout.filter_item, _filterView, false);
                    TextView tv = (TextView) view.findViewById(R.id.tvText);
                    tv.setText(parentTitle);
                    _filterView.addView(view);
                    
                    ImageView iv = (ImageView) view.findViewById(R.id.ivClear);
                    iv.setClickable(true);
                    iv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Clearing the filter drops the action, hides the row and rebuilds the
                            // agenda for the same date without the filter.
                            _ah = null;
                            _filterView.setVisibility(View.GONE);
                            ApplyFilters();
                        }
                    }); 
                    
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else {
            _filterView.setVisibility(View.GONE);
        }
        
        return _sfragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The hosting activity must implement Yamovi.Headerable; its header is hidden on this
        // screen.
        ImageView header = ((Yamovi.Headerable) _context).getHeader();
        if(header!=null){
            header.setVisibility(View.GONE);
        }
    }
    
    /**
     * Opens the picker at _date. From API 11 the minimum date is the current time less one second,
     * so days before today cannot be picked.
     */
    private void ManageDatePickerClick() {
                            
        // Choose a date
        final DatePickerDialog dialog = new DatePickerDialog(_context, this, _date.get(GregorianCalendar.YEAR),
                _date.get(GregorianCalendar.MONTH), _date.get(GregorianCalendar.DATE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }
        
        // The negative button is relabelled "today" instead of cancel.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, _context.getResources().getString(R.string.today),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // From API 11 the "Today" button moves the picker back to today, and the
                        // choice goes through onDateSet; older versions apply the date directly.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                ((DatePickerDialog)dialog).getDatePicker().updateDate(_todayDate.get(GregorianCalendar.YEAR),
                                        _todayDate.get(GregorianCalendar.MONTH),
                                        _todayDate.get(GregorianCalendar.DATE));                            
                                // onDateSet builds today's midnight, which equals _todayDate, so
                                // the change is ignored if today is already shown.
                                _this.onDateSet(((DatePickerDialog)dialog).getDatePicker(), _todayDate.get(GregorianCalendar.YEAR),
                                        _todayDate.get(GregorianCalendar.MONTH), _todayDate.get(GregorianCalendar.DATE));
                            } else {
                                // _date then refers to the _todayDate object itself; _date is only
                                // ever replaced, never changed in place.
                                ApplyNewDate(_todayDate);
                            }
                        }
                    }
                });
                
        dialog.show();
    }
    
    /**
     * A new day fragment replaces the old one, so the date and filter are fixed by its arguments
     * when it is created. It is kept as _agenda, which a new view puts back in place.
     */
    public void ApplyFilters() {
        // Every call creates a fresh child fragment, even when only the filter changed.
        Fragment dayFragment = YamoviApplication.getRouter().getAgendaDayFragment();
        _agenda = dayFragment;

        Bundle args = new Bundle();
        // The date is passed as the calendar object held in _date.
        args.putSerializable("date", _date);
        if(_ah != null) {
            args.putSerializable("action", _ah);
        }
        dayFragment.setArguments(args);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.agenda_day_frame, dayFragment, "").commit();    
    }
    
    public void ApplyNewDate(GregorianCalendar newDate) {
        // compareTo compares instants, so the same instant does nothing. Otherwise the label is
        // reformatted with the pattern from resources in the app locale, and the agenda is
        // rebuilt.
        if(newDate.compareTo(_date)!=0) {
            _date = newDate;
            SimpleDateFormat headFormat = new SimpleDateFormat(_context.getResources().getString(R.string.daybyday_button_date_format),
                    YamoviApplication.getLocale());
            _btnDay.setText(headFormat.format(_date.getTime()));
            ApplyFilters();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        YamoviApplication.Logd(DayByDayFragment.class + " onDateSet");
        // Builds midnight of the chosen day in the default time zone; the month is zero-based, as
        // the picker supplies it.
        GregorianCalendar newDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        ApplyNewDate(newDate);
    }
}
