/*
 * Models a friendship as a source and a target Related record, and wraps three server calls:
 * create and destroy by player id, and a lookup of the link between two ids. Each call builds a
 * one-off request whose success or failure goes to an optional callback. getPropertyClass lets the
 * property layer fill both ends as nested Related objects.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.HashMap;

public class Friendship extends Property {

	private static final long			serialVersionUID	= 7983706049032913211L;

	private static final String			SOURCE				= "source";
	private static final String			TARGET				= "target";

	public static final String			CLASS_NAME			= "Friendship";

	/**
	 * Set only through the property registry below, so a freshly built Friendship has both ends
	 * null.
	 */
	public Related						source;
	public Related						target;

	public interface CreateFriendshipCallback extends RequestCallback {
		public void onSuccess(final Player player);
	}

	public interface DestroyFriendshipCallback extends RequestCallback {
		public void onSuccess();
	}

	public interface GetFriendshipCallback extends RequestCallback {
		public void onSuccess(final Friendship friendship);
	}

	/**
	 * The parameter map is built once, at call time, and "isonface" is added only when isFriend is
	 * non-null. The parsed result is cast to Player, not Friendship, so the parser for
	 * TYPE_FRIENDSHIPS_CREATE must yield a Player.
	 */
	public static void createFriendship(final String playerId, final String isFriend,
			final CreateFriendshipCallback cb) {

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("player_id", playerId);
		if (isFriend != null) {
			params.put("isonface", isFriend);
		}
		new UpdateRequest() {

			@Override
			public String getPath() {
				return "friendships/create";
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_FRIENDSHIPS_CREATE;
			}

			@Override
			public void onSuccess(Object obj) {
				Player player = (Player) obj;
				if (null != cb) {
					cb.onSuccess(player);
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
	 * Uses parser type 0 with JSON parsing turned off, so the response is not turned into an
	 * object and onSuccess passes nothing on. The parameter map is rebuilt each time getData runs.
	 */
	public static void destoryFriendship(final String playerId, final DestroyFriendshipCallback cb) {
		new UpdateRequest() {

			@Override
			public String getPath() {
				return "friendships/destroy";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("player_id", playerId);
				return params;
			}

			@Override
			public int getParserType() {
				return 0;
			}

			@Override
			protected boolean parseJsonRequired() {
				return false;
			}

			@Override
			public void onSuccess(Object obj) {
				if (null != cb) {
					cb.onSuccess();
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
	 * Both ids go into the map even when they are null. A null parsed result still reaches the
	 * callback as a null Friendship.
	 */
	public static void getFriendship(final String source, final String target, final GetFriendshipCallback cb) {
		new JsonRequest() {

			@Override
			public String getPath() {
				return "friendships/show";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("source_id", source);
				params.put("target_id", target);
				return params;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_FRIENDSHIPS_SHOW;
			}

			@Override
			public void onSuccess(Object obj) {
				Friendship friendship = (Friendship) obj;
				if (null != cb) {
					cb.onSuccess(friendship);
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
	 * Both entries are NestedProperty of Related.class under the keys "source" and "target". Each
	 * setter casts the value to Related, so the parser must build Related objects for these keys.
	 */
	public static PropertyClass getPropertyClass() {
		final PropertyClass pc = new PropertyClass(Friendship.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Friendship();
			}
		};
		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(SOURCE, new NestedProperty(Related.class) {
			@Override
			public Property get(Property property) {
				return ((Friendship) property).source;
			}

			@Override
			public void set(Property property, Property value) {
				((Friendship) property).source = (Related) value;
			}
		});

		properties.put(TARGET, new NestedProperty(Related.class) {
			@Override
			public Property get(Property property) {
				return ((Friendship) property).target;
			}

			@Override
			public void set(Property property, Property value) {
				((Friendship) property).target = (Related) value;
			}
		});

		return pc;
	}

}
