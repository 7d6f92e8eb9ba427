/*
 * Holds the ShowHiledou settings received under the key HILEDOU_DOWNLOAD. getResourceClass tells
 * the generic property code how to create a UiChecker and how to reach that nested object.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.HashMap;

public class UiChecker extends Property {

	private static final long serialVersionUID = -9154902472072478460L;
	
	public ShowHiledou showHiledou;
	
	public static PropertyClass getResourceClass() {
		
		PropertyClass propertyClass = new PropertyClass(UiChecker.class, "UiChecker"){

			@Override
			public Property factory() {
				
				return new UiChecker(); 
			}
		};
		HashMap<String, AbstractProperty> properties = propertyClass.properties;
		
		
		// NestedProperty is given ShowHiledou.class; set casts the incoming value to ShowHiledou
		// before storing it.
		properties.put("HILEDOU_DOWNLOAD", new NestedProperty(ShowHiledou.class) {

			@Override
			public Property get(Property p) {
				return ((UiChecker)p).showHiledou;
			}

			@Override
			public void set(Property p, Property value) {
				((UiChecker)p).showHiledou = (ShowHiledou)value;
			}
		});
		
		return propertyClass;
	}

        
}
