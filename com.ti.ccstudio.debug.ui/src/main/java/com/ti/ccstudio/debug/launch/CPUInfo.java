package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A CPU of a target configuration.
 */
public class CPUInfo implements ICPUInfo
{
    private final String fullPath;
    private final String isa;

    CPUInfo(String fullPath, String isa)
    {
        this.fullPath = fullPath;
        this.isa = isa;
    }

    @Override
    public String getFullPath()
    {
        return fullPath;
    }

    /**
     * @return the CPU's instruction set, empty when the target configuration doesn't name it
     */
    public String getIsa()
    {
        return isa;
    }

    /**
     * @return the CPUs of a target configuration file, in its order
     */
    public static List<CPUInfo> read(String targetConfiguration) throws HardwareDbException, IOException
    {
        SystemSetupEditor editor = ApplicationService.getSystemSetupEditor(targetConfiguration);
        List<CPUInfo> cpus = new ArrayList<CPUInfo>();
        for (Object connection : editor.getChildren(editor.getRoot()))
        {
            for (Object device : editor.getChildren(connection))
            {
                for (Object cpu : editor.getChildren(device))
                {
                    cpus.add(new CPUInfo(connection + "/" + device + "/" + cpu, //$NON-NLS-1$ //$NON-NLS-2$
                            ((SystemSetupEditor.Component) cpu).getAttribute("isa"))); //$NON-NLS-1$
                }
            }
        }
        return cpus;
    }
}
