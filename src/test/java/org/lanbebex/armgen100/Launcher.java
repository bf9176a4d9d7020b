/*
 * Walks MainActivity through its tabs against the sample site and records what each one shows. The
 * work is written as a test so that the Robolectric runner and AppTestBase's helpers can drive it.
 * With the configured qualifiers the window is 360 by 640 dp at xhdpi, so each saved picture is
 * 720 by 1280 pixels.
 */
package org.lanbebex.armgen100;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.os.Looper;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: serves the sample content in stubs/site, sets MainActivity going, shows each tab in
 * turn, prints its title and writes a picture of the screen to target/screens/<tab>.png. Run it
 * with the command in README.md; the plain test command leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher extends AppTestBase {

	/**
	 * Left empty so that no temporary folder is made; run serves stubs/site itself.
	 */
	@Override
	public void makeContent() {
	}

	@Test
	public void run() throws Exception {
		serve(new File("stubs/site"));
		start();
		File screens = new File("target/screens");
		screens.mkdirs();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		// Robolectric draws no web page, so the HTML each tab's web view got is printed instead
		int[] webViews = {R.id.home_webview, R.id.webView_about, R.id.webView_history, 0, R.id.webView_contribute};
		for (int i = 0; i < 5; i++) {
			selectTab(i);
			Thread.sleep(300); // the pictures arrive off the main thread, then are set on it
			shadowOf(Looper.getMainLooper()).idle();
			String tab = tabHost.getCurrentTabTag();
			System.out.println(tab + ": " + activity.tabTitle.getText());
			if (webViews[i] != 0) {
				System.out.println("  " + html(android.R.id.tabcontent, webViews[i]));
			}
			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File(screens, tab + ".png"));
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}
}
