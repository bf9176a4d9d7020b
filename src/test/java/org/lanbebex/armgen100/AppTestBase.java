/*
 * Shared setup for the Robolectric tests. Before each test a fresh temporary folder gets a JSON
 * page for each section, an index and an empty news list, and serve points the single SiteServer
 * at it. A test then rewrites news.json, calls start to build MainActivity and wait for the first
 * tab, and drives the app with selectTab, click, find and html, which all read the page added last
 * to a container. Work the app posts to the main looper runs only when a helper idles it, so every
 * wait goes through waitFor.
 */
package org.lanbebex.armgen100;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import site.SiteServer;

/**
 * Starts the site stand-in on loopback, points the app at it and helps drive MainActivity as a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so one server serves every test in the run; only its folder and its recorded posts
	 * change between tests.
	 */
	static SiteServer site;
	protected File content;
	protected MainActivity activity;
	protected ActivityController<MainActivity> controller;

	/** Serves folder; the first call starts the stand-in and points the app's settings at it. */
	static void serve(File folder) throws IOException {
		if (site == null) {
			site = new SiteServer(folder, 0);
			System.setProperty("site.url", site.url());
			System.setProperty("subscribe.url", site.url() + "subscribe/post?u=1&id=2");
		}
		site.folder = folder;
		site.contributions.clear();
		site.subscriptions.clear();
		// The AppManager singleton outlives each test, so its data is cleared here to make the
		// next start load from the new folder.
		AppManager.getInstanse().eventsList = null;
		AppManager.getInstanse().eventsListForHomePage = null;
		AppManager.getInstanse().homeWebViewJS = null;
	}

	/** Content every test starts from: each page, the index and no news. */
	@Before
	public void makeContent() throws Exception {
		content = Files.createTempDirectory("site").toFile();
		new File(content, "pages").mkdir();
		for (String name : new String[] {"home", "about", "history", "events", "contribute", "donate", "contest", "exhibition"}) {
			// Each title is the name in upper case, which the tab tests compare with the action
			// bar title.
			write("pages/" + name + ".json", new JSONArray().put(new JSONObject().put("title", name.toUpperCase()).put("src", "<p>" + name + " page</p>")));
		}
		write("index.json", new JSONObject().put("img", "/logo.png").put("covertxt", "<b>cover</b>"));
		news();
		serve(content);
	}

	void write(String name, Object json) throws IOException {
		Files.write(new File(content, name).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	void news(JSONObject... events) throws IOException {
		write("news.json", new JSONArray(java.util.Arrays.asList(events)));
	}

	/** An event ending the given number of hours from now, at the given place. */
	static JSONObject event(int id, double hoursFromNow, double latitude, double longitude, String cover) throws Exception {
		// Example: -48 gives an end two days ago, which makes a past event, and 24 gives one
		// tomorrow at the current clock time; only date and time_end carry the end.
		Date end = new Date(System.currentTimeMillis() + (long) (hoursFromNow * 3600000));
		return new JSONObject().put("id", id).put("title", "Event " + id).put("destination", "Place " + id)
				.put("date", new SimpleDateFormat("MM.dd.yyyy").format(end)).put("time_start", "00:00")
				.put("time_end", new SimpleDateFormat("HH:mm").format(end)).put("image", "/e" + id + ".png")
				.put("image_thumbnail", "").put("page_url", "/events/" + id + "/")
				.put("description", "<p>About event " + id + "</p>").put("latitude", latitude)
				.put("longitude", longitude).put("cover", cover);
	}

	void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		activity = controller.get();
		waitLoaded(android.R.id.tabcontent);
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs whatever background work has posted to the main thread, such as
			// downloaded pictures or loaded data, before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** The page shown last in the container: the current tab's, or the newest page over the tabs. */
	View page(int containerId) {
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		// A page pushed onto a container is added after the others, so the last child is the
		// newest one.
		return container.getChildCount() == 0 ? null : container.getChildAt(container.getChildCount() - 1);
	}

	void waitLoaded(final int containerId) throws Exception {
		waitFor("the page to load", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View page = page(containerId);
				// A page counts as loaded once its loadingView is GONE; every page waited on this
				// way must have a view with that id.
				return page != null && page.findViewById(R.id.loadingView).getVisibility() == View.GONE;
			}
		});
	}

	@SuppressWarnings("unchecked")
	<T extends View> T find(int containerId, int id) {
		return (T) page(containerId).findViewById(id);
	}

	/** The HTML last loaded into the web view of the page shown in the container. */
	String html(int containerId, int webViewId) {
		return shadowOf((WebView) find(containerId, webViewId)).getLastLoadDataWithBaseURL().data;
	}

	void selectTab(int index) throws Exception {
		((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		waitLoaded(android.R.id.tabcontent);
	}

	void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
