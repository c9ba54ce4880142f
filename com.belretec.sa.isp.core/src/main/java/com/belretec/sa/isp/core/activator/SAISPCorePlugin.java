/*
 * Activator of the core bundle. start publishes the running instance through a static field that
 * getDefault returns, and stop clears it. logError writes an error status under the bundle id to
 * the bundle log.
 */
package com.belretec.sa.isp.core.activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the include search path calculator.
 */
public class SAISPCorePlugin extends Plugin {

	public static final String PLUGIN_ID= "com.belretec.sa.isp.core"; //$NON-NLS-1$

	private static SAISPCorePlugin fgPlugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		fgPlugin= this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The field is cleared before super.stop, so getDefault returns null from the start of
		// shutdown onwards.
		fgPlugin= null;
		super.stop(context);
	}

	public static SAISPCorePlugin getDefault() {
		return fgPlugin;
	}

	public void logError(String message, Throwable t) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
	}
}
