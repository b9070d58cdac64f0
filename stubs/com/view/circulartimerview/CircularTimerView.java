// Stand-in for CircularTimerView (published on JitPack only): a ring that fills with the progress,
// in the progress colour, with the text at its centre; startTimer counts down with the listener.
package com.view.circulartimerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * A countdown needs setCircularTimerListener first: startTimer returns false without a listener
 * and cancels any running count before it starts again. Each tick sets the progress to the elapsed
 * share of maxValue, so 4000 ms left of 10000 with maxValue 100 gives 60, and onFinish fills the
 * ring.
 */
public class CircularTimerView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxValue = 100f;
    private float progress;
    private String text = "";
    private CircularTimerListener listener;
    private long timeMillis;
    private long intervalMillis;
    private CountDownTimer countDown;

    public CircularTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(6f);
        track.setColor(Color.LTGRAY);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(6f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28f);
    }

    public void setProgressBackgroundColor(int color) {
        ring.setColor(color);
        invalidate();
    }

    public int getProgressBackgroundColor() {
        return ring.getColor();
    }

    public void setTextColor(String color) {
        textPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setCircularTimerListener(CircularTimerListener listener, long time, TimeFormatEnum format, long intervalMillis) {
        this.listener = listener;
        this.timeMillis = format.toMillis(time);
        this.intervalMillis = intervalMillis;
    }

    public boolean startTimer() {
        if (listener == null) return false;
        if (countDown != null) countDown.cancel();
        countDown = new CountDownTimer(timeMillis, intervalMillis) {
            @Override
            public void onTick(long remaining) {
                setText(listener.updateDataOnTick(remaining));
                setProgress(maxValue * (timeMillis - remaining) / timeMillis);
            }

            @Override
            public void onFinish() {
                setProgress(maxValue);
                listener.onTimerFinished();
            }
        }.start();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ring.getStrokeWidth();
        float width = getWidth() - inset;
        float height = getHeight() - inset;
        canvas.drawOval(inset, inset, width, height, track);
        canvas.drawArc(inset, inset, width, height, -90f, 360f * progress / maxValue, false, ring);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
