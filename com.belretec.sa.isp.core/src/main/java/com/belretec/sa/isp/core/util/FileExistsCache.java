package com.belretec.sa.isp.core.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers for each file asked for whether it is an existing file.
 */
public class FileExistsCache {

	/**
	 * Entries are never dropped. A file created or deleted after the first query keeps its first
	 * answer.
	 */
	private final Map<File, Boolean> fIsFile= new HashMap<File, Boolean>();

	public boolean isFile(File file) {
		Boolean result= fIsFile.get(file);
		if (result == null) {
			result= file.isFile();
			fIsFile.put(file, result);
		}
		return result;
	}
}
