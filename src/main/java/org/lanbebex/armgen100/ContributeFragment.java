/*
 * Shows a contribution page with a form. A WebView gets HTML and a tab title fetched by
 * GetContributeContent. Five required text fields and a free-text description feed SendInfo when
 * the send button is tapped. The send click copies the trimmed inputs into the fragment's String
 * fields, which SendInfo then reads on its background thread, so those fields are the state passed
 * between them. The description field gets touch, editor and key listeners so it scrolls inside
 * its parent, closes the keyboard on Done and takes no line breaks.
 */
package org.lanbebex.armgen100;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanbebex.armgen100.customclasses.MyHttpClient;

public class ContributeFragment extends Fragment {
	
	EditText edtxt_first_name;
	EditText edtxt_last_name;
	EditText edtxt_city;
	EditText edtxt_contact_number;
	EditText edtxt_email;
	EditText how_contribute;
	
	ImageButton send;
	WebView webViewContribute;
	View viewLoader;
	MainActivity mainActivity;
	
	
	/**
	 * Trimmed copies of the inputs, written by the send click and read by SendInfo.
	 */
	String firstName, lastName, city, contactNumber, email, howContribute;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_contribute, null);
		
		mainActivity = (MainActivity) getActivity();
		
		webViewContribute = (WebView) view.findViewById(R.id.webView_contribute);
		webViewContribute.setHorizontalScrollBarEnabled(false);
    	WebSettings websettings = webViewContribute.getSettings();
    	websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    	
		viewLoader = view.findViewById(R.id.loadingView);
		viewLoader.setVisibility(View.VISIBLE);
		
		
		how_contribute = (EditText) view.findViewById(R.id.edtxt_way_of_contribute);
		// Shows up to four wrapped lines; longer text scrolls vertically inside the field.
		how_contribute.setMaxLines(4);
		how_contribute.setHorizontallyScrolling(false);
		how_contribute.setVerticalScrollBarEnabled(true);
		how_contribute.setOnTouchListener(new View.OnTouchListener() {
		     @Override
		     public boolean onTouch(View v, MotionEvent event) {
		         if (v.getId() == R.id.edtxt_way_of_contribute) {
		             // While a finger is down, the parent may not intercept the gesture, so drags
		             // scroll the field's text rather than the parent. Lifting the finger gives
		             // interception back. Returning false leaves the touch to the field's normal
		             // handling.
		             v.getParent().requestDisallowInterceptTouchEvent(true);
		             switch (event.getAction() & MotionEvent.ACTION_MASK){
		             case MotionEvent.ACTION_UP:
		                 v.getParent().requestDisallowInterceptTouchEvent(false);
		                 break;
		             }
		         }
		         return false;
		     }
		});
		how_contribute.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On Done the field loses focus and the soft keyboard is hidden. Returning false
				// still lets the default action run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					how_contribute.clearFocus();
					InputMethodManager in = (InputMethodManager) getActivity()
						   .getSystemService(Context.INPUT_METHOD_SERVICE);

					in.hideSoftInputFromWindow(how_contribute.getWindowToken(), 0);
				}
				return false;
			}
			});
		how_contribute.setOnKeyListener(new View.OnKeyListener() {
			      
			// Consuming the Enter key-down keeps a newline from being inserted, so the description
			// has no line breaks even though it shows several lines.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                (keyCode == KeyEvent.KEYCODE_ENTER)) {
	              //do nothing
	              return true;
	            }
	            return false;
			}
		});
		
		
		edtxt_first_name = (EditText) view.findViewById(R.id.edtxt_first_name);
		edtxt_last_name = (EditText) view.findViewById(R.id.edtxt_last_name);
		edtxt_city = (EditText) view.findViewById(R.id.edtxt_city);
		edtxt_contact_number = (EditText) view.findViewById(R.id.edtxt_contact_number);
		edtxt_email = (EditText) view.findViewById(R.id.edtxt_email);
		
		send = (ImageButton) view.findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				firstName = edtxt_first_name.getText().toString().trim();
				lastName = edtxt_last_name.getText().toString().trim();
				city = edtxt_city.getText().toString().trim();
				contactNumber = edtxt_contact_number.getText().toString().trim();
				email = edtxt_email.getText().toString().trim();
				howContribute = how_contribute.getText().toString().trim();
				
				// The description is optional; every other field must be non-empty after trimming.
				// A first name of only spaces trims to "", counts as missing and gets the alert
				// instead of a send.
				if (!firstName.isEmpty() && !lastName.isEmpty() && !city.isEmpty() && !contactNumber.isEmpty() && !email.isEmpty()){
					// Same version split as the page fetch below: the pool executor where it is
					// available.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
						new SendInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				 	else {
				 		new SendInfo().execute();
				 	}
				}
				
				else
					AppManager.getInstanse().showAlert(
			   			getActivity(), 
			   			"Warning!", 
			   			"Your information is incomplete");
				
			}
		});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			new GetContributeContent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	 	}
	 	
	 	else {
	 		new GetContributeContent().execute();
	 	}
		
		return view;
	}
	
	class GetContributeContent extends AsyncTask<Void, Void, Void> {
		JSONArray jsonArrayResult;
		
		@Override
		protected Void doInBackground(Void... params) {
	 		
			MyHttpClient myHttpClient = MyHttpClient.getInstance();
		    jsonArrayResult = myHttpClient.getContribute();
	    	
	    	return null;
	   	}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Returns early when the fragment's views are gone, since there is nothing left to
			// update.
			if (getView() == null) {
				return;
			}
        	
			JSONObject contributeInfo = AppManager.getJsonObject(jsonArrayResult, 0);
			
			// Renames the activity's tab from the fetched "title".
			mainActivity.tabTitle.setText(AppManager.getJsonString(contributeInfo, "title"));
			
			webViewContribute.loadDataWithBaseURL("http://site.example/", 
					AppManager.getJsonString(contributeInfo, "src"), "text/html", "UTF-8", "");
			
			viewLoader.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * The reply is not read; only a failure to send shows an alert.
	 */
	class SendInfo extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
	 		MyHttpClient myHttpClient = MyHttpClient.getInstance();
	    	// Runs off the UI thread with the values the click stored just before starting the
	    	// task.
	    	return myHttpClient.sendInfo(firstName, lastName, city, contactNumber, email, howContribute);
	   	}

		@Override
		protected void onPostExecute(Boolean sent) {
			// isAdded() is false once the activity is gone, and then no alert can show.
			if (!sent && isAdded()) {
				AppManager.getInstanse().showAlert(getActivity(), "Warning!", "Your information was not sent");
			}
		}
	}
	

	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard for the description field when the fragment pauses, so it does
		// not stay open over the next screen.
		AppManager.getInstanse().hideKeyboard(how_contribute);
	}
}
