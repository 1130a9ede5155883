/*
 * Static methods that expose Android services to the game engine's player activity, which each one
 * reaches through LGPJRCommon.GetUnityActivity(): keystore logging, permission checks, local
 * notifications scheduled with AlarmManager, clipboard access, a web view launch, disk, network
 * and CPU queries, package lookup and app exit. SetCopyBufferString and showWebView move their
 * work onto the UI thread before touching the activity. CreateLocalNotification and
 * CancelLocalNotification pair up through a broadcast PendingIntent keyed by the notification id,
 * so a cancel only finds an alarm whose intent matches the one created. The only shared state is
 * the pair of callback names set by registReverseCallback.
 */
package com.linecorp.LGBB3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.linecorp.LGBB3.push.local.LocalNotificationReceiver;
import com.linecorp.LGBB3.util.DiskUtil;
import com.linecorp.LGBB3.webview.WebViewActivity;
import com.linecorp.androiddeeplinkservice.AndroidDeepLinkServiceClass;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileFilter;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class LGPJRNative {

	/**
	 * Callback target names recorded by registReverseCallback; both are null until it is first
	 * called.
	 */
	private static String gameObjectName = null;
	private static String methodName = null;

	/**
	 * Posts r to the activity's UI thread and returns at once; any exception r throws is caught
	 * and discarded there, so the caller gets no sign of failure.
	 */
	protected static void runSafe(final Runnable r){
		LGPJRCommon.GetUnityActivity().runOnUiThread(new Runnable() {
			public void run () {
				try {
					r.run();
				} catch(Exception e) {

				}
			}
		});
	}

	/**
	 * Reads the certificate of the private-key entry under the fixed alias in the Android keystore
	 * and logs its public key as Base64. A missing alias yields a null entry, so the cast chain
	 * throws and the error and its stack trace are logged instead; nothing is returned.
	 */
	public static void getPublicKey() {
		try {
			KeyStore myKeyStore = KeyStore.getInstance("AndroidKeyStore");
			myKeyStore.load(null);
			KeyStore.Entry entry = myKeyStore.getEntry("naver japan release", null);
			String salt = Base64.encodeToString(((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey().getEncoded(),Base64.DEFAULT);
			Log.d("Unity", salt);
		} catch (Exception e) {
			Log.e("Unity", e.toString());
			Log.d("Unity", Log.getStackTraceString(e));
		}
	}

	/**
	 * Same lookup and log as getPublicKey; only the failure path differs, printing the stack trace
	 * to standard error rather than to the log.
	 */
	public static void getSalt() {
		try {
			KeyStore myKeyStore = KeyStore.getInstance("AndroidKeyStore");
			myKeyStore.load(null);
			KeyStore.Entry entry = myKeyStore.getEntry("naver japan release", null);
			String salt = Base64.encodeToString(((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey().getEncoded(),Base64.DEFAULT);
			Log.d("Unity", salt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the name of the network operator the phone is registered on, as reported by
	 * TelephonyManager.
	 */
	public static String getCarrierName() {
		//通信会社取得
		TelephonyManager telephonyManager = (TelephonyManager)LGPJRCommon.GetUnityActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}

	/**
	 * Hands the deep-link service singleton the launching intent's data URI as a string, which is
	 * null when the activity was started without data.
	 */
	private static void StartDeepLink() {
		AndroidDeepLinkServiceClass.getInstance().setDeepLinkUrl(LGPJRCommon.GetUnityActivity().getIntent().getDataString());
	}

	/**
	 * Checks the permission for this process's own pid and uid, returning
	 * PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
	 */
	public static int checkPermission(String permission) {
		Context context = LGPJRCommon.GetUnityActivity().getApplicationContext();
		return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
	}

	/**
	 * On API 23 and later, asks the user for write-external-storage permission when it is not yet
	 * held; the answer arrives later in the activity's permission-result callback under request
	 * code 1, not in this method.
	 */
	public static void storagePermissionGranted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
				Log.d("Unity", "Permission is granted");
			} else {
				Log.d("Unity", "Permission is revoked");
				ActivityCompat.requestPermissions(LGPJRCommon.GetUnityActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
			}
		} else { //permission is automatically granted on sdk<23 upon installation
			Log.v("Unity", "Permission is granted");
		}
	}

	/**
	 * Non-prompting counterpart of storagePermissionGranted: it reports the same state as a
	 * PackageManager constant without asking the user.
	 */
	public static int checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
				Log.d("Unity", "Permission is granted");
				return PackageManager.PERMISSION_GRANTED;
			} else {
				Log.d("Unity", "Permission is revoked");
				return PackageManager.PERMISSION_DENIED;
			}
		} else { //permission is automatically granted on sdk<23 upon installation
			Log.v("Unity", "Permission is granted");
			return PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * Removes a notification that has already been posted under this id, and cancels the alarm
	 * armed by CreateLocalNotification for the same id.
	 */
	public static void CancelLocalNotification(int notiId)
	{
		Activity mainActivity = LGPJRCommon.GetUnityActivity();
		NotificationManager notiMgr = (NotificationManager)mainActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notiMgr.cancel(notiId);
		// An intent equal to CreateLocalNotification's gives back the PendingIntent of its alarm.
		Intent alarmIntent = new Intent(mainActivity, LocalNotificationReceiver.class).setAction(LocalNotificationReceiver.ACTION).addCategory(mainActivity.getPackageName());
		AlarmManager am = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(mainActivity, notiId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Builds the notification now and schedules an RTC_WAKEUP alarm that broadcasts it, with its
	 * id, to LocalNotificationReceiver once seconds have passed. resource names a raw sound file
	 * that is used for the channel on API 26 and later.
	 */
	public static void CreateLocalNotification(String message, int seconds, int notificationId, String resource)
	{
		Log.d("LocalPush", "notiId : " + notificationId + "message:" + message+", seconds:"+seconds);

		Activity mainActivity = LGPJRCommon.GetUnityActivity();
		Context context = mainActivity.getApplicationContext();
		final Resources resources = context.getResources();

		//アプリ名取得
		int resId = resources.getIdentifier("app_name", "string", context.getPackageName());
		// If app_name is missing, resId is 0 and getString throws.
		String appName = context.getString(resId);

		//通知マネージャの読み込み
		NotificationManager notiMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		//通知ビルダ作成
		NotificationCompat.Builder notiBuilder;

		// From API 26 a channel is required. Creating a channel whose id already exists keeps the
		// sound it was first created with, so a different resource passed later does not change
		// this channel's sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelID = "LGBB3";
			String channelName = "LGBB3";

			NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

			AudioAttributes att = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build();
			// getSoundUri returns a URI even when the raw resource is missing; the id in it is
			// then 0.
			channel.setSound(getSoundUri(context, resource), att);
			notiMgr.createNotificationChannel(channel);

			notiBuilder = new NotificationCompat.Builder(context, channelID);
			notiBuilder.setChannelId(channelID);
		} else {
			notiBuilder = new NotificationCompat.Builder(context);
		}
		//優先度
		notiBuilder.setPriority(Notification.PRIORITY_HIGH);

		// 静かに表示されるように
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			notiBuilder.setVibrate(new long[0]);
		}

		// Looks the icon up by its fully qualified name (package:type/name), so getIdentifier
		// needs no separate type or package argument.
		Bitmap iconBitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(context.getPackageName() + ":mipmap/app_icon", null, null));
		notiBuilder.setLargeIcon(iconBitmap);


		//通知バーの表示アイコンをAndroid5.0以降とそれ以前で上手く使い分けよう
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			//通知画像
			int pushIconId = resources.getIdentifier(context.getPackageName() + ":drawable/ic_stat2_white", null, null);
			notiBuilder.setSmallIcon(pushIconId);
			//通知バーの着色
			int pushColor = 0xff5b9ddb;
			// The accent color is applied only on API 21 and later; older releases get the same
			// small icon without it.
			notiBuilder.setColor(pushColor);    //着色(不透明色)指定
		}
		else
		{
			int pushIconId = resources.getIdentifier(context.getPackageName() + ":drawable/ic_stat2_white", null, null);
			notiBuilder.setSmallIcon(pushIconId);

		}
		//アプリ名
		notiBuilder.setTicker(appName);
		//通知となる時刻
		notiBuilder.setWhen(System.currentTimeMillis());
		//通知タイトル
		notiBuilder.setContentTitle(appName);
		//通知内容
		notiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		notiBuilder.setContentText(message);

		//アプリを明示的に起動し通知から遷移
		Intent intent = new Intent(context, LGBB3MainActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, a tap brings an existing main activity to the front and
		// hands it the intent instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// notificationId as request code keeps the tap intents of different notifications apart.
		// FLAG_UPDATE_CURRENT overwrites the extras of an existing one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notiBuilder.setContentIntent(contentIntent);

		// These defaults ask for the system sound and vibration; on API 26 and later the channel's
		// settings decide them instead.
		notiBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		//ユーザが通知領域をクリックするとバーから消す
		notiBuilder.setAutoCancel(true);

		//ビルダからNotificationを生成する
		Notification noti = notiBuilder.build();

		Log.d("Unity", "appId:LGBB3");
		Log.d("Unity", "title:" + appName);
		Log.d("Unity", "message:" + message);
	
		//時間の設定処理
		Calendar cal = Calendar.getInstance();
		// Calendar carries overflow into the higher fields, so 90 seconds added at 10:59:45 gives
		// 11:01:15; zero or negative seconds give a time already past, which AlarmManager delivers
		// at once.
		cal.add(Calendar.SECOND, seconds);
		
		Intent alarmIntent = new Intent(mainActivity, LocalNotificationReceiver.class);		
		alarmIntent.setAction(LocalNotificationReceiver.ACTION);
		alarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The id and the prebuilt Notification travel as extras, so everything needed to post it
		// comes with the broadcast.
		alarmIntent.putExtra(LGPJRConstants.NOTIFICATION_ID, notificationId);
		alarmIntent.putExtra(LGPJRConstants.NOTIFICATION, noti);
		// Action, component and categories take part in intent matching while extras and flags do
		// not, so CancelLocalNotification rebuilds the same action and category to find this
		// PendingIntent.
		alarmIntent.addCategory(context.getPackageName());

		// The same id and an equal intent give back the same PendingIntent, so scheduling an
		// existing id again replaces the earlier alarm and its extras instead of adding a second
		// one.
		PendingIntent sender = PendingIntent.getBroadcast(mainActivity, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Log.d("LocalPush", "SetDate:" + cal.toString());
		AlarmManager am = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
		// On API 23 and later setExact asks for delivery at the given time; earlier releases use
		// set.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
	}

	public static Uri getSoundUri(Context context, String resource){
		final int notiSoundResId = context.getResources().getIdentifier("@raw/"+resource, "raw", context.getPackageName());
		return Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSoundResId);
	}

	/**
	 * Returns the first clip item's text, a link or other content as text, or "" when the
	 * clipboard holds no clip.
	 */
	public static String GetCopyBufferString()
	{
		String text = "";
		ClipboardManager clipboard = (ClipboardManager)LGPJRCommon.GetUnityActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = clipboard.getPrimaryClip();

		if (clipData != null && clipData.getItemCount() > 0) {
			ClipData.Item item = clipData.getItemAt(0);
			text = item.coerceToText(LGPJRCommon.GetUnityActivity()).toString();
		}

		return text;
	}

	/** クリップボードにテキストをコピー */
	public static void SetCopyBufferString (final String message) {
		System.err.println("SetCopyBufferString:");

		// The copy is posted to the UI thread through runSafe, so this method returns before it
		// happens; the inner catch logs failures that runSafe would otherwise drop without a
		// trace.
		runSafe(new Runnable() {
			public void run () {
			Activity mainActivity = LGPJRCommon.GetUnityActivity();
				try {
					//コピーを実行
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager)mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						// The clip gets a null label; only the text is stored.
						ClipData clip = ClipData.newPlainText(null, message);
						clipboard.setPrimaryClip(clip);
					} else {
						// Before API 11 only the older text-only clipboard exists.
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager)mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(message);
					}
				} catch (Exception e) {
					Log.d("Unity", "ClipBoard Error", e);
				}
			}
		});
	}

	public static void setUUID(String uuid) {}

	/**
	 * Opens WebViewActivity with the URL, title, cookie and phase as string extras; the type extra
	 * is always the empty string.
	 */
	public static void showWebView(final String url, final String title, final String cookie, final String phaseStr){
		final Activity activity = LGPJRCommon.GetUnityActivity();

		// The catch covers only posting the task; an exception inside run happens later on the UI
		// thread, outside this try.
		try{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("WEBVIEW_URL", url);
					intent.putExtra("WEBVIEW_TITLE", title);
					intent.putExtra("WEBVIEW_TYPE", "");
					intent.putExtra("WEBVIEW_COOKIE", cookie);
					intent.putExtra("WEBVIEW_PHASE", phaseStr);
					activity.startActivity(intent);
					// Zero for both animations makes the switch to the web view instant.
					activity.overridePendingTransition(0, 0);
				}
			});
		} catch (Exception e) {
			Log.e("Unity", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the language code of the current configuration's locale, such as "ja" or "en".
	 */
	public static String getCurrentLanguage(){
		Activity activity = LGPJRCommon.GetUnityActivity();
		String setLang = activity.getResources().getConfiguration().locale.getLanguage();
		return setLang;
	}

	/**
	 * Returns free bytes as a decimal string: the external storage figure when that storage is
	 * mounted writable, otherwise the internal data partition figure. "-1.0" is returned only when
	 * the internal partition cannot be read, even if external storage could be.
	 */
	public static String getFreeDisk() {
		final String errorReturn = "-1.0";

		long freeSizeInternal = 0;
		long freeSizeExternal = 0;
		String freeSize = null;

		try {
			StatFs statInternal = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			long statInternalFreeBlocks = statInternal.getAvailableBlocksLong(); //API18以上であればlong型で返す
			long statInternalBlockSize = statInternal.getBlockSizeLong(); //API18以上であればlong型で返す
			// Free blocks times block size; for example, 250000 blocks of 4096 bytes give
			// 1024000000.
			freeSizeInternal = statInternalFreeBlocks * statInternalBlockSize;
		} catch (Exception e) {
			return errorReturn;
		}

		try {
			if (isAvailableExternalMemory()) {
				StatFs statExternal = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
				long statExternalFreeBlocks = statExternal.getAvailableBlocksLong(); //API18以上であればlong型で返す
				long statExternalBlockSize = statExternal.getBlockSizeLong(); //API18以上であればlong型で返す
				long size = statExternalFreeBlocks * statExternalBlockSize;
				freeSize = Long.toString(size);
			} else {
				// freeSizeExternal is still 0 here, so this sum equals the internal figure.
				freeSize = Long.toString(freeSizeInternal + freeSizeExternal);
			}
		} catch (Exception e) {
			freeSize = Long.toString(freeSizeInternal + freeSizeExternal);
		}

		return freeSize;
	}

	/**
	 * Delegates to DiskUtil and returns its byte count as a decimal string.
	 */
	public static String getFreeDiskSpaceWithPath(String path) {
		long freeSize = DiskUtil.getFreeSpaceAtPath(path);
		return Long.toString(freeSize);
	}

	/**
	 * True only for MEDIA_MOUNTED: read-only media sets the available flag but not the writable
	 * one, and both must hold.
	 */
	private static boolean isAvailableExternalMemory() {

		final AtomicBoolean mExternalStorageAvailable = new AtomicBoolean( false );
		final AtomicBoolean mExternalStorageWriteable = new AtomicBoolean();
		try {
			String state = Environment.getExternalStorageState();
			if ( Environment.MEDIA_MOUNTED.equals( state )) {
				// We can read and write the media
				mExternalStorageAvailable.set ( true );
				mExternalStorageWriteable.set ( true );
			} else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state )) {
				// We can only read the media
				mExternalStorageAvailable.set ( true );
				mExternalStorageWriteable.set ( false );
			} else {
				// Something else is wrong. It may be one of many other states, but all we need
				// to know is we can neither read nor write
				mExternalStorageAvailable.set ( false );
				mExternalStorageWriteable.set ( false );
			}
		} catch ( Exception e ) {
			mExternalStorageAvailable.set ( false );
			mExternalStorageWriteable.set ( false );
		}

		return mExternalStorageAvailable.get() && mExternalStorageWriteable.get();

	}

	/**
	 * Resolves domainName and returns the text of its first IPv4 address. If no address is IPv4,
	 * getIPv4Addresses gives null and getHostAddress throws; that case, like a failed lookup, is
	 * logged and null is returned.
	 */
	public static String getIpAddress(String domainName) {

		String ipAddress = null;

		try {
			// The property is set for the whole process and is not reset afterwards.
			System.setProperty( "java.net.preferIPv4Stack", "true" );

			InetAddress[] addresses = InetAddress.getAllByName( domainName );

			ipAddress = getIPv4Addresses( addresses ).getHostAddress();

		} catch ( Exception e ) {
			Log.e("Unity", "getIpAddress", e);
		}
		return ipAddress;
	}

	/**
	 * Returns the first IPv6 entry in array order, or null when there is none or the array is
	 * empty.
	 */
	private static Inet6Address getIPv6Addresses( InetAddress[] inetAddresses ) {

		Inet6Address inet6Address = null;
		for ( InetAddress addr : inetAddresses ) {
			if ( addr instanceof Inet6Address ) {
				return ( Inet6Address ) addr;
			}
		}
		return inet6Address;
	}

	/**
	 * Returns the first IPv4 entry in array order, or null when there is none or the array is
	 * empty.
	 */
	private static Inet4Address getIPv4Addresses( InetAddress[] inetAddresses ) {

		Inet4Address inet4Address = null;
		for ( InetAddress addr : inetAddresses ) {
			if ( addr instanceof Inet4Address ) {
				return ( Inet4Address ) addr;
			}
		}
		return inet4Address;
	}

	/**
	 * Checks the mobile network before Wi-Fi, so when both report connected the result is the
	 * cellular constant; when neither is connected it is the no-network constant.
	 */
	public static String GetNetworkConnectionType() {

		String result = LGPJRConstants.NETWORK_TYPE_NO;
		ConnectivityManager manager = (ConnectivityManager) LGPJRCommon.GetUnityActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		if(manager == null) {
			Log.d("Unity", "ConnectivityManager is null");
			return result = LGPJRConstants.NETWORK_TYPE_NO;
		}

		// mobile network
		NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// wifi network
		NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// mobile network connected
		if(mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
			return result = LGPJRConstants.NETWORK_TYPE_CELLURE;
		}

		// wifi network connected
		if(wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
			return result = LGPJRConstants.NETWORK_TYPE_WIFI;
		}

		return result;
	}

	/**
	 * Classifies the active network as Wi-Fi, as a mobile generation that ToCarrierName picks from
	 * the subtype, or as undefined when there is no active network or it is some other type.
	 */
	public static String getActiveNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetworkInfo == null) {
			return LGPJRConstants.NETWORK_TYPE_UNDEFINED;
		}
		switch (activeNetworkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				int type = activeNetworkInfo.getSubtype();
				return ToCarrierName(type);
			case ConnectivityManager.TYPE_WIFI:
				return LGPJRConstants.NETWORK_TYPE_WIFI;

			default:
				return LGPJRConstants.NETWORK_TYPE_UNDEFINED;
		}
	}

	/**
	 * Maps a TelephonyManager network subtype to a generation label; for example,
	 * NETWORK_TYPE_HSPA gives the 3G constant, and any subtype not listed, including
	 * NETWORK_TYPE_UNKNOWN, falls through to undefined.
	 */
	private static String ToCarrierName(int type){
		switch (type) {
			case TelephonyManager.NETWORK_TYPE_LTE:
				return LGPJRConstants.NETWORK_TYPE_CELLURE_LTE;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return LGPJRConstants.NETWORK_TYPE_CELLURE_2G;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return LGPJRConstants.NETWORK_TYPE_CELLURE_CDMA;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return LGPJRConstants.NETWORK_TYPE_CELLURE_3G;
			default:
				return LGPJRConstants.NETWORK_TYPE_UNDEFINED;
		}
	}

	/* コールバック登録用 */
	public static void registReverseCallback(final String goName, final String mName) {
		// Stores the names in the static fields, then sends a fixed test message to a fixed object
		// and method name, not to the names just stored.
		gameObjectName = goName;
		methodName = mName;
		Log.d("Unity", String.format("GameObject:%s, MethodName:%s", gameObjectName, methodName));
		UnityPlayer.UnitySendMessage("_gf.Service.Game.GameStateService", "ReverseCallbackReceiver", "aos test");
	}

	/**
	 * Counts the entries of /sys/devices/system/cpu whose whole name is cpu followed by digits;
	 * cpu0 to cpu7 give 8, while cpufreq and cpuidle fail Pattern.matches. If the directory cannot
	 * be listed, listFiles returns null, reading its length throws, and 1 is returned.
	 */
	public static int getActiveProcessorCount() {
		int activeCpu = 0;
		try {
			File cpuInfo = new File("/sys/devices/system/cpu/");
			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File file) {
					return Pattern.matches("cpu[0-9]+", file.getName());
				}
			}
			File[] cpuList = cpuInfo.listFiles(new CpuFilter());
			activeCpu = cpuList.length;
			Log.d("Unity", "CPU Count: " + cpuList.length);
		} catch (Exception e) {
			activeCpu = 1; //1コアしかないとする
			Log.d("Unity", "CPU Count: Failed.");
			e.printStackTrace();
		}
		return activeCpu;
	}

    /* フォアグランドに自分がいるか判定します */
    public static boolean isForegroundPackage() {
		Activity activity = LGPJRCommon.GetUnityActivity();
        return LGPJRCommon.isForegroundPackage(activity);
    }

    /**
     * Reports whether targetPackage, after trimming, is installed and enabled. An unknown package
     * gives false, while a null argument throws from trim, since only NameNotFoundException is
     * caught.
     */
    public static boolean canOpenURL(final String targetPackage) {
        Log.d("Unity", "Can Open URL : " + targetPackage);
        boolean retValue;
        try {
            Context context = LGPJRCommon.GetUnityActivity().getApplicationContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(targetPackage.trim(), PackageManager.GET_META_DATA);
            retValue = pi.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Unity", e.getMessage());
            retValue = false;
        }
        return retValue;
    }

    public static void showAppPermissionSetting() {
        Context context = LGPJRCommon.GetUnityActivity().getApplicationContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

	/** メディアスキャンを要求するファイルパスを取得 */
	public static String GetMediaPath (String mediaPath) {
		//SDカードが存在するパスを取得
		String mediaFullPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		//ファイル相対パス
		String strDirPath = mediaFullPath;
		// Appends a separator to the storage root only when it lacks one, and strips one trailing
		// / or \ from mediaPath, so exactly one separator joins them; an empty mediaPath makes
		// charAt throw. For example, root /sdcard and Pictures/Game/ give /sdcard/Pictures/Game/.
		if (strDirPath.charAt(strDirPath.length() - 1) != File.separatorChar)
		{
			strDirPath += File.separator;
		}
		if (mediaPath.charAt(mediaPath.length() -1) == '/' || mediaPath.charAt(mediaPath.length() -1) == '\\')
		{
			mediaPath = mediaPath.substring(0, mediaPath.length()-1);
		}
		strDirPath += mediaPath + File.separatorChar;

		//ディレクトリ作成
		File dirPath = new File(strDirPath);
		// mkdirs creates any missing parents; its boolean result is ignored, so the same path is
		// returned whether the directory already existed or could not be created.
		dirPath.mkdirs();
		
		return strDirPath;
	}
	
	public static void MediaScanFile (Context context, String path)
	{
		// Asks the media scanner to index the single file at path, with the MIME type left to
		// inference and no completion callback.
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}

	public static void NativeQuit() {
		Activity mainActivity = LGPJRCommon.GetUnityActivity();
		// finishAffinity closes this task's activities, then System.exit(0) ends the process and
		// does not return.
		ActivityCompat.finishAffinity(mainActivity);
        System.exit(0);
	}
}
