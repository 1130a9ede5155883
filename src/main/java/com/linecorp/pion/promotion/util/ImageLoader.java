/*
 * Looks up one of the app's drawable resources by its name at run time.
 */
package com.linecorp.pion.promotion.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ImageLoader {
    /**
     * The app's drawable of that name, or null when it has none.
     */
    public static Drawable loadFromDrawable(Context context, String name) {
        // getIdentifier returns 0 when no drawable has that name, and the check below turns that
        // into null.
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId <= 0 ? null : context.getResources().getDrawable(resId, context.getTheme());
    }
}
