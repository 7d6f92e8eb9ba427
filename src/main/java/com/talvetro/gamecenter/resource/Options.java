/*
 * Holds a player's three settings: push messages, game center mail, and who may see the player's
 * status. getResourceClass describes them to the property framework under snake_case keys, each
 * backed by an accessor that reads or writes the public field directly. copyOptions overwrites all
 * three values from another instance.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.HashMap;

/**
 * {@link com.talvetro.gamecenter.resource.Player Player}用户对象的设置项。
 */
public final class Options extends Property {

	private static final long serialVersionUID = -3669348564707223072L;
	
	public static final String CLASS_NAME = "Options";
	
	/**
	 * These strings are the keys of the property map; a lookup by any other spelling finds no
	 * accessor.
	 */
	private static final String ALLOW_PUSH_MESSAGES = "allow_push_messages";
	private static final String ALLOW_RECEIVE_MAIL = "allow_receive_mail";
	private static final String STATUS_VISIBLE = "status_visible";
	
	/** {@link #statusVisible}允许所有人查看用户。*/
	public static final int VISIBLE_TO_ALL = 0;
	/** {@link #statusVisible}仅允许朋友查看用户。*/
	public static final int VISIBLE_TO_FRIENDS = 1;
	/** {@link #statusVisible}禁止任何人查看用户。*/
	public static final int VISIBLE_TO_NONE = 2;
	
	/**
	 * 接收推送的消息
	 */
	public boolean allowPushMessages;
	
	/**
	 * 接收游戏中心的邮件消息
	 */
	public boolean allowReceiveMail;
	
	/**
	 * 可供查看的好友范围，它的值必须为{@link #VISIBLE_TO_ALL},{@link #VISIBLE_TO_FRIENDS}或{@link #VISIBLE_TO_NONE}。
	 */
	public int statusVisible = VISIBLE_TO_ALL;
	
	/**
	 * Each call builds a new PropertyClass whose factory returns Options with statusVisible at
	 * VISIBLE_TO_ALL and both booleans false until set through the accessors.
	 */
	public static final PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Options.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Options();
			}
		};
		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(ALLOW_PUSH_MESSAGES, new BooleanProperty(ALLOW_PUSH_MESSAGES) {

			@Override
			public boolean get(Property object) {
				return ((Options)object).allowPushMessages;
			}

			@Override
			public void set(Property object, boolean value) {
				((Options)object).allowPushMessages = value;
			}
			
		});
		properties.put(ALLOW_RECEIVE_MAIL, new BooleanProperty(ALLOW_RECEIVE_MAIL) {

			@Override
			public boolean get(Property object) {
				return ((Options)object).allowReceiveMail;
			}

			@Override
			public void set(Property object, boolean value) {
				((Options)object).allowReceiveMail = value;
				
			}
			
		});
		// The setter stores whatever int it is given, so the range named on statusVisible is kept
		// only by callers.
		properties.put(STATUS_VISIBLE, new IntProperty(STATUS_VISIBLE) {

			@Override
			public int get(Property object) {
				return ((Options)object).statusVisible;
			}

			@Override
			public void set(Property object, int value) {
				((Options)object).statusVisible = value;
				
			}
			
		});
		return pc;
	}
	
	/**
	 * Copies field by field into this instance, so both objects stay separate afterwards; a null
	 * argument throws NullPointerException before any field changes.
	 */
	public final void copyOptions(final Options other) {
		if (other == null) {
			throw new NullPointerException("The copy object is null");
		} else {
			this.allowPushMessages = other.allowPushMessages;
			this.allowReceiveMail = other.allowReceiveMail;
			this.statusVisible = other.statusVisible;
		}
	}
}
