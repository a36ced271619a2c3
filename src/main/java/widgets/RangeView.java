package widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bar that shows a Range: the whole scale in grey, the span from start to end in the accent colour. */
public final class RangeView extends View {
    public final Range range = new Range();

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyRange(int start, int length, int end) {
        range.start = start;
        range.length = length;
        range.end = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), mid = getHeight() / 2f;
        paint.setStrokeWidth(getHeight() / 3f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, mid, w, mid, paint);
        if (range.length > 0) {
            paint.setColor(Color.rgb(0xE9, 0x1E, 0x63));
            canvas.drawLine(w * range.start / range.length, mid, w * range.end / range.length, mid, paint);
        }
    }
}
