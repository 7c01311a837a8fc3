/*
 * Checks that each contract screen loads its page into the WebView with its title, and how its
 * WebViewClient sorts links: either contract page stays in the WebView and retitles the screen,
 * the site's root opens in another app, a mail link opens a chooser, and any other address is
 * swallowed.
 */
package com.syvorio.app.eyoubika.MainUI.Setting.About;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvorio.app.eyoubika.Lib.Helper.BaseActivity;
import com.syvorio.app.eyoubika.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContractActivityTest {

    private static final String SERVICE = "http://www.quotes-app.example/web/app-html/service.html";
    private static final String PRIVATE = "http://www.quotes-app.example/web/app-html/private.html";

    @Test
    public void serviceContractHandlesLinks() {
        checkLinks(ServiceContractActivity.class, SERVICE, "服务条款");
    }

    @Test
    public void privateContractHandlesLinks() {
        checkLinks(PrivateContractActivity.class, PRIVATE, "隐私条款");
    }

    /**
     * Shared by both screens, which take the same path and differ only in their starting page and
     * title.
     */
    private void checkLinks(Class<? extends BaseActivity> screen, String page, String title) {
        BaseActivity activity = Robolectric.buildActivity(screen).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);
        WebView webView = (WebView) activity.findViewById(R.id.contract_webView);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals(title, activity.getSupportActionBar().getTitle());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // false lets the WebView load the page itself; the title follows the page, whichever
        // screen is showing.
        assertFalse(client.shouldOverrideUrlLoading(webView, PRIVATE));
        assertEquals("隐私条款", activity.getSupportActionBar().getTitle());
        assertFalse(client.shouldOverrideUrlLoading(webView, SERVICE));
        assertEquals("服务条款", activity.getSupportActionBar().getTitle());

        // true keeps the address out of the WebView; instead the screen starts an ACTION_VIEW
        // intent for it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.quotes-app.example/"));
        Intent view = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.quotes-app.example/", view.getDataString());

        // Mail links go through a chooser wrapping an ACTION_SENDTO intent with the same address.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@quotes-app.example"));
        Intent chooser = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@quotes-app.example", mail.getDataString());

        // An address on another host is also kept out of the WebView, and no intent is started for
        // it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://elsewhere.example/"));
        assertNull(shadowActivity.getNextStartedActivity());
    }
}
