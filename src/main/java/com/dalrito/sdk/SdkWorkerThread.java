package com.dalrito.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.SparseArray;

import com.dalrito.net.HttpClient;
import com.dalrito.net.HttpStatusException;
import com.dalrito.net.RetryingHttpClient;
import com.dalrito.net.ServerCertificate;
import com.dalrito.sdk.cache.CacheRegistry;
import com.dalrito.sdk.deferred.ConditionReceiver;
import com.dalrito.sdk.deferred.ConnectivityReceiver;
import com.dalrito.sdk.deferred.DeferListener;
import com.dalrito.sdk.deferred.PendingStore;
import com.dalrito.sdk.deferred.ScreenReceiver;
import com.dalrito.sdk.deferred.WifiReceiver;
import com.dalrito.sdk.queue.BaseTask;
import com.dalrito.sdk.queue.BlacklistTask;
import com.dalrito.sdk.queue.ConfigTask;
import com.dalrito.sdk.queue.ReportQueue;
import com.dalrito.sdk.queue.ResponseHandler;
import com.dalrito.sdk.queue.RetryQueue;
import com.dalrito.sdk.queue.SyncTask;
import com.dalrito.sdk.storage.ErrorReporter;
import com.dalrito.sdk.storage.IdentityProvider;
import com.dalrito.sdk.storage.Logger;
import com.dalrito.sdk.storage.SessionStats;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The thread that runs the work of SdkService: the tasks, the deferred receivers,
 * the dynamic resources and the application's component.
 */
public class SdkWorkerThread extends HandlerThread implements Reporter, DeferListener, CacheListener
{
	private static final String DEFAULT_SERVER = "https://adboost.dalrito.com";
	
	private final Context context;
	private final Callback callback;
	private final boolean isDeferredRun;
	private final AtomicInteger queued = new AtomicInteger();
	private final String sessionId = UUID.randomUUID().toString();
	private final SparseArray<BaseTask> tasks = new SparseArray<BaseTask>();
	private final SparseArray<ConditionReceiver> receivers = new SparseArray<ConditionReceiver>();
	private Handler handler;
	
	private RemoteConfig config;
	private SdkPrefs prefs;
	private HttpClient client;
	private SessionStats sessionStats;
	private BlacklistManager blacklist;
	private BlacklistConfig blacklistConfig;
	private CacheRegistry cacheRegistry;
	private SdkComponent component;
	private ReportQueue reportQueue;
	private SyncTask syncTask;
	private ConfigTask configTask;
	private BlacklistTask blacklistTask;
	private ConnectivityReceiver connectivity;
	private WifiReceiver wifi;
	private ScreenReceiver screen;
	
	
	public SdkWorkerThread(Context context, Callback callback, boolean isDeferredRun)
	{
		super("SdkWorker");
		this.context = context.getApplicationContext();
		this.callback = callback;
		this.isDeferredRun = isDeferredRun;
		start();
	}
	
	/**
	 * Waits until the thread accepts work.
	 */
	public void awaitHandler()
	{
		handler = new Handler(getLooper());
	}
	
	public void enqueueEvent(final StatusCode code, final Bundle extras)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				handleEvent(code, extras);
			}
		});
	}
	
	/**
	 * Stores a datum sent by EventTracker in its event database.
	 */
	public void enqueueRemoteData(final Bundle data) throws StorageException
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				final DatabaseKind kind = DatabaseKind.values()[data.getInt("EDB")];
				AppEventDatabase.getInstance(context, kind).insertEvent(data.getString("ED"));
			}
		});
	}
	
	public void enqueueIntent(final Intent intent)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				component.onIntent(intent);
			}
		});
	}
	
	/**
	 * Drops the work not started yet and stops the thread. Receivers whose triggers still
	 * wait stay registered: what they deliver then starts the service again.
	 */
	public void cancelPending()
	{
		handler.removeCallbacksAndMessages(null);
		quit();
	}
	
	/**
	 * Posts a crash report to the server at once.
	 */
	public static void reportError(Context context, Throwable error, String deviceId, String androidId,
	                               String detail, String source)
	{
		try
		{
			final JSONObject json = new JSONObject();
			json.put("error", android.util.Log.getStackTraceString(error));
			json.putOpt("source", source);
			json.putOpt("detail", detail);
			json.putOpt("device_id", deviceId);
			json.putOpt("android_id", androidId);
			new HttpClient(getServerUrl(context), null, ServerCertificate.ADBOOST_DALRITO_COM)
				.postJson("crash", json, false);
		}
		catch (Throwable t)
		{
			ErrorReporter.log(52, t);
		}
	}
	
	@Override
	@SneakyThrows
	protected void onLooperPrepared()
	{
		config = RemoteConfig.getInstance();
		prefs = new SdkPrefs(context, false);
		client = new RetryingHttpClient(getServerUrl(context), config.maxRetries, config.httpRetryDelayMs,
			MessageDigest.getInstance("SHA-1"), null, ServerCertificate.ADBOOST_DALRITO_COM);
		sessionStats = new SessionStats(isBackedOff());
		sessionStats.start(context);
		if (isDeferredRun)
			sessionStats.incrementSessionCount();
		
		component = createComponent();
		blacklist = new BlacklistManager(context);
		blacklistConfig = new BlacklistConfig(context);
		cacheRegistry = new CacheRegistry(context, context.getDir("dyn", Context.MODE_PRIVATE));
		cacheRegistry.scanAll();
		
		reportQueue = new ReportQueue(context, client);
		syncTask = new SyncTask(context, reportQueue, blacklist, component, prefs.getAccessKey());
		configTask = new ConfigTask(context, environment, prefs, blacklist, this);
		blacklistTask = new BlacklistTask(context, blacklistConfig, blacklist);
		final BaseTask[] all = { reportQueue, syncTask, configTask, blacklistTask };
		for (BaseTask task : all)
			tasks.put(task.getTag(), task);
		
		connectivity = new ConnectivityReceiver(context, this);
		wifi = new WifiReceiver(context, this);
		screen = new ScreenReceiver(context, this, config.batteryThreshold);
		receivers.put(StatusCode.CONNECTIVITY_START.getCode(), connectivity);
		receivers.put(StatusCode.CONNECTIVITY_STOP.getCode(), connectivity);
		wifi.registerIn(receivers);
		screen.registerIn(receivers);
	}
	
	private void handleEvent(StatusCode code, Bundle extras)
	{
		final ConditionReceiver receiver = receivers.get(code.getCode());
		final BaseTask task = tasks.get(code.getCode());
		if (task != null)
			AlarmScheduler.resetIfUnused(context, code);
		else
			SdkScheduler.clearRegistration(context, code);
		
		if (receiver != null)
			receiver.accepts(code);
		else if (task != null)
			runGated(task, extras);
		else if (code == StatusCode.DEFERRED_START)
			deferredStart();
		else if (code == StatusCode.APP_EVENT)
			storeAppEvent(extras);
		else if (code == StatusCode.APP_CLOSED)
			endSession();
		else
			Logger.log(52, 53, code.getTag());
	}
	
	// Runs the task once its receiver's condition holds, at the latest after the task's period
	private void runGated(BaseTask task, Bundle extras)
	{
		final StatusCode code = task.getCode();
		if (task == configTask)
			wifi.schedule(code, config.refreshIntervalMs.get(), config.retryInterval.get());
		else if (task == blacklistTask)
			screen.schedule(code, blacklistConfig.refreshIntervalMs.get(), config.sendDelay.get());
		else if (!connectivity.isStartPending(code))
			run(task, extras);
	}
	
	private boolean run(BaseTask task, Bundle extras)
	{
		if (isBackedOff())
		{
			Logger.log(52, 428, task.getCode().getTag());
			return false;
		}
		try
		{
			task.onEvent(this, extras);
		}
		catch (Throwable t)
		{
			sessionStats.incrementErrorCount();
			ErrorReporter.report(task.getTag(), t);
		}
		return true;
	}
	
	private boolean isBackedOff()
	{
		return prefs.getState() == ServiceState.BACKOFF && System.currentTimeMillis() < prefs.getStateExpiry();
	}
	
	private void deferredStart()
	{
		for (int i = 0; i < tasks.size(); i++)
		{
			final BaseTask task = tasks.valueAt(i);
			if (!AlarmScheduler.hasStoredState(context, task.getCode()))
				task.start();
		}
		new EventTracker(context).trackFirstInstall();
		final ConditionReceiver[] all = { connectivity, wifi, screen };
		for (ConditionReceiver receiver : all)
			receiver.onConditionChanged(receiver.isSatisfied(), SystemClock.elapsedRealtime());
		if (!SdkScheduler.isRegistered(context, StatusCode.DEFERRED_START))
		{
			final long period = config.dailyIntervalMs.get();
			SdkScheduler.scheduleRepeating(context, StatusCode.DEFERRED_START, period, period);
		}
	}
	
	private void storeAppEvent(Bundle extras)
	{
		final String event = new EventBuilder().setEventType(EventType.ACCUMULATED)
			.setName(SdkBootReceiver.getEventType(extras))
			.setValueLong(SdkBootReceiver.getEventValue(extras)).build();
		AppEventDatabase.getInstance(context, DatabaseKind.EVENTS).insertEvent(event);
	}
	
	@SneakyThrows
	private void endSession()
	{
		final AnalyticsDatabase analytics = AnalyticsDatabase.getInstance(context);
		sessionStats.markFinished();
		sessionStats.stop(context);
		analytics.insertSessionMetric(sessionStats);
		final MetricBatch batch = new MetricBatch();
		batch.addMemoryInfo("mem");
		analytics.insertMetrics(batch);
		runGated(syncTask, null);
	}
	
	private SdkComponent createComponent()
	{
		final Class componentClass = SdkPrefs.loadSecondaryClass(context);
		if (componentClass != null)
		{
			try
			{
				return (SdkComponent) componentClass.getConstructor(Context.class).newInstance(context);
			}
			catch (Exception e)
			{
				ErrorReporter.report(54, e, 251, componentClass.getName());
			}
		}
		return new SdkComponent(context);
	}
	
	// @return false if the thread has stopped
	private boolean post(final Runnable work)
	{
		queued.incrementAndGet();
		final boolean posted = handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					work.run();
				}
				finally
				{
					if (queued.decrementAndGet() == 0 && !hasPendingWork())
					{
						component.onStop();
						callback.onDone();
					}
				}
			}
		});
		if (!posted)
			queued.decrementAndGet();
		return posted;
	}
	
	private boolean hasPendingWork()
	{
		for (int i = 0; i < tasks.size(); i++)
		{
			if (tasks.valueAt(i).hasPending())
				return true;
		}
		return false;
	}
	
	private static String getServerUrl(Context context)
	{
		final String url = SdkPrefs.getServiceMetaData(context, "com.dalrito.server");
		return url == null ? DEFAULT_SERVER : url;
	}
	
	//===========
	// Reporter
	//===========
	
	@Override
	public ResponseHandler createRequest(final StatusCode type)
	{
		return new ResponseHandler()
		{
			@Override
			public void handleResponse(Reporter reporter, HttpClient client, String data)
				throws HttpStatusException, IOException
			{
				sessionStats.addBytes(data.length());
				if (type == StatusCode.EVENTS_PAYLOAD)
				{
					client.postText("events", data, true);
					return;
				}
				try
				{
					client.postJson(type == StatusCode.REPORT_PAYLOAD ? "report" : "device", new JSONObject(data), false);
				}
				catch (JSONException e)
				{
					throw new IllegalArgumentException(e);
				}
			}
			
			@Override
			public void handleFailure(RetryQueue queue, String data)
			{
				sessionStats.incrementFailureCount();
				ErrorReporter.report(queue.getTag(), 46, type.getTag(), data.length());
			}
		};
	}
	
	//===============
	// DeferListener
	//===============
	
	@Override
	public boolean check(StatusCode trigger, boolean isStart)
	{
		final BaseTask task = tasks.get(trigger.getCode());
		return task != null && run(task, null);
	}
	
	@Override
	public void deliver(final StatusCode trigger, final Bundle data)
	{
		final boolean posted = post(new Runnable()
		{
			@Override
			public void run()
			{
				handleEvent(trigger, data);
			}
		});
		if (!posted)
			SdkScheduler.sendCommand(context, trigger, data);
	}
	
	@Override
	public void dispatch(final ConditionReceiver receiver, final Intent event)
	{
		final boolean posted = post(new Runnable()
		{
			@Override
			public void run()
			{
				receiver.onMatched(event);
			}
		});
		if (!posted)
			receiver.onMatched(event);
	}
	
	//=============
	// Environment
	//=============
	
	// The worker's objects as the config task and the caches see them
	private final Environment environment = new Environment()
	{
		@Override
		public String getAppId()
		{
			return context.getPackageName();
		}
	
		@Override
		public String getAppVersion()
		{
			try
			{
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				return null;
			}
		}
	
		@Override
		public HttpClient getHttpClient()
		{
			return client;
		}
	
		@Override
		public String getDeviceId()
		{
			return IdentityProvider.getInstance(context).getId();
		}
	
		@Override
		public String getRegion()
		{
			return Locale.getDefault().getCountry();
		}
	
		@Override
		public RemoteConfig getSettings()
		{
			return config;
		}
	
		@Override
		public String getSessionId()
		{
			return sessionId;
		}
	
		@Override
		public SdkComponent getComponent()
		{
			return component;
		}
	
		@Override
		public CacheRegistry getCacheRegistry()
		{
			return cacheRegistry;
		}
	
		@Override
		public String getUserId()
		{
			return prefs.getAccessKey();
		}
	
		@Override
		public void reset()
		{
			for (DatabaseKind kind : DatabaseKind.values())
				AppEventDatabase.getInstance(context, kind).clearEvents();
			final AnalyticsDatabase analytics = AnalyticsDatabase.getInstance(context);
			analytics.clearEvents();
			analytics.clearSessionMetrics();
			analytics.clearMetrics();
			analytics.clearMwt();
			PendingStore.getInstance(context).clearAll();
		}
	
		@Override
		public void setMode(int mode)
		{
			prefs.setState(mode, 0);
		}
	};
	
	//===============
	// CacheListener
	//===============
	
	@Override
	public void onEntryAdded(String cache, String tag)
	{
		Logger.log(12, 79, cache, tag);
	}
	
	@Override
	public void onEntryRemoved(String cache, String tag)
	{
		Logger.log(12, 234, cache, tag);
	}
}
