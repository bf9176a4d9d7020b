/*
 * Shows the event feed in two views: an all-events list split into upcoming and past sections, and
 * a near-me map with a list of events within about 50 miles of the device. onCreateView starts
 * GetEventContent, which sets the tab title from its own fetch and then builds the sectioned list
 * from the shared AppManager events list. The near-me button starts AddMarkers, which filters that
 * same shared list by distance from userCurrentLocation, adds one map marker per match and then
 * fills the nearby list. onResume clicks the all-events button, so every resume starts on the list
 * view.
 */
package org.lanbebex.armgen100;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanbebex.armgen100.customclasses.EventListAdapter;
import org.lanbebex.armgen100.customclasses.MyHttpClient;
import org.lanbebex.armgen100.customclasses.SectionListAdapter;

@SuppressLint("NewApi")
public class EventFragment extends Fragment {

	/**
	 * Cast from getActivity in onCreateView; supplies the tab title, firstImage, fullScreen and
	 * addCustomFragment used for navigation.
	 */
	MainActivity mainActivity;

   	// for event list
    SectionListAdapter sectionListAdapter;
    EventListAdapter eventListAdapter;
	/**
	 * Set only when AddMarkers finishes; a row position in near_events_listview is used directly
	 * as an index into this array.
	 */
	JSONArray nearByEvents;
	/**
	 * Row model for event_listview: index 0 is an empty header object, then upcoming events by end
	 * time, then an empty header, then past events in feed order. With 3 upcoming and 2 past
	 * events, the size is 7 and the headers sit at 0 and 4.
	 */
	ArrayList<JSONObject> eventsArray;
	
	View viewLoader;
	ListView event_listview , near_events_listview;
	/**
	 * Number of upcoming rows; the second header sits at upCommingEventsCout+1.
	 */
	int upCommingEventsCout;
	RelativeLayout near_me_content;
	/**
	 * Parses "date" + " " + "time_end" strings, using the default locale and time zone.
	 */
	SimpleDateFormat simpleDateFormat;
	/**
	 * Set once per onCreateView, so the upcoming/past split is taken at that moment and is not
	 * refreshed on resume.
	 */
	Date toDayDate;
	Button btn_all_events, btn_near_me;
	Date nowTime; 

	
	// for location and map
    LocationManager locManager;
    LocationListener mLocationListener;
    private GoogleMap googleMap;
    TextView txt_current_address;
    ImageView address_icon;
	ArrayList<Location> currentLocationList;
	/**
	 * Created in the constructor with coordinates 0,0; onCreateView sets them only when a
	 * last-known fix exists, and AddMarkers measures distances from this object.
	 */
	Location userCurrentLocation;
	/**
	 * Becomes -1.0 when no fix is found.
	 */
	double currLatitude = 0.0;
	double currLongitude = 0.0;
	/**
	 * Stays null without a fix, so AddMarkers then leaves the camera where it is.
	 */
	LatLng mapCenterLocation;
    AddMarkers task;
    /**
     * First and second address lines of the geocoder's first result.
     */
    String address,city;    
    String street;
	private SupportMapFragment mapFragment;
	
	/**
	 * The location objects are built once per fragment instance, not per view, so they outlive
	 * view recreation.
	 */
	public EventFragment() {
		super();
		userCurrentLocation = new Location("userLocation");
		currentLocationList = new ArrayList<Location>();
	}

    
  	@SuppressLint("SimpleDateFormat")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
   		View view = inflater.inflate(R.layout.fragment_event, null);

   		mainActivity = (MainActivity) getActivity();

   		// for event list 
   		viewLoader = view.findViewById(R.id.loadingView);

   		
   		// for location and map
        address_icon = (ImageView) view.findViewById(R.id.address_icon);
        near_me_content = (RelativeLayout)view.findViewById(R.id.near_me_content); 
        txt_current_address = (TextView)view.findViewById(R.id.txt_current_address);
        near_events_listview = (ListView) view.findViewById(R.id.near_events_listview);
        // Created without data; it is attached to near_events_listview only when AddMarkers
        // finishes.
        eventListAdapter = new EventListAdapter(mainActivity, null);
        
        // Hidden again at the end of GetEventContent.onPostExecute.
        viewLoader.setVisibility(View.VISIBLE);
		// From Honeycomb, plain execute queues tasks on one shared thread, so the thread pool lets
		// this fetch run beside AddMarkers instead of waiting behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    // will run concurrently
			new GetEventContent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			// will run sequentially
			new GetEventContent().execute();
		}    
		near_events_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {
        		// The nearby list has no header rows, so position maps straight to nearByEvents;
        		// this stays null until the first AddMarkers run completes.
        		if (nearByEvents != null) {
					JSONObject currentEvent = AppManager.getJsonObject(nearByEvents, position);
					EventDetailFragment eventDetailFragment = new EventDetailFragment();
					eventDetailFragment.selectedEvent = currentEvent;
					mainActivity.addCustomFragment(eventDetailFragment, true);
					// Each pushed detail or donate screen is paired with showing fullScreen.
					mainActivity.fullScreen.setVisibility(View.VISIBLE);
				}

				
        	}
        });

		btn_all_events = (Button)view.findViewById(R.id.btn_all_events);
		btn_near_me = (Button)view.findViewById(R.id.btn_near_me);

		
		simpleDateFormat = new SimpleDateFormat("MM.dd.yyyy HH:mm"); 
		toDayDate = new Date();
		
		// While this screen is shown, the activity's firstImage acts as the donate button.
		mainActivity.firstImage.setVisibility(View.VISIBLE);
		mainActivity.firstImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DonateFragment donateFragment = new DonateFragment();
				mainActivity.addCustomFragment(donateFragment, true);
				mainActivity.fullScreen.setVisibility(View.VISIBLE);			
			}
		});
		
		
		
		// Shows the all-events list and hides the map, the near-me panel and the nearby list;
		// white text marks the active tab.
		btn_all_events.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mapFragment.getView().setVisibility(View.GONE);
				near_me_content.setVisibility(View.GONE);
				near_events_listview.setVisibility(View.GONE);
				event_listview.setVisibility(View.VISIBLE);
				
				
				btn_all_events.setTextColor( getResources().getColor( R.color.White));
				btn_near_me.setTextColor( getResources().getColor( R.color.gray));
			}
		});
		
		// Shows the map and nearby views, then starts a new AddMarkers run on each click.
		btn_near_me.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				event_listview.setVisibility(View.GONE);
				mapFragment.getView().setVisibility(View.VISIBLE);
				near_me_content.setVisibility(View.VISIBLE);
				near_events_listview.setVisibility(View.VISIBLE);
				
				btn_all_events.setTextColor( getResources().getColor( R.color.gray));
				btn_near_me.setTextColor( getResources().getColor( R.color.White));
				
				
				// Hidden by AddMarkers in onPostExecute, or in onProgressUpdate when there is no
				// map.
				viewLoader.setVisibility(View.VISIBLE);
				task = new AddMarkers();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    // will run concurrently
				    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else {
					// will run sequentially
					task.execute();
				}
			}
		});

		
		// for event list 
        event_listview = (ListView) view.findViewById(R.id.event_listview);
        event_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {
        		// Any other position indexes eventsArray directly, because the adapter is built
        		// from that same list. With 3 upcoming events, position 4 is the second header and
        		// position 5 is the first past event.
        		if (AppManager.getInstanse().eventsList != null) {
					// skip the two section header rows
					if (position != 0 && position != upCommingEventsCout+1) {
						JSONObject currentEvent = eventsArray.get(position);
						EventDetailFragment eventDetailFragment = new EventDetailFragment();
						eventDetailFragment.selectedEvent = currentEvent;
						mainActivity.addCustomFragment(eventDetailFragment, true);
						mainActivity.fullScreen.setVisibility(View.VISIBLE);
					}
				}

				
        	}
        });
        
        
		
      // for location and map

        mapFragment = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapEvents));
		googleMap = mapFragment.getMap();
		// getMap() gives null when Play services are missing or outdated.
		if (googleMap != null) {
	        googleMap.setMyLocationEnabled(true);
        
	        // Returning false keeps the map's default marker click handling: it centers on the
	        // marker and opens its info window.
	        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){

	          	@Override
	          	public boolean onMarkerClick(Marker arg0) {
	              	return false;
	          	}
	          });
		}
        
        
    	// Every callback is ignored. Registering only keeps GPS updating (at most every 1000 ms or
    	// 500 m), so the last-known lookup below can return a fresher fix. onDestroyView removes it.
    	mLocationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			@Override
			public void onProviderEnabled(String provider) {}
			@Override
			public void onProviderDisabled(String provider) {}
			@Override
			public void onLocationChanged(Location location) {}
		};
		
		locManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,500.0f, mLocationListener);
		
		// Picks the most accurate cached fix across all enabled providers; see
		// getLastKnownLocation.
		Location location = getLastKnownLocation();
	  	if (location == null) {
  			// -1.0 records that no fix was found; userCurrentLocation, mapCenterLocation and the
  			// address line are then left untouched.
  			currLatitude = -1.0;
  			currLongitude = -1.0;
	  	}else {
	  		currLatitude = location.getLatitude();
  			currLongitude = location.getLongitude();
  			
  			// for center map
  			mapCenterLocation = new LatLng(currLatitude, currLongitude);

  			userCurrentLocation.setLatitude(currLatitude);
  			userCurrentLocation.setLongitude(currLongitude);
		
	   	    Geocoder geocoder = new Geocoder(mainActivity, Locale.getDefault());	
	        try {
				List<Address> addresses = geocoder.getFromLocation(currLatitude, currLongitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					address = addresses.get(0).getAddressLine(0);
					city = addresses.get(0).getAddressLine(1);
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	        txt_current_address.setText(address +","+city);
	        address_icon.setVisibility(View.VISIBLE);
	  	}
        
        return view;
  	}
  	
 	/**
 	 * Runs the distance filter off the main thread and sends each match's MarkerOptions through
 	 * publishProgress, because map calls must run on the main thread. onPostExecute then installs
 	 * the nearby list and centers the camera.
 	 */
 	class AddMarkers extends AsyncTask <Void, MarkerOptions, Void>{

		// Filled off the main thread; onPostExecute hands it to nearByEvents with the list.
		JSONArray foundEvents;
		
		@Override
		protected Void doInBackground(Void... unsed) {
			
			// When there is no shared list, foundEvents stays null and onPostExecute leaves the
			// previous nearby list in place.
			if (AppManager.getInstanse().eventsList != null) {
				foundEvents = new JSONArray();
				
				currentLocationList.clear();
				for (int i = 0; i < AppManager.getInstanse().eventsList.length(); i++) {
					JSONObject currentEventObj = AppManager.getJsonObject(AppManager.getInstanse().eventsList, i);
					
					double currEventLat = AppManager.getJsonDouble(currentEventObj, "latitude");
					double currEventLong = AppManager.getJsonDouble(currentEventObj, "longitude");
					// An event is skipped only when both coordinates are -1.0; an event at (-1.0,
					// 44.5) still goes through the distance test.
					if (currEventLat != -1.0 || currEventLong != -1.0) {
						Location currentEventLocation = new Location("currEventLocation");
						currentEventLocation.setLatitude(currEventLat);
						currentEventLocation.setLongitude(currEventLong);
			            // distanceTo returns meters: an event 60,000 m away is kept and one 90,000
			            // m away is dropped.
			            if (userCurrentLocation.distanceTo(currentEventLocation) < 80467.0f) { // 80467 ~ 50 miles                        	
							foundEvents.put(currentEventObj);
							// The event id travels as the marker snippet, converted to text.
							String currentSnippet = String.valueOf(AppManager.getJsonInt(currentEventObj, "id"));
							LatLng targetLocation = new LatLng(currEventLat, currEventLong);
							MarkerOptions options = new MarkerOptions().position(targetLocation);
							options.snippet(currentSnippet);
				
							publishProgress(options);
			            }
					}
				}
			}
			return null;
		}

		
		@Override
		protected void onProgressUpdate(MarkerOptions... values) {
			if (googleMap == null) {

	            // cancel(false) does not stop the loop mid-iteration. It makes onCancelled run
	            // instead of onPostExecute, so the loader is hidden here.
	            cancel(false);
	            viewLoader.setVisibility(View.GONE);
	            return;
	        }
			
			MarkerOptions options = values[0];
			Marker newMarker = googleMap.addMarker(options);
			String currentSnippet = options.getSnippet();
			newMarker.setSnippet(currentSnippet);

			
			super.onProgressUpdate(values);
		}

		@Override
	  	protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (foundEvents != null) {
				// The array is swapped in with one assignment on the main thread, so the click
				// listener never sees it half filled.
				nearByEvents = foundEvents;
				near_events_listview.setAdapter(eventListAdapter);
				eventListAdapter.reloadData(nearByEvents);
			}

			//for centering of current location
			if (mapCenterLocation != null && googleMap != null) {
			     // Zoom 12 around the device's fix.
			     CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mapCenterLocation, 12);
			     googleMap.animateCamera(cameraUpdate);					
			}
			viewLoader.setVisibility(View.GONE);
		}
	}
   	    
 	class GetEventContent extends AsyncTask<Void,Void,Void>{
 		/**
 		 * Only element 0 is read, for the tab title; the list itself comes from AppManager.
 		 */
 		JSONArray jsonArrayResult;
		@Override
		protected Void doInBackground(Void... unused) {
			MyHttpClient myHttpClient = MyHttpClient.getInstance();
			jsonArrayResult = myHttpClient.getEventsContent();

			return null;
		}

		@Override
	 	protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The view may be destroyed before the fetch returns; stopping here keeps the task
			// from touching views that are gone.
			if (getView() == null) {
				return;
			}
			JSONObject eventInfo = AppManager.getJsonObject(jsonArrayResult, 0);
			mainActivity.tabTitle.setText(AppManager.getJsonString(eventInfo, "title"));
	   		mainActivity.img_100.setVisibility(View.GONE);
	
			// These empty objects are placeholder header rows; SectionListAdapter gets the second
			// header's position separately.
			JSONObject firstHeader = new JSONObject();
			JSONObject secondHeader = new JSONObject();
			eventsArray = new ArrayList<JSONObject>();
			eventsArray.add(firstHeader);
			
			// for upcoming events
			try {
			// A date that fails to parse ends this block at that event: no upcoming rows are added
			// and the second header is not appended.
			if (AppManager.getInstanse().eventsList != null) {
				// Keyed by end date and time. Upcoming events ending at the same minute share a key
				// and keep their feed order.
				HashMap<Date, ArrayList<JSONObject>> hashMap = new HashMap<Date, ArrayList<JSONObject>>();
				// Reset so that a rebuilt view does not add to the previous count.
				upCommingEventsCout = 0;
				for (int i = 0; i < AppManager.getInstanse().eventsList.length(); i++) {
					JSONObject currentObj = AppManager.getJsonObject(AppManager.getInstanse().eventsList, i);
					
					Date currEventDate = simpleDateFormat.parse(AppManager.getJsonString(currentObj, "date") +" "+AppManager.getJsonString(currentObj, "time_end"));
					
					// An event ending exactly at toDayDate is neither before nor after it, so it
					// appears in neither section.
					if (toDayDate.before(currEventDate)) {
						if (!hashMap.containsKey(currEventDate)) {
							hashMap.put(currEventDate, new ArrayList<JSONObject>());
						}
						hashMap.get(currEventDate).add(currentObj);
					}
				}
					
				// Create a list from the keys.
				List<Date> upcomingEventsDateArray = new ArrayList<Date>(hashMap.keySet());
				
				// Sort the list.
				Collections.sort(upcomingEventsDateArray);
				// Iterate over the sorted keys.
				for(int j=0;j<upcomingEventsDateArray.size();j++){
				    for (JSONObject upcomingEvent : hashMap.get(upcomingEventsDateArray.get(j))) {
				        eventsArray.add(upcomingEvent);
				        upCommingEventsCout = upCommingEventsCout + 1;
				    }
				}	
					
					
				eventsArray.add(secondHeader);					
			}
			} catch (ParseException e) {
				Log.e("Info","ParseException "+ e.getLocalizedMessage());
				e.printStackTrace();
			}
			// passed events
			try {
				// This second pass parses every date again; a parse failure stops it, keeping the
				// past events already added.
				if (AppManager.getInstanse().eventsList != null) {
					for (int i = 0; i < AppManager.getInstanse().eventsList.length(); i++) {
						JSONObject currentObj = AppManager.getJsonObject(AppManager.getInstanse().eventsList, i);
						Date currEventDate = simpleDateFormat.parse(AppManager.getJsonString(currentObj, "date") +" "+AppManager.getJsonString(currentObj, "time_end"));
						if (toDayDate.after(currEventDate)) {
   							// getJSONObject can throw JSONException, which the catch below
   							// handles.
   							eventsArray.add(AppManager.getInstanse().eventsList.getJSONObject(i));
						}
					}					
				}
			} catch (JSONException | ParseException e) {
				e.printStackTrace();
			}

			
			
			if (AppManager.getInstanse().eventsList != null) {
				// The third argument is the second header's position, matching the click
				// listener's skip rule.
				sectionListAdapter = new SectionListAdapter(mainActivity, eventsArray, upCommingEventsCout+1);
		        event_listview.setAdapter(sectionListAdapter);
		        sectionListAdapter.reloadData(eventsArray);
			}
			viewLoader.setVisibility(View.GONE);
	 	}
 	}   	
   	

    /**
     * Asks every enabled provider for its cached fix and keeps the one with the smallest accuracy
     * radius. With GPS at 20 m and network at 500 m, the GPS fix wins; if no provider has a fix,
     * it returns null. It also reassigns locManager.
     */
    private Location getLastKnownLocation() {
        locManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }
    
    
	@Override
	public void onResume() {		
		// Clicked before super.onResume, so each resume shows the all-events list and hides the
		// map until near-me is chosen again.
		btn_all_events.performClick();

		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Pairs with requestLocationUpdates in onCreateView, so GPS updates stop together with
	    // this view.
	    locManager.removeUpdates(mLocationListener);
	    // Removes the map fragment so that inflating fragment_event again does not meet an
	    // existing fragment with id mapEvents. Removal is skipped unless this fragment alone goes
	    // (detached or removed): while the activity is finishing or being recreated, as on a
	    // configuration change, its state is saved and no transaction may be committed.
	    SupportMapFragment f = (SupportMapFragment)getFragmentManager().findFragmentById(R.id.mapEvents);
	    if (f != null && !getActivity().isFinishing() && (isDetached() || isRemoving())) {
	        getFragmentManager().beginTransaction().remove(f).commit();
	    }
	}
    
    
}
