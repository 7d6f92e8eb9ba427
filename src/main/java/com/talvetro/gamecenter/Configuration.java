package com.talvetro.gamecenter;

import android.content.Context;

/**
 * Display settings the dashboard screens size their views by.
 */
public class Configuration {

    /**
     * The display density: dp values are multiplied by it to get pixels, e.g. 7 dp at 1.5 gives
     * 10.5.
     */
    public static float getDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }
}
