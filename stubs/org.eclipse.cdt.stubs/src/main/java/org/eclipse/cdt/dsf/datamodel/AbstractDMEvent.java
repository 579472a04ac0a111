/*
 * Stand-in for CDT's DSF base event (org.eclipse.cdt.dsf.datamodel.AbstractDMEvent).
 */
package org.eclipse.cdt.dsf.datamodel;

public abstract class AbstractDMEvent<V extends IDMContext> implements IDMEvent<V>
{
    private final V context;

    public AbstractDMEvent(V context)
    {
        this.context = context;
    }

    @Override
    public V getDMContext()
    {
        return context;
    }
}
