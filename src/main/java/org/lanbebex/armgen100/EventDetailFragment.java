/*
 * Shows the details of one event taken from the selectedEvent JSON object: text fields, an image,
 * an HTML description, share actions and a map marker. Every label, share link and marker reads
 * keys from selectedEvent, so it must be set before the view is created. The share buttons build
 * their links by putting the portal's base address in front of the event's relative page and image
 * paths. The Google Map comes from the layout, and an AddMarkers task builds the event's marker
 * off the main thread, then adds it and centers the camera on the main thread. Each fragment
 * lifecycle call is passed on to a Facebook UiLifecycleHelper, so share dialog results come back
 * through onActivityResult.
 */
package org.lanbebex.armgen100;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONObject;
import org.lanbebex.armgen100.customclasses.TwitterActivity;
import org.lanbebex.armgen100.imageloader.ImageLoader;

@SuppressLint("NewApi")
public class EventDetailFragment  extends Fragment{
	
	/**
	 * Set by the caller before the fragment is shown; onCreateView reads it at once with no null
	 * check of its own.
	 */
	public JSONObject selectedEvent;
	ImageLoader imageLoader;
	ImageButton btn_back;
	ImageView img_event, img_fb, img_twitter, img_googl;
	TextView txt_location,txt_date,txt_time,event_title,txt_event_title;
	WebView eventBrief;
	private GoogleMap googleMap;
	private SupportMapFragment mapFragment;
	LocationManager locManager;
	double currLatitude=0;
	double currLongitude=0;
	/**
	 * Written by AddMarkers on its background thread and read in onPostExecute on the main thread;
	 * it stays null when no coordinates were found, and then the camera is not moved.
	 */
	LatLng mapCenterLocation;
	/**
	 * Shown as soon as the view is created and hidden once AddMarkers finishes, or once it cancels
	 * itself because there is no map.
	 */
	View viewLoader;
	MainActivity mainActivity;
	AddMarkers task;
	/**
	 * Tracks the pending Facebook share dialog call across the fragment lifecycle so its result
	 * can be matched in onActivityResult.
	 */
	private UiLifecycleHelper uiHelper;
	ScrollView scrollView;
	/**
	 * Sits over the map so the touch listener below can decide whether a drag pans the map or
	 * scrolls the page.
	 */
	ImageView transparentImage;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_event_detail, null);
		mainActivity = (MainActivity)getActivity();
		imageLoader = new ImageLoader();
		viewLoader = view.findViewById(R.id.loadingView);
		
		// Made with a null status callback, so session changes are not reported here; onCreate
		// gets the saved state so a pending dialog call can be restored.
		uiHelper = new UiLifecycleHelper(mainActivity, null);
		uiHelper.onCreate(savedInstanceState);
		
		viewLoader.setVisibility(View.VISIBLE);
		
		scrollView = (ScrollView)view.findViewById(R.id.eventDetailScroll);
		
		transparentImage = (ImageView) view.findViewById(R.id.transparent_image);
		transparentImage.setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		        // On down and move the scroll view is told not to intercept, and returning false
		        // lets the event reach the map underneath, so a drag pans the map. On up,
		        // interception is allowed again and the event is consumed.
		        int action = event.getAction();
		        switch (action) {
		        case MotionEvent.ACTION_DOWN:
		            // Disallow ScrollView to intercept touch events.
		            scrollView.requestDisallowInterceptTouchEvent(true);
		            // Disable touch on transparent view
		            return false;

		        case MotionEvent.ACTION_UP:
		            // Allow ScrollView to intercept touch events.
		            scrollView.requestDisallowInterceptTouchEvent(false);
		            return true;

		        case MotionEvent.ACTION_MOVE:
		        	scrollView.requestDisallowInterceptTouchEvent(true);
		            return false;

		        default: 
		            return true;
		        } 
		    }
				
		});
		
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});
		
		img_event = (ImageView) view.findViewById(R.id.img_event);
		String url = AppManager.getJsonString(selectedEvent, "image");
		// Removes "amp;" so an HTML-escaped URL works, e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
		url = url.replaceAll("amp;", "");
		// Only the thumbnail form of the image is shown on screen; the share buttons send the full
		// image path.
		String eventImageUrl = AppManager.getInstanse().getUrlForEvent_Image_Thumbnail(url);
		imageLoader.DisplayImage(eventImageUrl,img_event);
		img_event.setAdjustViewBounds(true);

		
		img_fb = (ImageView) view.findViewById(R.id.img_fb);
		img_fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the native Facebook share dialog when the installed app supports it, and
				// otherwise the web feed dialog in publishFeedDialog.
				if (FacebookDialog.canPresentShareDialog(mainActivity, 
		                   FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mainActivity)
	                .setLink("http://events-portal.example"+AppManager.getJsonString(selectedEvent, "page_url"))
	                .setName(AppManager.getJsonString(selectedEvent, "title"))
	                .setPicture("http://events-portal.example"+AppManager.getJsonString(selectedEvent, "image"))
	                .build();
					// present() returns a pending call; tracking it lets uiHelper match the
					// returned result in onActivityResult.
					uiHelper.trackPendingDialogCall(shareDialog.present());
			    } else {
			        publishFeedDialog();
			    }
				
			}
		});
		
		img_twitter	= (ImageView) view.findViewById(R.id.img_twitter);
		img_twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TwitterActivity reads these static fields after it starts, so they must be set
				// before startActivity; they keep the last shared event's values.
				TwitterActivity.eventLink = "http://events-portal.example"+AppManager.getJsonString(selectedEvent, "page_url");
				TwitterActivity.tweetText = AppManager.getJsonString(selectedEvent,"title");
				TwitterActivity.imgUrl = "http://events-portal.example"+AppManager.getJsonString(selectedEvent,"image");
				
				startActivity(new Intent(getActivity(), TwitterActivity.class));
				
			}
		});
		
		img_googl = (ImageView) view.findViewById(R.id.img_googl);
		img_googl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
			    // Looks in the loader's cache for the full image, not the thumbnail shown above;
			    // when there is no such file, or the image path is empty, the else branch shares
			    // only the title and link.
			    File eventImageFile = imageLoader.getFile("http://events-portal.example"+AppManager.getJsonString(selectedEvent, "image"));
			    String imageUrlFromWeb = AppManager.getJsonString(selectedEvent, "image");
			    
			    if(!imageUrlFromWeb.isEmpty() && eventImageFile!=null && eventImageFile.isFile()){
			    	Log.e("Info", "eventImageFile != null");
			    	String photoUri = null;
					// Copies the cached file into the media store to get a content URI another app
					// can read. A FileNotFoundException, or a failed insert (null), skips the
					// share entirely.
					try {
						// Copies the cached file into the media store to get a content URI another
						// app can read. A FileNotFoundException, or a failed insert (null), skips the
						// share entirely.
						photoUri = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), eventImageFile.getAbsolutePath(), null, null);
						Log.e("Info", "photoUri =  "+photoUri);
						if (photoUri == null) {
							return;
						}
						
						Intent shareIntent = new PlusShare.Builder(mainActivity)
					    .setType("image/jpeg")
					    .setText(AppManager.getJsonString(selectedEvent,"title"))
					    .setStream(Uri.parse(photoUri))
					    .setContentUrl(Uri.parse("http://events-portal.example"+AppManager.getJsonString(selectedEvent, "page_url")))
					    .getIntent();
						
						// If Play services are missing or out of date, an error dialog is shown
						// instead of starting the share.
						int errorCode = GooglePlayServicesUtil.
								   isGooglePlayServicesAvailable(mainActivity);
								 if (errorCode != ConnectionResult.SUCCESS)
								   GooglePlayServicesUtil.
								     getErrorDialog(errorCode, mainActivity, 0).show();
								 else {
								   try {
								     // Request code 0; the result returns through
								     // onActivityResult, where uiHelper also sees it.
								     startActivityForResult(shareIntent, 0);
								   } catch (ActivityNotFoundException e) {
								     // You haven't installed Google+ on your device
									   AppManager.getInstanse().showAlert(getActivity(), "", "You haven't installed Google+ on your device");
								   }
					    	}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
				    	
			    }else{
			    	Log.e("Info", "eventImageFile == null");
			    	// A text share that carries the title and the event page link but no image.
			    	Intent shareIntent = new PlusShare.Builder(mainActivity)
				    .setType("text/plain")
				    .setText(AppManager.getJsonString(selectedEvent,"title"))
				    .setContentUrl(Uri.parse("http://events-portal.example"+AppManager.getJsonString(selectedEvent, "page_url")))
				    .getIntent();
			    	
			    	int errorCode = GooglePlayServicesUtil.
								   isGooglePlayServicesAvailable(mainActivity);
								 if (errorCode != ConnectionResult.SUCCESS)
								   GooglePlayServicesUtil.
								     getErrorDialog(errorCode, mainActivity, 0).show();
								 else {
								   try {
								     startActivityForResult(shareIntent, 0);
								   } catch (ActivityNotFoundException e) {
								     // You haven't installed Google+ on your device
									   AppManager.getInstanse().showAlert(getActivity(), "", "You haven't installed Google+ on your device");
								   }
					    	}
			    	
			    	
			    }

			}
		});
		
		txt_location = (TextView) view.findViewById(R.id.txt_location);
		txt_location.setText(AppManager.getJsonString(selectedEvent, "destination"));
		
		txt_date = (TextView) view.findViewById(R.id.txt_date);
		txt_date.setText(AppManager.getJsonString(selectedEvent, "date"));
		
		txt_time = (TextView) view.findViewById(R.id.txt_time);
		// Joins start and end with a dash, e.g. "10:00" and "12:00" give "10:00-12:00".
		txt_time.setText(AppManager.getJsonString(selectedEvent,"time_start")+"-"+AppManager.getJsonString(selectedEvent,"time_end"));
		
		event_title = (TextView) view.findViewById(R.id.event_title);
		event_title.setText(AppManager.getJsonString(selectedEvent, "title"));

		eventBrief = (WebView) view.findViewById(R.id.webView_eventDetailBrief);
		eventBrief.setHorizontalScrollBarEnabled(false);
		eventBrief.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The description is HTML; the portal base URL lets relative links and images inside it
		// resolve.
		eventBrief.loadDataWithBaseURL("http://events-portal.example/", AppManager.getJsonString(selectedEvent, "description"), "text/html", "UTF-8", "");

////////////////////////////////////////////map
		
		mapFragment = (SupportMapFragment)getFragmentManager().findFragmentById(R.id.mapDetailEvents);
		// The map fragment comes from the layout through the activity's fragment manager, so
		// onDestroyView removes it before the layout can be inflated again. getMap() gives null
		// when Play services are missing or outdated.
		googleMap = mapFragment.getMap();
		if (googleMap != null) {
			// The my-location layer is only turned on when a map exists.
			googleMap.setMyLocationEnabled(true);
		}
		
		task=new AddMarkers();
		// From Honeycomb on, execute() runs tasks one after another on a single thread, so the
		// thread pool executor is chosen to let this task run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
		    }  
		else  
		{
			task.execute(); 
		}
		
		return view;
	}
	
	/**
	 * doInBackground builds at most one marker and hands it to the main thread with
	 * publishProgress. onProgressUpdate adds it to the map, and onPostExecute hides the loader and
	 * zooms.
	 */
	class AddMarkers extends AsyncTask<Void, MarkerOptions, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Nothing is published while the shared events list is null, so the map is then left
			// uncentered.
			if(null != AppManager.getInstanse().eventsList){
				double currLat = AppManager.getJsonDouble(selectedEvent, "latitude");
				double currLong =  AppManager.getJsonDouble(selectedEvent, "longitude");
				// A value of -1 counts as a missing coordinate, and the marker is skipped only
				// when both are -1; e.g. latitude 40.18 with longitude -1 still gives a marker at
				// (40.18, -1).
				if(currLat != -1 || currLong != -1){
					mapCenterLocation = new LatLng(currLat,currLong);
					// The snippet carries the event id as text, e.g. id 57 becomes "57".
					String currentSnippet = String.valueOf(AppManager.getJsonInt(selectedEvent, "id"));
					LatLng targetLocation = new LatLng(currLat,currLong);
					MarkerOptions options = new MarkerOptions().position(targetLocation);
					options.snippet(currentSnippet);
					publishProgress(options);
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(MarkerOptions... values) {
			// Cancelling skips onPostExecute, so the loader is hidden here.
			if(null == googleMap){
				this.cancel(false);
				viewLoader.setVisibility(View.GONE);
				return;
			}
			MarkerOptions options = values[0];
			Marker newMarker = googleMap.addMarker(options);
			newMarker.setSnippet(options.getSnippet());
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			viewLoader.setVisibility(View.GONE);
			// animateCamera is reached only with a map: a null map with a marker cancels the task
			// before this point, and a null map without one leaves mapCenterLocation null. Zoom
			// level 12 is used.
			if(null != mapCenterLocation){
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mapCenterLocation, 12);
				googleMap.animateCamera(cameraUpdate);
			}
		}
	}
	

	
	/**
	 * The web fallback for Facebook sharing; it uses the active session and sends the site name,
	 * the event page link and the image link.
	 */
	private void publishFeedDialog() {
	    Bundle params = new Bundle();
	    params.putString("name" , "EventsPortal");
	    params.putString("link" , "http://events-portal.example" + AppManager.getJsonString(selectedEvent, "page_url"));
	    params.putString("picture", "http://events-portal.example" + AppManager.getJsonString(selectedEvent, "image"));

	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(mainActivity,
	            Session.getActiveSession(),
	            params))
	        .build();
	    feedDialog.show();
	}
	
	
	/**
	 * Asks every enabled provider for its last fix and keeps the one with the smallest accuracy
	 * radius, e.g. 25 m beats 500 m; returns null when no provider has a fix.
	 */
	private Location getLastKnownLocation() {
	    locManager = (LocationManager)mainActivity.getSystemService(Context.LOCATION_SERVICE);
	    List<String> providers = locManager.getProviders(true);
	    Location bestLocation = null;
	    for (String provider : providers) {
	        Location l = locManager.getLastKnownLocation(provider);
	        if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())) {
	            bestLocation = l;
	        }
	    }
	    return bestLocation;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		SupportMapFragment f = (SupportMapFragment) getFragmentManager()
	            .findFragmentById(R.id.mapDetailEvents);
		
		// Removal is skipped unless this page alone goes (removed or detached): while the activity
		// is finishing or being recreated, as on a configuration change, its fragments are being
		// torn down anyway and no transaction may be committed.
		if (f != null && !getActivity().isFinishing() && (isDetached() || isRemoving()))
			getFragmentManager().beginTransaction().remove(f).commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // Every activity result, including the Google+ share's request code 0, is handed to
	    // uiHelper, which matches only its own pending Facebook call and reports it through this
	    // callback.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {

			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Info", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		        Log.e("Info", "Success!");	
			}
	    });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// uiHelper needs each lifecycle step forwarded in turn, here and in the save, pause and
		// destroy overrides below.
		uiHelper.onResume();

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saves the pending dialog call so uiHelper.onCreate can restore it after recreation.
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Called after super so the helper is released last, when the fragment is gone.
		uiHelper.onDestroy();
	}
	
}
