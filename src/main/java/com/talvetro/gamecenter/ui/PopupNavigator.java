/*
 * Turns a URI into an in-app screen change by testing it against fixed path patterns. The player
 * and game patterns carry an id that is fetched asynchronously, with the profile's loading
 * indicator shown until the callback runs; a profile or challenge view is then brought to the
 * front. The remaining patterns act at once. The optional listener hears the outcome from
 * whichever branch ran.
 */
package com.talvetro.gamecenter.ui;

import android.util.Log;

import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PopupNavigator {
    
    private static final String TAG = "PopupNavigator";
    
    /**
     * Receives the outcome of navigate; it may be null because every call is guarded.
     */
    public static interface NavigateListener {
        public void onSuccess();
        public void onFail();
    }
    
    /**
     * find() matches anywhere in the URI, and the lazy group takes the shortest text up to
     * "/home", so "x/players/42/home" gives "42". Because of [\s\S], the id may also contain
     * slashes.
     */
    private static final Pattern P_ADD_FRIEND = Pattern.compile("players/([\\s\\S]+?)/home");
    private static final Pattern P_ADD_CHALLENGE = Pattern.compile("games/([\\s\\S]+?)/challenges");
    /**
     * These two patterns only check that the word appears anywhere in the URI, with no id.
     */
    private static final Pattern P_IMPORT_FRIENDS = Pattern.compile("friends");
    private static final Pattern P_PRIVILEGE = Pattern.compile("privilege");
    
    // Recognised paths: players/{id}/home, games/{id}/challenges, friends, privilege
    public static void navigate(final Profile profile, String uri, final NavigateListener listener) {
        // When the URI is null or empty, or matches no pattern, no listener method is called.
        // Patterns are tried in order, so a URI matching both the player and game forms goes to
        // the player.
        if (uri != null && uri.length() > 0) {
            Matcher m= P_ADD_FRIEND.matcher(uri);
            if (m.find()) {
                final String playerId = m.group(1);
                // The loading indicator is released in both callbacks before any view or toast is
                // shown.
                profile.setLoading(null);
                Player.getPlayer(playerId, new Player.GetPlayerCallback() {
                    
                    @Override
                    public void onSuccess(Player result) {
                        profile.releaseLoading();
                        new ProfileView(profile, result).bringSelfToFront();
                        if (listener != null) listener.onSuccess();
                    }
                    
                    @Override
                    public void onFail(String reason) {
                        profile.releaseLoading();
                        Log.e(TAG, reason);
                        DGCInternal.getInstance().makeToast("无法识别该好友请求");
                        if (listener != null) listener.onFail();
                    }
                });
            } else {
                m = P_ADD_CHALLENGE.matcher(uri);
                if (m.find()) {
                    final String gameId = m.group(1);
                    profile.setLoading("正在加载该游戏...");
                    Game.openGame(gameId, new Game.OpenGameCallback() {
                        
                        @Override
                        public void onSuccess(Game result) {
                            profile.releaseLoading();
                            new ChallengeView(profile, result).bringSelfToFront();
                            if (listener != null) listener.onSuccess();
                        }
                        
                        @Override
                        public void onFail(String reason) {
                            profile.releaseLoading();
                            Log.e(TAG, reason);
                            DGCInternal.getInstance().makeToast("加载该游戏失败");
                            if (listener != null) listener.onFail();
                        }
                    });
                } else {
                    m = P_IMPORT_FRIENDS.matcher(uri);
                    if (m.find()) {
                        // Switches to the friends tab synchronously and reports success at once.
                        profile.performTabClicked(Profile.TAB_FRIENDS);
                        if (listener != null) listener.onSuccess();
                    }
                    // This is checked even when the friends pattern matched; a privilege match
                    // only reports success and changes no screen.
                    m = P_PRIVILEGE.matcher(uri);
                    if (m.find()) {
                        if (listener != null) listener.onSuccess();
                    }
                }
            }
        }
    }
}
