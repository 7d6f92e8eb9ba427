/*
 * Holds the following and followed_by flags. getPropertyClass exposes them through a PropertyClass
 * with a factory for empty instances and one boolean accessor per key.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.HashMap;

public class Related  extends Property{

	private static final long serialVersionUID = -8639698243250411159L;

	public static final String CLASS_NAME = "Related";
	
	private static final String FOLLOWING = "following";

	private static final String FOLLOWED_BY = "followed_by";
	

	/**
	 * Both flags stay false on a fresh instance from the factory until they are set.
	 */
	public boolean following;

	public boolean followed_by;

	
	public static PropertyClass getPropertyClass() {
        PropertyClass pc = new PropertyClass(Related.class, CLASS_NAME) {

            @Override
            public Property factory() {
                return new Related();
            }

        };
        HashMap<String, AbstractProperty> pp = pc.properties;

        pp.put(FOLLOWING, new BooleanProperty(FOLLOWING) {
			
			@Override
			public boolean get(Property target) {
				return ((Related) target).following;
			}
			
			@Override
			public void set(Property target, boolean v) {
				((Related) target).following = v;
			}
		});
        
        // The key and the field share the name followed_by. Each accessor casts its target to
        // Related, so another type throws ClassCastException.
        pp.put(FOLLOWED_BY, new BooleanProperty(FOLLOWED_BY) {
			
			@Override
			public boolean get(Property target) {
				return ((Related) target).followed_by;
			}
			
			@Override
			public void set(Property target, boolean v) {
				((Related) target).followed_by = 	v;
			}
		});
        
       
        return pc;
    }
	
}
