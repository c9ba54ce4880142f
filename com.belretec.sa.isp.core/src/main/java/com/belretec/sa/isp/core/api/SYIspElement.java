/*
 * Represents one search path entry of a calculator: its display path, a normalized file, its kind
 * and project, and the constraints that registered it as a resolver. Its position is asked of the
 * calculator on each call. Whether it lies in the Eclipse workspace is computed once and cached.
 * The display path can be rewritten through a SubstitutionManager.
 */
package com.belretec.sa.isp.core.api;

import com.belretec.resources.core.substitution.SubstitutionManager;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

public class SYIspElement implements ISYIspElement {

  /**
   * Not final: updatePath replaces it, while fNormalizedFile stays as constructed.
   */
  private String fPath;
  private final File fNormalizedFile;
  private final IProject fProject;
  private final SYIspCalculator fCalculator;
  private final boolean fBuiltin;
  private final boolean fGenerated;
  private EKind fKind;
  private boolean fInWorkspace;
  private boolean fInWorkspaceInitDone;

  /**
   * Filled by constraints through addConstraint and exposed read-only.
   */
  private final LinkedList<ISYIspConstraint> fConstraints = new LinkedList<ISYIspConstraint>();

  SYIspElement(SYIspCalculator calc, String path, File normalizedPath, EKind kind, IProject project) {
    fCalculator = calc;
    fPath = path;
    fNormalizedFile = normalizedPath;
    // Both flags are fixed by the kind, so isPredefined is true for PRECONFIGURED and BUILTIN
    // entries.
    fBuiltin = kind == EKind.BUILTIN;
    fGenerated = kind == EKind.GENERATED;
    fKind = kind;
    fProject = project;
  }

  void addConstraint(ISYIspConstraint constraint) {
    fConstraints.add(constraint);
  }

  public EKind getKind() {
    return fKind;
  }

  public String getPath() {
    return fPath;
  }

  public int getPosition() {
    return fCalculator.getPosition(this);
  }

  public boolean isCompilerBuiltin() {
    return fBuiltin;
  }

  public boolean isPredefined() {
    return !fGenerated;
  }

  File getNormalizedFile() {
    return fNormalizedFile;
  }

  public IProject getProject() {
    return fProject;
  }

  public Collection<ISYIspConstraint> getConstraintsResolved() {
    return Collections.unmodifiableCollection(fConstraints);
  }

  public boolean isInWorkspace() {
    // Computed on the first call and cached. A relative file counts as in the workspace; an
    // absolute one counts only if some workspace container maps to its location.
    if (fInWorkspaceInitDone) {
      return fInWorkspace;
    }

    if (fNormalizedFile.isAbsolute()) {
      IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
      fInWorkspace = root.findContainersForLocationURI(URIUtil.toURI(fNormalizedFile.getPath())).length > 0;
    } else {
      fInWorkspace = true;
    }

    fInWorkspaceInitDone = true;
    return fInWorkspace;
  }

  public void updatePath(SubstitutionManager substs) {
    // Expands substitutions first, then applies substitution to the expanded text.
    String expanded = substs.expandSubstitutions(fPath);
    fPath = substs.substitute(expanded);
  }
}
