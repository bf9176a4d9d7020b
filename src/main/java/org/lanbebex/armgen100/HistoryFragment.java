/*
 * Shows a history page. onCreateView sets up a single-column WebView and starts GetHistoryContent,
 * which fetches a JSON array off the main thread. When the fetch returns and the view still
 * exists, it sets the activity's tab title from the first object's "title" and loads that object's
 * "src" field as HTML.
 */
package org.lanbebex.armgen100;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanbebex.armgen100.customclasses.MyHttpClient;

public class HistoryFragment extends Fragment {
	
	MainActivity mainActivity;
	

	WebView webViewHistory;
	
	View viewLoader; 
		

	@SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_history, null);
		mainActivity = (MainActivity) getActivity();

		webViewHistory = (WebView)view.findViewById(R.id.webView_history);
		webViewHistory.setHorizontalScrollBarEnabled(false);
		// Fits the page to the screen width, with no horizontal scrollbar.
		webViewHistory.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		viewLoader = view.findViewById(R.id.loadingView);
   		// Hidden once onPostExecute has loaded the page.
   		viewLoader.setVisibility(View.VISIBLE);
   		
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    // will run concurrently
			new GetHistoryContent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			// will run sequentially
			new GetHistoryContent().execute();
		}
	  	
	  	
        return view;
  	}

 	class GetHistoryContent extends AsyncTask<Void,Void,Void>{
 		JSONArray jsonArrayResult;
		@Override
		protected Void doInBackground(Void... unused) {
			MyHttpClient myHttpClient = MyHttpClient.getInstance();
			jsonArrayResult = myHttpClient.getHistory();
			return null;
		}
		
		@Override
	 	protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The view can be gone by the time the fetch returns; leaving early avoids touching
			// the activity title and a destroyed WebView.
			if (getView() == null) {
				return;
			}
			JSONObject historyInfo = AppManager.getJsonObject(jsonArrayResult, 0);
			mainActivity.tabTitle.setText(AppManager.getJsonString(historyInfo, "title"));
			// The base URL lets relative paths in the HTML resolve against the site.
			webViewHistory.loadDataWithBaseURL("http://heritage-site.example/", AppManager.getJsonString(historyInfo, "src"), "text/html", "UTF-8", "");
			viewLoader.setVisibility(View.GONE);
	 	}
 	}   
}
