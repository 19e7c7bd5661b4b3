/*
 * Shows a web page in a dialog. The WebView and progress bar fields are filled by name from the
 * inflated layout, links open in the same view, and file inputs launch a system chooser. setData
 * must run before the dialog is created, because onCreate loads mUrl and starts the chooser
 * through mActivity. Results arrive only if MainActivity forwards its onActivityResult here; that
 * call hands the picked Uri to the pending WebView callback and then clears it.
 */
package com.brimemex.lhrg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brimemex.android.framework.utilssdk.base.ResourceUtils;
import com.brimemex.android.framework.utilssdk.base.ViewMappingUtils;
import com.brimemex.android.framework.utilssdk.base.ViewMappingUtils.ViewMapping;

/**
 * Web page dialog: a progress bar over a WebView that keeps links inside, with file choosing
 * answered through the activity's onActivityResult.
 */
public class WebViewActivity extends Dialog {
	static final int CodeFileChooser = 10201;

	@ViewMapping(mapName = "lib_tip_webview", mapType = "id")
	private WebView mWebView;
	@ViewMapping(mapName = "lib_tip_webview_progressbar", mapType = "id")
	private ProgressBar mProgressBar;

	private MainActivity mActivity;
	private String mUrl;
	private ValueCallback<Uri[]> mFilePathCallback;

	public WebViewActivity(Context context) {
		super(context);
		// The name-based resource lookups in onCreate rely on this init having run with this
		// context.
		ResourceUtils.init(context);
	}

	public void setData(MainActivity activity, String url) {
		mActivity = activity;
		mUrl = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResLayoutId("lib_tip_fragment_webview"));
		// This must run right after setContentView, because it fills mWebView and mProgressBar,
		// which the next lines dereference.
		ViewMappingUtils.mapView(this, getWindow().getDecorView());

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the URL in the same view and returning true keeps every link inside this
				// dialog.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// A chooser that is still open is answered with null first, so the earlier request
				// ends before the new callback replaces it.
				if (mFilePathCallback != null)
					mFilePathCallback.onReceiveValue(null);
				mFilePathCallback = filePathCallback;
				mActivity.startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(), null), CodeFileChooser);
				return true;
			}
		});
		mWebView.loadUrl(mUrl);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != CodeFileChooser || mFilePathCallback == null)
			return;
		// Read here rather than with FileChooserParams.parseResult, which needs the WebView provider.
		Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
		mFilePathCallback.onReceiveValue(picked == null ? null : new Uri[] {picked});
		// Clearing the callback makes a repeated or stray result a no-op.
		mFilePathCallback = null;
	}
}
