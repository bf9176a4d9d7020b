/*
 * Covers what MainActivity does across tabs: the action bar and five labelled tabs, the offline
 * warning, the About and History pages, the Contribute form's checks and post, the Done key, and
 * back over a stack of pages. tabShowsTitleAndPage compares against the content makeContent wrote,
 * whose titles are upper-case names.
 */
package org.lanbebex.armgen100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import site.SiteServer;

public class TabsTest extends AppTestBase {

	private static final int TAB_CONTENT = android.R.id.tabcontent;

	@Test
	public void startShowsActionBarAndFiveTabs() throws Exception {
		start();
		assertEquals(View.VISIBLE, activity.actionBar.getVisibility());
		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		String[] labels = {"Home", "About", "History", "Events", "Contribute"};
		assertEquals(labels.length, tabs.getTabCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.txtIndicator)).getText().toString());
		}
		// A normal start shows no alert at all.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offlineStartWarnsAndStillAddsTabs() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, AppManager.isOnline reports false at start.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No Internet connection!", shadowOf(dialog).getTitle().toString());
		// The warning does not stop the tabs from being added.
		assertEquals(5, ((TabWidget) activity.findViewById(android.R.id.tabs)).getTabCount());
	}

	/** Starts, selects the tab and checks the title and HTML of the page named. */
	void tabShowsTitleAndPage(int tab, String name, int webViewId) throws Exception {
		start();
		selectTab(tab);
		assertEquals(name.toUpperCase(), activity.tabTitle.getText().toString());
		assertEquals("<p>" + name + " page</p>", html(TAB_CONTENT, webViewId));
	}

	@Test
	public void aboutTabShowsItsTitleAndPage() throws Exception {
		tabShowsTitleAndPage(1, "about", R.id.webView_about);
	}

	@Test
	public void historyTabShowsItsTitleAndPage() throws Exception {
		tabShowsTitleAndPage(2, "history", R.id.webView_history);
	}

	@Test
	public void contributeSendsTheFormOnlyWhenCompleteAndWarnsWhenNotSent() throws Exception {
		tabShowsTitleAndPage(4, "contribute", R.id.webView_contribute);

		int[] fields = {R.id.edtxt_first_name, R.id.edtxt_last_name, R.id.edtxt_city, R.id.edtxt_contact_number, R.id.edtxt_email, R.id.edtxt_way_of_contribute};
		// The non-Latin city and message check that the text arrives unchanged through the post.
		String[] values = {"Ann", "Lee", "Երևան", "555", "ann@example.com", "Լուսանկարներ"};
		// The city is set to a single space, so the form must treat blank text as missing.
		for (int i = 0; i < fields.length; i++) {
			((EditText) find(TAB_CONTENT, fields[i])).setText(i == 2 ? " " : values[i]);
		}
		click(find(TAB_CONTENT, R.id.send));
		// The blank city blocks the post, which is why contributions later holds exactly one
		// entry.
		assertEquals("Your information is incomplete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) find(TAB_CONTENT, R.id.edtxt_city)).setText(values[2]);
		click(find(TAB_CONTENT, R.id.send));
		waitFor("the contribution", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return site.contributions.size() > 0;
			}
		});
		// The server's field names differ from the form's: the contact number goes as contact_name
		// and the way of contributing as message, next to act set to 1.
		Map<String, String> posted = site.contributions.get(0);
		assertEquals(1, site.contributions.size());
		assertEquals("1", posted.get("act"));
		String[] names = {"first_name", "last_name", "city", "contact_name", "email", "message"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(values[i], posted.get(names[i]));
		}

		// The port is kept so the server can come back at the same address, because serve writes
		// the system properties only when it first creates the server.
		int port = new java.net.URL(site.url()).getPort();
		site.stop();
		try {
			// With the server stopped the post fails; the test polls because the not-sent alert
			// appears only after the failed request.
			click(find(TAB_CONTENT, R.id.send));
			waitFor("the alert", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
					return "Your information was not sent".equals(String.valueOf(shadowOf(alert).getMessage()));
				}
			});
		} finally {
			site = new SiteServer(content, port);
		}
	}

	@Test
	public void doneHidesTheKeyboard() throws Exception {
		start();
		selectTab(4);
		EditText how = find(TAB_CONTENT, R.id.edtxt_way_of_contribute);
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		how.requestFocus();
		keyboard.showSoftInput(how, 0);
		// Done on the last field both clears its focus and hides the soft keyboard.
		how.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(how.isFocused());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void backPopsTheLastPageAndKeepsTheListInStep() throws Exception {
		start();
		click(activity.firstImage);
		waitLoaded(R.id.full_screen);
		click(find(TAB_CONTENT, R.id.exhibition));
		waitLoaded(R.id.full_screen);
		assertEquals(2, activity.fragmentsList.size());

		// Back removes only the newest page, and the page list drops it too, leaving the donate
		// page.
		activity.onBackPressed();
		assertEquals(1, activity.fragmentsList.size());
		assertTrue(activity.fragmentsList.get(0) instanceof DonateFragment);
		click(find(R.id.full_screen, R.id.btn_back));
		assertTrue(activity.fragmentsList.isEmpty());
		// The page's own back button empties both the list and the full_screen container.
		assertEquals(0, ((android.view.ViewGroup) activity.fullScreen).getChildCount());
	}
}
