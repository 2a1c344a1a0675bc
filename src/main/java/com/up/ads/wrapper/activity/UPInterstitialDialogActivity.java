/*
 * Activity whose whole UI is built in code: a vertical layout holding a fixed English message and
 * an OK button that finishes the activity.
 */
package com.up.ads.wrapper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

// 插屏关闭后的“去除广告”提示，每天最多一次
public class UPInterstitialDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout XML is inflated, so this screen depends on no layout resources from the host
        // app.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("Don't want to see ads? You can remove them in the app's store page.");
        layout.addView(message);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
