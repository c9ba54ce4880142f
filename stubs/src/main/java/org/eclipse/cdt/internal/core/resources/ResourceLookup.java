/*
 * Stand-in for CDT's ResourceLookup: finds the workspace files whose path ends
 * with a relative path, by walking the projects and their linked folders.
 */
package org.eclipse.cdt.internal.core.resources;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public final class ResourceLookup {

	private ResourceLookup() {
	}

	/**
	 * Any file whose trailing path segments match is returned, whatever its extension, unlike CDT,
	 * whose lookup covers only sources and headers.
	 */
	public static IFile[] findFilesByName(IPath relativeLocation, IProject[] projects, boolean ignoreCase) {
		List<IFile> result= new ArrayList<IFile>();
		String[] suffix= relativeLocation.segments();
		for (IProject project : projects) {
			collect(project, new ArrayList<String>(), suffix, ignoreCase, result);
		}
		return result.toArray(new IFile[result.size()]);
	}

	private static void collect(IContainer container, List<String> path, String[] suffix, boolean ignoreCase,
			List<IFile> result) {
		for (IResource member : container.members()) {
			path.add(member.getName());
			if (member instanceof IContainer) {
				collect((IContainer) member, path, suffix, ignoreCase, result);
			} else if (member instanceof IFile && endsWith(path, suffix, ignoreCase)) {
				result.add((IFile) member);
			}
			path.remove(path.size() - 1);
		}
	}

	private static boolean endsWith(List<String> path, String[] suffix, boolean ignoreCase) {
		int offset= path.size() - suffix.length;
		if (offset < 0) {
			return false;
		}
		for (int i= 0; i < suffix.length; i++) {
			String segment= path.get(offset + i);
			if (ignoreCase ? !segment.equalsIgnoreCase(suffix[i]) : !segment.equals(suffix[i])) {
				return false;
			}
		}
		return true;
	}
}
