/*
 * Works out an include search path for C and C++ sources. populate gathers the include directives
 * of the given files from the CDT index, or by scanning the files, and maps each directive to
 * candidate directories. Directives that share one candidate set are grouped into a
 * SYIspConstraint. resolveConstraints greedily appends the best-scored candidate to the search
 * path until none is left, and each newly created candidate element splits the constraints it
 * resolves only in part. After path changes, recomputeIndirectConstraints follows the nested
 * includes of files reached through the first resolver on the path, so flags and initial paths
 * must be set before populate.
 */
package com.belretec.sa.isp.core.api;

import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.resources.core.util.Utils;
import com.belretec.sa.isp.core.activator.SAISPCorePlugin;
import com.belretec.sa.isp.core.api.ISYIspElement.EKind;
import com.belretec.sa.isp.core.scanner.IScanner;
import com.belretec.sa.isp.core.scanner.IScannerToken;
import com.belretec.sa.isp.core.scanner.Scanner;
import com.belretec.sa.isp.core.util.FileExistsCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexInclude;
import org.eclipse.cdt.core.index.IndexLocationFactory;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.CoreModelUtil;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.resources.ResourceLookup;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public final class SYIspCalculator implements ISYIspCalculator {
    /**
     * Five significant digits are kept when a constraint's score is shared among its resolvers, so
     * 20 split three ways gives 6.6667.
     */
    private static final MathContext VOTE_CONTEXT = new MathContext(5);
    /**
     * An empty result standing in for index lookups when no index was given, so
     * getDirectivesOfFile falls back to scanning the file.
     */
    private static final IIndexFile[] NO_FILES = new IIndexFile[0];
    /**
     * This is true when java.io.File tells "a" and "A" apart on this platform; its negation is
     * passed to the workspace lookup as the ignore-case flag.
     */
    private static final boolean SENSE_CASE = !new File("a").equals(new File("A")); //$NON-NLS-1$  //$NON-NLS-2$
    /**
     * This sentinel is returned by getCurrentResolver for directives without a constraint. Those
     * are the directives findResolvers answered with null. getDirectivesOfDirective recognises it
     * by identity, and it is never put into fElements or the search path.
     */
    private final SYIspElement AUTO_RESOLVED= new SYIspElement(this, "", new File(""), EKind.PRECONFIGURED, null);  //$NON-NLS-1$//$NON-NLS-2$
    /**
     * Keeps directories only; used both to walk hint trees and to step down one level per ".." in
     * deduceSearchPathFromFile.
     */
    private static final FileFilter DIRECTORY_FILTER= new FileFilter() {
    	public boolean accept(File pathname) {
    		return pathname.isDirectory();
    	}
    };
    
    /**
     * Holds every element created so far. findResolvers tests each one against every directive, so
     * a hint directory becomes a candidate even when the workspace lookup finds nothing there.
     */
    private final Set<SYIspElement> fConsider= new HashSet<SYIspElement>();
    /**
     * Ordered search path; appendElementWithoutRecomputingIndirectIncludes keeps compiler built-in
     * entries grouped at its end.
     */
    private final List<SYIspElement> fSearchPath= new ArrayList<SYIspElement>();
    private final List<SYIspConstraint> fConstraints= new ArrayList<SYIspConstraint>();
    private final Map<File, SYIspElement> fElements= new HashMap<File, SYIspElement>();
    private final FileExistsCache fExistsCache= new FileExistsCache();
    /**
     * Directives of the analysed files, mapped to their constraint. The value is null when the
     * directive needs no search path.
     */
    private final Map<IncludeDirective, SYIspConstraint> fPrimaryDirectives= new HashMap<IncludeDirective, SYIspConstraint>();
    /**
     * This map is replaced wholesale by recomputeIndirectConstraints and starts as the immutable
     * empty map, so it is only written through the put calls guarded by containsKey.
     */
    private Map<IncludeDirective, SYIspConstraint> fIndirectDirectives= Collections.emptyMap();
    private boolean fIgnoresInactiveCode;
	private boolean fIgnoresSystemIncludes;
	private boolean fIgnoresInactiveSystemIncludes;
	private boolean fFollowWorkspaceExternalIncludes;
	private IProject fProject;
	private ICProject fcProject;
	private final HashSet<String> fRelatedProjectNames= new HashSet<String>();
	private final IIndex fIndex; 
	private final SubstitutionManager fSubstitutions; 
    private final IFile[] fFiles;
	private final File fWorkingDirectory; 
    
    /**
     * Copies the resources array, so later changes to the caller's array do not alter which files
     * populate reads. relatedProjects must not be null, because it is iterated.
     */
    public SYIspCalculator(IProject project, Collection<IProject> relatedProjects,
			SubstitutionManager substitutionsMngr, IIndex index, IFile[] resources, String workingDirectory) {
    	fIndex= index;
    	fFiles= resources.clone();
    	setProjectOfInterest(project, relatedProjects);
    	fSubstitutions= substitutionsMngr;
    	fWorkingDirectory= getWorkingDirectory(workingDirectory);
	}

	/**
	 * Only an absolute directory is kept. For null or relative input, relative element paths stay
	 * relative to the process's current directory; for example "build" yields null and
	 * "/opt/build" is kept.
	 */
	private File getWorkingDirectory(String workingDirectory) {
		if (workingDirectory == null) 
			return null;
		final File wd= new File(workingDirectory);
		if (!wd.isAbsolute()) 
			return null;
		
		return wd;
	}

	private void setProjectOfInterest(IProject project,
			Collection<IProject> relatedProjects) {
		fProject= project;
		fcProject= null;
	    if (fProject != null) {
			// The C project found here by name supplies the context for index file locations in
			// getDirectivesOfFile.
			fcProject= CoreModel.getDefault().getCModel().getCProject(fProject.getName());
	    }
	    fRelatedProjectNames.clear();
	    for (IProject p : relatedProjects) {
	    	fRelatedProjectNames.add(p.getName());
	    }
	}
	
	public void setInitialPaths(String[] preconfigured, String[] compilerBuiltin, String[] hints,
			IProgressMonitor monitor) {
		// Built-in paths are appended before preconfigured ones, but because non-built-in entries
		// are inserted ahead of the trailing built-ins, preconfigured paths still end up before
		// them. Each append may trigger recomputeIndirectConstraints.
		if (compilerBuiltin != null) {
			for (String path : compilerBuiltin) {
				SYIspElement dir= createElement(path, EKind.BUILTIN, null);
				appendElement(dir, monitor);
			}
		} 
	    if (preconfigured != null) {
	      for (String path : preconfigured) {
				SYIspElement dir= createElement(path, EKind.PRECONFIGURED, null);
				appendElement(dir, monitor);
	      }
      }
      // Hints are never appended to the path. Each hint directory and every directory below it
      // only become candidates in fConsider; for example, hint "inc" containing a/b yields "inc",
      // "inc/a" and "inc/a/b".
      if (hints != null) {
      	// decompose hints into pieces
      	for (String path : hints) {
				SYIspElement dir= createElement(path, EKind.GENERATED, null);
				
				for(String subDir : collectSubDirs(dir.getNormalizedFile())) {
					createElement(path + '/' + subDir, EKind.GENERATED, null);
				}
      	}
      }
	}

	/**
	 * Returns a list of all sub-directories in top-down order.
	 */
	private List<String> collectSubDirs(File directory) {
		// Paths are relative to the given directory and joined with '/', and each parent comes
		// before its children.
		List<String> result= new ArrayList<String>();
		collectSubDirs(directory, "", result); //$NON-NLS-1$
		return result;
	}

	/**
	 * Collects the all sub-directories of <code>directory</code> in top-down order.
	 * 
	 * @param directory
	 * @param current
	 *            the part of the path that is relative to the initially given
	 *            directory.
	 * @param result
	 */
	private void collectSubDirs(File directory, String current, List<String> result) {
		// listFiles returns null for a missing path or a non-directory, so a hint that does not
		// exist contributes no subdirectories. Order among siblings follows listFiles and is
		// unspecified.
		File[] dirs= directory.listFiles(DIRECTORY_FILTER);
		if (dirs != null) {
			for (File subDir : dirs) {
				String r= current + subDir.getName();
				result.add(r);
				collectSubDirs(subDir, r + '/', result);
			}
		}
	}

	public void populate(IProgressMonitor monitor) {
		// Collecting into a set drops duplicate directives that several files or index entries
		// report.
		Set<IncludeDirective> includes= new HashSet<IncludeDirective>();
		try {
			
			for (IFile file : fFiles) {
				ITranslationUnit tu= CoreModelUtil.findTranslationUnit(file);
				if (tu != null) {
					if (fIndex != null) {
						IIndexFileLocation ifl= IndexLocationFactory.getIFL(tu);
						IIndexFile[] indexFiles= fIndex.getFiles(ifl);
						if (indexFiles.length > 0) {
							for (IIndexFile indexFile :  indexFiles) {
								// Only index entries whose getParsedInContext is null contribute
								// includes.
								if (indexFile.getParsedInContext() == null) {
									for (IIndexInclude idxInclude : indexFile.getIncludes()) {
										includes.add(new IncludeDirective(idxInclude));
									}
								}
							}
						
							// The source is not scanned once the index knows the file, even when
							// every entry was skipped by the context check above.
							continue;
						}
					} 
					// not in the index: scan the source file directly
					if (tu.isCLanguage() || tu.isCXXLanguage()) {
						IPath sourceFile= URIUtil.toPath(file.getLocationURI());
						if (sourceFile != null) {
							includes.addAll(scanFile(sourceFile.toFile()));
						}
					}
				}
			}
		} catch (CoreException e) {
			// A CoreException ends the file loop, but directives gathered up to then are still
			// added below.
			SAISPCorePlugin.getDefault().logError(null, e);
		}
		addPrimaryDirectives(includes, monitor);
	}

	private SYIspElement createElement(String path, EKind kind, IProject project) {
		// Substitutions are expanded first, then a relative result is anchored at the working
		// directory, so the fElements key is the expanded directory.
		File file= new File(fSubstitutions.expandSubstitutions(path));
		if (!file.isAbsolute() && fWorkingDirectory != null)
			file= new File(fWorkingDirectory, file.getPath());
		SYIspElement element= fElements.get(file);
		// An existing element is reused unless its kind differs and the request is not GENERATED.
		// Therefore a BUILTIN or PRECONFIGURED request replaces a cached GENERATED element, but a
		// GENERATED request never replaces anything.
		if (element == null || 
				(!element.getKind().equals(kind) && !kind.equals(EKind.GENERATED))) {
			if (kind == EKind.GENERATED) {
				// A generated element stores its path with substitutions reapplied to the
				// slashified absolute path.
				path= fSubstitutions.substitute(Utils.slashify(file.getPath()));
			}
			element= new SYIspElement(this, path, file, kind, project);
			fElements.put(file, element);
			fConsider.add(element);
			// A new element can resolve directives of constraints that already exist, so those are
			// split before the element is used.
			splitConstraints(element);
		}
		return element;
	}

	private void splitConstraints(SYIspElement element) {
		// The loop walks a copy, because createConstraint appends to fConstraints. Constraints
		// where the element resolves no directive stay unchanged.
		List<SYIspConstraint> constraints= new ArrayList<SYIspConstraint>(fConstraints);
		for (SYIspConstraint constraint : constraints) {
			Set<IncludeDirective> resolved = new HashSet<IncludeDirective>();
			boolean foundUnresolved = false;
			for (IncludeDirective directive : constraint.getDirectives()) {
				if (fExistsCache.isFile(new File(element.getNormalizedFile(),
						directive.getFullName()))) {
					resolved.add(directive);
				} else {
					foundUnresolved = true;
				}
			}
			// If every directive resolves under the element, it simply joins the constraint's
			// resolvers. Otherwise the resolved directives move to a new constraint with the old
			// resolutions plus the element. For example, {a.h, b.h} with resolvers {X}, and new Y
			// containing only a.h, gives {b.h}/{X} and {a.h}/{X, Y}.
			if (!resolved.isEmpty()) {
				if (!foundUnresolved) {
					constraint.addResolver(element);
				} else {
					constraint.removeDirectives(resolved);
					SYIspConstraint newConstraint = createConstraint(constraint
							.getPossibleResolutions());
					newConstraint.addResolver(element);
					for (IncludeDirective directive : resolved) {
						newConstraint.addDirective(directive);
						// Whichever map held the moved directive is pointed at the new constraint,
						// so findResolutions and the indirect recomputation see the split.
						if (fIndirectDirectives.containsKey(directive)) {
							fIndirectDirectives.put(directive, newConstraint);
						} else if (fPrimaryDirectives.containsKey(directive)) {
							fPrimaryDirectives.put(directive, newConstraint);
						}
					}
				}
			}
		}
	}

	private SYIspConstraint createConstraint(Collection<? extends SYIspElement> resolvers) {
		SYIspConstraint newConstraint= new SYIspConstraint(this, resolvers);
		fConstraints.add(newConstraint);
		return newConstraint;
	}

	/**
	 * Returns true as soon as a second member of resolvers is met in search-path order.
	 */
	boolean ispContainsMoreThanOne(Set<SYIspElement> resolvers) {
		boolean foundOne= false;
        for (SYIspElement path : fSearchPath) {
			if (resolvers.contains(path)) {
				if (foundOne) 
					return true;
				
				foundOne= true;
			}
		}
		return false;
	}

	/**
	 * Returns the resolver that comes first on the search path, or null when none of them is on
	 * the path yet.
	 */
	ISYIspElement getFirstIspElementOf(Set<SYIspElement> resolvers) {
		for (ISYIspElement path : fSearchPath) {
			if (resolvers.contains(path))
				return path;		
		}
		return null;
	}
	
	void addPrimaryDirectives(Set<IncludeDirective> includes, IProgressMonitor monitor) {
		// An empty set returns without recomputing indirect constraints.
		if (includes.isEmpty()) 
			return;
		
		for (IncludeDirective directive : includes) {
			// Cancelling stops adding directives part way, but the ones already recorded are still
			// followed by the recomputation below.
			if (monitor != null && monitor.isCanceled()) {
				break;
			}
			if (!isRelevantInclude(directive)) {
				continue;
			}
			SYIspConstraint constraint= addDirective(directive);
			// A null constraint is stored as well; getCurrentResolver then treats the directive as
			// AUTO_RESOLVED.
			fPrimaryDirectives.put(directive, constraint);
		}
		recomputeIndirectConstraints(monitor);
	}

	private boolean isRelevantInclude(IncludeDirective directive) {
		if (fIgnoresSystemIncludes && directive.isSystemInclude()) {
			return false;
		}
		if (fIgnoresInactiveCode && !directive.isActive()) {
			return false;
		} 
		// This rule can only exclude something when neither of the broader flags above is set.
		if (fIgnoresInactiveSystemIncludes && directive.isSystemInclude() && !directive.isActive()) {
			return false;
		}
		return true;
	}

	private SYIspConstraint addDirective(IncludeDirective directive) {
		// A null result means the directive needs no search path, so it gets no constraint.
		Collection<SYIspElement> resolvers = findResolvers(directive);
		if (resolvers == null) {
			return null;
		}
		SYIspConstraint addToConstraint = null;
		// The directive joins the first constraint that isMadeOf accepts for this resolver set. An
		// empty resolver set also gets a constraint, which is then reported as unresolvable.
		for (SYIspConstraint constraint : fConstraints) {
			if (constraint.isMadeOf(resolvers)) {
				addToConstraint = constraint;
				break;
			}
		}
		if (addToConstraint == null) {
			addToConstraint = createConstraint(resolvers);
		}

		addToConstraint.addDirective(directive);
		return addToConstraint;
	}

	private Collection<SYIspElement> findResolvers(IncludeDirective symbol) {
		// check whether the include statement is absolute
		Set<SYIspElement> result = new HashSet<SYIspElement>();
		// Returns null for absolute includes, for "./" includes, and for quoted includes found
		// next to the including file. Otherwise the candidates come from workspace files matching
		// the include string, from the index's target file when the workspace has none, and from
		// every considered element that contains the file.
		File directive = new File(symbol.getFullName());
		if (directive.isAbsolute()) {
			return null;
		}
		String includeString = directive.getPath();
		if (includeString.length() >= 2 && includeString.charAt(0) == '.'
				&& includeString.charAt(1) == File.separatorChar) {
			return null;
		}

		File includedBy= symbol.getIncludedByFile();
		// Only non-system includes are tried relative to the including file's directory.
		if (includedBy != null && !symbol.isSystemInclude()) {
			// check whether the include can be made relativ to the including file.
			if (fExistsCache.isFile(new File(includedBy.getParentFile(), includeString))) {
				// can be made relative to including file.
				return null;
			}
		}

		// lookup in workspace
		boolean foundInWorkspace= false;
		for (IFile wsFile : resourceLookup(includeString)) {
			IPath location= wsFile.getLocation();
			if (location != null) {
				File file= location.toFile();
				// For example, include "sys/io.h" found at /w/p/inc/sys/io.h yields the candidate
				// /w/p/inc.
				deduceSearchPathFromFile(directive, file, wsFile.getProject(), result);
				foundInWorkspace= true;
			}
			
		}

		// consider the include string
		if (!foundInWorkspace) {
			// The file the index recorded as the target is used only when the workspace lookup
			// found nothing.
			File includes= symbol.getIncludesFile();
			if (includes != null && fExistsCache.isFile(includes)) {
				deduceSearchPathFromFile(directive, includes, null, result);
			}					
		}

		// check ispEntries that we are currently looking at
		for (SYIspElement element : fConsider) {
			if (fExistsCache.isFile(new File(element.getNormalizedFile(), includeString))) {
				result.add(element);
			}
		}

		return result;
	}

	protected IFile[] resourceLookup(String includeString) {
		// The lookup spans every project in the workspace root and ignores case when the
		// platform's file names do.
		return ResourceLookup.findFilesByName(new Path(includeString), ResourcesPlugin.getWorkspace().getRoot().getProjects(), !SENSE_CASE); 
	}

	/**
	 * Finds resolutions of <code>directive</code> in <code>resolution</code> and populates those to
	 * <code>result</code>.
	 */
	private void deduceSearchPathFromFile(File directive, File resolution, IProject project,
			Collection<SYIspElement> result) {
		// The aim is to strip the directive's own path from the found file's path to get the
		// directory to search. A file without a parent gives nothing.
		if (resolution.getParentFile() == null)
			return;

		// step 1: find all potential sub directories
		int dotDots = 0;
		File prefix = directive.getParentFile();
		String resolutionWithLinkedResource = null;
		boolean sameLinkedResourceConsidered = false;
		IResource linkedResource = null;
		
		//checks if searched resource is partial file of Linked file
		for (IFile file : ResourcesPlugin.getWorkspace().getRoot()
				.findFilesForLocationURI(resolution.toURI())) {
			File partialResolution = new File(file.getLocation().toString());
			if (partialResolution.getAbsolutePath().equals(
					resolution.getAbsolutePath()) && file.isLinked(IResource.CHECK_ANCESTORS)) {
				linkedResource = file;
				sameLinkedResourceConsidered = true;
				break;
			}
		}
		//checks if searched resource is partial folder in Linked folder
		for (IContainer container : ResourcesPlugin.getWorkspace().getRoot()
				.findContainersForLocationURI(resolution.getParentFile().toURI())) {
			File partialResolution = new File(container.getLocation().toString());
			if (partialResolution.getAbsolutePath().equals(
					resolution.getParentFile().getAbsolutePath()) && container.isLinked(IResource.CHECK_ANCESTORS)) {
				linkedResource = container;
				sameLinkedResourceConsidered = true;
				break;
			}
		}
		// From here on, resolution is the directory holding the found file.
		resolution = resolution.getParentFile();
		// A bare name such as "x.h" has no prefix. Its directory is the candidate, expressed
		// through the link's variables when it lies under a linked resource of a project.
		if (prefix == null) {
			boolean linkedResourceConsidered = false;
			if (project != null && linkedResource != null && sameLinkedResourceConsidered) {
				boolean link = false;
				String absoluteResourceLocation = "";
				if (linkedResource.isLinked()) {
					link = true;
				}
				// if partial resource founded in step 1 isn't linked resource, then check it parents
				if (!link) {
					boolean isContaining = false;
					while (!isContaining && linkedResource != null) {
						linkedResource = linkedResource.getParent();
						if(linkedResource != null) {
							if (linkedResource.isLinked()) {
								isContaining = true;
							}
						}
					}
				}
				if (linkedResource != null) {
					// if linked folder inner folder is searched (in to linked folder or linked file is searched)
					if (absoluteResourceLocation.length() == 0) {
						if (linkedResource instanceof IFile) {
							absoluteResourceLocation = new File(linkedResource
									.getLocation().toString()).getParentFile()
									.getAbsolutePath();
						} else if (linkedResource instanceof IFolder) {
							absoluteResourceLocation = new File(linkedResource
									.getLocation().toString()).getAbsolutePath();
						}
					}
					// the resolution has to be the linked location itself or lie below it
					if (absoluteResourceLocation.length() > 0 && resolution.getAbsolutePath().startsWith(absoluteResourceLocation)) {
						String additionalPath = resolution.getAbsolutePath().replace(absoluteResourceLocation, "");
						if (additionalPath.startsWith("/") || additionalPath.startsWith("\\")
								|| additionalPath.length() == 0) {
							linkedResourceConsidered = true;
						}
					}
					if (linkedResourceConsidered && !linkedResource.isVirtual()) {
						resolutionWithLinkedResource = considerLinkedResources(
								linkedResource, resolution, project,
								result);
					}
				}
			}
			// When the link was considered but gave no variable path, nothing is added for this
			// file.
			if (resolutionWithLinkedResource != null) {
				result.add(createElement(resolutionWithLinkedResource,
						EKind.GENERATED, project));
			}
			else if (!linkedResourceConsidered) {
				result.add(createElement(resolution.getPath(),
						EKind.GENERATED, project));
			}

		} else {
			boolean checkExistance = false;
			// The prefix and the directory are walked up in step, one component each. For example,
			// "a/b/x.h" at /r/inc/a/b/x.h ends at /r/inc. A ".." component instead counts levels
			// and consumes as many plain names above it, without moving the directory.
			do {
				if (prefix.getName().equals("..")) { //$NON-NLS-1$
					checkExistance = true;
					dotDots++;
					for (prefix = prefix.getParentFile(); prefix != null && dotDots > 0; prefix = prefix
							.getParentFile()) {
						if (prefix.getName().equals("..")) { //$NON-NLS-1$
							dotDots++;
						} else {
							--dotDots;
						}
					}
				} else {
					prefix = prefix.getParentFile();
					resolution = resolution.getParentFile();
				}
			} while (prefix != null && resolution != null);

			// The found file sits fewer levels deep than the include string names, so no directory
			// can resolve it.
			if (resolution == null) {
				return;
			}

			if (dotDots == 0) {
				// For example, "a/../x.h" at /r/inc/x.h cancels to zero levels. Since it contained
				// "..", /r/inc is accepted only after checking that /r/inc/a/../x.h exists.
				if (!checkExistance || fExistsCache.isFile(new File(resolution, directive.getPath()))) {
					result.add(createElement(resolution.getPath(), EKind.GENERATED, project));
				}
				return;
			}

			// Each remaining ".." means the search directory lies one level further below. For
			// example, "../x.h" at /r/inc/x.h makes every subdirectory d of /r/inc a candidate for
			// which d/../x.h exists.
			LinkedList<File> input= new LinkedList<File>();
			LinkedList<File> output= new LinkedList<File>();
			input.add(resolution);
			while (--dotDots >= 0) {
				for (File directory : input) {
					File[] dirs= directory.listFiles(DIRECTORY_FILTER);
					if (dirs != null && dirs.length > 0) {
						output.addAll(Arrays.asList(dirs));
					}
				}
				input = output;
				output = new LinkedList<File>();
			}
			// remove all paths that result in a directory that doesn't contain the
			// file
			for (File directory : input) {
				if (fExistsCache.isFile(new File(directory, directive.getPath()))) {
					result.add(createElement(directory.getPath(), EKind.GENERATED, project));
				}
			}
		}
	}

	
	/*
	 * Computes path of linked resource from root folder of projects to file
	 */
	private String considerLinkedResources(IResource resource, File resolution, IProject project,
			Collection<SYIspElement> result) {
		// Builds the candidate directory from the resource's raw link location. The project or
		// workspace location replaces the variable, "/.." is appended per PARENT level, the rest
		// of the raw location follows, and finally the root is turned back into a substitution
		// variable.
		String PARENT = "PARENT-"; //$NON-NLS-1$	
		String PROJECT_LOC = "PROJECT_LOC"; //$NON-NLS-1$
		String WORKSPACE_LOC = "WORKSPACE_LOC"; //$NON-NLS-1$ //$NON-NLS-2$
		// get root location of linked substitute variable
		String rawLinkLocationString = resource.getRawLocation().toString();
		String linkVariable = null;
		if (rawLinkLocationString.contains(PROJECT_LOC)) {
			linkVariable = PROJECT_LOC;
		} else if (rawLinkLocationString.contains(WORKSPACE_LOC)) {
			linkVariable = WORKSPACE_LOC;
		}
		StringBuffer linkedResourceSolution = new StringBuffer();
		if (linkVariable != null) {
			if (linkVariable.equals(PROJECT_LOC)) {
				// The project passed in, not the resource's own project, supplies PROJECT_LOC.
				linkedResourceSolution.append(project.getLocation().toString());
			} else {
				linkedResourceSolution.append(project.getWorkspace().getRoot().getLocation()
						.toString());
			}
			// parent level substitute variable
			if (rawLinkLocationString.contains(PARENT)) {
				// For example, with "PARENT-1-PROJECT_LOC/ext/lib" the text between "PARENT-" and
				// the "-" before the variable is "1", giving one "/..". With project location
				// /ws/p the buffer becomes "/ws/p/../ext/lib".
				int parentCount = Integer.decode(rawLinkLocationString.substring(PARENT.length(),
						rawLinkLocationString.indexOf(linkVariable) - 1).trim());
				for (int i = 0; i < parentCount; i++) {
					linkedResourceSolution.append("/.."); //$NON-NLS-1$
				}
			}
			linkedResourceSolution
					.append(rawLinkLocationString.substring(rawLinkLocationString
							.indexOf(linkVariable) + linkVariable.length()));
		} else {
			// variable which is root location of linked folders or files
			if (new Path(rawLinkLocationString).isAbsolute()) {
				linkedResourceSolution.append(rawLinkLocationString);
			}
		}

		if (resource instanceof IFile) {
			// For a linked file, the part from the first "/" plus its own name is cut off, leaving
			// the directory; for example, "/ws/p/../lib/x.h" becomes "/ws/p/../lib".
			int index = linkedResourceSolution.indexOf("/" //$NON-NLS-1$
					+ new File(linkedResourceSolution.toString()).getName());
			if (index != -1) {
				linkedResourceSolution.delete(index, linkedResourceSolution.length());
			}
		}
		/*
		 * Step2: Setting inner directory location. Directory location in Link variable 
		 * location can differ from resolved location (resolution param)
		 */
		String resourceLocation = "";
		if (resource instanceof IFile) {
			resourceLocation = new File(resource.getLocation().toString()).getParentFile()
					.getAbsolutePath();
			linkedResourceSolution.append(resourceLocation.substring(resolution.getAbsolutePath()
					.length()));
		} else if (resource instanceof IFolder) {
			// For a linked folder, the part of resolution below the folder is appended; for
			// example, a folder at /ext/lib with resolution /ext/lib/inc appends "/inc".
			resourceLocation = new File(resource.getLocation().toString()).getAbsolutePath();
			linkedResourceSolution.append(resolution.getAbsolutePath().substring(
					resourceLocation.length()));
		}
		if (resourceLocation.length() > 0) {
			/*
			 * Step3: Replace substitution variables: Set spicified variable for
			 * PROJECT_LOC and WORKSPACE_LOC
			 */
			if (linkVariable != null) {
				if (linkVariable.equals(PROJECT_LOC)) {
					// As many leading characters as the project location has are replaced, so
					// "/ws/p/../ext/lib/inc" becomes "$(PRJ_ROOT_DIR)/../ext/lib/inc".
					linkedResourceSolution.replace(0, project.getLocation().toString().length(),
							"$(PRJ_ROOT_DIR)"); //$NON-NLS-1$
				} else {
					linkedResourceSolution.replace(0, project.getWorkspace().getRoot()
							.getLocation().toString().length(), "$(WS_ROOT_DIR)"); //$NON-NLS-1$
				}
			}
			return Utils.slashify(linkedResourceSolution.toString());
		}
		// Resources that are neither files nor folders give null, and the caller then adds no
		// candidate.
		return null;
	}
	
	/**
	 * Together with the next three checks, this splits unresolved constraints by their number of
	 * possible resolutions: none is unresolvable, one is unambiguous, and more is ambiguous.
	 */
	public boolean hasUnresolvedConstraints() {
		for (SYIspConstraint constraint : fConstraints) {
			if (!constraint.isResolved())
				return true;
		}
		return false;
	}

	public boolean hasUnambiguouslyResolvableDirectives() {
		for (SYIspConstraint constraint : fConstraints) {
			if (!constraint.isResolved() && constraint.getPossibleResolutions().size() == 1)
				return true;
		}
		return false;
	}
	
	public boolean hasAmbiguouslyResolvableDirectives() {
		for (SYIspConstraint constraint : fConstraints) {
			if (!constraint.isResolved() && constraint.getPossibleResolutions().size() > 1)
				return true;
		}
		return false;
	}
	
	public boolean hasUnresolvableDirectives() {
		for (SYIspConstraint constraint : fConstraints) {
			if (!constraint.isResolved() && constraint.getPossibleResolutions().size() == 0)
				return true;
		}
		return false;
	}
	
	public Set<ISYIspElement> resolveAllConstraints(IProgressMonitor monitor) {
		// User and active directives weigh ten, system and inactive ones weigh one, so an active
		// user include scores 2*10*10 = 200 and an inactive system include 2*1*1 = 2.
		return resolveConstraints(10, 1, 10, 1, monitor);
	}

	/**
	 * Repeatedly appends the resolution with the highest score to the search path
	 * until no unresolved constraint can be resolved any more.
	 * 
	 * <ul>
	 * <li>Every directive of an unresolved constraint scores
	 * 2 * (systemWeight or userWeight) * (activeWeight or inactiveWeight).</li>
	 * <li>The score of a constraint is split evenly among its recommended resolutions.</li>
	 * <li>If the score of two paths are equal, the shorter path is used.</li>
	 * </ul>
	 */
    public Set<ISYIspElement> resolveConstraints(int wUser, int wSystem, int wActive, int wInactive, IProgressMonitor monitor) {
    	// Votes are rebuilt from scratch each round, because the previous append resolved some
    	// constraints.
    	Map<SYIspElement, BigDecimal> voting= new HashMap<SYIspElement, BigDecimal>();
        Set<ISYIspElement> newlyAddedResolvers= new HashSet<ISYIspElement>();
        boolean newResolvers = false;
        while(true) {
        	BigDecimal bestVote= new BigDecimal(0);
        	SYIspElement bestResolver= null;
        	ISYIspConstraint sampleConstraint = null;
        	voting.clear();
        	Iterator<SYIspConstraint> it= fConstraints.iterator();
        	while (it.hasNext() && (monitor == null || !monitor.isCanceled())) {
				SYIspConstraint constraint= it.next();
				if (constraint.isResolved())
					continue;
				
				Collection<SYIspElement> resolvers= getRecommendedResolvers(constraint.getPossibleResolutions());
				// Only resolvers preferred by project relation get votes; a constraint without any
				// is skipped.
				if (resolvers.isEmpty())
					continue;
				
				BigDecimal cvote= new BigDecimal(0);
				for (IncludeDirective directive : constraint.getDirectives()) {
					int user = directive.isSystemInclude() ? wSystem : wUser;
					int active = directive.isActive() ? wActive : wInactive;
					long ivote= 2L * user * active;
					cvote= cvote.add(new BigDecimal(ivote));
				}
				
				// A constraint whose directives all score zero is dropped from fConstraints for
				// good.
				if (cvote.floatValue() == 0) {
					it.remove();
					continue;
				}

				// For example, two active user directives give 400 and with resolvers X and Y each
				// gets 200. If another constraint of one active user directive has only X, X
				// reaches 400 and wins.
				cvote= cvote.divide(new BigDecimal(resolvers.size()), VOTE_CONTEXT);
				for (SYIspElement resolver : resolvers) {
					BigDecimal bd= voting.get(resolver);
					if(bd == null)
						bd = cvote;
					else
						bd = bd.add(cvote);

					voting.put(resolver, bd);
					int cmp= bd.compareTo(bestVote);
					if (cmp == 1) {
						bestResolver= resolver;
						sampleConstraint= constraint;
						bestVote= bd;
					} else if (cmp == 0) {
						// On equal scores the element with the shorter normalized path wins.
						if (bestResolver != null && bestResolver.getNormalizedFile().getPath().length() > resolver.getNormalizedFile().getPath().length()) {
							bestResolver= resolver;
							sampleConstraint= constraint;
							bestVote= bd;
						}
					}
				}
			} 
        	// When no candidate is left but something was appended since the last recomputation,
        	// nested includes are followed again, since they may add constraints, and voting
        	// restarts. Cancelling empties the scan, so the loop ends after at most one more
        	// recomputation.
        	if (bestResolver == null) {
        	    if(newResolvers) {
        	        recomputeIndirectConstraints(monitor);
        	        newResolvers = false;
        	        continue;
        	    }
        		break;
        	}

        	appendElementWithoutRecomputingIndirectIncludes(bestResolver);
        	newlyAddedResolvers.add(bestResolver);
        	newResolvers = true;
        	
        	// Appending the winner must resolve at least the constraint it was voted for;
        	// otherwise the loop would pick it again.
        	assert sampleConstraint != null && sampleConstraint.isResolved();
        }
        return newlyAddedResolvers;    	
    }

    public SYIspElement[] getIncludeSearchPath() {
    	return fSearchPath.toArray(new SYIspElement[fSearchPath.size()]);
    }

	public int getIncludeSearchPathCount() {
		return fSearchPath.size();
	}
	
	public void appendElement(ISYIspElement dir, IProgressMonitor monitor) {
		// Other ISYIspElement implementations are ignored.
		if (dir instanceof SYIspElement) {
			appendElementWithoutRecomputingIndirectIncludes((SYIspElement) dir);
			// Recomputation is skipped for elements without a project unless external includes are
			// followed.
			if (dir.getProject() != null || fFollowWorkspaceExternalIncludes) {
				recomputeIndirectConstraints(monitor);
			}
		}		
	}

	public void appendNewElement(String absolutePath, IProgressMonitor monitor) {
		// The element is GENERATED and has no project, so with external following off, appending
		// it does not recompute indirect constraints.
		SYIspElement dir= createElement(absolutePath, EKind.GENERATED, null);
		appendElement(dir, monitor);
	}

	private void appendElementWithoutRecomputingIndirectIncludes(SYIspElement dir) {
		assert dir != null;
		// Non-built-in elements go before the trailing run of built-ins. For example, [P, B1, B2]
		// plus G gives [P, G, B1, B2], while a built-in B3 goes to the end.
		int beforeIdx= fSearchPath.size();
		if (!dir.isCompilerBuiltin()) {
			while(beforeIdx > 0) {
				ISYIspElement test= fSearchPath.get(beforeIdx-1);
				if (test.isCompilerBuiltin())
					beforeIdx--;
				else
					break;
			}
		}

		fSearchPath.add(beforeIdx, dir);
	}
	
	public void removeElement(int idx, IProgressMonitor monitor) {
		// idx must be a valid position, otherwise List.remove throws; the recomputation always
		// follows.
		fSearchPath.remove(idx);
		recomputeIndirectConstraints(monitor);
	}
	
	public boolean moveElement(int idx1, int direction, IProgressMonitor monitor) {
		int idx2= idx1;
		// BACKWARDS moves the entry toward index 0, and any other value moves it toward the end; a
		// neighbour out of range returns false and changes nothing.
		if (direction == BACKWARDS) {
			idx2--;
		} else {
			idx2++;
		}
		if (idx2 < 0 || idx2 >= fSearchPath.size()) {
			return false;
		}
		SYIspElement e1= fSearchPath.get(idx1);
		SYIspElement e2= fSearchPath.get(idx2);
		fSearchPath.set(idx1, e2);
		fSearchPath.set(idx2, e1);
		
		boolean needToRecomputeIndirectConstraints = false;
		Iterator<SYIspConstraint> iter = fConstraints.iterator();
		// Only a constraint listing both swapped elements can change which resolver comes first,
		// so recomputation is needed only then; the return value reports whether it ran.
		while(!needToRecomputeIndirectConstraints && iter.hasNext()) {
		    ISYIspConstraint constraint = iter.next();
		    Set<? extends ISYIspElement> resolutions = constraint.getPossibleResolutions();
		    if(resolutions.contains(e1) && resolutions.contains(e2)) {
		        needToRecomputeIndirectConstraints = true;
		    }
		}
		if(needToRecomputeIndirectConstraints) {
		    recomputeIndirectConstraints(monitor);
		}
		return needToRecomputeIndirectConstraints;
	}
	
	public Collection<ISYIspConstraint> getConstraints() {
		// This is a read-only view of the live list, so it reflects later changes.
		return Collections.<ISYIspConstraint>unmodifiableCollection(fConstraints);
	}
	
	public Collection<IncludeDirective> getUnresolvedDirectives() {
		LinkedList<IncludeDirective> result= new LinkedList<IncludeDirective>();
		for (SYIspConstraint constraint : fConstraints) {
			if (constraint != null && !constraint.isResolved())
				result.addAll(constraint.getDirectives());
		}
		return result;
	}
	
	public Collection<IncludeDirective> getUnambiguoslyResolvableDirectives() {
		LinkedList<IncludeDirective> result= new LinkedList<IncludeDirective>();
		for (SYIspConstraint constraint : fConstraints) {
			if (constraint != null && !constraint.isResolved() && constraint.getPossibleResolutions().size() == 1)
				result.addAll(constraint.getDirectives());
		}
		return result;
	}
	
	public Collection<IncludeDirective> getAmbiguoslyResolvableDirectives() {
		LinkedList<IncludeDirective> result= new LinkedList<IncludeDirective>();
		for (SYIspConstraint constraint : fConstraints) {
			if (constraint != null && !constraint.isResolved() && constraint.getPossibleResolutions().size() > 1)
				result.addAll(constraint.getDirectives());
		}
		return result;
	}
	
	public Collection<IncludeDirective> getUnresolvableDirectives() {
		// A set is used here, so a directive held by several unresolvable constraints appears
		// once.
		Set<IncludeDirective> unresolved= new HashSet<IncludeDirective>();
		for (SYIspConstraint constraint : fConstraints) {
			if (constraint != null && !constraint.isResolved() && constraint.getPossibleResolutions().size() == 0)
				unresolved.addAll(constraint.getDirectives());
		}
		return unresolved;
	}
	
	int getPosition(SYIspElement element) {
		for (int i= 0; i < fSearchPath.size(); i++) {
			// Matching is by identity; an element absent from the path gives -1.
			if (fSearchPath.get(i) == element) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Constraints that result from indirect included files depend on the
	 * constraints that resolve their direct includes.
	 */
	public void recomputeIndirectConstraints(IProgressMonitor monitor) {
	    // A fresh map is built by walking the nested includes of all primary directives.
	    // Constraints still reached are taken out of the old map, so whatever remains in it
	    // belongs to includes no longer reached.
	    Map<IncludeDirective, SYIspConstraint> indirectDirectives= new HashMap<IncludeDirective, SYIspConstraint>();
	    for (Map.Entry<IncludeDirective, SYIspConstraint> e : fPrimaryDirectives.entrySet()) {
            if (monitor != null && monitor.isCanceled()) {
                break;
            }
            addIndirectConstraints(e.getKey(), e.getValue(), indirectDirectives, monitor);
        }
		// Those stale directives are removed from every constraint, and a constraint is dropped
		// when removeDirectives returns true.
		if (!fIndirectDirectives.isEmpty()) {
			Iterator<SYIspConstraint> iter= fConstraints.iterator();
			while (iter.hasNext()) {
				SYIspConstraint constraint= iter.next();
				if (constraint.removeDirectives(fIndirectDirectives.keySet())) {
					iter.remove();
				}
			}
		}
		fIndirectDirectives= indirectDirectives;
	}
	
	private SYIspElement getCurrentResolver(SYIspConstraint constraint) {
	    // A directive without a constraint needs no search path and is followed through
	    // AUTO_RESOLVED.
	    if(constraint == null) {
	        return AUTO_RESOLVED;
	    }
	    Set<SYIspElement> solutions= constraint.getPossibleResolutions();
        for (SYIspElement element : fSearchPath) {
            if (solutions.contains(element)) {
                return element;
            }
        }
        // When none of its resolutions is on the path yet, its nested includes are not followed.
        return null;
    }
	
	private void addIndirectConstraints(IncludeDirective directive, SYIspConstraint constraint, Map<IncludeDirective, SYIspConstraint> indirectDirectives, IProgressMonitor monitor) {
	    SYIspElement resolver= getCurrentResolver(constraint);
        // Nested includes are not followed into compiler built-in directories, nor outside the
        // workspace unless external following is on.
        if (resolver == null || resolver.isCompilerBuiltin()) {
			return;
		}
        if (!fFollowWorkspaceExternalIncludes && !resolver.isInWorkspace()) {
        	return;
        }

	    for (IncludeDirective nestedInclude : getDirectivesOfDirective(directive, resolver)) {
	    	if(monitor != null && monitor.isCanceled()) {
	    		break;
	    	}
	    	// Recording each include before recursing stops include cycles; for example, a.h
	    	// including b.h including a.h visits each only once per recomputation.
	    	if (isRelevantInclude(nestedInclude) && !indirectDirectives.containsKey(nestedInclude)) {
				// don't remove the nested constraint from the list of constraints, 
				// since the same nested constraint may occur more than once.
	    		SYIspConstraint nestedConstraint;
                if (fIndirectDirectives.containsKey(nestedInclude)) {
                    // Taking the constraint out of the old map keeps it from being purged as stale
                    // at the end of recomputeIndirectConstraints.
                    nestedConstraint= fIndirectDirectives.remove(nestedInclude);
                } else {
                    nestedConstraint= addDirective(nestedInclude);
                }
                indirectDirectives.put(nestedInclude, nestedConstraint);
                addIndirectConstraints(nestedInclude, nestedConstraint, indirectDirectives, monitor);
	        }
		}
	}
	
	private Collection<IncludeDirective> getDirectivesOfDirective(IncludeDirective directive, SYIspElement resolver) {
		File includedFile;
		// Without a search path, the include is taken as absolute or as relative to the including
		// file's directory; with no including file there is nothing to follow.
		if (resolver == AUTO_RESOLVED) {
			includedFile = new File(directive.getFullName());
			if (!includedFile.isAbsolute()) {
				File location = directive.getIncludedByFile();
				if (location == null) {
					return Collections.<IncludeDirective>emptyList();
				}
				includedFile = new File(location.getParentFile(), directive.getFullName());
			}
		} else {
			includedFile = new File(resolver.getNormalizedFile(), directive.getFullName());
		}
		return getDirectivesOfFile(includedFile);
	}

	/**
	 * Returns a list of include directives that are directly included by
	 * <code>includedFile</code>.
	 */
	private Set<IncludeDirective> getDirectivesOfFile(File includedFile) {
		Set<IncludeDirective> result = new HashSet<IncludeDirective>();
		// Index locations are resolved in the context of the project of interest.
		IIndexFileLocation fileLocation = IndexLocationFactory.getIFLExpensive(fcProject, includedFile.getAbsolutePath());
		try {
			// All index entries for the file are merged without a context check, unlike in
			// populate, and the file is scanned only when the index knows nothing of it.
			IIndexFile[] allFiles = fIndex == null ? NO_FILES : fIndex.getFiles(fileLocation);
			if (allFiles.length > 0) {
				for (IIndexFile indexFile : allFiles) {
					IIndexInclude[] includes = indexFile.getIncludes();
							if (includes!=null && includes.length > 0) {
								Set<IncludeDirective> dirs = new HashSet<IncludeDirective>();
								for (IIndexInclude idxInclude : includes) {
									dirs.add(new IncludeDirective(idxInclude));
								}
								result.addAll(dirs);
		                	}
				}
				return result;
			} 
			// A CoreException leaves whatever was gathered before it.
			result.addAll(scanFile(includedFile));
		} catch (CoreException e) {
		}
		return result;
	}

	public List<IncludeDirective> scanFile(File file) {
		ArrayList<IncludeDirective> directivesInFile= new ArrayList<IncludeDirective>();
        // A missing file yields an empty list without opening anything.
        if(!fExistsCache.isFile(file)) {
        	return directivesInFile;
        }
		Reader reader= null;
        IScanner scanner= new Scanner();
        try {
            // InputStreamReader without a charset decodes with the platform default.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            scanner.initialize(reader);
            scanner.setReuseToken(false);
            scanner.setSplitPreprocessor(true);

        	while (true) {
        		IScannerToken token;
        		if ((token = scanner.nextToken()) == null) {
        			break;
        		}
        		switch (token.getType()) {
        		case Scanner.INCLUDE_DIRECTIVE:
        			try {
        				// Only include tokens are kept; a directive that cannot be built is
        				// skipped.
        				directivesInFile.add(new IncludeDirective(token.getText(), token.getOffset(), file, null, true));
        			} catch (CoreException e) {
        			}
        			break;
        		default:
        			break;
        		}
        	}
        } catch (FileNotFoundException e) {
        } finally {
            try {
                // The reader is closed even when scanning stops early, and errors while closing
                // are ignored.
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }	
		return directivesInFile;
	}

	public void findResolutions(IncludeDirective directive, List<ISYIspElement> elements, int[] idxInfo, IProgressMonitor monitor) {
		// An indirect entry takes precedence over a primary one for the same directive; when
		// neither exists, the list is left unchanged.
		SYIspConstraint constraint= fIndirectDirectives.get(directive);
		if (constraint == null) {
		    constraint= fPrimaryDirectives.get(directive);
		}
		if (constraint != null) {			
			getSortedResolvers(constraint.getPossibleResolutions(), elements, idxInfo, monitor);
		}
	}

	private void getSortedResolvers(Collection<? extends SYIspElement> possibleResolutions, List<ISYIspElement> target, int[] idxInfo, IProgressMonitor monitor) {
		// Orders resolvers with the project's own first, then related projects up to idxInfo[0],
		// then project-less ones up to idxInfo[1], then other projects. For example, from [0,0],
		// own A, project-less N, related R and other O give [A, R, N, O] and [2,3].
		for (SYIspElement element : possibleResolutions) {
			if (fProject == null) {
				target.add(element);
			} else {
				IProject project= element.getProject();
				if (project != null) {
					if (fProject.equals(project)) {
						// Each own-project element goes to the very front, so later ones come
						// before earlier ones.
						target.add(0, element);
						idxInfo[0]++;
						idxInfo[1]++;
					} else if (fRelatedProjectNames.contains(project.getName())) {
						target.add(idxInfo[0], element);
						idxInfo[0]++;
						idxInfo[1]++;
					} else {
						target.add(element);
					}
				} else {
					target.add(idxInfo[1], element);
					idxInfo[1]++;
				}
			}
			if (monitor != null && monitor.isCanceled()) {
				break;
			}
		}
		
	}

	/**
	 * Filters the resolvers to recommend those that are closest related to the project
	 * or the related projects.
	 */
	private Collection<SYIspElement> getRecommendedResolvers(Collection<SYIspElement> resolvers) {
		// Without a project of interest, every resolver is recommended.
		if (fProject == null || resolvers.isEmpty()) {
			return resolvers;
		}
		Collection<SYIspElement> result= new ArrayList<SYIspElement>();
		int requiredImportance= 0;
		// Own-project resolvers rate 3, related ones 2, and project-less or unrelated ones 0, and
		// only the highest rating seen is kept. For example, {own A, related R, none N} gives [A],
		// {R, N} gives [R], and {N, O} keeps both.
		for (SYIspElement resolver : resolvers) {
			int importance= 0;
			IProject project= resolver.getProject();
			if (project != null) {
				if (fProject.equals(project)) {
					importance= 3;
				} else if (fRelatedProjectNames.contains(project.getName())) {
					importance= 2;
				} 
			}
			if (importance >= requiredImportance) {
				if (importance > requiredImportance) {
					requiredImportance= importance;
					result.clear();
				}
				result.add(resolver);
			}
		}
		return result;
	}

	public void setIgnoreAllSystemIncludes(boolean val) {
		// These flags are read when directives are added or followed, so changing them later does
		// not refilter directives already recorded.
		fIgnoresSystemIncludes= val;
	}

	public void setIgnoreAllInactiveIncludes(boolean val) {
		fIgnoresInactiveCode= val;
	}

	public void setIgnoreInactiveSystemIncludes(boolean val) {
		fIgnoresInactiveSystemIncludes= val;
	}

	public void setFollowWorkspaceExternalIncludes(boolean val) {
		fFollowWorkspaceExternalIncludes= val;
	}

	public void updateSubstitutions() {
		// Predefined elements keep their paths; the fElements keys stay the same absolute
		// directories.
		for (SYIspElement elem : fElements.values()) {
			if (!elem.isPredefined()) {
				elem.updatePath(fSubstitutions);
			}
		}	
	}
}
