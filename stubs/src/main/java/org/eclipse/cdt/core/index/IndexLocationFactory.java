/*
 * Stand-in for CDT's org.eclipse.cdt.core.index: makes file locations.
 */
package org.eclipse.cdt.core.index;

import java.io.File;
import java.net.URI;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;

public final class IndexLocationFactory {

	private IndexLocationFactory() {
	}

	public static IIndexFileLocation getIFL(ITranslationUnit tu) {
		return location(tu.getLocationURI());
	}

	/**
	 * Ignores project; CDT instead prefers a workspace location when one exists.
	 */
	public static IIndexFileLocation getIFLExpensive(ICProject project, String absolutePath) {
		return location(new File(absolutePath).toURI());
	}

	private static IIndexFileLocation location(final URI uri) {
		return new IIndexFileLocation() {
			public URI getURI() {
				return uri;
			}
		};
	}
}
