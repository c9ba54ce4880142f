/*
 * Stand-in for CDT's org.eclipse.cdt.core.model: every open project of the
 * workspace is a C/C++ project.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public final class CoreModel {

	private static final CoreModel DEFAULT= new CoreModel();

	private final ICModel fModel= new ICModel() {
		public ICProject getCProject(String name) {
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				if (project.getName().equals(name)) {
					return cProject(project);
				}
			}
			// An unknown name gives null here, unlike CDT, which returns a handle whether or not
			// the project exists.
			return null;
		}

		public ICProject[] getCProjects() {
			IProject[] projects= ResourcesPlugin.getWorkspace().getRoot().getProjects();
			ICProject[] result= new ICProject[projects.length];
			for (int i= 0; i < projects.length; i++) {
				result[i]= cProject(projects[i]);
			}
			return result;
		}
	};

	private CoreModel() {
	}

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	public ICModel getCModel() {
		return fModel;
	}

	private static ICProject cProject(final IProject project) {
		return new ICProject() {
			public IProject getProject() {
				return project;
			}
		};
	}
}
