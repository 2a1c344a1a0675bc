/*
 * Loading spinner view that draws a quarter-circle white arc with centred text, and animates
 * itself once spin is called by advancing the arc angle and re-posting invalidation from onDraw.
 */
package com.evtatro.android_independent_video_sdk.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 加载中转圈，中间显示下载进度
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private int angle;
    private String text = "";

    public ProgressWheel(Context context) {
        super(context);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void setupText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The arc always spans 90 degrees starting from the current angle, so only its position
        // changes between frames.
        canvas.drawArc(bounds, angle, 90, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        // Each frame advances 10 degrees and schedules the next redraw about 16 ms later, so a
        // full turn takes 36 frames; while the view is not visible no further frame is scheduled,
        // and drawing resumes the loop because spinning stays set.
        if (spinning && getVisibility() == View.VISIBLE) {
            angle = (angle + 10) % 360;
            postInvalidateDelayed(16);
        }
    }
}
