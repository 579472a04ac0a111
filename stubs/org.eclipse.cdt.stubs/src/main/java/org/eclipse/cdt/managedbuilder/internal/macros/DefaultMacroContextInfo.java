// Stand-in for CDT's org.eclipse.cdt.managedbuilder.internal.macros.DefaultMacroContextInfo: a build macro
// context given by its type and the object it is about.
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo;

/**
 * A build macro context: its type (3 is a build configuration) and the object it is about, such as the
 * configuration.
 */
public class DefaultMacroContextInfo implements IVariableContextInfo
{
    private final Object contextData;

    public DefaultMacroContextInfo(int contextType, Object contextData)
    {
        this.contextData = contextData;
    }

    public Object getContextData()
    {
        return contextData;
    }
}
