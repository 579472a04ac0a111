package com.ti.ccstudio.project.ui.internal;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

/**
 * Images of the project UI.
 */
public final class ProjectUIImages
{
    private ProjectUIImages()
    {
    }

    /**
     * @param overlayPath the plug-in path of an overlay image, drawn at the bottom left
     * @return the image with the overlay; the images are shared, don't dispose them
     */
    public static Image getImageWithOverlay(Image image, String overlayPath)
    {
        return JFaceResources.getResources().createImage(new DecorationOverlayIcon(image,
                CCSDebugUIPlugin.getImageDescriptor(overlayPath), IDecoration.BOTTOM_LEFT));
    }
}
