package com.linecorp.pion.promotion.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.linecorp.pion.promotion.network.NetworkCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Asynchronously downloads a promotion image resource to internal storage
 */
public class ImageCachingTask extends AsyncTask<String, Void, ImageCachingTask.FileResult> {

    private static final String TAG = "ImageCachingTask";

    private Context mContext;
    private NetworkCallback<Bitmap> mCallback;

    /**
     * Build an image caching job
     * @param context the context
     * @param callback listener for successful and failed image caching operations
     */
    public ImageCachingTask(Context context, NetworkCallback<Bitmap> callback)  {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Downloads image from URL param and saves into internal storage
     * @param params one string param URL
     * @return FileResult object with either Bitmap if operation succeeded or Exception when failed
     */
    @Override
    protected FileResult doInBackground(String... params) {
        FileResult result = null;
        // A cancelled task, or anything other than exactly one URL, returns null, and
        // onPostExecute then calls nothing back.
        if(!isCancelled() && params != null && params.length == 1){
            String imageUrl = params[0];
            try {
                Bitmap bitmap = downloadImage(imageUrl);
                String fileName = ImageCacheManager.encodeUrl(imageUrl);
                // If the body does not decode to a bitmap, nothing is saved and the result carries
                // an IOException, so the error callback fires.
                if(bitmap != null) {
                    saveToInternalStorage(bitmap, fileName);
                    result = new FileResult(bitmap);
                    Log.d(TAG, "File saved: url: " + imageUrl + "\tfileName: " + fileName );
                } else {
                    result = new FileResult(new IOException("Not a decodable image: " + imageUrl));
                }
            } catch (MalformedURLException e) {
                result = new FileResult(e);
                Log.e(TAG, "ImageCachingTask doInBackground: MalformedURLException: " + e + "\tURL: "+imageUrl);
            } catch (IOException e) {
                result = new FileResult(e);
                Log.e(TAG, "ImageCachingTask doInBackground: IOException: " + e);
            } catch  (Exception e) {
                result = new FileResult(e);
                Log.e(TAG, "ImageCachingTask doInBackground: Exception: " + e);
            }
        }
        return result;
    }

    /**
     * Calls back onResult if success, onError when an error occurred
     * @param fileResult fileResult object
     */
    @Override
    protected void onPostExecute(FileResult fileResult) {
        // Runs on the main thread. The exception is checked first, since a FileResult carries
        // either a bitmap or an exception.
        if(fileResult != null && mCallback != null) {
            if(fileResult.exception != null) {
                mCallback.onError(fileResult.exception);
            } else {
                mCallback.onResult(fileResult.bitmap);
            }
        }
    }

    /**
     * Download image via https connection using the URL parameter
     * @param imageUrl URL string
     * @return bitmap object downloaded from the URL param
     * @throws IOException
     */
    private Bitmap downloadImage(String imageUrl) throws IOException {
        InputStream is = null;
        HttpURLConnection conn = null;
        Bitmap bitmap = null;

        try {

            URL url = new URL(imageUrl);
            Log.d(TAG, "downloadImage: " + imageUrl);
            // The cast means only https URLs are accepted; an http URL throws ClassCastException
            // here.
            conn = (HttpsURLConnection) url.openConnection();
            //To ignore cached HTTP response
            conn.setUseCaches( false );
            conn.connect();
            int responseCode = conn.getResponseCode();
            Log.d(TAG, "responseCode: " + responseCode);
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                throw new IOException("HTTP error code: " + responseCode + "\trmessage: "+conn.getResponseMessage());
            }
            // retrieve image data
            is = conn.getInputStream();
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        } finally {
            // Runs on both success and error, so the stream and the connection are released either
            // way.
            if (is != null) {
                is.close();
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Saves bitmap onto the internal storage
     * @param bitmapImage the bitmap to save
     * @param filename the cache file name
     * @throws IOException
     */
    public void saveToInternalStorage(Bitmap bitmapImage, String filename) throws IOException {

        File inStorage = mContext.getCacheDir();
        File dir = new File(inStorage.getAbsoluteFile(), "promo_cache");

        // Creates promo_cache, the same directory ImageCacheManager reads from.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File image = new File(dir.getAbsoluteFile(), filename);

        //Save to File if not exists
        if(!image.exists()) {
            FileOutputStream fos = null;
            try {
                // PNG is lossless, so the quality argument of 100 is ignored. An existing file is
                // never rewritten, so the first saved copy for a URL is the one later read.
                fos = new FileOutputStream(image);
                // Use the compress method on the BitMap object to write image to
                // the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch(IOException e) {
                throw e;
            } finally {
                if (fos != null) {
                    // Flush and close run even when compress throws, so the file handle is
                    // released.
                    fos.flush();
                    fos.close();
                }
            }
        }
    }

    /**
     * On success, fileResult object has Bitmap object instance
     * when some error occurred, has Exception object
     */
    public class FileResult {
        Bitmap bitmap;
        Exception exception;

        /**
         * Exactly one of the two fields is set, depending on which constructor was used.
         */
        public FileResult(Bitmap fileBitmap){
            this.bitmap = fileBitmap;
        }
        public FileResult(Exception exception){
            this.exception = exception;
        }
    }


}
