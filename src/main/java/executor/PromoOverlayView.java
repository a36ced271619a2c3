/*
 * Draws COUNT dots whose places come from fixed seeds and whose height follows the clock, and asks
 * for a new frame on each draw while attached.
 */
package executor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Soft sparkles drifting up behind the promo card. */
public final class PromoOverlayView extends View {
    public static final int COUNT = 24;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each dot uses three seeds in a row: its x fraction, its starting y fraction and its size
     * fraction.
     */
    public final float[] seeds = new float[COUNT * 3];

    public PromoOverlayView(Context context) {
        super(context);
        paint.setColor(0x66FFD700);
        // A fixed seed gives the same dot pattern on every run.
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < seeds.length; i++) seeds[i] = random.nextFloat();
    }

    @Override protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        // t goes from 0 to 1 once every 8 seconds.
        float t = (System.currentTimeMillis() % 8000L) / 8000f;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < COUNT; i++) {
            // Adding 1 before the modulo keeps y within 0 to 1. For example, seed 0.2 and t 0.5
            // give 0.7, so each dot rises and wraps back to the bottom. The radius runs from 1 to
            // 4 dp.
            float y = (seeds[i * 3 + 1] - t + 1f) % 1f;
            canvas.drawCircle(seeds[i * 3] * w, y * h, (1f + 3f * seeds[i * 3 + 2]) * density, paint);
        }
        // Redraws stop once the view leaves the window.
        if (isAttachedToWindow()) postInvalidateOnAnimation();
    }
}
