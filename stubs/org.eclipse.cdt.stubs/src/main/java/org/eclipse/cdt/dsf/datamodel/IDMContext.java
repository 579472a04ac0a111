/*
 * Stand-in for CDT's DSF data model context (org.eclipse.cdt.dsf.datamodel.IDMContext): an element of a
 * session's data model, with its parents; adapters come from its session.
 */
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.core.runtime.IAdaptable;

public interface IDMContext extends IAdaptable
{
    String getSessionId();

    IDMContext[] getParents();
}
