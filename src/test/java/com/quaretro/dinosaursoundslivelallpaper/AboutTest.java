package com.quaretro.dinosaursoundslivelallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private static final String PROMOTION = "http://promo-host.example/resources/promotion/";

    private About about;

    private WebView open(Intent intent) {
        about = Robolectric.buildActivity(About.class, intent).setup().get();
        return about.findViewById(R.id.promotion_web_view);
    }

    @Test
    public void loadsAPushedWebUrlElseThePromotionPage() {
        Intent pushed = new Intent().putExtra("message", "https:\\/\\/promo-host.example\\/a+b");
        assertEquals("https://promo-host.example/a b", shadowOf(open(pushed)).getLastLoadedUrl());
        Intent notWeb = new Intent().putExtra("message", "market://details");
        assertEquals(PROMOTION, shadowOf(open(notWeb)).getLastLoadedUrl());
        assertEquals(PROMOTION, shadowOf(open(new Intent())).getLastLoadedUrl());
    }

    @Test
    public void showsProgressWhileLoadingAndOpensOtherLinksInTheBrowser() {
        WebView page = open(new Intent());
        WebViewClient client = shadowOf(page).getWebViewClient();

        client.onPageStarted(page, PROMOTION, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.onPageFinished(page, PROMOTION);
        assertFalse(progress.isShowing());
        client.onPageStarted(page, PROMOTION, null);
        progress = ShadowDialog.getLatestDialog();
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "no host", PROMOTION);
        assertFalse(progress.isShowing());

        assertFalse(client.shouldOverrideUrlLoading(page, PROMOTION));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://promo-host.example/other"));
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://promo-host.example/other", browser.getDataString());
    }
}
