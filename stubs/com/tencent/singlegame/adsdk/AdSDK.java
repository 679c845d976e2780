// Stand-in for the ad SDK: no ad service is here and no ad is drawn. Each call logs one line.
package com.tencent.singlegame.adsdk;

import android.app.Activity;
import android.util.Log;

public class AdSDK {

    private static final String TAG = "AdSDK";

    public static void init(Activity activity, String appVersion, String channel, int type) {
        Log.i(TAG, "init appVersion=" + appVersion + " channel=" + channel + " type=" + type);
    }

    public static void uninit() {
        Log.i(TAG, "uninit");
    }

    public static void setResumed() {
        Log.i(TAG, "setResumed");
    }

    public static void setPaused() {
        Log.i(TAG, "setPaused");
    }

    public static void setLoginData(String appIdType, String appId, String openId, int loginType) {
        Log.i(TAG, "setLoginData " + appIdType + " " + appId + " " + openId + " " + loginType);
    }

    public static void showFloatingAdView() {
        Log.i(TAG, "showFloatingAdView");
    }

    public static void hideFloatingAdView() {
        Log.i(TAG, "hideFloatingAdView");
    }

    public static void showStartAdView() {
        Log.i(TAG, "showStartAdView");
    }

    public static void showPauseAdView() {
        Log.i(TAG, "showPauseAdView");
    }
}
