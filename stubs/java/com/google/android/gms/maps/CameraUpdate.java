// Stand-in for Google Maps v2's CameraUpdate: a camera move the list shown ignores.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
