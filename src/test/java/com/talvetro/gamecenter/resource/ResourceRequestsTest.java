/*
 * Calls the static request methods of the resource classes against the TestServer and checks one
 * field of each answer. Before each test, Outcome.logIn signs a player in and returns its id, kept
 * in me. Each call gets a callback that Outcome.as makes for the given callback interface. await
 * yields the object the callback received, and the test casts it to the expected type. The
 * friendship calls reuse the id that the player search returns.
 */
package com.talvetro.gamecenter.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvero.bouncymousecn.AppTestRunner;
import com.galvero.bouncymousecn.TestServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gc.request.Outcome;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** One test per group of resource calls, through the real request layer against the stand-in server. */
@RunWith(AppTestRunner.class)
public class ResourceRequestsTest {
    /**
     * Id of the logged-in player, passed wherever a call needs the current player.
     */
    private String me;

    @Before
    public void logIn() {
        me = Outcome.logIn();
    }

    @Test
    public void playersAndFriendships() {
        Outcome found = new Outcome();
        // The friendship calls below use the id this search returns, so they depend on the server
        // knowing this nickname.
        Player.searchPlayer("阿强", null, null, -1, found.as(Player.GetPlayerCallback.class));
        String id = ((Player) found.await()).id;

        Outcome followed = new Outcome();
        Friendship.createFriendship(id, null, followed.as(Friendship.CreateFriendshipCallback.class));
        followed.await();
        Outcome friendship = new Outcome();
        Friendship.getFriendship(me, id, friendship.as(Friendship.GetFriendshipCallback.class));
        // After createFriendship, the friendship from me to the found player reads as following.
        assertTrue(((Friendship) friendship.await()).source.following);

        Outcome friends = new Outcome();
        DGC.getCurrentPlayer().listFriends(null, null, friends.as(Player.ListFriendsOrFollowersCallback.class));
        List<Player> list = ((Player.FriendsOrFollowers) friends.await()).playerList;
        // The followed player is expected first in the current player's friend list.
        assertEquals("阿强", list.get(0).nickname);
    }

    @Test
    public void gamesPlayRecordsAndStatus() {
        Outcome game = new Outcome();
        Game.openGame("1", game.as(Game.OpenGameCallback.class));
        assertEquals("示例游戏", ((Game) game.await()).name);

        Outcome records = new Outcome();
        PlayRecord.PlayRecords.listPlayRecords(me, records.as(PlayRecord.PlayRecords.ListCallback.class));
        assertEquals("示例游戏", ((PlayRecord.PlayRecords) records.await()).playRecords.get(0).game.name);

        Outcome status = new Outcome();
        GameStatus.getGameStatus(me, "1", status.as(GameStatus.Callback.class));
        // The status of game 1 for me reports 3 achievements in total.
        assertEquals(3, ((GameStatus) status.await()).totalAchievements);
    }

    @Test
    public void achievementsOfAGameAndOfAPlayer() {
        Outcome achievement = new Outcome();
        Achievement.loadAchievement("201", achievement.as(Achievement.LoadAchievementCallback.class));
        assertEquals("第一跳", ((Achievement) achievement.await()).title);

        Outcome progress = new Outcome();
        PlayerAchievement.GetPA("1001", "202", progress.as(PlayerAchievement.PACallback.class));
        // A delta of 0 requires exactly 0.5.
        assertEquals(0.5f, ((PlayerAchievement) progress.await()).percentage, 0f);
    }

    @Test
    public void activitiesNeedNoToken() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the player id goes into the parameter map for the friends category.
        params.put("player_id", "1001");
        Outcome timeline = new Outcome();
        Activities.listActivities(Activities.CATEGORY_FRIENDS, params, timeline.as(Activities.ListCallback.class));
        assertNotNull(timeline.await());
    }

    @Test
    public void accountProfileAndAvatarUpload() {
        HashMap<String, String> profile = new HashMap<String, String>();
        profile.put("nickname", "跳跳");
        Outcome updated = new Outcome();
        Account.updateProfile(profile, updated.as(Account.UpdateAccountCallback.class));
        assertEquals("跳跳", ((PlayerOptions) updated.await()).player.nickname);

        Outcome uploaded = new Outcome();
        // Sends only the four-byte PNG signature with its MIME type. The test checks only that an
        // avatar URL comes back.
        Account.uploadAvatar(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, "image/png",
                uploaded.as(Account.UpdateAccountCallback.class));
        assertNotNull(((PlayerOptions) uploaded.await()).player.avatarUrl);
    }

    @Test
    public void eventsAndPopupMessages() {
        Outcome posted = new Outcome();
        Events.postEvents(posted.as(Events.PostEventCallBack.class), RuntimeEnvironment.getApplication());
        posted.await();
        // The server keeps posted events per player. The first one recorded for me must begin with
        // CONNECT_TYPE=.
        assertTrue(TestServer.get().getEvents(me).get(0).startsWith("CONNECT_TYPE="));

        Outcome messages = new Outcome();
        // Any List answer passes; the number of messages is not checked.
        PopupMessage.sync(5, messages.as(PopupMessage.SyncCallback.class));
        assertTrue(messages.await() instanceof List);
    }
}
