/*
 * Declares one include search path entry, with its kind, path, owning project, position and the
 * constraints it can resolve.
 */
package com.belretec.sa.isp.core.api;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

public interface ISYIspElement {
  enum EKind {
    PRECONFIGURED,
    BUILTIN,
    GENERATED
  }

  EKind getKind();

  String getPath();

  IProject getProject();

  int getPosition();

  boolean isCompilerBuiltin();

  boolean isPredefined();

  Collection<ISYIspConstraint> getConstraintsResolved();
}
