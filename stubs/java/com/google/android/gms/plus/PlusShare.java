// Stand-in for Google+'s PlusShare (a sign-in service; see README.md): builds an ACTION_SEND
// intent for the Google+ app with the type, text, content url and stream given.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

	public static final String PACKAGE = "com.google.android.apps.plus";

	public static class Builder {

		private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE);
		private String text = "";
		private Uri contentUrl;

		public Builder(Context context) {
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(String text) {
			this.text = text;
			return this;
		}

		public Builder setStream(Uri stream) {
			intent.putExtra(Intent.EXTRA_STREAM, stream);
			return this;
		}

		/**
		 * The library sends the url as its own extra rather than in the text.
		 */
		public Builder setContentUrl(Uri url) {
			contentUrl = url;
			return this;
		}

		/** The text and the content url go together as the text of the post. */
		public Intent getIntent() {
			return intent.putExtra(Intent.EXTRA_TEXT, contentUrl == null ? text : text + " " + contentUrl);
		}
	}
}
