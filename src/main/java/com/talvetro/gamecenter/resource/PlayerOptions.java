/*
 * Groups a player, that player's options and the security settings into one Property.
 * getResourceClass describes it through a PropertyClass whose factory makes empty instances and
 * whose map holds one nested accessor per field. Each accessor casts the target to PlayerOptions
 * and reads or writes one field, so code that walks the map can fill or read an instance without
 * knowing its type.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.HashMap;

public class PlayerOptions extends Property {
	
	public final static String CLASS_NAME = "PlayerOptions";

	private static final long serialVersionUID = -8167477467491928639L;
	
	private final static String PLAYER = "player";
	private final static String OPTIONS = "options";

	public Player player;
	public Options options;
	public Security security;

	public static final PropertyClass getResourceClass(){
		PropertyClass pc = new PropertyClass(PlayerOptions.class, CLASS_NAME) {
			
			@Override
			public Property factory() {
				return new PlayerOptions();
			}
		};
		HashMap<String, AbstractProperty> pp = pc.properties;
		
		// Each nested accessor is given its field's class, and set casts the incoming value to
		// that class. A value of another Property type therefore throws ClassCastException, while
		// null simply clears the field.
		pp.put(PLAYER, new NestedProperty(Player.class) {
			
			@Override
			public Property get(Property target) {
				return ((PlayerOptions) target).player;
			}
			
			@Override
			public void set(Property target, Property value) {
				((PlayerOptions)target).player = (Player) value;
			}
		});

		pp.put(OPTIONS, new NestedProperty(
				Options.class) {

			@Override
			public Property get(Property target) {
				return ((PlayerOptions) target).options;
			}

			@Override
			public void set(Property target, Property value) {
				((PlayerOptions) target).options = (Options) value;
			}
		});
		// This key is a literal rather than a constant like the two above, but it still matches
		// the field name security.
		pp.put("security", new NestedProperty(Security.class) {
			
			@Override
			public Property get(Property target) {
				return ((PlayerOptions)target).security;
			}
			@Override
			public void set(Property target, Property value) {
				((PlayerOptions)target).security = (Security) value;
			}
		});
		
		return pc;
	}
}
