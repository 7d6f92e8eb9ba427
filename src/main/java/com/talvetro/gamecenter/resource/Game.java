/*
 * Describes a catalogue game, plus the server calls that list games page by page, list
 * recommendations and open a single game. The list calls return a CursorGames page of games with
 * paging cursors; openGame returns one Game, and every request hands its result or error to an
 * optional callback. The two registry builders bind keys to fields so the property layer can
 * create and fill these objects. Two helpers derive icon URLs from icon_url.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Game extends Property {

	private static final long		serialVersionUID	= 9177128878358874995L;

	/**
	 * One page of games, plus the cursors that listMore sends back to fetch the neighbouring
	 * pages.
	 */
	public static final class CursorGames extends Property {

		private static final long		serialVersionUID	= 6230536215758541203L;

		private static final String		NEXT_CURSOR			= "next_cursor";
		private static final String		PREV_CURSOR			= "prev_cursor";

		public static final String		CLASS_NAME			= "CursorGames";
		public static final String		GAMES				= "games";

		/**
		 * Both cursors start at -1 and keep that value when the response sets no cursor.
		 */
		public int						nextCursor			= -1;
		public int						prevCursor			= -1;
		public List<Game>				games;

		/**
		 * Registers "games" as an ArrayProperty with element type Game, and both cursors as ints.
		 * The setter stores the incoming list through an unchecked cast, so its elements are not
		 * checked to be Game objects.
		 */
		public static final PropertyClass getResourceClass() {
			PropertyClass pc = new PropertyClass(CursorGames.class, CLASS_NAME) {
				@Override
				public Property factory() {
					return new CursorGames();
				}
			};
			HashMap<String, AbstractProperty> map = pc.properties;
			map.put(GAMES, new ArrayProperty(Game.class) {
				@SuppressWarnings("unchecked")
				@Override
				public List<? extends Property> get(Property property) {
					return ((CursorGames) property).games;
				}

				@SuppressWarnings("unchecked")
				@Override
				public void set(Property property, List<?> values) {
					((CursorGames) property).games = (List<Game>) values;
				}
			});

			map.put(NEXT_CURSOR, new IntProperty(NEXT_CURSOR) {
				@Override
				public int get(Property property) {
					return ((CursorGames) property).nextCursor;
				}

				@Override
				public void set(Property property, int value) {
					((CursorGames) property).nextCursor = value;
				}
			});

			map.put(PREV_CURSOR, new IntProperty(PREV_CURSOR) {
				@Override
				public int get(Property property) {
					return ((CursorGames) property).prevCursor;
				}

				@Override
				public void set(Property property, int value) {
					((CursorGames) property).prevCursor = value;
				}
			});
			return pc;
		}
	}

	/**
	 * Keys under which the property registry looks up each field. Changing one changes which key
	 * fills that field.
	 */
	private static final String	ID						= "id";
	private static final String	NAME					= "name";
	private static final String	ABBREVIATED_NAME		= "abbreviated_name";
	private static final String	DESCRIPTION				= "description";
	private static final String	ICON_URL				= "icon_url";
	private static final String	RELEASE_DATE			= "release_date";
	private static final String	BUNDLE_ID				= "bundle_id";

	public static final String	CLASS_NAME				= "Game";

	private static final String	PLAYED					= "played";
	private static final String	GAINED					= "gained";
	private static final String	BRAND					= "brand";
	private static final String	PICTURE					= "picture";
	private static final String	TOTAL_ACTIVE_CHALLENGES	= "total_active_challenges";

	public String				id;
	public String				name;
	public String				abbreviated_name;
	public String				description;
	public String				icon_url;
	public Date					release_date;
	public String				bundle_id;

	public boolean				played;
	public int					gained;
	public String 				brand;
	public String				picture;
	public int					totalActiveChallenges;

	/**
	 * Returns null for a null game or a null icon_url. Otherwise String.replace swaps every
	 * occurrence of "games" for "corners", so ".../games/a.png" becomes ".../corners/a.png".
	 */
	public static final String	getLargeIconUrl(Game game) {
		String url = null;
		if (game != null && game.icon_url != null) {
			url = game.icon_url.replace("games", "corners");
		}
		return url;
	}

	/**
	 * Applies the same replacement, then inserts "-58-58" before the last dot, so
	 * ".../games/a.png" becomes ".../corners/a-58-58.png". Returns null under the same conditions
	 * as getLargeIconUrl.
	 */
	public static final String getSmallIconUrl(Game game) {
		String url = null;
		if (game != null && game.icon_url != null) {
			url = game.icon_url.replace("games", "corners");
			// lastIndexOf finds the final dot anywhere in the string. When there is no dot (-1),
			// the replaced URL is returned without the size suffix.
			int index = url.lastIndexOf(".");
			if (-1 != index) {
				url = url.substring(0, index) + "-58-58" + url.substring(index);
			}
		}
		return url;
	}
	
	public interface ListCallback extends RequestCallback {
		public void onSuccess(CursorGames cursorGames);

	}

	public interface OpenGameCallback extends RequestCallback {
		public void onSuccess(Game game);
	}

	/**
	 * Asks for the first page by passing a null parameter map.
	 */
	public static void listMore(final ListCallback cb) {
		listMore(null, cb);
	}

	/**
	 * Throws IllegalArgumentException if both cursors are given. When both are null, the request
	 * carries an empty map rather than null, unlike listMore(cb).
	 */
	public static void listMore(final ListCallback cb, final String nextCursor, final String prevCursor) {
		if (nextCursor != null && prevCursor != null) {
			throw new IllegalArgumentException("one of nextCursor and prevCursor should be null");
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		if (nextCursor != null) {
			params.put("next_cursor", nextCursor);
		}
		if (prevCursor != null) {
			params.put("prev_cursor", prevCursor);
		}
		listMore(params, cb);
	}

	/**
	 * Shared by both public overloads; params is sent as given, either null or a map with at most
	 * one cursor.
	 */
	private static void listMore(final HashMap<String, String> params, final ListCallback cb) {
		new JsonRequest() {
			@Override
			public String getPath() {
				return "games/more";
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_GAMES_MORE;
			}

			@Override
			public void onSuccess(Object obj) {
				// A null parsed page calls neither onSuccess nor onFail, so the caller hears
				// nothing in that case.
				if (null != obj && null != cb) {
					cb.onSuccess((CursorGames) obj);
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
	 * Sends no parameters and uses the same parser type as listMore, so the response is read as a
	 * CursorGames page. As there, a null result produces no callback.
	 */
	public static void listRecommend(final ListCallback cb) {
		new JsonRequest() {

			@Override
			public String getPath() {
				return "games/recommend";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_GAMES_MORE;
			}

			@Override
			public void onSuccess(Object obj) {
				if (null != obj && null != cb) {
					cb.onSuccess((CursorGames) obj);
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
	 * Sends game_id and casts the parsed result to Game. Unlike the list calls, a null result
	 * still reaches onSuccess as null.
	 */
	public static void openGame(final String gameId, final OpenGameCallback cb) {
		new JsonRequest() {

			@Override
			public String getPath() {
				return "games/show";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("game_id", gameId);
				return params;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_GAMES_SHOW;
			}

			@Override
			public void onSuccess(Object obj) {
				Game game = (Game) obj;
				if (null != cb) {
					cb.onSuccess(game);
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
	 * Binds twelve keys to the fields above, each with its own typed accessor. release_date goes
	 * through DateProperty, and the other fields through String, Boolean or Int properties that
	 * match their Java types.
	 */
	public static final PropertyClass getPropertyClass() {
		final PropertyClass pc = new PropertyClass(Game.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Game();
			}
		};
		HashMap<String, AbstractProperty> map = pc.properties;
		map.put(ID, new StringProperty(ID) {

			@Override
			public String get(Property property) {
				return ((Game) property).id;
			}

			@Override
			public void set(Property property, String value) {
				((Game) property).id = value;
			}
		});
		map.put(NAME, new StringProperty(NAME) {
			@Override
			public String get(Property property) {
				return ((Game) property).name;
			}

			@Override
			public void set(Property property, String value) {
				((Game) property).name = value;
			}
		});

		map.put(ABBREVIATED_NAME, new StringProperty(ABBREVIATED_NAME) {
			@Override
			public String get(Property property) {
				return ((Game) property).abbreviated_name;
			}

			@Override
			public void set(Property property, String value) {
				((Game) property).abbreviated_name = value;
			}
		});

		map.put(DESCRIPTION, new StringProperty(DESCRIPTION) {
			@Override
			public String get(Property property) {
				return ((Game) property).description;
			}

			@Override
			public void set(Property property, String value) {
				((Game) property).description = value;
			}
		});

		map.put(ICON_URL, new StringProperty(ICON_URL) {
			@Override
			public String get(Property property) {
				return ((Game) property).icon_url;
			}

			@Override
			public void set(Property property, String value) {
				((Game) property).icon_url = value;
			}
		});

		map.put(RELEASE_DATE, new DateProperty(RELEASE_DATE) {
			@Override
			public Date get(Property property) {
				return ((Game) property).release_date;
			}

			@Override
			public void set(Property property, Date value) {
				((Game) property).release_date = value;
			}
		});

		map.put(BUNDLE_ID, new StringProperty(BUNDLE_ID) {
			@Override
			public String get(Property property) {
				return ((Game) property).bundle_id;
			}

			@Override
			public void set(Property property, String value) {
				((Game) property).bundle_id = value;
			}
		});
		map.put(PLAYED, new BooleanProperty(PLAYED) {
			@Override
			public boolean get(Property property) {
				return ((Game) property).played;
			}

			@Override
			public void set(Property property, boolean value) {
				((Game) property).played = value;
			}
		});

		map.put(GAINED, new IntProperty(GAINED) {
			@Override
			public int get(Property property) {
				return ((Game) property).gained;
			}

			@Override
			public void set(Property property, int value) {
				((Game) property).gained = value;
			}
		});

		map.put(BRAND, new StringProperty(BRAND) {
			@Override
			public String get(Property property) {
				return ((Game) property).brand;
			}

			@Override
			public void set(Property property, String value) {
				((Game) property).brand = value;
			}
		});
		
		map.put(PICTURE, new StringProperty(PICTURE){
			@Override
			public String get(Property property) {return ((Game) property).picture;}
			@Override
			public void set(Property property, String value) {((Game) property).picture = value;}
		});
		
		map.put(TOTAL_ACTIVE_CHALLENGES, new IntProperty(TOTAL_ACTIVE_CHALLENGES){
			@Override
			public int get(Property property) {return ((Game) property).totalActiveChallenges;}
			@Override
			public void set(Property property, int value) {((Game) property).totalActiveChallenges = value;}
		});

		return pc;
	}

	/**
	 * Copies all twelve fields one by one. release_date is copied as a reference, so both games
	 * share the same Date object afterwards. A field added to Game must also be copied here, or it
	 * keeps its old value after a copy.
	 */
	public final void copyGame(Game game) {
		if (game == null) {
			throw new NullPointerException("can not copy a null game");
		}
		id = game.id;
		name = game.name;
		abbreviated_name = game.abbreviated_name;
		description = game.description;
		icon_url = game.icon_url;
		release_date = game.release_date;
		bundle_id = game.bundle_id;
		played = game.played;
		gained = game.gained;
		brand = game.brand;
		picture = game.picture;
		totalActiveChallenges = game.totalActiveChallenges;
	}

}
