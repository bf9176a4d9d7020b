/*
 * Shows the contests page in a WebView with a back button. onCreateView shows the loader and
 * starts GetContestsContent. That task fetches a JSON array through MyHttpClient off the UI
 * thread, then loads element 0's "src" HTML and hides the loader. The tab title is left unchanged.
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

@SuppressLint("NewApi")
public class ContestsFragment extends Fragment {
	
	WebView webView_contests;
	ImageButton btn_back;
	View viewLoader;
	MainActivity mainActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_contests, null);
		
		webView_contests = (WebView) view.findViewById(R.id.webView_contests);
		webView_contests.setHorizontalScrollBarEnabled(false);
    	WebSettings websettings = webView_contests.getSettings();
    	websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		mainActivity = (MainActivity) getActivity();
		
		viewLoader = view.findViewById(R.id.loadingView);
		viewLoader.setVisibility(View.VISIBLE);
		
		
		// The back button hands over to the activity's own back handling, the same path the device
		// back key takes.
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
 		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mainActivity.onBackPressed();
			}
		});
 		
		// Honeycomb and later use the thread pool, where executeOnExecutor exists and plain
		// execute would queue behind other AsyncTasks. Older versions use execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			new GetContestsContent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	 	}
	 	
	 	else {
	 		new GetContestsContent().execute();
	 	}
		
		return view;
	}
	
	class GetContestsContent extends AsyncTask<Void, Void, Void> {
		JSONArray jsonArrayResult;
		
		@Override
		protected Void doInBackground(Void... params) {
	 		
	    	MyHttpClient myHttpClient = MyHttpClient.getInstance();
    	    jsonArrayResult = myHttpClient.getContests();
	    	
	    	return null;
	   	}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// A null result is only logged; the steps below still run with it.
			if(jsonArrayResult==null)
				Log.e("Info", "jsonArrayResult is null !!!!!!!!!!");
        	
			JSONObject contestsInfo = AppManager.getJsonObject(jsonArrayResult, 0);
			
			// The base URL lets relative links and resources in the HTML resolve against the site.
			// The empty last argument is the history URL.
			webView_contests.loadDataWithBaseURL("http://site.example/", 
					AppManager.getJsonString(contestsInfo, "src"), "text/html", "UTF-8", "");
			
			viewLoader.setVisibility(View.GONE);
			
		}
	}

}
