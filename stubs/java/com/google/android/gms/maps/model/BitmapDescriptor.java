// Stand-in for Google Maps v2's BitmapDescriptor: a marker icon, drawn by no one here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
