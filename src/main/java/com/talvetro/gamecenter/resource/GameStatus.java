/*
 * Fetches one player's status in one game and maps the JSON reply onto a GameStatus. getGameStatus
 * sends the two ids to the "gamestatus" path and hands the parsed object to a Callback.
 * getResourceClass describes the class to the property layer: a factory for empty instances, plus
 * one accessor per JSON key that reads or writes one public field. Keys, accessors and fields
 * correspond one to one, so a new JSON field needs a key constant, an accessor and a field
 * together.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class GameStatus extends Property {

    private static final long serialVersionUID = -6961527233710603348L;
    
    /**
     * Each key is the JSON field name that the matching accessor in getResourceClass reads or
     * writes.
     */
    private static final String KEY_GAME = "game";
    
    private static final String KEY_PLAYER = "player";
    
    private static final String KEY_RANK = "rank";
    
    private static final String KEY_ACHIEVEMENTS = "achievements";
    
    private static final String KEY_TOTAL_ACV = "totalachievements";
    
    private static final String KEY_WIN = "win_challenges";
    
    private static final String KEY_LOSE = "lose_challenges";
    
    /**
     * onFail comes from RequestCallback as used below, so an implementation handles both outcomes.
     */
    public static interface Callback extends RequestCallback {
        
        void onSuccess(GameStatus status);
        
    }
    
    /**
     * Builds the parameter map once, at call time, then starts a JsonRequest whose getData returns
     * that same map and whose result is the parser output for TYPE_GAME_STATUS.
     */
    public static final void getGameStatus(final String playerId, final String gameId, final Callback cb){
        
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("player_id", playerId);
        data.put("game_id", gameId);
        
        new JsonRequest() {

            @Override
            public int getParserType() {
                return ParserFactory.TYPE_GAME_STATUS;
            }

            @Override
            public String getPath() {
                
                return "gamestatus";
            }
            
            @Override
            public HashMap<String, String> getData() {
            
                return data;
            }
            
            @Override
            public void onFail(final String exception) {
            
                // A null callback is allowed; the failure text is then dropped.
                if(cb != null){
                    
                    cb.onFail(exception);
                }
            }
            
            @Override
            public void onSuccess(final Object result) {
            
                if(cb != null){
                    
                    // The cast holds only if the TYPE_GAME_STATUS parser yields a GameStatus; any
                    // other object throws ClassCastException here.
                    cb.onSuccess((GameStatus) result);
                }
            }
            
        }.makeRequest();
    }
    
    public static final PropertyClass getResourceClass(){
        
        // The factory returns a fresh GameStatus with null references and zero ints, which the
        // accessors then fill.
        final PropertyClass pc = new PropertyClass(GameStatus.class, GameStatus.class.getSimpleName()) {

            @Override
            public com.talvetro.gc.property.Property factory() {
            
                return new GameStatus();
            }
            
        };
        
        final HashMap<String, AbstractProperty> properties = pc.properties;
        
        // Game.class is passed as the nested type; set casts to Game, so assigning any other
        // Property subclass throws ClassCastException.
        properties.put(KEY_GAME, new NestedProperty(Game.class) {

            @Override
            public Property get(final Property obj) {

                return ((GameStatus)obj).game;
            }
            
            @Override
            public void set(final Property obj, final Property val) {
            
                ((GameStatus)obj).game = (Game)val;
            }
            
        });
        
        properties.put(KEY_PLAYER, new NestedProperty(Player.class) {

            @Override
            public Property get(final Property obj) {
            
                return ((GameStatus)obj).player;
            }
            
            @Override
            public void set(final Property obj, final Property val) {

                ((GameStatus)obj).player = (Player)val;
            }
        });
        
        // Each IntProperty is given its own key and reads or writes one int field of the cast
        // GameStatus.
        properties.put(KEY_RANK, new IntProperty(KEY_RANK) {

            @Override
            public int get(final Property obj) {

                return ((GameStatus)obj).rank;
            }
            
            @Override
            public void set(final Property obj, final int val) {
            
                ((GameStatus)obj).rank = val;
            }
        });
        
        properties.put(KEY_ACHIEVEMENTS, new IntProperty(KEY_ACHIEVEMENTS) {

            @Override
            public int get(final Property obj) {

                return ((GameStatus)obj).achievements;
            }
            
            @Override
            public void set(final Property obj, final int val) {
            
                ((GameStatus)obj).achievements = val;
            }
        });
        
        properties.put(KEY_TOTAL_ACV, new IntProperty(KEY_TOTAL_ACV) {

            @Override
            public int get(final Property obj) {

                return ((GameStatus)obj).totalAchievements;
            }
            
            @Override
            public void set(final Property obj, final int val) {
            
                ((GameStatus)obj).totalAchievements = val;
            }
        });
        
        properties.put(KEY_WIN, new IntProperty(KEY_WIN) {

            @Override
            public int get(final Property obj) {

                return ((GameStatus)obj).winChallenges;
            }
            
            @Override
            public void set(final Property obj, final int val) {
            
                ((GameStatus)obj).winChallenges = val;
            }
        });
        
        properties.put(KEY_LOSE, new IntProperty(KEY_LOSE) {

            @Override
            public int get(final Property obj) {

                return ((GameStatus)obj).loseChallenges;
            }
            
            @Override
            public void set(final Property obj, final int val) {
            
                ((GameStatus)obj).loseChallenges = val;
            }
        });
        
        return pc;
    }

    /**
     * Filled through the accessors registered in getResourceClass.
     */
    public Game game;
    
    public Player player;
    
    public int rank;
    
    public int achievements;
    
    public int totalAchievements;
    
    public int winChallenges;
    
    public int loseChallenges;
}
