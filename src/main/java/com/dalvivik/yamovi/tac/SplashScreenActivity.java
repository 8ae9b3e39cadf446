/*
 * Shows the splash animations, then after a three-second delay decides whether to download local
 * data. onCreate reads the last synchronization date, and each onResume posts a delayed
 * DoDatabaseStuff. That check starts a full download when no date exists, an update from that date
 * when one does, or asks for a connection when there is neither data nor network. The download
 * helpers' completion calls EndAnimations, which closes the splash and opens HomeActivity unless
 * back was pressed.
 */
package com.dalvivik.yamovi.tac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.app.HomeActivity;
import com.dalvivik.yamovi.helpers.DownloadTask;
import com.dalvivik.yamovi.helpers.YamoviHelper;
import com.dalvivik.yamovi.helpers.YamoviInitializer;
import com.dalvivik.yamovi.helpers.YamoviUpdater;

import java.sql.SQLException;
import java.util.Date;

public class SplashScreenActivity extends Activity implements View.OnClickListener {
	private View _layout;
	private View _logo;
	private View _progress;
	private Activity _this;
	/**
	 * Null when no sync has happened or the read failed; either way DoDatabaseStuff takes the
	 * full-download path.
	 */
	private Date _last;
	/**
	 * Bound to the thread that constructs the activity, so the delayed check runs on the UI thread
	 * and may show toasts and dialogs.
	 */
	private Handler _handler = new Handler();

	/**
	 * Set by onBackPressed; once true, EndAnimations and onClick close the splash without opening
	 * HomeActivity.
	 */
	private boolean mIsBackButtonPressed;

	/**
	 * Milliseconds between each resume and the database check.
	 */
	private static final int SPLASH_DURATION = 3000;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		YamoviApplication.Logd(SplashScreenActivity.class + " onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		_this = this;

		try {			
			// A SQLException is only printed, so _last stays null.
			_last = YamoviApplication.getHelper().getLastSynchroDate();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		_layout = findViewById(R.id.splash_layout);
		_logo = findViewById(R.id.ivLogo);
		_progress = findViewById(R.id.ivLogoLoader);

		StartAnimations();
	}
	
	@Override
	protected void onResume(){
		YamoviApplication.Logd(SplashScreenActivity.class + " onResume");
		super.onResume();
		DoResume();
	}

	@Override
	protected void onPause() {
		// The check still waiting is dropped; onResume posts it again.
		_handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	/**
	 * Updates the connection flags before reading isConnected; still offline closes the splash,
	 * while online posts the delayed check again.
	 */
	private void DoRetry() {
		YamoviApplication.getConnectionManager().updateConnectedFlags();
		if (!YamoviApplication.getConnectionManager().isConnected()) {
			finish();
		} else {
			DoResume();
		}
	}
	
	/**
	 * Each call posts a database check after the splash duration; onPause drops one still waiting,
	 * so backing out or resuming again leaves no extra check behind.
	 */
	private void DoResume() {
		// A SQLException from the check is only printed; no download starts and the splash stays
		// up.
		_handler.postDelayed(new Runnable() {
			public void run() {				
				try {
					DoDatabaseStuff();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}, SPLASH_DURATION);
	}

	private void StartAnimations() {
		YamoviApplication.Logd(SplashScreenActivity.class + " StartAnimations");
		// background animation
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.fade_splash_bg);
		anim.reset();
		_layout.clearAnimation();
		_layout.startAnimation(anim);

		// logo animation
		anim = AnimationUtils.loadAnimation(this, R.anim.load_logo);
		anim.reset();
		// Keeps the logo at its last animated frame instead of snapping back when the animation
		// ends.
		anim.setFillAfter(true);
		_logo.clearAnimation();
		_logo.startAnimation(anim);

		// progress animation
		anim = AnimationUtils.loadAnimation(this, R.anim.load_progress);
		// The listener does nothing, so this animation ending never moves the app on; only the
		// delayed check and the downloads do.
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {			

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		anim.reset();
		anim.setFillAfter(true);
		_progress.clearAnimation();
		_progress.startAnimation(anim);

	}
	
	private void EndAnimations(){
		YamoviApplication.Logd(SplashScreenActivity.class + " EndAnimations");
		// finish only marks the activity to close, so the intent below still starts from it.
		finish();
		if (!mIsBackButtonPressed) {
			Intent intent = new Intent(SplashScreenActivity.this,
					HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			// Animation for transit to home from splash
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public void onBackPressed() {
		mIsBackButtonPressed = true;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Same exit as EndAnimations but without the no-animation flag or the slide transition.
		finish();
		if (!mIsBackButtonPressed) {
			Intent intent = new Intent(SplashScreenActivity.this,HomeActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Four outcomes: no date and online downloads everything; no date and offline asks for a
	 * connection; a date and online fetches updates since it; a date and offline goes straight
	 * home with the existing data.
	 */
	private void DoDatabaseStuff() throws SQLException{
		YamoviApplication.Logd(SplashScreenActivity.class + " DoDatabaseStuff");
		if (_last == null) {
			if (YamoviApplication.getConnectionManager().isConnected()) {
				// downloading..
				Toast.makeText(_this, getString(R.string.downloading_init),
						Toast.LENGTH_LONG).show();
				// SplashYamoviInitializer's onPostExecute calls EndAnimations, which is how this
				// branch leaves the splash.
				new DownloadTask(new SplashYamoviInitializer()).execute(YamoviHelper.GetWholeUrl());
			} else {
				// no database yet and no connection
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.dialogConnection_message))
						.setTitle(getString(R.string.dialogConnection_title));
				// Add the buttons
				builder.setPositiveButton(
						getResources().getString(
								R.string.dialogConnection_accept),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {								
								YamoviApplication.getConnectionManager().updateConnectedFlags();
								// Connected again: the dialog closes and the check runs again.
								if (YamoviApplication.getConnectionManager().isConnected()) {
									DoResume();
								} else {
									// Still offline: opens Wi-Fi settings; returning to the splash
									// fires onResume, which posts the check again.
									startActivity(new Intent(
											Settings.ACTION_WIFI_SETTINGS));
									dialog.dismiss();

								}
							}
						});
				builder.setNegativeButton(
						getResources().getString(
								R.string.dialogConnection_decline),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Declining and cancelling both go through DoRetry, which rechecks
								// the network once.
								DoRetry();
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DoRetry();
					}

				});
				// Create the AlertDialog
				builder.create().show();
			}
		} else {
			// getTime gives milliseconds since the epoch, the value GetUpdateUrl receives below.
			YamoviApplication.Logd(SplashScreenActivity.class + " updating from last date: " + _last +" in ms: "+ _last.getTime());					
			if (YamoviApplication.getConnectionManager().isConnected()) {
				// updating..
				Toast.makeText(_this, getString(R.string.downloading_updates),
						Toast.LENGTH_LONG).show();

				new DownloadTask(new SplashYamoviUpdater()).execute(YamoviHelper.GetUpdateUrl(_last.getTime()));
			} else {
				// Offline with earlier data: skips the update and opens HomeActivity at once.
				EndAnimations();
			}
		}
	}

	/**
	 * Exits the splash when the initial download completes; the Long result is ignored.
	 */
	private class SplashYamoviInitializer extends YamoviInitializer
	{
		
		@Override
		protected void onPostExecute(Long result){
			EndAnimations();
		}
	}
	
	private class SplashYamoviUpdater extends YamoviUpdater {
		@Override
		protected void onPostExecute(Long result) {
			EndAnimations();
		}
	}

}
