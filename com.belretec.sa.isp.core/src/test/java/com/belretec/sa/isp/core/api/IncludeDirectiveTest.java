/*
 * Checks how IncludeDirective reads the name, the kind and the source range from a directive's
 * text and offset, and that it refuses text with no closing delimiter.
 */
package com.belretec.sa.isp.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.junit.Test;

public class IncludeDirectiveTest {

	@Test
	public void readsNameKindAndRangeOfADirective() throws CoreException {
		IncludeDirective directive= new IncludeDirective("#include \"a/b.h\"", 10, new File("/p/main.c"), null, true);
		assertEquals("a/b.h", directive.getFullName());
		assertEquals("b.h", directive.getName());
		assertFalse(directive.isSystemInclude());
		// The name a/b.h starts ten characters into the text, after #include, the space and the
		// quote. With offset 10 its range therefore runs from 20 to 25.
		assertEquals(20, directive.getSourceRange().getBeginOffset());
		assertEquals(25, directive.getSourceRange().getEndOffset());
		assertTrue(new IncludeDirective("#include <c.h>", 0, null, null, true).isSystemInclude());
	}

	@Test(expected= CoreException.class)
	public void refusesADirectiveWithoutClosingDelimiter() throws CoreException {
		new IncludeDirective("#include <a.h", 0, new File("/p/main.c"), null, true);
	}
}
