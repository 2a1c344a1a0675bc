/*
 * Drives the web page shown alongside the video ad. It registers with AdCallbackManager, loads the
 * ad detail when the video presents, and loads the end page when the video closes or completes.
 * WebClientHandler routes navigations to handleRequest, which turns http(s) URLs with the hosts
 * videoclose, replay, store, outapp and inapp into view callbacks, downloads and reports. The
 * adPage flag gates those hosts: it is set whenever the presenter loads ad content itself, and
 * cleared when the page navigates elsewhere or through inapp. adData is taken from AdManager in
 * videoWillPresent, which the host handlers and videoCompletePlay rely on having run first.
 */
package com.evtatro.android_independent_video_sdk.presenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtatro.android_independent_video_sdk.IndependentVideoAvailableState;
import com.evtatro.android_independent_video_sdk.IndependentVideoListener;
import com.evtatro.android_independent_video_sdk.data.AdManager;
import com.evtatro.android_independent_video_sdk.data.EventReporter;
import com.evtatro.android_independent_video_sdk.data.apkdownload.DownloadStarter;
import com.evtatro.android_independent_video_sdk.data.cache.AdDatabase;
import com.evtatro.android_independent_video_sdk.manager.AdCallbackManager;
import com.evtatro.android_independent_video_sdk.model.DownloadRecord;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.presenter.view.WebPageViewCallback;
import com.evtatro.android_independent_video_sdk.util.Logger;

public class WebViewPresenter implements IndependentVideoListener {

    private WebPageViewCallback callback;

    private AdInfo adData = null;
    private Activity activity;
    /**
     * Set by the replay host and never reset, so every later completion skips the win notices and
     * the complete report.
     */
    private boolean replayed = false;
    private boolean adPage = false;//当前页是SDK加载的广告页(落地页或详情)，只有它能用自定义host

    public WebViewPresenter(Activity activity, WebPageViewCallback callback) {
        this.activity = activity;
        this.callback = callback;
        AdCallbackManager.getInstance().register(this);
    }

    public WebClientHandler createClient() {
        return new WebClientHandler();
    }

    // Handles the custom hosts used by the ad page; returns true when the request is intercepted
    private boolean handleRequest(Uri uri, String url) {
        // A non-empty url replaces uri. shouldOverrideUrlLoading passes only url, and
        // shouldOverrideRequest passes only the Uri.
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
        String host = uri.getHost();

        Logger.e("dealWebViewClientRequest" + " host:" + host);
        if (!adPage || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            host = null;
        }

        boolean intercept = false;

        if ("videoclose".equals(host)) {
            Logger.e("intercept web request" + " : " + "videoclose");
            callback.handleBack();

            intercept = true;
        } else if ("replay".equals(host)) {
            Logger.e("intercept web request" + " : " + "replay");
            replayed = true;
            callback.replay();
            intercept = true;
        } else if ("store".equals(host)) {
            EventReporter.getInstance(activity).reportDownload(adData.adId, adData.tr);
            //下载***********
            Logger.e("intercept web request" + " : " + "store" + " :" + adData.adOpenType + ":" + adData.adItunesId + ":" + uri.toString());
            String fileUrl = uri.getQueryParameter("file_url");
            adData.downloadUrl = fileUrl;
            Logger.e("dealWebViewClientRequest" + (fileUrl));

            // The runnable reads adData when it runs, so it sees the downloadUrl assigned above.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Logger.e("WebViewPresenter", "-------------");
                    if (adData.clkTrackings != null && adData.clkTrackings.length > 0) {
                        for (String str : adData.clkTrackings) {

                            Logger.e("WebViewPresenter", str);
                            EventReporter.getInstance(activity).requestUrl(str, null);
                        }
                    }
                    DownloadStarter.getInstance(activity).startDownload(adData);
                }
            });

            intercept = true;
        } else if ("outapp".equals(host)) {
            // Opens the url parameter in the browser. With download=1 and a non-empty package
            // parameter, it also saves a DownloadRecord with state 1 and the current epoch
            // seconds.
            EventReporter.getInstance(activity).reportOutApp(adData.adId, adData.tr);
            Logger.e("intercept web request" + " : " + "outapp");
            callback.openInBrowser(uri.getQueryParameter("url"));


            if ("1".equals(uri.getQueryParameter("download"))) {
                String packageName = uri.getQueryParameter("package");
                if (!TextUtils.isEmpty(packageName)) {
                    DownloadRecord pack = new DownloadRecord();
                    pack.packageName = packageName;
                    pack.state = 1;
                    pack.timeDownload = System.currentTimeMillis() / 1000;

                    AdDatabase.getInstance(activity).savePackage(pack);
                }
            }

            intercept = true;
        } else if ("inapp".equals(host)) {
            Logger.e("intercept web request" + " : " + "inapp");
            callback.loadUrl(uri.getQueryParameter("url"));
            intercept = true;
        }
        // 其它地址或inapp：WebView离开广告页
        if (!intercept || "inapp".equals(host)) {
            adPage = false;
        }
        return intercept;
    }

    /**
     * Requests each win-notice URL. It runs only on a completion that was not preceded by a
     * replay.
     */
    private void fireShowTracks() {
        Logger.e("WebViewPresenter", "-------------");
        if (adData.winNoticeUrls != null && adData.winNoticeUrls.length > 0) {
            for (String str : adData.winNoticeUrls) {
                Logger.e("WebViewPresenter", str);
                EventReporter.getInstance(activity).requestUrl(str, null);
            }
        }
    }


    @Override
    public void videoDidStartLoad() {
        Logger.e("wvpresenter videoDidStartLoad");

    }

    @Override
    public void videoDidFinishLoad(boolean success) {
        Logger.e("wvpresenter videoDidFinishLoad---------------------------------------");
    }

    @Override
    public void videoDidLoadError(String errorMsg) {
        Logger.e("wvpresenter videoDidLoadError");
    }

    /**
     * Takes adData from AdManager on the first call. detailType "html" loads detail as markup and
     * "url" loads it as an address; any other type loads nothing, though adPage is still set.
     */
    @Override
    public void videoWillPresent() {
        if (adData == null) {
            adData = AdManager.getInstance(activity).getCurrentVideo();
        }
        Logger.e("wvpresenter videoWillPresent " + adData.detailType);
        adPage = true;
        if ("html".equals(adData.detailType)) {
            callback.loadHtml(adData.detail);
        }else if ("url".equals(adData.detailType)){
            callback.loadUrl(adData.detail);
        }

    }

    /**
     * Shows the end page, marked as an ad page, only when an ad is held.
     */
    @Override
    public void videoDidClosed() {
        Logger.e("wvpresenter videoDidClosed");
        if (adData != null){
            adPage = true;
            callback.loadHtml(adData.endPage);
        }
    }


    /**
     * Reports tracking only before any replay, but always shows the end page as an ad page.
     */
    @Override
    public void videoCompletePlay() {
        Logger.e("wvpresenter videoCompletePlay");
        if (!replayed) {
            fireShowTracks();
            EventReporter.getInstance(activity).reportComplete(adData.adId, adData.tr);
        }
        adPage = true;
        callback.loadHtml(adData.endPage);
    }

    @Override
    public void videoPlayError(String errorMsg) {
        Logger.e("wvpresenter videoPlayError");
    }

    @Override
    public void videoVailable(IndependentVideoAvailableState state) {
        Logger.e("wvpresenter videoVailable :" + state.name());
    }

    /**
     * Undoes the registration made in the constructor.
     */
    public void unregister(){
        AdCallbackManager.getInstance().unregister(this);
    }

    /**
     * Both entry points funnel into handleRequest; returning true tells the WebView not to load
     * the URL itself.
     */
    public class WebClientHandler extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideRequest(WebView view, WebResourceRequest request) {
            return handleRequest(request.getUrl(), null);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleRequest(null, url);
        }

    }
}
