/*
 * Drives the Home tab: the cover HTML and logo from index.json, the list of cover events, the
 * tiles and donate image that push pages onto full_screen, and the subscribe form.
 * openPageAndGoBack checks each page opened from home and also proves that back leaves no page and
 * an empty page list.
 */
package org.lanbebex.armgen100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.lanbebex.armgen100.imageloader.ImageLoader;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class HomeTest extends AppTestBase {

	private static final int HOME = android.R.id.tabcontent;

	@Test
	public void homeShowsCoverLogoAndAtMostThreeCoverEvents() throws Exception {
		Files.copy(new File("stubs/site/images/logo.png").toPath(), new File(content, "logo.png").toPath());
		// Four of the five events have cover "y"; event 2 is left out.
		news(event(1, 5, 0, 0, "y"), event(2, 6, 0, 0, "n"), event(3, 7, 0, 0, "y"), event(4, 8, 0, 0, "y"), event(5, 9, 0, 0, "y"));
		start();

		assertEquals("<b>cover</b>", html(HOME, R.id.home_webview));
		assertEquals("ARMENIAN GENOCIDE", activity.tabTitle.getText().toString());
		assertEquals(View.VISIBLE, activity.img_100.getVisibility());

		ListView list = find(HOME, R.id.events_list);
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("y", ((org.json.JSONObject) list.getAdapter().getItem(i)).getString("cover"));
		}
		View row = list.getAdapter().getView(0, null, list);
		row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// All four cover events stay in the adapter, but the list is sized to three rows, so only
		// three show at once.
		assertEquals(3 * row.getMeasuredHeight(), list.getLayoutParams().height);

		// getFile names the cache file by path alone, so the server's logo url finds the file the
		// app cached for index.json's /logo.png.
		final File logo = new ImageLoader().getFile(site.url() + "logo.png");
		final ImageView logoView = find(HOME, R.id.logo_from_web);
		waitFor("the logo", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return logo.isFile() && logoView.getDrawable() != null;
			}
		});
	}

	@Test
	public void tappingAHomeEventOpensItsPageAlsoWhileANewHomeReloads() throws Exception {
		news(event(1, 5, 0, 0, "y"), event(2, 6, 0, 0, "y"));
		start();
		ListView list = find(HOME, R.id.events_list);
		list.performItemClick(null, 1, 0);
		waitLoaded(R.id.full_screen);
		assertEquals(View.VISIBLE, activity.fullScreen.getVisibility());
		assertEquals("Event 2", ((TextView) find(R.id.full_screen, R.id.event_title)).getText().toString());

		// a new home shows the events loaded before; its own download is held until after the tap
		final List<Runnable> held = new ArrayList<Runnable>();
		// Tasks handed to AsyncTask are collected instead of run, so the second activity's
		// download stays pending.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				held.add(task);
			}
		});
		// With that download held, tapping row 0 can only work from the event list AppManager kept
		// from the first start.
		activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		((ListView) find(HOME, R.id.events_list)).performItemClick(null, 0, 0);
		// The default executor comes back before the held tasks run on the real pool, so later
		// AsyncTasks behave normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable task : held) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		}
		waitLoaded(R.id.full_screen);
		assertEquals("Event 1", ((TextView) find(R.id.full_screen, R.id.event_title)).getText().toString());
	}

	/** Opens the page with the trigger, checks its HTML, then goes back with its back button. */
	void openPageAndGoBack(View trigger, int webViewId, String html) throws Exception {
		click(trigger);
		waitLoaded(R.id.full_screen);
		assertEquals(html, html(R.id.full_screen, webViewId));
		assertEquals(1, activity.fragmentsList.size());
		click(find(R.id.full_screen, R.id.btn_back));
		assertTrue(activity.fragmentsList.isEmpty());
		assertEquals(null, page(R.id.full_screen));
	}

	@Test
	public void exhibitionTileOpensItsPage() throws Exception {
		start();
		openPageAndGoBack(find(HOME, R.id.exhibition), R.id.webView_exhibition, "<p>exhibition page</p>");
	}

	@Test
	public void contestsTileOpensItsPage() throws Exception {
		start();
		openPageAndGoBack(find(HOME, R.id.contests), R.id.webView_contests, "<p>contest page</p>");
	}

	@Test
	public void donateImageOpensDonatePageFromHomeAndEvents() throws Exception {
		start();
		// firstImage opens the donate page whichever tab is current.
		openPageAndGoBack(activity.firstImage, R.id.webView_donate, "<p>donate page</p>");
		selectTab(3);
		openPageAndGoBack(activity.firstImage, R.id.webView_donate, "<p>donate page</p>");
	}

	@Test
	public void subscribePostsOnlyAValidEmail() throws Exception {
		start();
		EditText email = find(HOME, R.id.edtxt_email);
		// An address with no domain draws the Warning alert and nothing is posted.
		email.setText("ann@");
		click(find(HOME, R.id.img_subscribe));
		assertEquals("Warning!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		email.setText("ann@example.com");
		click(find(HOME, R.id.img_subscribe));
		waitFor("the subscription", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return site.subscriptions.size() > 0;
			}
		});
		// The server records each subscribed address, so a single entry shows only the valid one
		// was posted.
		assertEquals(Arrays.asList("ann@example.com"), site.subscriptions);
	}
}
