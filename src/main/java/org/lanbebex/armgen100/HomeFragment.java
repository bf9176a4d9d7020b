/*
 * Builds the home tab screen: a header web view, a logo image, a short events list, tiles for
 * exhibition and contests, and an email subscribe form. onCreateView wires the views, fills the
 * list from events already cached on the AppManager singleton, shows the loading view and starts
 * GetHomeContent, whose onPostExecute refreshes the list, logo and web view from AppManager fields
 * and then hides the loader. Taps on a tile or a row create a detail fragment, hand it to
 * MainActivity.addCustomFragment and then reveal the activity's fullScreen container. The
 * subscribe button checks the email and passes it to SubscribeTask through the email field.
 */
package org.lanbebex.armgen100;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanbebex.armgen100.customclasses.EventListAdapter;
import org.lanbebex.armgen100.customclasses.MyHttpClient;
import org.lanbebex.armgen100.imageloader.ImageLoader;

public class HomeFragment extends Fragment {
	
	ImageView headerImage;
	
	ListView eventsListView;
	EventListAdapter eventListAdapter;
	
	/**
	 * Owning activity, cast in onCreateView; the click handlers and GetHomeContent use its public
	 * views and addCustomFragment, so a host that is not a MainActivity makes the cast throw
	 * ClassCastException.
	 */
	MainActivity mainActivity;
	RelativeLayout contests;
	RelativeLayout exhibition;
	EditText edtxt_email;
	WebView homeWebView;
	
	/**
	 * Trimmed text captured on a subscribe click; SubscribeTask reads this field later from its
	 * worker thread.
	 */
	String email;
	
	Button img_subscribe;
	
	View viewLoader;
	
	ImageLoader imageLoader;
	ImageView logo_from_web;
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);

		mainActivity = (MainActivity)getActivity();
		headerImage = (ImageView)view.findViewById(R.id.image_header) ;

		viewLoader = view.findViewById(R.id.loadingView) ;

		homeWebView = (WebView)view.findViewById(R.id.home_webview);
		homeWebView.setHorizontalScrollBarEnabled(false);
		
		homeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		logo_from_web = (ImageView)view.findViewById(R.id.logo_from_web);
		imageLoader = new ImageLoader();
		
		eventsListView = (ListView)view.findViewById(R.id.events_list);
		
		// Starts with no data; reloadData fills it from the cached list below and again after the
		// fetch.
		eventListAdapter = new EventListAdapter(mainActivity, null);
		eventsListView.setAdapter(eventListAdapter);
		
		exhibition = (RelativeLayout)view.findViewById(R.id.exhibition);
		exhibition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExhibitionFragment exhibitionFragment = new ExhibitionFragment();
				// Records the fragment in the activity's fragmentsList and opens it in the
				// full_screen container, which the next line makes visible; the contests tile and
				// the list rows follow the same two steps.
				mainActivity.addCustomFragment(exhibitionFragment, true);
				mainActivity.fullScreen.setVisibility(View.VISIBLE);
			}
		});
		
		contests = (RelativeLayout)view.findViewById(R.id.contests);
		contests.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContestsFragment contestsFragment = new ContestsFragment();
				mainActivity.addCustomFragment(contestsFragment, true);
				mainActivity.fullScreen.setVisibility(View.VISIBLE);
			}
		});
		
		// Shows events cached from an earlier load at once, before the new fetch returns; when the
		// cache is null the list stays empty until onPostExecute.
		if(AppManager.getInstanse().eventsListForHomePage != null){
			eventListAdapter.reloadData(AppManager.getInstanse().eventsListForHomePage);
		}
		
		eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
		        Log.e("Info", "position = "+position);
		        
		        // The adapter holds the events the rows show, so a tap opens the event shown.
		        JSONObject currentEvent = eventListAdapter.getItem(position);
		    	
		        EventDetailFragment eventDetailFragment = new EventDetailFragment();
		        eventDetailFragment.selectedEvent = currentEvent;
		        
		        mainActivity.addCustomFragment(eventDetailFragment, true);	
		        mainActivity.fullScreen.setVisibility(View.VISIBLE);
		    }   
		});
		
		// Stays visible until GetHomeContent.onPostExecute hides it; if the view is gone by then,
		// that method returns early and leaves it as it is.
		viewLoader.setVisibility(View.VISIBLE);
		
		// From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared serial
		// executor, so the thread pool lets this fetch run alongside other tasks; the subscribe
		// task below uses the same split.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
		    GetHomeContent getHomeContent = new GetHomeContent();  
		    getHomeContent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
		}  
		else {  
			GetHomeContent getHomeContent = new GetHomeContent();
			getHomeContent.execute();
		}
		 
		edtxt_email = (EditText)view.findViewById(R.id.edtxt_email);
		img_subscribe = (Button)view.findViewById(R.id.img_subscribe);
		img_subscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Stored before the task starts, because SubscribeTask takes the address from this
				// field rather than from a parameter.
				email = edtxt_email.getText().toString().trim();
				if(!AppManager.getInstanse().isValidEmail(edtxt_email.getText().toString())){
					AppManager.getInstanse().showAlert(getActivity(), "Warning!", "Your email address is not valid");
				}else{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
					    SubscribeTask subscribeTask = new SubscribeTask();  
					    subscribeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
					}
					else {  
						SubscribeTask subscribeTask = new SubscribeTask();
						subscribeTask.execute();
					}
				}
			}
		});
		
		return view;
	}

	/**
	 * Fetches home content off the UI thread and then updates the views on it.
	 */
	class GetHomeContent extends AsyncTask<Void, Void, Void>{
		
		JSONArray jsonArrayResult;
		
		@Override
		protected Void doInBackground(Void... params) {
			MyHttpClient myHttpClient = MyHttpClient.getInstance();
			jsonArrayResult = myHttpClient.getHome();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The view was destroyed while loading; a new view loads again.
			if(getView() == null){
				return;
			}
			
			if(jsonArrayResult == null){
				Log.e("Info", "jsonArrayResult is null !!!!!!!!!!!!!!!!!!!!!!!!");
			}
			
			// The list reloads from AppManager's home events; jsonArrayResult is only checked for
			// null above.
			eventListAdapter.reloadData(AppManager.getInstanse().eventsListForHomePage);
			
			// The logo URL is the "img" value of the home JSON, passed through
			// getUrlForEvent_Image_Thumbnail; ImageLoader then fills logo_from_web from it.
			String urlFromWeb = AppManager.getJsonString(AppManager.getInstanse().homeWebViewJS, "img");
			String logoImageUrl = AppManager.getInstanse().getUrlForEvent_Image_Thumbnail(urlFromWeb);
			 
			Log.e("Info", "logoImageUrl = "+logoImageUrl);
			
			imageLoader.DisplayImage(logoImageUrl, logo_from_web);
			
			// Shows the "covertxt" HTML from the same JSON as UTF-8 text/html; relative links and
			// images in it resolve against the fixed base URL, and the empty string is the history
			// URL.
			homeWebView.loadDataWithBaseURL("http://remembrance.example/", AppManager.getJsonString(AppManager.getInstanse().homeWebViewJS, "covertxt"), "text/html", "UTF-8", "");
			
			// Runs after reloadData, so the height comes from the new row count.
			reSizeList(eventListAdapter, eventsListView);
			
			// img_100 shown here is hidden again in onDestroyView.
			mainActivity.img_100.setVisibility(View.VISIBLE);
			mainActivity.tabTitle.setText("ARMENIAN GENOCIDE");
			
			viewLoader.setVisibility(View.GONE);
		}
	
	}
	
	/**
	 * Sends the email captured by the subscribe click through MyHttpClient.subscribePost; with no
	 * onPostExecute, nothing on screen changes after the post.
	 */
	class SubscribeTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			MyHttpClient myHttpClient = MyHttpClient.getInstance();
			myHttpClient.subscribePost(email);
			return null;
		}
	}
	
	// Sizes the list to show at most three rows, based on the first row's height.
	private void reSizeList(BaseAdapter listAdapter, ListView lv){
		// An empty adapter leaves the list at its current height.
		if(listAdapter.getCount() == 0){  
            return;  
        }  
          
        // Builds a throwaway first row with no recycled view; its measured height is used for each
        // row.
        View listItem = listAdapter.getView(0, null, lv);  
        if(null == listItem){  
            return;  
        }  
          
        // Gives the detached row layout params and measures it with UNSPECIFIED specs, so it
        // reports its natural height with no parent limiting it.
        listItem.setLayoutParams(new ViewGroup.LayoutParams(0, 0));  
        listItem.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
        int listItemHeight = listItem.getMeasuredHeight();  
          
        int count = listAdapter.getCount(); 
        // Example: 5 events with a first row 120 px tall give count 3 and a height of 360 px; 2
        // events give 240 px.
        if(count > 3){
        	count = 3;
        }
          
        ViewGroup.LayoutParams params = lv.getLayoutParams();  
        params.height = listItemHeight * count;  
          
        // Setting the params again requests a layout pass with the new height.
        lv.setLayoutParams(params);  
	}
	
	View.OnTouchListener scrollChildListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	        v.getParent().requestDisallowInterceptTouchEvent(true);
	        return false;
	    }
	};

	@Override
	public void onDestroyView() {
		
		// Hides the activity's img_100 shown in onPostExecute, so it does not stay on screen after
		// this view is gone.
		mainActivity.img_100.setVisibility(View.GONE);
		
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		super.onPause();

	}

	
}
