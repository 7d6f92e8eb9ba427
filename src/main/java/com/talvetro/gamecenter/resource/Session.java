/*
 * Holds a session id string and registers it under the key session_id in a PropertyClass whose
 * factory creates empty Session objects.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

public class Session extends Property {

    private static final long serialVersionUID = 3803315285348199347L;

    /**
     * The field is public and unguarded, so any code may replace the id directly.
     */
    public String session_id;

    public static final PropertyClass getResourceClass() {
        PropertyClass pc = new PropertyClass(Session.class, "Session") {

            @Override
            public Property factory() {
                return new Session();
            }
        };
        HashMap<String, AbstractProperty> pp = pc.properties;
        // The key, the accessor name and the field are all session_id. The getter returns null
        // until a value has been set.
        pp.put("session_id", new StringProperty("session_id") {

            @Override
            public String get(Property target) {
                return ((Session) target).session_id;
            }

            @Override
            public void set(Property target, String v) {
                ((Session) target).session_id = v;
            }

        });

        return pc;
    }

}
