package com.talvetro.gc.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvero.bouncymousecn.AppTestRunner;
import com.galvero.bouncymousecn.TestServer;
import com.talvetro.gamecenter.resource.Player;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class RequestLayerTest {

    /** A parsed GET of the game-center API, its end recorded in an Outcome. */
    static class Get extends JsonRequest {
        final String path;
        final HashMap<String, String> params = new HashMap<String, String>();
        final int parser;
        final Outcome outcome;

        /**
         * keyValues are taken in pairs, key then value; an odd count throws
         * ArrayIndexOutOfBoundsException here, since the last key has no value at i + 1.
         */
        Get(String path, int parser, Outcome outcome, String... keyValues) {
            this.path = path;
            this.parser = parser;
            this.outcome = outcome;
            for (int i = 0; i < keyValues.length; i += 2)
                params.put(keyValues[i], keyValues[i + 1]);
        }

        public String getPath() {
            return path;
        }

        public HashMap<String, String> getData() {
            return params;
        }

        /**
         * Handed back as given; in these tests 1 makes a players/show answer a Player, and 116 is
         * used for playercoins/show.
         */
        public int getParserType() {
            return parser;
        }

        public void onSuccess(Object result) {
            outcome.succeed(result);
        }

        public void onFail(String message) {
            outcome.fail(message);
        }
    }

    @Before
    public void logIn() {
        Outcome.logIn();
    }

    @Test
    public void getParametersTravelInTheQueryString() {
        Outcome outcome = new Outcome();
        Get request = new Get("players/show", 1, outcome, "player_id", "1001");
        request.makeRequest();
        assertEquals("小米", ((Player) outcome.await()).nickname);
        assertTrue(request.getFinalUrl().endsWith("/api/players/show?player_id=1001"));
    }

    @Test
    public void aClientErrorEndsInTheServersErrDetail() {
        Outcome outcome = new Outcome();
        Player.getPlayer("no-such-player", outcome.as(Player.GetPlayerCallback.class));
        assertEquals("没有找到该玩家", outcome.awaitFailure());
    }

    @Test
    public void aServerErrorReportsItsCode() {
        final Outcome outcome = new Outcome();
        DataRequest request = new DataRequest() {
            public String getMethod() {
                return "POST";
            }

            public String getPath() {
                return "events/create";
            }

            public HashMap<String, String> getData() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("name", "CONNECT_TYPE");
                return data;
            }

            public void onSuccess(String response) {
                outcome.succeed(response);
            }

            public void onFail(String message) {
                outcome.fail(message);
            }
        };
        // The server cannot read a form in a charset it does not know, and answers 500.
        request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=x-unknown");
        request.makeRequest();
        assertEquals("Server responsed with code 500", outcome.awaitFailure());
    }

    @Test
    public void aBodyThatDoesNotParseFails() {
        Outcome outcome = new Outcome();
        // paymentprofile answers a list; the player parser wants one object.
        new Get("paymentprofile", 1, outcome).makeRequest();
        // The answer's status is 200, so this message comes from the parse step and not from the
        // HTTP code.
        assertEquals("Parse JSON object error", outcome.awaitFailure());
    }

    @Test
    public void aTimeoutFailsOnceAndTheLateAnswerIsDropped() {
        // Keeps the worker inside getData until the timeout has already been reported.
        final CountDownLatch held = new CountDownLatch(1);
        Outcome outcome = new Outcome();
        new Get("players/show", 1, outcome, "player_id", "1001") {
            // One second, matched by the idleFor below.
            protected int getDefaultTimeout() {
                return 1000;
            }

            // Read on the worker when the request is sent, so the answer comes after the timeout.
            public HashMap<String, String> getData() {
                try {
                    held.await();
                } catch (InterruptedException e) {
                }
                return super.getData();
            }
        }.makeRequest();
        // Advances the paused main looper's clock by the whole timeout, so the timeout callback
        // runs here and outcome.failure can be read at once without a wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Timeout to connect to players/show", outcome.failure);

        held.countDown();
        // waitFor must run out its 1500 with calls still at 1: the late success is dropped instead
        // of being reported as a second end.
        assertFalse(TestServer.waitFor(() -> outcome.calls > 1, 1500));
        assertEquals(1, outcome.calls);
    }

    @Test
    public void onlyRequestsThatNeedOAuthAreSigned() {
        Outcome signed = new Outcome();
        Outcome unsigned = new Outcome();
        new Get("playercoins/show", 116, signed).makeRequest();
        new Get("playercoins/show", 116, unsigned) {
            protected boolean needOAuth() {
                return false;
            }
        }.makeRequest();
        assertNotNull(signed.await());
        // The server knows the player only by the token of the Authorization header.
        assertEquals("invalid oauth token", unsigned.awaitFailure());
    }
}
