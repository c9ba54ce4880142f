/*
 * Replacement for the maker's com.belretec.ui.jface library: an image registry that
 * registers the icons icons/<dir>/<name> of a plug-in under keys.
 */
package com.belretec.ui.jface;

import java.net.URL;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

public abstract class AbstractImageRegistry extends ImageRegistry {

	private final Plugin fPlugin;

	protected AbstractImageRegistry(Plugin plugin) {
		fPlugin= plugin;
	}

	public abstract void initialize();

	protected void localImage(String key, String dir, String name) {
		put(key, ImageDescriptor.createFromURL(icon(fPlugin.getClass(), dir, name)));
	}

	/**
	 * Registers the icon of another plug-in, from the first of its folders that holds it.
	 * All plug-ins share one class path here.
	 */
	protected void externalImage(String key, String plugin, String[] dirs, String name) {
		for (String dir : dirs) {
			URL url= icon(fPlugin.getClass(), dir, name);
			if (url != null) {
				put(key, ImageDescriptor.createFromURL(url));
				return;
			}
		}
	}

	private static URL icon(Class<?> plugin, String dir, String name) {
		return plugin.getResource("/icons/" + dir + '/' + name); //$NON-NLS-1$
	}
}
