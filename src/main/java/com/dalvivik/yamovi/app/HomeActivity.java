/*
 * Runs the main screen. A drawer holds the router's menu fragment in menu_frame, and content_frame
 * starts on the organization fragment. Every content change goes through switchContent, which
 * replaces the content fragment and closes the drawer. switchContentDelayed only stores a
 * fragment, and onResumeFragments shows it on the next resume. The refresh item downloads new data
 * on a background task; Reload then rebuilds the home content and the options menu.
 */
package com.dalvivik.yamovi.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.fragments.AgendaFragment;
import com.dalvivik.yamovi.fragments.AgendasListFragment;
import com.dalvivik.yamovi.fragments.MenuFragment;
import com.dalvivik.yamovi.helpers.DownloadTask;
import com.dalvivik.yamovi.helpers.YamoviHelper;
import com.dalvivik.yamovi.helpers.YamoviInitializer;
import com.dalvivik.yamovi.helpers.YamoviUpdater;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.sql.SQLException;
import java.util.Date;

/**
 * The main screen: a content frame with the header above it and the router's menu as a side
 * drawer, opened from the action bar's home button.
 */
public class HomeActivity extends SherlockFragmentActivity implements Yamovi.ContentSwitchable, Yamovi.Reloadable, Yamovi.Headerable,
		Yamovi.OnMenuListener, AgendasListFragment.OnSectionSelectedListener, AgendaFragment.OnHeadlineSelectedListener {

	/**
	 * Set to the newest activity in onCreate. onDestroy clears it only while it still refers to
	 * that activity, so an older one destroyed after a newer one was created leaves the newer one
	 * in place.
	 */
	public static HomeActivity instance;

	private DrawerLayout _drawer;
	private MenuFragment _menu;
	/**
	 * Null when nothing waits. Otherwise it holds the fragment to show at the next
	 * onResumeFragments.
	 */
	private Fragment _delayedFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		YamoviApplication.Logd(HomeActivity.class + " onCreate");
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_home);
		_drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Kept so that onMenuActivatedPosition can mark an entry in it.
		_menu = YamoviApplication.getRouter().getMenuFragment();
		// This also runs when the activity is recreated, so both frames then get new fragments
		// from the router.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, _menu).commit();
		switchContent(YamoviApplication.getRouter().getOrganizationFragment());
	}

	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// A fragment handed over by a content activity is shown once that activity has closed.
		if (_delayedFragment != null) {
			switchContent(_delayedFragment);
			// Cleared after use so that the fragment is shown only once.
			_delayedFragment = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the drawer: it closes it when open and opens it otherwise.
		if (item.getItemId() == android.R.id.home) {
			if (_drawer.isDrawerOpen(GravityCompat.START))
				_drawer.closeDrawer(GravityCompat.START);
			else
				_drawer.openDrawer(GravityCompat.START);
		} else if (item.getItemId() == R.id.menu_languages) {
			YamoviApplication.getRouter().getLanguageDialogFragment().show(getSupportFragmentManager(), "languages");
		} else if (item.getItemId() == R.id.menu_refresh) {
			Refresh();
		} else {
			// Items not handled here go to the superclass. The three handled ones return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Downloads as the splash does: the updates since the last sync, or the whole site when there
	 * was none, then shows Home again.
	 */
	private void Refresh() {
		// last stays null when the query fails or no sync was ever stored, and both cases lead to
		// the whole-site download.
		Date last = null;
		try {
			last = YamoviApplication.getHelper().getLastSynchroDate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (last == null) {
			// Home is rebuilt from the initializer's onPostExecute rather than when DownloadTask
			// finishes.
			new DownloadTask(new YamoviInitializer() {
				@Override
				protected void onPostExecute(Long result) {
					Reload();
				}
			}).execute(YamoviHelper.GetWholeUrl());
		} else {
			new DownloadTask(new YamoviUpdater() {
				@Override
				protected void onPostExecute(Long result) {
					Reload();
				}
			}).execute(YamoviHelper.GetUpdateUrl(last.getTime()));
		}
	}

	public void switchContent(Fragment fragment) {
		switchContent(fragment, "");
	}

	public void switchContent(Fragment fragment, String tag) {
		// replace removes whatever content fragment was shown. The one-argument overload passes ""
		// as the tag.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
		// Closing the drawer on every switch shows the chosen screen right after a menu tap.
		_drawer.closeDrawer(GravityCompat.START);
	}

	public void switchContentDelayed(Fragment fragment) {
		// A later call before the next resume replaces the stored fragment, so only the last one
		// is shown.
		_delayedFragment = fragment;
	}

	public void Reload() {
		switchContent(YamoviApplication.getRouter().getOrganizationFragment());
		// This makes onCreateOptionsMenu run again for the new content.
		supportInvalidateOptionsMenu();
	}

	public ImageView getHeader() {
		// The header is the image view of activity_home. ContentActivity returns null instead.
		return (ImageView) findViewById(R.id.ivHeader);
	}

	public void onMenuActivatedPosition(int position) {
		_menu.setActivatedPosition(position);
	}

	public void onSectionSelected(int position) {
	}

	public void onEventSelected(int position) {
	}
}
