/*
 * Starts the game activity with the TestServer running and waits until the activity's log reports
 * the login, letting the main looper run in between. It then sends a down and up pair to the
 * game's root view and checks that the up event reached its gesture detector. The @After step logs
 * out any signed-in player, so a later test does not begin with this one's login.
 */
package com.galvero.bouncymousecn;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvetro.gamecenter.DGC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGestureDetector;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class GL2JNIActivityTest {

    @After
    public void logOut() {
        if (DGC.isPlayerAuthenticated()) {
            DGC.logout();
        }
    }

    @Test
    public void startLogsThePlayerInAndForwardsATap() {
        // TestServer.get starts the server only once per JVM. Calling it here makes sure the
        // server is up before the activity starts to sign in.
        TestServer.get();
        // The SDK signs in with ANDROID_ID, so it has to be set before the activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "gl2jni-test-device");
        GL2JNIActivity activity = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
        // The game's delegate hears the login.
        assertTrue(TestServer.waitFor(() -> ShadowLog.getLogsForTag("GL2JNIActivity").stream()
                .anyMatch(log -> log.msg.equals("player logged in")), 10000));
        assertTrue(DGC.isPlayerAuthenticated());

        // A tap on the game's view goes through its gesture detector, whose tap ends in TapGesture.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Both events share one down time and one point, 50 ms apart, which makes a short tap
        // rather than a scroll or a long press.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120f, 340f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 120f, 340f, 0);
        assertTrue(view.dispatchTouchEvent(down));
        assertTrue(view.dispatchTouchEvent(up));
        // assertSame checks that the detector got this exact up event object.
        assertSame(up, shadowOf(ShadowGestureDetector.getLastActiveDetector()).getOnTouchEventMotionEvent());
    }
}
