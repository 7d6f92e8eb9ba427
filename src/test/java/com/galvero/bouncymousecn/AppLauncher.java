package com.galvero.bouncymousecn;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: runs the app in Robolectric, the Android host here, doing the host's part
 * and no more. Start the stand-in server first, then: {@code mvn -o -q test -Dtest=AppLauncher}.
 * Its name keeps it out of the plain {@code mvn test}.
 */
@RunWith(AppTestRunner.class)
public class AppLauncher {

    private static final long RUN_MILLIS = 10000;
    private static final long FRAME_MILLIS = 1000;

    @Test
    public void run() throws InterruptedException {
        // The host's log (logcat) goes to the console.
        ShadowLog.stream = System.out;
        // A device has an id from the system; the SDK signs in with it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-host");
        GL2JNIActivity activity = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();

        // GL surfaces don't render here: call the renderer as the host's GL thread would, with the
        // first surface, then a frame now and then while the main looper runs.
        activity.mRenderer.onSurfaceCreated(null, null);
        activity.mRenderer.onSurfaceChanged(null, 480, 800);
        long end = System.currentTimeMillis() + RUN_MILLIS;
        long nextFrame = 0;
        while (System.currentTimeMillis() < end) {
            if (System.currentTimeMillis() >= nextFrame) {
                activity.mRenderer.onDrawFrame(null);
                nextFrame = System.currentTimeMillis() + FRAME_MILLIS;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
