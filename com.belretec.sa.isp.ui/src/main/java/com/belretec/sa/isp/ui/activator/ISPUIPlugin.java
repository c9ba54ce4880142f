/*
 * Activator of the wizard bundle. start and stop publish and clear the instance that getDefault
 * returns. The image registry is an SAImageRegistry that fills itself through its own initialize.
 * Images are looked up by key, and logError writes an error status under the bundle id.
 */
package com.belretec.sa.isp.ui.activator;

import com.belretec.ui.jface.AbstractImageDescriptor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the include search path wizard.
 */
public class ISPUIPlugin extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "com.belretec.sa.isp.ui"; //$NON-NLS-1$

    private static ISPUIPlugin fgPlugin;

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        fgPlugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        fgPlugin = null;
        super.stop(context);
    }

    public static ISPUIPlugin getDefault()
    {
        return fgPlugin;
    }

    @Override
    protected ImageRegistry createImageRegistry()
    {
        // AbstractUIPlugin calls this on the first getImageRegistry, so every registry this
        // plug-in sees is an SAImageRegistry.
        return new SAImageRegistry(this);
    }

    /**
     * The cast holds only because createImageRegistry above returns an SAImageRegistry.
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry registry)
    {
        ((SAImageRegistry) registry).initialize();
    }

    public Image getImage(String key)
    {
        return getImageRegistry().get(key);
    }

    /**
     * Returns the image of the descriptor, created once for its key.
     */
    public Image getSharedImage(AbstractImageDescriptor descriptor)
    {
        ImageRegistry registry = getImageRegistry();
        Image image = registry.get(descriptor.getKey());
        // The descriptor is registered only on the first request for its key. The registry then
        // creates the image from it, and later calls return that same image.
        if (image == null)
        {
            registry.put(descriptor.getKey(), descriptor);
            image = registry.get(descriptor.getKey());
        }
        return image;
    }

    public void logError(String message, Throwable t)
    {
        getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
    }
}
