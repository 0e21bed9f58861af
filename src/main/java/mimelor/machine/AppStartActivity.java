/*
 * Start screen with two tabs, the player's own lotteries and the drawn results, shown in a
 * ViewPager under a tab indicator. The selected tab is kept in currentTab, restored from
 * UserSettingsAndroid on a fresh start and saved again in onPause. When SHOW_ADS is set it adds a
 * banner and preloads an interstitial, which is shown from the About menu option. startMachine
 * opens MachineActivity behind a progress dialog, and onPause closes that dialog.
 */
package mimelor.machine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import mimelor.machine.data.LotteryParams;
import mimelor.machine.drawn.AppStartDrawnFragment;
import mimelor.machine.mylotteries.AppStartOwnLotteriesFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragments can ask isVisible whether their tab is the one currently selected.
 */
public class AppStartActivity extends FragmentActivity implements WhatFragmentIsVisibleChecker {

	private static final Logger log = LoggerFactory.getLogger(AppStartActivity.class);

	/**
	 * These ids are pager positions, matched by the adapter and by isVisible.
	 */
	public static final int MY_GAMES_FRAGMENT_ID = 0;
	public static final int DRAWN_FRAGMENT_ID = 1;

	/**
	 * Compile-time switches: SHOW_ADS turns on the ad code, and TEST_MODE picks which unit id
	 * constants are used below.
	 */
	static final boolean SHOW_ADS = true;
	static final boolean TEST_MODE = false;

	/**
	 * Changed only by the page listener; isVisible and onPause read it.
	 */
	private int currentTab = 0;

    private FragmentPagerAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;

    private ProgressDialog progressDialog;
	private UserSettingsAndroid userSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		userSettings = new UserSettingsAndroid(this);

        mAdapter = new MachineTabsFragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Keeps currentTab in step with the page the user selects.
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }
        });

        // The saved tab is applied only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            int lastTabNr = userSettings.getLastTabNr();
            mIndicator.setCurrentItem(lastTabNr);
            mPager.setCurrentItem(lastTabNr);
        }

        if (SHOW_ADS) {
            MobileAds.initialize(this, CORRESPONDINT_ADMOB_UNIT_ID);
            MobileAds.initialize(this, CORRESPONDINT_INTER_UNIT_ID);

            // The banner is built in code and added to the end of the tab layout.
            AdView mAdView = new AdView(this);
            mAdView.setAdUnitId(CORRESPONDINT_ADMOB_UNIT_ID);
            mAdView.setAdSize(AdSize.SMART_BANNER);

            LinearLayout lay = (LinearLayout)findViewById(R.id.simple_tab_linear_layout);
            lay.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);


            mInterstitialAd = new InterstitialAd(this);
            // Loads a new ad after each close, so the next show has one ready.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override /** Called when the interstitial ad is closed.  */
                public void onAdClosed() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // Begin loading your interstitial.
                    mInterstitialAd.loadAd(adRequest);
                }
            });
            mInterstitialAd.setAdUnitId(CORRESPONDINT_INTER_UNIT_ID);

            // First load at startup, so an ad can be ready when About is chosen.
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            // Begin loading your interstitial.
            mInterstitialAd.loadAd(interstitialRequest);
        }
	}

    private InterstitialAd mInterstitialAd;

	/**
	 * The progress dialog stays up while MachineActivity starts; onPause dismisses it once this
	 * activity goes to the background.
	 */
	public void startMachine(LotteryParams lotteryParams) {
		Intent intent = new Intent(this, MachineActivity.class);
		intent.putExtra("lotteryParams", lotteryParams);
		progressDialog = ProgressDialog.show(this, "", getString(R.string.machine_preparation), true);
		startActivity(intent);
	}

	/**
	 * Inicjalizacja menu.
	 *
	 * @param menu menu
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The order values 1 and 2 put the privacy policy above About.
		MenuItem menuItem = menu.add(Menu.NONE, PRIVACY_POLICY_MENU_OPTION_ID, 1, getString(R.string.privacy_policy));
		menuItem.setIcon(android.R.drawable.ic_menu_info_details);

		menuItem = menu.add(Menu.NONE, ABOUT_MENU_OPTION_ID, 2, getString(R.string.about));
		menuItem.setIcon(android.R.drawable.ic_menu_info_details);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean res = true;
		// Returns true for the two known items and false for any other.
		switch (item.getItemId()) {

			case PRIVACY_POLICY_MENU_OPTION_ID:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-site.example/privacy"));
				startActivity(browserIntent);
				break;

			case ABOUT_MENU_OPTION_ID:

                // The interstitial is shown first and the About dialog is opened right after it.
                if (SHOW_ADS)
                    mInterstitialAd.show();

				showInfoDialog();
				break;

			default:
				res = false;
		}
		return res;
	}

	/**
	 * Wyświetla informacje o programie.
	 */
	private void showInfoDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.about_popup, (ViewGroup) findViewById(R.id.layout_root));
		TextView aboutTextView = (TextView) layout.findViewById(R.id.aboutTextView);

		String aboutText = getString(R.string.about_text, getString(R.string.app_name), getAppVersionName());
		// Lets the links in the HTML about text be tapped.
		aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
		aboutTextView.setText(Html.fromHtml(aboutText), TextView.BufferType.SPANNABLE);

		// A dialog with no title that closes on a touch outside it.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	/**
	 * Zwraca nazwę wersji.
	 *
	 * @return nazwa wersji
	 */
	private String getAppVersionName() {
		// Returns null if the package cannot be found.
		String s = null;

		try {
			ComponentName comp = new ComponentName(this, getClass());
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			s = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) { /* w życiu! */ }

		return s;
	}

	@Override
	protected void onPause() {
		// progressDialog is only set by startMachine, so it may still be null here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Stored so the next fresh start opens on this tab.
		userSettings.setLastTabNr(currentTab);

		super.onPause();
	}

    @Override
    public boolean isVisible(int fragmentId) {
        return currentTab == fragmentId;
    }

    class MachineTabsFragmentAdapter extends FragmentPagerAdapter {
        public MachineTabsFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public String getPageTitle(int position) {
            String res;
            switch (position) {
                case MY_GAMES_FRAGMENT_ID:
                    res = getString(R.string.my_games);
                    break;
                // Any position other than MY_GAMES_FRAGMENT_ID, in practice 1, shows the results.
                default:
                    res = getString(R.string.results);
                    break;
            }

            return res;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment res;
            switch (position) {
                case MY_GAMES_FRAGMENT_ID:
                    res = new AppStartOwnLotteriesFragment();
                    break;
                default:
                    res = new AppStartDrawnFragment();
            }

            return res;
        }

        @Override
        public int getCount() {
            // Must match the two positions handled by getItem and getPageTitle.
            return 2;
        }
    }


    private static final String TEST_INTERSTITAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String REAL_INTERSTITAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Both unit ids are chosen at compile time from TEST_MODE.
     */
    static final String CORRESPONDINT_INTER_UNIT_ID = TEST_MODE ? TEST_INTERSTITAL_UNIT_ID : REAL_INTERSTITAL_UNIT_ID;

    private static final String TEST_ADMOB_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String REAL_ADMOB_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    static final String CORRESPONDINT_ADMOB_UNIT_ID = TEST_MODE ? TEST_ADMOB_UNIT_ID : REAL_ADMOB_UNIT_ID;


	/**
	 * Menu item ids that onOptionsItemSelected switches on.
	 */
	private static final short PRIVACY_POLICY_MENU_OPTION_ID = 0;
	private static final short ABOUT_MENU_OPTION_ID = 1;
}
