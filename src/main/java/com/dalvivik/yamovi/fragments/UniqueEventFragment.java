/*
 * Shows the first event whose title matches the "code_title" argument as a column of view blocks,
 * with the date list fragment embedded below them. onCreate reads the title and starts
 * ContentUpdater, while onCreateView inflates the layout once and hides it. When loading ends, the
 * UI thread sets the activity title, adds the title, subtitle and children blocks, and places the
 * date list in flChildren. It then gives the children block whatever height is left and fades the
 * view in. doTrack reports a page view, guarded by _actionTracked. After a resume, the view is
 * sent either by onResume, if the item had already loaded, or by onPostExecute.
 */
package com.dalvivik.yamovi.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;
import com.dalvivik.yamovi.helpers.ActionHelper;
import com.dalvivik.yamovi.helpers.BlockHelper;

import java.sql.SQLException;

public class UniqueEventFragment extends SherlockFragment {
	private View _sfragmentView;
	protected ActionHelper _ah;
	protected UniqueEventFragment _this;
	protected SherlockFragmentActivity _context;
	/**
	 * Written on the background thread when the query returns a non-null item; onResume reads it
	 * to decide whether tracking can be sent right away.
	 */
	private boolean _itemLoaded = false;
	protected ContentData _item;
	private MenuItem _shareItem;
	private ShareActionProvider _actionProvider;
	private ViewGroup _vgHolder;
	/**
	 * Reset on every resume, so each resume can send one page view.
	 */
	private boolean _actionTracked = false;
	protected String _codeitem;
	protected String _titleitem;
	private ContentUpdater _updater;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		YamoviApplication.Logd(UniqueEventFragment.class + " onCreate");

		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		_this = this;
		_context = this.getSherlockActivity();

		if (getArguments() != null && getArguments().containsKey("code_title"))
			_titleitem = getArguments().getString("code_title");

		if (_item == null) {
			_updater = new ContentUpdater();
			// doInBackground does not read the argument passed here.
			_updater.execute(_ah);
		}
	}

	@Override
	public void onDestroy() {
		// A load still running builds nothing for a screen that is gone.
		_updater.cancel(false);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Detaches any previous view from its old parent and shows it again with its blocks; only
		// the first time is a view inflated.
		if (_sfragmentView != null) {
			// Adding a view that still has a parent throws IllegalStateException, so a view kept
			// from an earlier call is detached before it is returned again.
			ViewGroup parent = (ViewGroup) _sfragmentView.getParent();
			if (parent != null)
				parent.removeView(_sfragmentView);
		} else {
			_sfragmentView = inflater.inflate(R.layout.fragment_content_detail, container, false);

			_vgHolder = (ViewGroup) _sfragmentView.findViewById(R.id.llHolder);

			// A zero-length fade to alpha 0, kept after it ends, hides the content until fadeIn
			// runs after loading.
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
		// Marks the application's current section as CONTENT each time this screen resumes.
		YamoviApplication.setSection(YamoviApplication.Section.CONTENT);

		_actionTracked = false;
		if (_itemLoaded)
			doTrack();

		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		return super.onOptionsItemSelected(menuItem);
	}

	private class ContentUpdater extends AsyncTask<ActionHelper, Integer, Long> {
	    @Override
		protected Long doInBackground(ActionHelper... params) {

		    YamoviApplication.Logd(UniqueEventFragment.class + " ContentUpdater doInBackground");

			try {
				// On SQLException, _item stays null and _itemLoaded stays false. onPostExecute
				// then skips building the blocks and only fades in and tracks.
				_item = YamoviApplication.getHelper().getFirstEventByTitle(_titleitem);
				_itemLoaded = (_item != null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
	    	// The result is always null, so onPostExecute receives null.
	    	return null;
	    }

    	@Override
	    protected void onPostExecute(Long result) {
            YamoviApplication.Logd(UniqueEventFragment.class + " ContentUpdater onPostExecute");

            if (_item != null) {
            	_context.setTitle(_item.getTitle());

        		final BlockHelper blockHelper = new BlockHelper(_context, _vgHolder, _item);

				// This changes the share item only when an action provider is present.
				doSetShareIntent();


        		final View titleView = blockHelper.GenerateTitleBlock();
        		final View subtitleView = blockHelper.GenerateSubtitleBlock();

        		_vgHolder.addView(titleView);
        		_vgHolder.addView(subtitleView);

            	final View fragmentView = blockHelper.GenerateChildrenBlock();
            	_vgHolder.addView(fragmentView);

            	Bundle bundle = new Bundle();
        		// The title is stored as a Serializable, but a String is stored, and the date list
        		// fragment reads it with getString under the same key.
        		bundle.putSerializable("code_title", _item.getTitle());
        		final Fragment contentDateFragment = YamoviApplication.getRouter().getUniqueEventDateListFragment();
        		contentDateFragment.setArguments(bundle);
        		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.flChildren, contentDateFragment, "");
        		// The task can finish after the activity has saved its state. A plain commit would
        		// throw then, while this one goes through and loses the transaction on restore.
        		transaction.commitAllowingStateLoss();


        		//we get the layout of the parent view (our big block)
        		//once it is measured, we assign the remaining height to the children block's view

            	// Obtain a reference to the associated ViewTreeObserver.
        		final ViewTreeObserver viewTreeObserver  = _sfragmentView.getViewTreeObserver();
        		// After layout, the children block takes the height left under the title and
        		// subtitle. For example, a 1200 px view with a 200 px title and a 100 px subtitle
        		// gives it 900 px. The listener removes itself after its first resize so later
        		// layouts do not repeat it; the API check picks removeOnGlobalLayoutListener from
        		// JELLY_BEAN on and the older method before that.
        		if (viewTreeObserver.isAlive()) {

        			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        				@Override
        				public void onGlobalLayout() {
        					if (fragmentView != null) {
        						int total_block_height = _sfragmentView.getMeasuredHeight();

        						YamoviApplication.Logd("TOTAL HEIGHT: " + total_block_height);

        						total_block_height -= titleView.getMeasuredHeight();
        						total_block_height -= subtitleView.getMeasuredHeight();

        						ViewGroup.LayoutParams parms = fragmentView.getLayoutParams();
        						parms.height = total_block_height;

        						YamoviApplication.Logd("TOTAL HEIGHT: " + total_block_height);

        						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                					_sfragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                				} else {
                					_sfragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                				}
        					}
        				}
        			});
        		}
            }

        	// Runs whether or not an item was found, so a failed load still shows the empty
        	// layout.
        	fadeIn(_context.getResources().getInteger(R.integer.animDurationMedium));

            if (!_actionTracked)
            	doTrack();

    		super.onPostExecute(result);
	    }
    }

	/**
	 * For a title of "Concert" the path sent is "/UniqueEvent/Concert"; a null or empty title
	 * sends "/UniqueEvent".
	 */
	private void doTrack() {
		String s = "";
		if (_titleitem != null && !_titleitem.equals(""))
			s = "/UniqueEvent/" + _titleitem;
		else
			s = "/UniqueEvent";

		YamoviApplication.getTracker().sendView(s);
        YamoviApplication.Logd(UniqueEventFragment.class + " onResume Tracking: " + s);

        _actionTracked = true;
	}

	private void doSetShareIntent() {
		YamoviApplication.Logd(UniqueEventFragment.class + " doSetShareIntent!");

		if (_actionProvider != null) {
			_actionProvider.setShareIntent(ShareIntent());
			_shareItem.setVisible(true);
		}
	}

	/**
	 * clearAnimation drops any fade still running before this one starts.
	 */
	private void fadeOut() {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(0);
		anim.setFillAfter(true);
		anim.reset();
		_sfragmentView.clearAnimation();
		_sfragmentView.startAnimation(anim);
	}

	/**
	 * The fade starts 50 ms later on a Handler bound to the calling thread, here the UI thread.
	 * clearAnimation removes the filled fade-out; the fade-in sets no fill, so the view stays
	 * fully opaque once it ends.
	 */
	private void fadeIn(final int duration) {
		Handler handler = new Handler();
	    handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(duration);
				anim.reset();
				_sfragmentView.clearAnimation();
				_sfragmentView.startAnimation(anim);
			}

	    }, 50);
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. The body is the title, then the subtitle after one
	 * newline if it is non-empty, then the HTML description converted to text after a blank line
	 * if it is non-empty. A store link ending in the package name comes last. With no item loaded,
	 * the intent carries only its action and type.
	 */
	private Intent ShareIntent(){
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		if (_item != null) {
			String shareBody = "";
			shareBody += _item.getTitle();


			//We will add Subtitle if exists
			if (!_item.getSubtitle().equals("")){
				shareBody += "\n" + _item.getSubtitle();
			}

	        //We will add Description if exists
	        if (!_item.getDescription().equals(""))
	        	shareBody += "\n\n" + Html.fromHtml(_item.getDescription()); //We add the description only if it has been set

	        shareBody += "\n\nhttps://play.google.com/store/apps/details?id=";
	        shareBody += YamoviApplication.PROJECT_PACKAGE;

	        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, _item.getTitle());
	        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		}

		return sharingIntent;
	}
}
