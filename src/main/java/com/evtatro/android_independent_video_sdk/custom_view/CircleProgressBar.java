/*
 * Countdown ring view: a filled disc with a white arc whose sweep follows a 0 to 100 progress
 * value, plus optional centred text. Setters store the value and invalidate so onDraw repaints;
 * complete clears both values and hides the view.
 */
package com.evtatro.android_independent_video_sdk.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 圆形倒计时进度，中间显示剩余秒数
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Starts at 100 so the ring is drawn full before the first update.
     */
    private int progress = 100;
    private String text = "";
    private boolean showText;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void complete() {
        progress = 0;
        text = "";
        setVisibility(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is one twelfth of the width and the oval is inset by that amount, e.g. a 120 px
        // view gets a 10 px stroke around bounds 10 to 110.
        float stroke = getWidth() / 12f;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#80000000"));
        canvas.drawOval(bounds, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        // Sweep starts at the top (-90 degrees) and runs clockwise; progress 50 gives 50 * 360 /
        // 100 = 180 degrees.
        canvas.drawArc(bounds, -90, progress * 360f / 100, false, paint);
        if (showText) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(getHeight() / 2.5f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Subtracting half of descent plus ascent centres the glyphs vertically, since ascent
            // is negative above the baseline.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
