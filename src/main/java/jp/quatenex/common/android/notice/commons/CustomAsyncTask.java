package jp.quatenex.common.android.notice.commons;

import android.os.AsyncTask;

/**
 * The notice library's background tasks: work in doInBackground, the result handed to
 * onPostExecute on the main thread.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
