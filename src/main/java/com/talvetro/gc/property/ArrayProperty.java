/*
 * Describes a list-valued field of a Property object: it keeps the element type and leaves reading
 * and writing the list to subclasses.
 */
package com.talvetro.gc.property;

import java.util.List;

public abstract class ArrayProperty extends AbstractProperty {
    private Class<? extends Property> mElementType;

    public ArrayProperty(Class<? extends Property> elementType) {
        mElementType = elementType;
    }

    public Class<? extends Property> elementType()
    {
        return mElementType;
    }

    public abstract List<? extends Property> get(Property self);
    public abstract void set(Property self, List<?> value);
}
