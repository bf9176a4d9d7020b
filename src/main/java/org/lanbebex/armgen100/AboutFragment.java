/*
 * Shows an about page. onCreateView shows a loading view and starts GetAboutContent. Its
 * background step fetches a JSON array through MyHttpClient. Its UI-thread step takes element 0,
 * puts the "title" into the activity's tab title and the "src" HTML into the WebView, then hides
 * the loader. The views are kept in fields so the inner task can reach them after onCreateView
 * returns.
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

public class AboutFragment extends Fragment {
	
	WebView webViewAbout;
	MainActivity mainActivity;
	View viewLoader;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_about, null);
		
		mainActivity = (MainActivity) getActivity();
		
		webViewAbout = (WebView) view.findViewById(R.id.webView_about);
		webViewAbout.setHorizontalScrollBarEnabled(false);
    	WebSettings websettings = webViewAbout.getSettings();
    	// A one-column layout, together with the disabled horizontal scrollbar, fits the HTML to
    	// the view width.
    	websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    	
		viewLoader = view.findViewById(R.id.loadingView);
		viewLoader.setVisibility(View.VISIBLE);
    	
		// executeOnExecutor exists only from Honeycomb on. There it runs the fetch on the thread
		// pool instead of the default serial queue shared by other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			new GetAboutContent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	 	}
	 	
	 	else {
	 		new GetAboutContent().execute();
	 	}
    	
		return view;
	}
	
	class GetAboutContent extends AsyncTask<Void, Void, Void> {
		JSONArray jsonArrayResult;
		
		@Override
		protected Void doInBackground(Void... params) {
	 		
			MyHttpClient myHttpClient = MyHttpClient.getInstance();
		    jsonArrayResult = myHttpClient.getAbout();
	    	
	    	return null;
	   	}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null view means the views were torn down before the fetch ended, so nothing is
			// updated.
			if (getView() == null) {
				return;
			}
        	
			JSONObject aboutInfo = AppManager.getJsonObject(jsonArrayResult, 0);
			
			mainActivity.tabTitle.setText(AppManager.getJsonString(aboutInfo, "title"));
			
			webViewAbout.loadDataWithBaseURL("http://site.example/", 
					AppManager.getJsonString(aboutInfo, "src"), "text/html", "UTF-8", "");
			
			viewLoader.setVisibility(View.GONE);
			
		}
	}
}
