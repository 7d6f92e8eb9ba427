package com.talvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.galvero.bouncymousecn.AppTestRunner;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HelpersTest {

    @Test
    public void challengeContextSurvivesTheRoundTrip() {
        HashMap<String, String> context = new HashMap<String, String>();
        context.put("level", "3");
        context.put("地图", "森林");
        String text = new JsonContextWrapper().encodeToBase64(context);
        assertEquals(context, new JsonContextWrapper().toHashMap(text));
    }

    @Test
    public void encryptedTokensDecryptOnlyWithTheSameKey() {
        String secret = "a1b2c3d4e5";
        String stored = new CryptUtils("CRYPTKEY").encrypt(secret);
        assertNotEquals(secret, stored);
        assertEquals(secret, new CryptUtils("CRYPTKEY").decrypt(stored));
        assertNull(new CryptUtils("OTHERKEY").decrypt(stored));
    }
}
