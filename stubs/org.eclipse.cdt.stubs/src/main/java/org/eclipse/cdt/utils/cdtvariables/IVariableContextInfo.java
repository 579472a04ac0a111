// Stand-in for CDT's org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo: the context build variables are
// resolved in.
package org.eclipse.cdt.utils.cdtvariables;

/**
 * The context that build variables are resolved in.
 */
public interface IVariableContextInfo
{
}
