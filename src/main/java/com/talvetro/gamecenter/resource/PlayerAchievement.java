/*
 * Links a player to an achievement with a completion percentage and two timestamps, filled from
 * JSON through getPropertyClass. Static calls read one link, list a player's links for a game, or
 * post a new percentage. The two reads use JsonRequest and the post uses UpdateRequest. Each
 * supplies a path, a parameter map and a parser type, then forwards the cast result or the failure
 * message to an optional callback.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.FloatProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PlayerAchievement extends Property {
	private static final long serialVersionUID = -5644309840931094540L;
	public static final String CLASS_NAME = "PlayerAchievement";

	private static final String PLAYER = "player";
	private static final String ACHIEVEMENT = "achievement";
	private static final String PERCENTAGE = "percentage";
	private static final String CREATED = "created";
	private static final String UPDATED = "updated";

	public Achievement achievement;
	public Player player;
	public float percentage;
	public Date created;
	public Date updated;

	/**
	 * Callback for calls that return a single link; onFail comes from RequestCallback.
	 */
	public interface PACallback extends RequestCallback {
		void onSuccess(PlayerAchievement playerAchievement);
	}

	public interface ListPACallback extends RequestCallback {
		void onSuccess(List<PlayerAchievement> playerAchievements);
	}

	/**
	 * Reads one link by player id and achievement id; both go into the map even when null.
	 */
	public static final void GetPA(final String playerID,
			final String achievementID, final PACallback cb) {
		new JsonRequest() {

			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					cb.onSuccess((PlayerAchievement) result);
				}
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("player_id", playerID);
				data.put("achievement_id", achievementID);
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERACHIEVEMENTS_SHOW;
			}

			@Override
			public String getPath() {
				return "playerachievements/show";
			}

		}.makeRequest();
	}

	/**
	 * Lists the links for one player in one game through "playerachievements"; both ids are put in
	 * the map as given.
	 */
	public static final void listPA(final String playerID,
			final String gameID, final ListPACallback cb) {
		new JsonRequest() {

			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					cb.onSuccess((List<PlayerAchievement>) result);
				}
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}

			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("player_id", playerID);
				data.put("game_id", gameID);
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERACHIEVEMENTS;
			}

			@Override
			public String getPath() {
				return "playerachievements";
			}

		}.makeRequest();
	}

	/**
	 * Posts a completion fraction for an achievement, sending only the achievement id and the
	 * value, with no player id. The range check runs before any request is built and accepts 0
	 * through 1 inclusive. 0.5 passes and is sent as "0.5", while 1.2 or -0.1 throws
	 * IllegalArgumentException.
	 */
	public static final void postAchievementPercentage(
			final String achievementID, final float percentage, final PACallback cb) {
		if (percentage > 1 || percentage < 0) {
			throw new IllegalArgumentException(
					"percentage should between 0 and 1");
		}

		new UpdateRequest() {

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("achievement_id", achievementID);
				data.put("percentage", String.valueOf(percentage));
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERACHIEVEMENTS_UPDATE;
			}

			@Override
			public String getPath() {
				return "playerachievements/update";
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					cb.onSuccess((PlayerAchievement) result);
				}
			}

		}.makeRequest();
	}

	/**
	 * Describes the JSON shape: "achievement" and "player" are nested objects typed by the class
	 * given to each NestedProperty, "percentage" is a float, and the two timestamps are Dates.
	 * Each accessor casts to PlayerAchievement, and the nested set methods also cast the value to
	 * Achievement or Player.
	 */
	public static final PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(PlayerAchievement.class,
				CLASS_NAME) {
			@Override
			public Property factory() {
				return new PlayerAchievement();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;

		properties.put(ACHIEVEMENT, new NestedProperty(Achievement.class) {
			@Override
			public Property get(Property object) {
				return ((PlayerAchievement) object).achievement;
			}

			@Override
			public void set(Property object, Property value) {
				((PlayerAchievement) object).achievement = (Achievement) value;
			}
		});

		properties.put(PLAYER, new NestedProperty(Player.class) {
			@Override
			public Property get(Property object) {
				return ((PlayerAchievement) object).player;
			}

			@Override
			public void set(Property object, Property value) {
				((PlayerAchievement) object).player = (Player) value;
			}

		});

		properties.put(PERCENTAGE, new FloatProperty(PERCENTAGE) {
			@Override
			public float get(Property object) {
				return ((PlayerAchievement) object).percentage;
			}

			@Override
			public void set(Property object, float value) {
				((PlayerAchievement) object).percentage = value;
			}
		});

		properties.put(CREATED, new DateProperty(CREATED) {
			@Override
			public Date get(Property object) {
				return ((PlayerAchievement) object).created;
			}

			@Override
			public void set(Property object, Date value) {
				((PlayerAchievement) object).created = value;
			}
		});

		properties.put(UPDATED, new DateProperty(UPDATED) {
			@Override
			public Date get(Property object) {
				return ((PlayerAchievement) object).updated;
			}

			@Override
			public void set(Property object, Date value) {
				((PlayerAchievement) object).updated = value;
			}
		});

		return pc;
	}
}
