/*
 * Keeps one shared AppManager for the process. It holds the loaded home JSON and two event lists,
 * the screen size and the last Context handed to it, along with static JSON readers that turn a
 * null object or a missing key into a fixed default. getInstanse(Context) must run before
 * isOnline, which reads that Context, and before anything else that reaches the cache directory
 * through it. The readers let callers chain lookups without null checks:
 * getJsonString(getJsonObject(null, 0), "title") gives "" instead of throwing.
 */
package org.lanbebex.armgen100;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanbebex.armgen100.customclasses.MyHttpClient;

/**
 * The app's singleton: data that MyHttpClient loads and the fragments read, the screen size, and
 * small helpers for JSON, alerts, the keyboard and fragments.
 */
public class AppManager {

	/**
	 * Created on the first request and kept for the life of the process, so the data fields
	 * outlive every activity; AppTestBase clears them by hand between tests.
	 */
	private static AppManager instance = null;

	public Context context;

	public JSONObject homeWebViewJS;
	public JSONArray eventsList;
	public JSONArray eventsListForHomePage;

	public int screenWidth;
	public int screenHeight;

	/**
	 * Replaces the stored Context on every call, so isOnline and the image cache use whichever
	 * Context was passed last.
	 */
	public static AppManager getInstanse(Context context) {
		getInstanse().context = context;
		return instance;
	}

	public static AppManager getInstanse() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public static JSONObject getJsonObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	/** Never null: a missing value gives "". */
	public static String getJsonString(JSONObject object, String name) {
		return object == null ? "" : object.optString(name, "");
	}

	/** -1 marks a missing value. */
	public static int getJsonInt(JSONObject object, String name) {
		return object == null ? -1 : object.optInt(name, -1);
	}

	/** -1 marks a missing value. */
	public static double getJsonDouble(JSONObject object, String name) {
		return object == null ? -1 : object.optDouble(name, -1);
	}

	public void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}

	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Gives false both when there is no active network and when one exists but is not connected.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Adds the page to the container on the back stack, so that back pops it. */
	public void openFragment(FragmentActivity activity, Fragment fragment, int containerId) {
		activity.getSupportFragmentManager().beginTransaction()
		.add(containerId, fragment)
		.addToBackStack(null)
		.commit();
	}

	/** The site address without its last slash, followed by the path. */
	public String getUrlForEvent_Image_Thumbnail(String path) {
		// The last character of baseUrl is dropped whatever it is, so a base ending in a slash and
		// a path starting with one join with a single slash between them.
		String site = MyHttpClient.baseUrl;
		return site.substring(0, site.length() - 1) + path;
	}
}
