/*
 * Runs Scanner over one source in which include-like text hides in comments, literals, a raw
 * string and after code, and checks which directives come out, with their kind, offset and text.
 */
package com.belretec.sa.isp.core.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScannerTest {

	/**
	 * Only the continued #  include and last.h are includes. no1 to no5 sit in a block comment, a
	 * string with escaped quotes, a line comment, after code whose 1'000 opens no literal, and a
	 * raw string. include_next is another directive.
	 */
	private static final String SOURCE= "#define A 'x' /* a\n#include \"no1.h\" */\n"
			+ "  #  include <a\\\nb.h> // c\n"
			+ "char c= '\"'; const char *s= \"\\\"\\\n#include \\\"no2.h\\\"\";\n"
			+ "// #include \"no3.h\"\n"
			+ "int n= 1'000; #include \"no4.h\"\n"
			+ "const char *r= R\"x(\n#include \"no5.h\"\n)x\";\n"
			+ "#include_next \"next.h\"\n"
			+ "#include \"last.h\"";

	private static IScanner scanner(boolean reuse, boolean split) {
		IScanner scanner= new Scanner();
		scanner.initialize(new StringReader(SOURCE));
		scanner.setReuseToken(reuse);
		scanner.setSplitPreprocessor(split);
		return scanner;
	}

	@Test
	public void handsOutTheDirectivesOutsideCommentsAndLiterals() {
		List<String> includes= new ArrayList<String>();
		List<String> others= new ArrayList<String>();
		IScanner scanner= scanner(false, true);
		for (IScannerToken token; (token= scanner.nextToken()) != null;) {
			// 1004 is Scanner.INCLUDE_DIRECTIVE.
			if (token.getType() == 1004) {
				includes.add(token.getOffset() + ":" + token.getText());
			} else {
				others.add(token.getText());
			}
		}
		int second= SOURCE.indexOf("#  include");
		assertEquals(List.of(second + ":#  include <a\\\nb.h> // c", SOURCE.lastIndexOf('#') + ":#include \"last.h\""),
				includes);
		assertEquals(List.of("#define A 'x' /* a\n#include \"no1.h\" */", "#include_next \"next.h\""), others);
	}

	@Test
	public void reusesTheTokenOrSplitsNothingWhenSetSo() {
		IScanner scanner= scanner(true, true);
		// With reuse on, both calls hand back the same refilled object.
		assertSame(scanner.nextToken(), scanner.nextToken());
		assertNull(scanner(false, false).nextToken());
	}
}
