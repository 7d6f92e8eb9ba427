/*
 * Models a game-center player as a Property whose JSON keys map to its public fields through the
 * accessor objects built in getPropertyClass. It also offers calls that fetch players from server
 * paths under "players/". Each call builds an anonymous JsonRequest that supplies a path, a
 * parameter map and a parser type, then calls makeRequest. onSuccess casts the result to the type
 * that parser type yields and hands it to the caller's callback, and onFail passes the message
 * through. Every callback may be null, in which case the outcome is dropped. Instance calls such
 * as listFriends send this player's id, so that id must already be filled in.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.FloatProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class Player extends Property {
	private static final long serialVersionUID = -7118103227364831789L;
	
	/**
	 * Name under which getPropertyClass registers this type with its PropertyClass.
	 */
	public static final String CLASS_NAME = "Player";

	/**
	 * JSON keys: each string is the map key that one accessor in getPropertyClass is stored under,
	 * in snake_case, while the Java fields use camelCase.
	 */
	private static final String ID = "id";
	private static final String UUID = "uuid";
	private static final String NICKNAME = "nickname";
	private static final String GENDER = "gender";
	private static final String AVATAR_URL = "avatar_url";
	private static final String STATUS = "status";
	private static final String MESSAGE = "message";
	private static final String POINTS = "points";
	private static final String LEVEL = "level";
	private static final String IS_FRIEND = "is_friend";
	private static final String CREATED = "created";
	private static final String VIP_EXPIRE_DATE = "vip_expire_date";
	private static final String VIP_LEVEL = "vip_level";
	private static final String IS_VIP = "is_vip";
	private static final String IS_SINA_BINDED = "is_sina_binded";
	private static final String IS_SINA_FRIEND = "is_sina_friend";
	private static final String CURRLEVEL_POINTS = "currlevel_points";
	private static final String NEXTLEVEL_POINTS = "nextlevel_points";
	private static final String POINTS_RANK = "points_rank";
	private static final String BIRTHDAY = "birthday";
	private static final String TOTAL_FRIENDS = "total_friends";
	private static final String TOTAL_GAMES = "total_games";
	private static final String TOTAL_ACTIVE_CHALLENGES = "total_active_challenges";

	/**
	 * Three display labels, in order: undisclosed, male and female.
	 */
	public static final String[] GENDER_STRINGS = { "保密", "男", "女" };

	/**
	 * 用户ID
	 */
	public String id;
	/**
	 * 用户唯一标识符
	 */
	public String uuid;
	/**
	 * 昵称
	 */
	public String nickname;
	/**
	 * 性别
	 */
	public int gender;
	/**
	 * 用户头像地址
	 */
	public String avatarUrl;
	/**
	 * 状态
	 */
	public int status;
	/**
	 * 签名信息
	 */
	public String message;
	/**
	 * 当前总积分
	 */
	public int points;
	/**
	 * 当前积分等级
	 */
	public int level;
	/**
	 * 登录用户是否为该用户好友
	 */
	public boolean isFriend;
	/**
	 * 创建时间
	 */
	public Date created;
	/**
	 * 过期时间
	 */
	public Date vipExpireDate;
	/**
	 * VIP等级
	 */
	public int vipLevel;
	/**
	 * 当前是否为VIP 用户
	 */
	public boolean isVip;
	/**
	 * 用户是否已经绑定新浪微博
	 */
	public boolean isSinaBinded;
	/**
	 * 该用户是否为新浪微博好友
	 */
	public boolean isSinaFriend;
	/**
	 * 当前等级总积分
	 */
	public int currLevelPoints;
	/**
	 * 下一等级总积分需求
	 */
	public int nextLevelPoints;
	/**
	 * 积分排行
	 */
	public float pointsRank;
	/**
	 * 生日
	 */
	public Date birthday;
	/**
	 * 好友总数
	 */
	public int totalFriendsCount;
	/**
	 * 游戏总数
	 */
	public int totalGamesCount;
	/**
	 * 活动中竞技数量
	 */
	public int totalActiveChallengesCount;

	/**
	 * Callback for calls that yield one player; onFail comes from RequestCallback and receives the
	 * failure message the request passes on.
	 */
	public interface GetPlayerCallback extends RequestCallback {
		void onSuccess(Player player);
	}

	public interface ListPlayerCallback extends RequestCallback {
		void onSuccess(List<Player> players);
	}

	/**
	 * Callback for one page of friends or followers, delivered together with its paging cursors.
	 */
	public interface ListFriendsOrFollowersCallback extends RequestCallback {
		void onSuccess(FriendsOrFollowers friendsOrFollowers);
	}

	/**
	 * Overwrites every field of this player with the matching field of the given one. Strings and
	 * Dates are reference assignments, so afterwards both players share the same Date objects. A
	 * null argument throws NullPointerException before any field changes.
	 */
	public final void copyPlayer(Player player) {
		if (player == null) {
			throw new NullPointerException("can not copy a null Player");
		}
		this.id = player.id;
		this.uuid = player.uuid;
		this.nickname = player.nickname;
		this.gender = player.gender;
		this.avatarUrl = player.avatarUrl;
		this.status = player.status;
		this.message = player.message;
		this.points = player.points;
		this.level = player.level;
		this.isFriend = player.isFriend;
		this.created = player.created;
		this.vipExpireDate = player.vipExpireDate;
		this.vipLevel = player.vipLevel;
		this.isVip = player.isVip;
		this.isSinaBinded = player.isSinaBinded;
		this.isSinaFriend = player.isSinaFriend;
		this.currLevelPoints = player.currLevelPoints;
		this.nextLevelPoints = player.nextLevelPoints;
		this.pointsRank = player.pointsRank;
		this.birthday = player.birthday;
		this.totalFriendsCount = player.totalFriendsCount;
		this.totalGamesCount = player.totalGamesCount;
		this.totalActiveChallengesCount = player.totalActiveChallengesCount;
	}

	/**
	 * One page of a player's friends or followers: the player list plus cursors for the
	 * neighbouring pages, filled from JSON through its own PropertyClass.
	 */
	public static final class FriendsOrFollowers extends Property {
		private static final long serialVersionUID = -2317991141998222155L;
		public static final String CLASS_NAME = "FriendsOrFollowers";
		public static final String KEY_PLAYER_LIST = "playerList";

		private static final String NEXT_CURSOR = "next_cursor";
		private static final String PREV_CURSOR = "prev_cursor";

		/**
		 * Both cursors start at -1 and keep that value unless their accessor sets them.
		 */
		public int next_cursor = -1;
		public int prev_cursor = -1;
		public List<Player> playerList;

		/**
		 * Builds the descriptor the JSON layer uses: a factory that creates empty instances, and a
		 * map from JSON key to accessor. Each accessor casts its argument to FriendsOrFollowers,
		 * so any other Property throws ClassCastException.
		 */
		public static PropertyClass getPropertyClass() {
			PropertyClass pc = new PropertyClass(FriendsOrFollowers.class,
					CLASS_NAME) {

				@Override
				public Property factory() {
					return new FriendsOrFollowers();
				}
			};

			HashMap<String, AbstractProperty> properties = pc.properties;
			properties.put(NEXT_CURSOR, new IntProperty(NEXT_CURSOR) {

				@Override
				public int get(Property object) {
					return ((FriendsOrFollowers) object).next_cursor;
				}

				@Override
				public void set(Property object, int value) {
					((FriendsOrFollowers) object).next_cursor = value;
				}
			});
			properties.put(PREV_CURSOR, new IntProperty(PREV_CURSOR) {

				@Override
				public int get(Property object) {
					return ((FriendsOrFollowers) object).prev_cursor;
				}

				@Override
				public void set(Property object, int value) {
					((FriendsOrFollowers) object).prev_cursor = value;
				}
			});
			// The list is stored under "playerList", and its elements are typed by Player.class;
			// set keeps the given list itself without copying it.
			properties.put(KEY_PLAYER_LIST, new ArrayProperty(Player.class) {

				@Override
				public void set(Property object, List<?> value) {
					((FriendsOrFollowers) object).playerList = (List<Player>) value;
				}

				@Override
				public List<? extends Property> get(Property object) {
					return ((FriendsOrFollowers) object).playerList;
				}
			});

			return pc;
		}
	}

	/**
	 * Serves the public listFriends overload: getData returns the caller's map itself, not a copy.
	 */
	private void listFriends(final HashMap<String, String> params,
			final ListFriendsOrFollowersCallback cb) {
		new JsonRequest() {
			@Override
			public void onSuccess(Object result) {
				// The cast relies on TYPE_PLAYERS_FRIENDS yielding a FriendsOrFollowers; any other
				// result type throws ClassCastException here.
				FriendsOrFollowers friendsOrFollowers = (FriendsOrFollowers) result;
				if (cb != null) {
					cb.onSuccess(friendsOrFollowers);
				}
			}

			@Override
			public String getPath() {
				return "players/friends";
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERS_FRIENDS;
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

		}.makeRequest();
	}

	/**
	 * Same flow as the private listFriends, but against "players/followers" with the followers
	 * parser type.
	 */
	private void listFollowers(final HashMap<String, String> params,
			final ListFriendsOrFollowersCallback cb) {
		new JsonRequest() {
			@Override
			public void onSuccess(Object result) {
				FriendsOrFollowers friendsOrFollowers = (FriendsOrFollowers) result;
				if (cb != null) {
					cb.onSuccess(friendsOrFollowers);
				}
			}

			@Override
			public String getPath() {
				return "players/followers";
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERS_FOLLOWERS;
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

		}.makeRequest();
	}

	/**
	 * Fetches one player by id; the id goes in as "player_id", and a null id is stored in the map
	 * as a null value.
	 */
	public static final void getPlayer(final String playerId,
			final GetPlayerCallback cb) {
		new JsonRequest() {
			@Override
			public void onSuccess(Object result) {
				Player player = (Player) result;
				if (cb != null) {
					cb.onSuccess(player);
				}
			}

			@Override
			public String getPath() {
				return "players/show";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("player_id", playerId);
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERS_SHOW;
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

		}.makeRequest();
	}

	/**
	 * Sends no parameters, because getData returns null rather than an empty map.
	 */
	public static final void listRecommend(final ListPlayerCallback cb) {
		new JsonRequest() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				List<Player> players = (List<Player>) result;
				if (cb != null) {
					cb.onSuccess(players);
				}
			}

			@Override
			public String getPath() {
				return "players/recommend";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERS_LIMITED;
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

		}.makeRequest();
	}

	/**
	 * Lists players for one game through "players/gurus"; the result is cast to a list of players.
	 */
	public static final void listGurus(final String gameID,
			final ListPlayerCallback cb) {
		new JsonRequest() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				List<Player> players = (List<Player>) result;
				if (cb != null) {
					cb.onSuccess(players);
				}
			}

			@Override
			public String getPath() {
				return "players/gurus";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				// A null gameID falls back to the current game's id from the DGCInternal
				// singleton. That id is read when getData runs, not when listGurus is called.
				data.put("game_id", gameID != null ? gameID : DGCInternal
						.getInstance().getCurrentGame().id);
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_GURUS;
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

		}.makeRequest();
	}

	/**
	 * Sends only the filters that are set. For example, name "li", city null, ageRange null and
	 * gender 2 yield {q=li, gender=2}. The result uses the same parser type as getPlayer and
	 * arrives as a single Player.
	 */
	public static final void searchPlayer(final String name,
			final String city, final String ageRange, final int gender,
			final GetPlayerCallback cb) {
		new JsonRequest() {
			@Override
			public void onSuccess(Object result) {
				Player player = (Player) result;
				if (cb != null) {
					cb.onSuccess(player);
				}
			}

			@Override
			public String getPath() {
				return "players/search";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				if (name != null) {
					data.put("q", name);
				}
				if (city != null) {
					data.put("city", city);
				}
				if (ageRange != null) {
					data.put("age", ageRange);
				}
				// -1 marks gender as unset; any other value, including 0, is sent as its decimal
				// string.
				if (-1 != gender) {
					data.put("gender", String.valueOf(gender));
				}
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERS_SHOW;
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

		}.makeRequest();
	}

	/**
	 * Unlike listGurus there is no gameID argument: the game id always comes from DGCInternal's
	 * current game.
	 */
	public static final void random(final GetPlayerCallback cb) {
		new JsonRequest() {
			@Override
			public void onSuccess(Object result) {
				Player player = (Player) result;
				if (cb != null) {
					cb.onSuccess(player);
				}
			}

			@Override
			public String getPath() {
				return "players/random";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("game_id", DGCInternal.getInstance().getCurrentGame().id);
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERS_SHOW;
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

		}.makeRequest();
	}

	/**
	 * Lists this player's friends one page at a time. Passing both cursors throws
	 * IllegalArgumentException before any request is built. Passing one adds it as "next_cursor"
	 * or "prev_cursor" beside "player_id", and passing neither sends only the id.
	 */
	public void listFriends(String nextCursor, String prevCursor,
			ListFriendsOrFollowersCallback callback) {
		if (nextCursor != null && prevCursor != null) {
			throw new IllegalArgumentException("one of nextCursor and prevCursor should be null");
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("player_id", this.id);
		if (nextCursor != null) {
			params.put("next_cursor", nextCursor);
		}
		if (prevCursor != null) {
			params.put("prev_cursor", prevCursor);
		}
		listFriends(params, callback);
	}

	/**
	 * Same cursor rule and parameters as listFriends, sent through the followers request.
	 */
	public void listFollowers(String nextCursor, String prevCursor,
			ListFriendsOrFollowersCallback callback) {
		if (nextCursor != null && prevCursor != null) {
			throw new IllegalArgumentException("one of nextCursor and prevCursor should be null");
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("player_id", this.id);
		if (nextCursor != null) {
			params.put("next_cursor", nextCursor);
		}
		if (prevCursor != null) {
			params.put("prev_cursor", prevCursor);
		}
		listFollowers(params, callback);
	}
	
	/**
	 * Delegates to PlayRecord.PlayRecords.listPlayRecords with this player's id and both cursors
	 * null.
	 */
	public void listPlayRecords(final PlayRecord.PlayRecords.ListCallback callback){
		PlayRecord.PlayRecords.listPlayRecords(this.id, null, null, callback);
	}
	
	/**
	 * Passes both cursors through as given; this overload performs no one-of-two check, unlike
	 * listFriends.
	 */
	public void listPlayRecords(String nextCursor, String prevCursor,final PlayRecord.PlayRecords.ListCallback callback){
		PlayRecord.PlayRecords.listPlayRecords(this.id, nextCursor, prevCursor, callback);
	}

	/**
	 * Derives a size variant of the avatar URL by replacing every "medium" in it, so
	 * ".../medium/a.png" becomes ".../small/a.png". A URL without "medium" comes back unchanged,
	 * and a null player or URL yields null.
	 */
	public static final String getSmallAvatarUrl(Player player) {
		if (player != null && player.avatarUrl != null) {
			return player.avatarUrl.replace("medium", "small");
		}
		return null;
	}

	/**
	 * Same rewrite as getSmallAvatarUrl, with "large" as the replacement.
	 */
	public static final String getLargeAvatarUrl(Player player) {
		if (player != null && player.avatarUrl != null) {
			return player.avatarUrl.replace("medium", "large");
		}
		return null;
	}

	/**
	 * Builds the descriptor the JSON layer uses to create and fill a Player. The factory returns
	 * an empty Player, and each map entry pairs a key constant with typed get and set accessors
	 * for one field. A new field needs a key constant, the field itself, an entry here and a line
	 * in copyPlayer. Every accessor casts to Player, so any other Property throws
	 * ClassCastException.
	 */
	public static final PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(Player.class, CLASS_NAME) {

			@Override
			public Property factory() {
				return new Player();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;

		properties.put(ID, new StringProperty(ID) {
			@Override
			public String get(Property object) {
				return ((Player) object).id;
			}

			@Override
			public void set(Property object, String value) {
				((Player) object).id = value;
			}
		});

		properties.put(UUID, new StringProperty(UUID) {
			@Override
			public String get(Property object) {
				return ((Player) object).uuid;
			}

			@Override
			public void set(Property object, String value) {
				((Player) object).uuid = value;
			}
		});

		properties.put(NICKNAME, new StringProperty(NICKNAME) {
			@Override
			public String get(Property object) {
				return ((Player) object).nickname;
			}

			@Override
			public void set(Property object, String value) {
				((Player) object).nickname = value;
			}
		});

		properties.put(GENDER, new IntProperty(GENDER) {
			@Override
			public int get(Property object) {
				return ((Player) object).gender;
			}

			@Override
			public void set(Property object, int value) {
				((Player) object).gender = value;
			}
		});

		properties.put(AVATAR_URL, new StringProperty(AVATAR_URL) {
			@Override
			public String get(Property object) {
				return ((Player) object).avatarUrl;
			}

			@Override
			public void set(Property object, String value) {
				((Player) object).avatarUrl = value;
			}
		});

		properties.put(STATUS, new IntProperty(STATUS) {
			@Override
			public int get(Property object) {
				return ((Player) object).status;
			}

			@Override
			public void set(Property object, int value) {
				((Player) object).status = value;
			}
		});

		properties.put(MESSAGE, new StringProperty(MESSAGE) {
			@Override
			public String get(Property object) {
				return ((Player) object).message;
			}

			@Override
			public void set(Property object, String value) {
				((Player) object).message = value;
			}
		});

		properties.put(POINTS, new IntProperty(POINTS) {
			@Override
			public int get(Property object) {
				return ((Player) object).points;
			}

			@Override
			public void set(Property object, int value) {
				((Player) object).points = value;
			}
		});

		properties.put(LEVEL, new IntProperty(LEVEL) {
			@Override
			public int get(Property object) {
				return ((Player) object).level;
			}

			@Override
			public void set(Property object, int value) {
				((Player) object).level = value;
			}
		});

		properties.put(IS_FRIEND, new BooleanProperty(IS_FRIEND) {
			@Override
			public boolean get(Property object) {
				return ((Player) object).isFriend;
			}

			@Override
			public void set(Property object, boolean value) {
				((Player) object).isFriend = value;
			}
		});

		properties.put(CREATED, new DateProperty(CREATED) {
			@Override
			public Date get(Property object) {
				return ((Player) object).created;
			}

			@Override
			public void set(Property object, Date value) {
				((Player) object).created = value;
			}
		});

		properties.put(VIP_EXPIRE_DATE, new DateProperty(VIP_EXPIRE_DATE) {
			@Override
			public Date get(Property object) {
				return ((Player) object).vipExpireDate;
			}

			@Override
			public void set(Property object, Date value) {
				((Player) object).vipExpireDate = value;
			}
		});

		properties.put(VIP_LEVEL, new IntProperty(VIP_LEVEL) {
			@Override
			public int get(Property object) {
				return ((Player) object).vipLevel;
			}

			@Override
			public void set(Property object, int value) {
				((Player) object).vipLevel = value;
			}
		});

		properties.put(IS_VIP, new BooleanProperty(IS_VIP) {
			@Override
			public boolean get(Property object) {
				return ((Player) object).isVip;
			}

			@Override
			public void set(Property object, boolean value) {
				((Player) object).isVip = value;
			}
		});

		properties.put(IS_SINA_BINDED, new BooleanProperty(IS_SINA_BINDED) {
			@Override
			public boolean get(Property object) {
				return ((Player) object).isSinaBinded;
			}

			@Override
			public void set(Property object, boolean value) {
				((Player) object).isSinaBinded = value;
			}
		});

		properties.put(IS_SINA_FRIEND, new BooleanProperty(IS_SINA_FRIEND) {
			@Override
			public boolean get(Property object) {
				return ((Player) object).isSinaFriend;
			}

			@Override
			public void set(Property object, boolean value) {
				((Player) object).isSinaFriend = value;
			}
		});

		properties.put(CURRLEVEL_POINTS, new IntProperty(CURRLEVEL_POINTS) {
			@Override
			public int get(Property object) {
				return ((Player) object).currLevelPoints;
			}

			@Override
			public void set(Property object, int value) {
				((Player) object).currLevelPoints = value;
			}
		});

		properties.put(NEXTLEVEL_POINTS, new IntProperty(NEXTLEVEL_POINTS) {
			@Override
			public int get(Property object) {
				return ((Player) object).nextLevelPoints;
			}

			@Override
			public void set(Property object, int value) {
				((Player) object).nextLevelPoints = value;
			}
		});

		// points_rank is read and written as a float, while the other numeric fields use
		// IntProperty.
		properties.put(POINTS_RANK, new FloatProperty(POINTS_RANK) {
			@Override
			public float get(Property object) {
				return ((Player) object).pointsRank;
			}

			@Override
			public void set(Property object, float value) {
				((Player) object).pointsRank = value;
			}
		});

		properties.put(BIRTHDAY, new DateProperty(BIRTHDAY) {
			@Override
			public Date get(Property object) {
				return ((Player) object).birthday;
			}

			@Override
			public void set(Property object, Date value) {
				((Player) object).birthday = value;
			}
		});

		properties.put(TOTAL_FRIENDS, new IntProperty(TOTAL_FRIENDS) {
			@Override
			public int get(Property object) {
				return ((Player) object).totalFriendsCount;
			}

			@Override
			public void set(Property object, int value) {
				((Player) object).totalFriendsCount = value;
			}
		});

		properties.put(TOTAL_GAMES, new IntProperty(TOTAL_GAMES) {
			@Override
			public int get(Property object) {
				return ((Player) object).totalGamesCount;
			}

			@Override
			public void set(Property object, int value) {
				((Player) object).totalGamesCount = value;
			}
		});

		properties.put(TOTAL_ACTIVE_CHALLENGES,
				new IntProperty(TOTAL_ACTIVE_CHALLENGES) {
					@Override
					public int get(Property object) {
						return ((Player) object).totalActiveChallengesCount;
					}

					@Override
					public void set(Property object, int value) {
						((Player) object).totalActiveChallengesCount = value;
					}
				});

		// The entries were put into pc.properties, the map that pc itself holds, so they are all
		// reachable through the returned object.
		return pc;
	}
}
