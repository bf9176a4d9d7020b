/*
 * Shows the donation page in a WebView with a back button. It follows the same path as the
 * contests page: show the loader, fetch a JSON array through MyHttpClient in GetDonateContent,
 * load element 0's "src" HTML against a fixed base URL, then hide the loader. The tab title is
 * left as it is.
 */
package org.lanbebex.armgen100;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanbebex.armgen100.customclasses.MyHttpClient;

public class DonateFragment extends Fragment {

	WebView webViewDonate;
	ImageButton btn_back;
	View viewLoader;
	MainActivity mainActivity;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_donate, null);
		
		webViewDonate = (WebView) view.findViewById(R.id.webView_donate);
		// No horizontal scrollbar and a one-column layout keep the HTML within the view width.
		webViewDonate.setHorizontalScrollBarEnabled(false);
    	WebSettings websettings = webViewDonate.getSettings();
    	websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		mainActivity = (MainActivity) getActivity();
		
		viewLoader = view.findViewById(R.id.loadingView);
		viewLoader.setVisibility(View.VISIBLE);
		
		
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		// Back defers to the activity's own back handling.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mainActivity.onBackPressed();
			}
		});
		
		// executeOnExecutor needs Honeycomb. There the pool executor keeps this fetch from waiting
		// behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			new GetDonateContent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	 	}
	 	
	 	else {
	 		new GetDonateContent().execute();
	 	}
		
		return view;
	}
	
	class GetDonateContent extends AsyncTask<Void, Void, Void> {
		JSONArray jsonArrayResult;
		
		@Override
		protected Void doInBackground(Void... params) {
	 		
	    	MyHttpClient myHttpClient = MyHttpClient.getInstance();
    	    // Stored in the task's field for onPostExecute, which runs on the UI thread after this
    	    // returns.
    	    jsonArrayResult = myHttpClient.getDonate();
	    	
	    	return null;
	   	}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// A null result is only logged before the lookup below runs.
			if(jsonArrayResult==null)
				Log.e("Info", "jsonArrayResult is null !!!!!!!!!!");
			
			JSONObject donateInfo = AppManager.getJsonObject(jsonArrayResult, 0);
			
			webViewDonate.loadDataWithBaseURL("http://site.example/", 
					AppManager.getJsonString(donateInfo, "src"), "text/html", "UTF-8", "");
			
			viewLoader.setVisibility(View.GONE);
			
		}
	}

}
