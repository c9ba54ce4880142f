/*
 * Abstract image descriptor base that hands every subclass the plugin's shared image registry at
 * construction.
 */
package com.belretec.sa.isp.ui.activator;

import com.belretec.ui.jface.AbstractImageDescriptor;

public abstract class SAImageDescriptor extends AbstractImageDescriptor
{
    protected static final String KEY_FolderImageDescriptor = "_f";

    public SAImageDescriptor()
    {
        super(ISPUIPlugin.getDefault().getImageRegistry());
    }
}
