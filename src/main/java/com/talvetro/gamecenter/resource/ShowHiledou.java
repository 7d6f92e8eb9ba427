/*
 * Wraps a single boolean flag, show, and registers it under the key "show" with a factory that
 * creates empty instances.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.HashMap;

public class ShowHiledou extends Property {

	private static final long serialVersionUID = -2568623679052182560L;

	public boolean show;
	
	public static PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(ShowHiledou.class, "ShowHiledou") {
			
			@Override
			public Property factory() {
				return new ShowHiledou();
			}
		};
		HashMap<String, AbstractProperty> pp = pc.properties;
		// A new instance reads false here until it is set, since the field has no initializer.
		pp.put("show", new BooleanProperty("show") {
			
			@Override
			public boolean get(Property t) {
				return ((ShowHiledou) t).show;
			}
			
			@Override
			public void set(Property t, boolean v) {
				((ShowHiledou)t).show = v;
			}
		});
		return pc;
	}
}
