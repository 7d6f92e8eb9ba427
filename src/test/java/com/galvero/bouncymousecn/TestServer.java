package com.galvero.bouncymousecn;

import com.galvero.standin.StandInServer;

/**
 * Starts the stand-in server once per JVM on the port the settings asset names, with the test seed
 * data added, and waits for the app's work.
 */
public final class TestServer {
    public static final int PORT = 18765;
    private static StandInServer sServer;

    public static synchronized StandInServer get() {
        if (sServer == null) {
            try {
                System.setProperty("standin.seed", TestServer.class.getResource("/standin-seed.properties").getPath());
                sServer = StandInServer.start(PORT);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return sServer;
    }

    /** Runs the main looper until the condition holds or the time is up; background requests post back to it. */
    public static boolean waitFor(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    private TestServer() {
    }
}
