/*
 * Holds one boolean flag of a channel resource and exposes it to the property layer by name.
 * getResourceClass builds the registry that creates blank instances and reads or writes the flag
 * under "show_login". copyChannel overwrites this instance's flag from another instance.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.HashMap;

public final class Channel extends Property {
	private static final long serialVersionUID = -3669348564707223072L;
	public static final String CLASS_NAME = "Channel";
	//resource property
	
	private static final String SHOW_LOGIN = "show_login";
	public boolean showLogin;//展示登录按钮



	/**
	 * Builds a new registry on each call. The accessors cast their argument to Channel, so passing
	 * them any other Property subclass throws ClassCastException.
	 */
	public static final PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Channel.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Channel();
			}
		};
		HashMap<String, AbstractProperty> map = pc.properties;
		map.put(SHOW_LOGIN, new BooleanProperty(SHOW_LOGIN){
			@Override
			public boolean get(Property property) {
				return ((Channel) property).showLogin;
			}
			@Override
			public void set(Property property, boolean value) {
				((Channel) property).showLogin = value;
			}
		});
		return pc;
	}
	public final void copyChannel(Channel channel){
		if(channel == null){
			throw new NullPointerException("The copy object is null");		
		}
		showLogin = channel.showLogin;
	}
}
