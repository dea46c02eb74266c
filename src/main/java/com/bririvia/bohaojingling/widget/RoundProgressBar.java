/*
 * Draws a circular progress indicator from styled attributes. A full base ring is drawn first,
 * then an arc or sector that starts at twelve o'clock and sweeps clockwise by progress / max of a
 * full turn. The stroke style can also show a percentage in the center. Progress is written under
 * the object lock and posted for redraw, so it may be set off the UI thread.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bririvia.bohaojingling.R;

/**
 * 圆环进度条: 底圈 roundColor, 进度弧 roundProgressColor, 中间可显示百分比.
 * style 为 STROKE 时画弧线, 为 FILL 时画扇形. setProgress 可在后台线程调用.
 */
public class RoundProgressBar extends View {

    public static final int STROKE = 0;
    public static final int FILL = 1;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean textIsDisplayable;
    private int style;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff3a6ea5);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xff3a6ea5);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * getResources().getDisplayMetrics().scaledDensity);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * getResources().getDisplayMetrics().density);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the smaller side so the circle fits a non-square view, and pulls the radius in by
        // half the stroke width so the ring stays inside the bounds.
        float center = Math.min(getWidth(), getHeight()) / 2f;
        float radius = center - roundWidth / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(center, center, radius, paint);

        float ratio;
        synchronized (this) {
            // Read under the same lock that setMax and setProgress hold; progress is not clamped
            // against max.
            ratio = (float) progress / max;
        }
        if (textIsDisplayable && style == STROKE) {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // The percentage is truncated: progress 2 of max 3 gives 0.666 and prints 66%. Adding
            // half the text size to the baseline roughly centers the text vertically.
            canvas.drawText((int) (ratio * 100) + "%", center, center + textSize / 2, paint);
        }

        paint.setColor(roundProgressColor);
        paint.setStrokeWidth(roundWidth);
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        if (style == STROKE) {
            paint.setStyle(Paint.Style.STROKE);
            // The angle -90 starts the sweep at the top; useCenter false draws only the arc, while
            // the FILL branch passes true to draw a pie sector.
            canvas.drawArc(oval, -90, 360 * ratio, false, paint);
        } else {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawArc(oval, -90, 360 * ratio, true, paint);
        }
    }

    public synchronized void setMax(int max) {
        // No redraw is requested here, so the new max shows on the next draw.
        this.max = max;
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
