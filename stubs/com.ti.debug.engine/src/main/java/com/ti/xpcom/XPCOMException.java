/*
 * Stand-in for the debug engine's component-bridge exception (com.ti.xpcom.XPCOMException): what an engine
 * call throws when the target can't do what is asked.
 */
package com.ti.xpcom;

public class XPCOMException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public XPCOMException(String message)
    {
        super(message);
    }
}
