// Stand-in for Google Maps' GoogleMap (a renderer; see README.md): keeps the markers added and the
// last camera move instead of drawing them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;
	public boolean myLocationEnabled;
	public OnMarkerClickListener onMarkerClickListener;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.position, options.getSnippet());
		markers.add(marker);
		return marker;
	}

	/**
	 * Only stores the update, with no animation or move on screen as in the library.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}
}
