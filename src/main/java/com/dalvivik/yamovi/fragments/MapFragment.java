package com.dalvivik.yamovi.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.Address;
import com.dalvivik.yamovi.interfaces.Yamovi;

import java.sql.SQLException;
import java.util.List;

/**
 * Map of all complete addresses with one marker each; tapping a marker's info window opens the
 * agenda filtered by that address name.
 */
public class MapFragment extends SupportMapFragment implements GoogleMap.OnInfoWindowClickListener{

	protected MapFragment _this;		// Handle to the Class Instance
	protected FragmentActivity _context;
	private GoogleMap _map;
	
	private View _view;
	private LatLngBounds _bounds = null;
	
    /**
     * Fixed camera position with tilt and bearing; nothing in this class moves the camera to it.
     */
    static final CameraPosition MADRID = new CameraPosition.Builder()
    	    .target(new LatLng(40.4168, -3.7038))
    	    .zoom(13.5f)
    	    .bearing(300)
    	    .tilt(50)
    	    .build();
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		_this = this;
		_context = this.getActivity();
		
		_context.setTitle(_context.getString(R.string.title_addressList));
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = super.onCreateView(inflater,container,savedInstanceState );
		// The map and bounds setup runs here and again in onResume, since either may not be ready
		// on the first call.
		this.setUpMapIfNeeded();
	    return v;
	}	
	
	@Override
    public void onResume()
    {
    	YamoviApplication.setSection(YamoviApplication.Section.LIST);
    	
    	if (YamoviApplication.MENU_POSITION_EXTRA1FRAGMENT > -1){
    		((Yamovi.OnMenuListener) _context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_EXTRA1FRAGMENT);
    	}    	
    	
    	String track = "/Map";
		YamoviApplication.getTracker().sendView(track);
		// The log tag names AddressListFragment although the tracked view is "/Map".
		YamoviApplication.Logd(AddressListFragment.class + " onResume Tracking: " + track);

    	setUpMapIfNeeded();
    	
        super.onResume();
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	if (YamoviApplication.MENU_POSITION_EXTRA1FRAGMENT > -1){
    		((Yamovi.OnMenuListener) _context).onMenuActivatedPosition(YamoviApplication.MENU_POSITION_EXTRA1FRAGMENT);
    	}
    	
    	ImageView header = ((Yamovi.Headerable)_context).getHeader();
		if (header != null){
			header.setVisibility(View.VISIBLE);
		}
	}

	/**
     * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly
     * installed) and the map has not already been instantiated.. This will ensure that we only ever
     * call {@link #setUpMap()} once when {@link #_map} is not null.
     * <p>
     * If it isn't installed {@link SupportMapFragment} (and
     * {@link com.google.android.gms.maps.MapView MapView}) will show a prompt for the user to
     * install/update the Google Play services APK on their device.
     * <p>
     * A user can return to this FragmentActivity after following the prompt and correctly
     * installing/updating/enabling the Google Play services. Since the FragmentActivity may not
     * have been completely destroyed during this process (it is likely that it would only be
     * stopped or paused), {@link #onCreate(Bundle)} may not be called again so we should call this
     * method in {@link #onResume()} to guarantee that it will be called.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (_map == null) {
            // Try to obtain the map from the SupportMapFragment.
            _map = this.getMap();
            // Check if we were successful in obtaining the map.
            if (_map != null) {
                setUpMap();
            }
        }
        // Bounds are set up once per view; the layout listener waits until the view has a size,
        // which newLatLngBounds requires.
        if (_view == null) {
            _view = this.getView();
            // Check if we were successful in obtaining the view.
            if (_view != null) {
                setUpBounds();
            }
        }
    }
    
    /**
     * Adds the markers and the info window listener, and configures the map controls.
     * <p>
     * This should only be called once and when we are sure that {@link #_map} is not null.
     */
    private void setUpMap() {
    	this.addMarkersToMap();
    	_map.setOnInfoWindowClickListener(this);
    	_map.getUiSettings().setZoomControlsEnabled(false);
    	// Showing the user's location needs location permission at run time.
    	_map.setMyLocationEnabled(true);
    }
    
	private void setUpBounds() {
		// Moves the camera to the marker bounds once the view has been laid out.
    	if (_view != null && _view.getViewTreeObserver().isAlive()) {
		     _view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		         @SuppressWarnings("deprecation")      
		         @Override
		         @SuppressLint("NewApi")
		         // We check which build version we are using.
		         public void onGlobalLayout() {
		             // The listener removal method was renamed in API 16; the old name is used
		             // below that level.
		             if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		            	 _view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		             } else {
		            	 _view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		             }
	         	     Log.d("YMV","Bounds: " + _bounds);
		        	 if (_bounds != null){
		        		// 50 is the padding in pixels kept between the markers' bounds and the map
		        		// edge. When there are no markers _bounds stays null and the camera is not
		        		// moved.
		        		_map.moveCamera(CameraUpdateFactory.newLatLngBounds(_bounds, 50));
		        	 }
		         }
	 		});
		}
    }
    
    private void addMarkersToMap() {
		List<Address> addresses = null;
		try {
			addresses = YamoviApplication.getHelper().getCompleteAddresses();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
        // With no addresses, or a failed query, no markers are added and _bounds stays null.
        if (addresses == null || addresses.size() <=0){
        	return;
        }

        // Añadir el marcador
        LatLngBounds.Builder builderOfBounds = new LatLngBounds.Builder(); 
        for (Address addr:  addresses){
            LatLng ll = new LatLng(addr.getLatitude(), addr.getLongitude());
        	_map.addMarker(new MarkerOptions()
            							.position(ll)
            							.title(addr.getAddressName())
            							.snippet("Eventos: " + addr.getNumberOfEvents())
            						    .icon(BitmapDescriptorFactory.defaultMarker())
            );
            // Each marker's point widens the bounds, so the final box covers every marker.
            builderOfBounds.include(ll);
        }
		_bounds = builderOfBounds.build();
 
    }


	@Override
	public void onInfoWindowClick(Marker marker) {
		String addressName = marker.getTitle();
		// Markers with an empty title carry no address to filter by, so the tap is ignored.
		if (addressName.equals("")){
			return;
		}

		Fragment fragment = YamoviApplication.getRouter().getAgendaFragment();
		Bundle b = new Bundle();
		// The address name, taken from the marker title, is the key the agenda fragment receives.
		b.putString( "code_address" , addressName);
		
		fragment.setArguments(b);

		((Yamovi.ContentSwitchable) _context).switchContent(fragment, "");
	}
}
