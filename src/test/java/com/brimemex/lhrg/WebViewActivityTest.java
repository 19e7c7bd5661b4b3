/*
 * Checks WebViewActivity, the Dialog that MainActivity.StartWebView shows, end to end under
 * Robolectric: the URL is loaded with JavaScript on, links stay inside the same WebView, the
 * progress bar follows page progress, and a file chooser request goes out through the activity's
 * result and back into the page's callback.
 */
package com.brimemex.lhrg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Receives whatever the dialog hands to the file chooser callback; it stays null if the dialog
     * never answers.
     */
    private Uri[] chosen;

    @Test
    public void showsThePageWithProgressAndAnswersTheFileChooser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.StartWebView("http://127.0.0.1/notice.html");
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebViewActivity && dialog.isShowing());
        String pkg = activity.getPackageName();
        WebView web = dialog.findViewById(activity.getResources().getIdentifier("lib_tip_webview", "id", pkg));
        ProgressBar bar = dialog.findViewById(activity.getResources().getIdentifier("lib_tip_webview_progressbar", "id", pkg));
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("http://127.0.0.1/notice.html", shadowWeb.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // A true return plus a new last-loaded URL shows that the client loads the link itself
        // instead of leaving it to the system.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next.html"));
        assertEquals("http://127.0.0.1/next.html", shadowWeb.getLastLoadedUrl());

        WebChromeClient chrome = shadowWeb.getWebChromeClient();
        // Progress below 100 sets the bar and shows it; 100 hides it with GONE.
        chrome.onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        ValueCallback<Uri[]> callback = value -> chosen = value;
        // onShowFileChooser must return true to keep the callback; createIntent supplies the
        // GET_CONTENT intent that the dialog is expected to wrap in a chooser.
        assertTrue(chrome.onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        }));
        ShadowActivity shadow = shadowOf(activity);
        // This is null, and the next line throws NullPointerException, unless the chooser was
        // started through startActivityForResult on the activity.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // Delivers RESULT_OK with the picked Uri to the activity's onActivityResult under the
        // chooser's request code, and that path must end in the callback receiving exactly that
        // one Uri.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, chosen);
    }
}
