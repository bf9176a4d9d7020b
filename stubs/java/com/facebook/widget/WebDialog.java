// Stand-in for the Facebook SDK 3's WebDialog (a sign-in service; see README.md): the feed dialog
// is a plain dialog that shows the post's name and link.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.Session;

public class WebDialog extends Dialog {

	WebDialog(Context context, Bundle params) {
		super(context);
		setTitle(params.getString("name"));
		TextView link = new TextView(context);
		link.setText(params.getString("link"));
		link.setPadding(24, 24, 24, 24);
		setContentView(link);
	}

	public static class FeedDialogBuilder {

		private final Context context;
		private final Bundle params;

		/**
		 * The session is ignored; the SDK's builder loads the feed page with it.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public WebDialog build() {
			return new WebDialog(context, params);
		}
	}
}
