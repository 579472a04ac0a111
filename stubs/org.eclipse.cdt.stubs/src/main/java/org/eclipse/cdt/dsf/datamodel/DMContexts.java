/*
 * Stand-in for CDT's DSF context utilities (org.eclipse.cdt.dsf.datamodel.DMContexts).
 */
package org.eclipse.cdt.dsf.datamodel;

public class DMContexts
{
    /**
     * Returns the context itself or its nearest ancestor (through the parents, breadth first) of the given
     * type, or null.
     */
    public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> ancestorType)
    {
        if (ctx == null)
        {
            return null;
        }
        if (ancestorType.isInstance(ctx))
        {
            return ancestorType.cast(ctx);
        }
        for (IDMContext parent : ctx.getParents())
        {
            if (ancestorType.isInstance(parent))
            {
                return ancestorType.cast(parent);
            }
        }
        for (IDMContext parent : ctx.getParents())
        {
            V ancestor = getAncestorOfType(parent, ancestorType);
            if (ancestor != null)
            {
                return ancestor;
            }
        }
        return null;
    }
}
