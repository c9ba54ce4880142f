/*
 * Stand-in for Eclipse's workspace resources: handles of the root, the
 * projects, their folders and files, and their linked folders and files.
 */
package org.eclipse.core.resources;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

abstract class Resource implements IResource {

	final Workspace fWorkspace;
	final Resource fParent;
	final String fName;
	final IPath fLocation;
	final IPath fRawLocation;

	Resource(Workspace workspace, Resource parent, String name, IPath location, IPath rawLocation) {
		fWorkspace= workspace;
		fParent= parent;
		fName= name;
		fLocation= location;
		fRawLocation= rawLocation;
	}

	public String getName() {
		return fName;
	}

	public IPath getLocation() {
		return fLocation;
	}

	public IPath getRawLocation() {
		return fRawLocation != null ? fRawLocation : fLocation;
	}

	public IContainer getParent() {
		return (IContainer) fParent;
	}

	public IProject getProject() {
		Resource r= this;
		while (r != null && !(r instanceof Project)) {
			r= r.fParent;
		}
		return (IProject) r;
	}

	public IWorkspace getWorkspace() {
		return fWorkspace;
	}

	public boolean isLinked() {
		return fRawLocation != null;
	}

	public boolean isLinked(int options) {
		if ((options & CHECK_ANCESTORS) == 0) {
			return isLinked();
		}
		for (Resource r= this; r != null; r= r.fParent) {
			if (r.isLinked()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always false here; Eclipse returns true for virtual folders.
	 */
	public boolean isVirtual() {
		return false;
	}

	/**
	 * Returns the files and folders on disk below this container.
	 */
	public IResource[] members() {
		List<IResource> result= new ArrayList<IResource>();
		// Reads the disk on every call, unlike Eclipse, whose members come from its in-memory
		// resource tree and need a refresh to see disk changes.
		java.io.File[] children= fLocation.toFile().listFiles();
		// A folder that does not exist gives an empty array here, whereas Eclipse throws
		// CoreException for a resource that does not exist.
		if (children != null) {
			Arrays.sort(children);
			for (java.io.File child : children) {
				IPath location= fLocation.append(child.getName());
				result.add(child.isDirectory() ? new Folder(this, child.getName(), location, null)
						: new FileResource(this, child.getName(), location, null));
			}
		}
		return result.toArray(new IResource[result.size()]);
	}

	String getFullPath() {
		return fParent == null ? "" : fParent.getFullPath() + '/' + fName; //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ((Resource) obj).getFullPath().equals(getFullPath());
	}

	@Override
	public int hashCode() {
		return getFullPath().hashCode();
	}

	@Override
	public String toString() {
		return getFullPath();
	}

	static class Link {
		final IPath fRawLocation;
		final IPath fLocation;
		final boolean fIsFile;

		Link(IPath rawLocation, IPath location, boolean isFile) {
			fRawLocation= rawLocation;
			fLocation= location;
			fIsFile= isFile;
		}
	}

	static class Root extends Resource implements IWorkspaceRoot {

		Root(Workspace workspace, IPath location) {
			super(workspace, null, "", location, null); //$NON-NLS-1$
		}

		public IProject[] getProjects() {
			return fWorkspace.readProjects();
		}

		@Override
		public IResource[] members() {
			return getProjects();
		}

		public IFile[] findFilesForLocationURI(URI location) {
			List<Resource> result= find(location, true);
			return result.toArray(new IFile[result.size()]);
		}

		public IContainer[] findContainersForLocationURI(URI location) {
			List<Resource> result= find(location, false);
			return result.toArray(new IContainer[result.size()]);
		}

		/**
		 * Returns the handles of the projects' files or containers that stand at the location,
		 * inside a project's folder or inside one of its linked folders.
		 */
		private List<Resource> find(URI uri, boolean file) {
			List<Resource> result= new ArrayList<Resource>();
			IPath location= URIUtil.toPath(uri);
			if (location == null) {
				return result;
			}
			for (Project project : fWorkspace.readProjects()) {
				IPath prjLocation= project.getLocation();
				if (prjLocation.isPrefixOf(location)) {
					IPath rel= location.removeFirstSegments(prjLocation.segmentCount());
					if (rel.isEmpty()) {
						if (!file) {
							result.add(project);
						}
					} else if (!project.fLinks.containsKey(rel.segment(0))) {
						result.add(project.member(rel, file));
					}
				}
				for (Map.Entry<String, Link> e : project.fLinks.entrySet()) {
					Link link= e.getValue();
					if (link.fLocation.isPrefixOf(location)) {
						IPath rel= location.removeFirstSegments(link.fLocation.segmentCount());
						if (link.fIsFile ? rel.isEmpty() && file : !(rel.isEmpty() && file)) {
							result.add(project.member(new Path(e.getKey()).append(rel), file));
						}
					}
				}
			}
			return result;
		}
	}

	static class Project extends Resource implements IProject {
		final List<String> fReferences= new ArrayList<String>();
		final Map<String, Link> fLinks= new LinkedHashMap<String, Link>();

		Project(Root root, String name, IPath location) {
			super(root.fWorkspace, root, name, location, null);
		}

		public IProject[] getReferencedProjects() {
			List<IProject> result= new ArrayList<IProject>();
			for (IProject project : fWorkspace.readProjects()) {
				if (fReferences.contains(project.getName())) {
					result.add(project);
				}
			}
			return result.toArray(new IProject[result.size()]);
		}

		/**
		 * Returns the files and folders on disk, but those that a link of the same name hides,
		 * and the links.
		 */
		@Override
		public IResource[] members() {
			List<IResource> result= new ArrayList<IResource>();
			for (IResource member : super.members()) {
				if (!fLinks.containsKey(member.getName())) {
					result.add(member);
				}
			}
			for (Map.Entry<String, Link> e : fLinks.entrySet()) {
				result.add(member(new Path(e.getKey()), e.getValue().fIsFile));
			}
			return result.toArray(new IResource[result.size()]);
		}

		/**
		 * Returns the handle of the file or folder at the project relative path.
		 */
		Resource member(IPath rel, boolean file) {
			Resource current= this;
			for (int i= 0; i < rel.segmentCount(); i++) {
				String name= rel.segment(i);
				boolean last= i == rel.segmentCount() - 1;
				Link link= current == this ? fLinks.get(name) : null;
				IPath location= link != null ? link.fLocation : current.fLocation.append(name);
				IPath raw= link != null ? link.fRawLocation : null;
				current= last && file ? new FileResource(current, name, location, raw)
						: new Folder(current, name, location, raw);
			}
			return current;
		}
	}

	static class Folder extends Resource implements IFolder {
		Folder(Resource parent, String name, IPath location, IPath rawLocation) {
			super(parent.fWorkspace, parent, name, location, rawLocation);
		}
	}

	static class FileResource extends Resource implements IFile {
		FileResource(Resource parent, String name, IPath location, IPath rawLocation) {
			super(parent.fWorkspace, parent, name, location, rawLocation);
		}

		public URI getLocationURI() {
			return URIUtil.toURI(fLocation);
		}
	}
}
