/*
 * Full-screen activity that stacks a video container above a landing-page web container inside one
 * FrameLayout. onVideoFinished and onVideoRestarted hide and show the video layer to uncover or
 * cover the web page. Back presses and teardown go to the web fragment. When the activity closes
 * for good, and not for a configuration change, AdCallbackManager is notified.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evtatro.android_independent_video_sdk.manager.AdCallbackManager;

/**
 * 激励视频页：视频层(IndepententVideoFragment)盖在落地页(IndepententWebViewFragment)上，播放结束后显示落地页
 */
public class DvxVideoActivity extends FragmentActivity {
    private static final int WEB_ID = 0x7f0d0001;
    private static final int VIDEO_ID = 0x7f0d0002;
    private IndepententWebViewFragment webFragment;
    private FrameLayout videoLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout root = new FrameLayout(this);
        FrameLayout webLayer = new FrameLayout(this);
        webLayer.setId(WEB_ID);
        videoLayer = new FrameLayout(this);
        videoLayer.setId(VIDEO_ID);
        root.addView(webLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so the video layer draws above the web layer; hiding it exposes the page
        // underneath.
        root.addView(videoLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // Adding new fragments here would stack second copies over the ones the system restored.
        if (savedInstanceState != null) {
            // 重建时两个页面已由系统恢复
            webFragment = (IndepententWebViewFragment) getSupportFragmentManager().findFragmentById(WEB_ID);
            return;
        }
        webFragment = new IndepententWebViewFragment();
        getSupportFragmentManager().beginTransaction()
                .add(WEB_ID, webFragment)
                .add(VIDEO_ID, new IndepententVideoFragment())
                .commit();
    }

    /**
     * 视频播放结束或关闭，显示落地页
     */
    public void onVideoFinished() {
        videoLayer.setVisibility(View.GONE);
    }

    /**
     * 重新播放
     */
    public void onVideoRestarted() {
        videoLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        webFragment.handleBack();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, where FragmentActivity destroys its fragments.
        webFragment.unregisterBroadcast();
        super.onDestroy();
        // A rotation recreates the activity, so the closed callback fires only when the page is
        // really ending.
        if (!isChangingConfigurations()) {
            AdCallbackManager.getInstance().notifyClosed();
        }
    }
}
