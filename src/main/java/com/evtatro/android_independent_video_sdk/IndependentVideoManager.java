package com.evtatro.android_independent_video_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.dvx.ProtectPoint;
import com.evtatro.android_independent_video_sdk.manager.AdCallbackManager;
import com.evtatro.android_independent_video_sdk.data.AdManager;
import com.evtatro.android_independent_video_sdk.data.ConfigManager;
import com.evtatro.android_independent_video_sdk.hook.HookDetector;
import com.evtatro.android_independent_video_sdk.permission.PermissionCallback;
import com.evtatro.android_independent_video_sdk.permission.PermissionHelper;
import com.evtatro.android_independent_video_sdk.util.AdLogger;
import com.evtatro.android_independent_video_sdk.util.Logger;
import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;

/**
 * Public entry point of the SDK: init, ad availability checks, showing the video and listener
 * registration. It also receives permission results and turns them into an ad request or error
 * callbacks.
 */
public class IndependentVideoManager implements PermissionCallback {

    private static IndependentVideoManager instance;
    private PermissionHelper permissionHelper;
    private Activity activity;

    private IndependentVideoManager() {
    }

    /**
     * Lazily creates one shared instance; every later call returns the same object.
     */
    public static IndependentVideoManager newInstance() {
        if (instance == null) {
            synchronized (IndependentVideoManager.class) {
                if (instance == null) {
                    instance = new IndependentVideoManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity context) {
        // Overloads without a permissionCheck argument use the stored setting; those with one save
        // it to ConfigManager first.
        init(context, "", "",ConfigManager.getInstance(context).isPermissionCheck());
    }

    public void init(Activity context, String publisherID) {
        init(context, publisherID, "",ConfigManager.getInstance(context).isPermissionCheck());
    }

    public void init(Activity context, String publisherID, boolean permissionCheck) {
        setPermissionCheck(context, permissionCheck);
        init(context, publisherID, "", permissionCheck);
    }

    public void init(Activity context, boolean permissionCheck) {
        setPermissionCheck(context, permissionCheck);
        init(context, "", "",permissionCheck);
    }

    public void init(Activity context, String publisherID, String userID, boolean permissoinCheck) {
        // Kept so the permission callbacks, which receive no Activity, can request ads later.
        this.activity = context;
        // Hook checks run before anything else; each one may set a bit in HookDetector.flags.
        HookDetector.recordContextHook(context);
        HookDetector.recordMapsHook();
        HookDetector.recordStackHook();
        //加固检测
        try{

            // Both objects are only constructed; any exception from that is ignored so init
            // continues.
            ProtectPoint protectPointDvx = new ProtectPoint();
            cn.domob.ProtectPoint protectPointDomob = new cn.domob.ProtectPoint();
        }catch (Exception e){
        }
        Logger.init(context).setShowThread(false).setShowMethod(false)
                .setTag("------>")
                .setLevel('e')
                .apply();
        // Starting the service registers the download callbacks and package receiver before any ad
        // is requested.
        context.startService(new Intent(context, IndependentService.class));
        ConfigManager.getInstance(context).setPublisherId(publisherID);
        ConfigManager.getInstance(context).setUserId(userID);
        AdLogger.log("init:" + permissoinCheck);
        // Without permission check the ad is requested straight away; otherwise the same two calls
        // run from onAllPermissionGained once every permission is granted.
        if (!permissoinCheck) {
            AdManager.getInstance(this.activity).getRequestParams().init(this.activity);
            AdManager.getInstance(this.activity).requestAd(this.activity, 4);
        } else {
            permissionHelper = new PermissionHelper(context);
            permissionHelper.setCallback(this);
            permissionHelper.checkPermissions();
        }
    }

    public void updateUserID(Activity context, String userID) {
        ConfigManager.getInstance(context).setUserId(userID);
    }

    public void updatePublishID(Activity context, String publishid) {
        ConfigManager.getInstance(context).setPublisherId(publishid);
    }

    public void presentIndependentVideo(Activity context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        context.startActivity(new Intent(context, DvxVideoActivity.class));
    }

    public void enableLog(boolean isShowLog) {
        AdLogger.showLog = isShowLog;
    }

    public void exit(Context context) {
        cn.domob.android.deviceinfolib.a_2.a(context).b();
    }


    /**
     * 检测是否有可播放的激励视频
     */
    public void checkVideoAvailable(Activity context) {
        // With permission check on, availability is checked by rerunning the permission flow,
        // whose success requests an ad. If init created no helper, nothing is requested and only a
        // log line is written.
        if(ConfigManager.getInstance(context).isPermissionCheck()) {
            AdLogger.log("checkVideoAvailable:");
            if (permissionHelper != null) {
                permissionHelper.checkPermissions();
            } else {
                AdLogger.log("checkVideoAvailable:permissionhelper is null");
            }
        }else{
            AdManager.getInstance(context).checkCache(context);
        }
    }

    /**
     * 取消广告呼起提示dialog，可以随时调用
     */
    public void disableShowAlert(Activity context, boolean disableShowAlert) {
        ConfigManager.getInstance(context).setDisableShowAlert(disableShowAlert);
    }

    /**
     * 开关运行时权限检查
     */
    private void setPermissionCheck(Activity activity, boolean permissionCheck) {
        ConfigManager.getInstance(activity).setPermissionCheck(permissionCheck);
    }

    public void addIndependentVideoListener(IndependentVideoListener listener){
        AdCallbackManager.getInstance().register(listener);
    }
    public void removeIndependentVideoListener(IndependentVideoListener listener){
        AdCallbackManager.getInstance().unregister(listener);
    }

    /**
     * 回调请求权限结果，请在对应Activity调用
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        // Must be called from the Activity's own onRequestPermissionsResult; until init has
        // created a helper the result is dropped.
        if(permissionHelper!=null){
            permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }else{
            AdLogger.log("permissionhelper is null");
        }
    }

    @Override
    public void onAllPermissionGained() {
        AdLogger.log("PermissionGained:success");
        AdManager.getInstance(this.activity).getRequestParams().init(this.activity);
        AdManager.getInstance(this.activity).requestAd(this.activity, 4);
    }

    @Override
    public void onRefuse(Pair<String, String> permission_msg) {
        // A refusal with no permission name sends no error to listeners.
        if(permission_msg!=null && permission_msg.first!=null) {
            Log.e("----->IVM", "Permission refused:" + permission_msg.first);
            AdCallbackManager.getInstance().notifyError(permission_msg.first + "权限授权失败");
        }
    }

    @Override
    public void onRefuseForever() {
        AdCallbackManager.getInstance().notifyError("权限授权失败,请前往设置中心开启权限");
    }

    @Override
    public void onGainedFail() {
        AdCallbackManager.getInstance().notifyError("权限授权失败,请前往设置中心开启权限！");
    }
}
