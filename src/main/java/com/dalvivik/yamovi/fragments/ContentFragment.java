/*
 * Loads one active content record for the current language in a background task, and narrows it by
 * the action's "code" parameter when there is one. It then fills a hidden view with blocks chosen
 * by the record's type. onCreate takes the action from the arguments and starts ContentUpdater.
 * onCreateView inflates the view only once and hides it. onPostExecute sets the activity title and
 * share intent, adds the blocks, fades the view in and sends a page view if onResume has not sent
 * one already. _item, _itemLoaded and _titleitem are written on the background thread and read
 * later by the menu, share and tracking code. The share menu item stays hidden until a record is
 * found.
 */
package com.dalvivik.yamovi.fragments;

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
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.helpers.BlockHelper;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.sql.SQLException;

/**
 * A generic content item fragment.
 */
public class ContentFragment extends SherlockFragment {
    
    protected ContentFragment _this;

    protected SherlockFragmentActivity _context;

    protected ActionHelper _ah;
    
    /**
     * Content code from the "code_content" argument; it is used only to build _ah.
     */
    protected String _codeitem;

    /**
     * Title used in the tracking path; it comes from the "code_title" argument and is replaced by
     * the loaded record's title.
     */
    protected String _titleitem;
    
    protected String _tagitem;
    
    /**
     * Record found by ContentUpdater; it stays null while loading, when no row matches, or when
     * the query fails.
     */
    protected ContentData _item;

    /**
     * Root view kept for the fragment's lifetime, so the blocks built into it survive when the
     * view is recreated.
     */
    private View _sfragmentView;

    /**
     * Set on the background thread once a record is found; onResume and the menu use it to decide
     * whether to track and whether to show the share item.
     */
    private boolean _itemLoaded = false;
    
    /**
     * Cleared on each resume, so that onResume and onPostExecute between them send one page view
     * per visit.
     */
    private boolean _actionTracked = false;

    private ShareActionProvider _actionProvider;

    private MenuItem _shareItem;

    /**
     * Container inside the root view that receives the generated blocks.
     */
    private ViewGroup _vgHolder;

    /**
     * Load task started in onCreate and cancelled in onDestroy.
     */
    private ContentUpdater _updater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        YamoviApplication.Logd(ContentFragment.class + " onCreate");
        setHasOptionsMenu(true);
        _this = this;
        _context = getSherlockActivity();
        
        // An "action" argument takes priority; otherwise a "code_content" argument builds the
        // action from the code. With neither argument, _ah stays null and is still passed to the
        // task.
        if(getArguments() != null && getArguments().containsKey("action")) {
            _ah = (ActionHelper) getArguments().getSerializable("action");
        } else if(getArguments() != null && getArguments().containsKey("code_content")) {
            _codeitem = getArguments().getString("code_content");
            if(getArguments().containsKey("code_title")) {
                _titleitem = getArguments().getString("code_title");
            }
            _ah = new ActionHelper(_codeitem);
        }
        
        // Starts the load only when no record is held yet.
        if(_item == null) {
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
        
        // Remove fragment view from it's parent; it is shown again with its blocks
        if(_sfragmentView!=null) {
            // A view can have only one parent, so the kept view must leave its old container
            // before the framework adds it to the new one.
            ViewGroup parent = (ViewGroup) _sfragmentView.getParent();
            if (parent != null) {
                parent.removeView(_sfragmentView);
            }
        } else {
            // attachToRoot is false because the framework attaches the returned view itself.
            _sfragmentView = inflater.inflate(R.layout.fragment_content_detail, container, false);
            _vgHolder = (ViewGroup) (_sfragmentView.findViewById(R.id.llHolder));
            
            // The view stays invisible until onPostExecute fades it in, so a half-built screen is
            // never seen.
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
        // Tracking
        YamoviApplication.setSection(YamoviApplication.Section.CONTENT);
        // If the load has already finished, the visit is tracked here; otherwise onPostExecute
        // sends the page view when the load completes.
        _actionTracked = false;
        if (_itemLoaded) {
            doTrack();
        }
        
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        YamoviApplication.Logd(ContentFragment.class + " onCreateOptionsMenu");
        
        inflater.inflate(R.menu.content_menu, menu);
        _shareItem = menu.findItem(R.id.menu_share_action);
        // The provider keeps its share history in a file named after the package.
        _actionProvider = (ShareActionProvider) _shareItem.getActionProvider();
        _actionProvider.setShareHistoryFileName(YamoviApplication.PROJECT_PACKAGE);
        // If the menu is built after the load, the intent is set at once; otherwise the item stays
        // hidden until onPostExecute calls doSetShareIntent.
        if(_itemLoaded) {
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
     * Builds the tracked path from the title: the title "Opera" gives "/Content/Opera", and a null
     * or empty title gives "/Content". Afterwards it marks the visit as tracked.
     */
    private void doTrack() {
        String s;
        if (_titleitem != null && !_titleitem.equals("")) {
            s = "/Content/" + _titleitem;    
        } else {
            s = "/Content";
        }
        
        YamoviApplication.getTracker().sendView(s);
        YamoviApplication.Logd(ContentFragment.class + " onResume Tracking: " + s);
        _actionTracked = true;
    }
    
    private void doSetShareIntent() {
        YamoviApplication.Logd(ContentFragment.class + " doSetShareIntent!");
        // Before the menu exists there is no provider and nothing happens; onCreateOptionsMenu
        // later sets the intent itself once _itemLoaded is true.
        if(_actionProvider!=null) {
            _actionProvider.setShareIntent(ShareIntent());
            _shareItem.setVisible(true);
        }
    }
    
    private void fadeOut() {

        // Hide container
        AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);
        // A zero duration makes the hide immediate, and setFillAfter keeps the view transparent
        // until the fade in replaces this animation.
        fadeAnim.setDuration(0);
        fadeAnim.setFillAfter(true);

        fadeAnim.reset();
        // Clearing first replaces any animation still running on the view.
        _sfragmentView.clearAnimation();
        _sfragmentView.startAnimation(fadeAnim);
    }
    
    private void fadeIn(final int duration) {
        // The Handler is bound to the thread that calls fadeIn, which is the UI thread when it is
        // called from onPostExecute, and the fade starts 50 ms later.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fade in and show container
                AlphaAnimation fadeAnim = new AlphaAnimation(0, 1);
                // Without setFillAfter, the view keeps full opacity when the fade ends, and this
                // animation replaces the transparent hold set by fadeOut.
                fadeAnim.setDuration(duration);

                fadeAnim.reset();
                _sfragmentView.clearAnimation();
                _sfragmentView.startAnimation(fadeAnim);
            }
        }, 50);
    }
    
    /**
     * Builds a plain-text share: the title, then the subtitle on a new line if it is non-empty,
     * then the description converted from HTML after a blank line, and finally the store link. For
     * example, the title "A", an empty subtitle and the description "<b>x</b>" give "A\n\nx\n\n"
     * followed by the link. Without a record, the intent carries no extras.
     */
    private Intent ShareIntent() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        if(_item!=null) {
            String shareBody = "";
            shareBody += _item.getTitle();
            if(!_item.getSubtitle().equals("")) {
                shareBody += "\n" + _item.getSubtitle();
            }
            if(!_item.getDescription().equals("")) {
                // Concatenation calls toString on the Spanned text, which keeps only the plain
                // text and drops the markup.
                shareBody += "\n\n" + Html.fromHtml(_item.getDescription());
            }
            
            // Link to the app
            shareBody += "\n\nhttps://play.google.com/store/apps/details?id=" + YamoviApplication.PROJECT_PACKAGE;
            
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, _item.getTitle());
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        }
        
        return sharingIntent;
    }
    
    /**
     * Queries the record on a background thread and builds the screen on the UI thread; the Long
     * result is always null and is unused.
     */
    private class ContentUpdater extends AsyncTask<ActionHelper, Integer, Long> {

        @Override
        protected Long doInBackground(ActionHelper... params) {
            YamoviApplication.Logd(ContentFragment.class + " ContentUpdater doInBackground");
            
            try {

                // With no parameters, _item stays null and onPostExecute only fades the view in
                // and tracks the visit.
                if(params.length>0) {
                    
                    // Grab our DAO
                    RuntimeExceptionDao<ContentData, Integer> _contentDao = YamoviApplication.getHelper().getContentDao();

                    // Conditions
                    QueryBuilder<ContentData, Integer> qb = _contentDao.queryBuilder();
                    // The base filter is language equal to the app language AND active equal to
                    // true.
                    Where<ContentData, Integer> where = qb.where();
                    where.eq("language", YamoviApplication.getLanguage());
                    where.and();
                    where.eq("active", true);
                    
                    // If action has parameters
                    ActionHelper ah = params[0];
                    // A null action in params[0] would fail here; it is then handled below like
                    // a failed query.
                    if(ah.hasParameters() && ah.getParameters().containsKey("code")) {
                        where.and();
                        where.eq("code", ah.getParameters().get("code"));
                    }
                        
                    // queryForFirst returns the first matching row or null. Without a code
                    // condition, this is the first active row in the current language.
                    PreparedQuery<ContentData> pq = qb.prepare();
                    _item = _contentDao.queryForFirst(pq);
                    
                    if(_item!=null) {
                        _itemLoaded = true;
                        // The record's title replaces any title from the arguments, so tracking
                        // uses the loaded title.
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
            YamoviApplication.Logd(ContentFragment.class + " ContentUpdater onPostExecute");
            
            // When no record was found, the holder stays empty, but the view still fades in and
            // the visit is still tracked.
            if (_item != null) {
                
                // Activity title
                _context.setTitle(_item.getTitle());
                doSetShareIntent();
                
                BlockHelper bh = new BlockHelper(_context, _vgHolder, _item);
                // The type selects which blocks are added and in what order; any type other than 1
                // to 4 adds nothing.
                switch (_item.getType()) {
                    case 1:
                        /*
                         * Title, subtitle and description, plus a list of
                         * children filling the remaining height if there are any
                         */
                        boolean hasChildren = false;
                        try {
                            // If the lookup fails, hasChildren stays false and the layout without
                            // children is used.
                            hasChildren = YamoviApplication.getHelper().getHasChildren(_item.getCode());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        
                        if(hasChildren) {
                            
                            // The views are final so that the layout listener below can measure
                            // them.
                            final View titleView = bh.GenerateTitleBlock();
                            _vgHolder.addView(titleView);

                            final View subtitleView = bh.GenerateSubtitleBlock();
                            _vgHolder.addView(subtitleView);
                            
                            final View descriptionView = bh.GenerateDescriptionBlock();
                            _vgHolder.addView(descriptionView);
                            
                            final View fragmentView = bh.GenerateChildrenBlock();
                            _vgHolder.addView(fragmentView);
                            
                            // The child list receives the action "/" plus the code, so the code
                            // "music" gives "/music". commitAllowingStateLoss is used because this
                            // can run after the activity has saved its state.
                            Fragment f = YamoviApplication.getRouter().getSubsectionListFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("action", new ActionHelper("/" + _item.getCode()));
                            f.setArguments(args);
                            getChildFragmentManager().beginTransaction().replace(R.id.flChildren, f, "").commitAllowingStateLoss();
                            
                            // After a layout pass, the children block is set to the height left
                            // over under the other blocks: a root of 1000 px with title 100,
                            // subtitle 50 and description 250 gives 600. The listener then removes
                            // itself so that this runs only once.
                            ViewTreeObserver viewTreeObserver = _sfragmentView.getViewTreeObserver(); 
                            if (viewTreeObserver.isAlive()) { 
                                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
                                    @Override 
                                    public void onGlobalLayout() { 
                                        if(fragmentView!=null) {
                                            int totalHeight = _sfragmentView.getMeasuredHeight();
                                            totalHeight -= titleView.getMeasuredHeight();
                                            totalHeight -= subtitleView.getMeasuredHeight();
                                            totalHeight -= descriptionView.getMeasuredHeight();
                                            
                                            ViewGroup.LayoutParams params = fragmentView.getLayoutParams();
                                            params.height = totalHeight;

                                            // removeOnGlobalLayoutListener exists from API 16;
                                            // older versions only have the deprecated name.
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
                            
                            final View titleView = bh.GenerateTitleBlock();
                            _vgHolder.addView(titleView);
                            
                            final View subtitleView = bh.GenerateSubtitleBlock();
                            _vgHolder.addView(subtitleView);
                            
                            final View descriptionView = bh.GenerateDescriptionBlock();
                            _vgHolder.addView(descriptionView);
                        }
                        
                        break;
                    case 2:
                        /*
                         * 1. Title view
                         * 2. Subtitle view
                         * 3. Actions view
                         * 4. Description view
                         */
                        _vgHolder.addView(bh.GenerateTitleBlock());
                        _vgHolder.addView(bh.GenerateSubtitleBlock());
                        _vgHolder.addView(bh.GenerateActionsBlock());
                        _vgHolder.addView(bh.GenerateDescriptionBlock());
                        
                        break;
                    // Title, then a clickable row that opens the agenda filtered by this item,
                    // then the description.
                    case 3:
                        /*
                         * 1. Title view
                         * 2. Link to the agenda filtered by this item
                         * 3. Description
                         */
                        _vgHolder.addView(bh.GenerateTitleBlock());
                        
                        LayoutInflater inflater = _context.getLayoutInflater();
                        View view = inflater.inflate(R.layout.list_one_item, _vgHolder, false);
                        final View layout = view.findViewById(R.id.rlContainer);
                        layout.setClickable(true);
                        
                        final Yamovi.ContentSwitchable switchable = YamoviApplication.getRouter().getContentSwitchable();
                        
                        // On tap, the handler builds the agenda fragment with the action
                        // "/Agenda/" plus the code ("x" gives "/Agenda/x") and hands it to the
                        // switchable, if one exists, for a delayed switch. It then finishes this
                        // activity with a slide-out transition, whether or not a switchable
                        // exists.
                        layout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Fragment agendaFilteredActivityFragment = YamoviApplication.getRouter().getContentAgendaActionFragment();
                                Bundle args = new Bundle();
                                args.putSerializable("action", new ActionHelper("/Agenda/" + _item.getCode()));
                                agendaFilteredActivityFragment.setArguments(args);
                                
                                if (switchable != null) {
                                    switchable.switchContentDelayed(agendaFilteredActivityFragment);
                                }

                                _context.finish();
                                _context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                            }
                        });
                        
                        layout.setBackgroundResource(R.drawable.abs__item_background_holo_dark);
                        
                        // The padding is given in raw pixels, not density-independent units.
                        layout.setPadding(30, 30, 30, 30);
                        
                        TextView tv = (TextView) layout.findViewById(R.id.tvText);
                        tv.setText(R.string.agenda_section_all_items);
                        
                        _vgHolder.addView(view);
                        
                        _vgHolder.addView(bh.GenerateDescriptionBlock());
                        
                        break;
                    case 4:
                        
                        /*
                         * 1. Title view
                         * 2. Subtitle view
                         * 3. Agenda info
                         * 4. Actions view
                         * 5. Description view
                         */
                        
                        _vgHolder.addView(bh.GenerateTitleBlock());
                        _vgHolder.addView(bh.GenerateSubtitleBlock());
                        _vgHolder.addView(bh.GenerateAgendaInfoBlock());
                        _vgHolder.addView(bh.GenerateActionsBlock());
                        _vgHolder.addView(bh.GenerateDescriptionBlock());
                        break;
                    default:
                        break;
                }
            }

            // The view fades in whatever the outcome of the load, using the duration from
            // resources.
            fadeIn(_context.getResources().getInteger(R.integer.animDurationMedium));
            
            // Sends the page view only if onResume did not already send one, which happens when
            // the load finished after the resume.
            if(!_actionTracked) {
                doTrack();
            }
            
            super.onPostExecute(result);
        }
    }
}
