/*
 * Landscape frame that sizes its first child to the full available width and to a height derived
 * from a fixed ratio, capped by the available height. It keeps its own border fields and its own
 * isFullBoard flag, hiding the parent's copies. Measuring first runs WebViewFrameLayout's own
 * ratio pass and then re-measures the child with this class's ratio. Drawing clips to a rounded
 * rectangle and strokes a border over the content.
 */
package com.linecorp.pion.promotion.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.linecorp.pion.promotion.R;

/**
 * WebView frame for landscape mode layout
 */
public class LandscapeWebViewFrameLayout extends WebViewFrameLayout {
    private int cornerRadius = 0;
    private int borderColor = Color.parseColor("#00000000");
    private int borderSize = 0;
    private Path borderPath = new Path();
    private Paint paint = new Paint();;
    private float density = getResources().getDisplayMetrics().density;
    private RectF borderRect = new RectF();


    /**
     * Hides the parent's public flag of the same name; the two-argument constructors of both
     * classes read the same attribute, but setting one field from code leaves the other unchanged.
     */
    public boolean isFullBoard = false;

    public LandscapeWebViewFrameLayout(@NonNull Context context) {
        super(context);
    }

    public LandscapeWebViewFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WebViewFrameLayout);
        isFullBoard = typedArray.getBoolean(R.styleable.WebViewFrameLayout_is_full_board, false);
        typedArray.recycle();

        // The parent's constructor has already run its own copy of this check, so both apply the
        // same layer type.
        setSoftwareLayerTypeIfNeeded();
    }

    public LandscapeWebViewFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setSoftwareLayerTypeIfNeeded();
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

    private void setSoftwareLayerTypeIfNeeded() {
        // Path clipping on a hardware-accelerated canvas is not supported below API 18, so these
        // versions draw in software to keep the rounded clip in draw.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This runs WebViewFrameLayout.onMeasure, which checks the parent's own flag and may
        // already have measured the child at the parent's ratio; the code below replaces that
        // result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A full board keeps the size the parent measured.
        if (isFullBoard) {
            return;
        }

        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;

        // fixed height/width ratio, capped by the available height
        int w = maxWidth;
        // e.g. a width of 300 gives (int) 525.58, which is 525.
        int h = (int) (w * 1.751937984496124);
        // The cap applies only when the height spec has a positive size, so a spec of size 0
        // leaves h uncapped; when capped, e.g. to 400, the width stays 300 and the ratio is no
        // longer kept.
        if (h > maxHeight && maxHeight > 0) {
            h = maxHeight;
        }

        // Only the first child is measured at the computed size; any others keep the parent's
        // measurement.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            );
        }
        // Padding removed above is added back so the frame is the child's size plus padding.
        setMeasuredDimension(
                w + horizontalPadding,
                h + verticalPadding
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

        // Goes through the parent's draw, which clips again with the parent's own fields before
        // drawing the children.
        super.draw(canvas);

        // Draw border
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);
    }
}
