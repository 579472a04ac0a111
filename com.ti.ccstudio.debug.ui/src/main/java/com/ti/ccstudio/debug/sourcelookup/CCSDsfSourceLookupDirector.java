package com.ti.ccstudio.debug.sourcelookup;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IStackFrame;

/**
 * The source lookup of a launch: finds a source file of a loaded program where it was compiled, else in the
 * folders of the source lookup path of the launch's project, then in the folders picked for the thread that
 * loaded the program.
 */
public class CCSDsfSourceLookupDirector implements ISourceLocator
{
    private final ILaunch launch;

    /** Thread ids mapped to the folders picked for them, each as { compiled directory, folder }. */
    private final Map<String, List<IPath[]>> containers = new ConcurrentHashMap<String, List<IPath[]>>();

    public CCSDsfSourceLookupDirector(ILaunch launch)
    {
        this.launch = launch;
    }

    /**
     * The sessions have no stack frames of the platform's debug model: nothing is found for them.
     */
    @Override
    public Object getSourceElement(IStackFrame stackFrame)
    {
        return null;
    }

    /**
     * In a folder, a file is looked for at its path relative to the compiled directory the folder stands for
     * (or its own relative path), then by its name.
     *
     * @return the file found; else the file where it was compiled, which does not exist; null when the info
     *         names no file
     */
    public Object getSourceElement(SymbolSourceFileInfo ctx)
    {
        if (ctx.getCompiledFile() == null)
        {
            return null;
        }
        IPath path = getCompiledPath(ctx);
        if (path.isAbsolute() && path.toFile().isFile())
        {
            return path.toFile();
        }
        List<IPath[]> folders = new ArrayList<IPath[]>();
        for (IPath folder : getProjectSourceLookupPath())
        {
            folders.add(new IPath[] { null, folder });
        }
        folders.addAll(containers.getOrDefault(ctx.getThreadId(), new ArrayList<IPath[]>()));
        for (IPath[] folder : folders)
        {
            IPath relative = !path.isAbsolute() ? path
                    : folder[0] != null && folder[0].isPrefixOf(path) ? path.makeRelativeTo(folder[0]) : null;
            for (IPath candidate : new IPath[] { relative, new Path(path.lastSegment()) })
            {
                if (candidate != null && folder[1].append(candidate).toFile().isFile())
                {
                    return folder[1].append(candidate).toFile();
                }
            }
        }
        return path.toFile();
    }

    /**
     * Adds a folder to search for the thread's source files from now on; it stands for the directory that
     * ctx's file was compiled in.
     */
    public void addRelativeSourceContainer(SymbolSourceFileInfo ctx, String threadId, String folder)
    {
        containers.computeIfAbsent(threadId, id -> new CopyOnWriteArrayList<IPath[]>())
                .add(new IPath[] { getCompiledPath(ctx).removeLastSegments(1), new Path(folder) });
    }

    private static IPath getCompiledPath(SymbolSourceFileInfo ctx)
    {
        IPath file = new Path(ctx.getCompiledFile());
        return file.isAbsolute() || ctx.getCompiledDir() == null ? file : new Path(ctx.getCompiledDir()).append(file);
    }

    /**
     * @return the folders of the source lookup path of the launch's project, macros expanded, relative ones
     *         taken from the project's location
     */
    private List<IPath> getProjectSourceLookupPath()
    {
        List<IPath> folders = new ArrayList<IPath>();
        try
        {
            IProject project = CCSLaunchConfig.findProject(
                    launch.getLaunchConfiguration().getAttribute(CCSLaunchConfig.ATTR_PROJECT, (String) null));
            if (project != null && project.getLocation() != null)
            {
                for (IPath folder : CCSProjectSettings.INSTANCE.getSourceLookupPath(project, true))
                {
                    folders.add(folder.isAbsolute() ? folder : project.getLocation().append(folder));
                }
            }
        }
        catch (CoreException e)
        {
            CCSDebugPlugin.log(e.getStatus());
        }
        return folders;
    }
}
