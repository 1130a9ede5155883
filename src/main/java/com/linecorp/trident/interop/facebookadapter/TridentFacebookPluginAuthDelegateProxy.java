/*
 * Forwards Facebook login and token-refresh outcomes to native code through one static nativeCall
 * tagged with the ctx handle. A successful login or refresh passes the access token with code 0,
 * and a cancel passes -1 with a fixed message. A login error passes -2 if setIsRefresh(true) was
 * called beforehand and -3 otherwise. A failed token refresh passes -2.
 */
package com.linecorp.trident.interop.facebookadapter;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class TridentFacebookPluginAuthDelegateProxy
    implements FacebookCallback<LoginResult>, AccessToken.AccessTokenRefreshCallback {

  private final long ctx;
  private final WeakReference<Activity> mActivity;
  private boolean mRefresh;

  TridentFacebookPluginAuthDelegateProxy(long ctx, Activity activity) {
    this.ctx = ctx;
    this.mActivity = new WeakReference<Activity>(activity);
    this.mRefresh = false;
  }

  public void setIsRefresh(boolean refresh) {
    mRefresh = refresh;
  }

  /**
   * Requests only the user_friends read permission. The outcome arrives through this object's
   * FacebookCallback methods if it was registered with the login manager.
   */
  public void login(LoginManager loginManager, Activity activity) {
    loginManager.logInWithReadPermissions(activity, Arrays.asList("user_friends"));
  }

  @Override
  public void onSuccess(LoginResult loginResult) {
    // The token is read from the current access token, not taken from loginResult.
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    nativeCall(ctx, true, accessToken.getToken(), 0,"");
  }

  @Override
  public void onCancel() {
    nativeCall(ctx, false, "", -1, "AUTHORIZE CANCELED BY USER");
  }

  @Override
  public void onError(FacebookException error) {
    // mRefresh is the only thing that separates a refresh error (-2) from a plain login error (-3)
    // in this path.
    int errorCode = mRefresh ? -2 : -3 ;
    nativeCall(ctx, false, "", errorCode, error.toString());
  }

  @Override
  public void OnTokenRefreshed(AccessToken accessToken) {
    nativeCall(ctx, true, accessToken.getToken(), 0, "");
  }

  @Override
  public void OnTokenRefreshFailed(FacebookException exception) {
    nativeCall(ctx, false, "", -2, exception.toString());
  }

  // Native Calls
  private static native void nativeCall(long ctx, boolean success, String token, int errCode, String errMsg);
}
