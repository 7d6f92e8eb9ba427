/*
 * Describes a challenge mode belonging to a game, registers its JSON keys with the property layer,
 * and offers two lookups. getChallengeMode asks challengemodes/show for one mode by id, and list
 * asks challengemodes for the modes of one game. Each builds its params in getData, names a parser
 * type, and passes the cast result or the failure message to an optional callback.
 * getPropertyClass supplies a factory and one accessor per key, with game nested through the Game
 * class.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChallengeMode extends Property {
	
	/** 资源名称 */
	public static final String	CLASS_NAME		= "ChallengeMode";
	
	/** 挑战方式唯一标识字段 */
	public String				id;
	
	/** 挑战方式名称 */
	public String				title;
	
	/** 挑战方式描述 */
	public String				description;
	
	/** 挑战方式所属游戏 */
	public Game					game;
	
	/** 挑战方式创建时间 */
	public Date					created;
	
	/** 挑战方式logo */
	public String 				icon_url;
	
	/** 挑战方式识别码 */
	public String				identifier;
	
	/** 挑战方式唯一标识字段key */
	private static final String	ID				= "id";
	
	/** 挑战方式名称字段key */
	private static final String	TITLE			= "title";
	
	/** 挑战方式图标URLkey */
	private static final String	ICON_URL		= "icon_url";
	
	/** 挑战方式所属游戏 */
	private static final String	GAME			= "game";
	
	/** 挑战方式识别码 */
	private static final String	IDENTIFIER		= "identifier";
	
	/** 挑战方式描述字段key */
	private static final String	DESCRIPTION		= "description";
	
	/** 挑战方式创建时间字段key */
	private static final String	CREATED			= "created";
	
	private static final long	serialVersionUID	= 6954177736487313820L;
	
	/**
	 * Callbacks for a single mode and for a game's list of modes; failures come through onFail
	 * from RequestCallback.
	 */
	public static interface GetModeCallback extends RequestCallback {
		public void onSuccess(ChallengeMode challengeMode);
	}
	
	public static interface ListModesCallback extends RequestCallback {
		public void onSuccess(List<ChallengeMode> challengeModes);
	}
	
	/**
	 * 该方法用于查询*challengemodeID*的挑战方式
	 */
	public static void getChallengeMode(final String challengemodeID, final GetModeCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_CHALLENGEMODES_SHOW;
			}

			@Override
			public String getPath() {
				return "challengemodes/show";
			}

			@Override
			public HashMap<String, String> getData() {
				// A fresh map on each getData call, holding only challengemode_id; a null id is
				// stored as a null value, which HashMap permits.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("challengemode_id", challengemodeID);
				return params;
			}
			
			// The cast to ChallengeMode relies on the show parser type above; a null callback
			// drops the result.
			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					cb.onSuccess((ChallengeMode) result);
				}
				
			}
			
			@Override
			public void onFail(String errMSg) {
				if (cb != null) {
					cb.onFail(errMSg);
				}
			}

		}.makeRequest();
	}
	
	/**
	 * Implement this method to define and return a resource class
	 */
	public static PropertyClass getPropertyClass() {
		// The factory returns blank instances for the property layer to fill through the accessors
		// registered below.
		PropertyClass pc = new PropertyClass(ChallengeMode.class, CLASS_NAME) {
			
			@Override
			public Property factory() {
				return new ChallengeMode();
			}
			
		};
		
		// Registers id, title, identifier, icon_url and description as strings, created as a Date,
		// and game as a nested object.
		pc.properties.put(ID, new StringProperty(ID) {
			
			@Override
			public String get(Property resource) {
				return ((ChallengeMode) resource).id;
			}
			
			@Override
			public void set(Property resource, String id) {
				((ChallengeMode) resource).id = id;
			}
		});
		
		pc.properties.put(TITLE, new StringProperty(TITLE) {
			
			@Override
			public String get(Property resource) {
				return ((ChallengeMode) resource).title;
			}
			
			@Override
			public void set(Property resource, String title) {
				((ChallengeMode) resource).title = title;
			}
		});
		
		pc.properties.put(IDENTIFIER, new StringProperty(IDENTIFIER) {
			
			@Override
			public String get(Property resource) {
				return ((ChallengeMode) resource).identifier;
			}
			
			@Override
			public void set(Property resource, String identifier) {
				((ChallengeMode) resource).identifier = identifier;
			}
		});
		
		pc.properties.put(ICON_URL, new StringProperty(ICON_URL) {
			
			@Override
			public String get(Property resource) {
				return ((ChallengeMode) resource).icon_url;
			}
			
			@Override
			public void set(Property resource, String icon_url) {
				((ChallengeMode) resource).icon_url = icon_url;
			}
		});
		
		pc.properties.put(DESCRIPTION, new StringProperty(DESCRIPTION) {
			
			@Override
			public String get(Property resource) {
				return ((ChallengeMode) resource).description;
			}
			
			@Override
			public void set(Property resource, String description) {
				((ChallengeMode) resource).description = description;
			}
		});
		
		pc.properties.put(CREATED, new DateProperty(CREATED) {
			
			@Override
			public Date get(Property resource) {
				return ((ChallengeMode) resource).created;
			}
			
			@Override
			public void set(Property resource, Date created) {
				((ChallengeMode) resource).created = created;
			}
		});
		
		// game is the only nested key; the object is built as a Game and stored through the cast
		// in set.
		pc.properties.put(GAME, new NestedProperty(Game.class) {
			
			@Override
			public Property get(Property resource) {
				return ((ChallengeMode) resource).game;
			}
			
			@Override
			public void set(Property resource, Property game) {
				((ChallengeMode) resource).game = (Game) game;
			}
		});
		
		return pc;
	}
	
	/**
	 * 列出指定游戏的挑战方式
	 */
	public static void list(final String gameID, final ListModesCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_CHALLENGEMODES;
			}

			@Override
			public String getPath() {
				return "challengemodes";
			}

			@Override
			public HashMap<String, String> getData() {
				// game_id is the only parameter sent.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("game_id", gameID);
				return params;
			}

			// The result is cast unchecked to List<ChallengeMode>, relying on the list parser type
			// named above; a null callback drops it.
			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					cb.onSuccess((List<ChallengeMode>) result);
				}
			}

			@Override
			public void onFail(String errMsg) {
				if (cb != null) {
					cb.onFail(errMsg);
				}
			}

		} .makeRequest();
	}
}
