/*
 * Stand-in for the debug engine's target value (com.ti.debug.engine.IDspValue): a value of the target, such as
 * an address.
 */
package com.ti.debug.engine;

public interface IDspValue
{
    /** The kinds of value the stand-in creates. */
    enum Type
    {
        DATA64
    }

    /** The data types a typed memory load reads; the stand-in target reports none. */
    enum SupportedType
    {
    }

    /** @return the value as a 64-bit number */
    long toLongLong();
}
