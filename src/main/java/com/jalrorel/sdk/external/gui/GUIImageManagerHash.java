/*
 * Registers ImageManagers keyed by file name, adding a leading slash when missing; suspend and
 * awake do nothing.
 */
package com.jalrorel.sdk.external.gui;

class GUIImageManagerHash extends GUIObjectHash {

	public int add(Object obj) {
		String path = ((ImageManager) obj).getFileName();
		if (path.charAt(0) != '/') path = "/" + path;
		return add(path, obj);
	}

	public void suspend(int key) {

	}

	public void suspend(String key) {

	}

	public void awake(int key) {

	}

	public void awake(String key) {

	}
}
