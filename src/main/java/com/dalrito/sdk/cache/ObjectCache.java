/*
 * Runs native object detectors over camera frames, one detector per cached entry tag. Each result
 * goes into a raw JSON object as an array of strings under the entry's versioned name. The
 * detection time in milliseconds goes into an audit object under the same name. detect runs one
 * tag; detectAll runs every entry and can abort when a time budget runs out.
 */
package com.dalrito.sdk.cache;

import android.content.Context;
import android.os.SystemClock;

import com.dalrito.oca.DetectedObject;
import com.dalrito.oca.NativeHandle;
import com.dalrito.sdk.DetectionTarget;
import com.dalrito.sdk.JniException;
import com.dalrito.sdk.ObjectDetector;
import com.dalrito.sdk.SdkException;
import com.dalrito.sdk.deferred.TimedReceiver;
import com.dalrito.sdk.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectCache extends ResourceCache {
	
	/**
	 * Maps entry tag to an ObjectHolder carrying the versioned name and file; release frees the
	 * holders but leaves them in the map.
	 */
	private Map entries = new HashMap();
	
	public ObjectCache(Context context, File root, CacheRegistry registry) {
		super(context, root, registry);
	}

	public void detect(NativeHandle frame, String tag, JSONObject raw, JSONObject audit) {
		final ObjectHolder holder = (ObjectHolder) entries.get(tag);
		if (holder == null) {
			return;
		}
		detectWith(tag, holder, null, false, frame, raw, audit);
	}
	
	public JSONObject detectAll(DetectionTarget target, boolean trim, NativeHandle frame, boolean timeboxed, TimedReceiver execution, JSONObject audit) {
		final JSONObject result = new JSONObject();
		if (entries.size() == 0) {
			return result;
		}
		final Iterator entries = this.entries.entrySet().iterator();
		for (; entries.hasNext(); ) {
			final Map.Entry entry = (Map.Entry) entries.next();
			detectWith((String) entry.getKey(), (ObjectHolder) entry.getValue(), target, trim, frame, result, audit);
			// The budget is checked after each detector, so a slow detector finishes before the
			// abort; the thrown exception discards the partial result.
			if (timeboxed && !execution.isSatisfied()) {
				throw sneakyThrow(new SdkException());
			}
		}
		return result;
	}
	
	public boolean isLoaded() {
		return !entries.isEmpty();
	}

	@Override
	public void release() {
		for (Iterator entries = this.entries.values().iterator(); entries.hasNext(); ) {
			((ObjectHolder) entries.next()).release();
		}
	}

	@Override
	public String getCacheName() {
		return "obj";
	}

	@Override
	protected Object validate(File file, boolean commit) {
		ObjectDetector validate = null;
		try {
			validate = new ObjectDetector(file.getAbsolutePath());
			if (commit) {
				Logger.logEvent(12, 263, file.getName());
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			Logger.logException(12, e, 264, file.getName());
			return null;
		} finally {
			if (validate != null) {
				validate.release();
			}
		}
	}
	
	@Override
	protected void removeEntry(String tag) {
		entries.remove(tag);
	}

	@Override
	protected void addEntry(CacheEntry entry, Object handle, boolean commit) {
		// The validation handle is not used here; the holder is built from the entry alone.
		entries.put(entry.getName(), new ObjectHolder(entry.getVersionedName(), entry.getFile()));
	}
	
	private void detectWith(String tag, ObjectHolder holder, DetectionTarget target, boolean merge, NativeHandle frame, JSONObject raw, JSONObject audit) {

		final long before = SystemClock.elapsedRealtime();
		final DetectedObject[] objects;
		try {
			// the native side raises JniException without declaring it
			if (false) {
				throw (JniException) null;
			}
			objects = holder.getDetector().detect(frame);
		} catch (JniException e) {
			Logger.logException(12, e, 262, tag);
			return;
		}
		final long detectionTime = SystemClock.elapsedRealtime() - before;
		try {
			audit.put(holder.getName(), detectionTime);
		} catch (JSONException e) {
			Logger.logException(12, e, 246, tag);
		}

		// Only the face entry updates the target, and only from detectAll; detect passes a null
		// target with merge false.
		if (merge && tag.equals("face")) {
			target.setItems(objects);
		}
		
		final JSONArray detectedObjects = new JSONArray();
		for (int i = 0; i < objects.length; ++i) {
			detectedObjects.put(objects[i].toString());
		}
		try {
			raw.put(holder.getName(), detectedObjects);
		} catch (JSONException e) {
			Logger.logException(12, e, 68, tag);
		}
	
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so a checked exception passes out
		// without a throws clause; the return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
