/*
 * Holds one registered type's metadata: its Java class, optional wire name, a factory for new
 * instances, and a map from field name to descriptor that starts out holding every field of its
 * registered ancestors.
 */
package com.talvetro.gc.property;

import java.util.HashMap;

public abstract class PropertyClass
{
    public Class<? extends Property> objectClass;
    public String className;
    public HashMap<String, AbstractProperty> properties;
    
    public abstract Property factory();
    
    public PropertyClass(Class<? extends Property> objectClass, String className)
    {
        super();
        this.objectClass = objectClass;
        this.className = className;
        properties = new HashMap<String, AbstractProperty>();
        
        mixinParentProperties(objectClass);
    }
    
    private void mixinParentProperties(Class<?> klass) {
        if (klass == Property.class) {
            return;
        }
        
        Class<?> parentClass = klass.getSuperclass();
        
        // Recursing before copying adds the farthest ancestor's fields first, so a nearer
        // ancestor's descriptor with the same name replaces it.
        mixinParentProperties(parentClass);
        
        PropertyClass parentPropertyClass = Property.getKlass(parentClass);
        for (String propertyName : parentPropertyClass.properties.keySet()) {
            properties.put(propertyName, parentPropertyClass.properties.get(propertyName));
        }
    }
}
