/*
 * Shows a list of home blocks from OrganizationAdapter and, when one is tapped, opens the screen
 * named by that block's action. onCreate builds the adapter from the host activity.
 * onActivityCreated and onResume mark this screen's menu entry active and set up the header, title
 * and tracking. onListItemClick wraps the block's action string in an ActionHelper and branches on
 * its kind. Most kinds swap in a fragment through the host's switchContent; CONTENT starts an
 * activity instead. The host must implement Yamovi.OnMenuListener, Headerable and
 * ContentSwitchable, or the casts throw ClassCastException.
 */
package com.dalvivik.yamovi.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.adapters.OrganizationAdapter;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.util.ArrayList;

public class OrganizationFragment extends SherlockListFragment 
{
	protected Activity _context;
	protected OrganizationFragment _this;
	protected ArrayList<String> listString;	
	
	/**
	 * When set, it is told the tapped position after each fragment swap; while null, taps still
	 * switch content but nobody is notified.
	 */
	OnHeadlineSelectedListener _callback;

	public interface OnHeadlineSelectedListener 
	{
		public void onBlockSelected(int position);
	}

	public OrganizationFragment() 
	{
	   super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		_this = this;
		// Taken in onCreate, so every later callback in this class relies on it; anything that
		// runs before onCreate would see null.
		_context = getSherlockActivity();
		setListAdapter(new OrganizationAdapter(_context));
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) 
	{
	    return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	  
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);	
		
		// A negative position means the menu has no entry for this screen, so no activation call
		// is made.
		if(YamoviApplication.MENU_POSITION_ORGANIZATIONFRAGMENT>-1)
			((Yamovi.OnMenuListener)_context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_ORGANIZATIONFRAGMENT);
		
		ImageView header = ((Yamovi.Headerable)_context).getHeader();
		if(header!=null)
		{
			header.setVisibility(View.VISIBLE);
			header.setImageResource(R.drawable.logo);
		}
		
		// llHeader is looked up in the whole activity layout, not in this fragment's view, and is
		// shown only if the layout has it.
		View v = _context.findViewById(R.id.llHeader);
		if(v!=null)
			v.setVisibility(View.VISIBLE);
	}
	

	@Override 
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() 
	{
		// Runs on every return to this screen, so the title, the HOME section and the "/Home" view
		// are set again each time, not only on first display.
		_context.setTitle(_context.getString(R.string.title_home));
		YamoviApplication.setSection(YamoviApplication.Section.HOME);
		
		if(YamoviApplication.MENU_POSITION_ORGANIZATIONFRAGMENT>-1)
			((Yamovi.OnMenuListener)_context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_ORGANIZATIONFRAGMENT);

		String viewTrack = "/Home";
		YamoviApplication.getTracker().sendView(viewTrack);
		YamoviApplication.Logd(OrganizationFragment.class+" onResume Tracking: "+viewTrack);
		
		super.onResume();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		// The cast comes before the switch, so a host that is not ContentSwitchable fails on any
		// tap, including CONTENT taps.
		final Yamovi.ContentSwitchable home = (Yamovi.ContentSwitchable) _context;
		
		OrganizationAdapter oa = (OrganizationAdapter)this.getListAdapter();
		OrganizationAdapter.Block b = oa.getItem(position);
		ActionHelper ah = new ActionHelper(b.getAction());
		
		switch (ah.getAction()) 
		{
			case TAGSLIST:
				Fragment tag = YamoviApplication.getRouter().getTagsListFragment();
				home.switchContent(tag, "");

				if(_callback!=null)
					_callback.onBlockSelected(position);
				break;
	
			case AGENDA:
				Fragment agenda = YamoviApplication.getRouter().getAgendaFragment();			
				Bundle argsa = new Bundle();
				// The whole ActionHelper goes under the "action" key, the same key
				// SubsectionListFragment reads from its arguments.
				argsa.putSerializable("action", ah);
				agenda.setArguments(argsa);
				home.switchContent(agenda, "");

				if(_callback!=null)
					_callback.onBlockSelected(position);
				break;
			
			// A SUBSECTIONLIST block does nothing when tapped and does not notify _callback.
			case SUBSECTIONLIST:
				break;					
				
			case AGENDASLIST:
				Fragment agendasList = YamoviApplication.getRouter().getAgendasListFragment();
				home.switchContent(agendasList, "");

				if(_callback!=null)
					_callback.onBlockSelected(position);
				break;	
				
			case EVENTSLIST:
				Fragment eventsList = YamoviApplication.getRouter().getEventsListFragment();
				home.switchContent(eventsList, "");

				if(_callback!=null)
					_callback.onBlockSelected(position);
				break;
				
			// CONTENT opens a new activity instead of swapping content, and it does not notify
			// _callback.
			case CONTENT:
				Intent intent = YamoviApplication.getRouter().getContentActivityIntent(_context);
				Bundle args = new Bundle();
				args.putSerializable("action", ah);
				// FLAG_ACTIVITY_NO_ANIMATION suppresses the default transition, so only the slide
				// set by overridePendingTransition below is played.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtras(args);
				startActivity(intent);
				_context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			default:
				break;
		}
	}
}
