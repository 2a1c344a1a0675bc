/*
 * Shows a consent prompt built in code, with a message and Accept and Decline buttons in a
 * vertical layout. The caller stores a callback through the static setter before starting the
 * activity. Both buttons and the Back key end in finishWith, which reports the choice to that
 * callback and closes the page. Because the callback is cleared when it is used, it has to be set
 * again before each launch, or the choice is not reported.
 */
package com.up.ads.wrapper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up.ads.UPAdsSdk;

// 隐私授权提示页：用户选择同意或拒绝后回调并关闭
public class UPAccessPrivacyInfoNotifyActivity extends Activity {
    /**
     * Static, so the launcher can hand over the callback without putting it in the intent; it
     * belongs to no single activity instance.
     */
    private static UPAdsSdk.UPAccessPrivacyInfoStatusCallBack statusCallBack;

    public static void setStatusCallBack(UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callBack) {
        statusCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("We use your device information to show personalized ads. Do you accept?");
        layout.addView(message);
        Button accept = new Button(this);
        accept.setText("Accept");
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(true);
            }
        });
        layout.addView(accept);
        Button decline = new Button(this);
        decline.setText("Decline");
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(false);
            }
        });
        layout.addView(decline);
        setContentView(layout);
    }

    // 按返回键关闭视为拒绝
    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    private void finishWith(boolean accepted) {
        // The callback is taken and the field cleared before it is called, so a second tap or a
        // Back press that lands before the page closes finds null and reports nothing more.
        UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callBack = statusCallBack;
        statusCallBack = null;
        if (callBack != null) {
            if (accepted) {
                callBack.onAccessPrivacyInfoAccepted();
            } else {
                callBack.onAccessPrivacyInfoDefined();
            }
        }
        // Runs even when no callback was set, so the page still closes.
        finish();
    }
}
