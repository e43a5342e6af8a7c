package com.dalrito.sdk.cache;

import android.content.Context;
import android.os.SystemClock;

import com.dalrito.oca.NativeHandle;
import com.dalrito.sdk.DpmDetector;
import com.dalrito.sdk.JniException;
import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DpmCache extends ResourceCache {

	private final Map entries = new HashMap();
	private DpmDetector detector = null;
	private final Map detectors = new HashMap();
	
	public DpmCache(Context context, File root, CacheRegistry registry) {
		super(context, root, registry);
	}

	/**
	 * Runs the loaded dpm models on a frame. The detection time is put
	 * into {@code baseline} under "[283]".
	 * @param frame the frame to analyze
	 * @param baseline receives the detection time
	 * @return the detection results, empty if no model is loaded or detection failed
	 */
	public JSONObject detect(NativeHandle frame, JSONObject baseline) {
		
		if (entries.size() == 0) {
			return new JSONObject();
		}
		
		try {
			// the native side raises JniException without declaring it
			if (false) {
				throw (JniException) null;
			}
			if (detector == null) {
				String[] paths = new String[entries.size()];
				String[] names = new String[entries.size()];
				Iterator entries = this.entries.values().iterator();
				for (int i = 0; i < paths.length; ++i) {
					CacheEntry entry = (CacheEntry) entries.next();
					paths[i] = entry.getFile().getAbsolutePath();
					names[i] = entry.getVersionedName();
				}
				detector = new DpmDetector(paths, names);
			}
			JSONObject result = new JSONObject();
			timedDetect(detector, frame, result, baseline, "[283]");
			return result;
		} catch (JniException e) {
			Logger.logException(12, e, 284);
			return new JSONObject();
		}
		
	}
	
	@Override
	public void release() {
		if (detector != null) {
			detector.release();
			detector = null;
		}
		for (final Object detector : detectors.values()) {
			((DpmDetector) detector).release();
		}
		detectors.clear();
	}

	@Override
	public String getCacheName() {
		return "dpm";
	}

	@Override
	protected Object validate(File file, boolean commit) {
		DpmDetector validate = null;
		try {
			validate = new DpmDetector(new String[] { file.getAbsolutePath() }, new String[] { "" });
			if (commit) {
				Logger.logEvent(12, 281, file.getName());
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			Logger.logException(12, e, 282, file.getName());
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
		entries.put(entry.getName(), entry);
	}
	
	/**
	 * Runs the detector into {@code raw} and puts the elapsed time
	 * into {@code baseline} under {@code hint}.
	 */
	private void timedDetect(DpmDetector dpm, NativeHandle frame, JSONObject raw, JSONObject baseline, String hint) {
		final RemoteConfig config = RemoteConfig.getInstance();
		final float scoreThreshold = ((Float) config.dpmScoreThreshold.get()).floatValue();
		final int maxItems = config.dpmMaxItems.get();
		final long before = SystemClock.elapsedRealtime();		
		dpm.detect(frame, raw, scoreThreshold, maxItems);
		final long elapsed = SystemClock.elapsedRealtime() - before;
		try {
			baseline.put(hint, elapsed);
		} catch (JSONException ignore) {
		}
	}

}
