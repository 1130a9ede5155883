/*
 * Shares text, a link and optionally a file from an Activity through an ACTION_SEND intent. share
 * wraps the send intent in an ACTION_PICK_ACTIVITY picker; shareWithCallback instead builds a
 * system chooser with one explicit intent per matching app and learns the user's pick from a
 * broadcast caught by a SelectedAppReceiver registered on the application context. Both begin with
 * checkAndSetParameters, which resets and fills the send fields that createSendIntent and
 * createChooserIntent then read, so those fields belong to the call in progress. Results come back
 * as codes: 0 the launch was posted, 1 no app matches, 2 the file was not found, 10 nothing to
 * share, 11 the activity is no longer reachable.
 */
package com.linecorp.pion.share.os;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.pion.share.utils.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareBridge {

    private static final String TEXT_PLAIN_MIME_TYPE = "text/plain";
    private static final String VIDEO_MIME_TYPE = "video/";
    private static final String YOUTUBE_NAME = "youtube";
    /**
     * Text and link are joined with the platform line separator, so text "Hi" and a link L become
     * "Hi", separator, L in EXTRA_TEXT.
     */
    private static final String EXTRA_TEXT_DELIMITER = System.getProperty("line.separator");
    /**
     * Locks only selectedAppName, which the default receiver callback writes and
     * getSelectedAppName reads.
     */
    private final Object syncObject = new Object();
    @Nullable
    private SelectAppCallback selectAppDelegateProxy = null;
    @Nullable
    private SelectedAppReceiver selectedAppReceiver = null;
    /** The application context that registered selectedAppReceiver, kept to unregister it. */
    @Nullable
    private Context receiverContext = null;
    /**
     * Filled only by the default callback, which registerBroadcastReceiver installs when no
     * callback was supplied; reset at the start of every share and by release.
     */
    @Nullable
    private String selectedAppName = null;
    @Nullable
    private String sendIntentExtraTextBody = null;
    @Nullable
    private Uri sendIntentExtraStreamUri = null;
    /**
     * Empty means no type, and createSendIntent then leaves the type unset.
     */
    @NonNull
    private String sendIntentType = "";
    @Nullable
    private WeakReference<Activity> weakRefActivity;
    /**
     * Used until a positive request code arrives; a call with 0 or a negative code keeps the last
     * positive one, e.g. share(5, ...) then share(0, ...) both launch with 5.
     */
    private int requestCodeForShare = 2007;
    /**
     * Static, so shared by every instance: built once in createChooserIntent from the package name
     * and cleared by any instance's release, after which the next chooser builds it again.
     */
    private static String SELECT_APP_RECEIVER_ACTION;

    /**
     * Only a weak reference is kept; once the activity is collected or release clears it, the
     * checks below return 11 and launches are skipped.
     */
    public ShareBridge(@NonNull Activity activity) {
        this.weakRefActivity = new WeakReference<>(activity);
    }

    /**
     * @param requestCode    onActivityResultで使用するrequestCode
     * @param text           画像共有時の添付メッセージ
     * @param link           URL
     * @param path           画像共有時のファイルパス
     * @param mimeType       画像共有時のMIME-TYPE
     */
    public int share(int requestCode, @Nullable String text, @Nullable String link, @Nullable String path, @Nullable String mimeType) {
        // Order: validate and store the parameters, check the plain send intent resolves, wrap it
        // in the picker and check that too, then post the launch.
        int failedCode = checkAndSetParameters(requestCode, text, link, path, mimeType);
        if (failedCode == 0) {
            Intent sendIntent = createSendIntent(sendIntentExtraTextBody, sendIntentExtraStreamUri, sendIntentType);
            failedCode = checkSharableApp(sendIntent);
            if (failedCode == 0) {
                Intent actionPickIntent = createActionPickActivityIntent(sendIntent, createShareTitle());
                failedCode = checkSharableApp(actionPickIntent);
                if (failedCode == 0) {
                    // 0 means the launch was posted, not that the user shared; if the activity is
                    // collected before the post, nothing starts and 0 is still returned.
                    runOnUiThread(actionPickIntent, requestCodeForShare);
                    failedCode =  0;
                }
            }
        }
        return failedCode;
    }

    /**
     * create select shareable apps intent filter app from Android L
     *
     * @param requestCode        onActivityResultで使用するrequestCode
     * @param text               画像共有時の添付メッセージ
     * @param link               URL
     * @param path               画像共有時のファイルパス
     * @param mimeType           画像共有時のMIME-TYPE
     * @param selectAppCallback  callback when user select shareable app
     */
    @TargetApi(22)
    public int shareWithCallback(int requestCode, @Nullable String text, @Nullable String link, @Nullable String path, @Nullable String mimeType, @Nullable SelectAppCallback selectAppCallback) {
        int failedCode = checkAndSetParameters(requestCode, text, link, path, mimeType);

        if (failedCode == 0) {
            if (selectAppCallback != null) {
                selectAppDelegateProxy = selectAppCallback;
            }
            Intent sendIntent = createSendIntent(sendIntentExtraTextBody, sendIntentExtraStreamUri, sendIntentType);
            // Unlike share, the send intent is not checked on its own; createChooserIntent queries
            // apps for it and returns a bare Intent when the activity is gone or none matched, and
            // with the activity gone the check below returns 11.
            Intent showChooserIntent = createChooserIntent(sendIntent, createShareTitle());
            failedCode = checkSharableApp(showChooserIntent);
            if (failedCode == 0) {
                // Runs after createChooserIntent because the receiver's filter uses
                // SELECT_APP_RECEIVER_ACTION, which that call sets; unregistering first drops a
                // receiver left from an earlier call so only one listens when the chooser
                // broadcasts.
                unregisterBroadcastReceiver();
                registerBroadcastReceiver();
                runOnUiThread(showChooserIntent, requestCodeForShare);
                failedCode = 0;
            }
        }
        return failedCode;
    }

    /**
     * Release fields
     */
    public void release() {
        // After release the weak reference is empty, so later share calls on this instance return
        // 11; clearing the static action affects all instances.
        sendIntentExtraTextBody = null;
        sendIntentExtraStreamUri = null;
        sendIntentType = "";

        setSelectedAppName(null);
        unregisterBroadcastReceiver();

        if (weakRefActivity != null) {
            weakRefActivity.clear();
        }
        if (selectAppDelegateProxy != null) {
            selectAppDelegateProxy = null;
        }
        if(SELECT_APP_RECEIVER_ACTION != null) {
            SELECT_APP_RECEIVER_ACTION = null;
        }
    }

    /**
     * @return user selected share app name
     */
    @Nullable
    public String getSelectedAppName() {
        // Null until the chooser reports a pick, and stays null when a callback was passed to
        // shareWithCallback, since the receiver then reports to that callback; share registers no
        // receiver.
        synchronized (this.syncObject) {
            return selectedAppName;
        }
    }

    /**
     * user selected share app name
     * @param selectedAppName
     */
    private void setSelectedAppName(@Nullable String selectedAppName) {
        synchronized (this.syncObject) {
            this.selectedAppName = selectedAppName;
        }
    }

    /**
     * run a passed intent on ui thread
     * @param intent  intent
     * @param requestCode onActivityResultで使用するrequestCode
     */
    private void runOnUiThread(@NonNull  final Intent intent, final int requestCode) {
        // Does nothing if the activity is gone; otherwise the launch happens later on the UI
        // thread with the request code given here.
        if (weakRefActivity != null && weakRefActivity.get() != null) {
            final Activity activity = weakRefActivity.get();
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
            );
        }
    }

    /************************************************************* check and create intent Method **/

    /**
     * check and set request values to local fields
     * @param requestCode    onActivityResultで使用するrequestCode
     * @param text           画像共有時の添付メッセージ
     * @param link           URL
     * @param path           画像共有時のファイルパス
     * @param mimeType       画像共有時のMIME-TYPE
     * @return error code value
     */
    private int checkAndSetParameters(int requestCode, @Nullable String text, @Nullable String link, @Nullable String path, @Nullable String mimeType) {

        //init value
        setSelectedAppName(null);
        // Cleared before validation so a call that fails keeps nothing from the previous share.
        sendIntentExtraTextBody = null;
        sendIntentExtraStreamUri = null;
        sendIntentType = "";

        // set parameters
        if (requestCode > 0) {
            requestCodeForShare = requestCode;
        }

        // check share parameter is text
        StringBuilder extraTextBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            extraTextBuilder.append(text);
        }
        if (!TextUtils.isEmpty(link)) {
            if (extraTextBuilder.length() > 0) {
                extraTextBuilder.append(EXTRA_TEXT_DELIMITER);
            }
            extraTextBuilder.append(link);
        }
        // With both empty the text body stays null, e.g. text "" and link null.
        if (extraTextBuilder.length() > 0) {
            sendIntentExtraTextBody = extraTextBuilder.toString();
            sendIntentType = TEXT_PLAIN_MIME_TYPE;
        }

        // check share parameter is file path
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(mimeType)) {
            if (weakRefActivity != null && weakRefActivity.get() != null) {
                sendIntentExtraStreamUri = DeviceUtil.searchFilePathFromContentResolver(weakRefActivity.get(), path, mimeType);
            } else {
                return 11;
            }

            // A null Uri from the content resolver lookup is reported as 2.
            if (sendIntentExtraStreamUri == null) {
                return 2;  //file does not exists
            } else {
                // The file's MIME type replaces text/plain, while any text still goes out as
                // EXTRA_TEXT.
                sendIntentType = mimeType;
            }
        }

        if ((sendIntentExtraTextBody == null) && sendIntentExtraStreamUri == null) {
            return 10;  //no share parameter error
        }
        return 0;
    }

    /**
     * check target share intent has shareable app
     * @param targetIntent check intent
     * @return error code value
     */
    private int checkSharableApp(@NonNull Intent targetIntent) {
        int failureCode = 0;
        if (weakRefActivity != null && weakRefActivity.get() != null) {
            List<ResolveInfo> resolvedInfoList = weakRefActivity.get().getPackageManager().queryIntentActivities(targetIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Fails with 1 unless the package manager lists at least one matching default activity
            // and resolveActivity also finds one.
            failureCode = !(resolvedInfoList.size() > 0 && targetIntent.resolveActivity(weakRefActivity.get().getPackageManager()) != null) ? 1 : 0;
        } else {
            failureCode = 11;
        }
        return failureCode;
    }

    /**
     * create share intent with selected parameters
     * @param extraTextBody share text body
     * @param extraStreamUri share file uri
     * @param extraType      share type
     * @return share intent
     */
    @NonNull
    private Intent createSendIntent(@Nullable String extraTextBody, @Nullable Uri extraStreamUri, @NonNull String extraType) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Extras are added only when present, and read permission is granted only when a stream
        // Uri is attached.
        if(!TextUtils.isEmpty(extraTextBody)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, extraTextBody);
        }
        if (extraStreamUri != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, extraStreamUri);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (!extraType.isEmpty()) {
            sendIntent.setType(extraType);
        }
        return sendIntent;
    }

    /**
     * create activity picker intent wrapping the share intent
     * @param sendIntent share intent
     * @return share intent
     */
    @NonNull
    private Intent createActionPickActivityIntent(@NonNull Intent sendIntent, @NonNull String shareTitle) {
        Intent actionPickActivityIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        actionPickActivityIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        actionPickActivityIntent.putExtra(Intent.EXTRA_INTENT, sendIntent);
        return actionPickActivityIntent;
    }

    @NonNull
    private String createShareTitle() {
        String shareTitle = "Share via";
        if (weakRefActivity != null && weakRefActivity.get() != null) {
            try {
                // getIdentifier returns 0 when share_title is absent and getString(0) then throws,
                // so the catch keeps "Share via"; a missing activity keeps that title too.
                shareTitle = (weakRefActivity.get().getResources().getString(weakRefActivity.get().getResources().getIdentifier("share_title", "string", weakRefActivity.get().getPackageName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shareTitle;
    }

    /**
     * create filtered share intent for apps from Android L
     * @param sendIntent share intent
     * @return share intent
     */
    @TargetApi(22)
    @NonNull
    private Intent createChooserIntent(@NonNull Intent sendIntent, @NonNull String shareTitle) {
        Intent showChooserIntent = null;

        if(weakRefActivity != null && weakRefActivity.get() != null) {
            //create receiver
            if(SELECT_APP_RECEIVER_ACTION  == null) {
                // Package-qualified so the action is specific to this app; built once and reused
                // until release clears it.
                SELECT_APP_RECEIVER_ACTION = weakRefActivity.get().getPackageName() + "/" + SelectedAppReceiver.class.getName() + "_ACTION";
            }

            Intent intent = new Intent();
            intent.setAction(SELECT_APP_RECEIVER_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // FLAG_RECEIVER_REGISTERED_ONLY and setPackage limit delivery to receivers registered
            // at runtime in this package, which is how registerBroadcastReceiver listens.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage(weakRefActivity.get().getPackageName());
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code
            // and FLAG_ONE_SHOT lets it fire once, so each chooser gets a fresh sender; the share
            // request code is reused as its request code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(weakRefActivity.get().getApplicationContext(), requestCodeForShare, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

            //create filter
            List<Intent> targetShareIntents = new ArrayList<>();
            List<ResolveInfo> resInfo = weakRefActivity.get().getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo: resInfo) {
                // Builds one explicit send intent per matching activity from the stored body, Uri
                // and type; EXTRA_STREAM is put even when the Uri is null.
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains(YOUTUBE_NAME) && sendIntentType.contains(VIDEO_MIME_TYPE)) {  //youtube: text goes as subject
                    Intent intentElement = new Intent();
                    intentElement.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    intentElement.setAction(Intent.ACTION_SEND);
                    intentElement.setType(sendIntentType);
                    intentElement.putExtra(Intent.EXTRA_SUBJECT, sendIntentExtraTextBody);
                    intentElement.putExtra(Intent.EXTRA_STREAM, sendIntentExtraStreamUri);
                    intentElement.setPackage(packageName);
                    intentElement.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    targetShareIntents.add(intentElement);
                } else {
                    Intent intentElement = new Intent();
                    intentElement.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    intentElement.setAction(Intent.ACTION_SEND);
                    intentElement.setType(sendIntentType);
                    intentElement.putExtra(Intent.EXTRA_TEXT, sendIntentExtraTextBody);
                    intentElement.putExtra(Intent.EXTRA_STREAM, sendIntentExtraStreamUri);
                    intentElement.setPackage(packageName);
                    // Read permission is granted only when the type is not text/plain, which is
                    // the case once a file set its own MIME type.
                    if(!TEXT_PLAIN_MIME_TYPE.equals(sendIntentType)) {
                        intentElement.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    targetShareIntents.add(intentElement);
                }
            }

            // no app can handle the share intent
            if (targetShareIntents.isEmpty()) {
                return new Intent();
            }

            //create chooser
            showChooserIntent = Intent.createChooser(targetShareIntents.remove(0), shareTitle, pendingIntent.getIntentSender());
            showChooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
        } else {
            showChooserIntent = new Intent();
        }

        return showChooserIntent;
    }

    @TargetApi(22)
    private void registerBroadcastReceiver() {
        // Uses the caller's callback when one was given; otherwise the pick is stored for
        // getSelectedAppName.
        if (selectAppDelegateProxy != null) {
            selectedAppReceiver = new SelectedAppReceiver(selectAppDelegateProxy);
        } else {
            selectedAppReceiver = new SelectedAppReceiver(new SelectAppCallback() {
                @Override
                public void onSelect(String selectedAppName) {
                    setSelectedAppName(selectedAppName);
                }
            });
        }
        if(weakRefActivity != null && weakRefActivity.get() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(SELECT_APP_RECEIVER_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.setPriority(100);
            // Registered on the application context so the receiver outlives the activity, and
            // that context is kept for unregistering; with the activity gone the receiver is built
            // but never registered.
            receiverContext = weakRefActivity.get().getApplicationContext();
            receiverContext.registerReceiver(selectedAppReceiver, filter);
        }

    }

    @TargetApi(22)
    private void unregisterBroadcastReceiver() {
        // Uses the context that did the registering, which stays reachable after the activity is
        // gone.
        if (selectedAppReceiver != null && receiverContext != null) {
            // Both fields are nulled so a second call, as from release after shareWithCallback,
            // does nothing.
            receiverContext.unregisterReceiver(selectedAppReceiver);
            receiverContext = null;
            selectedAppReceiver = null;
        }
    }
}
