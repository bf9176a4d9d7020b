// Stand-in for Google Maps' Marker (a renderer; see README.md): a marker kept on the GoogleMap.
package com.google.android.gms.maps.model;

public class Marker {

	public final LatLng position;
	public String snippet;

	public Marker(LatLng position, String snippet) {
		this.position = position;
		this.snippet = snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}
}
