/*
 * Layout whose measured width follows its first child plus padding, keeping the height its parent
 * class measured. It declares its own border fields, which hide the parent's private ones. Its
 * setBorder, setCornerRadius and draw are overridden to use these copies, so the parent's copies
 * stay at their defaults of a transparent border and radius 0.
 */
package com.linecorp.pion.promotion.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LandscapeCustomConstraintLayout extends CustomConstraintLayout {

    /**
     * These hide the parent's private fields of the same names; the parent's own draw still reads
     * its copies, which no setter of this class changes.
     */
    private int cornerRadius = 0;
    private int borderColor = Color.parseColor("#00000000");
    private int borderSize = 0;
    private Path borderPath = new Path();
    private Paint paint = new Paint();;
    private float density = getResources().getDisplayMetrics().density;
    private RectF borderRect = new RectF();

    public LandscapeCustomConstraintLayout(Context context) {
        super(context);
    }

    /**
     * The parent's two-argument constructor still reads the recalculate attribute into the
     * parent's private flag.
     */
    public LandscapeCustomConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandscapeCustomConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBorder(String color, int size) {
        borderColor = Color.parseColor(color);
        borderSize = (int) (size * density);
        invalidate();
    }

    @Override
    public void setCornerRadius(int size) {
        cornerRadius = (int) (size * density);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the parent's measuring, including its optional second pass, so the first child
        // already has a measured width here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // width follows the first child, height stays as measured by super
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the first child counts, e.g. a child measured at 300 px with padding 10 and 10
        // gives a width of 320.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            width = child.getMeasuredWidth();
        }
        // Height is kept as measured by the parent's onMeasure.
        int height = getMeasuredHeight();

        setMeasuredDimension(
                getPaddingLeft() + width + getPaddingRight(),
                height
        );
    }

    @Override
    public void draw(Canvas canvas) {
        borderPath.reset();
        paint.reset();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);

        float width = canvas.getClipBounds().width();
        float height = canvas.getClipBounds().height();
        borderRect.set(0, 0, width, height);

        borderPath.addRoundRect(borderRect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(borderPath);

        // This runs the parent's draw, which clips once more with the parent's own radius and
        // draws its transparent border before ViewGroup drawing.
        super.draw(canvas);

        // Draw border
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);
    }
}
