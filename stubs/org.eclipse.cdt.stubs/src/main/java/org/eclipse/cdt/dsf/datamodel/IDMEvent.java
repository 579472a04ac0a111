/*
 * Stand-in for CDT's DSF data model event (org.eclipse.cdt.dsf.datamodel.IDMEvent): an event about a context.
 */
package org.eclipse.cdt.dsf.datamodel;

public interface IDMEvent<V extends IDMContext>
{
    V getDMContext();
}
