/*
 * Lists active content rows of type 2 in the current language, optionally only the children of one
 * parent code, and narrows them by a title search. onCreate reads an ActionHelper from the
 * "action" argument and starts SubsectionListUpdater. That task builds an ORMLite query and runs
 * it on a worker thread. Its onPostExecute stores the rows in _items and installs a new adapter
 * that reads them. Each change to the search text is saved in a static filter and reruns the same
 * task with the same action. Tapping a row of type 2 or 4 opens the content activity for that
 * row's code.
 */
package com.dalvivik.yamovi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SearchViewCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SubsectionListFragment extends SherlockListFragment implements AbsListView.OnScrollListener
{
	protected SherlockFragmentActivity _context;
	protected SubsectionListFragment _this;
	protected ActionHelper _ah;
    /**
     * Set in onAttach, which runs before onCreate and onActivityCreated, so the value is ready
     * when onActivityCreated reads it.
     */
    private boolean _onHome = false;
	
	/**
	 * Stays null until the first load hands its rows over; the adapter and click handler read it
	 * without a null check.
	 */
	protected List<ContentData> _items = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		YamoviApplication.Logd(SubsectionListFragment.class+" onCreate");
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		_this = this;
		_context = getSherlockActivity();

		if(getArguments()!=null && getArguments().containsKey("action"))
			_ah = (ActionHelper)getArguments().getSerializable("action");
			
		// A load starts only while no rows are held; if the action argument is missing, _ah is
		// null and the query has no parent filter.
		if(_items==null)
			new SubsectionListUpdater().execute(_ah);
	}

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Menu and header updates only apply when hosted by the home activity
            _onHome = activity.getClass().getName().equals("com.dalvivik.yamovi.app.HomeActivity");
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnSectionSelectedListener");
        }
    }

	@Override
	public void onResume() 
	{		
		// Sets the section to AGENDA and sends "/SectionList" on every resume, not only the first
		// time.
		YamoviApplication.setSection(YamoviApplication.Section.AGENDA);

		String viewTrack = "/SectionList";
		YamoviApplication.getTracker().sendView(viewTrack);
		YamoviApplication.Logd(SubsectionListFragment.class+" onResume Tracking: "+viewTrack);
		
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

        if(_onHome)
        {
            // This screen marks the agendas-list menu position as active, and only when it is
            // running inside HomeActivity.
            if(YamoviApplication.MENU_POSITION_AGENDASLISTFRAGMENT>-1)
                ((Yamovi.OnMenuListener)_context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_AGENDASLISTFRAGMENT);

            ImageView header = ((Yamovi.Headerable)_context).getHeader();
            if(header!=null)
                header.setVisibility(View.VISIBLE);
        }
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		YamoviApplication.Logd(SubsectionListFragment.class+" onCreateOptionsMenu");
		inflater.inflate(R.menu.subsectionlist_menu, menu);

		MenuItem item = menu.findItem(R.id.menu_search);
		View v = item.getActionView();
		// If the search item has no action view, no listener is attached and the list can't be
		// filtered.
		if(v !=null)
		{
			SearchViewCompat.setOnQueryTextListener(v, new SearchViewCompat.OnQueryTextListenerCompat() 
			{
				@Override
				public boolean onQueryTextChange(String newText) 
				{
					// A query runs only when the text really changes, so repeated callbacks with
					// the same text start no extra work. Each change starts its own task, and the
					// rows shown are those from whichever task finishes last.
					if (!newText.equals(_sCurrentFilter)) {_sCurrentFilter = newText; RefreshAdapterFilter();} 
					return true;
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}		
	
	/**
	 * Because this is static, the filter is shared by every instance and outlives the fragment, so
	 * a new list opens filtered by the last text typed.
	 */
	private static String _sCurrentFilter = "";
	private void RefreshAdapterFilter() { new SubsectionListUpdater().execute(_ah); }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		final ContentData cd = _items.get(position);
		final String code = cd.getCode();
		// Rows with an empty code are ignored when tapped.
		if(code.equals("")) return;

		// Types 2 and 4 open the content activity; type 1 and any other type do nothing on a tap.
		if(cd.getType()==2||cd.getType()==4)
		{
			Intent intent = YamoviApplication.getRouter().getContentActivityIntent(_context);
			Bundle args = new Bundle();
			// The code is passed twice: once wrapped in an ActionHelper under "action", once as
			// the raw "code_content" string, along with the title.
			args.putSerializable("action", new ActionHelper(code));
			args.putString("code_content", code);
			args.putString("code_title", cd.getTitle());
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtras(args);
			startActivity(intent);
			_context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else if(cd.getType()==1)
		{

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) 
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int arg1) 
	{
	}

	private class SubsectionListAdapter extends BaseAdapter 
	{
		private Context mContext;

		public SubsectionListAdapter(Context c) 
		{
			mContext = c;
		}

		public int getCount() { return _items.size(); }
		
		public boolean areAllItemsEnabled() { return false; }
		
		public boolean isEnabled(int position) {return true; }

		public ContentData getItem(int position) { return _items.get(position); }

		/**
		 * The row id comes from the entity's own id, not from its list position.
		 */
		public long getItemId(int position) { return getItem(position).getId(); }

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View _view = convertView;
			if(_view==null)		
			{
				LayoutInflater vi = LayoutInflater.from(mContext);				
				_view = vi.inflate(R.layout.row_block_text, parent, false);
			}
			
			ContentData it = getItem(position);
			if(it!=null)
			{
				TextView tv = (TextView) _view.findViewById(R.id.tvText);
				// Title and subtitle are joined as HTML, with the subtitle on a second, smaller
				// line. For example, "Jazz" and "Club" become "Jazz<br/><small>Club</small>", so
				// any markup inside either value is rendered too.
				tv.setText(Html.fromHtml(it.getTitle()+"<br/><small>"+it.getSubtitle()+"</small>"));
			}

			return _view;
		}
	}

	private class SubsectionListUpdater extends AsyncTask<ActionHelper, Integer, Long> 
	{
		// The shown list keeps _items until onPostExecute hands these over; a failed query leaves
		// them empty.
		private List<ContentData> _loaded = new ArrayList<ContentData>();

		protected Long doInBackground(ActionHelper... args) 
		{
			try 
			{
				RuntimeExceptionDao<ContentData, Integer> _contentDao = YamoviApplication.getHelper().getContentDao();
				QueryBuilder<ContentData, Integer> qb = _contentDao.queryBuilder();
				Where<ContentData, Integer> where = qb.where();
				where.eq("language", YamoviApplication.getLanguage());
				where.and();
				where.eq("active", true);
				where.and();
				where.eq("type", 2);

				// execute(null) still sends a one-element array holding null, and the null check
				// then skips the parent clause.
				if(args.length>0)
				{
					ActionHelper ah = args[0];
					if(ah!=null&&ah.hasParameters()&&ah.getParameters().containsKey("code"))
					{
						where.and();
						where.eq("parentCode", ah.getParameters().get("code"));	
					}
				}
				
				if(!_sCurrentFilter.equals(""))
				{
					where.and();
					where.like("title", new SelectArg("%"+_sCurrentFilter+"%"));
				}

				// Rows come back in ascending position order, which is the order the list shows
				// and the order onListItemClick indexes.
				qb.orderBy("position", true);
				PreparedQuery<ContentData> pq = qb.prepare();

				// This runs on a worker thread; onPostExecute hands the rows to the list.
				_loaded = _contentDao.query(pq);
			}
			catch (SQLException e) {e.printStackTrace();}
			// The DAO hands on a failed query wrapped as unchecked.
			catch (RuntimeException e) {e.printStackTrace();}
			
			// The count is returned, but onPostExecute does not use it.
			return (long) _loaded.size();
		}

		protected void onPostExecute(Long result) 
		{
			// Runs on the UI thread; getListView fails once the view is gone.
			_items = _loaded;
			// A new adapter is built on every load, including each load after a filter change.
			setListAdapter(new SubsectionListAdapter(getActivity()));
			if (getView() != null)
			{
				// The fragment becomes the scroll listener, though both of its scroll callbacks
				// are empty.
				getListView().setOnScrollListener(_this);
				getListView().setFastScrollEnabled(true);
			}
		}
	}
}
