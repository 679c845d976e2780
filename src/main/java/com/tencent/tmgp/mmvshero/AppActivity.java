/*
 * Hosts the Cocos2d-x game and bridges it to the WGPlatform login SDK, the APMidasPayAPI payment
 * SDK and AdSDK. onCreate stores the static instance, hides the system bars, registers a
 * connectivity receiver and initializes WGPlatform and AdSDK, and the first onResume after that
 * starts a login behind a waiting dialog. Most static methods are called from native game code and
 * post their work to the UI thread through instance, while network status and user-switch choices
 * go back to native code on the GL thread. initMidas must run before launchPayByServerData,
 * because payment reads the session fields it stores.
 */
package com.tencent.tmgp.mmvshero;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.singlegame.adsdk.AdSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implementing IAPMidasPayCallBack lets the activity pass itself to launchPay and receive payment
 * results and login requests from the SDK.
 */
public class AppActivity extends Cocos2dxActivity implements IAPMidasPayCallBack {

    /**
     * Assigned in onCreate before keepScreen and setHideVirtualKey run, since both read it.
     */
    private Window window;

    private static String TAG = "cocos2d-x";
    /**
     * Shared by initMsdk as the offer id and by every Midas request, so login and payment use the
     * same id.
     */
    private static String midasAppId = "YOUR_MIDAS_OFFER_ID";
    /**
     * These session fields stay empty until the runnable posted by initMidas has run, and
     * launchPayByServerData copies them into each payment request.
     */
    private static String openId = "";
    private static String openKey = "";
    private static String sessionId = "";
    private static String sessionType = "";
    private static String pf = "";
    private static String pfKey = "";
    private static String env = "release";
    /**
     * Set in onCreate and cleared by finishApplication. Static methods that dereference it without
     * a null check need onCreate to have run first.
     */
    private static AppActivity instance;
    /**
     * Set by initMsdk during onCreate and cleared by the first onResume, so the automatic login
     * runs once per created activity.
     */
    private static boolean isFirstLogin = false;
    private static boolean midasInit = false;
    /**
     * Allows only one different-user dialog at a time. Either button or a cancel clears it.
     */
    private static boolean isDiffLoginShow = false;

    /**
     * On each connectivity broadcast, reports the network as up if either the mobile or the wifi
     * network is connected. The result goes to native code through runOnGLThread, so the game
     * receives it on its GL thread.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Devices without a mobile or wifi radio return null for that network type
                if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                    Log.i(TAG, "onReceive network is unavaiable......");
                    instance.runOnGLThread(new Runnable() {
                        public void run() {
                            AppActivity.setNetworkStatus(false);
                        }
                    });
                } else {
                    Log.i(TAG, "onReceive network is avaiable......");
                    instance.runOnGLThread(new Runnable() {
                        public void run() {
                            AppActivity.setNetworkStatus(true);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passes the app's versionName to AdSDK.init. If the package lookup fails, AdSDK.init is never
     * called and the error is only printed.
     */
    private void initAdvertisement() {
        try {
            String pkName = this.getPackageName();
            String appVersion = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            AdSDK.init(this, appVersion, "1", 1);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initMsdk() {
        MsdkBaseInfo baseInfo = new MsdkBaseInfo();
        baseInfo.qqAppId = "YOUR_QQ_APP_ID";
        baseInfo.qqAppKey = "YOUR_QQ_APP_KEY";
        baseInfo.wxAppId = "YOUR_WX_APP_ID";
        baseInfo.msdkKey = "YOUR_MSDK_KEY";
        baseInfo.offerId = midasAppId;
        // offerId above reuses midasAppId before the base info is handed to WGPlatform.
        WGPlatform.Initialized(this, baseInfo);

        WGPlatform.WGSetPermission(16777215);
        // When wakeUpFromHall returns false for the launch intent, the intent goes to
        // handleCallback instead. onNewIntent applies the same routing to later intents.
        if (!WGPlatform.wakeUpFromHall(getIntent())) {
            WGPlatform.handleCallback(getIntent());
        }
        // Read by onResume, which follows onCreate, to start the first login.
        isFirstLogin = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Must be set before any later step posts work through instance.
        instance = this;

        window = this.getWindow();

        // Installs the visibility listener before the immersive flags are first applied, so any
        // later change of the bars re-hides them.
        keepScreen();
        setHideVirtualKey(window);

        connectionReceiverRegister();

        initMsdk();

        initAdvertisement();
    }

    /**
     * Any failure to register is printed and the activity goes on without network updates.
     * onDestroy unregisters the receiver.
     */
    private void connectionReceiverRegister() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            WGPlatform.onResume();
            // The flag is cleared before logging in, so resuming after a dialog or another
            // activity does not start a second login. The waiting dialog stays up until
            // stopWaiting is called.
            if (isFirstLogin) {
                isFirstLogin = false;
                startWaiting();
                WGPlatform.WGLogin(EPlatform.ePlatform_None);
            }

            AdSDK.setResumed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            WGPlatform.onRestart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both calls share one try block, so an exception from WGPlatform.onPause skips
     * AdSDK.setPaused.
     */
    protected void onPause() {
        super.onPause();
        try {
            WGPlatform.onPause();

            AdSDK.setPaused();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            WGPlatform.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // An exception from any step stops the remaining ones, including unregistering the
            // receiver.
            WGPlatform.onDestory(this);

            AdSDK.uninit();

            if (connectionReceiver != null) {
                unregisterReceiver(connectionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (!WGPlatform.wakeUpFromHall(intent)) {
                WGPlatform.handleCallback(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            WGPlatform.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sessionType from the last initMidas call that passed the gate.
     */
    private static String sessionTypeCheck;

    public static void initMidas(final String openId, final String openKey, final String sessionId, final String sessionType, final String pf, final String pfKey) {
        // Runs on the first call or when sessionType differs from the previous one. For example,
        // "a" then "a" skips the second call, and "b" reinitializes. A new openKey with an
        // unchanged sessionType is ignored. TextUtils.equals treats two nulls as equal.
        if (!midasInit || !TextUtils.equals(sessionTypeCheck, sessionType)) {
            Log.i(TAG, "initMidas be invoke......");

            // The gate fields change at once on the calling thread, but the session fields change
            // only when the runnable runs.
            midasInit = true;

            sessionTypeCheck = sessionType;

            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppActivity.openId = openId;
                        AppActivity.openKey = openKey;
                        AppActivity.sessionId = sessionId;
                        AppActivity.sessionType = sessionType;
                        AppActivity.pf = pf;
                        AppActivity.pfKey = pfKey;

                        APMidasBaseRequest request = new APMidasGameRequest();
                        request.offerId = midasAppId;
                        request.openId = openId;
                        request.openKey = openKey;
                        request.sessionId = sessionId;
                        request.sessionType = sessionType;
                        request.pf = pf;
                        request.pfKey = pfKey;

                        // The environment is reset to "release" on every initialization, whatever
                        // env held before.
                        AppActivity.env = "release";
                        APMidasPayAPI.setEnv(AppActivity.env);
                        APMidasPayAPI.setLogEnable(true);
                        APMidasPayAPI.init(instance, request);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Because this also posts through runOnUiThread, a payment requested after initMidas runs
     * after the session fields are stored.
     */
    public static void launchPayByServerData(final String tokenUrl) {
        Log.i(TAG, "launchPayByServerData........");

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    APMidasGoodsRequest request = new APMidasGoodsRequest();
                    request.offerId = midasAppId;
                    request.openId = openId;
                    request.openKey = openKey;
                    request.sessionId = sessionId;
                    request.sessionType = sessionType;
                    request.pf = pf;
                    request.pfKey = pfKey;
                    request.saveValue = "1";
                    request.acctType = "common";
                    request.goodsTokenUrl = tokenUrl;
                    request.tokenType = 1;

                    // Passing instance as the callback routes the outcome to MidasPayCallBack or
                    // MidasPayNeedLogin.
                    APMidasPayAPI.launchPay(instance, request, instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void MidasPayCallBack(APMidasResponse result) {
        Log.i(TAG, "MidasPayCallBack resultCode=" + result.resultCode);

        try {
            midasPaymentCallBack(result.resultCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void MidasPayNeedLogin() {
        Log.i(TAG, "MidasPayNeedLogin be invoke......");

        try {
            WGPlatform.WGLogin(EPlatform.ePlatform_None);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each startWaiting replaces this with a new dialog, so stopWaiting can dismiss only the most
     * recent one.
     */
    public static ProgressDialog mAutoLoginWaitingDlg;

    public static void startWaiting() {
        Log.i(TAG, "startWaiting......");

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAutoLoginWaitingDlg = new ProgressDialog(instance);
                String text = instance.getString(R.string.auto_login);
                mAutoLoginWaitingDlg.setTitle(text);
                mAutoLoginWaitingDlg.show();
            }
        });
    }

    public static void stopWaiting() {
        Log.i(TAG, "stopWaiting......");

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers a stopWaiting call made before any startWaiting.
                if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
                    mAutoLoginWaitingDlg.dismiss();
                }
            }
        });
    }

    /**
     * Returns an empty string when the lookup throws. getContext is the static context supplied by
     * Cocos2dxActivity.
     */
    public static String getAndroidId() {
        String androidId = "";

        try {
            androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    /**
     * Returns before the data reaches AdSDK, and any exception from AdSDK is only printed on the
     * UI thread.
     */
    public static void setLoginData(final String appIdType, final String appId, final String openId, final int loginType) {
        Log.i(TAG, "setLoginData......");

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSDK.setLoginData(appIdType, appId, openId, loginType);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Like the other ad wrappers below, this posts a single AdSDK call to the UI thread and
     * returns before the view changes.
     */
    public static void showFloatingAdView() {
        Log.i(TAG, "showFloatingAdView......");

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSDK.showFloatingAdView();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void hideFloatingAdView() {
        Log.i(TAG, "hideFloatingAdView......");

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSDK.hideFloatingAdView();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The start ad is shown only when native code calls this, not from onCreate.
     */
    public static void showStartAdView() {
        Log.i(TAG, "showStartAdView......");

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSDK.showStartAdView();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Nothing in the lifecycle methods calls this. AdSDK.setPaused in onPause is a separate call.
     */
    public static void showPauseAdView() {
        Log.i(TAG, "showPauseAdView......");

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSDK.showPauseAdView();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the calling thread with no try block, so an ActivityNotFoundException, when no app
     * handles the URI, reaches the caller.
     */
    public static void openURL(String pURL) {
        Uri uri = Uri.parse(pURL);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        instance.startActivity(it);
    }

    /**
     * Checks only the active network, unlike the receiver, which checks mobile and wifi one by
     * one. Returns false when instance or the manager is null, when there is no active network, or
     * when an exception is thrown.
     */
    public static boolean isNetworkAvailable() {
        if (instance == null)
            return false;

        try {
            ConnectivityManager connectivity = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void showDiffLogin() {
        // The flag is set on the calling thread before the dialog is posted, so a second call made
        // in between is ignored.
        if (instance == null||isDiffLoginShow == true) return;
        isDiffLoginShow = true;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                builder.setTitle(instance.getString(R.string.diff_user_tip));
                builder.setMessage(instance.getString(R.string.diff_user_tip_choose));
                // The positive button keeps local data (switchUser(false)) and the neutral button
                // clears it (switchUser(true)). Both run on the GL thread.
                builder.setPositiveButton(instance.getString(R.string.diff_user_local), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isDiffLoginShow = false;
                        instance.runOnGLThread(new Runnable() {
                            public void run() {
                                AppActivity.switchUser(false);
                            }
                        });
                    }
                });

                builder.setNeutralButton(instance.getString(R.string.diff_user_start), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isDiffLoginShow = false;
                        instance.runOnGLThread(new Runnable() {
                            public void run() {
                                AppActivity.switchUser(true);
                            }
                        });
                    }
                });

                // Dismissing with back or an outside touch only resets the flag, so native code
                // gets no switchUser call.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isDiffLoginShow = false;
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * These JNI methods are bound by package, class and method name, so renaming any of them
     * breaks the link to the native library.
     */
    public static native void midasPaymentCallBack(int resultCode);
    public static native void setNetworkStatus(boolean status);

    public static native void switchUser(boolean clearUserdata);

    public void setHideVirtualKey(Window window){
        // Lays content out behind the status and navigation bars and hides both bars.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // IMMERSIVE_STICKY exists from KitKat on and makes bars revealed by a swipe hide again on
        // their own. Older versions only dim them with LOW_PROFILE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }else{
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void keepScreen(){
        try
        {
            // Whenever the system shows the bars, the listener reapplies the hiding flags.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    Log.i(TAG, "onSystemUiVisibilityChange......" + visibility);
                    setHideVirtualKey(window);
                }
            });
            // Keeps the display on while this window is visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the activity and clears instance. A repeated call does nothing, and later static
     * calls that use instance without a check will throw.
     */
    public static void finishApplication() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }
}
