/*
 * Models the result of an update check: a version, a url, and flags for whether the build is the
 * latest and whether an update is forced. getResourceClass registers a factory and one accessor
 * per field, so generic property code can create an UpdateInfo and fill it by key.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

public class UpdateInfo  extends Property{
	
	private static final long serialVersionUID = 8850045893925549255L;
	public String version;
	public String url;
	public boolean isLatest;
	public boolean forceUpdateRequired;
	
	/**
	 * Each call builds a new PropertyClass with its own accessors.
	 */
	public static final PropertyClass getResourceClass() {
		PropertyClass propertyClass = new PropertyClass(UpdateInfo.class, "UpdateInfo") {

			@Override
			public Property factory() {
				return new UpdateInfo();
			}
		};
		HashMap<String,AbstractProperty> prop = propertyClass.properties;

		// version and url use keys equal to their field names.
		prop.put("version", new StringProperty("version") {
			
			@Override
			public void set(Property p, String v) {
				((UpdateInfo)p).version = v;
			}
			
			@Override
			public String get(Property p) {
				return ((UpdateInfo)p).version;
			}
		});
		
		prop.put("url", new StringProperty("url") {
			
			@Override
			public void set(Property p, String v) {
				((UpdateInfo)p).url = v;
			}
			
			@Override
			public String get(Property p) {
				return ((UpdateInfo)p).url;
			}
		});
		
		
		// The boolean keys differ from the field names: is_latest feeds isLatest and is_force
		// feeds forceUpdateRequired.
		prop.put("is_latest", new BooleanProperty("is_latest") {
			
			@Override
			public void set(Property p, boolean v) {
				((UpdateInfo)p).isLatest = v;
				
			}
			
			@Override
			public boolean get(Property p) {
				return ((UpdateInfo)p).isLatest;
			}
		});
		
		prop.put("is_force", new BooleanProperty("is_force") {
			
			@Override
			public void set(Property p, boolean v) {
				((UpdateInfo)p).forceUpdateRequired = v;
			}
			
			@Override
			public boolean get(Property p) {
				return ((UpdateInfo)p).forceUpdateRequired;
			}
		});
		
		return propertyClass;
	
	}
	
	
}
