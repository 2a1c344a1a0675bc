/*
 * Shows a web page in a full-size WebView inside a vertical LinearLayout built in code. A
 * WebViewPresenter, created in onCreate before the view exists, supplies the WebViewClient. It
 * drives the fragment through WebPageViewCallback: loading HTML or URLs, opening links in the
 * browser, setting orientation, handling back, and sending the action_replay broadcast that the
 * video fragment listens for. onDestroy unregisters the presenter and destroys the WebView.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evtatro.android_independent_video_sdk.broadcast.BroadcastHelper;
import com.evtatro.android_independent_video_sdk.data.ConfigManager;
import com.evtatro.android_independent_video_sdk.presenter.WebViewPresenter;
import com.evtatro.android_independent_video_sdk.presenter.view.WebPageViewCallback;
import com.evtatro.android_independent_video_sdk.util.DialogUtils;
import com.evtatro.android_independent_video_sdk.util.Logger;

public class IndepententWebViewFragment extends Fragment implements WebPageViewCallback{
	private LinearLayout container;
	private WebView webView;
	private WebViewPresenter webPresenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e("onCreateweb");
		initPresenter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.e("onCreateViewweb");
		webView = new WebView(getActivity());
		this.container = new LinearLayout(getActivity());
		this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.container.setOrientation(LinearLayout.VERTICAL);
		this.container.addView(webView);
		configureWebView();
		return this.container;
	}
	private void initPresenter(){
		// Runs in onCreate, so the presenter already exists when configureWebView asks it for the
		// client.
		webPresenter=new WebViewPresenter(getActivity(),this);
	}
	private void configureWebView(){
		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
		webView.setWebViewClient(webPresenter.createClient());
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void loadHtml(String html) {
		// With a null base URL the page gets the default about:blank origin, so relative links in
		// the HTML do not resolve against any site.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	public void unregisterBroadcast() {
		// Goes through the helper shared with the video fragment, which registers its replay
		// receiver there.
		BroadcastHelper.getInstance(getActivity()).unregisterAll();
	}

	@Override
	public void handleBack() {
		// When exit confirmation is enabled, finishing waits for the dialog's confirm click.
		if (ConfigManager.getInstance(getActivity()).isExitConfirmEnabled()) {
			showExitDialog();
		} else {

			getActivity().finish();
		}
	}

	@Override
	public void replay() {
		// The restart is sent as a broadcast because the video fragment, not this one, owns the
		// player.
		BroadcastHelper.getInstance(getActivity()).send(new Intent("action_replay"));
	}

	@Override
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void openInBrowser(String url) {
		getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void setOrientationMode(int orientation) {
		Logger.e("requestLayout"+orientation);
		// 1 requests sensor landscape and 3 sensor portrait; 2 and any other value allow free
		// sensor rotation.
		switch (orientation) {
			case 1:
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			case 2:
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case 3:
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			default:
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
		}
	}

	private void showExitDialog() {
		DialogUtils.showConfirmDialog(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	@Override
	public void onDestroy() {
		// The null check covers a fragment destroyed before onCreateView created the WebView.
		webPresenter.unregister();
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Not a callback override; reloads whatever the WebView last loaded.
	 */
	public void reloadPage() {
		webView.reload();
	}
}
