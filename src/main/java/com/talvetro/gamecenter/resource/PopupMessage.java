/*
 * Holds one popup message and fetches new ones from the server. getResourceClass builds a
 * PropertyClass with a factory for empty instances and a map that ties ten keys to field
 * accessors, each of which casts its target to PopupMessage. sync sends an update request with a
 * count and hands the resulting list, or the failure text, to a callback.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.UpdateRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class PopupMessage extends Property {

	public static final String CLASS_NAME = "PopupMessage";

	private static final long serialVersionUID = 8422654717792698159L;

	/**
	 * These are the values meant for type, but the int setter below stores any int, so nothing
	 * limits type to these three.
	 */
	public static final int TYPE_FRIEND = 0x1;
	public static final int TYPE_CHALLENGE = 0x2;
	public static final int TYPE_PAYMENT = 0x3;

	private static final String ID = "id";
	private static final String PLAYER = "player";
	private static final String GAME = "game";
	private static final String TYPE = "type";
	private static final String CONTENT = "content";
	private static final String LINK = "link";
	private static final String PRIORITY = "priority";
	private static final String ICON = "icon";
	/**
	 * The field is registered under "active", which differs from its name isActive; the map key is
	 * what a lookup must use.
	 */
	private static final String ACTIVE = "active";
	private static final String CREATED = "created";

	public String id;
	public Player player;
	public Game game;
	public int type;
	public String content;
	public String link;

	public int priority;
	public String icon;
	public boolean isActive;
	public Date created;

	public static final PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(PopupMessage.class, CLASS_NAME) {

			@Override
			public Property factory() {
				return new PopupMessage();
			}
		};
		// The map belongs to pc and is filled in place by each put. Putting the same key twice
		// would keep only the later accessor.
		HashMap<String, AbstractProperty> pp = pc.properties;

		pp.put(ID, new StringProperty(ID) {

			@Override
			public String get(Property target) {
				return ((PopupMessage) target).id;
			}

			@Override
			public void set(Property target, String v) {
				((PopupMessage) target).id = v;
			}

		});
		pp.put(PLAYER, new NestedProperty(Player.class) {

			@Override
			public Property get(Property target) {
				return ((PopupMessage) target).player;
			}

			@Override
			public void set(Property target, Property v) {
				((PopupMessage) target).player = (Player) v;
			}
		});
		pp.put(GAME, new NestedProperty(Game.class) {

			@Override
			public Property get(Property target) {
				return ((PopupMessage) target).game;
			}

			@Override
			public void set(Property target, Property v) {
				((PopupMessage) target).game = (Game) v;
			}
		});

		pp.put(TYPE, new IntProperty(TYPE) {

			@Override
			public int get(Property target) {
				return ((PopupMessage) target).type;
			}

			@Override
			public void set(Property target, int v) {
				((PopupMessage) target).type = v;
			}
		});

		pp.put(CONTENT, new StringProperty(CONTENT) {

			@Override
			public String get(Property target) {
				return ((PopupMessage) target).content;
			}

			@Override
			public void set(Property target, String v) {
				((PopupMessage) target).content = v;
			}
		});

		pp.put(LINK, new StringProperty(LINK) {

			@Override
			public String get(Property target) {
				return ((PopupMessage) target).link;
			}

			@Override
			public void set(Property target, String v) {
				((PopupMessage) target).link = v;
			}
		});
		pp.put(PRIORITY, new IntProperty(PRIORITY) {

			@Override
			public int get(Property target) {
				return ((PopupMessage) target).priority;
			}

			@Override
			public void set(Property target, int v) {
				((PopupMessage) target).priority = v;
			}
		});
		pp.put(ICON, new StringProperty(ICON) {

			@Override
			public String get(Property target) {
				return ((PopupMessage) target).icon;
			}

			@Override
			public void set(Property target, String v) {
				((PopupMessage) target).icon = v;
			}
		});
		pp.put(ACTIVE, new BooleanProperty(ACTIVE) {

			@Override
			public boolean get(Property target) {
				return ((PopupMessage) target).isActive;
			}

			@Override
			public void set(Property target, boolean v) {
				((PopupMessage) target).isActive = v;
			}
		});
		pp.put(CREATED, new DateProperty(CREATED) {

			@Override
			public Date get(Property target) {
				return ((PopupMessage) target).created;
			}

			@Override
			public void set(Property target, Date v) {
				((PopupMessage) target).created = v;
			}
		});

		return pc;
	}

	/**
	 * Extends RequestCallback, whose onFail receives the error text; onNewMessages gets the parsed
	 * list on success.
	 */
	public interface SyncCallback extends RequestCallback {
		void onNewMessages(List<PopupMessage> list);
	}

	/**
	 * Sends the request at once. The callback may be null, in which case both the result and any
	 * failure are dropped. num is sent as its decimal text, so 20 becomes "20".
	 */
	public static final void sync(final int num, final SyncCallback cb) {
		// The map is built once and captured as final, so getData returns the same map on every
		// call.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("num", num + "");
		new UpdateRequest() {

			@Override
			public int getParserType() {
				// The reply must be a List of PopupMessage. A non-list fails the cast in
				// onSuccess, while a list with wrong elements fails only when the callback reads
				// them.
				return ParserFactory.TYPE_POPUPMESSAGES;
			}

			@Override
			public String getPath() {
				return "popupmessages/sync";
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public void onSuccess(Object ret) {
				// Both paths check for a null callback, so sync can be started without a listener.
				if (cb == null)
					return;

				cb.onNewMessages((List<PopupMessage>) ret);
			}

			@Override
			public void onFail(String err) {
				if (cb == null)
					return;

				cb.onFail(err);
			}
		}.makeRequest();
	}
}
