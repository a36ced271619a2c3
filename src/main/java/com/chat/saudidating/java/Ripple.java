package com.chat.saudidating.java;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** The "searching" radar behind my photo: rings that grow from the centre and fade, one every second. */
public final class Ripple extends View {

    public boolean animating;
    public long startTime;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Ripple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE91E63);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animating) return;
        float max = Math.min(getWidth(), getHeight()) / 2f;
        long phase = SystemClock.uptimeMillis() - startTime;
        // Three rings a second apart, each living three seconds.
        for (int i = 0; i < 3; i++) {
            float t = ((phase + i * 1000L) % 3000L) / 3000f;
            paint.setAlpha((int) (255 * (1f - t)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * t, paint);
        }
        postInvalidateOnAnimation();
    }
}
