/*
 * Models one high-score entry and the server calls around it: fetching one entry, posting a new
 * score, and listing ranked entries for a leaderboard. Each call builds a JsonRequest or
 * UpdateRequest with a path, a parameter map and a parser type, and passes the parsed result to a
 * null-checked callback. The six public rank-list methods differ only in the path they give to the
 * shared listRank. getPropertyClass maps JSON keys to the public fields, nesting Player and
 * Leaderboard. toScore turns a filled entry into a Score for display.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gamecenter.Score;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 高分
 */
public class HighScore extends Property {

    private static final long serialVersionUID = 8318619923204988826L;
    
    /**
     * Passed to PropertyClass as the name for this class.
     */
    public static final String CLASS_NAME = "HighScore";
    
    /**
     * JSON key constants; each is registered once in getPropertyClass.
     */
    private static final String CREATED = "created";
    
    private static final String SCORE = "score";
    
    private static final String RANK_AT_ALL = "rank_at_all";
    
    private static final String PS = "ps";
    
    private static final String PLAYER = "player";
    
    private static final String LEADERBOARD = "leaderboard";
   
    public static interface GetHighScoreCallback extends RequestCallback{
        
        void onSuccess(HighScore score);
    }
    
    /**
     * Unlike the other calls, the parameter map is built inside getData, so each call of getData
     * returns a new map holding the id captured here.
     */
    public static void getHighScore(final String highScoreID, final GetHighScoreCallback cb){
        
        new JsonRequest() {

            @Override
            public int getParserType() {
            
                // A bare parser type number; onSuccess assumes its parser produces a HighScore.
                return 7;
            }

            @Override
            public String getPath() {
            
                return "highscores/show";
            }

            @Override
            public void onFail(final String exception) {
            
                if(null != cb){
                    
                    cb.onFail(exception);
                }
            }
            
            @Override
            public HashMap<String, String> getData() {

                final HashMap<String, String> map = new HashMap<String, String>();
                map.put("highscore_id", highScoreID);
                return map;
            }
            
            @Override
            public void onSuccess(final Object object) {

                // The cast runs before the callback check, so a result of another type throws
                // ClassCastException even when cb is null.
                final HighScore score = (HighScore)object;
                if(null != cb){
                    
                    cb.onSuccess(score);
                }
            }
            
        }.makeRequest();
    }
    
    /**
     * Returns a new PropertyClass on each call, with a factory for empty HighScore objects and one
     * accessor per JSON key.
     */
    public static PropertyClass getPropertyClass(){
        
        final PropertyClass pc = new PropertyClass(HighScore.class, CLASS_NAME) {

            @Override
            public Property factory() {
            
                return new HighScore();
            }
        };
        
        final HashMap<String, AbstractProperty> properties = pc.properties;
        
        // The date is stored as the Date reference that set receives.
        properties.put(CREATED, new DateProperty(CREATED) {

            @Override
            public Date get(final Property obj) {

                return ((HighScore)obj).created;
            }
            
            @Override
            public void set(final Property obj, final Date val) {
            
                ((HighScore)obj).created = val;
            }
        });
        
        properties.put(SCORE, new IntProperty(SCORE) {

            @Override
            public int get(final Property obj) {
            
                return ((HighScore)obj).score;
            }
            
            @Override
            public void set(final Property obj, final int val) {
            
                ((HighScore)obj).score = val;
            }
        });
        
        // The key and the field share the name rank_at_all.
        properties.put(RANK_AT_ALL, new IntProperty(RANK_AT_ALL) {

            @Override
            public int get(final Property obj) {
            
                return ((HighScore)obj).rank_at_all;
            }
            
            @Override
            public void set(final Property obj, final int val) {
            
                ((HighScore)obj).rank_at_all = val;
            }
        });
        
        properties.put(PS, new StringProperty(PS) {

            @Override
            public String get(final Property obj) {
            
                return ((HighScore)obj).ps;
            }
            
            @Override
            public void set(final Property obj, final String val) {

                ((HighScore)obj).ps = val;
            }
        });
        
        // Fills the player that toScore reads from.
        properties.put(PLAYER, new NestedProperty(Player.class) {

            @Override
            public Property get(final Property obj) {

                return ((HighScore)obj).player;
            }
            
            @Override
            public void set(final Property obj, final Property val) {

                ((HighScore)obj).player = (Player)val;
            }
        });
        
        // Leaderboard.class is the nested type; set casts the value to Leaderboard.
        properties.put(LEADERBOARD, new NestedProperty(Leaderboard.class) {

            @Override
            public Property get(final Property obj) {

                return ((HighScore)obj).leaderboard;
            }
            
            @Override
            public void set(final Property obj, final Property val) {

                ((HighScore)obj).leaderboard = (Leaderboard)val;
            }
        });
        
        return pc;
    }
    
    public static interface PostHighScoreCallback extends RequestCallback{
        
        void onSuccess(HighScore score);
    }
    
    /**
     * Sends the leaderboard id and the score as strings through an UpdateRequest to
     * "highscores/create"; the reply is parsed with TYPE_HIGHSCORES_CREATE and passed on as a
     * HighScore.
     */
    public static void postHighScore(final String leaderboardID, final int score, final PostHighScoreCallback cb){
        
        new UpdateRequest() {

            @Override
            public int getParserType() {
            
                return ParserFactory.TYPE_HIGHSCORES_CREATE;
            }

            @Override
            public String getPath() {
            
                return "highscores/create";
            }

            @Override
            public void onFail(final String exception) {
            
                if(null != cb){
                    
                    cb.onFail(exception);
                }
            }
            
            @Override
            public HashMap<String, String> getData() {

                final HashMap<String, String> map = new HashMap<String, String>();
                map.put("leaderboard_id", leaderboardID);
                // The int is sent in decimal, for example 1500 becomes "1500" and -3 becomes "-3".
                map.put("score", String.valueOf(score));
                return map;
            }
            
            @Override
            public void onSuccess(final Object object) {

                final HighScore highScore = (HighScore)object;
                if(null != cb){
                    
                    cb.onSuccess(highScore);
                }
            }
            
        }.makeRequest();
    }
   
    public interface ListRankCallback extends RequestCallback{
        
        void onSuccess(List<HighScore> scores);
    }
    
    /**
     * Each of the six list methods below only chooses the path; listRank does the request.
     */
    public static void listAllRank(final String leaderboardId, final ListRankCallback callback){
        
        listRank(leaderboardId, "highscores/all_ranklist", callback);
    }
    
    public static void listDayRank(final String leaderboardId, final ListRankCallback callback){
        
        listRank(leaderboardId, "highscores/day_ranklist", callback);
    }
    
    public static void listFriendsAllRank(final String leaderboardId, final ListRankCallback callback){
        
        listRank(leaderboardId, "highscores/friends_all_ranklist", callback);
    }
    
    public static void listFriendsDayRank(final String leaderboardId, final ListRankCallback callback){
        
        listRank(leaderboardId, "highscores/friends_day_ranklist", callback);
    }
    
    public static void listFriendsWeekRank(final String leaderboardId, final ListRankCallback callback){
        
        listRank(leaderboardId, "highscores/friends_week_ranklist", callback);
    }
    
    /**
     * Shared by all six rank lists; the parameter map holds just leaderboard_id, and the path
     * decides which ranking the request asks for.
     */
    private static void listRank(final String leaderboardID, final String path, final ListRankCallback cb){
        
        new JsonRequest() {

            @Override
            public int getParserType() {
            
                // Every rank-list path uses this same parser type, so the reply is always read as
                // a list of HighScore.
                return ParserFactory.TYPE_HIGHSCORES_ALL_RANKLIST;
            }

            @Override
            public String getPath() {

                return path;
            }

            @Override
            public void onFail(final String exception) {

                if(null != cb){
                    
                    cb.onFail(exception);
                }
            }
            
            @Override
            public HashMap<String, String> getData() {

                final HashMap<String, String> map = new HashMap<String, String>();
                map.put("leaderboard_id", leaderboardID);
                return map;
            }
            
            @Override
            public void onSuccess(final Object object) {

                // The element type is not checked here; a wrong element type shows up only when
                // the caller reads from the list.
                @SuppressWarnings("unchecked")
                final List<HighScore> scores = (List<HighScore>)object;
                if(null != cb){
                    
                    cb.onSuccess(scores);
                }
            }
            
        }.makeRequest();
    }
    
    public static void listWeekRank(final String leaderboardId, final ListRankCallback callback){
        
        listRank(leaderboardId, "highscores/week_ranklist", callback);
    }
    
    /**
     * Public fields set through the accessors in getPropertyClass.
     */
    public Date created;
    
    public int score;
    
    public int rank_at_all;
    
    public String ps;
    
    public Player player;
    
    public Leaderboard leaderboard;

    /**
     * Copies the nickname and avatar URL from player, plus score and date; player must be non-null
     * or this throws NullPointerException, and the Date is shared by reference rather than copied.
     */
    public Score toScore(){
        
        final Score score = new Score();
        score.nickname = player.nickname;
        score.iconUrl = player.avatarUrl;
        score.score = this.score;
        score.date = created;
        return score;
    }
}
