package com.dalvivik.yamovi.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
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
		if (savedInstanceState == null) {
			Fragment fragment = CreateFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	protected Fragment CreateFragment() {
		return YamoviApplication.getRouter().getContentFragment();
	}

	public void onMenuActivatedPosition(int position) {
	}

	public ImageView getHeader() {
		return null;
	}
}
