// Stand-in for ColorSeekBar (com.rtugeek): a hue bar whose value runs 0..max (android:max, default 200).
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int ALPHA = 255;
    private static final int BRIGHT = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int max;
    private int value;
    private int thumbHeight;
    private OnColorChangeListener listener;

    public interface OnColorChangeListener {
        void onColorChange(int color, int alpha, int bright);
    }

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attrMax = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID_NS, "max", 0);
        max = attrMax > 0 ? attrMax : 200;
        thumbHeight = Math.round(20 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setThumbHeight(int height) {
        thumbHeight = height;
        requestLayout();
        invalidate();
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public int getMaxValue() {
        return max;
    }

    public int getColorBarValue() {
        return value;
    }

    public void setColorBarValue(int newValue) {
        value = Math.max(0, Math.min(max, newValue));
        invalidate();
        if (listener != null) {
            listener.onColorChange(colorAt(value), ALPHA, BRIGHT);
        }
    }

    private int colorAt(int v) {
        return Color.HSVToColor(ALPHA, new float[]{360f * v / max, 1f, BRIGHT / 100f});
    }

    private float barLeft() {
        return getPaddingLeft() + thumbHeight / 2f;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbHeight / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(thumbHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = barLeft();
        float right = barRight();
        if (right <= left) {
            return;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = colorAt(max * i / (hues.length - 1));
        }
        paint.setShader(new LinearGradient(left, 0, right, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, cy - thumbHeight / 6f, right, cy + thumbHeight / 6f, paint);
        paint.setShader(null);
        float cx = left + (right - left) * value / max;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, thumbHeight / 2f, paint);
        paint.setColor(colorAt(value));
        canvas.drawCircle(cx, cy, thumbHeight / 2f - 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            float left = barLeft();
            float span = Math.max(1f, barRight() - left);
            setColorBarValue(Math.round(max * (event.getX() - left) / span));
        }
        return true;
    }
}
