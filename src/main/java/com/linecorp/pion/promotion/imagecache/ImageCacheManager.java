package com.linecorp.pion.promotion.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.linecorp.pion.promotion.exception.UrlNullEmptyException;
import com.linecorp.pion.promotion.network.NetworkManager;
import com.linecorp.pion.promotion.util.Validator;

import java.io.File;
import java.security.MessageDigest;

/**
 * Handles Image Caching
 */
public class ImageCacheManager {
    private static final String TAG = "ImageCacheManager";

    /**
     * This is static so the static path helpers can reach it. The constructor sets it and
     * destroy() clears it.
     */
    private static Context mContext;

    private static volatile ImageCacheManager instance = null;

    /**
     * Constructor
     */
    private ImageCacheManager(Context context){
        mContext = context;
    }

    /**
     * Create instance.
     * @return the default singleton instance.
     */
    public static ImageCacheManager createInstance(Context context){
        // Only the first context is kept. Later calls return the existing instance unchanged.
        if(instance == null) {
            instance = new ImageCacheManager(context);
        }
        return instance;
    }

    /**
     * Destructor
     */
    public void destroy(){
        mContext = null;
        instance = null;
    }

    /**
     * Get instance.
     * @return the default singleton instance.
     */
    public static ImageCacheManager getInstance(){
        return instance;
    }

    /**
     * Builds file path for promotion cache file
     *
     * @param fileName the file name
     * @return the file path
     */
    public static String filePath(String fileName) {
        // Requires createInstance first; after destroy() mContext is null. This directory must
        // match the one ImageCachingTask writes to.
        File inStorage = mContext.getCacheDir();
        File myDir = new File(inStorage.getAbsoluteFile(), "promo_cache");

        File image = new File(myDir.getAbsolutePath(), fileName);
        return image.getPath();
    }

    /**
     * Check if file exist boolean.
     *
     * @param fileName the file name
     * @return the boolean
     */
    public static boolean checkIfFileExist(String fileName) {
        File inStorage = mContext.getCacheDir();
        File myDir = new File(inStorage.getAbsoluteFile(), "promo_cache");

        File image = new File(myDir.getAbsoluteFile(), fileName);
        // A zero-length file counts as missing, so getDrawable downloads it again.
        return image.exists() && image.length() > 0;
    }

    /**
     * Encodes URL in SHA256 for the filename used as a key
     * @param url the url to encode
     * @return SHA256-encoded string
     */
    public static String encodeUrl(String url) {
        // Stays null if hashing or encoding fails, so callers get null instead of an exception.
        String hashString = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(url.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff stops sign extension, so byte -1 gives "ff", not "ffffffff".
                // Single digits are zero-padded, e.g. 0x0a becomes "0a", so the 32-byte digest
                // yields 64 characters.
                String hex = Integer.toHexString(0xff & hash[i]);
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            hashString = hexString.toString();
        }catch (Exception e) {
            Log.e(TAG, "encodeUrl Error: " + e);
        }
        return hashString;
    }

    /**
     * Prepare Drawable object using a promotion image for Notification Center Card
     *
     * @param url           the https resource url to fetch drawable
     * @param drawableListener the callback listener for network operations
     */
    public void getDrawable(final String url, final NetworkManager.OnNetworkResultListener<Drawable> drawableListener){
        if(Validator.includeNullObjectOrEmptyString(url)){
            if(drawableListener!=null){
                drawableListener.onFail(new UrlNullEmptyException());
            }
            return;
        }

        String fileName = encodeUrl(url);
        if(!checkIfFileExist(fileName)){
            NetworkManager.getInstance().downloadImage(mContext, url, drawableListener);
        }else {
            // A cache hit calls the listener synchronously on the calling thread. A miss goes
            // through NetworkManager instead.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath(fileName));
            Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            if(drawableListener!=null){
                drawableListener.onResult(drawable);
            }
        }
    }
}
