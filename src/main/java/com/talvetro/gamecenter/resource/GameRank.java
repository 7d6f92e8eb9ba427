/*
 * Represents a player's rank on a leaderboard for one period, together with the high score behind
 * it. getPlayerRank asks the server for it and passes the parsed GameRank to an optional callback.
 * getPropertyClass binds "highscore", "rank" and "period" to the fields, so the property layer can
 * build the object.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.LongProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;

public class GameRank extends Property {

	private static final long			serialVersionUID	= 3505426684465883568L;

	private static final String			PERIOD				= "period";
	private static final String			RANK				= "rank";

	public static final String			CLASS_NAME			= "GameRank";
	/**
	 * Public, unlike the other keys. The nested HighScore is registered under this key.
	 */
	public static final String			HIGH_SCORE			= "highscore";

	public HighScore					highScore;
	public int							rank;
	public long							period;

	public interface GetPlayerRankCallback extends RequestCallback {
		public void onSuccess(final GameRank rank);
	}

	/**
	 * interval is sent as a decimal string under the same "period" key that the property registry
	 * uses, so 604800 becomes "604800". The player and leaderboard ids are sent even if null. The
	 * result is cast to GameRank, and a null result still reaches onSuccess.
	 */
	public static void getPlayerRank(final String playerId, final String leaderboardId, final long interval,
			final GetPlayerRankCallback cb) {
		new JsonRequest() {

			@Override
			public String getPath() {
				return "gamerank/search";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("player_id", playerId);
				params.put("leaderboard_id", leaderboardId);
				params.put(PERIOD, String.valueOf(interval));
				return params;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_GAMERANK;
			}

			@Override
			public void onSuccess(Object obj) {
				GameRank rank = (GameRank) obj;
				if (null != cb) {
					cb.onSuccess(rank);
				}
			}

			@Override
			public void onFail(String error) {
				if (null != cb) {
					cb.onFail(error);
				}
			}
		}.makeRequest();
	}

	/**
	 * The high score is a NestedProperty of HighScore.class whose setter casts to HighScore. rank
	 * is an int and period a long, matching the long interval that the request sends.
	 */
	public static final PropertyClass getPropertyClass() {
		final PropertyClass pc = new PropertyClass(GameRank.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new GameRank();
			}
		};
		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(HIGH_SCORE, new NestedProperty(HighScore.class) {
			@Override
			public Property get(Property property) {
				return ((GameRank) property).highScore;
			}

			@Override
			public void set(Property property, Property value) {
				((GameRank) property).highScore = (HighScore) value;
			}
		});

		properties.put(RANK, new IntProperty(RANK) {
			@Override
			public int get(Property property) {
				return ((GameRank) property).rank;
			}

			@Override
			public void set(Property property, int value) {
				((GameRank) property).rank = value;
			}
		});

		properties.put(PERIOD, new LongProperty(PERIOD) {
			@Override
			public long get(Property property) {
				return ((GameRank) property).period;
			}

			@Override
			public void set(Property property, long value) {
				((GameRank) property).period = value;
			}
		});

		return pc;
	}

}
