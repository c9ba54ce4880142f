/*
 * Holds one immutable include directive, built either from a CDT index include record or by
 * parsing raw directive text at a given offset. Both constructors fill the same fields: the
 * written name and its last segment, the including and included files, the active and system
 * flags, and the name's character range. Equality and hashing use the full name, the system flag
 * and the including file. Equals also checks whether a directive came from the index, so a parsed
 * directive never equals an indexed one.
 */
package com.belretec.sa.isp.core.api;

import com.belretec.sa.isp.core.activator.SAISPCorePlugin;
import com.belretec.sa.isp.core.util.SASourceRange;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexInclude;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class IncludeDirective {

  /**
   * The name as written between the delimiters, possibly with directory parts.
   */
  private final String fFullName;
  /**
   * Last segment of fFullName, split on either slash kind.
   */
  private final String fName;
  private final File fIncludedBy;
  private final File fIncludes;
  private final boolean fActive;
  private final boolean fSystemInclude;
  private final boolean fResolved;
  /**
   * Absolute offsets in the including file; the end is one past the name's last character.
   */
  private final int fFromOffset;
  private final int fToOffset;
  /**
   * Null for directives parsed from text.
   */
  private final IIndexInclude fIndexInclude;

  public IncludeDirective(IIndexInclude inc) throws CoreException {
    fFullName = inc.getFullName();
    // computeName reads fFullName, so fFullName must be assigned first.
    fName = computeName();
    fIncludedBy = toFile(inc.getIncludedBy().getLocation());
    fIncludes = toFile(inc.getIncludesLocation());
    fActive = inc.isActive();
    fSystemInclude = inc.isSystemInclude();
    fResolved = inc.isResolved();
    fFromOffset = inc.getNameOffset();
    fToOffset = fFromOffset + inc.getNameLength();
    fIndexInclude = inc;
  }

  private String computeName() {
    // Uses whichever separator comes last; with neither, idx is -1 and the whole name is kept. For
    // "a/b\c.h" idx is 3, giving "c.h".
    int idx = Math.max(fFullName.lastIndexOf('/'), fFullName.lastIndexOf('\\'));
    return fFullName.substring(idx + 1);
  }

  /**
   * Returns null when there is no location or the URI doesn't map to a local file system path.
   */
  private File toFile(IIndexFileLocation location) {
    if (location == null) {
      return null;
    }

    URI uri = location.getURI();
    IPath path = URIUtil.toPath(uri);

    if (path == null) {
      return null;
    }

    return path.toFile();
  }

  /**
   * offset is where the directive text starts in the including file, so the stored range is
   * absolute.
   */
  public IncludeDirective(String directive, int offset, File includedBy, File includes, boolean isActive) throws CoreException {
    fIncludedBy = includedBy;
    fIncludes = includes;
    fActive = isActive;
    fResolved = false;
    fIndexInclude = null;

    int from = -1;
    int to = -1;
    boolean system = false;

    // Single scan: the first '<' opens a system name, and '>' closes only a name opened by '<'. A
    // '"' opens a user name or closes an open one. For "#include <a/b.h>" from is 10 and to is 15,
    // giving "a/b.h".
    char[] chars = directive.toCharArray();
    for (int i = 0, length = chars.length; i < length; i++) {
      char c = chars[i];
      if (c == '<') {
        if (from < 0) {
          from = i + 1;
          system = true;
        }
      } else if (c == '>' && system) {
        to = i;
        break;
      } else if (c == '"') {
        if (from >= 0) { // closing quote
          to = i;
          break;
        }
        from = i + 1;
      }
    }

    // Without a closing delimiter the name can't be cut out, so a warning-level CoreException is
    // thrown and no object is made.
    if (to < 0) {
      throw new CoreException(
          new Status(
              IStatus.WARNING,
              SAISPCorePlugin.PLUGIN_ID,
              MessageFormat.format("Invalide directive ''{0}'' in file ''{1}''", directive, includedBy)));
    }

    fSystemInclude = system;
    fFullName = directive.substring(from, to);
    fName = computeName();
    // With offset 100 and the example above, the range runs from 110 to 115.
    fFromOffset = offset + from;
    fToOffset = offset + to;
  }

  /**
   * Null when the start is negative or the range is empty.
   */
  public SASourceRange getSourceRange() {
    if (fFromOffset >= 0 && fToOffset > fFromOffset) {
      return new SASourceRange(fFromOffset, fToOffset);
    }
    return null;
  }

  public String getFullName() {
    return fFullName;
  }

  public File getIncludedByFile() {
    return fIncludedBy;
  }

  public File getIncludesFile() {
    return fIncludes;
  }

  public String getName() {
    return fName;
  }

  public boolean isActive() {
    return fActive;
  }

  public boolean isResolved() {
    return fResolved;
  }

  public boolean isSystemInclude() {
    return fSystemInclude;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + fFullName.hashCode();
    result = prime * result + (fSystemInclude ? 1231 : 1237);
    result = prime * result + (fIncludedBy == null ? 0 : fIncludedBy.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final IncludeDirective other = (IncludeDirective) obj;
    // An indexed directive and a parsed one are never equal, even with the same name and file.
    if ((fIndexInclude == null) != (other.fIndexInclude == null)) {
      return false;
    }
    if (!getFullName().equals(other.getFullName())) {
      return false;
    }
    if (isSystemInclude() != other.isSystemInclude()) {
      return false;
    }
    if (!safeEquals(fIncludedBy, other.fIncludedBy)) {
      return false;
    }
    return true;
  }

  /**
   * Null-tolerant equality: two nulls are equal, a single null is not.
   */
  protected boolean safeEquals(Object o1, Object o2) {
    if (o1 == o2) {
      return true;
    }
    if (o1 == null || o2 == null) {
      return false;
    }
    return o1.equals(o2);
  }
}
