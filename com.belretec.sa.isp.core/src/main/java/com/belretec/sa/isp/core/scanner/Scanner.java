package com.belretec.sa.isp.core.scanner;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Pattern;

/**
 * Reads C/C++ source and hands out its preprocessor directives: the text of a directive
 * runs from its <code>#</code> to the end of its (backslash-continued) line, the offset is
 * that of the <code>#</code>. Comments and string and character literals are skipped.
 */
public class Scanner implements IScanner {

	private static final int DIRECTIVE= 1000;
	public static final int INCLUDE_DIRECTIVE= 1004;
	/**
	 * Matches the whole directive text. The lookahead keeps #include_next or #includes from
	 * counting. DOTALL lets .* run over continued lines.
	 */
	private static final Pattern INCLUDE= Pattern.compile("#[ \\t]*include(?![A-Za-z0-9_]).*", Pattern.DOTALL); //$NON-NLS-1$

	private String fSource= ""; //$NON-NLS-1$
	private int fPos;
	private boolean fLineStart;
	private boolean fReuseToken;
	private boolean fSplitPreprocessor;
	private Token fToken;

	public void initialize(Reader reader) {
		StringBuilder buf= new StringBuilder();
		char[] chunk= new char[8192];
		try {
			for (int n; (n= reader.read(chunk)) > 0;) {
				buf.append(chunk, 0, n);
			}
		} catch (IOException e) {
			// scan what could be read
		}
		fSource= buf.toString();
		fPos= 0;
		fLineStart= true;
	}

	public void setReuseToken(boolean reuse) {
		fReuseToken= reuse;
	}

	public void setSplitPreprocessor(boolean split) {
		fSplitPreprocessor= split;
	}

	public IScannerToken nextToken() {
		final int length= fSource.length();
		// With splitting off, no token is handed out and null is returned at once.
		while (fSplitPreprocessor && fPos < length) {
			char c= fSource.charAt(fPos);
			if (c == '\n') {
				fLineStart= true;
				fPos++;
			} else if (c == '\\' && isNewLine(fPos + 1)) {
				fPos= skipNewLine(fPos + 1);
			} else if (Character.isWhitespace(c)) {
				fPos++;
			} else if (fSource.startsWith("/*", fPos)) { //$NON-NLS-1$
				fPos= skipBlockComment(fPos);
			} else if (fSource.startsWith("//", fPos)) { //$NON-NLS-1$
				fPos= endOfLine(fPos);
			} else if (c == '#' && fLineStart) {
				int start= fPos;
				fPos= endOfDirective(fPos);
				String text= fSource.substring(start, fPos);
				// With CRLF endings the \r before the \n would otherwise stay in the text.
				if (text.endsWith("\r")) { //$NON-NLS-1$
					text= text.substring(0, text.length() - 1);
				}
				return token(INCLUDE.matcher(text).matches() ? INCLUDE_DIRECTIVE : DIRECTIVE, text, start);
			} else {
				fLineStart= false;
				fPos= skipCode(fPos);
			}
		}
		return null;
	}

	private IScannerToken token(int type, String text, int offset) {
		// With reuse, the same object is refilled on every call. A caller must copy what it needs
		// before calling nextToken again.
		Token token= fReuseToken && fToken != null ? fToken : new Token();
		if (fReuseToken) {
			fToken= token;
		}
		token.fType= type;
		token.fText= text;
		token.fOffset= offset;
		return token;
	}

	/**
	 * Skips a literal, a raw string, an identifier, a number or another character.
	 */
	private int skipCode(int pos) {
		char c= fSource.charAt(pos);
		if (c == '"' || c == '\'') {
			return skipLiteral(pos);
		}
		// An identifier. A prefix of R, LR, uR, UR or u8R directly before a quote opens a raw
		// string.
		if (Character.isJavaIdentifierStart(c)) {
			int end= pos;
			while (end < fSource.length() && Character.isJavaIdentifierPart(fSource.charAt(end))) {
				end++;
			}
			String prefix= fSource.substring(pos, end);
			if (end < fSource.length() && fSource.charAt(end) == '"' && prefix.matches("(u8|u|U|L)?R")) { //$NON-NLS-1$
				return skipRawString(end);
			}
			return end;
		}
		if (Character.isDigit(c)) {
			// a number, with digit separators as in 1'000
			int end= pos + 1;
			// A quote continues the number only when a letter or digit follows it, so 1'000 is
			// read as one 5-character token.
			while (end < fSource.length() && (Character.isLetterOrDigit(fSource.charAt(end)) || fSource.charAt(end) == '.'
					|| fSource.charAt(end) == '\'' && end + 1 < fSource.length() && Character.isLetterOrDigit(fSource.charAt(end + 1)))) {
				end++;
			}
			return end;
		}
		return pos + 1;
	}

	/**
	 * quote is the offset of the opening ". Example: R"x(a)x" has quote 1, open 3 and close 5,
	 * giving 5 + 3 - 1 + 1 = 8, just past the closing quote. A missing ( or end runs to the end of
	 * the source.
	 */
	private int skipRawString(int quote) {
		int open= fSource.indexOf('(', quote);
		if (open < 0) {
			return fSource.length();
		}
		int close= fSource.indexOf(')' + fSource.substring(quote + 1, open) + '"', open);
		return close < 0 ? fSource.length() : close + open - quote + 1;
	}

	/**
	 * Skips a string or character literal; an unterminated one ends at the end of its line.
	 */
	private int skipLiteral(int pos) {
		char quote= fSource.charAt(pos);
		int i= pos + 1;
		while (i < fSource.length()) {
			char c= fSource.charAt(i);
			if (c == '\\') {
				// An escaped newline carries the literal onto the next line. Any other escape
				// skips two characters.
				i= isNewLine(i + 1) ? skipNewLine(i + 1) : i + 2;
			} else if (c == quote) {
				return i + 1;
			} else if (isNewLine(i)) {
				return i;
			} else {
				i++;
			}
		}
		return fSource.length();
	}

	private int skipBlockComment(int pos) {
		int end= fSource.indexOf("*/", pos + 2); //$NON-NLS-1$
		return end < 0 ? fSource.length() : end + 2;
	}

	/**
	 * Returns the offset of the newline that ends the (backslash-continued) line.
	 */
	private int endOfLine(int pos) {
		int i= pos;
		while (i < fSource.length() && fSource.charAt(i) != '\n') {
			i= fSource.charAt(i) == '\\' && isNewLine(i + 1) ? skipNewLine(i + 1) : i + 1;
		}
		return i;
	}

	/**
	 * Returns the offset of the newline that ends the directive; a block comment or a
	 * literal in it may not end it.
	 */
	private int endOfDirective(int pos) {
		// A block comment or literal in a directive can run past a line end and lengthen the
		// directive.
		int i= pos + 1;
		while (i < fSource.length() && fSource.charAt(i) != '\n') {
			char c= fSource.charAt(i);
			if (c == '\\' && isNewLine(i + 1)) {
				i= skipNewLine(i + 1);
			} else if (fSource.startsWith("/*", i)) { //$NON-NLS-1$
				i= skipBlockComment(i);
			} else if (fSource.startsWith("//", i)) { //$NON-NLS-1$
				i= endOfLine(i);
			} else if (c == '"' || c == '\'') {
				i= skipLiteral(i);
			} else {
				i++;
			}
		}
		return i;
	}

	private boolean isNewLine(int pos) {
		return pos < fSource.length() && (fSource.charAt(pos) == '\n'
				|| fSource.startsWith("\r\n", pos)); //$NON-NLS-1$
	}

	private int skipNewLine(int pos) {
		// Called only where isNewLine holds, so a \r here is always followed by \n.
		return fSource.charAt(pos) == '\r' ? pos + 2 : pos + 1;
	}

	private static final class Token implements IScannerToken {
		int fType;
		String fText;
		int fOffset;

		public int getType() {
			return fType;
		}

		public String getText() {
			return fText;
		}

		public int getOffset() {
			return fOffset;
		}
	}
}
