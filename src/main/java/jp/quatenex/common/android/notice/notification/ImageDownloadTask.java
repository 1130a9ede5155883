/*
 * Downloads one image in the background and stores its bytes for a notification id. doInBackground
 * reads the whole response into memory through downloadImage. onPostExecute saves the result with
 * NotificationPrefDBHelper when it is non-null. Any failure is logged and leaves nothing stored.
 */
package jp.quatenex.common.android.notice.notification;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.CustomAsyncTask;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;

public class ImageDownloadTask extends CustomAsyncTask<Void, Void, byte[]> {

    private static LogObject log = new LogObject("LAN-ImageDownloadTask");
    
    String imageUrl;
    long notiId;
    
    public ImageDownloadTask(String imageUrl , long notiId){
        this.imageUrl = imageUrl;
        this.notiId = notiId;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected byte[] doInBackground(Void... params) {
        return downloadImage();
    }
    
    /**
     * A null result from an empty URL or a failed download skips the database write.
     */
    @Override
    protected void onPostExecute(byte[] result) {
        if(result != null){
            NotificationPrefDBHelper noticeDBHelper = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
            noticeDBHelper.insertBannerImg(imageUrl, notiId, result);
        }
        super.onPostExecute(result);
    }

    /**
     * Returns null for an empty URL or on MalformedURLException or IOException; otherwise the full
     * response body. Streams and connection are released in finally whether or not reading
     * succeeds.
     */
    private byte[] downloadImage(){
        
        log.info("downloadImage imageUrl:" + imageUrl);
        
        byte[] data = null;
        
        if(StringUtils.isEmpty(imageUrl)){
            Log.e("error", "ImageDownloadTask downloadImage imageUrl is null!");
            return data;
        }
        
        long t = System.currentTimeMillis();

        HttpURLConnection con = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            // Surrounding whitespace is trimmed before parsing, so a padded URL still works.
            URL url = new URL(imageUrl.trim());
            // No timeouts, method or headers are set, so HttpURLConnection defaults apply.
            con = (HttpURLConnection) url.openConnection();

            in = new BufferedInputStream(con.getInputStream());

            out = new ByteArrayOutputStream();
            // A 1 MiB read buffer; the body may be any size because ByteArrayOutputStream grows as
            // needed.
            byte[] bufs = new byte[1024 * 1024];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(bufs)) > 0) {
                out.write(bufs, 0, len);
            }

            data = out.toByteArray();

        } catch (MalformedURLException e1) {
            Log.e("error","ImageDownloadTask e1:" + e1);
        } catch (IOException e2) {
            Log.e("error","ImageDownloadTask e2:" + e2);
        } finally{
            if(out != null){
                try {
                    out.close();
                } catch (IOException e3) {
                    Log.e("error","ImageDownloadTask e3:" + e3);
                }
            }
            if(in != null){
                try {
                    in.close();
                } catch (IOException e4) {
                    Log.e("error","ImageDownloadTask e4:" + e4);
                }
            }
            if(con != null){
                con.disconnect();
            }
        }
        
        // Elapsed milliseconds are logged only in debug mode.
        if(LineNoticeConfig.isDebug()){
            log.info("downloadImage time:" + (System.currentTimeMillis() - t));
        }

        return data;
    }
}
