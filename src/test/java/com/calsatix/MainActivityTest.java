/*
 * Robolectric tests that launch MainActivity and check how it drives its WebView, pull-to-refresh
 * layout, loading screen and no-internet screen. Each test builds a fresh activity with launch()
 * and reaches the WebView's shadow to read loads, reloads and the installed clients, whose
 * callbacks it then calls directly as the engine would. Network state lives in the application's
 * connectivity shadow, so goOffline() must come before launch() to affect the startup check.
 * Timing rules are checked by idling the main looper, except the back-press window, which uses a
 * real sleep.
 */
package com.calsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so its startup connectivity
     * check and first load are done before any assertion.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Robolectric gives each test a fresh application, so changes made through this shadow last
     * only for the current test.
     */
    private static ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Removes both the mobile and the wifi entry, so neither network type is reported.
     */
    private static void goOffline() {
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /**
     * The two layouts must be exclusive: offline means the page layout is GONE and the no-internet
     * layout VISIBLE, online the reverse, and checking both in one call fails a state where both
     * or neither show.
     */
    private static void assertOffline(MainActivity activity, boolean offline) {
        assertEquals(offline ? View.GONE : View.VISIBLE, activity.findViewById(R.id.WebViewLayout).getVisibility());
        assertEquals(offline ? View.VISIBLE : View.GONE, activity.findViewById(R.id.NoInternetLayout).getVisibility());
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.MyWebView);
    }

    /**
     * Returns the WebViewClient the activity installed, so tests can fire its callbacks without a
     * real page load.
     */
    private static WebViewClient client(MainActivity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    @Test
    public void launchLoadsTheDashboard() {
        WebView webView = webView(launch());

        // The dashboard must be the first load, sent with the app's own user agent string and with
        // JavaScript on.
        assertEquals("https://linkportal.example/member/dashboard", shadowOf(webView).getLastLoadedUrl());
        assertEquals("LinkPortal/1.0 (Android; Mobile)", webView.getSettings().getUserAgentString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void startShowsThePageOnlineAndTheNoInternetScreenOffline() {
        assertOffline(launch(), false);

        goOffline();
        // The second launch builds a new activity, so it sees the offline state set after the
        // first one.
        assertOffline(launch(), true);
    }

    @Test
    public void retryButtonReloadsAndShowsThePageOnceOnline() {
        goOffline();
        MainActivity activity = launch();
        ShadowWebView webView = shadowOf(webView(activity));
        View retry = activity.findViewById(R.id.NoInternetBTN);

        // While offline a click still reloads once, but the no-internet screen stays up.
        retry.performClick();
        assertEquals(1, webView.getReloadInvocations());
        assertOffline(activity, true);

        // Arguments are detailed state CONNECTED, type wifi, subtype 0, available true and state
        // CONNECTED, so wifi now reports a live connection.
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        assertOffline(activity, false);
        // one reload from the click, one from the check that finds a network
        assertEquals(3, webView.getReloadInvocations());
    }

    /**
     * Builds a GET request for the dashboard whose only varying property is isForMainFrame,
     * letting a test tell a failed subresource from a failed page.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://linkportal.example/member/dashboard"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void loadErrorShowsTheNoInternetScreenWhenOffline() {
        MainActivity activity = launch();
        WebResourceError error = new WebResourceError() {
            // A host lookup failure, the error a page gives when its name cannot be resolved.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };

        // a failed image or script while online leaves the page alone, so it can't reload forever
        int reloads = shadowOf(webView(activity)).getReloadInvocations();
        client(activity).onReceivedError(webView(activity), request(false), error);
        assertEquals(reloads, shadowOf(webView(activity)).getReloadInvocations());

        goOffline();
        // The main-frame error is raised after going offline, so connectivity must be checked when
        // the error arrives rather than only at launch.
        client(activity).onReceivedError(webView(activity), request(true), error);
        assertOffline(activity, true);
    }

    /** Stands for the WebView's engine, keeping every URL that is loaded, in order. */
    @Implements(WebView.class)
    public static class ShadowRecordingWebView extends ShadowWebView {
        /**
         * Filled in load order and read back by the test through Shadow.extract.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Delegating after recording keeps the base shadow's own load tracking working.
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = ShadowRecordingWebView.class)
    public void pageFinishedStopsTheSpinnerAndRunsTheScriptsInOrder() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshApps);
        List<String> loaded = ((ShadowRecordingWebView) Shadow.extract(webView)).loaded;
        // Setting refreshing first means the later false proves onPageFinished stopped the
        // spinner, and clearing the list drops the launch load so only scripts loaded by
        // onPageFinished are counted.
        refresh.setRefreshing(true);
        loaded.clear();

        client(activity).onPageFinished(webView, "https://linkportal.example/member/dashboard");

        assertFalse(refresh.isRefreshing());
        assertEquals(3, loaded.size());
        // The indices fix the order: the navigation script first, then the apps_display lookup,
        // then the close click.
        assertTrue(loaded.get(0).contains("window.location.href = 'https://linkportal.example/member/dashboard'"));
        assertTrue(loaded.get(1).contains("getElementsByClassName('apps_display')"));
        assertTrue(loaded.get(2).contains("getElementById('android_apps_close').click()"));
        for (String script : loaded) {
            assertTrue(script.startsWith("javascript:"));
        }
    }

    @Test
    public void listedLinksOpenOutsideAndOthersStayInTheWebView() {
        MainActivity activity = launch();
        String telegram = "https://telegram.me/linkportal";

        // A true result keeps the URL out of the WebView; the activity must instead start an
        // ACTION_VIEW intent carrying the link as its data.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), telegram));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(telegram), intent.getData());

        // getNextStartedActivity consumes the queue, so the null here means this false, in-WebView
        // load started no new intent.
        assertFalse(client(activity).shouldOverrideUrlLoading(webView(activity), "https://linkportal.example/member/links"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a listed link that no installed app can open is kept out of the WebView without a crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException, so returning true here requires the client to handle that
        // failure.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), "whatsapp://send?text=hi"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingDownAtTheTopReloadsThePage() {
        // Turns on real view animations and draw passes, so the gesture drives the layout's own
        // indicator animation and refresh trigger.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        MainActivity activity = launch();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshApps);
        int before = shadowOf(webView(activity)).getReloadInvocations();

        long down = SystemClock.uptimeMillis();
        // Down at y 100, seven moves from 200 to 800 in 100-pixel steps, then up at 800: a
        // 700-pixel drag from the top of the page.
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 200; y <= 800; y += 100) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        // Two seconds lets the indicator animation finish and fire the refresh listener, which
        // must reload exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(before + 1, shadowOf(webView(activity)).getReloadInvocations());
    }

    /** Scrolls the page as the WebView's engine would, and lets the next frame report it. */
    private static void scrollPage(WebView webView, int y) {
        webView.scrollTo(0, y);
        // Invalidating the root schedules a frame, and idling 100 ms runs it so scroll observers
        // see the new offset.
        webView.getRootView().invalidate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scrollingDownDisablesPullToRefresh() {
        ShadowView.setUseRealDrawTraversals(true);
        MainActivity activity = launch();
        WebView webView = webView(activity);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshApps);

        // At 300 pixels down, pull-to-refresh must be off so a downward drag scrolls the page;
        // back at 0 it must be on again.
        scrollPage(webView, 300);
        assertFalse(refresh.isEnabled());

        scrollPage(webView, 0);
        assertTrue(refresh.isEnabled());
    }

    @Test
    public void loadingScreenShowsUntil1600MsAfterFullProgress() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View loading = activity.findViewById(R.id.ProgressLayout);
        ProgressBar progress = activity.findViewById(R.id.progressLoad);

        // Below 100 percent the loading layout and bar show with the current value, here 40, and
        // the WebView stays hidden.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        assertEquals(View.GONE, webView.getVisibility());

        chrome.onProgressChanged(webView, 100);
        // 1599 ms leaves the WebView hidden and one more millisecond shows it, pinning the delay
        // at exactly 1600 ms after progress reaches 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1599));
        assertEquals(View.GONE, webView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void backGoesBackInHistoryThenExitsOnASecondPressWithin3000Ms() {
        MainActivity activity = launch();
        ShadowWebView webView = shadowOf(webView(activity));

        // With history, back only calls goBack once and shows no toast.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        webView.setCanGoBack(false);
        // Without history, the first press warns and keeps the activity; the second, immediately
        // after, is inside the 3000 ms window and finishes it.
        activity.onBackPressed();
        assertEquals("Tap Back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressedMoreThan3000MsLaterShowsTheToastAgain() throws InterruptedException {
        MainActivity activity = launch();

        activity.onBackPressed();
        // Sleeps in real time, 100 ms past the 3000 ms window, so the second press counts as a
        // first press again: two toasts and no finish.
        Thread.sleep(3100);
        activity.onBackPressed();

        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void longPressIsConsumed() {
        WebView webView = webView(launch());

        // The listener returns true, marking the long press consumed, and the WebView must also be
        // set not long-clickable.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        assertFalse(webView.isLongClickable());
    }
}
