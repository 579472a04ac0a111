package com.ti.ccstudio.system.setup;

/**
 * A target configuration that can't be read as one.
 */
public class HardwareDbException extends Exception
{
    private static final long serialVersionUID = 1L;

    public HardwareDbException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
