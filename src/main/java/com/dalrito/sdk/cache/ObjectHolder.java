/*
 * Pairs a name with a file's absolute path and builds that path's ObjectDetector only when first
 * requested, reusing it until release.
 */
package com.dalrito.sdk.cache;

import com.dalrito.sdk.ObjectDetector;

import java.io.File;

class ObjectHolder {
	
	private String name;
	private String path;
	private ObjectDetector detector;
	
	public ObjectHolder(String name, File file) {
		this.name = name;
		path = file.getAbsolutePath();
		detector = null;
	}
	
	public ObjectDetector getDetector() {
		if (detector == null) {
			detector = new ObjectDetector(path);
		}
		return detector;
	}
	
	public String getName() {
		return name;
	}
	
	public void release() {
		if (detector != null) {
			detector.release();
			// Clearing the field lets a later getDetector call build a fresh detector.
			detector = null;
		}
	}

}
