/*
 * Keeps the fid files by entry tag and lazily opens one DPlugin over them for callers. Validation
 * opens and releases a plugin to prove a file loads. release frees the shared plugin but keeps the
 * entries, so the next getPlugin reopens it.
 */
package com.dalrito.sdk.cache;

import android.content.Context;

import com.dalrito.sdk.DPlugin;
import com.dalrito.sdk.JniException;
import com.dalrito.sdk.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FidCache extends ResourceCache {
	
	private Map entries = new HashMap();
	
	private DPlugin plugin = null;

	public FidCache(Context context, File root, CacheRegistry registry) {
		super(context, root, registry);
	}
	
	public boolean isLoaded() {
		return !entries.isEmpty();
	}
	
	public DPlugin getPlugin() {
		// A failure leaves plugin null, so each later call retries. The file comes from whichever
		// entry the HashMap yields first; with no entries next() throws NoSuchElementException, so
		// callers check isLoaded first.
		if (plugin == null) {
			try {
				// the native side raises JniException without declaring it
				if (false) {
					throw (JniException) null;
				}
				plugin = new DPlugin((File) entries.values().iterator().next());
			} catch (JniException e) {
				Logger.logException(12, e, 252);
			}
		}
		return plugin;
	}

	@Override
	public String getCacheName() {
		return "fid";
	}

	@Override
	public void release() {
		if (plugin != null) {
			plugin.release();
			plugin = null;
		}
	}

	@Override
	protected Object validate(File file, boolean commit) {
		try {
			// the native side raises JniException without declaring it
			if (false) {
				throw (JniException) null;
			}
			new DPlugin(file).release();
		} catch (JniException e) {
			Logger.logException(12, e, 252, file.getName());
			return null;
		}
		return this;
	}

	@Override
	protected void removeEntry(String tag) {
		entries.remove(tag);
	}

	@Override
	protected void addEntry(CacheEntry entry, Object handle, boolean commit) {
		entries.put(entry.getName(), entry.getFile());
	}

}
