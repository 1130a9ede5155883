/*
 * ConstraintLayout that clips its background and children to a rounded rectangle and then strokes
 * a border over them. setBorder and setCornerRadius take dp values, convert them to pixels with
 * the display density and invalidate, so the next draw picks them up. When the XML recalculate
 * attribute is set, onMeasure measures twice, feeding the first result back as exact sizes for
 * wrap-content layouts.
 */
package com.linecorp.pion.promotion.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.linecorp.pion.promotion.R;

public class CustomConstraintLayout extends ConstraintLayout implements CustomLayout{

    private int cornerRadius = 0;
    /**
     * Fully transparent by default, so no border is visible until setBorder is called.
     */
    private int borderColor = Color.parseColor("#00000000");
    private int borderSize = 0;
    private Path borderPath = new Path();
    private Paint paint = new Paint();;
    /**
     * Read once when the view is built and used to turn dp arguments into pixels.
     */
    private float density = getResources().getDisplayMetrics().density;
    private RectF borderRect = new RectF();

    /**
     * Only the two-argument constructor reads this from XML, so views built with the other
     * constructors stay false.
     */
    private boolean neededRecalculate = false;

    public CustomConstraintLayout(Context context) {
        super(context);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomConstraintLayout);
        neededRecalculate = ta.getBoolean(R.styleable.CustomConstraintLayout_layout_constraint_recalculate, false);
        ta.recycle();
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse; size is in dp
     * and truncated, e.g. 2 at density 3.0 gives 6 px, and 1 at density 1.5 gives 1 px.
     */
    public void setBorder(String color, int size) {
        borderColor = Color.parseColor(color);
        borderSize = (int) (size * density);
        invalidate();
    }

    public void setCornerRadius(int size) {
        cornerRadius = (int) (size * density);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (neededRecalculate) {
            // Re-runs measurement with the first-pass size fixed as EXACTLY, so the constraints
            // are solved against a known parent size instead of wrap-content.
            if (getLayoutParams().height == ConstraintLayout.LayoutParams.WRAP_CONTENT || getLayoutParams().width == ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                );
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only delegates; layout is left to ConstraintLayout.
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        borderPath.reset();
        paint.reset();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);

        // The rectangle comes from the canvas clip bounds rather than from getWidth or getHeight.
        float width = canvas.getClipBounds().width();
        float height = canvas.getClipBounds().height();
        borderRect.set(0, 0, width, height);

        borderPath.addRoundRect(borderRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Clipping before super.draw keeps the background and children inside the rounded corners.
        canvas.clipPath(borderPath);

        super.draw(canvas);

        // Draw border
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);
    }
}
