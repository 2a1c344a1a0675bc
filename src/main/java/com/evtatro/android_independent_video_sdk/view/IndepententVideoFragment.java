/*
 * Plays a video ad full screen inside a fragment, building the video view, countdown ring, close
 * button, mute button and loading wheel in code. A VideoPresenter created in onActivityCreated
 * drives it through the VideoViewCallback methods: showDownloadProgress while fetching, then
 * playVideo with a path, after which the MediaPlayer callbacks onPrepared, onCompletion and
 * onError take over. The fields adActive, adPlaying, replaying, resumed and playPosition are
 * shared by the lifecycle, player, timer and click callbacks. Together they decide whether
 * playback resumes, whether the show and play-end notifications fire, and what the close button
 * does. An action_replay broadcast restarts the finished video from zero.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtatro.android_independent_video_sdk.broadcast.BroadcastHelper;
import com.evtatro.android_independent_video_sdk.custom_view.CircleProgressBar;
import com.evtatro.android_independent_video_sdk.custom_view.CustomVideoView;
import com.evtatro.android_independent_video_sdk.custom_view.ProgressWheel;
import com.evtatro.android_independent_video_sdk.data.AdManager;
import com.evtatro.android_independent_video_sdk.manager.AdCallbackManager;
import com.evtatro.android_independent_video_sdk.presenter.VideoPresenter;
import com.evtatro.android_independent_video_sdk.presenter.view.VideoViewCallback;
import com.evtatro.android_independent_video_sdk.util.AdLogger;
import com.evtatro.android_independent_video_sdk.util.CountdownTimer;
import com.evtatro.android_independent_video_sdk.util.DensityUtils;
import com.evtatro.android_independent_video_sdk.util.DialogUtils;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class IndepententVideoFragment extends Fragment implements MediaPlayer.OnCompletionListener
		, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener ,VideoViewCallback{
	private CustomVideoView videoView;
	private RelativeLayout rootLayout;
	private ProgressWheel loadingWheel;
	private CircleProgressBar progressBar;
	private ImageView closeButton;
	private ImageView muteButton;
	/**
	 * Milliseconds into the video, saved by onPause when it paused a playing video. A value above
	 * zero makes onResume seek back instead of asking the presenter to try playing. It is reset to
	 * 0 on completion, error, close, replay and in onPrepared.
	 */
	private int playPosition=0;
	/**
	 * Mute choice that outlives any one player: onPrepared applies it to a newly prepared
	 * MediaPlayer, and the mute button toggles it.
	 */
	private boolean muted =false;
	/**
	 * True once a video is playing or has finished. It hides download progress, stops the error
	 * dialog, and makes the close button report play end instead of finishing the activity.
	 */
	private boolean adPlaying =false;
	/**
	 * Set by replay and cleared by playVideo. While true, the show and play-end notifications are
	 * skipped and the countdown shows the close button at once.
	 */
	private boolean replaying =false;
	private CountdownTimer countdownTimer;
	private VideoPresenter presenter;
	/**
	 * Set only in onPrepared while the ad is active; null tells the close and mute handlers that
	 * there is no player to pause or change the volume of.
	 */
	private MediaPlayer mediaPlayer;//用来抓住是否准备好视频
	/**
	 * Cleared when the video completes or is closed and set again by replay. While false,
	 * onResume, onPause and onPrepared leave the player alone and isPlayable reports false.
	 */
	private boolean adActive = true;
	private boolean resumed = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e("onCreatevideo");
		// Sensor landscape is requested before the view is built, so the ad starts in landscape
		// whichever way the device is held.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = new RelativeLayout(getActivity());
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initViews();
		return rootLayout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AdCallbackManager.getInstance().notifyViewReady();
		// The presenter is created here, and the fragment lifecycle runs onActivityCreated before
		// onResume, so onResume finds it set.
		registerReplayReceiver();
	}

	/**
	 * Views stack in the order they are added: the full-screen video first, then the countdown
	 * ring, close button, mute button and loading wheel drawn over it. Button images come from
	 * assets and fall back to platform drawables when the asset cannot be opened.
	 */
	private void initViews(){
		RelativeLayout.LayoutParams videoParam =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		videoView = new CustomVideoView(getActivity());
		rootLayout.addView(videoView, videoParam);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		progressBar = new CircleProgressBar(getActivity());
		RelativeLayout.LayoutParams progressParam =
				new RelativeLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 46), DensityUtils.dpToPx(getActivity(), 46));
		// A 46dp ring pinned bottom-left with a 3dp margin, showing the seconds left as text.
		progressParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		progressParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		progressParam.leftMargin=DensityUtils.dpToPx(getActivity(), 3);
		progressParam.bottomMargin=DensityUtils.dpToPx(getActivity(), 3);
		rootLayout.addView(progressBar, progressParam);
		progressBar.setShowText(true);

		closeButton = new ImageView(getActivity());
		RelativeLayout.LayoutParams closeParam =
				new RelativeLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 43), DensityUtils.dpToPx(getActivity(), 43));
		closeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rootLayout.addView(closeButton, closeParam);
		closeButton.setOnClickListener(this);
		try (InputStream in = getActivity().getAssets().open("independent_video_close_normal.png")) {
			Bitmap bmp = BitmapFactory.decodeStream(in);
			closeButton.setImageBitmap(bmp);
		}catch (Exception e){
			closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		}

		RelativeLayout.LayoutParams muteParam =
				new RelativeLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 43), DensityUtils.dpToPx(getActivity(), 43));
		muteParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		muteParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		muteParam.rightMargin=DensityUtils.dpToPx(getActivity(), 3);
		muteParam.bottomMargin=DensityUtils.dpToPx(getActivity(), 3);
		muteButton = new ImageView(getActivity());
		rootLayout.addView(muteButton, muteParam);
		try (InputStream in = getActivity().getAssets().open("independent_video_not_mute_normal.png")) {
			Bitmap bmp = BitmapFactory.decodeStream(in);
			muteButton.setImageBitmap(bmp);
		}catch (Exception e){
			muteButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
		}
		muteButton.setOnClickListener(this);

		RelativeLayout.LayoutParams progressWheelParam =
				new RelativeLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 50), DensityUtils.dpToPx(getActivity(), 50));
		progressWheelParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		loadingWheel=new ProgressWheel(getActivity());
		// A half-transparent black backdrop keeps the spinner visible over the video.
		loadingWheel.setBackgroundColor(Color.parseColor("#80000000"));
		rootLayout.addView(loadingWheel, progressWheelParam);
		// Spins from the start; playVideo hides it, and so does onResume when it restarts a paused
		// video.
		loadingWheel.spin();
	}

	/**
	 * Creates and initialises the presenter, then listens for the action_replay broadcast that the
	 * web page fragment sends through the same helper.
	 */
	private void registerReplayReceiver(){
		presenter = new VideoPresenter(getActivity(), this);
		presenter.init();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_replay");
		BroadcastHelper.getInstance(getActivity()).register(filter, replayReceiver);
	}
	private BroadcastReceiver replayReceiver  = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_replay".equals(intent.getAction())) {
				replay();
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		resumed=true;
		Logger.e("***", "video fragment onresume");
		// Acts only while the ad owns the screen. With a saved position, the paused video seeks
		// back and restarts, the wheel is hidden, and the countdown is rebuilt from the time left.
		// With no saved position, including the first resume, the presenter is asked to try
		// playing.
		if (isAdActive()) {
			if (playPosition>0) {
				Logger.e("***", "\u91cd\u65b0\u64ad\u653e\uff0c\u83b7\u53d6\u5f53\u524d\u8fdb\u5ea6\u4e3a\uff1a" + playPosition);
				adPlaying = true;
				//当前正在播放的视频，所以不显示下载进度
					loadingWheel.setVisibility(View.GONE);
					videoView.seekTo(playPosition);
					videoView.start();
					presenter.pausePlay();
				startCountdown();
			} else {
				presenter.tryPlay();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed=false;
		Logger.e("***", "video fragment onpause");
		if(isAdActive()) {
			adPlaying=false;
			// The position is saved only when a prepared player is actually playing and can pause.
			// Otherwise 0 is stored, so onResume goes through tryPlay instead of seeking.
			if(mediaPlayer!=null && videoView.isPlaying()&& videoView.canPause()) {
				playPosition = videoView.getCurrentPosition();
				videoView.pause();
				Logger.e("***", "\u6682\u505c\u64ad\u653e\uff0c\u4fdd\u5b58\u7684\u5f53\u524d\u8fdb\u5ea6\u4e3a\uff1a" + playPosition);
				presenter.resumePlay();
			}else {
				playPosition = 0;
			}
		}
	}

	private void replay(){
		if(videoView==null){
			showError("播放器初始化失败，无法重新播放");
		}
		// Setting replaying makes completion and close skip the play-end notification.
		// lockLandscape sets adActive back to true so the lifecycle callbacks drive the player
		// again.
		replaying=true;
		Logger.e("***", "重新播放视频");
		lockLandscape();
		adPlaying=true;
		presenter.endPlay();
		// The current path stays loaded, so seeking to 0 and starting restarts the video without
		// going back through playVideo.
		videoView.seekTo(0);
		videoView.start();
		playPosition = 0;
		//重新倒计时
		startCountdown();
	}
	/**
	 * 播放视频时调用
	 */
	@Override
	public void playVideo(String path){
		Logger.e("playddd");
		AdLogger.log("play ad");
		//当前正在播放的视频，所以不显示下载进度
		loadingWheel.setVisibility(View.GONE);
		//重置播放进度
		playPosition=0;
		// Starting the player and the countdown happens later, in onPrepared, not here.
		videoView.setVideoPath(path);
		Logger.e("playccc" + presenter);
		adPlaying=true;
		replaying =false;
		presenter.startPlay();
		Logger.e("playbbb");
		presenter.reportProgress("start", 0.0);
		Logger.e("playeee");
		AdCallbackManager.getInstance().notifyPlayStart();
		Logger.e("playfff");

	}
	/**
	 * 下载中调用
	 */
	@Override
	public void showDownloadProgress(String text,int progress){
		// Ignored once a video is playing, so download updates cannot bring the wheel back over
		// it.
		if(adPlaying){
			//当前正在播放的视频，所以不显示下载进度
			Logger.e("***", "\u6b63\u5728\u64ad\u653e\u4e2d\uff0c\u6240\u4ee5\u4e0d\u663e\u793a\u4e0b\u8f7d\u8fdb\u5ea6");
		}else {
			loadingWheel.setVisibility(View.VISIBLE);
			loadingWheel.setupText(text);
			Logger.e(text);
		}
	}

	@Override
	public boolean isPlayable() {
		// True only while the ad owns the screen and the fragment is between onResume and onPause.
		return isAdActive() && resumed;
	}

	@Override
	public void showError(String error) {
		// Errors are only logged while a video plays, or after the ad has finished or been closed.
		// Otherwise a dialog appears whose button finishes the activity.
		if(adPlaying){
			Log.e("----->playing:receive ", "error:" + error);
		}else if(!adActive){
			//视频没有获取焦点，广告在后台
			Log.e("----->playing:receive", "error:" + error);
		}else {
			DialogUtils.showErrorDialog(getActivity(),error,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
	}

	@Override
	public void showCloseButton() {
		closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.e("***",""+mp.getDuration());
		// playPosition is zeroed so a later resume does not seek. adPlaying stays true so the
		// close button reports end rather than finishing. restoreSensorOrientation then clears
		// adActive, which keeps the lifecycle callbacks off the finished player.
		playPosition=0;
		adPlaying=true;
		presenter.onBackground();
		presenter.reportProgress("finish", videoView.getDuration());
		restoreSensorOrientation();
		progressBar.complete();
		if(!replaying) {
			AdCallbackManager.getInstance().notifyPlayEnd();
		}else{
			Logger.e("重新播放结束，不回调播放完成");
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String error = "";
		// The message is picked from the extra code, not from what; unknown codes get the generic
		// message.
		switch (extra){
			case MediaPlayer.MEDIA_ERROR_IO:
				error="视频读取失败";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				error="视频格式错误";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				error="视频加载超时";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				error="不支持的视频格式";
				break;
			default:
				error="视频播放失败";
				break;
		}
		playPosition=0;
		adPlaying=false;
		presenter.onForeground();
		AdCallbackManager.getInstance().notifyError(error);
		Log.e("----->video_error",error);
		// Returning true tells MediaPlayer the error was handled, so the completion listener is
		// not called as well.
		return true;
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
		// Ignored when the ad is no longer active, so a late prepare after close or completion
		// does not start the video. mediaPlayer is stored only on the active branch.
		if(!isAdActive()){
			Logger.e("***", "\u89c6\u9891\u51c6\u5907\u597d\u4e86,\u4f46\u662f\u89c6\u9891\u6ca1\u6709\u83b7\u53d6\u7126\u70b9\uff0c\u4e0d\u64ad\u653e");
		}else {
			Logger.e("***", "\u89c6\u9891\u51c6\u5907\u597d\u4e86\uff0c\u5f00\u59cb\u64ad\u653e");
			mediaPlayer=mp;
			if(muted){
				mp.setVolume(0f, 0f);
			}
			videoView.start();
			startCountdown();
			//首次播放报告展现
			if(!replaying && playPosition<=0){
				AdCallbackManager.getInstance().notifyShow();
			}else{
				Logger.e("***", "\u4e0d\u8fdb\u884c\u5c55\u73b0\u56de\u8c03");
			}
			playPosition=0;
		}
	}


	private void cancelCountdown(){
		if(countdownTimer!=null){
			countdownTimer.cancel();
		}
		countdownTimer=null;
	}
	/**
	 * On a first play, hides the close button and has the presenter build its timed actions. On a
	 * replay, the button stays visible and the actions are not rebuilt.
	 */
	private void startCountdown(){
		closeButton.setVisibility(View.GONE);
		if(countdownTimer!=null){
			countdownTimer.cancel();
			countdownTimer=null;
		}
		if(!replaying) {
			presenter.buildTimedActions();
		}else{
			closeButton.setVisibility(View.VISIBLE);
		}
		// Counting from duration minus playPosition means a resumed video counts down only the
		// time left.
		countdownTimer=new CountdownTimer(videoView.getDuration() - playPosition,1) {
			@Override
			public void onTick(long millisUntilFinished) {
				// For a 30000 ms video with 12400 ms left, progress is 12400*100/30000 = 41. The
				// label is 12400/1000+1 = 13, so seconds round up and the last second shows 1.
				int progress=(int)((millisUntilFinished*100)/videoView.getDuration());
				progressBar.setProgress(progress);
				progressBar.setText(""+(int)((millisUntilFinished/1000)+1));
				// Elapsed time is measured against the full duration: in the example above,
				// 30000-12400 = 17600 is passed to fireTimedActions.
				presenter.fireTimedActions(videoView.getDuration()-millisUntilFinished);
			}

			@Override
			public void onFinish() {
				progressBar.setProgress(0);
				progressBar.setText("");
				// The close button appears only when the countdown runs out, except on a replay
				// where it is already shown.
				closeButton.setVisibility(View.VISIBLE);
			}
		};
		countdownTimer.start();
	}
	/**
	 * skip 视频界面时恢复竖屏
	 */
	private void restoreSensorOrientation(){
		((DvxVideoActivity)getActivity()).onVideoFinished();
		// Lets the device rotate freely again and marks the ad inactive.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		adActive =false;
	}

	/**
	 * 恢复竖屏时，锁定横屏
	 */
	private void lockLandscape(){
		// Reverses restoreSensorOrientation, making the lifecycle and prepare callbacks control
		// the player again.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		((DvxVideoActivity)getActivity()).onVideoRestarted();
		adActive =true;
	}
	private boolean isAdActive(){
		return adActive;
	}
	@Override
	public void onClick(View v) {
		if(v == closeButton){
			// Before any video plays, close finishes the activity. Once a video plays or has
			// finished, close reports play end instead, except during a replay.
			if(!adPlaying){
				getActivity().finish();
			}else{
				if(!replaying) {
					AdCallbackManager.getInstance().notifyPlayEnd();
				}else{
					Logger.e("重新播放中关闭，不回调播放完成");
				}
			}
			// The player is paused and the presenter stopped only if a video was prepared.
			if(mediaPlayer!=null){
				adPlaying=false;
				if(videoView.canPause()) {
					videoView.pause();
				}
				presenter.stopPlay();
			}
			// In both cases the ad becomes inactive and the countdown is cancelled, so the timer
			// no longer updates the views.
			playPosition=0;
			restoreSensorOrientation();
			cancelCountdown();
		}
		if(v == muteButton){
			// The volume changes at once only if a player exists; otherwise onPrepared applies the
			// flag when the next video is ready.
			muted =!muted;
			if(!muted){
				if(mediaPlayer!=null)
				mediaPlayer.setVolume(1.0f, 1.0f);
				try (InputStream in = getActivity().getAssets().open("independent_video_not_mute_normal.png")) {
					Bitmap bmp = BitmapFactory.decodeStream(in);
					muteButton.setImageBitmap(bmp);
				}catch (IOException e){
					muteButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
				}
			}else{
				if(mediaPlayer!=null)
				mediaPlayer.setVolume(0f, 0f);
				try (InputStream in = getActivity().getAssets().open("independent_video_mute_normal.png")) {
					Bitmap bmp = BitmapFactory.decodeStream(in);
					muteButton.setImageBitmap(bmp);
				}catch (IOException e){
					muteButton.setImageResource(android.R.drawable.ic_lock_silent_mode);
				}
			}
		}
	}


	@Override
	public void onDestroy() {
		Logger.e("onDestroy web");
		adPlaying=false;
		replaying=false;
		// Stops the timer and detaches the presenter from the callback and ad listeners, and the
		// replay receiver from the helper, before the fragment goes.
		cancelCountdown();
		AdCallbackManager.getInstance().unregister(presenter);
		AdManager.getInstance(getActivity()).removeListener(presenter);
		BroadcastHelper.getInstance(getActivity()).unregister(replayReceiver);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only if the host activity handles configuration changes itself. A portrait report
		// requests sensor landscape again.
		if(newConfig.orientation!=Configuration.ORIENTATION_UNDEFINED && newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
}
