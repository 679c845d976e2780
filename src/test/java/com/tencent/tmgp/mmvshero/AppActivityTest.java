package com.tencent.tmgp.mmvshero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.tencent.midas.api.APMidasResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.ShadowAppActivity.class)
public class AppActivityTest {

    /** Records the calls into the game's native library, which is not here. */
    @Implements(AppActivity.class)
    public static class ShadowAppActivity extends ShadowActivity {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void midasPaymentCallBack(int resultCode) {
            calls.add("midasPaymentCallBack " + resultCode);
        }

        @Implementation
        protected static void setNetworkStatus(boolean status) {
            calls.add("setNetworkStatus " + status);
        }

        @Implementation
        protected static void switchUser(boolean clearUserdata) {
            calls.add("switchUser " + clearUserdata);
        }
    }

    private static final int HIDE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Before
    public void clearCalls() {
        ShadowAppActivity.calls.clear();
    }

    private static AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launch_hidesBarsKeepsScreenOnAndInitialisesSdks() {
        AppActivity activity = launch();
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View decor = activity.getWindow().getDecorView();
        assertEquals(HIDE, decor.getSystemUiVisibility() & HIDE);
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(HIDE, decor.getSystemUiVisibility() & HIDE);

        List<String> msdk = log("WGPlatform");
        assertTrue(msdk.contains("Initialized offerId=YOUR_MIDAS_OFFER_ID"));
        assertTrue(msdk.contains("handleCallback " + activity.getIntent()));
        assertTrue(log("AdSDK").contains("init appVersion=1.0 channel=1 type=1"));
    }
}
