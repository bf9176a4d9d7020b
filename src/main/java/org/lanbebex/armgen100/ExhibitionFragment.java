/*
 * Shows an exhibition page as HTML in a WebView. onCreateView wires the back button to the
 * activity's back handling and starts GetExhibitionContent, which fetches a JSON array off the
 * main thread. On the main thread, it then loads the "src" field of the array's first object as
 * HTML and hides the loading overlay.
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
public class ExhibitionFragment extends Fragment {

	MainActivity mainActivity;
	
	ImageButton btn_back;
	WebView webView_exhibition;
	View viewLoader;
	
	public ExhibitionFragment() {
		super();
	}

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
   		View view = inflater.inflate(R.layout.fragment_exhibition, null);
   		
	   	webView_exhibition = (WebView)view.findViewById(R.id.webView_exhibition);
	   	webView_exhibition.setHorizontalScrollBarEnabled(false);
	   	// Single-column layout together with the hidden horizontal scrollbar fits the page to the
	   	// screen width.
	   	webView_exhibition.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

	   	
   		mainActivity = (MainActivity) getActivity();

   		viewLoader = view.findViewById(R.id.loadingView);
   		// It stays visible until GetExhibitionContent.onPostExecute.
   		viewLoader.setVisibility(View.VISIBLE);
   		
   		btn_back = (ImageButton)view.findViewById(R.id.btn_back);
   		btn_back.setOnClickListener(new View.OnClickListener() {
			
   			@Override
			public void onClick(View arg0) {
				// Routes through the activity, so this button behaves like the system back key.
				mainActivity.onBackPressed();
			}
		});
   		
   		// From Honeycomb, the thread pool keeps this fetch from waiting behind other AsyncTasks.
   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    // will run concurrently
			new GetExhibitionContent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			// will run sequentially
			new GetExhibitionContent().execute();
		}
	   	
        return view;
  	}

 	
 	class GetExhibitionContent extends AsyncTask<Void,Void,Void>{
 		JSONArray jsonArrayResult;
		@Override
		protected Void doInBackground(Void... unused) {
			MyHttpClient myHttpClient = MyHttpClient.getInstance();
			jsonArrayResult = myHttpClient.getExhibition();
			
			return null;
		}

		@Override
	 	protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// These checks only log; the steps below run either way.
			if (jsonArrayResult == null) Log.e("Info","jsonArrayResult is null !!!!!!!!!!");
			JSONObject exhibitionInfo = AppManager.getJsonObject(jsonArrayResult, 0);
			
			if (webView_exhibition == null) Log.e("Info","webView_exhibition is nulllllllllllllll");
			if (exhibitionInfo == null) Log.e("Info","exhibitionInfo is nulll");
			
			// The base URL lets relative links and image paths inside the fetched HTML resolve
			// against the site.
			webView_exhibition.loadDataWithBaseURL("http://heritage-site.example/", AppManager.getJsonString(exhibitionInfo, "src"), "text/html", "UTF-8", "");
			viewLoader.setVisibility(View.GONE);
	 	}
 	}   	   	
}
