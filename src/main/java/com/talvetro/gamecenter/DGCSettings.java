/*
 * Holds the product key and secret given at construction, lets a Properties object replace either
 * one, and checks that both are set.
 */
package com.talvetro.gamecenter;

import android.util.Log;

import java.util.Properties;

public class DGCSettings {

    public String key, secret;

    public DGCSettings(String _key, String _secret) {
        key = _key;
        secret = _secret;
    }

    /**
     * Reads only app-key and app-secret; a missing property keeps the current value, and null
     * properties change nothing.
     */
    public void applyOverrides(Properties properties) {
        if (properties != null) {
            String key_override = properties.getProperty("app-key");
            if (key_override != null) {
                key = key_override;
            }
            String secret_override = properties.getProperty("app-secret");
            if (secret_override != null) {
                secret = secret_override;
            }
        }
    }

    /**
     * Key is checked first, so if both are null only the key error is logged under tag DGC,
     * returning false.
     */
    public boolean verify() {
        String error = null;
        if (key == null) {
            error = "DGCSettings.key cannot be null."
                    + " Please specify your application's product key during construction.";
        } else if (secret == null) {
            error = "DGCSettings.secret cannot be null."
                    + " Please specify your application's product secret during construction.";
        }

        if (error != null) {
            Log.e("DGC", error);
            return false;
        }
        return true;
    }

}
