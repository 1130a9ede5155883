/*
 * Builds a LayoutConfigure from a bundled default JSON resource, optionally overlaid with custom
 * JSON from a string or an asset file, and applies its values to Android views. A load stores the
 * parsed custom JSON and then calls initConfig. initConfig records the screen density, re-reads
 * the default resource and applies the custom part. If the custom part fails, it is dropped and a
 * default-only LayoutConfigure is restored before the exception is thrown. The view setters scale
 * configured sizes, paddings and margins by the stored density. All state is read and written
 * through sharedInstance(), so even a separately constructed instance works on the singleton's
 * fields.
 */
package com.linecorp.pion.promotion.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.model.LayoutConfigure;
import com.linecorp.pion.promotion.model.layout.Component;
import com.linecorp.pion.promotion.model.layout.Container;
import com.linecorp.pion.promotion.ui.CustomLayout;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutConfigurationManager {

    /**
     * The holder class is initialized on the first sharedInstance() call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        static LayoutConfigurationManager INSTANCE = new LayoutConfigurationManager();
    }
    public static LayoutConfigurationManager sharedInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final String TAG = "PION_Manager";
    private JSONObject defaultConfig = null;
    private JSONObject customConfig = null;
    private LayoutConfigure layoutConfigure;
    /**
     * Stays 1 until initConfig runs, so pixel() returns unscaled values before then.
     */
    private float mDensity = 1;

    public LayoutConfigurationManager() {
    }

    public void loadJsonFromCustom(Context ctx, String data) throws ConfigurationException{
        try {
            // customConfig must be set before initConfig, which reads it. A parse failure clears
            // it, so a later initConfig uses defaults only. ConfigurationException from initConfig
            // passes through unchanged.
            sharedInstance().customConfig = new JSONObject(data);
            initConfig(ctx);
        } catch (JSONException e) {
            sharedInstance().customConfig = null;
            throw new ConfigurationException("[FAILED] Load LayoutConfiguration Failed : "+e.getMessage());
        }
    }


    public void loadJsonFromAssetFile(Context ctx, String assetFileName) throws ConfigurationException{
        try {
            // An unreadable asset throws ConfigurationException from loadJSONFromAsset before
            // customConfig is replaced, so the previous custom config is kept.
            sharedInstance().customConfig = new JSONObject(sharedInstance().loadJSONFromAsset(ctx, assetFileName));
            initConfig(ctx);
        } catch (JSONException e) {
            sharedInstance().customConfig = null;
            throw new ConfigurationException("[FAILED] Load LayoutConfiguration Failed : "+e.getMessage());
        }
    }

    public String loadJSONFromAsset(Context ctx, String assetName) throws ConfigurationException {
        String json = null;
        InputStream is = null;
        try {
            AssetManager am = ctx.getAssets();
            is = am.open(assetName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            // A missing asset name surfaces here, as an IOException from open, wrapped with the
            // asset name.
            throw new ConfigurationException("Error : Load Configuration : "+assetName+" : "+ex.getMessage());
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new ConfigurationException("Error : Load Configuration :"+assetName+" : "+e.getMessage());
                }
            }
        }
        return json;
    }

    private String loadJsonFromRaw(Context ctx) throws ConfigurationException {
        String json = null;
        InputStream is = null;
        try {
            is = ctx.getResources().openRawResource(com.linecorp.pion.promotion.R.raw.pion_pr_default_ui_configuration);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            throw new ConfigurationException("Error : Load Configuration :"+ex.getMessage());
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new ConfigurationException("Error : Load Configuration :"+e.getMessage());
                }
            }
        }
        return json;
    }

    public void initConfig(Context ctx) throws ConfigurationException {
        sharedInstance().mDensity = ctx.getResources().getDisplayMetrics().density;
        // Cleared first so that if the default fails to load, getLayoutConfigure returns null
        // rather than an older configuration.
        sharedInstance().layoutConfigure = null;

        try {
            // Any failure, whether a raw-resource read error, default JSON that does not parse or
            // a LayoutConfigure constructor error, is wrapped as a default-configuration error.
            sharedInstance().defaultConfig = new JSONObject(loadJsonFromRaw(ctx));
            sharedInstance().layoutConfigure = new LayoutConfigure(ctx, sharedInstance().defaultConfig);
        } catch (Exception e) {
            Log.e(TAG, "Error : Init Default Configuration", e);
            throw new ConfigurationException("Error : Init Default Configuration :"+e.getMessage());
        }

        try {
            // The custom overlay is applied only after the default configuration has been built.
            if(sharedInstance().customConfig != null) {
                sharedInstance().layoutConfigure.setCustomConfiguration(ctx, sharedInstance().customConfig);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error : Init Custom Configuration", e);
            sharedInstance().customConfig = null;
            // A fresh default-only LayoutConfigure is built, so getLayoutConfigure still returns a
            // usable configuration after this exception is thrown.
            sharedInstance().layoutConfigure = new LayoutConfigure(ctx, sharedInstance().defaultConfig);
            throw new ConfigurationException("Error : Init Custom Configuration :"+e.getMessage());
        }
    }

    public LayoutConfigure getLayoutConfigure() { return sharedInstance().layoutConfigure; }

    /**
     * R must be a ViewGroup that also implements CustomLayout. A radius or border of 0 leaves that
     * property on the view as it was, rather than resetting it. A border with no color uses
     * #00FFFFFF, whose alpha of 00 makes it fully transparent.
     */
    public <R extends ViewGroup & CustomLayout> void setCornerWithBorder(R view, Container layout) {
        if( view != null && layout != null ) {
            if( layout.getCornerRadius() != 0 )
                view.setCornerRadius(layout.getCornerRadius());

            if( layout.getBorder() != 0 )
                view.setBorder(layout.getBorderColor() == null ?
                                "#00FFFFFF" : layout.getBorderColor()
                        , layout.getBorder());
            view.invalidate();
        }
    }

    /**
     * layout is dereferenced without a null check. Color.parseColor throws
     * IllegalArgumentException for an unrecognized color string, and that exception reaches the
     * caller.
     */
    public void setBackgroundColor(Context ctx, View view, Container layout ) {
        if( view != null ) {
            if( layout.getBackgroundColor() != null && !layout.getBackgroundColor().isEmpty() ) {
                Drawable drawable = new ColorDrawable(Color.parseColor(layout.getBackgroundColor()));
                UITools.setBackgroundCompat(view, drawable);
            }
        }
    }

    public void setBackgroundImage(Context ctx, View view, Container layout) {
        if( view != null && layout.getBackgroundImage() != null)
            setImage(ctx, view, layout.getBackgroundImage());
    }

    /**
     * image is a resource name looked up among the app package's drawables. getIdentifier returns
     * 0 when no such drawable exists, which is logged and leaves the background unchanged. Any
     * exception is logged, not thrown.
     */
    public void setImage(Context ctx, View view, String image) {
        if (view != null && image != null && !image.isEmpty()) {
            try {
                int resId = ctx.getResources().getIdentifier(image, "drawable", ctx.getPackageName());
                if (resId<=0) {
                    Log.e(TAG, "Failed Load Drawble : "+image + ", packageId : "+ctx.getPackageName()+", resourceId : "+resId);
                } else {
                    NinePatchDrawable ninePatchDrawable = null;
                    Drawable drawable = null;
                    Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId);

                    // A nine-patch chunk exists only for bitmaps compiled from .9.png resources.
                    // Such a bitmap is wrapped with an all-zero padding rect. An XML or vector
                    // drawable decodes to no bitmap and is loaded with getDrawable.
                    if (bitmap != null && bitmap.getNinePatchChunk() != null) {
                        byte[] chunk = bitmap.getNinePatchChunk();
                        Rect padding = new Rect(0, 0, 0, 0);
                        ninePatchDrawable = new NinePatchDrawable(ctx.getResources(), bitmap, chunk, padding, null);
                    } else {
                        // Uses the theme-aware getDrawable overload on API 21 and above, and the
                        // older overload below that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable = ctx.getResources().getDrawable(resId, ctx.getTheme());
                        } else {
                            drawable = ctx.getResources().getDrawable(resId);
                        }
                    }
                    if (ninePatchDrawable == null && drawable == null) {
                        Log.e(TAG, "Failed Load " + image + " Drawble : " + resId + ", packageId : " + ctx.getPackageName());
                    } else {
                        if (ninePatchDrawable != null)
                            UITools.setBackgroundCompat(view, ninePatchDrawable);
                        else
                            UITools.setBackgroundCompat(view, drawable);
                        view.invalidate();
                    }
                }
            }catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    public void setPadding(View view, Component layout) {
        if( view != null ) {
            // For example, with density 2.0 a padding of 8 gives 16 px.
            view.setPadding(pixel(layout.getPaddingLeft())
                    , pixel(layout.getPaddingTop())
                    , pixel(layout.getPaddingRight())
                    , pixel(layout.getPaddingBottom())
            );
            view.invalidate();
        }
    }

    public void setMargin(View view, Component layout, Direction direction) {
        if( view != null ) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Margins are written only into ConstraintLayout.LayoutParams. Any other params are
            // set back unchanged. Only the requested side is updated; ALL sets all four.
            if (lp instanceof ConstraintLayout.LayoutParams) {
                switch (direction) {
                    case TOP: ((ConstraintLayout.LayoutParams)lp).topMargin = pixel(layout.getMarginTop());
                        break;
                    case BOTTOM: ((ConstraintLayout.LayoutParams)lp).bottomMargin = pixel(layout.getMarginBottom());
                        break;
                    case LEFT: ((ConstraintLayout.LayoutParams)lp).leftMargin = pixel(layout.getMarginLeft());
                        break;
                    case RIGHT: ((ConstraintLayout.LayoutParams)lp).rightMargin = pixel(layout.getMarginRight());
                        break;
                    case ALL: ((ConstraintLayout.LayoutParams)lp).setMargins(pixel(layout.getMarginLeft())
                                , pixel(layout.getMarginTop())
                                , pixel(layout.getMarginRight())
                                , pixel(layout.getMarginBottom()));
                            break;
                }
            }
            // Setting the params back makes the view re-run layout with the new margins.
            view.setLayoutParams(lp);
            view.invalidate();
        }
    }


    public void setSize(View view, Component layout, SizeType type) {
        if( view != null ) {
            // BOTH sets the height and then the width. A null type throws NullPointerException.
            if (type.equals(SizeType.HEIGHT)) {
                setHeight(view, layout);
            } else if (type.equals(SizeType.WIDTH)) {
                setWidth(view, layout);
            } else {
                setHeight(view, layout);
                setWidth(view, layout);
            }
            view.invalidate();
        }
    }

    private void setHeight(View view, Component layout) {
        // A null or 0 height leaves the current LayoutParams height as it is. getLayoutParams()
        // must be non-null here.
        if(layout != null && layout.getHeight() != null && layout.getHeight() != 0) {
            view.getLayoutParams().height = getDefaultPixel(view.getLayoutParams().height, layout.getHeight());
        }
    }

    private void setWidth(View view, Component layout) {
        if(layout != null && layout.getWidth() != null && layout.getWidth() != 0) {
            view.getLayoutParams().width = getDefaultPixel(view.getLayoutParams().width, layout.getWidth());
        }
    }

    private int getDefaultPixel(int defaultValue, Integer value) {
        // Callers check for null first, so the defaultValue branch is not reached from setHeight
        // or setWidth.
        return value == null ? pixel(defaultValue) : pixel(value);
    }

    private int pixel(int value) {
        // Truncates toward zero: density 1.5 and value 5 give 7.5, cast to 7.
        return (int)(sharedInstance().mDensity * value);
    }

    public enum SizeType {
        WIDTH, HEIGHT, BOTH;
    }

    public enum Direction {
        TOP, BOTTOM, LEFT, RIGHT, ALL;
    }
}
