/*
 * Checks helper classes on their own, with no server: the round trip of the challenge context
 * encoding, token encryption tied to a key, parsing of OAuth reply fields and parsing of one page
 * of a challenge list. Each test builds its own objects, so the tests share no state.
 */
package com.talvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvero.bouncymousecn.AppTestRunner;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gc.jsonparser.ParserFactory;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HelpersTest {

    @Test
    public void challengeContextSurvivesTheRoundTrip() {
        HashMap<String, String> context = new HashMap<String, String>();
        context.put("level", "3");
        // A non-ASCII key and value check that the encoding keeps such text intact, not just
        // ASCII.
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
        // Decrypting with a different key gives null rather than wrong plaintext.
        assertNull(new CryptUtils("OTHERKEY").decrypt(stored));
    }

    @Test
    public void tokenSecretAndVerifierStopAtTheNextField() {
        OAuthUtils utils = new OAuthUtils();
        // The secret and the verifier are each followed by another field, so each value must stop
        // at the next ampersand, giving ATS and V.
        assertTrue(utils.resolveAccessToken("oauth_token=AT&oauth_token_secret=ATS&oauth_callback_confirmed=true"));
        assertEquals("ATS", utils.getAccessTokenSecret());
        assertTrue(utils.resolveAuthorizedToken("oauth_token=RT&oauth_verifier=V&user_id=1001"));
        assertEquals("V", utils.getAuthorizedRequestTokenVerifier());
    }

    @Test
    public void aChallengeListPageKeepsItsContextAndANullPlayerIsNone() throws Exception {
        // A page with a context string, a next_cursor of -1 and one challenge whose contestant is
        // JSON null, which must parse to a null field rather than an empty player.
        Challenge.Challenges page = (Challenge.Challenges) ParserFactory.createParser(ParserFactory.TYPE_CHALLENGES,
                "{\"result\":[{\"id\":\"7\",\"contestant\":null}],\"next_cursor\":-1,\"context\":\"week\"}").parse();
        assertEquals("week", page.context);
        assertEquals("7", page.challenges.get(0).id);
        assertNull(page.challenges.get(0).contestant);
    }
}
