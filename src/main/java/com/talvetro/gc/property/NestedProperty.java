/*
 * Describes a field holding one nested Property object; it keeps the nested type and leaves get
 * and set to subclasses.
 */
package com.talvetro.gc.property;

public abstract class NestedProperty extends AbstractProperty
{
    private Class<? extends Property> mType;

    public NestedProperty(Class<? extends Property> type)
    {
        mType = type;
    }

    public Class<? extends Property> getType()
    {
        return mType;
    }

    public abstract Property get(Property self);
    public abstract void set(Property self, Property value);
}
