package com.ti.ccstudio.debug.ui.internal;

import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * A part that follows every debug session through a {@link CCSSessionListener}.
 */
public interface ICCSDsfSessionListener
{
    /**
     * Called for every session running when the listener starts, and for every session started later.
     */
    void connectToSession(DsfSession session);

    /**
     * Called for every session that ends, and for every running session when the listener stops.
     */
    void disconnectFromSession(DsfSession session);
}
