package com.calsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void goOffline() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    @Test
    public void launchLoadsTheDashboard() {
        WebView webView = launch().findViewById(R.id.MyWebView);

        assertEquals("https://linkportal.example/member/dashboard", shadowOf(webView).getLastLoadedUrl());
        assertEquals("LinkPortal/1.0 (Android; Mobile)", webView.getSettings().getUserAgentString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void startShowsThePageOnlineAndTheNoInternetScreenOffline() {
        MainActivity online = launch();
        assertEquals(View.VISIBLE, online.findViewById(R.id.WebViewLayout).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.NoInternetLayout).getVisibility());

        goOffline();
        MainActivity offline = launch();
        assertEquals(View.GONE, offline.findViewById(R.id.WebViewLayout).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.NoInternetLayout).getVisibility());
    }
}
