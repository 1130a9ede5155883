/*
 * Converts sizes between dp, px and sp using the display density of the given Context, and looks
 * up resource ids by name in that context's own package. The density is read once in the
 * constructor and cached in mDensity, so the dp and px helpers all scale by that one value, while
 * spFromPx reads scaledDensity again on each call. getLayoutId picks one of six layout names from
 * a frame type and orientation pair, and setSize and getDefaultPixel build on pixel() to apply dp
 * values to views.
 */
package com.linecorp.pion.promotion.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.imagecache.ImageCacheManager;

public class UITools {
    private static final String TAG = UITools.class.getSimpleName();

    Context mContext;
    ImageCacheManager mImageCache;
    /**
     * Cached at construction; a later density change on the same Context is not seen by dp,
     * dpFromPx, pxFromDp or pixel.
     */
    float mDensity;

    public UITools(Context context) {
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        mImageCache = ImageCacheManager.getInstance();
    }

    /**
     * change device independent pixel(dp) to pixel(px)
     */
    public int dp(int pixel) {
        // Truncates toward zero after scaling: 3 dp at density 1.5 gives 4.5 and returns 4;
        // pxFromDp and pixel do the same arithmetic.
        return (int) (pixel * mDensity);
    }

    /**
     * change device pixel(px) to device independent pixel(dp)
     */
    public int dpFromPx(int px) {
        // Inverse of pixel() with the same truncation: 7 px at density 1.5 gives 4.67 and returns
        // 4, so a round trip may not give back the starting value.
        return (int) ((float) px / mDensity);
    }

    /**
     * change device independent pixel(dp) to pixel(px)
     */
    public int pxFromDp(int dp) {
        return (int) (dp * mDensity);
    }

    public float spFromPx(int px) {
        // No rounding here: the result stays a float, unlike the dp helpers.
        float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    public int pixel(int dp) {
        return (int) (dp * mDensity);
    }

    public int getId(String name) {
        // getIdentifier returns 0 when no id resource of that name exists in the app's package.
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    public int getLayoutId(Promotion.FrameType frameType, Promotion.Orientation orientation) {
        String name = null;

        // Each FrameType paired with PORTRAIT or LANDSCAPE selects its own layout name; the lookup
        // is by name in the host package, so a layout absent there yields 0.
        if (frameType == Promotion.FrameType.BOARD && orientation == Promotion.Orientation.PORTRAIT) {
            name = "promotion_activity_banner_list_default";
        }
        else if (frameType == Promotion.FrameType.BOARD && orientation == Promotion.Orientation.LANDSCAPE) {
            name = "promotion_activity_banner_list_default_landscape";
        }
        else if (frameType == Promotion.FrameType.POSTER && orientation == Promotion.Orientation.PORTRAIT) {
            name = "promotion_activity_full_banner_default";
        }
        else if (frameType == Promotion.FrameType.POSTER && orientation == Promotion.Orientation.LANDSCAPE) {
            name = "promotion_activity_full_banner_default_landscape";
        }
        else if (frameType == Promotion.FrameType.FULL_BOARD && orientation == Promotion.Orientation.PORTRAIT) {
            name = "promotion_activity_banner_list_full_default";
        }
        else if (frameType == Promotion.FrameType.FULL_BOARD && orientation == Promotion.Orientation.LANDSCAPE) {
            name = "promotion_activity_banner_list_full_default_landscape";
        }

        return mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName());
    }

    public int getDefaultPixel(int defaultValue, Integer value) {
        // A null value falls back to defaultValue, and both are dp: at density 2.0, (8, null)
        // gives 16 and (8, 12) gives 24.
        if (value == null) return pixel(defaultValue);
        else return pixel(value);
    }
    /**
     * uses setBackgroundDrawable below API 16, where setBackground is not available
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * width and height are dp; a null one keeps the view's current size, which is already pixels.
     */
    public void setSize(View view, Integer width, Integer height) {
        // Writes into the view's existing LayoutParams, so the view must already have them; it
        // does not call setLayoutParams or requestLayout itself.
        if (width != null) view.getLayoutParams().width = pixel(width);
        if (height != null) view.getLayoutParams().height = pixel(height);
    }
}
