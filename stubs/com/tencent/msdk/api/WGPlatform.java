// Stand-in for the sign-in SDK: no sign-in service is here. Each call logs one line under the
// class's name; no login result comes back.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

public class WGPlatform {

    private static final String TAG = "WGPlatform";

    public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
        Log.i(TAG, "Initialized offerId=" + baseInfo.offerId);
    }

    public static void WGSetPermission(int permissions) {
        Log.i(TAG, "WGSetPermission " + permissions);
    }

    /** No game hall exists here, so no intent is claimed. */
    public static boolean wakeUpFromHall(Intent intent) {
        Log.i(TAG, "wakeUpFromHall " + intent);
        return false;
    }

    public static void handleCallback(Intent intent) {
        Log.i(TAG, "handleCallback " + intent);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onStop() {
        Log.i(TAG, "onStop");
    }

    public static void onDestory(Activity activity) {
        Log.i(TAG, "onDestory " + activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public static void WGLogin(EPlatform platform) {
        Log.i(TAG, "WGLogin " + platform);
    }
}
