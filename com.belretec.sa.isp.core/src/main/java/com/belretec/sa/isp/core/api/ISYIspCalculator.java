/*
 * Declares a calculator for an ordered include search path. Callers set flags for system, inactive
 * and workspace-external includes, seed it with preconfigured, compiler built-in and hint paths,
 * and populate it. They can then query and resolve constraints and directives, and edit the
 * element list by position. Every long-running operation takes a progress monitor.
 */
package com.belretec.sa.isp.core.api;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISYIspCalculator {

  /**
   * Values for the direction argument of moveElement.
   */
  static final int FORWARD = 1;
  static final int BACKWARDS = -1;

  void setIgnoreAllSystemIncludes(boolean ignoreAllSystemIncludes);

  void setIgnoreAllInactiveIncludes(boolean ignoreAllInactiveIncludes);

  void setIgnoreInactiveSystemIncludes(boolean ignoreInactiveSystemIncludes);

  void setFollowWorkspaceExternalIncludes(boolean b);

  void setInitialPaths(String[] preconfigured, String[] compilerBuiltin, String[] hints, IProgressMonitor pm);

  void populate(IProgressMonitor pm);

  boolean hasUnresolvedConstraints();

  boolean hasUnambiguouslyResolvableDirectives();

  boolean hasAmbiguouslyResolvableDirectives();

  boolean hasUnresolvableDirectives();

  Set<ISYIspElement> resolveAllConstraints(IProgressMonitor pm);

  Set<ISYIspElement> resolveConstraints(int wUser, int wSystem, int wActive, int wInactive, IProgressMonitor pm);

  ISYIspElement[] getIncludeSearchPath();

  int getIncludeSearchPathCount();

  void appendNewElement(String newElementPath, IProgressMonitor pm);

  void appendElement(ISYIspElement ispElement, IProgressMonitor pm);

  void removeElement(int position, IProgressMonitor pm);

  boolean moveElement(int position, int direction, IProgressMonitor pm);

  void findResolutions(IncludeDirective directive, List<ISYIspElement> limitedList, int[] limitedListCount, IProgressMonitor pm);

  Collection<ISYIspConstraint> getConstraints();

  Collection<IncludeDirective> getUnresolvedDirectives();

  Collection<IncludeDirective> getUnambiguoslyResolvableDirectives();

  Collection<IncludeDirective> getAmbiguoslyResolvableDirectives();

  Collection<IncludeDirective> getUnresolvableDirectives();

  void recomputeIndirectConstraints(IProgressMonitor pm);

}
