package com.ti.ccstudio.debug.memoryserver;

import java.math.BigInteger;

/**
 * Target addresses as numbers.
 */
public class AddressUtil
{
    /**
     * @return the 64 bits of the value read as an unsigned number
     */
    public static BigInteger createBigInteger(long value)
    {
        return new BigInteger(Long.toUnsignedString(value));
    }
}
