/*
 * PlayRecord holds one player's record for one game: the game and player, two timestamps, a play
 * count, a gained value and a favorite flag. Its PropertyClass ties each JSON key to a getter and
 * setter on those public fields, and its factory makes the empty instance that the setters fill.
 * loadPR sends a JsonRequest to "playrecords/show" and passes the parsed PlayRecord to a callback.
 * The nested PlayRecords class holds a list of records and two cursors, and its listPlayRecords
 * overloads send a request to "playrecords/player_played".
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PlayRecord extends Property {
    private static final long serialVersionUID = -4943710311034651900L;

    public static final String CLASS_NAME = "PlayRecord";
    private static final String GAME = "game";
    private static final String PLAYER = "player";
    private static final String CREATED = "created";
    private static final String UPDATED = "updated";
    private static final String PLAYERTIMES = "playertimes";
    private static final String GAINED = "gained";
    private static final String FAVORITE = "favorite";

    public Game game;
    public Player player;
    public Date created;
    public Date updated;
    public int playertimes;
    public int gained;
    public boolean favorite;

    /**
     * Builds a new PropertyClass on each call. Every accessor casts its Property argument to
     * PlayRecord, so using this map with any other Property type throws ClassCastException.
     */
    public static PropertyClass getPropertyClass () {
        PropertyClass pc = new PropertyClass(PlayRecord.class, CLASS_NAME) {

            @Override
            public Property factory() {
                return new PlayRecord();
            }
        };
        // The accessors are added to the PropertyClass's own map, which is keyed by the string
        // constants above, so the JSON keys must match those strings exactly.
        HashMap<String, AbstractProperty> properties = pc.properties;

        // The nested property is given Game.class as its type, and the setter casts the incoming
        // value to Game, so the two must agree.
        properties.put(GAME, new NestedProperty(Game.class) {

            @Override
            public Property get(Property property) {
                return ((PlayRecord)property).game;
            }

            @Override
            public void set(Property property, Property value) {
                ((PlayRecord)property).game = (Game) value;
            }
        });

        properties.put(PLAYER, new NestedProperty(Player.class) {

            @Override
            public Property get(Property property) {
                return ((PlayRecord)property).player;
            }

            @Override
            public void set(Property property, Property value) {
                ((PlayRecord)property).player = (Player) value;
            }
        });

        // Unlike the nested properties, date, int and boolean accessors are also given their key
        // name.
        properties.put(CREATED, new DateProperty(CREATED) {

            @Override
            public Date get(Property property) {
                return ((PlayRecord)property).created;
            }

            @Override
            public void set(Property property, Date created) {
                ((PlayRecord)property).created = created;
            }
        });
        properties.put(UPDATED, new DateProperty(UPDATED) {

            @Override
            public Date get(Property property) {
                return ((PlayRecord)property).updated;
            }

            @Override
            public void set(Property property, Date updated) {
                ((PlayRecord)property).updated = updated;
            }
        });
        // On an instance made by the factory, the int and boolean fields start at 0 and false
        // until a setter runs.
        properties.put(PLAYERTIMES, new IntProperty(PLAYERTIMES) {

            @Override
            public int get(Property property) {
                return ((PlayRecord)property).playertimes;
            }

            @Override
            public void set(Property property, int playertimes) {
                ((PlayRecord)property).playertimes = playertimes;
            }
        });
        properties.put(GAINED, new IntProperty(GAINED) {

            @Override
            public int get(Property property) {
                return ((PlayRecord)property).gained;
            }

            @Override
            public void set(Property property, int gained) {
                ((PlayRecord)property).gained = gained;
            }
        });
        properties.put(FAVORITE, new BooleanProperty(FAVORITE) {

            @Override
            public boolean get(Property property) {
                return ((PlayRecord)property).favorite;
            }

            @Override
            public void set(Property property, boolean favorite) {
                ((PlayRecord)property).favorite = favorite;
            }
        });
        return pc;
    }

    public interface PRCallback extends RequestCallback {

        public void onSuccess(PlayRecord pr);
    }

    /**
     * The ids are sent as "player_id" and "game_id". The parser type and path are chosen together,
     * so the result handed to onSuccess is expected to be a PlayRecord.
     */
    public static void loadPR(final String playerID, final String gameID, final PRCallback cb) {
        new JsonRequest() {

            @Override
            public int getParserType() {
                return ParserFactory.TYPE_PLAYRECORDS_SHOW;
            }

            @Override
            public String getPath() {
                return "playrecords/show";
            }

            @Override
            public void onFail(String message) {
                // A null callback is allowed: a failure is then dropped.
                if (cb != null)
                    cb.onFail(message);
            }

            @Override
            public HashMap<String, String> getData () {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("player_id", playerID);
                data.put("game_id", gameID);
                return data;
            }
            @Override
            public void onSuccess(Object result) {
                // The cast runs only when a callback exists. If the parser returns another type,
                // the cast throws ClassCastException.
                if (cb != null)
                    cb.onSuccess((PlayRecord) result);
            }
        }.makeRequest();
    }

    /**
     * Holds a list of records and the cursors returned with it. Its own PropertyClass maps
     * "playRecords", "next_cursor" and "prev_cursor".
     */
    public static class PlayRecords extends Property {
        private static final long serialVersionUID = -5479347397203288954L;
        public static final String CLASS_NAME = "PlayRecords";
        public static final String PLAY_RECORDS = "playRecords";
        private static final String NEXT_CURSOR = "next_cursor";
        private static final String PREV_CURSOR = "prev_cursor";
        /**
         * Both cursors start at -1 and keep that value unless the parsed data calls their setters.
         */
        public int next_cursor = -1;
        public int prev_cursor = -1;
        public List<PlayRecord> playRecords;

        public static PropertyClass getPropertyClass() {
            final PropertyClass pc = new PropertyClass(PlayRecords.class, CLASS_NAME) {

                @Override
                public Property factory() {
                    return new PlayRecords();
                }
            };
            HashMap<String, AbstractProperty> map = pc.properties;
            map.put(NEXT_CURSOR, new IntProperty(NEXT_CURSOR) {

                @Override
                public int get(Property property) {
                    return ((PlayRecords) property).next_cursor;
                }

                @Override
                public void set(Property property, int next_cursor) {
                    ((PlayRecords) property).next_cursor = next_cursor;
                }
            });

            map.put(PREV_CURSOR, new IntProperty(PREV_CURSOR) {

                @Override
                public int get(Property property) {
                    return ((PlayRecords) property).prev_cursor;
                }

                @Override
                public void set(Property property, int prev_cursor) {
                    ((PlayRecords) property).prev_cursor = prev_cursor;
                }
            });
            // The array property is built with PlayRecord.class as its element type. Its setter
            // stores the given list through an unchecked cast, so the list's elements are not
            // checked here.
            map.put(PLAY_RECORDS, new ArrayProperty(PlayRecord.class) {

                @Override
                public List<? extends Property> get(Property property) {
                    return ((PlayRecords)property).playRecords;
                }

                @Override
                public void set(Property property, List<?> values) {
                    ((PlayRecords)property).playRecords = (List<PlayRecord>) values;
                }

            });
            return pc;
        }

        public interface ListCallback extends RequestCallback {

            public void onSuccess(PlayRecords playRecords);
        }

        /**
         * Passes null for both cursors, so only "player_id" is sent.
         */
        public static void listPlayRecords (final String playerId, final ListCallback callback) {
            listPlayRecords(playerId, null, null, callback);
        }

        public static void listPlayRecords (final String playerId, final String nextCursor,
                final String prevCursor, final ListCallback callback) {
            // At most one cursor may be given. For example, ("p1", "20", null) sends player_id and
            // next_cursor, ("p1", null, null) sends only player_id, and ("p1", "20", "5") throws
            // before any request is made.
            if (nextCursor != null && prevCursor != null) {
                throw new IllegalArgumentException("one of nextCursor and prevCursor should be null");
            }
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("player_id", playerId);
            // Cursors are sent as strings, though PlayRecords stores them as ints.
            if (nextCursor != null) args.put("next_cursor", nextCursor);
            if (prevCursor != null) args.put("prev_cursor", prevCursor);
            listPlayRecords(args, callback);
        }

        /**
         * Shared by both public overloads, which build the argument map and pass it in.
         */
        private static void listPlayRecords (final HashMap<String, String> args, final ListCallback cb) {
            new JsonRequest() {

                @Override
                public int getParserType() {
                    return ParserFactory.TYPE_PLAYRECORDS_PLAYER_PLAYED;
                }

                @Override
                public String getPath() {
                    return "playrecords/player_played";
                }

                @Override
                public void onFail(String message) {
                    if (cb != null)
                        cb.onFail(message);
                }

                @Override
                public HashMap<String, String> getData () {
                    // Returns the caller's map instance itself, not a copy made here.
                    return args;
                }
                @Override
                public void onSuccess(Object result) {
                    // The cast runs before the null check, so a result that is not a PlayRecords
                    // throws even when there is no callback.
                    PlayRecords prs = (PlayRecords) result;
                    if (cb != null)
                        cb.onSuccess(prs);
                }
            }.makeRequest();
        }
    }

}
