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

/**
 * The Config entry makes every AppActivity built in this class use ShadowAppActivity, so the
 * static methods below run in place of AppActivity's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.ShadowAppActivity.class)
public class AppActivityTest {

    /** Records the calls into the game's native library, which is not here. */
    @Implements(AppActivity.class)
    public static class ShadowAppActivity extends ShadowActivity {
        /**
         * Static, so it is shared by every activity and test in this class. Entries have the form
         * "name argument" and keep call order, which lets tests compare whole lists with List.of.
         */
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

    /**
     * The three hide flags ORed together. Tests mask the decor's visibility with this value, so
     * other flags the activity sets do not matter, and equality holds only when all three are set.
     */
    private static final int HIDE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Before
    public void clearCalls() {
        // Without this, entries from an earlier test would remain in the static list and break
        // this test's exact-list assertions.
        ShadowAppActivity.calls.clear();
    }

    private static AppActivity launch() {
        // setup() drives create, start, post-create, resume and visible, so the returned activity
        // has already run every launch-time SDK call.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Collects message texts for one tag in the order they were logged. ShadowLog keeps lines from
     * the whole test, launch included, unless a test clears it first.
     */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static void idle() {
        // Runs every task already due on the main looper. This includes runnables passed to the
        // stub's runOnGLThread, so calls made through that method appear only after this returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launch_hidesBarsKeepsScreenOnAndInitialisesSdks() {
        AppActivity activity = launch();
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View decor = activity.getWindow().getDecorView();
        assertEquals(HIDE, decor.getSystemUiVisibility() & HIDE);
        // Clearing the flags and dispatching a change with 0 imitates the system showing the bars.
        // The check that follows passes only if the activity's visibility listener sets all three
        // flags again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(HIDE, decor.getSystemUiVisibility() & HIDE);

        List<String> msdk = log("WGPlatform");
        assertTrue(msdk.contains("Initialized offerId=YOUR_MIDAS_OFFER_ID"));
        assertTrue(msdk.contains("handleCallback " + activity.getIntent()));
        assertTrue(log("AdSDK").contains("init appVersion=1.0 channel=1 type=1"));
    }

    @Test
    public void autoLogin_onFirstResumeOnly_andStopWaitingDismisses() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // mAutoLoginWaitingDlg is a static field, so the dialog shown during setup can be read
        // without holding the activity.
        Dialog waiting = AppActivity.mAutoLoginWaitingDlg;
        assertTrue(waiting.isShowing());
        assertEquals(controller.get().getString(R.string.auto_login),
                shadowOf((AlertDialog) waiting).getTitle().toString());
        // A second resume after the one in setup. Only one WGLogin line across both resumes means
        // a later resume does not log in again.
        controller.pause().resume();
        assertEquals(1, log("WGPlatform").stream().filter(l -> l.startsWith("WGLogin")).count());

        AppActivity.stopWaiting();
        // Lets any dismissal that stopWaiting posts run before the dialog is checked.
        idle();
        assertFalse(waiting.isShowing());
    }

    @Test
    public void networkStatus_reachesGameOnPostedRunnable() {
        AppActivity activity = launch();
        // Index 0 is the first receiver registered on the application, which this test takes to be
        // the activity's connectivity receiver.
        BroadcastReceiver receiver = shadowOf(activity.getApplication()).getRegisteredReceivers().get(0).broadcastReceiver;
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo wifiDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Mobile set to null and wifi set to disconnected, so both network types read as down when
        // the receiver runs.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiDown);
        receiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Calling onReceive directly records nothing at once. The status reaches the game only
        // through a posted runnable, so the list fills only after idle().
        assertTrue(ShadowAppActivity.calls.isEmpty());
        idle();
        assertEquals(List.of("setNetworkStatus false"), ShadowAppActivity.calls);

        NetworkInfo wifiUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiUp);
        // sendBroadcast, unlike the direct call above, also shows that the receiver is registered
        // for CONNECTIVITY_ACTION. idle() runs both the delivery and the runnable it posts.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(List.of("setNetworkStatus false", "setNetworkStatus true"), ShadowAppActivity.calls);

        // isNetworkAvailable follows the active network: it is true with the connected wifi and
        // false with the disconnected one. The per-type entries set above do not decide it.
        shadowOf(connectivity).setActiveNetworkInfo(wifiUp);
        assertTrue(AppActivity.isNetworkAvailable());
        shadowOf(connectivity).setActiveNetworkInfo(wifiDown);
        assertFalse(AppActivity.isNetworkAvailable());
    }

    @Test
    public void midas_needsLoginBeforeInit_thenPaysWithStoredSession() {
        launch();
        // Drops the launch lines, so the exact list below holds only what the pay request logged.
        ShadowLog.clear();
        AppActivity.launchPayByServerData("token-url");
        // Before initMidas, a pay request ends in a single WGLogin with ePlatform_None and in no
        // other sign-in line.
        assertEquals(List.of("WGLogin ePlatform_None"), log("WGPlatform"));

        AppActivity.initMidas("open1", "key1", "sid", "type1", "pf", "pfKey");
        AppActivity.launchPayByServerData("token-url");
        // Expected launchPay line: the placeholder offerId, the openId and sessionType given to
        // initMidas, and the token URL passed to the pay call.
        String paid = "launchPay offerId=YOUR_MIDAS_OFFER_ID openId=open1 sessionType=type1 tokenUrl=token-url";
        assertTrue(log("APMidasPayAPI").contains(paid));
        assertEquals(List.of("midasPaymentCallBack " + APMidasResponse.PAYRESULT_NOT_PAID), ShadowAppActivity.calls);

        ShadowLog.clear();
        // Same sessionType "type1" with a new openId. The pay line checked below still holds
        // openId=open1, so the earlier session is kept while the session type stays the same.
        AppActivity.initMidas("open2", "key2", "sid", "type1", "pf", "pfKey");
        AppActivity.launchPayByServerData("token-url");
        assertTrue(log("APMidasPayAPI").contains(paid));

        // A different sessionType causes a new init, which is logged with openId open3 and
        // sessionType type2.
        AppActivity.initMidas("open3", "key3", "sid", "type2", "pf", "pfKey");
        assertTrue(log("APMidasPayAPI").contains("init offerId=YOUR_MIDAS_OFFER_ID openId=open3 sessionType=type2"));
    }

    @Test
    public void ads_reachAdSdkWithTheirArguments() {
        launch();
        ShadowLog.clear();
        // The fourth argument arrives as the number 2 in the log line, unchanged.
        AppActivity.setLoginData("qq", "app1", "open1", 2);
        AppActivity.showFloatingAdView();
        AppActivity.hideFloatingAdView();
        AppActivity.showStartAdView();
        AppActivity.showPauseAdView();
        assertEquals(List.of("setLoginData qq app1 open1 2", "showFloatingAdView", "hideFloatingAdView",
                "showStartAdView", "showPauseAdView"), log("AdSDK"));
    }

    /**
     * Calls showDiffLogin twice but expects only one more shown dialog, so a second call while the
     * dialog is up adds nothing. Returns that dialog for the caller to inspect or click.
     */
    private static AlertDialog showDiffLogin() {
        int shown = ShadowDialog.getShownDialogs().size();
        AppActivity.showDiffLogin();
        AppActivity.showDiffLogin();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void diffLogin_oneDialogAtATime_buttonsSwitchUser() {
        AppActivity activity = launch();
        AlertDialog dialog = showDiffLogin();
        assertEquals(activity.getString(R.string.diff_user_tip), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.diff_user_tip_choose), shadowOf(dialog).getMessage().toString());
        // The positive button carries diff_user_local and the neutral button diff_user_start.
        // Their clicks, checked below, map to switchUser false and switchUser true.
        assertEquals(activity.getString(R.string.diff_user_local),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.diff_user_start),
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // After cancel and idle, the next showDiffLogin must open a fresh dialog. Otherwise the
        // helper's count check fails, so this checks that a cancelled dialog no longer blocks a
        // new one.
        dialog.cancel();
        idle();

        dialog = showDiffLogin();
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.runMainLooperOneTask();
        // The click's task only posts switchUser to the GL thread.
        assertTrue(ShadowAppActivity.calls.isEmpty());
        idle();
        showDiffLogin().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Positive gave switchUser false and neutral gave switchUser true, in click order, each
        // only after the looper was idled.
        assertEquals(List.of("switchUser false", "switchUser true"), ShadowAppActivity.calls);
    }

    @Test
    public void openUrlAndAndroidId() {
        AppActivity activity = launch();
        AppActivity.openURL("https://example.com/news");
        // openURL starts an ACTION_VIEW activity whose data is the given URL, parsed as a Uri.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/news"), started.getData());

        // Writes the value into Robolectric's settings store, so getAndroidId is shown to return
        // whatever Settings.Secure holds.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AppActivity.getAndroidId());
    }

    @Test
    public void lifeCycle_reachesSdks_andDestroyUnregistersReceiver() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLog.clear();
        Intent intent = new Intent("login-callback");
        controller.pause().stop().newIntent(intent);
        shadowOf(controller.get()).callOnActivityResult(1, 2, null);
        controller.restart().resume().pause().stop().destroy();
        assertEquals(List.of("onPause", "onStop", "wakeUpFromHall " + intent, "handleCallback " + intent,
                "onActivityResult 1 2 null", "onRestart", "onResume", "onPause", "onStop",
                "onDestory " + controller.get()), log("WGPlatform"));
        assertEquals(List.of("setPaused", "setResumed", "setPaused", "uninit"), log("AdSDK"));
        // After destroy no receiver is left on the application, so the connectivity receiver has
        // been unregistered.
        assertTrue(shadowOf(controller.get().getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void finishApplication_finishes_thenStaticCallsDoNothing() {
        AppActivity activity = launch();
        AppActivity.finishApplication();
        // finishApplication puts the launched activity into the finishing state.
        assertTrue(activity.isFinishing());
        int shown = ShadowDialog.getShownDialogs().size();
        AppActivity.showDiffLogin();
        idle();
        // After finishing, showDiffLogin adds no dialog even once the looper has run, and
        // isNetworkAvailable answers false.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(AppActivity.isNetworkAvailable());
    }
}
