/*
 * Hosts one full-screen WebView that shows the member dashboard and adds app behaviour around it.
 * onCreate loads the start URL and configures the WebView. It also wires clients that run page
 * scripts after each load, send certain link prefixes to other apps, drive a loading overlay and
 * stop the pull-to-refresh spinner. NoInternetDetection switches between the web layout and the
 * offline layout, and reloads the page whenever it finds a connection. It runs at start-up, after
 * a main-frame load error and from the retry button. Back presses walk the WebView history first
 * and only exit after two presses within three seconds.
 */
package com.calsatix;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MainActivity extends AppCompatActivity {

    RelativeLayout progressLayout;
    private WebView MywebView;
    RelativeLayout NoInternet;
    RelativeLayout WebviewLayout;
    Button NointernetBTN;
    private ProgressBar MyProgress;
    /**
     * Time in ms of the last back press made with no history left; it starts at 0, so the first
     * such press always shows the hint.
     */
    private long lastBackPressTime;
    String MywebUrl = "https://linkportal.example/member/dashboard";
    String USER_AGENT = "LinkPortal/1.0 (Android; Mobile)";
    SwipeRefreshLayout swipeRefreshLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MywebView = findViewById(R.id.MyWebView);
        MywebView.loadUrl(MywebUrl);

        //Webview Settings
        WebSettings webSettings = MywebView.getSettings();
        MywebView.getSettings().setUserAgentString(USER_AGENT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        MywebView.setWebViewClient(new WebViewClient() {

            @Override    //WebView Without Internet Detection
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed page re-runs the connectivity check. If a network is up, that check also
                // reloads the page. A failed image or script is left alone, as reloading for it
                // would fail again and reload without end.
                if (request.isForMainFrame()) NoInternetDetection();
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the spinner that a swipe started. The field is assigned further down in
                // onCreate, and it is read only when this callback runs after a page load.
                swipeRefreshLayout.setRefreshing(false);

                // Runs inside the loaded page: if the page is the site root, it navigates to the
                // dashboard, which fires onPageFinished again for the new page.
                MywebView.loadUrl("javascript:(function(){" +
                        "const AppscurrentURL = window.location.href; if(AppscurrentURL === 'https://linkportal.example/'){window.location.href = 'https://linkportal.example/member/dashboard';}" +
                        "})()");

                // Hides every element with that class by setting display to none; with no matches
                // the loop does nothing.
                MywebView.loadUrl("javascript:(function(){" +
                        "var x = document.getElementsByClassName('apps_display'); var i; for (i = 0; i < x.length; i++){x[i].style.display = 'none';}" +
                        "})()");

                // Clicks the element with that id; if the page has no such element, the script
                // fails inside the page and the Java side is unaffected.
                MywebView.loadUrl("javascript:(function(){" +
                        "document.getElementById('android_apps_close').click();" +
                        "})()");

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link starting with any listed prefix opens in an outside app through
                // ACTION_VIEW, and returning true stops the WebView from loading it itself. Every
                // other URL returns false, so the WebView loads it in place.
                if (url.startsWith("https://telegram.me/") || url.startsWith("https://google.com/") || url.startsWith("https://shorthop.example/") || url.startsWith("https://tinyjump.example/") || url.startsWith("https://linkportal-in.example/") || url.startsWith("https://play.google.com/") || url.startsWith("whatsapp:") || url.startsWith("https://www.facebook.com/") || url.startsWith("https://twitter.com/") || url.startsWith("https://discord.com/")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link, so the tap does nothing.
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        //Adding Onscroll Listener to disable Swipe Refresh
        MywebView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                // Pull-to-refresh is enabled only at the very top (scrollY 0). At scrollY 240, for
                // example, a downward drag scrolls the page instead of reloading it.
                int scrollY = MywebView.getScrollY();
                if (scrollY == 0) swipeRefreshLayout.setEnabled(true);
                else swipeRefreshLayout.setEnabled(false);
            }
        });

        //Webview Settings
        MywebView.getSettings().setLoadsImagesAutomatically(true);
        MywebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        MywebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        MywebView.getSettings().setDatabaseEnabled(true);
        MywebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setEnableSmoothTransition(true);
        CookieManager.getInstance().setAcceptCookie(true);

        MyProgress = findViewById(R.id.progressLoad);
        progressLayout = findViewById(R.id.ProgressLayout);

        //WebView Progress Bar
        MywebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                MyProgress.setProgress(newProgress);
                // The GONE check shows the overlay once per load rather than on every progress
                // step, and it hides the WebView until loading ends.
                if (newProgress <100 && MyProgress.getVisibility() == ProgressBar.GONE) {
                    MyProgress.setVisibility(ProgressBar.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    MywebView.setVisibility(View.GONE);
                }

                // At 100 the overlay stays for another 1600 ms before the WebView is revealed;
                // each report of 100 posts its own delayed reveal.
                if (newProgress == 100) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyProgress.setVisibility(ProgressBar.GONE);
                            progressLayout.setVisibility(View.GONE);
                            MywebView.setVisibility(View.VISIBLE);
                        }
                    }, 1600);
                }
            }

        });

        swipeRefreshLayout = findViewById(R.id.refreshApps);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload ends in onPageFinished, which clears the spinner.
                MywebView.reload();
            }
        });

        //No Internet
        NoInternet = findViewById(R.id.NoInternetLayout);
        WebviewLayout = findViewById(R.id.WebViewLayout);
        // Picks which layout is visible at launch; if a network is up, this also reloads the start
        // URL.
        NoInternetDetection();

        NointernetBTN = findViewById(R.id.NoInternetBTN);
        NointernetBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads, then rechecks the network; when online, the check reloads again and
                // swaps the offline layout back for the web layout.
                MywebView.reload();
                NoInternetDetection();
            }
        });

        //Disable long click in webview
        MywebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming the long click stops the WebView's own long-press handling, such as
                // text selection.
                return true;
            }
        });
        MywebView.setLongClickable(false);

    }


    @Override
    public void onBackPressed() {
        if (MywebView.canGoBack()) {
            MywebView.goBack();
        } else {
            // Exits only if the previous press came within 3000 ms. Example: a press at 10000 ms
            // shows the hint; a press at 11500 passes (13000 > 11500) and exits; a press at 14000
            // instead shows the hint again.
            if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
                super.onBackPressed();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Tap Back again to exit.", Toast.LENGTH_SHORT).show();
            }
            // Updated on every press made with no history left, so each hint restarts the
            // three-second window.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Only mobile and Wi-Fi are checked, in that order, so a device on any other network type is
     * treated as offline. Either connected branch shows the web layout and reloads; otherwise the
     * offline layout replaces it and no reload happens.
     */
    public void NoInternetDetection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A device without a given radio reports null for that network type
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            WebviewLayout.setVisibility(View.VISIBLE);
            NoInternet.setVisibility(View.GONE);
            MywebView.reload();

        } else if (wifiNetwork != null && wifiNetwork.isConnected()) {
            WebviewLayout.setVisibility(View.VISIBLE);
            NoInternet.setVisibility(View.GONE);
            MywebView.reload();

        } else {
            WebviewLayout.setVisibility(View.GONE);
            NoInternet.setVisibility(View.VISIBLE);
        }
    }
}
