/*
 * Accepts a file only when its name begins with "poa", matched case-sensitively; the directory is
 * ignored.
 */
package com.zalmemex.tblock.poa.core.controller;

import java.io.File;
import java.io.FilenameFilter;

class PoaFileFilter implements FilenameFilter {
	
	final Controller controller;

	PoaFileFilter(Controller controller) {
		this.controller = controller;
	}
	
	public boolean accept(File dir, String name) {
		return name.startsWith("poa");
	}
}
