/*
 * Builds a tweet link from the static text and link, each added as an encoded query parameter,
 * opens it with ACTION_VIEW and finishes at once, so nothing of it stays on the back stack. The
 * statics must be set before the activity starts, because onCreate reads them.
 */
package org.lanbebex.armgen100.customclasses;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands the event's tweet, its text and link, to Twitter's web intent, then finishes.
 * EventDetailFragment sets the static fields before starting it.
 */
public class TwitterActivity extends Activity {

	public static String eventLink;
	public static String tweetText;
	public static String imgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri tweet = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
				.appendQueryParameter("text", tweetText)
				.appendQueryParameter("url", eventLink)
				.build();
		startActivity(new Intent(Intent.ACTION_VIEW, tweet));
		finish();
	}
}
