/*
 * Hosts the app: a FragmentTabHost with five tabs plus a full_screen container for screens opened
 * over the tabs. onCreate sets up the AppManager singleton with the application context, stores
 * the screen size on it, wires the action bar views and the donate button, warns when offline and
 * then builds the tabs. Fragments opened through addCustomFragment are appended to fragmentsList,
 * and onBackPressed removes the last one before the default back handling runs. Hosted fragments
 * such as HomeFragment change its public views, like fullScreen, img_100 and tabTitle.
 */
package org.lanbebex.armgen100;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity{

	private FragmentTabHost mTabHost;
	public RelativeLayout actionBar;
	public ImageView firstImage;
	public ImageView img_100;
	public TextView tabTitle;
	public FrameLayout fullScreen;

	public Context mContext;
	
	public RelativeLayout loadingView;
	View viewLoader;
	
	public ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mContext = this;
		
		// The call that takes a context comes before the no-argument getInstanse() calls on the
		// next lines and in hosted fragments such as HomeFragment.
		AppManager.getInstanse(getApplicationContext());
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen size in raw pixels from the default display, kept on the shared AppManager.
		AppManager.getInstanse().screenWidth = displaymetrics.widthPixels;
		AppManager.getInstanse().screenHeight = displaymetrics.heightPixels;	
		
		fullScreen = (FrameLayout) findViewById(R.id.full_screen);
		actionBar = (RelativeLayout) findViewById(R.id.activity_action_bar);
		
		tabTitle = (TextView) findViewById(R.id.txt_selectedtab_title);
		
		firstImage = (ImageView) findViewById(R.id.img_first);
		firstImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DonateFragment donateFragment = new DonateFragment();
				// Donate opens over the tabs the same way as the home tiles: it is tracked and
				// opened through addCustomFragment, and then fullScreen is shown.
				addCustomFragment(donateFragment, true);
				fullScreen.setVisibility(View.VISIBLE);
			}
		});
		
		img_100 = (ImageView) findViewById(R.id.img_100);
		
		// The dialog only informs: its OK handler is empty and addTabs still runs below, so the
		// tabs are built even when offline.
		if(!AppManager.getInstanse(mContext).isOnline()){
			new AlertDialog.Builder(this)
		    .setTitle("No Internet connection!")
		    .setMessage("Please, check your internet connection")
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		            
		        }
		     })
		     .show();
		}
		
		 addTabs();
	}


	private void addTabs() {
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab; tab fragments are placed in android.R.id.tabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		
		// Home tab
		// Passed to the tab's fragment as its arguments. "key" names the tab.
		Bundle homeBundle = new Bundle();
		
		homeBundle.putString("key", "home");
		TabSpec homespec = mTabHost.newTabSpec("Home");
		// The next line replaces this text-and-drawable indicator with mySetIndicator's custom
		// view, whose label is the tab tag, so the Home tab shows "Home" and the History tab shows
		// "History", not "events".
		homespec.setIndicator("home", getResources().getDrawable(R.drawable.tab_home_selector));	
		homespec = mySetIndicator(homespec, R.drawable.tab_home_selector);	
		// The tab host gives this bundle to HomeFragment as its arguments when it creates the
		// fragment.
		mTabHost.addTab(homespec,HomeFragment.class, homeBundle);
				
		// About tab
		Bundle aboutBundle = new Bundle();
		
		aboutBundle.putString("key", "about");	
		TabSpec aboutspec = mTabHost.newTabSpec("About");	
		aboutspec.setIndicator("about", getResources().getDrawable(R.drawable.tab_about_selector));
		aboutspec = mySetIndicator(aboutspec, R.drawable.tab_about_selector);
		mTabHost.addTab(aboutspec,AboutFragment.class, aboutBundle);
		
		// History tab
		Bundle historyBundle = new Bundle();
		
		historyBundle.putString("key", "history");
		TabSpec historyspec = mTabHost.newTabSpec("History");
		historyspec.setIndicator("events", getResources().getDrawable(R.drawable.tab_history_selector));
		historyspec = mySetIndicator(historyspec, R.drawable.tab_history_selector);
		mTabHost.addTab(historyspec,HistoryFragment.class, historyBundle);

		// Event tab
		Bundle eventBundle = new Bundle();
		eventBundle.putString("key", "event");
		TabSpec eventspec = mTabHost.newTabSpec("Events");
		eventspec.setIndicator("event", getResources().getDrawable(R.drawable.tab_event_selector));
		eventspec = mySetIndicator(eventspec, R.drawable.tab_event_selector);
		mTabHost.addTab(eventspec, EventFragment.class, eventBundle);
		
		// Contribute tab
		Bundle contributeBundle = new Bundle();
		
		contributeBundle.putString("key", "contribute");
		TabSpec contributespec = mTabHost.newTabSpec("Contribute");
		contributespec.setIndicator("contribute", getResources().getDrawable(R.drawable.tab_contribute_selector));
		contributespec = mySetIndicator(contributespec, R.drawable.tab_contribute_selector);
		mTabHost.addTab(contributespec, ContributeFragment.class, contributeBundle);

	}

	/**
	 * Appends before opening, so the last entry of fragmentsList is the newest fragment opened
	 * here; AppManager.openFragment puts it in the full_screen container.
	 */
	public void addCustomFragment(Fragment fragment, boolean isCustom) {
		fragmentsList.add(fragment);
		AppManager.getInstanse().openFragment(this, fragment, R.id.full_screen);
	}

	
	/**
	 * Builds a tab's indicator from R.layout.tab, with the spec's tag as the label and resid as
	 * the icon, and returns the same spec so the caller can keep using it.
	 */
	public TabSpec mySetIndicator(TabSpec tabSpec, int resid) {
		View v = LayoutInflater.from(this).inflate(R.layout.tab, null);

		// set label
		TextView tv = (TextView)v.findViewById(R.id.txtIndicator);
		tv.setText(tabSpec.getTag());

		// set icon
		ImageView imgTab = (ImageView)v.findViewById(R.id.imgTab);
		imgTab.setImageResource(resid);

		return tabSpec.setIndicator(v);
	}  

	public void loadingView_Click(View view) {}


	@Override
	public void onBackPressed() {
		
		// The size check stops a back press with nothing tracked from calling remove(-1), which
		// would throw; super then does the default back handling.
		if(fragmentsList.size() > 0){
			fragmentsList.remove(fragmentsList.size()-1);
		}
		super.onBackPressed();
	}
}
