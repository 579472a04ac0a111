package com.ti.ccstudio.debug.launch;

/**
 * Why a launch configuration can't be found or made.
 */
public class LaunchValidationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LaunchValidationException(String message)
    {
        super(message);
    }
}
