/*
 * Decides whether a failed request may be retried, using only settings read from LineNoticeConfig
 * and the exception's runtime class, and logs those inputs when debug mode is on.
 */
package jp.quatenex.common.android.notice.commons;

import android.util.Log;

import java.io.IOException;

import jp.quatenex.common.android.notice.LineNoticeConfig;

public class CustomRetryHandler implements HttpRequestRetryHandler {

    @Override
    public boolean retryRequest(IOException exception, int executionCount) {
        
        if(LineNoticeConfig.isDebug()){
            Log.e("retry", "arg0:" + exception);
            Log.e("retry", "arg1:" + executionCount);
            Log.e("retry" , "isUseRetryPolicy:" + LineNoticeConfig.isUseRetryPolicy());
            Log.e("retry" , "getRetryCount:" + LineNoticeConfig.getRetryCount());
        }
        
        // All four checks must pass: retry enabled, execution count below the limit, class absent
        // from the blacklist and present in the whitelist. With a limit of 3, execution counts 1
        // and 2 may retry and 3 stops; an exception class listed in neither set is never retried.
        return LineNoticeConfig.isUseRetryPolicy() && executionCount < LineNoticeConfig.getRetryCount() 
                && !LineNoticeConfig.getExceptionBlacklist().contains(exception.getClass()) 
                && LineNoticeConfig.getExceptionWhitelist().contains(exception.getClass());
    }

}
