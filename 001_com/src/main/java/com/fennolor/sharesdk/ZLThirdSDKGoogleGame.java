/*
 * Signs a player in to Google Play Games and returns the player id and the string from
 * requestServerSideAccess through a login callback, with a 30 s timeout. init stores the web
 * client id and initializes PlayGamesSdk, and login uses that id later. login first checks for an
 * existing session and falls back to the interactive sign-in. Both paths go through getToken,
 * which looks up the current player and then requests server access. The static isNeedCallback
 * flag, shared with the timeout handler, lets only the first success, failure or timeout reach the
 * callback; later results are only logged.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.fennolor.sdk.util.AccountType;

public class ZLThirdSDKGoogleGame extends ZLThirdSDKBase {
    private static final String TAG = ZLThirdSDKGoogleGame.class.getSimpleName();

    //超时等待时间
    private static final int waitTime = 30000;

    private String mWebClientId = "";

    private boolean isInit = false;

    /**
     * Static, so it is shared by every instance and by the static handler class; it is true from
     * the start of a login until its first result, failure or timeout.
     */
    private static boolean isNeedCallback = false;

    /**
     * Holds the timeout for the most recent login; message what 0 is the only message it is sent.
     */
    private static ZLThirdGoogleGameHandler timeoutHandler;

    @Override
    public boolean isInitted(){
        return isInit;
    }

    @Override
    public void init(Activity activity,String webClientId,String queryItem,ZLThirdSDKInitCallBack callback) {
      // Success is reported on the calling thread right after initialize, with no check of the
      // result.
      super.init(activity,webClientId,queryItem,callback);
        Log.d(TAG,"Google Game player init start");

        mWebClientId = webClientId;

        PlayGamesSdk.initialize(activity);
        isInit = true;
        callback.onSuccess("googleplaygames init success");
    }

    public static String getVersion(Context context) {
        // 定位string
        int id = context.getResources().getIdentifier("play_games_sdk_version", "string",
                context.getPackageName());
        // getString throws Resources.NotFoundException when the name is missing and id is 0.
        return context.getString(id);
    }

    @Override
    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
        Log.d(TAG,"Google Game player logout start");
        // No Play Games call is made here; success is reported at once.
        callback.onSuccess("logout success");
    }

    @Override
    public void login(final Activity activity, final ZLThirdSDKLoginCallback callback) {
        Log.d(TAG,"Google Game player login start");

        // While a login is pending, a second call returns without ever invoking its own callback.
        if(isNeedCallback){
            Log.d(TAG,"Google Game player repeat call login!");
            return;
        }
        isNeedCallback = true;
        //获取SignInClient
        final GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);

        //超时回调设置
        // The timeout fails the login after 30000 ms (30 s) unless a result clears the flag first.
        // A new login removes the previous login's timeout, so it cannot end this one.
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(0);
        }
        // The no-argument Handler constructor binds to the calling thread's Looper, so login must
        // be called from a thread that has one, such as the main thread.
        timeoutHandler = new ZLThirdSDKGoogleGame.ZLThirdGoogleGameHandler(callback);
        timeoutHandler.sendEmptyMessageDelayed(0,waitTime);

        // The silent check runs first, so the sign-in prompt appears only when no session exists.
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> isAuthenticatedTask) {
                // The short-circuit keeps getResult from being called on a failed task, where it
                // would throw.
                boolean isAuthenticated = (isAuthenticatedTask.isSuccessful() &&
                        isAuthenticatedTask.getResult().isAuthenticated());

                if (isAuthenticated) {
                    // Continue with Play Games Services
                    getToken(activity, gamesSignInClient,callback);
                } else {
                    //弹出登录提示框
                    gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                        @Override
                        public void onComplete(Task<AuthenticationResult> signInTask) {
                            // A failed sign-in task counts as not authenticated.
                            boolean isAuthenticated = signInTask.isSuccessful() && signInTask.getResult().isAuthenticated();

                            ZLThirdLogUtil.logD("google play game sign in result: isAuthenticated " + isAuthenticated);

                            if (isAuthenticated) {
                                // Continue with Play Games Services
                                getToken(activity, gamesSignInClient,callback);
                            } else {
                                // If the timeout has already fired and cleared the flag, this
                                // failure is only logged.
                                if(isNeedCallback){
                                    isNeedCallback = false;
                                    callback.onFailed("isAuthenticated false");
                                }else{
                                    Log.d(TAG,"login signIn is failed, empty");
                                }
                            }
                        }
                    }) ;
                }
            }
        });

    }

    /**
     * Shared by both sign-in paths; every failure or success here reports only if the flag is
     * still set.
     */
    private void getToken(Activity activity, final GamesSignInClient gamesSignInClient, final ZLThirdSDKLoginCallback callback) {
        PlayGames.getPlayersClient(activity).getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        // A failed player lookup fails the login.
                        if (!task.isSuccessful()) {
                            if (isNeedCallback) {
                                isNeedCallback = false;
                                callback.onFailed("getCurrentPlayer failed!");
                            }
                            return;
                        }
                        // Captured here so the nested completion listener can return it with the
                        // token.
                        final String playerId = task.getResult().getPlayerId();

                        ZLThirdLogUtil.logD("google play game playerId : " + playerId);

                        // false here means no refresh token is forced.
                        gamesSignInClient.requestServerSideAccess(mWebClientId, false)
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(Task<String> task) {
                                        if(task.isSuccessful()){
                                            // This token serves as a proof of authentication
                                            // and can be passed to your server to validate and
                                            // perform server-side APIs.
                                            String idToken = task.getResult();
                                            if(isNeedCallback){
                                                isNeedCallback = false;
                                                // The last two arguments are always empty strings on
                                                // this path.
                                                callback.onSuccess(idToken, playerId, "", "");
                                            }else{
                                                Log.d(TAG,"login requestServerSideAccess is success, empty");
                                            }
                                        }else{
                                            String errTip = "requestServerSideAccess login failed!";
                                            // The exception text, when present, replaces the
                                            // generic message.
                                            if(task.getException() != null){
                                                errTip = task.getException().toString();
                                            }
                                            if(isNeedCallback){
                                                isNeedCallback = false;
                                                callback.onFailed(errTip);
                                            }else{
                                                Log.d(TAG,"login requestServerSideAccess is failed, empty");
                                            }

                                        }
                                    }
                                });
                    }
                });
    }

    @Override
    public int getType() {
        return AccountType.GOOGLE_GAME;
    }

    /**
     * Holds the callback of the login that created it; after 30000 ms it fails that login with a
     * timeout message unless a result has already cleared the flag.
     */
    public static class ZLThirdGoogleGameHandler extends Handler{
        private final ZLThirdSDKLoginCallback loginCallback;
        public ZLThirdGoogleGameHandler(ZLThirdSDKLoginCallback callback){
            this.loginCallback = callback;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isNeedCallback){
                isNeedCallback = false;
                loginCallback.onFailed("Network issue, access timeout");
            }else{
                Log.d(TAG,"login handleMessage is call, empty");
            }
        }
    }
}
