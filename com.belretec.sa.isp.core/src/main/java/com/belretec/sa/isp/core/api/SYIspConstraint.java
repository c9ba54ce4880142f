/*
 * Groups include directives that share one set of candidate search path elements, the resolvers.
 * The constructor and addResolver register the constraint with each resolver, so elements can list
 * the constraints they resolve. Resolution state and the current resolver come from asking the
 * calculator about that set. The user, active and user-in-active flags are raised as directives
 * are added and rebuilt from scratch when directives are removed.
 */
package com.belretec.sa.isp.core.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Path;

class SYIspConstraint implements ISYIspConstraint {

  /**
   * These three flags are only raised by adjustProperties and only cleared by computeProperties.
   */
  private boolean fStemsFromUserIncludeInActiveCode;
  private boolean fStemsFromUserInclude;
  private boolean fStemsFromActiveCode;
  private final SYIspCalculator fCalculator;

  private final Set<SYIspElement> fResolvers;
  private final List<IncludeDirective> fDirectives;

  SYIspConstraint(SYIspCalculator calculator, Collection<? extends SYIspElement> resolvers) {
    fCalculator = calculator;
    fResolvers = new HashSet<SYIspElement>();
    fDirectives = new ArrayList<IncludeDirective>();

    for (SYIspElement element : resolvers) {
      fResolvers.add(element);
      // Back-link, so the element lists this constraint among those it resolves.
      element.addConstraint(this);
    }
  }

  /**
   * fResolvers is a set, so a resolver already present is stored there once.
   */
  void addResolver(SYIspElement additionalResolver) {
    fResolvers.add(additionalResolver);
    additionalResolver.addConstraint(this);
  }

  void addDirective(IncludeDirective directive) {
    Path path = new Path(directive.getFullName());
    // A name that is an absolute path to an existing file is dropped: it is neither stored nor
    // counted in the flags.
    if (!path.isAbsolute() || !path.toFile().exists()) {
      fDirectives.add(directive);
      adjustProperties(directive);
    }
  }

  private void adjustProperties(IncludeDirective directive) {
    boolean active = directive.isActive();
    boolean user = !directive.isSystemInclude();

    if (user) {
      fStemsFromUserInclude = true;
      if (active) {
        fStemsFromUserIncludeInActiveCode = true;
      }
    }

    if (active) {
      fStemsFromActiveCode = true;
    }
  }

  public Collection<IncludeDirective> getDirectives() {
    return Collections.unmodifiableCollection(fDirectives);
  }

  public boolean isResolved() {
    // Resolved exactly when the calculator returns some element for this resolver set.
    if (fCalculator.getFirstIspElementOf(fResolvers) != null) {
      return true;
    } else {
      return false;
    }
  }

    /**
     * Returns true if a built-in compiler include is present in the possible resolutions
     */
    public boolean isResolvedWithBuiltin() {
        for (SYIspElement resolver : fResolvers) {
            if (resolver.isCompilerBuiltin()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Written by both setResolved and setResolvedByCompilerPaths; read through
     * isResolvedByCompilerPaths.
     */
    private boolean fIsResolvedByCompilerPaths = false;

  public void setResolved(boolean b) {
    fIsResolvedByCompilerPaths = b;
  }

  public boolean isAmbigous() {
    // Depends only on the candidate count, not on which candidates are on the search path;
    // dependsOnElementOrder asks the calculator instead.
    if (fResolvers.size() > 1) {
      return true;
    } else {
      return false;
    }
  }

  public boolean dependsOnElementOrder() {
    return fCalculator.ispContainsMoreThanOne(fResolvers);
  }

  public ISYIspElement getCurrentResolver() {
    return fCalculator.getFirstIspElementOf(fResolvers);
  }

  public boolean stemsFromActiveCode() {
    return fStemsFromActiveCode;
  }

  public boolean stemsFromUserInclude() {
    return fStemsFromUserInclude;
  }

  public boolean stemsFromUserIncludeInActiveCode() {
    return fStemsFromUserIncludeInActiveCode;
  }

  public Set<SYIspElement> getPossibleResolutions() {
    return Collections.unmodifiableSet(fResolvers);
  }

  /**
   * Compares as sets: the same size, with every given element present.
   */
  boolean isMadeOf(Collection<SYIspElement> resolvers) {
    if (fResolvers.size() == resolvers.size() && fResolvers.containsAll(resolvers)) {
      return true;
    }
    return false;
  }

  /**
   * Compacts fDirectives in place, keeping survivors in order, then cuts off the tail. Returns
   * true when nothing is left; removing both of two directives ends with writeIndex 0.
   */
  public boolean removeDirectives(Set<IncludeDirective> remove) {
    int readIndex = 0;
    int writeIndex = 0;

    // Remove in O(n)
    for (; readIndex < fDirectives.size(); readIndex++) {
      IncludeDirective test = fDirectives.get(readIndex);

      if (!remove.contains(test)) {
        fDirectives.set(writeIndex++, test);
      }
    }

    if (readIndex > writeIndex) {
      // Some directives removed, truncate end of list
      fDirectives.subList(writeIndex, fDirectives.size()).clear();
    }

    if (readIndex != writeIndex) {
      // Some directives removed, recompute properties
      computeProperties();
    }

    return writeIndex == 0;
  }

  /**
   * Rebuilds all three flags, since a removed directive may have been the only one that set a
   * flag.
   */
  private void computeProperties() {

    fStemsFromActiveCode = false;
    fStemsFromUserInclude = false;
    fStemsFromUserIncludeInActiveCode = false;

    for (IncludeDirective directive : fDirectives) {
      adjustProperties(directive);
    }
  }

  public void setResolvedByCompilerPaths(boolean resolved) {
    fIsResolvedByCompilerPaths = resolved;
  }

  public boolean isResolvedByCompilerPaths() {
    return fIsResolvedByCompilerPaths;
  }
}
