// Stand-in for Google Maps' SupportMapFragment (a renderer; see README.md): no map is drawn, a
// plain view marks where it would be, and getMap() hands out the GoogleMap that keeps what the
// app put on it.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setText("Map");
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.rgb(170, 211, 223));
		return view;
	}

	/**
	 * Never null here; the library returns null until the fragment's map view exists.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
