/*
 * Holds one error detail string. getPropertyClass exposes it through a PropertyClass whose factory
 * makes empty instances and whose only accessor maps the key err_detail to the field errorDetail.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

public class ServerError extends Property {

    private static final long serialVersionUID = 3409505753571442292L;

    public static final String CLASS_NAME = "ServerError";

    private static final String ERROR_DETAIL = "err_detail";

    public String errorDetail;

    public static PropertyClass getPropertyClass() {
        PropertyClass pc = new PropertyClass(ServerError.class, CLASS_NAME) {

            @Override
            public Property factory() {
                return new ServerError();
            }
        };
        HashMap<String, AbstractProperty> pp = pc.properties;
        // The accessor casts its target to ServerError, so passing another Property type throws
        // ClassCastException. A null detail is stored as it is.
        pp.put(ERROR_DETAIL, new StringProperty(ERROR_DETAIL) {

            @Override
            public String get(Property target) {
                return ((ServerError) target).errorDetail;
            }

            @Override
            public void set(Property target, String v) {
                ((ServerError) target).errorDetail = v;
            }
        });
        return pc;
    }
}
