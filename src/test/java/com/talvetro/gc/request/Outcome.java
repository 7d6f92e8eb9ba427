package com.talvetro.gc.request;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.galvero.bouncymousecn.GL2JNIActivity;
import com.galvero.bouncymousecn.TestServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gc.DGCInternal;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: records the end of one request. as(type) makes any resource callback; onFail keeps
 * the message, any other callback method its argument (TRUE when it has none).
 */
public final class Outcome {
    public volatile Object value;
    public volatile String failure;
    public volatile int calls;

    /** Starts the stand-in server and the game, and waits until the game has logged its player in. */
    public static String logIn() {
        TestServer.get();
        // A device has an id from the system; the game logs in with it, a new player per test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "request-test-" + System.nanoTime());
        Robolectric.buildActivity(GL2JNIActivity.class).setup();
        // Logged in once the current player is the one the server knows by the new token.
        DGCInternal dgc = DGCInternal.getInstance();
        assertTrue(TestServer.waitFor(() -> DGC.isPlayerAuthenticated() && DGC.getCurrentPlayer() != null
                && DGC.getCurrentPlayer().id.equals(TestServer.get().getPlayerIdOfToken(dgc.getAccessToken())), 10000));
        return DGC.getCurrentPlayer().id;
    }

    public void succeed(Object result) {
        value = result == null ? Boolean.TRUE : result;
        calls++;
    }

    public void fail(String message) {
        failure = message;
        calls++;
    }

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class)
                return method.invoke(this, args);
            if (method.getName().equals("onFail"))
                fail((String) args[0]);
            else
                succeed(args == null ? null : args[0]);
            return null;
        }));
    }

    /** Waits for the callback and returns the result; fails the test on onFail. */
    public Object await() {
        assertTrue("no answer", TestServer.waitFor(() -> calls > 0, 10000));
        assertNull(failure);
        return value;
    }

    /** Waits for the callback and returns the onFail message. */
    public String awaitFailure() {
        assertTrue("no answer", TestServer.waitFor(() -> calls > 0, 10000));
        return failure;
    }
}
