/*
 * Stand-in for Eclipse's workspace: a folder on disk whose sub-folders that
 * hold a .project file are the open projects. A project's .project names its
 * referenced projects (<projects>) and its linked files and folders
 * (<linkedResources>, with raw locations such as PARENT-1-PROJECT_LOC/shared,
 * WORKSPACE_LOC/lib or absolute paths), the way Eclipse writes it.
 */
package org.eclipse.core.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Workspace implements IWorkspace {

	private static final Pattern LINK_VARIABLE= Pattern.compile("(?:PARENT-(\\d+)-)?(PROJECT_LOC|WORKSPACE_LOC)(/.*)?"); //$NON-NLS-1$

	private final File fFolder;
	private final Resource.Root fRoot;

	Workspace(File folder) {
		fFolder= folder;
		fRoot= new Resource.Root(this, new Path(folder.getPath()));
	}

	File getFolder() {
		return fFolder;
	}

	public IWorkspaceRoot getRoot() {
		return fRoot;
	}

	/**
	 * Reads the projects anew from the disk.
	 */
	Resource.Project[] readProjects() {
		List<Resource.Project> result= new ArrayList<Resource.Project>();
		File[] folders= fFolder.listFiles();
		if (folders != null) {
			Arrays.sort(folders);
			for (File folder : folders) {
				File description= new File(folder, ".project"); //$NON-NLS-1$
				if (description.isFile()) {
					result.add(readProject(folder, description));
				}
			}
		}
		return result.toArray(new Resource.Project[result.size()]);
	}

	private Resource.Project readProject(File folder, File description) {
		Resource.Project project= new Resource.Project(fRoot, folder.getName(), new Path(folder.getPath()));
		try {
			Document doc= DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(description);
			NodeList references= doc.getElementsByTagName("project"); //$NON-NLS-1$
			for (int i= 0; i < references.getLength(); i++) {
				project.fReferences.add(references.item(i).getTextContent().trim());
			}
			NodeList links= doc.getElementsByTagName("link"); //$NON-NLS-1$
			for (int i= 0; i < links.getLength(); i++) {
				Element link= (Element) links.item(i);
				String raw= text(link, "locationURI"); //$NON-NLS-1$
				if (raw == null) {
					raw= text(link, "location"); //$NON-NLS-1$
				}
				IPath location= resolveLink(project, raw);
				if (location != null) {
					boolean isFile= "1".equals(text(link, "type")); //$NON-NLS-1$ //$NON-NLS-2$
					project.fLinks.put(text(link, "name"), new Resource.Link(new Path(raw), location, isFile)); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			// an unreadable description: a project without references and links
		}
		return project;
	}

	private static String text(Element parent, String tag) {
		NodeList nodes= parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private IPath resolveLink(Resource.Project project, String raw) {
		if (raw == null) {
			return null;
		}
		if (raw.startsWith("file:")) { //$NON-NLS-1$
			return new Path(new File(java.net.URI.create(raw)).getPath());
		}
		Matcher m= LINK_VARIABLE.matcher(raw);
		if (m.matches()) {
			IPath base= m.group(2).equals("PROJECT_LOC") ? project.getLocation() : fRoot.getLocation(); //$NON-NLS-1$
			if (m.group(1) != null) {
				base= base.removeLastSegments(Integer.parseInt(m.group(1)));
			}
			return m.group(3) == null ? base : base.append(m.group(3));
		}
		IPath path= new Path(raw);
		return path.isAbsolute() ? path : null;
	}
}
