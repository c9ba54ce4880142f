/*
 * Stand-in for CDT's org.eclipse.cdt.core.model: a file is a translation unit
 * when its extension is one of a C or C++ source or header.
 */
package org.eclipse.cdt.core.model;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;

public final class CoreModelUtil {

	private static final List<String> C_EXTENSIONS= Arrays.asList("c", "h"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final List<String> CXX_EXTENSIONS= Arrays.asList("cc", "cpp", "cxx", "c++", "C", "hh", "hpp", "hxx", "h++", "inl"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private CoreModelUtil() {
	}

	public static ITranslationUnit findTranslationUnit(final IFile file) throws CModelException {
		String name= file.getName();
		final String extension= name.substring(name.lastIndexOf('.') + 1);
		if (name.indexOf('.') < 0 || !C_EXTENSIONS.contains(extension) && !CXX_EXTENSIONS.contains(extension)) {
			return null;
		}
		return new ITranslationUnit() {
			public URI getLocationURI() {
				return file.getLocationURI();
			}

			public boolean isCLanguage() {
				return C_EXTENSIONS.contains(extension);
			}

			public boolean isCXXLanguage() {
				return CXX_EXTENSIONS.contains(extension);
			}
		};
	}
}
