/*
 * Models a challenge between a contender and a contestant, describes its JSON shape to the
 * property layer, and wraps the challenge service calls. getPropertyClass registers one typed
 * accessor per JSON key, and the nested Challenges type does the same for a page of challenges
 * with previous and next cursors. Reads run through JsonRequest subclasses, with loadChallenge
 * fetching one challenge and listGameChallenges going through listChallenges. State changes run
 * through postC, which sends an UpdateRequest with a caller-chosen parser type, while
 * listAvailableFactors parses its reply by hand into a ChallengeFactor. Every call forwards its
 * outcome to an optional callback, and a null callback drops it.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.DataRequest;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Challenge extends Property {
	
	/** 胜利标志 */
	public static final int									WIN						= 1;
	
	/** 失败标志 */
	public static final int									LOST					= 0;
	
	/** 平局标志 */
	public static final int									DRAW					= 2;
	
	/**
	 * The chance field starts at 0 on a factory-built instance, not at this value.
	 */
	public static final int									DEFAULT_CHANCE			= 3;
	
	/** 资源名称 */
	public static final String							CLASS_NAME				= "Challenge";
	
	/**
	 * Free text sent as ps by createChallenge and read back under the same key.
	 */
	public String						ps;
	
	/** 挑战关键字段 */
	public String				id;
	
	/** 是否私有挑战 */
	public boolean							isPrivate;
	
	/** 挑战最初创建时间 */
	public Date										created;
	
	/** 是否接受挑战 */
	public boolean											isAccepted;
	
	/** 挑战关闭时间 */
	public Date										closed;
	
	/** 挑战发起者 */
	public Player									contender;
	
	/** 挑战结果状态 */
	public int											isContenderWon;
	
	/** 挑战是否已关闭 */
	public boolean 											isClosed;
	
	/** 挑战者 */
	public Player									contestant;
	
	/** 挑战玩家的赌注 */
	public int										stake;
	
	public int										chance;
	
	/** 挑战赛事名称 */
	public String							context;
	
	/** 挑战者游戏分数 */
	public int										contenderScore;
	
	/** 被挑战者游戏分数 */
	public int										contestantScore;
	
	/** 所参加的挑战方式 */
	public ChallengeMode					challengemode;
	
	/** 是否拒绝挑战 */
	public boolean												isRejected;
	
	/**
	 * JSON keys used by getPropertyClass; CONTEXT is also the key the Challenges page type
	 * registers for its own context field.
	 */
	private static final String	ID						= "id";
	private static final String	CHALLENGEMODE			= "challengemode";
	private static final String	CONTENDER				= "contender";
	private static final String	CONTESTANT				= "contestant";
	private static final String	STAKE					= "stake";
	private static final String	CHANCE					= "chance";
	private static final String	CONTEXT					= "context";
	private static final String	CONTENDER_SCORE			= "contender_score";
	private static final String	CONTESTANT_SCORE		= "contestant_score";
	private static final String	IS_CLOSED				= "is_closed";
	private static final String	IS_REJECTED				= "is_rejected";
	private static final String	IS_ACCEPTED				= "is_accepted";
	private static final String IS_CONTENDER_WON		= "is_contender_won";
	private static final String	IS_PRIVATE				= "is_private";
	private static final String	CREATED					= "created";
	private static final String	CLOSED					= "closed";
	private static final String	PS						= "ps";
	
	private static final long	serialVersionUID		= -7410219007117261857L;

	/**
	 * Stake settings filled by listAvailableFactors; each string array comes from splitting an
	 * underscore-joined value and is null when that value is empty.
	 */
	public static final class ChallengeFactor {
		public String[] factors;
		public int base;
		public int min_factor;
		public int max_factor;
		public String[] zone_names;
		public String[] zone_levels;
	}
	
	/**
	 * Callbacks for one challenge, a page of challenges, and the factor settings; failures come
	 * through onFail from RequestCallback.
	 */
	public static interface ChallengeCallback extends RequestCallback {
		public void onSuccess(Challenge challenge);
	}
	
	public static interface ListCallback extends RequestCallback {
		public void onSuccess(Challenges challenges);
	}
	
	public static interface ListFactorsCB extends RequestCallback {
		public void onSuccess(ChallengeFactor factor);
	}
	
	/**
	 * 该类用于处理带下一页，前一页信息的list挑战数据格式
	 */
	public static final class Challenges extends Property {
		
		/** 挑战 */
		public List<Challenge>		challenges;
		
		/** 前后页游标 */
		public int 							prevCursor	= -1;
		/**
		 * Both cursors hold -1 on a new page object until their IntProperty setters assign them.
		 */
		public int							nextCursor	= -1;
		
		/** 列表页的context */
		public String						context;
		
		public static final String			CLASS_NAME		= "Challenges";
		private static final String			PREV_CURSOR	= "prev_cursor";
		private static final String			NEXT_CURSOR	= "next_cursor";
		public static final String			CHALLENGES		= "challenges";
		private static final long			serialVersionUID	= -417363061688139351L;

		/**
		 * Registers next_cursor, prev_cursor, challenges and context; challenges is an
		 * ArrayProperty whose element class is Challenge, and the other three are a pair of ints
		 * and a string.
		 */
		public static final PropertyClass getPropertyClass() {
			PropertyClass pc = new PropertyClass(Challenges.class, CLASS_NAME) {

				@Override
				public Property factory() {
					return new Challenges();
				}
				
			};
			
			pc.properties.put(NEXT_CURSOR, new IntProperty(NEXT_CURSOR) {
				
				@Override
				public int get(Property resource) {
					return ((Challenges) resource).nextCursor;
				}
				
				@Override
				public void set(Property resource, int next) {
					((Challenges) resource).nextCursor = next;
				}
				
			});
		
			pc.properties.put(PREV_CURSOR, new IntProperty(PREV_CURSOR) {
				
				@Override
				public int get(Property resource) {
					return ((Challenges) resource).prevCursor;
				}
				
				@Override
				public void set(Property resource, int prev) {
					((Challenges) resource).prevCursor = prev;
				}
				
			});
			
			
			ArrayProperty challenges = new ArrayProperty(Challenge.class) {

				@Override
				public List<? extends Property> get(Property resource) {
					return ((Challenges) resource).challenges;
				}

				// The incoming list is cast unchecked to List<Challenge> and stored as the same
				// list object.
				@Override
				public void set(Property resource, List<?> challenges) {
					((Challenges) resource).challenges = (List<Challenge>) challenges;
				}
				
			};
			
			pc.properties.put(CHALLENGES, challenges);
			
			pc.properties.put(CONTEXT, new StringProperty(CONTEXT) {
				
				@Override
				public String get(Property resource) {
					return ((Challenges) resource).context;
				}

				@Override
				public void set(Property resource, String context) {
					((Challenges) resource).context = context;
				}
				
			});
			
			return pc;
		}
		
	}
	
	/**
	 * 查询可用factor相关
	 * 返回类型见 {@link ChallengeFactor}
	 */
	public static final void listAvailableFactors(final ListFactorsCB cb) {
		
		new DataRequest() {

			@Override
			public String getPath() {
				return "challengefactors/available";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public HashMap<String, String> getData() {
				// No parameters are sent with this GET.
				return null;
			}

			@Override
			public void onSuccess(String responseData) {
				// Stays null when the reply is null or empty, so the callback then receives
				// onSuccess(null) rather than onFail.
				ChallengeFactor result = null;
				if (responseData != null && responseData.length() > 0) {
					// A missing key or malformed JSON fails the request.
					try {
						JSONObject json = new JSONObject(responseData);
						JSONObject fj = json.getJSONObject("result");
						String temp = fj.getString("stake_factors");
						result = new ChallengeFactor();
						// Example: stake_factors of 1_2_5 gives three strings. An empty value
						// gives null instead of the one-element array split would return, and
						// split drops trailing empty pieces, so 1_2_ gives two.
						result.factors = temp.length() > 0 ? temp.split("_") : null;
						// The ints are read after the factors array, so a missing stake_base still
						// throws and discards the partly filled result.
						result.base = fj.getInt("stake_base");
						result.min_factor = fj.getInt("min_factor");
						result.max_factor = fj.getInt("max_factor");
						temp = fj.getString("zone_name");
						result.zone_names = temp.length() > 0 ? temp.split("_") : null;
						temp = fj.getString("zone_levels");
						result.zone_levels = temp.length() > 0 ? temp.split("_") : null;
					} catch (JSONException e) {
						if (cb != null) {
							cb.onFail(e.getMessage());
						}
						// Returning here keeps a failed parse from also reaching onSuccess.
						return;
					}
				}
				
				if (cb != null) {
					cb.onSuccess(result);
				}
			}

			@Override
			public void onFail(String errMsg) {
				if (cb != null) {
					cb.onFail(errMsg);
				}
			}
		}.makeRequest();
	}
	
	/**
	 * Implement this method to define and return a resource class
	 */
	public static final PropertyClass getPropertyClass() {
		
		// The factory returns blank Challenge instances, and the puts below add one accessor for
		// each of the seventeen keys declared above.
		PropertyClass pc = new PropertyClass(Challenge.class, CLASS_NAME) {

			@Override
			public Property factory() {
				return new Challenge();
			}
			
		};
		
		pc.properties.put(CHALLENGEMODE, new NestedProperty(ChallengeMode.class) {

			@Override
			public Property get(Property resource) {
				return ((Challenge) resource).challengemode;
			}

			@Override
			public void set(Property resource, Property challengemode) {
				((Challenge) resource).challengemode = (ChallengeMode) challengemode;
			}
			
		});
		
		pc.properties.put(ID, new StringProperty(ID) {
			
			@Override
			public String get(Property resource) {
				return ((Challenge) resource).id;
			}

			@Override
			public void set(Property resource, String id) {
				((Challenge) resource).id = id;
			}
			
		});
		
		pc.properties.put(PS, new StringProperty(PS) {
			
			@Override
			public String get(Property resource) {
				return ((Challenge) resource).ps;
			}

			@Override
			public void set(Property resource, String ps) {
				((Challenge) resource).ps = ps;
			}
			
		});
		
		// contender and contestant both nest Player and differ only in which field they read and
		// write.
		pc.properties.put(CONTENDER, new NestedProperty(Player.class) {

			@Override
			public Property get(Property resource) {
				return ((Challenge) resource).contender;
			}

			@Override
			public void set(Property resource, Property contender) {
				((Challenge) resource).contender = (Player) contender;
			}
			
		});
		
		pc.properties.put(CONTESTANT, new NestedProperty(Player.class) {

			@Override
			public Property get(Property resource) {
				return ((Challenge) resource).contestant;
			}

			@Override
			public void set(Property resource, Property contestant) {
				((Challenge) resource).contestant = (Player) contestant;
			}
			
		});
		
		pc.properties.put(STAKE, new IntProperty(STAKE) {

			@Override
			public int get(Property resource) {
				return ((Challenge) resource).stake;
			}

			@Override
			public void set(Property resource, int stake) {
				((Challenge) resource).stake = stake;
			}
			
		});
		
		pc.properties.put(CONTENDER_SCORE, new IntProperty(CONTENDER_SCORE) {

			@Override
			public int get(Property resource) {
				return ((Challenge) resource).contenderScore;
			}

			@Override
			public void set(Property resource, int contender_score) {
				((Challenge) resource).contenderScore = contender_score;
			}

		});
		
		pc.properties.put(CONTESTANT_SCORE, new IntProperty(CONTESTANT_SCORE) {

			@Override
			public int get(Property resource) {
				return ((Challenge) resource).contestantScore;
			}

			@Override
			public void set(Property resource, int contestant_score) {
				((Challenge) resource).contestantScore = contestant_score;
			}
			
		});
		
		pc.properties.put(IS_CLOSED, new BooleanProperty(IS_CLOSED) {
			
			@Override
			public boolean get(Property resource) {
				return ((Challenge) resource).isClosed;
			}

			@Override
			public void set(Property resource, boolean is_closed) {
				((Challenge) resource).isClosed = is_closed;
			}
			
		});
		
		pc.properties.put(IS_REJECTED, new BooleanProperty(IS_REJECTED){

			@Override
			public boolean get(Property resource) {
				return ((Challenge) resource).isRejected;
			}

			@Override
			public void set(Property resource, boolean is_rejected) {
				((Challenge) resource).isRejected = is_rejected;
			}
			
		});
		
		pc.properties.put(IS_ACCEPTED, new BooleanProperty(IS_ACCEPTED) {

			@Override
			public boolean get(Property resource) {
				return ((Challenge) resource).isAccepted;
			}

			@Override
			public void set(Property resource, boolean is_accepted) {
				((Challenge) resource).isAccepted = is_accepted;
			}
			
		});
		
		// is_contender_won goes through IntProperty rather than BooleanProperty, so isContenderWon
		// holds a number, the same int type as the WIN, LOST and DRAW flags.
		pc.properties.put(IS_CONTENDER_WON, new IntProperty(IS_CONTENDER_WON) {

			@Override
			public int get(Property resource) {
				return ((Challenge) resource).isContenderWon;
			}

			@Override
			public void set(Property resource, int is_contender_won) {
				((Challenge) resource).isContenderWon = is_contender_won;
			}
			
		});
		
		pc.properties.put(IS_PRIVATE, new BooleanProperty(IS_PRIVATE) {

			@Override
			public boolean get(Property resource) {
				return ((Challenge) resource).isPrivate;
			}

			@Override
			public void set(Property resource, boolean is_private) {
				((Challenge) resource).isPrivate = is_private;
			}
			
		});
		
		pc.properties.put(CREATED, new DateProperty(CREATED) {

			@Override
			public Date get(Property resource) {
				return ((Challenge) resource).created;
			}

			@Override
			public void set(Property resource, Date created) {
				((Challenge) resource).created = created;
			}
			
		});
		
		pc.properties.put(CLOSED, new DateProperty(CLOSED) {

			@Override
			public Date get(Property resource) {
				return ((Challenge) resource).closed;
			}

			@Override
			public void set(Property resource, Date closed) {
				((Challenge) resource).closed = closed;
			}
			
		});
		
		pc.properties.put(CONTEXT, new StringProperty(CONTEXT) {
			
			@Override
			public String get(Property resource) {
				return ((Challenge) resource).context;
			}

			@Override
			public void set(Property resource, String context) {
				((Challenge) resource).context = context;
			}
			
		});
		
		pc.properties.put(CHANCE, new IntProperty(CHANCE){

			@Override
			public int get(Property resource) {
				return ((Challenge) resource).chance;
			}

			@Override
			public void set(Property resource, int chance) {
				((Challenge) resource).chance = chance;
			}

		});
		
		return pc;
	}
	
	/**
	 * Shared list query: the caller picks path and params, and the challenges parser type makes
	 * the result a Challenges page, which is then cast for the callback.
	 */
	private static void listChallenges(final String path, final HashMap<String, String> params, final ListCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_CHALLENGES;
			}

			@Override
			public String getPath() {
				return path;
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}
			
			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					cb.onSuccess((Challenges) result);
				}
			}
			
			@Override
			public void onFail(String errMsg) {
				if (cb != null) {
					cb.onFail(errMsg);
				}
			}
		}.makeRequest();
	}
	
	/**
	 * Sends an UpdateRequest to the path given in name, with the given params and the caller's
	 * parser type, then casts the parsed result to Challenge for the callback.
	 */
	private static final void postC(final HashMap<String, String> data, final String name, final int parsetype, final ChallengeCallback cb) {
		
		new UpdateRequest() {

			@Override
			public String getPath() {
				return name;
			}

			@Override
			public HashMap<String, String> getData() {
				return data;
			}
			
			@Override
			public int getParserType() {
				return parsetype;
			}
			
			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					cb.onSuccess((Challenge) result);
				}
			};
			
			@Override
			public void onFail(String errMsg) {
				if (cb != null) {
					cb.onFail(errMsg);
				}
			}
		}.makeRequest();
	}
	/**
	 * 查看指定的游戏挑战项目
	 */
	public static final void loadChallenge(final String challengeID, final ChallengeCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_CHALLENGES_SHOW;
			}

			@Override
			public String getPath() {
				return "challenges/show";
			}

			@Override
			public HashMap<String, String> getData() {
				// Builds a fresh map on each getData call, with challenge_id as its only entry.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("challenge_id", challengeID);
				return params;
			}
			
			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					cb.onSuccess((Challenge) result);
				}
			}
			
			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}
			
		} .makeRequest();
	}
	
	/**
	 * 查询指定游戏Challenges
	 */
	public static final void listGameChallenges(final String gameID, final String next, final String prev, final ListCallback cb) {
		// Passing both cursors throws before any request is made; passing neither sends game_id
		// alone.
		if (next != null && prev != null) {
			throw new IllegalArgumentException("one of nextCursor and prevCursor should be null");
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("game_id", gameID);
		final String path = "challenges/game_pendings";
		// Cursors are sent under the same next_cursor and prev_cursor keys that the Challenges
		// page is read from.
		if (next != null)
			params.put(Challenges.NEXT_CURSOR, next);
		if (prev != null)
			params.put(Challenges.PREV_CURSOR, prev);
		listChallenges(path, params, cb);
	}
	
	/**
	 * <p>
	 * 发起挑战 Request params: challengemode_id stake_factor ps player_id context
	 * contender_score
	 */
	public static final void createChallenge(final String challengemodeID, final int stake_factor, final String ps, final String challenge_player_id, final String context,
			final int challenge_score, final ChallengeCallback cb) {
		// Both ints become decimal strings, so a stake_factor of 2 is sent as 2; all six values go
		// out in one map.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("challengemode_id", challengemodeID);
		params.put("stake_factor", String.valueOf(stake_factor));
		params.put("ps", ps);
		params.put("player_id", challenge_player_id);
		params.put("context", context);
		params.put("contender_score", String.valueOf(challenge_score));
		// The literal 18 is passed to postC as the parser type, and the four single-id calls below
		// pass the same value.
		postC(params, "challenges/create", 18, cb);
	}
	
	/**
	 * <p>
	 * 拒绝挑战 Request params: challenge_id
	 */
	public static final void rejectChallenge(final String challenge_id, final ChallengeCallback cb) {
		// This call and the three after it differ only in path, and each sends challenge_id as its
		// only parameter.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("challenge_id", challenge_id);
		postC(params, "challenges/reject", 18, cb);
	}
	
	/**
	 * <p>
	 * 开始挑战 Request params: challenge_id
	 */
	public static final void beginChallenge(final String challenge_id, final ChallengeCallback cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("challenge_id", challenge_id);
		postC(params, "challenges/begin", 18, cb);
	}
	/**
	 * <p>
	 * 接受挑战 Request params: challenge_id
	 */
	public static final void acceptChallenge(final String challenge_id, final ChallengeCallback cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("challenge_id", challenge_id);
		postC(params, "challenges/accept", 18, cb);
	}
	
	/**
	 * <p>
	 * 玩家选择逃跑后调用 Request params: challenge_id
	 */
	public static final void escapeChallenge(final String challenge_id, final ChallengeCallback cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("challenge_id", challenge_id);
		postC(params, "challenges/escape", 18, cb);
	}
	
}
