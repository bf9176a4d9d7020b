// Stand-in for Google Maps' MarkerOptions (a renderer; see README.md).
package com.google.android.gms.maps.model;

public class MarkerOptions {

	public LatLng position;
	private String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public String getSnippet() {
		return snippet;
	}
}
