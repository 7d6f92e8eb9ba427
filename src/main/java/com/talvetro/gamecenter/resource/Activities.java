/*
 * Defines the activity-feed record and its nested source-game record, describes both to the JSON
 * property layer, and fetches a timeline of activities. listActivities turns a category number
 * into a statuses timeline path, then runs a JsonRequest that names the activities parser and
 * passes the parsed list to the caller's callback. The getResourceClass methods each build a
 * PropertyClass holding a factory for blank instances and one get/set accessor per JSON key, so
 * code holding that descriptor can create objects and fill their public fields by key. The player
 * and source_game keys are nested objects built through the Player and SourceGame classes.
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

public class Activities extends Property {
	private static final long	serialVersionUID	= -623102466062361513L;
	public static final String	CLASS_NAME			= "Activities";
	
	/**
	 * Category codes accepted by listActivities; each selects one timeline path there, and any
	 * other value makes it throw.
	 */
	public static final int		CATEGORY_PUBLIC		= 1;
	public static final int		CATEGORY_GAME		= 2;
	public static final int		CATEGORY_PLAYER		= 3;
	public static final int		CATEGORY_FRIENDS	= 4;
	public static final int		CATEGORY_CHALLENGE	= 5;
	
	public String				content;
	public Date					created;
	public Player				player;
	public SourceGame			sourceGame;
	
	/**
	 * JSON keys under which getResourceClass registers each field's accessor; the same string is
	 * the map key and, for scalar properties, the constructor argument.
	 */
	private static final String	PLAYER				= "player";
	private static final String	CONTENT				= "content";
	private static final String	SOURCE_GAME			= "source_game";
	private static final String	CREATED				= "created";
	
	/**
	 * Callback for listActivities; failures arrive through onFail from RequestCallback with the
	 * request's message.
	 */
	public static interface ListCallback extends RequestCallback {
		public void onSuccess(List<Activities> activities);
	}
	
	public static final class SourceGame extends Property {
		private static final long	serialVersionUID	= -6286958164348726428L;
		public static final String	CLASS_NAME			= "SourceGame";
		
		public String							id;
		public String							name;
		
		private static final String	ID					= "id";
		private static final String	NAME				= "name";
		
		/**
		 * Builds the SourceGame descriptor: its factory returns an empty instance, and id and name
		 * map to string accessors over the public fields.
		 */
		public static final PropertyClass getResourceClass() {
			PropertyClass pc = new PropertyClass(SourceGame.class, CLASS_NAME) {

				@Override
				public Property factory() {
					return new SourceGame();
				}
				
			};
			
			pc.properties.put(ID, new StringProperty(ID) {

				@Override
				public String get(Property resource) {
					return ((SourceGame) resource).id;
				}

				@Override
				public void set(Property resource, String id) {
					((SourceGame) resource).id = id;
				}
				
			});
			
			pc.properties.put(NAME, new StringProperty(NAME) {

				@Override
				public String get(Property resource) {
					return ((SourceGame) resource).name;
				}

				@Override
				public void set(Property resource, String name) {
					((SourceGame) resource).name = name;
				}
				
			});
			
			return pc;
		}
	}
	
	/**
	 * 此方法没有传入GCmanager进行初始化，请保证方法内网络访问不需要用token
	 * 
	 * @param category
	 *            参照该类中CATEGORY的描述定义
	 */
	public static final void listActivities(int category, final HashMap<String, String> params, final ListCallback cb) {
		// Example: category 3 selects statuses/player_timeline, while category 0 or 6 leaves null
		// and triggers the exception below before any request object is built.
		String resourceName;
		if (CATEGORY_PUBLIC == category) {
			resourceName = "statuses/public_timeline";
		} else if (CATEGORY_GAME == category) {
			resourceName = "statuses/game_timeline";
		} else if (CATEGORY_PLAYER == category) {
			resourceName = "statuses/player_timeline";
		} else if (CATEGORY_FRIENDS == category) {
			resourceName = "statuses/friends_timeline";
		} else if (CATEGORY_CHALLENGE == category) {
			resourceName = "statuses/challenge_timeline";
		} else {
			resourceName = null;
		}
		
		if (resourceName == null) {
			throw new IllegalArgumentException("Unknown category: " + category);
		}
		
		// This final copy is what the anonymous request captures and returns from getPath.
		final String path = resourceName;
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_ACTIVITIES;
			}

			@Override
			public String getPath() {
				return path;
			}

			@Override
			public HashMap<String, String> getData() {
				// Returns the caller's own map rather than a copy, so whatever it holds when the
				// request reads it is what gets sent.
				return params;
			}
			
			// The result is cast unchecked to List<Activities>, relying on the activities parser
			// type chosen above; a null callback drops both success and failure.
			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					cb.onSuccess((List<Activities>) result);
				}
			}
			
			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
				
			};
			
			@Override
			protected boolean needOAuth() {
				return false;
			};
			
		}.makeRequest();
	}
	
	/**
	 * Implement this method to define and return a resource class
	 */
	public static final PropertyClass getResourceClass() {
		// Registers four keys: player and source_game as nested objects built as Player and
		// SourceGame, content as a string, and created through DateProperty as a Date.
		PropertyClass pc = new PropertyClass(Activities.class, CLASS_NAME) {

			@Override
			public Property factory() {
				return new Activities();
			}

		};

		// For nested properties the class passed to NestedProperty decides what object is built,
		// and the map key is the only place the JSON name appears.
		pc.properties.put(PLAYER, new NestedProperty(Player.class) {

			@Override
			public Property get(Property resource) {
				return ((Activities) resource).player;
			}

			@Override
			public void set(Property resource, Property player) {
				((Activities) resource).player = (Player) player;
			}
			
		});

		pc.properties.put(CONTENT, new StringProperty(CONTENT) {

			@Override
			public String get(Property resource) {
				return ((Activities) resource).content;
			}

			@Override
			public void set(Property resource, String content) {
				((Activities) resource).content = content;
			}

		});

		pc.properties.put(SOURCE_GAME, new NestedProperty(SourceGame.class) {

			@Override
			public Property get(Property resource) {
				return ((Activities) resource).sourceGame;
			}

			@Override
			public void set(Property resource, Property sourceGame) {
				((Activities) resource).sourceGame = (SourceGame) sourceGame;
			}
			
		});

		pc.properties.put(CREATED, new DateProperty(CREATED) {

			@Override
			public Date get(Property resource) {
				return ((Activities) resource).created;
			}

			@Override
			public void set(Property resource, Date created) {
				((Activities) resource).created = created;
			}

		});
		return pc;
	}
}
