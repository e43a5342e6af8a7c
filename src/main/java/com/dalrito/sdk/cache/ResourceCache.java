/*
 * Base for caches that download versioned resource files, check them, and keep one active file per
 * entry tag on disk. update takes a manifest mapping name to digest and a list of files to delete;
 * it downloads newer versions as pending files and marks stale entries. commit later validates and
 * installs the pending files and deletes the stale ones, and scan loads the active files at
 * startup. The installed version of each tag lives in SharedPreferences and is compared against
 * manifest versions.
 */
package com.dalrito.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrito.net.HttpClient;
import com.dalrito.sdk.CacheListener;
import com.dalrito.sdk.util.Log;
import com.dalrito.sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResourceCache {
	
	private final List pendingFiles = new ArrayList();
	private final List staleKeys = new ArrayList();
	protected final CacheRegistry registry;
	private final SharedPreferences prefs;
	private final File cacheDir;

	protected ResourceCache(Context context, File root, CacheRegistry registry) {
		// getCacheName runs here, before subclass fields are set, so its value must not depend on
		// them.
		prefs = context.getSharedPreferences("fv" + getCacheName(), Context.MODE_PRIVATE);
		cacheDir = new File(root, getCacheName());
		cacheDir.mkdirs();
		this.registry = registry;
	}
	
	/**
	 * Determines what resources to download or delete.
	 * @param manifest the updated cache manifest
	 * @param paths the paths to deprecated files for deletion
	 * @param downloader the configured downloader to use
	 * @param suffix suffix appended to the download path
	 */
	public final void update(JSONObject manifest, JSONArray paths, HttpClient downloader, String suffix) {
		
		if (paths != null) {
			for (int i = 0; i < paths.length(); ++i) {
				String name;
				try {
					name = paths.getString(i);
				} catch (JSONException e) {
					Logger.logException(12, e, 233, getCacheName());
					continue;
				}
				int period1 = name.indexOf('.');
				if (period1 == -1) {
					continue;
				}
				int period2 = name.indexOf('.', period1 + 1);
				if (period2 > -1) {
					continue;
				}
				boolean found = false;
				String prefix = name.substring(0, period1 + 1);
				if (manifest != null) {
					for (Iterator keys = manifest.keys(); keys.hasNext(); ) {
						if (((String) keys.next()).startsWith(prefix)) {
							found = true;
							break;
						}
					}
				}
				// Only active names with one period, such as "face.bin", reach here. Deletion is
				// skipped when the manifest brings any version of the same tag, such as
				// "face.4.bin"; otherwise it counts only if the tag is installed.
				if (!found) {
					prefix = name.substring(0, period1);
					if (prefs.contains(prefix)) {
						staleKeys.add(name);
					}
				}
			}
		}
		
		if (manifest != null) {
			CacheFile cacheFile;
			for (Iterator keys = manifest.keys(); keys.hasNext(); ) {
				String name = (String) keys.next();
				String digest;
				try {
					digest = manifest.getString(name);
				} catch (JSONException e) {
					Logger.logException(12, e, 78);
					continue;
				}
				if (!isPlainName(name)) {
					Log.error(12, 14, name);
					continue;
				}
				try {
					cacheFile = new CacheFile(name);
				} catch (CacheException e) {
					Log.error(12, 14, name);
					continue;
				}
				// A tag never installed reads -1, so any version from 0 is downloaded. With 3
				// stored, "face.4.bin" downloads and "face.3.bin" does not.
				int version = prefs.getInt(cacheFile.getName(), -1);
				if (version < cacheFile.getVersion()) {
					File destFile = new File(cacheDir, name);
					String subpath = getCacheName() + '/' + name;
					String path = "dyn/" + subpath + suffix;
					String download;
					try {
						download = downloader.downloadFile(path, destFile);
					} catch (Exception e) {
						Logger.logException(12, e, 80, name);
						destFile.delete();
						continue;
					}
					// An empty file or a digest mismatch discards the download; a null result from
					// downloadFile skips the digest check.
					if (destFile.length() <= 0 || (download != null && !download.equals(digest))) {
						destFile.delete();
						Logger.logEvent(12, 249, subpath);
					} else {
						try {
							cacheFile = new CacheFile(destFile);
						} catch (CacheException e) {
							destFile.delete();
							continue;
						}
						pendingFiles.add(cacheFile);
						Logger.logEvent(12, 79, subpath);
					}
				}
			}
		}
	}
	
	/**
	 * Activates downloaded resources and drops stale ones.
	 * @param handler notified of added and removed entries
	 */
	public final void commit(CacheListener handler) {
		for (Iterator iterator = staleKeys.iterator(); iterator.hasNext(); ) {
			String name = (String) iterator.next();
			int period = name.indexOf('.');
			// Stale names have exactly one period, so the tag is the part before it and
			// name.substring(period) is the extension with its dot.
			String tag = name.substring(0, period);
			removeEntry(tag);
			File file = new File(cacheDir, name);
			file.delete();
			StringBuilder path = new StringBuilder();
			// Rebuilds the versioned name for the log from the stored version: "face", 3 and
			// ".bin" give "face.3.bin".
			path.append(tag).append('.').append(prefs.getInt(tag, 0)).append(name.substring(period));
			prefs.edit().remove(tag).commit();
			handler.onEntryRemoved(getCacheName(), tag);
			Logger.logEvent(12, 234, getCacheName(), path.toString());
		}
		staleKeys.clear();
		for (Iterator iterator = pendingFiles.iterator(); iterator.hasNext(); ) {
			CacheFile file = (CacheFile) iterator.next();
			String tag = file.getName();
			// A pending file that fails validation is deleted and the old active file stays in
			// place.
			Object handle = validate(file.getFile(), true);
			if (handle == null) {
				file.getFile().delete();
				continue;
			}
			removeEntry(tag);
			// The versioned download is renamed to the unversioned active name, replacing the old
			// file, before the new version is stored.
			File activeFile = file.buildFile();
			activeFile.delete();
			file.getFile().renameTo(activeFile);
			int version = file.getVersion();
			prefs.edit().putInt(tag, version).commit();
			addEntry(new CacheEntry(this, tag, activeFile, version), handle, true);
			handler.onEntryAdded(getCacheName(), tag);
		}
		pendingFiles.clear();
		release();
	}
	
	/**
	 * Loads resources from disk.
	 */
	public final void scan() {
		if (!cacheDir.isDirectory()) {
			return;
		}
		File[] files = cacheDir.listFiles();
		for (int i = 0; i < files.length; ++i) {
			final File file = files[i];
			final String name = file.getName();
			int period0 = name.indexOf('.');
			// Deletes anything not shaped like an active name, including leftover versioned
			// downloads such as "face.4.bin".
			if (period0 == -1 || name.indexOf('.', period0 + 1) > -1) {
				file.delete();
				continue;
			}
			String tag = name.substring(0, period0);
			Object handle = validate(file, false);
			final int version = prefs.getInt(tag, 0);
			if (handle == null) {
				file.delete();
				continue;
			}
			addEntry(new CacheEntry(this, tag, file, version), handle, false);
		}
		release();
	}
	
	public void release() {
	}
	
	/**
	 * new File(name).getName() differs from name when name holds a path separator, so such names
	 * are rejected.
	 */
	private static boolean isPlainName(String name) {
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}
	
	public abstract String getCacheName();
	
	protected abstract Object validate(File file, boolean commit);
	protected abstract void removeEntry(String tag);
	protected abstract void addEntry(CacheEntry entry, Object handle, boolean commit);

}
