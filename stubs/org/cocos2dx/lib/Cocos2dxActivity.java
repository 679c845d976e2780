// Stand-in for the Cocos2d-x engine's activity: no engine, GL view or native library is here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's own onCreate also loads the native library and builds the GL view; this one
        // only stores the context.
        sContext = this;
    }

    /**
     * No GL thread exists here, so the runnable is posted to the main looper and runs after the
     * current callback.
     */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
