/*
 * Empty base type shared by the primitive, list and nested field descriptors.
 */
package com.talvetro.gc.property;

public abstract class AbstractProperty
{
}
