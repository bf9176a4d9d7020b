/*
 * Drives the Events tab and the event page opened over it: the list ordered with section headers,
 * the near-me map and list, the detail page with its map, and each share button. Events come from
 * the news.json a test writes before start. List row indexes count the header rows, so row 1 is
 * the first upcoming event. GoogleMap keeps the markers and camera the app set, and the tests read
 * them back; shares are checked through the intents Robolectric records instead of being started.
 */
package org.lanbebex.armgen100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.lanbebex.armgen100.customclasses.TwitterActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class EventsTest extends AppTestBase {

	private static final int EVENTS = android.R.id.tabcontent;
	private static final String LINK = "http://events-portal.example/events/1/";

	/**
	 * The map fragment is looked up by id in the activity's fragment manager, so it exists only
	 * while its page is shown.
	 */
	GoogleMap map(int id) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
	}

	String text(int containerId, int id) {
		return ((TextView) find(containerId, id)).getText().toString();
	}

	/** Opens the Events tab and the event at the given row of its list. */
	void openEvent(int row) throws Exception {
		start();
		selectTab(3);
		((ListView) find(EVENTS, R.id.event_listview)).performItemClick(null, row, 0);
		waitLoaded(R.id.full_screen);
	}

	@Test
	public void eventsListSortsUpcomingByEndKeepsThoseEndingTogetherAndPutsThePastBelow() throws Exception {
		// Event 1 ended 48 hours ago, event 2 ends in 72 hours, and events 3 and 4 end in 24
		// hours, with 4 copying 3's date and end time so that the two tie to the minute.
		JSONObject third = event(3, 24, 0, 0, "n");
		news(event(1, -48, 0, 0, "n"), event(2, 72, 0, 0, "n"), third,
				event(4, 24, 0, 0, "n").put("date", third.get("date")).put("time_end", third.get("time_end")));
		start();
		selectTab(3);
		assertEquals("EVENTS", activity.tabTitle.getText().toString());
		ListView list = find(EVENTS, R.id.event_listview);
		// -1 marks the two header rows, which carry no id. The tied events keep their news.json
		// order, 3 then 4, and the past event comes after the Past events header.
		int[] ids = {-1, 3, 4, 2, -1, 1};
		assertEquals(ids.length, list.getAdapter().getCount());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], ((JSONObject) list.getAdapter().getItem(i)).optInt("id", -1));
		}
		assertEquals("Upcoming events", ((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.event_item)).getChildAt(0)).getText().toString());
		assertEquals("Past events", ((TextView) ((ViewGroup) list.getAdapter().getView(4, null, list).findViewById(R.id.event_item)).getChildAt(0)).getText().toString());

		// Tapping either header opens no page, so the page list stays empty; row 5 is event 1
		// under the past header.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 4, 0);
		assertTrue(activity.fragmentsList.isEmpty());
		list.performItemClick(null, 5, 0);
		waitLoaded(R.id.full_screen);
		assertEquals("Event 1", text(R.id.full_screen, R.id.event_title));
	}

	@Test
	public void nearMeListsOnlyEventsWithinFiftyMiles() throws Exception {
		// 0.5 degrees of latitude is about 35 miles, 1 degree about 69
		news(event(1, 24, 40.5, 44, "n"), event(2, 24, 41, 44, "n"), event(3, 24, 40.2, 44, "n"));
		// Against this position, event 1 at 0.5 degrees is about 35 miles away and event 3 at 0.2
		// is about 14, both inside fifty, while event 2 at about 69 is left out.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40);
		here.setLongitude(44);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		start();
		selectTab(3);
		assertEquals(View.VISIBLE, find(EVENTS, R.id.address_icon).getVisibility());
		click(find(EVENTS, R.id.btn_near_me));
		waitLoaded(EVENTS);

		GoogleMap map = map(R.id.mapEvents);
		// Markers keep news.json order and carry the event id as their snippet; the camera centres
		// on the user, not on an event.
		assertEquals(2, map.markers.size());
		assertEquals("1", map.markers.get(0).snippet);
		assertEquals("3", map.markers.get(1).snippet);
		assertEquals(40, map.camera.target.latitude, 1e-9);
		ListView near = find(EVENTS, R.id.near_events_listview);
		assertEquals(2, near.getAdapter().getCount());
		// The near list has no header rows, so row 1 is event 3, the second event in range.
		near.performItemClick(null, 1, 0);
		waitLoaded(R.id.full_screen);
		assertEquals("Event 3", text(R.id.full_screen, R.id.event_title));

		// leaving the Events tab stops the location updates it asked for
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		click(find(R.id.full_screen, R.id.btn_back));
		selectTab(0);
		// Leaving the event page and then the Events tab removes the one location listener the tab
		// registered.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void eventDetailShowsTheEventAndItsMapThenGoesBack() throws Exception {
		news(event(1, 24, 40.5, 44.25, "n"));
		openEvent(1);
		assertEquals("Event 1", text(R.id.full_screen, R.id.event_title));
		assertEquals("Place 1", text(R.id.full_screen, R.id.txt_location));
		// The date is shown as it is stored in the loaded event, and the time as start, a dash,
		// then end.
		assertEquals(AppManager.getInstanse().eventsList.getJSONObject(0).getString("date"), text(R.id.full_screen, R.id.txt_date));
		assertTrue(text(R.id.full_screen, R.id.txt_time).startsWith("00:00-"));
		assertEquals("<p>About event 1</p>", html(R.id.full_screen, R.id.webView_eventDetailBrief));
		GoogleMap map = map(R.id.mapDetailEvents);
		assertEquals(1, map.markers.size());
		assertEquals(44.25, map.markers.get(0).position.longitude, 1e-9);
		assertEquals(40.5, map.camera.target.latitude, 1e-9);

		click(find(R.id.full_screen, R.id.btn_back));
		// Back removes the event page and, with it, its nested map fragment.
		assertTrue(activity.fragmentsList.isEmpty());
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.mapDetailEvents));
	}

	@Test
	public void eventPageOverTheEventsTabOutlivesAConfigurationChange() throws Exception {
		news(event(1, 24, 40.5, 44.25, "n"));
		openEvent(1);
		// as a configuration change does: the state is saved, then the views are destroyed
		controller.recreate();
		activity = controller.get();
		assertEquals(5, ((android.widget.TabWidget) activity.findViewById(android.R.id.tabs)).getTabCount());
	}

	@Test
	public void eventWithoutCoordinatesGetsNoMarkerAndNoCameraMove() throws Exception {
		// Empty strings in place of numbers count as no coordinates.
		news(event(1, 24, 0, 0, "n").put("latitude", "").put("longitude", ""));
		openEvent(1);
		GoogleMap map = map(R.id.mapDetailEvents);
		assertEquals(0, map.markers.size());
		assertNull(map.camera);
	}

	@Test
	public void facebookShareUsesTheAppOrElseTheFeedDialog() throws Exception {
		news(event(1, 24, 0, 0, "n"));
		openEvent(1);
		// Without the Facebook app installed, the share falls back to a feed WebDialog whose
		// content shows the event link.
		click(find(R.id.full_screen, R.id.img_fb));
		WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(feed.isShowing());
		assertEquals("EventsPortal", shadowOf(feed).getTitle().toString());
		assertEquals(LINK, ((TextView) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

		// Once a package with Facebook's package name is installed, the same button starts that
		// app for a result, with the link and title as extras.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = FacebookDialog.PACKAGE;
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		click(find(R.id.full_screen, R.id.img_fb));
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FacebookDialog.PACKAGE, share.getPackage());
		assertEquals(LINK, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Event 1", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void twitterShareTweetsTitleAndLink() throws Exception {
		news(event(1, 24, 0, 0, "n"));
		openEvent(1);
		// The click sets TwitterActivity's static fields and starts it; building the activity
		// afterwards runs onCreate, which reads them.
		click(find(R.id.full_screen, R.id.img_twitter));
		assertEquals(TwitterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class).create().get();
		Intent tweet = shadowOf(twitter).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertEquals("Event 1", tweet.getData().getQueryParameter("text"));
		assertEquals(LINK, tweet.getData().getQueryParameter("url"));
		assertTrue(twitter.isFinishing());
	}

	// the host's legacy graphics can't decode a picture from a file, as the media store does
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void googlePlusSharesTheLoadedPictureOrTitleAndLinkOrWarnsWithoutTheApp() throws Exception {
		// Only event 1 has a picture on the site; event 2's image is missing, which sends its
		// share down the text-only branch.
		Files.copy(new File("stubs/site/images/event1.png").toPath(), new File(content, "e1.png").toPath());
		news(event(1, 24, 0, 0, "n"), event(2, 48, 0, 0, "n"));
		openEvent(1);
		final ImageView picture = find(R.id.full_screen, R.id.img_event);
		// The picture is shared only once it has loaded into the view, so the test waits for the
		// decoded bitmap first.
		waitFor("the picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160;
			}
		});
		click(find(R.id.full_screen, R.id.img_googl));
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PlusShare.PACKAGE, share.getPackage());
		assertEquals("image/jpeg", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Event 1 " + LINK, share.getStringExtra(Intent.EXTRA_TEXT));

		// Back returns to the events list, where row 2 is event 2, below the header and event 1.
		click(find(R.id.full_screen, R.id.btn_back));
		((ListView) find(EVENTS, R.id.event_listview)).performItemClick(null, 2, 0);
		waitLoaded(R.id.full_screen);
		click(find(R.id.full_screen, R.id.img_googl));
		share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("text/plain", share.getType());
		assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Event 2 http://events-portal.example/events/2/", share.getStringExtra(Intent.EXTRA_TEXT));

		// With checkActivities on, starting an activity that nothing resolves throws, and the page
		// answers with the warning alert.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(find(R.id.full_screen, R.id.img_googl));
		assertEquals("You haven't installed Google+ on your device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
