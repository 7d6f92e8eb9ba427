/*
 * Models a leaderboard, with its id, title, icon URL, participant counts, the current player's
 * ranks and its game, and loads leaderboards from the server. listLeaderboards asks for every
 * board of a game and falls back to the current game when no id is given; loadLeaderboard fetches
 * one board by id. Both pass the parsed result to a null-checked callback. getPropertyClass maps
 * JSON keys to the public fields and nests a Game. The two icon helpers derive other image URLs
 * from icon_url by rewriting the path segment, and the small variant also adds a size suffix.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;
import java.util.List;

/**
 * 排行榜
 */
public class Leaderboard extends Property {

    private static final long serialVersionUID = 3633711877579254972L;

    public static final String CLASS_NAME = "Leaderboard";
    
    /**
     * JSON key constants; each is registered once in getPropertyClass.
     */
    private static final String ID = "id";
    
    private static final String TITLE = "title";
    
    private static final String IDENTIFIER = "identifier";
    
    private static final String ICON_URL = "icon_url";
    
    private static final String PARTICIPANTS = "participants";
    
    private static final String PARTICIPATED_FRIENDS = "participated_friends";
    
    private static final String FORMATTER = "formatter";
    
    private static final String MYRANK_AT_FRIENDS = "myrank_at_friends";
    
    private static final String MYRANK_AT_ALL = "myrank_at_all";
    
    private static final String GAME = "game";
    
    /**
     * Returns null for a null board or a null icon_url; otherwise replaces every "leaderboards"
     * with "corners", so ".../leaderboards/a.png" becomes ".../corners/a.png".
     */
    public static final String getLargeIconUrl(final Leaderboard lb){
        
        if(null == lb){
            
            return null;
        }
        
        if(null == lb.icon_url){
            
            return null;
        }
        
        String url = lb.icon_url;
        // String.replace changes all occurrences, not just the first, and returns a new string.
        url = url.replace("leaderboards", "corners");
        return url;
    }
    
    public interface LeaderboardCallback extends RequestCallback{
        
        void onSuccess(Leaderboard lb);
    }
    
    /**
     * Returns a new PropertyClass on each call, with a factory for empty Leaderboard objects and
     * one accessor per JSON key.
     */
    public static final PropertyClass getPropertyClass(){

        final PropertyClass pc = new PropertyClass(Leaderboard.class, CLASS_NAME) {

            @Override
            public Property factory() {
            
                return new Leaderboard();
            }
        };
        
        final HashMap<String, AbstractProperty> properties = pc.properties;
        
        properties.put(ID, new StringProperty(ID) {

            @Override
            public String get(final Property obj) {

                return ((Leaderboard)obj).id;
            }
            
            @Override
            public void set(final Property obj, final String val) {

                ((Leaderboard)obj).id = val;
            }
        });
        
        properties.put(TITLE, new StringProperty(TITLE) {

            @Override
            public String get(final Property obj) {
            
                return ((Leaderboard)obj).title;
            }
            
            @Override
            public void set(final Property obj, final String val) {
            
                ((Leaderboard)obj).title = val;
            }
        });
        
        properties.put(IDENTIFIER, new StringProperty(IDENTIFIER) {

            @Override
            public String get(final Property obj) {
            
                return ((Leaderboard)obj).identifier;
            }
            
            @Override
            public void set(final Property obj, final String val) {
            
                ((Leaderboard)obj).identifier = val;
            }
        });
        
        // icon_url is the source for both getLargeIconUrl and getSmallIconUrl.
        properties.put(ICON_URL, new StringProperty(ICON_URL) {

            @Override
            public String get(final Property obj) {
            
                return ((Leaderboard)obj).icon_url;
            }
            
            @Override
            public void set(final Property obj, final String val) {
            
                ((Leaderboard)obj).icon_url = val;
            }
        });
        
        properties.put(PARTICIPANTS, new IntProperty(PARTICIPANTS) {

            @Override
            public int get(final Property obj) {
            
                return ((Leaderboard)obj).participants;
            }
            
            @Override
            public void set(final Property obj, final int val) {
            
                ((Leaderboard)obj).participants = val;
            }
        });
        
        properties.put(PARTICIPATED_FRIENDS, new IntProperty(PARTICIPATED_FRIENDS) {

            @Override
            public int get(final Property obj) {
            
                return ((Leaderboard)obj).participated_friends;
            }
            
            @Override
            public void set(final Property obj, final int val) {

                ((Leaderboard)obj).participated_friends = val;
            }
        });
        
        properties.put(FORMATTER, new StringProperty(FORMATTER) {

            @Override
            public String get(final Property obj) {

                return ((Leaderboard)obj).formatter;
            }
            
            @Override
            public void set(final Property obj, final String val) {
            
                ((Leaderboard)obj).formatter = val;
            }
        });
        
        // The key order in the map does not matter: it is a HashMap, read by key.
        properties.put(MYRANK_AT_ALL, new IntProperty(MYRANK_AT_ALL) {

            @Override
            public int get(final Property obj) {

                return ((Leaderboard)obj).myrank_at_all;
            }
            
            @Override
            public void set(final Property obj, final int val) {

                ((Leaderboard)obj).myrank_at_all = val;
            }
        });
        
        properties.put(MYRANK_AT_FRIENDS, new IntProperty(MYRANK_AT_FRIENDS) {

            @Override
            public int get(final Property obj) {

                return ((Leaderboard)obj).myrank_at_friends;
            }
            
            @Override
            public void set(final Property obj, final int val) {

                ((Leaderboard)obj).myrank_at_friends = val;
            }
        });
        
        // Game.class is the nested type; set casts the value to Game.
        properties.put(GAME, new NestedProperty(Game.class) {

            @Override
            public Property get(final Property obj) {

                return ((Leaderboard)obj).game;
            }
            
            @Override
            public void set(final Property obj, final Property val) {

                ((Leaderboard)obj).game = (Game)val;
            }
        });
        
        return pc;
    }
    
    /**
     * Does the same null checks and rewrite as getLargeIconUrl, then inserts "-58-58" before the
     * last dot.
     */
    public static final String getSmallIconUrl(final Leaderboard lb){
        
        if(null == lb){
            
            return null;
        }
        
        if(null == lb.icon_url){
            
            return null;
        }
        
        String url = lb.icon_url;
        url = url.replace("leaderboards", "corners");
        
        // This is the last dot anywhere in the string, including the host part; when there is no
        // dot at all, the URL is returned with only the segment rewrite.
        final int index = url.lastIndexOf(".");
        if(-1 != index){
            
            // For example ".../corners/a.png" becomes ".../corners/a-58-58.png".
            url = url.substring(0, index) + "-58-58" + url.substring(index);
        }
        
        return url;
    }
    
    public interface ListLeaderboardsCallback extends RequestCallback{
        
        void onSuccess(List<Leaderboard> leaderboards);
    }
    
    /**
     * Requests the "leaderboards" path with a game_id parameter; the reply is read with parser
     * type 10 as a List of Leaderboard.
     */
    public static final void listLeaderboards(final String gameID, final ListLeaderboardsCallback cb){
        
        new JsonRequest() {

            @Override
            public int getParserType() {
            
                return 10;
            }

            @Override
            public String getPath() {

                return "leaderboards";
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
                // A null gameID is resolved inside getData, so the current game is read when the
                // request asks for its data, not when this method is called; that game must exist
                // at that point.
                final String game = null == gameID ? DGCInternal.getInstance().getCurrentGame().id : gameID;
                map.put("game_id", game);
                return map;
            }
            
            @Override
            public void onSuccess(final Object object) {
               
                // The cast is unchecked; element types are not checked until the callback reads
                // the list.
                @SuppressWarnings("unchecked")
                final List<Leaderboard> leaderboards = (List<Leaderboard>)object;
                if(null != cb){
                    
                    cb.onSuccess(leaderboards);
                }
            }
            
        }.makeRequest();
    }

    /**
     * Builds the parameter map once and returns it from each getData call; the reply is parsed
     * with TYPE_LEADERBOARDS_SHOW.
     */
    public static final void loadLeaderboard(final String leaderboardId, final LeaderboardCallback cb){
        
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("leaderboard_id", leaderboardId);
        
        new JsonRequest() {

            @Override
            public int getParserType() {

                return ParserFactory.TYPE_LEADERBOARDS_SHOW;
            }

            @Override
            public String getPath() {

                return "leaderboards/show";
            }

            @Override
            public void onFail(final String exception) {
                
                if(null != cb){
                    
                    cb.onFail(exception);
                }
            }
            
            @Override
            public HashMap<String, String> getData() {
            
                return params;
            }

            @Override
            public void onSuccess(final Object object) {

                // The cast runs before the callback check, so a result of another type throws
                // ClassCastException even when cb is null.
                final Leaderboard lb = (Leaderboard)object;
                if(null != cb){
                    
                    cb.onSuccess(lb);
                }
            }
            
        }.makeRequest();
    }
    
    /**
     * Public fields set through the accessors in getPropertyClass.
     */
    public String id;
    
    public String title;
    
    public String identifier;
    
    public String icon_url;
    
    public int participants;
    
    public int participated_friends;
    
    public String formatter;
    
    public int myrank_at_friends;
    
    public int myrank_at_all;
    
    public Game game;
}
