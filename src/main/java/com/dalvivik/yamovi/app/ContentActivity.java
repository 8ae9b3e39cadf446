package com.dalvivik.yamovi.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.Watson;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.interfaces.Yamovi;

/**
 * Shows the router's content fragment with the intent's extras as its arguments. It has no menu
 * entry and no header; the agenda inside a location's content still asks for both.
 */
public class ContentActivity extends SherlockFragmentActivity implements Yamovi.OnMenuListener, Yamovi.Headerable {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the content fragment itself; adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = CreateFragment();
			// getExtras is null when the intent has none, and the fragment then gets no arguments.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	protected Fragment CreateFragment() {
		return YamoviApplication.getRouter().getContentFragment();
	}

	/**
	 * ActionBarSherlock hands the options menu to top-level fragments only, so the list in the
	 * content's children block (a section's subsections, a location's agenda) gets it from here.
	 */
	private Fragment Children() {
		Fragment content = getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Null until the content is attached, and null when its view has no children block.
		return (content == null || !content.isAdded()) ? null : content.getChildFragmentManager().findFragmentById(R.id.flChildren);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Children() instanceof Watson.OnCreateOptionsMenuListener)
			((Watson.OnCreateOptionsMenuListener) Children()).onCreateOptionsMenu(menu, getSupportMenuInflater());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only a true answer from the child stops the activity's own handling.
		if (Children() instanceof Watson.OnOptionsItemSelectedListener && ((Watson.OnOptionsItemSelectedListener) Children()).onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Empty because this screen has no side menu to mark.
	 */
	public void onMenuActivatedPosition(int position) {
	}

	public ImageView getHeader() {
		// Null, so callers have no header to fill here.
		return null;
	}
}
