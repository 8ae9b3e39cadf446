/*
 * Tracks whether the device has a Wi-Fi or mobile data connection, through a process-wide
 * singleton. getInstance creates the object lazily. init must then be called once with a
 * configuration: it registers a broadcast receiver for connectivity changes on the configuration's
 * context and reads the current state. From then on the receiver refreshes the flags on each
 * broadcast, and the is... getters only return them. destroy unregisters the receiver and drops
 * the configuration, after which init may be called again.
 */
package com.dalvivik.yamovi.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.utils.L;
import com.dalvivik.yamovi.YamoviApplication;

public final class ConnectionManager {

	public static final String TAG = ConnectionManager.class.getSimpleName();

	static final String LOG_DESTROY = "Destroy ConnectionManager";
	static final String LOG_INIT_CONFIG = "Initialize ConnectionManager with configuration";

	private static final String ERROR_INIT_CONFIG_WITH_NULL = "ConnectionManager configuration can not be initialized with null";
	private static final String ERROR_NOT_INIT = "ConnectionManager must be init with configuration before using";
	private static final String WARNING_RE_INIT_CONFIG = "Try to initialize ConnectionManager which had already been initialized before. " + "To re-init ConnectionManager with new configuration call ConnectionManager.destroy() at first.";

	/**
	 * Volatile so that the double-checked locking in getInstance hands every thread a fully built
	 * instance.
	 */
	private static volatile ConnectionManager _instance;
	
	private ConnectionManagerConfiguration _configuration;
	private NetworkReceiver _receiver = new NetworkReceiver();
	private boolean _connected  = false;	
	/**
	 * These two flags are static while _connected belongs to the instance; both the receiver and
	 * updateConnectedFlags write all three.
	 */
	private static boolean _wifiConnected  = false;
	private static boolean _mobileConnected  = false;
	
	/** Returns singleton class instance */
	public static ConnectionManager getInstance() {
		if (_instance == null) {
			synchronized (ConnectionManager.class) {
				if (_instance == null) {
					_instance = new ConnectionManager();
				}
			}
		}
		return _instance;
	}

	protected ConnectionManager() {
	}

	/**
	 * Initializes ConnectionManager <b>once</b> with configuration. Other init calls do nothing.
	 * To re-init ConnectionManager with new configuration call {@link #destroy()} first.
	 * 
	 * @param configuration
	 *            {@linkplain ConnectionManagerConfiguration ConnectionManager configuration}
	 * @throws IllegalArgumentException
	 *             if <b>configuration</b> parameter is null
	 */
	public synchronized void init(ConnectionManagerConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
		}
		// A second init without destroy keeps the first configuration and only logs a warning.
		if (_configuration == null) {
			if (configuration.loggingEnabled) {
				L.d(LOG_INIT_CONFIG);
			}
			_configuration = configuration;

			IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			
			// A fresh receiver is made on each init, so a manager re-initialised after destroy
			// registers a new object.
			_receiver = new NetworkReceiver();			
			// The receiver is registered on the configuration's context until destroy() unregisters it.
			_configuration.context.registerReceiver(_receiver, filter);

			// Reading the state at once makes the getters correct before the first broadcast
			// arrives.
			updateConnectedFlags();
			
		} else {
			L.w(WARNING_RE_INIT_CONFIG);
		}
	}

	/** Returns <b>true<b> - if ConnectionManager has been init with configuration; <b>false<b> - otherwise */
	public boolean isInited() {
		return _configuration != null;
	}
	
	private void checkConfiguration() {
		if (!isInited()) {
			throw new IllegalStateException(ERROR_NOT_INIT);
		}
	}
	
	public void updateConnectedFlags() {
		
		// Throws IllegalStateException if init has not run.
		checkConfiguration();
		
		ConnectivityManager connMgr = (ConnectivityManager) _configuration.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		
		// Only an active network that is connected counts, and its type decides which flag is set.
		if (activeInfo != null && activeInfo.isConnected()) {
			_wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
			_mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		} else {
			_wifiConnected = false;
			_mobileConnected = false;
		}
		// Only Wi-Fi or mobile counts as connected, so an active network of another type, such as
		// Ethernet, leaves all three flags false.
		_connected =  (_wifiConnected || _mobileConnected) ? true : false;

		YamoviApplication.Logd(ConnectionManager.class+" updateConnectedFlags, is connected: "+_connected);

	}
	
	/**
	 * Before init this returns false, the field's default.
	 */
	public boolean isConnected() {
		return _connected;
	}

	public boolean isMobileConnected() {
		return _mobileConnected;
	}
	
	public boolean isWifiConnected() {
		return _wifiConnected;
	}
	
	/**
	 * Destroys ConnectionManager by unregistering its receiver and dropping its configuration.
	 * ConnectionManager can be re-init with {@linkplain ConnectionManagerConfiguration configuration}
	 * after that.
	 */
	public void destroy() {
		if (_configuration != null && _configuration.loggingEnabled) {
			L.d(LOG_DESTROY);
		}
		// Calling destroy again, or before init, skips unregistering because the configuration is
		// null.
		if (_configuration != null) {
			_configuration.context.unregisterReceiver(_receiver);
		}

		_configuration = null;
	}
	
	public class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Applies the same test as updateConnectedFlags, but through the context passed with
			// the broadcast.
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				_wifiConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
				_mobileConnected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			} else {
				_wifiConnected = false;
				_mobileConnected = false;
			}
			_connected =  (_wifiConnected || _mobileConnected)?true:false;

			YamoviApplication.Logd(NetworkReceiver.class+" onReceive, is connected: "+_connected);

		}

	}
	
}
