/*
 * Stand-in for Eclipse's org.eclipse.core.resources: hands out the workspace
 * of the folder named by the system property osgi.instance.area (a path or a
 * file: URL), else of the current folder.
 */
package org.eclipse.core.resources;

import java.io.File;

public final class ResourcesPlugin {

	private static Workspace fgWorkspace;

	private ResourcesPlugin() {
	}

	public static synchronized IWorkspace getWorkspace() {
		String area= System.getProperty("osgi.instance.area", System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$
		File folder= new File(area.startsWith("file:") ? area.substring(5) : area).getAbsoluteFile(); //$NON-NLS-1$
		if (fgWorkspace == null || !fgWorkspace.getFolder().equals(folder)) {
			fgWorkspace= new Workspace(folder);
		}
		return fgWorkspace;
	}
}
