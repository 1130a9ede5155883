/*
 * Frame that sizes its first child to the full available width and to a height from a fixed ratio,
 * capped by the available height, unless the full-board attribute is set. It clips its background
 * and children to a rounded rectangle and strokes a border on top. setBorder and setCornerRadius
 * take dp values, convert them to pixels and invalidate, so draw picks them up.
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
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.linecorp.pion.promotion.R;

/**
 * WebView frame. support border(corner radius and color(width).
 * Unless it is a full board, the content(webview) is measured with a fixed height/width ratio.
 */
public class WebViewFrameLayout extends ConstraintLayout implements CustomLayout {
    private int cornerRadius = 0;
    /**
     * Fully transparent by default, so no border is drawn until setBorder is called.
     */
    private int borderColor = Color.parseColor("#00000000");
    private int borderSize = 0;
    private Path borderPath = new Path();
    private Paint paint = new Paint();
    private float density = getResources().getDisplayMetrics().density;
    private RectF borderRect = new RectF();

    /**
     * Set from XML only by the two-argument constructor; the other constructors leave it false
     * unless code sets it.
     */
    public boolean isFullBoard = false;

    public WebViewFrameLayout(@NonNull Context context) {
        super(context);
    }

    public WebViewFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WebViewFrameLayout);
        isFullBoard = typedArray.getBoolean(R.styleable.WebViewFrameLayout_is_full_board, false);
        typedArray.recycle();

        setSoftwareLayerTypeIfNeeded();
    }

    public WebViewFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setSoftwareLayerTypeIfNeeded();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse; size is dp,
     * e.g. 2 at density 2.0 gives 4 px.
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

    private void setSoftwareLayerTypeIfNeeded() {
        // Path clipping on a hardware-accelerated canvas is not supported below API 18, so these
        // versions use a software layer to keep the rounded clip.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ConstraintLayout measures all children first; in ratio mode the first child is then
        // measured again below at the fixed size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // full board mode
        if (isFullBoard) {
            return;
        }
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        // Padding is taken off so the ratio applies to the content area only.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;

        // 프로모션 확장 코드: 현재 webViewFrame 의 비율 고정 수치
        int w = maxWidth;
        // e.g. a width of 300 gives (int) 429.45, which is 429.
        int h = (int) (w * 1.4315068493150684);
        // A height spec of size 0 disables the cap; otherwise, e.g. with maxHeight 400, h becomes
        // 400 while the width stays 300.
        if (h > maxHeight && maxHeight > 0) {
            h = maxHeight;
        }

        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            );
        }
        // The frame reports the child size plus padding, ignoring what ConstraintLayout measured.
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

        // The rectangle uses the canvas clip bounds rather than the view's own size.
        float width = canvas.getClipBounds().width();
        float height = canvas.getClipBounds().height();
        borderRect.set(0, 0, width, height);

        borderPath.addRoundRect(borderRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Clipping before super.draw keeps the background and web content inside the rounded
        // corners.
        canvas.clipPath(borderPath);

        super.draw(canvas);

        // Draw border
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);
    }
}
