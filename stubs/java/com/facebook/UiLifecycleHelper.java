// Stand-in for the Facebook SDK 3's UiLifecycleHelper (a sign-in service; see README.md): keeps the
// pending share call through the lifecycle and reports its result to the callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private static final String PENDING = "com.facebook.UiLifecycleHelper.pendingRequestCode";

	private FacebookDialog.PendingCall pendingCall;

	/**
	 * Both arguments are ignored, and onResume, onPause and onDestroy do nothing; the SDK's helper
	 * keeps the activity and reports session changes to the callback.
	 */
	public UiLifecycleHelper(Activity activity, Object statusCallback) {
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(PENDING)) {
			pendingCall = new FacebookDialog.PendingCall(savedInstanceState.getInt(PENDING));
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		pendingCall = call;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call == null || call.getRequestCode() != requestCode) {
			return;
		}
		pendingCall = null;
		Bundle extras = data == null ? new Bundle() : data.getExtras();
		if (resultCode == Activity.RESULT_OK) {
			callback.onComplete(call, extras);
		} else {
			callback.onError(call, new Exception("Share ended with result " + resultCode), extras);
		}
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
		if (pendingCall != null) {
			outState.putInt(PENDING, pendingCall.getRequestCode());
		}
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
