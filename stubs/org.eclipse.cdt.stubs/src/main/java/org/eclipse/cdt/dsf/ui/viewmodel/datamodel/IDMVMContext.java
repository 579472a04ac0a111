/*
 * Stand-in for CDT's DSF view model context (org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext): an
 * element of a debug view (or the debug context) that wraps a data model context.
 */
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.IAdaptable;

public interface IDMVMContext extends IAdaptable
{
    IDMContext getDMContext();
}
