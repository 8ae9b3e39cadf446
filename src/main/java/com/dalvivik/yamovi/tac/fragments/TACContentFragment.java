/*
 * Loads one content record and shows it as a detail screen. onCreate takes either a serialized
 * action or a content code (with an optional title and tag) from the arguments and starts a
 * ContentUpdater. The updater picks the first active record in the current language, filtered by
 * code when one is given. The record is kept in _item, which the background thread writes and the
 * UI callbacks read. onPostExecute sets the title, reveals the share item, builds blocks by record
 * type, fades the view in and tracks the screen; onResume and onCreateOptionsMenu check
 * _itemLoaded because they may run before or after the load.
 */
package com.dalvivik.yamovi.tac.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.data.TagData;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.helpers.BlockHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;
import com.dalvivik.yamovi.tac.R;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TACContentFragment extends SherlockFragment  {
	/**
	 * Activity captured in onCreate and used later for the title, layout inflaters, resources and
	 * finishing the screen.
	 */
	protected SherlockFragmentActivity _context;
	protected TACContentFragment _this;
	protected ActionHelper _ah;
	protected ContentData _item;
	private View _sfragmentView;
	private ViewGroup _vgHolder;
	private ShareActionProvider _actionProvider;
	private MenuItem _shareItem;
	protected String _codeitem;
	protected String _titleitem;
	protected String _tagitem;
	/**
	 * Written on the background thread once a record is found, then read by onResume and
	 * onCreateOptionsMenu to decide whether to act now or leave it to onPostExecute.
	 */
	private boolean _itemLoaded = false;
	/**
	 * Cleared on every resume so that each visible period sends one screen view, and set by
	 * doTrack so that onPostExecute does not send a second one.
	 */
	private boolean _actionTracked = false;
	private ContentUpdater _updater;

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	YamoviApplication.Logd(TACContentFragment.class + " onCreate");
        setHasOptionsMenu(true);
        
		_this = this;
        _context = getSherlockActivity();
        
    	
		// "action" takes precedence over "code_content"; with a code, an ActionHelper is built
		// from it, and the title and tag stay null unless given.
		if (getArguments() != null && getArguments().containsKey("action")) {
			_ah = (ActionHelper) getArguments().getSerializable("action");
		} else if (getArguments() != null && getArguments().containsKey("code_content")) {
			_codeitem = getArguments().getString("code_content");
			if (getArguments().containsKey("code_title")) { _titleitem = getArguments().getString("code_title"); }
			if (getArguments().containsKey("code_tag")) { _tagitem = getArguments().getString("code_tag"); }
			_ah = new ActionHelper(_codeitem);
		}
		
		// The load only starts while no record is held.
		if (_item == null) {
			_updater = new ContentUpdater();
			_updater.execute(_ah);
		}
		
		super.onCreate(savedInstanceState);
    }

	@Override
	public void onDestroy() {
		// A load still running builds nothing for a screen that is gone.
		_updater.cancel(false);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A retained view may still be attached to its old parent. It is detached first so that
		// the old view does not stay in that parent, and is shown again with its blocks.
		if (_sfragmentView != null) {
	        ViewGroup parent = (ViewGroup) _sfragmentView.getParent();
	        if (parent != null) {
	            parent.removeView(_sfragmentView);
	        }
	    } else {
			// Inflated only on the first call; llHolder is the container into which onPostExecute
			// adds the blocks.
			_sfragmentView = inflater.inflate(R.layout.fragment_content_detail, container, false);
			_vgHolder = (ViewGroup) _sfragmentView.findViewById(R.id.llHolder);
			
			// Hides the new view until the load finishes and fadeIn runs.
			fadeOut();
		}
	    
	    return _sfragmentView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
 
    @Override
    public void onResume() {
    	YamoviApplication.setSection(YamoviApplication.Section.CONTENT);
    	// Reset before the check so that a load still running tracks the screen itself when it
    	// ends.
    	_actionTracked = false;
    	
    	// Already loaded, so the view is sent now; otherwise onPostExecute sends it after the
    	// load.
    	if (_itemLoaded) { doTrack(); }
    	
    	super.onResume();
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {   
    	super.onActivityCreated(savedInstanceState);
	}
 
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		YamoviApplication.Logd(TACContentFragment.class + " onCreateOptionsMenu");
		inflater.inflate(R.menu.content_menu, menu);
		
		_shareItem = menu.findItem(R.id.menu_share_action);
		 
		// Fetch and store ShareActionProvider
		_actionProvider = (ShareActionProvider) _shareItem.getActionProvider();
		_actionProvider.setShareHistoryFileName(YamoviApplication.PROJECT_PACKAGE);
		
		// The share item stays hidden until a record exists, because doSetShareIntent is what
		// makes it visible.
		if (_itemLoaded) {
			doSetShareIntent();
		} else {
			_shareItem.setVisible(false);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * Sends the screen path to the tracker, for example "/Content/Museum" for the title "Museum",
     * or "/Content" when the title is null or empty; after a load the title is the record's, not
     * the argument's.
     */
    private void doTrack() {
    	String s;
		if (_titleitem != null && !_titleitem.equals("")) {
			s = "/Content/" + _titleitem;
		} else {
			s = "/Content";
		}

		YamoviApplication.getTracker().sendView(s);
		YamoviApplication.Logd(TACContentFragment.class + " onResume Tracking: " + s);
		
		_actionTracked = true;
    }
    
    private void doSetShareIntent() {
    	YamoviApplication.Logd(TACContentFragment.class + " doSetShareIntent!");
		// Before the menu is created there is no provider and nothing happens; onCreateOptionsMenu
		// calls this again once the record is loaded.
		if (_actionProvider != null) {
			_actionProvider.setShareIntent(ShareIntent());
			_shareItem.setVisible(true);
		}
    }
    
    private void fadeOut() {
    	// A zero-length fade kept after its end with fillAfter leaves the view fully transparent
    	// straight away.
    	AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);
		fadeAnim.setDuration(0);
		fadeAnim.setFillAfter(true);
		fadeAnim.reset();
		_sfragmentView.clearAnimation();
		_sfragmentView.startAnimation(fadeAnim);    		
    }
    
    private void fadeIn(final int duration) {
    	// The handler is bound to the calling thread, which is the UI thread when called from
    	// onPostExecute; the fade starts 50 ms later and, without fillAfter, the view keeps full
    	// opacity after it.
    	Handler h = new Handler();
    	h.postDelayed(new Runnable() {
    	    public void run() {
    	    	AlphaAnimation fadeAnim = new AlphaAnimation(0, 1);
    			fadeAnim.setDuration(duration);
    			fadeAnim.reset();
    			_sfragmentView.clearAnimation();
    			_sfragmentView.startAnimation(fadeAnim); 
    	    }
    	}, 50);    		
    }

	/**
     * Returns a share intent
     */
	private Intent ShareIntent () {
		// Text is the title, then the subtitle on a new line and the description converted from
		// HTML after a blank line, each only when not empty, then the store link; subtitle and
		// description must not be null, since equals is called on them.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
		sharingIntent.setType("text/plain"); 
		
		
		// Without a record the intent carries only its type and no subject or text.
		if (_item != null) {
			String text = "";
			text += _item.getTitle();
			if (!_item.getSubtitle().equals("")) { text += "\n" + _item.getSubtitle(); }
			if (!_item.getDescription().equals("")) { text += "\n\n" + Html.fromHtml(_item.getDescription()); }
			text += "\n\n" + "https://play.google.com/store/apps/details?id=" + YamoviApplication.PROJECT_PACKAGE;
			
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, _item.getTitle()); 
			sharingIntent.putExtra(Intent.EXTRA_TEXT, text); 
		} 
				
		return sharingIntent;
	}
	
	@SuppressLint("NewApi")
	private class ContentUpdater extends AsyncTask<ActionHelper, Integer, Long>  {
		@Override
		protected Long doInBackground(ActionHelper... params) {
			YamoviApplication.Logd(TACContentFragment.class + " ContentUpdater doInBackground");
			try {
				if (params.length > 0) {
					RuntimeExceptionDao<ContentData, Integer> _contentDao = YamoviApplication.getHelper().getContentDao();
					QueryBuilder<ContentData, Integer> qb = _contentDao.queryBuilder();
					Where<ContentData, Integer> where = qb.where();
					where.eq("language", YamoviApplication.getLanguage());
					where.and();
					where.eq("active", true);
					
					ActionHelper ah = params[0];
					
					if (ah.hasParameters() && ah.getParameters().containsKey("code")) {
						where.and();
						where.eq("code", ah.getParameters().get("code"));
					}
					
					PreparedQuery<ContentData> pq = qb.prepare();
					// queryForFirst gives the first matching row, or null when none matches, which
					// leaves _itemLoaded false.
					_item = _contentDao.queryForFirst(pq);
					
					if (_item != null) { 
						_itemLoaded = true; 
						// Replaces any title from the arguments, so tracking uses the record's
						// title.
						_titleitem = _item.getTitle();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// The DAO hands on a failed query wrapped as unchecked.
				e.printStackTrace();
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			YamoviApplication.Logd(TACContentFragment.class + " ContentUpdater onPostExecute");
			// With no record no blocks are built, but the view still fades in and the screen is
			// still tracked.
			if (_item != null) {
				_context.setTitle(_item.getTitle());
				doSetShareIntent();
				
				BlockHelper bh = new BlockHelper(_context, _vgHolder, _item);
				
				// The record type picks the layout of blocks; a type outside 1 to 5 adds no
				// blocks.
				switch (_item.getType()) {
					case 1:
						boolean hasChildren = false;
					
						try {
							// A failed query leaves hasChildren false, so only the title, subtitle
							// and description blocks are shown.
							hasChildren = YamoviApplication.getHelper().getHasChildren(_item.getCode());
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						if (hasChildren) {
							final View titleView = bh.GenerateTitleBlock();
							_vgHolder.addView(titleView);
							final View subtitleView = bh.GenerateSubtitleBlock();
							_vgHolder.addView(subtitleView);
							final View descriptionView = bh.GenerateDescriptionBlock();
							_vgHolder.addView(descriptionView);
							final View fragmentView = bh.GenerateChildrenBlock();
							_vgHolder.addView(fragmentView);
							
							Fragment childrenFragment = YamoviApplication.getRouter().getSubsectionListFragment();
							Bundle arguments = new Bundle();
							// The children list gets the action "/" plus this record's code.
							arguments.putSerializable("action", new ActionHelper("/" + _item.getCode()));
							childrenFragment.setArguments(arguments);
						    // The load ends asynchronously, possibly after state was saved, where
						    // a plain commit would throw.
						    getChildFragmentManager().beginTransaction().replace(R.id.flChildren, childrenFragment, "").commitAllowingStateLoss();
						    
						    // On the first global layout, the children block gets the root height
						    // left after the title, subtitle and description; for example 1000 −
						    // 100 − 50 − 200 = 650. The listener then removes itself, using the
						    // JELLY_BEAN method name or the older one.
						    final ViewTreeObserver viewTreeObserver = _sfragmentView.getViewTreeObserver();
						    if (viewTreeObserver.isAlive()) {
						        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						            @Override
						            public void onGlobalLayout() {
						            	if (fragmentView != null) {
											int totalHeight = _sfragmentView.getMeasuredHeight();
											totalHeight = totalHeight - titleView.getMeasuredHeight();
											totalHeight = totalHeight - subtitleView.getMeasuredHeight();
											totalHeight = totalHeight - descriptionView.getMeasuredHeight();
											
											ViewGroup.LayoutParams params = fragmentView.getLayoutParams();
								            params.height = totalHeight;
								            
						            		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						            			_sfragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						            		} else {
						            			_sfragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						            		}
										}
						            }
						        });
						    }	
						} else {
							_vgHolder.addView(bh.GenerateTitleBlock());
							_vgHolder.addView(bh.GenerateSubtitleBlock());
							_vgHolder.addView(bh.GenerateDescriptionBlock());
						}
						break;
					case 2:
						// Type 2 shows title, subtitle, actions and description.
						_vgHolder.addView(bh.GenerateTitleBlock());
						_vgHolder.addView(bh.GenerateSubtitleBlock());
						_vgHolder.addView(bh.GenerateActionsBlock());
						_vgHolder.addView(bh.GenerateDescriptionBlock());
						break;
					case 3:
						// Type 3 shows the title, a clickable row that opens the agenda action for
						// this record, then the description.
						_vgHolder.addView(bh.GenerateTitleBlock());
						
						LayoutInflater inflater = _context.getLayoutInflater();
						
						View view = inflater.inflate(R.layout.list_one_item, _vgHolder, false);
						
						View layout = view.findViewById(R.id.rlContainer);
						layout.setClickable(true);
						
						final Yamovi.ContentSwitchable switchable = YamoviApplication.getRouter().getContentSwitchable();
						
						layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The action path is "/Agenda/" plus the record code; when the
								// router supplies a switchable, the fragment goes to it, and this
								// activity finishes with a slide animation.
								Fragment fragment = YamoviApplication.getRouter().getContentAgendaActionFragment();
								Bundle arguments = new Bundle();
								arguments.putSerializable("action", new ActionHelper("/Agenda/" + _item.getCode()));
								fragment.setArguments(arguments);
								
								if (switchable != null) { switchable.switchContentDelayed(fragment); }
								
								_context.finish();
								_context.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
							}	
						});
						
						layout.setBackgroundResource(R.drawable.abs__item_background_holo_dark);
						// The padding is 30 raw pixels on each side, not density-scaled.
						layout.setPadding(30, 30, 30, 30);
						
						TextView tv = (TextView) layout.findViewById(R.id.tvText);
						tv.setText(R.string.agenda_section_all_items);
						
						_vgHolder.addView(view);
						_vgHolder.addView(bh.GenerateDescriptionBlock());
						break;
					case 4:
						// The tag header is shown only when a tag code was passed and the tag has
						// an image; the image loader fills the ImageView, and a failed tag query
						// skips the header.
						if (_tagitem != null && !_tagitem.equals("")) {
							//HEADER TAG
							TagData tagData;
							try {
								tagData = YamoviApplication.getHelper().getTagById(_tagitem);
								
								if (tagData != null && tagData.hasImage()) {
									
									ImageView ivImage = (ImageView) _context.getLayoutInflater().inflate(R.layout.block_tag_image, _vgHolder, false);
									
									YamoviApplication.getImageLoader().displayImage(tagData.getImageUrl(), ivImage);
									
									_vgHolder.addView(ivImage);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						
						_vgHolder.addView(bh.GenerateTitleBlock());
						_vgHolder.addView(bh.GenerateSubtitleBlock());
						
						// A blank view stands in when there is no start date, so the info slot
						// between subtitle and actions is always filled.
						View resultView = new View(_context);
						if (_item.getDateStart() != null) {
							ViewGroup holderView = (ViewGroup) _context.getLayoutInflater().inflate(R.layout.block_agenda_info, _vgHolder, false);
							
							TextView tvFromDate = (TextView) holderView.findViewById(R.id.tvFromDate);
							TextView tvToDate = (TextView) holderView.findViewById(R.id.tvToDate);
							TextView tvAddress = (TextView) holderView.findViewById(R.id.tvAddress);
							
							DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
							
							SimpleDateFormat headFormat = new SimpleDateFormat(_context.getResources().getString(R.string.agendainfo_date_format), YamoviApplication.getLocale());
							SimpleDateFormat moreFormat = new SimpleDateFormat("EEEE dd MMMM", YamoviApplication.getLocale());

							String fromDateString = headFormat.format(_item.getDateStart());
							// Upper-cases the first character of the formatted start date, for
							// example "monday 3" becomes "Monday 3"; an empty formatted string
							// would make substring throw.
							fromDateString = fromDateString.substring(0, 1).toUpperCase() + fromDateString.substring(1);
							
							// Compared through the locale's short date format, so only the
							// calendar day matters; when start and end fall on different days the
							// end date is added on a new line, and getDateEnd must not be null
							// here.
							if (!dateFormat.format(_item.getDateStart()).equals(dateFormat.format(_item.getDateEnd()))) {
								fromDateString = fromDateString + "\n(Fins el " + moreFormat.format(_item.getDateEnd()) + ")";
							}
							
							tvFromDate.setText(fromDateString);
							// The end date, if shown, is already part of the from-date text.
							tvToDate.setVisibility(View.GONE);
							
							if (_item.getAddressToShow() != null && !_item.getAddressToShow().equals("")) {
								// The address line appears only when the address is not null or
								// empty.
								tvAddress.setText(_context.getResources().getString(R.string.agendainfo_address) + _item.getAddressToShow());
							}
							
							if (YamoviApplication.getContentTypeface() != null) { 
								tvFromDate.setTypeface(YamoviApplication.getContentTypeface()); 
								tvToDate.setTypeface(YamoviApplication.getContentTypeface());
								tvAddress.setTypeface(YamoviApplication.getContentTypeface());
							}
							resultView = holderView;
						}
						
						_vgHolder.addView(resultView);
						_vgHolder.addView(bh.GenerateActionsBlock());
						_vgHolder.addView(bh.GenerateDescriptionBlock());
						
						break;
					case 5:
						// Type 5 shows title, subtitle, actions and description, then an agenda
						// list with action "/" and code_address set to this record's title.
						_vgHolder.addView(bh.GenerateTitleBlock());
						_vgHolder.addView(bh.GenerateSubtitleBlock());
						_vgHolder.addView(bh.GenerateActionsBlock());
						_vgHolder.addView(bh.GenerateDescriptionBlock());
						
						final View fragmentView = bh.GenerateChildrenBlock();
						_vgHolder.addView(fragmentView);
						
						final SherlockListFragment childrenFragment = (SherlockListFragment) YamoviApplication.getRouter().getAgendaFragment();
						Bundle arguments = new Bundle();
						arguments.putSerializable("action", new ActionHelper("/"));
						arguments.putString("code_address", _item.getTitle());
						childrenFragment.setArguments(arguments);
					    getChildFragmentManager().beginTransaction().replace(R.id.flChildren, childrenFragment, "").commitAllowingStateLoss();
					    
					    final ViewTreeObserver viewTreeObserver = _sfragmentView.getViewTreeObserver();
					    if (viewTreeObserver.isAlive()) {
					        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					            @Override
					            public void onGlobalLayout() {
					            	// The listener stays registered through later layouts until
					            	// the child list has a view, a list and an adapter.
					            	if (childrenFragment.getView() != null && childrenFragment.getListView() != null && childrenFragment.getListAdapter() != null) {
										ListView v = childrenFragment.getListView();
										ListAdapter mAdapter = v.getAdapter();
										int totalHeight = 0;
										
										// Each row is measured without constraints and the heights
										// are summed.
										for (int i = 0; i < mAdapter.getCount(); i++) {
										    View mView = mAdapter.getView(i, null, v);
										    mView.measure(
										        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
										        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	
										    totalHeight += mView.getMeasuredHeight();
										    YamoviApplication.Logd("HEIGHT: " + i + " => " + totalHeight);
										    
										}
	
										ViewGroup.LayoutParams params = v.getLayoutParams();
										
										// Rows plus one divider between each pair plus 152; for
										// example 3 rows of 80 and divider 2 give 240 + 4 + 152 =
										// 396. With no rows the divider term is negative.
										params.height = totalHeight + (v.getDividerHeight() * (mAdapter.getCount() - 1)) + 152;
										
										v.setLayoutParams(params);
										v.requestLayout();   
										
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
											_sfragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
										} else {
											_sfragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
										}
					            	}
					            }
					        });
					    }
						
						break;
				}
			}

			// The fade-in length comes from the integer resource animDurationMedium.
			fadeIn(_context.getResources().getInteger(R.integer.animDurationMedium));
			
			// Tracks here only when onResume has not already done it.
			if (!_actionTracked) { doTrack(); }
			
			super.onPostExecute(result);
		}
	}
}
