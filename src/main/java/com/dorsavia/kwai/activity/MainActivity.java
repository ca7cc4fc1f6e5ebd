/*
 * Hosts the main browser screen: a search bar that turns input into a URL or a Google search, a
 * bookmark fragment that opens those URLs, a bottom navigation bar, settings, home, download and
 * guide buttons, and AppLovin interstitial and banner ads. onCreate starts an interstitial load
 * and initializes the AppLovin SDK, and nearly all views, listeners and the "BM" bookmark fragment
 * are set up only inside the SDK initialization callback. Back presses unwind the Downloads,
 * History or Settings fragments and the tab closer held on VDApp.instance before asking to leave.
 * Failed interstitial loads retry after a doubling delay tracked in retryCount.
 */
package com.dorsavia.kwai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorsavia.kwai.VDApp;

import app.downloader.ui.main.DownloadClickListener;
import app.downloader.ui.main.GuideClickListener;
import app.downloader.ui.main.InstaClickListener;
import app.downloader.ui.main.SearchTextWatcher;
import app.downloader.ui.main.SettingsFragment;
import app.downloader.ui.browser.BookmarkFragment;

import java.util.concurrent.TimeUnit;

import video.downloader.forKwai.R;

public class MainActivity extends AppCompatActivity implements MaxAdListener,
        View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Single-method hook for closing the current tab; onBackPressed calls the instance stored in
     * VDApp.instance.tabCloser.
     */
    public interface TabCloser {
        void close();
    }

    public Uri launchUri;
    public FragmentManager fragmentManager;
    public BottomNavigationView bottomNav;
    public EditText searchBar;
    public ImageView searchCancelButton;
    public BookmarkFragment bookmarkFragment;
    public MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive interstitial load failures; it sets the retry delay in onAdLoadFailed and
     * goes back to 0 in onAdLoaded.
     */
    public int retryCount;
    public ActivityCompat.OnRequestPermissionsResultCallback permissionCallback;

    public BottomNavigationView.OnNavigationItemSelectedListener
            navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Accepts every bottom navigation selection, so the item shows as selected, without
            // doing anything else.
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // Branches are checked in order: an open Downloads or History fragment, then Settings,
        // then any active tab closer, and only then the exit prompt.
        if (fragmentManager.findFragmentByTag("Downloads") != null || fragmentManager
                .findFragmentByTag("History") != null) {
            VDApp.instance.tabCloser.close();
            bookmarkFragment.showContent();
            bottomNav.setSelectedItemId(R.id.navigation_home);
        } else if (fragmentManager.findFragmentByTag("Settings") != null) {
            VDApp.instance.tabCloser.close();
            bookmarkFragment.showContent();
            // The settings button hid the bottom bar, so leaving Settings has to make it visible
            // again.
            bottomNav.setVisibility(View.VISIBLE);
        } else if (VDApp.instance.tabCloser != null) {
            VDApp.instance.tabCloser.close();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                    .setMessage("Are you sure you want to Close the Tab?")
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming runs the activity's default back handling, which this
                            // override otherwise replaces; NO just lets the dialog close.
                            MainActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            alertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_cancel:
                searchBar.getText().clear();
                break;
            case R.id.btn_search:
                String searchInputOrUrl = searchBar.getText().toString();
                if (Patterns.WEB_URL.matcher(searchInputOrUrl).matches()) {
                    if (!searchInputOrUrl.startsWith("http")) {
                        searchInputOrUrl = "http://" + searchInputOrUrl;
                    }
                } else {
                    searchInputOrUrl = "https://google.com/search?q=" + Uri.encode(searchInputOrUrl);
                }
                bookmarkFragment.openUrl(searchInputOrUrl);
                break;
            case R.id.btn_settings:
                // The tag check keeps repeated taps from stacking more than one SettingsFragment.
                if (fragmentManager.findFragmentByTag("Settings") == null) {
                    // Bookmark content is paused and hidden and the bottom bar removed before
                    // Settings is added to main_content; onBackPressed reverses the visibility
                    // changes.
                    bookmarkFragment.pauseContent();
                    bookmarkFragment.hideContent();
                    bottomNav.setVisibility(View.GONE);
                    fragmentManager.beginTransaction().add(R.id.main_content,
                            new SettingsFragment(), "Settings")
                            .commit();
                }
                break;
            case R.id.btn_home:
                try {
                    Intent home = new Intent(getApplicationContext(),
                            HomeActivity.class);
                    home.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(home);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e("outmemory==", e.getMessage() + "");
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's Go action triggers navigation, using the same URL-or-search rule as
        // the search button.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            String searchInputOrUrl = searchBar.getText().toString();
            if (Patterns.WEB_URL.matcher(searchInputOrUrl).matches()) {
                if (!searchInputOrUrl.startsWith("http")) {
                    searchInputOrUrl = "http://" + searchInputOrUrl;
                }
            } else {
                searchInputOrUrl = "https://google.com/search?q=" + Uri.encode(searchInputOrUrl);
            }
            bookmarkFragment.openUrl(searchInputOrUrl);
        }
        // Returning false leaves the action unconsumed, so TextView still applies its own default
        // handling.
        return false;
    }

    public void loadInterstitialAd() {
        // Each call builds a new interstitial with this activity as listener, so onAdLoaded shows
        // it and onAdLoadFailed schedules the next try.
        interstitialAd = new MaxInterstitialAd("YOUR_AD_UNIT_ID", this);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The ad is shown as soon as it loads rather than kept for a later moment.
        if(interstitialAd.isReady()) {
            interstitialAd.showAd();
        }

        // Reset retry attempt
        retryCount = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        retryCount++;
        // The delay is 2^min(6, retryCount) minutes: the first failure waits 2 minutes, the third
        // waits 8, and from the sixth on it stays at 64.
        long delayMillis = TimeUnit.MINUTES.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

        // The Handler binds to the looper of the thread running this callback, and the retry calls
        // loadInterstitialAd, which replaces interstitialAd.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitialAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        // The interstitial load starts before the SDK initialization below is requested.
        loadInterstitialAd();

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        AppLovinSdk.getInstance( this).setMediationProvider( "max" );
        // Fields that other handlers use, but fragmentManager, stay null until this callback runs.
        // It may come after onStart, so it opens launchUri itself.
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                MaxAdView adView = findViewById(R.id.MaxAdView);
                adView.loadAd();
                // AppLovin SDK is initialized, start loading ads

                launchUri = getIntent().getData();
                fragmentManager = getSupportFragmentManager();
                // Looking up the "BM" tag first reuses a fragment the FragmentManager restored
                // instead of adding a duplicate.
                bookmarkFragment = (BookmarkFragment) getSupportFragmentManager().findFragmentByTag("BM");
                if (bookmarkFragment == null) {
                    bookmarkFragment = new BookmarkFragment(MainActivity.this);
                    // Added with a tag but no container view, so the transaction attaches it
                    // without placing it in the layout.
                    fragmentManager.beginTransaction().add(bookmarkFragment, "BM").commit();
                }
                if (launchUri != null) {
                    bookmarkFragment.openUrl(launchUri.toString());
                    // Clearing launchUri keeps onStart from opening the same address again.
                    launchUri = null;
                }

                bottomNav = findViewById(R.id.nav_view);
                bottomNav.setOnNavigationItemSelectedListener(navigationListener);

                ImageView download = findViewById(R.id.download);
                ImageView insta = findViewById(R.id.insta);

                // The download, insta and guide buttons get listener objects built with this
                // activity, while search, cancel, home and settings share the onClick switch here.
                download.setOnClickListener(new DownloadClickListener(MainActivity.this));
                insta.setOnClickListener(new InstaClickListener(MainActivity.this));

                final Button start = findViewById(R.id.start_guide);
                start.setOnClickListener(new GuideClickListener(MainActivity.this));

                searchCancelButton = findViewById(R.id.btn_search_cancel);
                searchCancelButton.setOnClickListener(MainActivity.this);

                ImageView searchButton = findViewById(R.id.btn_search);
                searchBar = findViewById(R.id.et_search_bar);
                searchBar.addTextChangedListener(new SearchTextWatcher(MainActivity.this));
                searchBar.setOnEditorActionListener(MainActivity.this);
                searchButton.setOnClickListener(MainActivity.this);

                ImageView home = findViewById(R.id.btn_home);
                home.setOnClickListener(MainActivity.this);

                ImageView settings = findViewById(R.id.btn_settings);
                settings.setOnClickListener(MainActivity.this);
            }
        } );
    }

    @Override
    public void onStart() {
        super.onStart();
        if (launchUri != null) {
            bookmarkFragment.openUrl(launchUri.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach whatever callback was last stored in permissionCallback, after
        // the superclass has seen them.
        permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
