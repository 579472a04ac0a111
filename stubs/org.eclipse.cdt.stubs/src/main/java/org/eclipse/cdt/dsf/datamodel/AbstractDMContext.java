/*
 * Stand-in for CDT's DSF base context (org.eclipse.cdt.dsf.datamodel.AbstractDMContext): holds the session id
 * and the parents, and adapts through the adapters registered with the session, then the platform.
 */
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.PlatformObject;

public abstract class AbstractDMContext extends PlatformObject implements IDMContext
{
    private final String sessionId;
    private final IDMContext[] parents;

    public AbstractDMContext(String sessionId, IDMContext[] parents)
    {
        this.sessionId = sessionId;
        this.parents = parents;
    }

    @Override
    public String getSessionId()
    {
        return sessionId;
    }

    @Override
    public IDMContext[] getParents()
    {
        return parents;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        DsfSession session = DsfSession.getSession(sessionId);
        Object modelAdapter = session != null ? session.getModelAdapter(adapter) : null;
        return modelAdapter != null ? adapter.cast(modelAdapter) : super.getAdapter(adapter);
    }
}
