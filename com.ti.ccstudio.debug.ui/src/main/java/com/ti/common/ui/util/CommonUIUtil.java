package com.ti.common.ui.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Layout and viewer helpers shared by the UIs.
 */
public final class CommonUIUtil
{
    private CommonUIUtil()
    {
    }

    /**
     * A label provider that shows the styled text and image of its delegate.
     */
    public static class StyledLabelProvider extends DelegatingStyledCellLabelProvider
    {
        /**
         * Gives an element's styled text ({@link #getStyledText}) and image ({@link #getImage}).
         */
        public abstract static class AStyledLabelProviderDelegate extends LabelProvider implements IStyledLabelProvider
        {
        }

        public StyledLabelProvider(AStyledLabelProviderDelegate delegate)
        {
            super(delegate);
        }
    }

    /**
     * @return the width of a button of the dialog button size, or wider when its text needs it
     */
    public static int computeWidthHint(Button button)
    {
        int width = new PixelConverter(button).convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        return Math.max(width, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
    }

    /**
     * Adds a small empty space to a composite with a grid layout, to separate groups of controls.
     */
    public static void createSpace(Composite parent)
    {
        new Label(parent, SWT.NONE).setLayoutData(new GridData(1, 4));
    }
}
