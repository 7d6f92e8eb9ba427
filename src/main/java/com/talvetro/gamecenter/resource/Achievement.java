/*
 * Holds one achievement record and the calls that fetch achievements. getPropertyClass maps ten
 * keys to typed accessors (string, int, boolean, date and nested Game), so the property machinery
 * can fill a new Achievement field by field. Two static helpers derive locked and unlocked icon
 * URLs by rewriting a path segment of icon_url. listAchievements and loadAchievement each send a
 * JSON request and cast the parsed result for a callback that is used only when it is non-null.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Final, so the accessor set in getPropertyClass covers the whole type.
 */
public final class Achievement extends Property
{
    public static final String CLASS_NAME = "Achievement";
    private static final String CREATED = "created";
    private static final String EARNED_DESC = "earned_desc";
    private static final String GAME = "game";
    private static final String ICON_URL = "icon_url";
    private static final String ID = "id";
    private static final String IDENTIFIER = "identifier";
    private static final String IS_HIDDEN = "is_hidden";
    private static final String POINTS = "points";
    private static final String PRE_EARNED_DESC = "pre_earned_desc";
    private static final String TITLE = "title";
    private static final long serialVersionUID = -2399929803848323228L;
    /**
     * Every field is public and filled through the accessors in getPropertyClass, keyed by the
     * same names as the fields.
     */
    public Date created;
    public String earned_desc;
    public Game game;
    public String icon_url;
    public String id;
    public String identifier;
    public boolean is_hidden;
    public int points;
    public String pre_earned_desc;
    public String title;

    /**
     * Swaps every "achievements" in icon_url for "grays". For example, ".../achievements/a1.png"
     * becomes ".../grays/a1.png". A URL without that word comes back unchanged, and a null
     * achievement or a null URL gives null.
     */
    public static final String getLockedIconUrl(Achievement achievement)
    {
        if (achievement == null)
            return null;
        String iconUrl = achievement.icon_url;
        if (iconUrl != null)
            iconUrl = iconUrl.replace("achievements", "grays");
        return iconUrl;
    }

    /**
     * factory() makes the empty instance, and each entry then sets one field. The keys match the
     * field names exactly, such as "is_hidden" and "pre_earned_desc".
     */
    public static final PropertyClass getPropertyClass()
    {
        PropertyClass propertyClass = new PropertyClass(Achievement.class, "Achievement")
        {
            public Property factory()
            {
                return new Achievement();
            }
        };
        HashMap<String, AbstractProperty> properties = propertyClass.properties;
        properties.put("id", new StringProperty("id")
        {
            public String get(Property property)
            {
                return ((Achievement) property).id;
            }

            public void set(Property property, String value)
            {
                ((Achievement) property).id = value;
            }
        });
        properties.put("title", new StringProperty("title")
        {
            public String get(Property property)
            {
                return ((Achievement) property).title;
            }

            public void set(Property property, String value)
            {
                ((Achievement) property).title = value;
            }
        });
        properties.put("identifier", new StringProperty("identifier")
        {
            public String get(Property property)
            {
                return ((Achievement) property).identifier;
            }

            public void set(Property property, String value)
            {
                ((Achievement) property).identifier = value;
            }
        });
        properties.put("icon_url", new StringProperty("icon_url")
        {
            public String get(Property property)
            {
                return ((Achievement) property).icon_url;
            }

            public void set(Property property, String value)
            {
                ((Achievement) property).icon_url = value;
            }
        });
        properties.put("pre_earned_desc", new StringProperty("pre_earned_desc")
        {
            public String get(Property property)
            {
                return ((Achievement) property).pre_earned_desc;
            }

            public void set(Property property, String value)
            {
                ((Achievement) property).pre_earned_desc = value;
            }
        });
        properties.put("earned_desc", new StringProperty("earned_desc")
        {
            public String get(Property property)
            {
                return ((Achievement) property).earned_desc;
            }

            public void set(Property property, String value)
            {
                ((Achievement) property).earned_desc = value;
            }
        });
        // A typed accessor, so points stays a primitive int. A missing value leaves the field at
        // Java's default of 0.
        properties.put("points", new IntProperty("points")
        {
            public int get(Property property)
            {
                return ((Achievement) property).points;
            }

            public void set(Property property, int value)
            {
                ((Achievement) property).points = value;
            }
        });
        // Like points, is_hidden stays false unless the data sets it.
        properties.put("is_hidden", new BooleanProperty("is_hidden")
        {
            public boolean get(Property property)
            {
                return ((Achievement) property).is_hidden;
            }

            public void set(Property property, boolean value)
            {
                ((Achievement) property).is_hidden = value;
            }
        });
        properties.put("created", new DateProperty("created")
        {
            public Date get(Property property)
            {
                return ((Achievement) property).created;
            }

            public void set(Property property, Date value)
            {
                ((Achievement) property).created = value;
            }
        });
        // The nested entry refers to Game.class, and the setter casts the filled Property to Game.
        properties.put("game", new NestedProperty(Game.class)
        {
            public Property get(Property property)
            {
                return ((Achievement) property).game;
            }

            public void set(Property property, Property value)
            {
                ((Achievement) property).game = ((Game) value);
            }
        });
        return propertyClass;
    }

    /**
     * Same rewrite as getLockedIconUrl but with "rounds". For example, ".../achievements/a1.png"
     * becomes ".../rounds/a1.png".
     */
    public static final String getUnlockedIconUrl(Achievement achievement)
    {
        if (achievement == null)
            return null;
        String iconUrl = achievement.icon_url;
        if (iconUrl != null)
            iconUrl = iconUrl.replace("achievements", "rounds");
        return iconUrl;
    }

    /**
     * Passes a null game id, so the request falls back to the current game when it is sent.
     */
    public static final void listAchievements(ListAchievementsCallback callback)
    {
        listAchievements(null, callback);
    }

    /**
     * gameId is captured and read only inside getData. The current game is therefore looked up
     * when the request builds its data, not when this method is called.
     */
    public static final void listAchievements(final String gameId, final ListAchievementsCallback callback)
    {
        new JsonRequest()
        {
            public HashMap<String, String> getData()
            {
                HashMap<String, String> map = new HashMap<String, String>();
                // Without a game id the current game is used
                map.put("game_id", gameId == null ? DGCInternal.getInstance().getCurrentGame().id : gameId);
                return map;
            }

            public int getParserType()
            {
                return ParserFactory.TYPE_ACHIEVEMENTS;
            }

            public String getPath()
            {
                return "achievements";
            }

            public void onFail(String error)
            {
                if (callback != null)
                    callback.onFail(error);
            }

            // Unchecked cast. TYPE_ACHIEVEMENTS has to produce a list of Achievement objects, or
            // callers fail when they read the elements.
            public void onSuccess(Object result)
            {
                if (callback != null)
                    callback.onSuccess((List<Achievement>) result);
            }
        }
                .makeRequest();
    }

    /**
     * Sends the id as given under achievement_id. A null id is put into the map as is.
     */
    public static final void loadAchievement(final String achievementId, final LoadAchievementCallback callback)
    {
        new JsonRequest()
        {
            public HashMap<String, String> getData()
            {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("achievement_id", achievementId);
                return map;
            }

            public int getParserType()
            {
                return ParserFactory.TYPE_ACHIEVEMENTS_SHOW;
            }

            public String getPath()
            {
                return "achievements/show";
            }

            public void onFail(String error)
            {
                if (callback != null)
                    callback.onFail(error);
            }

            // TYPE_ACHIEVEMENTS_SHOW has to produce a single Achievement, or this cast throws
            // ClassCastException.
            public void onSuccess(Object result)
            {
                if (callback != null)
                    callback.onSuccess((Achievement) result);
            }
        }
                .makeRequest();
    }

    /**
     * The callbacks differ only in what onSuccess receives: a list for listAchievements and one
     * record for loadAchievement.
     */
    public static abstract interface ListAchievementsCallback extends RequestCallback
    {
        public abstract void onSuccess(List<Achievement> achievements);
    }

    public static abstract interface LoadAchievementCallback extends RequestCallback
    {
        public abstract void onSuccess(Achievement achievement);
    }
}
