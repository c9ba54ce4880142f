/*
 * Declares a read-only view of one constraint: its grouped include directives, the elements that
 * could resolve them, the current resolver, and where the directives come from.
 */
package com.belretec.sa.isp.core.api;

import java.util.Collection;
import java.util.Set;

public interface ISYIspConstraint {

  abstract Collection<IncludeDirective> getDirectives();

  abstract boolean isResolved();

  abstract boolean isAmbigous();

  abstract boolean dependsOnElementOrder();

  abstract boolean stemsFromActiveCode();

  abstract boolean stemsFromUserInclude();

  abstract boolean stemsFromUserIncludeInActiveCode();

  abstract Set<? extends ISYIspElement> getPossibleResolutions();

  abstract ISYIspElement getCurrentResolver();

}
