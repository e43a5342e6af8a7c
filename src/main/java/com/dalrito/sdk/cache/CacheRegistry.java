/*
 * Builds the three resource caches over one root directory and passes each lifecycle call on to
 * all of them. update fetches new files, commit activates them and drops stale ones, scan reloads
 * what is already on disk, and release frees native handles. Each cache reads its own section of
 * the manifest and deletion JSON, found under its cache name.
 */
package com.dalrito.sdk.cache;

import android.content.Context;

import com.dalrito.sdk.CacheListener;
import com.dalrito.sdk.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caches of dynamic remote resources.
 */
public final class CacheRegistry {
	
	private final ObjectCache objectCache;
	private final FidCache fidCache;
	private final DpmCache dpmCache;
	/**
	 * Keyed by getCacheName ("obj", "fid", "dpm"); as a HashMap it visits the caches in no fixed
	 * order.
	 */
	private final Map caches;
	
	public CacheRegistry(Context context, File root) {
		objectCache = new ObjectCache(context, root, this);
		fidCache = new FidCache(context, root, this);
		dpmCache = new DpmCache(context, root, this);
		caches = new HashMap();
		caches.put(objectCache.getCacheName(), objectCache);
		caches.put(fidCache.getCacheName(), fidCache);
		caches.put(dpmCache.getCacheName(), dpmCache);
	}

	public void commitAll(CacheListener handler) {
		for (Iterator iterator = caches.values().iterator(); iterator.hasNext(); ) {
			((ResourceCache) iterator.next()).commit(handler);
		}
	}

	public void scanAll() {
		for (Iterator iterator = caches.values().iterator(); iterator.hasNext(); ) {
			((ResourceCache) iterator.next()).scan();
		}
	}

	public void updateAll(Environment environment, String suffix, JSONObject manifestsByCategory, JSONObject deletionsByCategory) {
		for (Iterator iterator = caches.values().iterator(); iterator.hasNext(); ) {
			updateCache(environment, suffix, manifestsByCategory, deletionsByCategory, (ResourceCache) iterator.next());
		}
	}

	public void releaseAll() {
		for (Iterator iterator = caches.values().iterator(); iterator.hasNext(); ) {
			((ResourceCache) iterator.next()).release();
		}
	}
	
	/**
	 * The dpm cache is not required: readiness needs at least one object entry and one fid entry
	 * loaded.
	 */
	public boolean isReady() {
		return objectCache.isLoaded() && fidCache.isLoaded();
	}
	
	public ObjectCache getObjectCache() {
		return objectCache;
	}
	
	public FidCache getFidCache() {
		return fidCache;
	}
	
	public DpmCache getDpmCache() {
		return dpmCache;
	}
	
	/**
	 * A cache missing from either JSON object gets null for that part, which update treats as
	 * nothing to delete or nothing to download.
	 */
	private void updateCache(Environment environment, String suffix, JSONObject json, JSONObject cleanup, ResourceCache cache) {
		JSONObject manifest = null;
		if (json != null) {
			try {
				manifest = json.getJSONObject(cache.getCacheName());
			} catch (JSONException ignore) {
			}
		}
		JSONArray paths = null;
		if (cleanup != null) {
			try {
				paths = cleanup.getJSONArray(cache.getCacheName());
			} catch (JSONException ignore) {
			}
		}
		cache.update(manifest, paths, environment.getHttpClient(), suffix);
	}

}
