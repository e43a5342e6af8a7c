package com.dalrito.sdk;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.dalrito.sdk.queue.DeviceInfoSender;
import com.dalrito.sdk.storage.ErrorReporter;
import com.dalrito.sdk.storage.Logger;

import java.util.List;

public class SdkService extends Service implements Handler.Callback, Callback
{
	private PowerManager.WakeLock wakeLock = null;
	private SdkWorkerThread worker = null;
	private Handler handler = null;
	
	private boolean wakeLockUnavailable = false;
	
	
	/**
	 * true if current process is a service one
	 */
	public static boolean isServiceProcess(Context context) 
	{
		int pid = android.os.Process.myPid();
		PackageManager packageManager = context.getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> procInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
	
		for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) 
		{
			if (processInfo.pid == pid && processInfo.processName != null) 
			{
				ServiceInfo serviceInfo = null;
				try 
				{
					serviceInfo = packageManager.getServiceInfo(new ComponentName(context, SdkService.class), 0);
				} 
				catch (PackageManager.NameNotFoundException ignored) {}
				
				if (serviceInfo != null && serviceInfo.processName != null)
				{
					if (processInfo.processName.equals(serviceInfo.processName))
						return true;
				}
				else
				{
					if (processInfo.processName.endsWith(":adienceservice"))
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks if service was marked as started
	 * @param context context
	 * @return true if service was marked as started
	 */
	public static boolean isStarted(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("ASC", Context.MODE_PRIVATE);
		return prefs.getBoolean("C", false);
	}  
	
	/**
	 * Marks this worker as started
	 * @param context context
	 * @throws StorageException if storage failed
	 */
	private static void markStarted(Context context)
	{
		try
		{
			SharedPreferences prefs = context.getSharedPreferences("ASC", Context.MODE_PRIVATE);
			if (!prefs.edit().putBoolean("C", true).commit())
				throw new StorageException();
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
	
	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	/**
	 * Starts worker thread
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		try
		{
			RemoteConfig.init(this);
			wakeLockUnavailable = (0 == RemoteConfig.getInstance().useWakeLock.get());
			// Obtain a partial wake lock in order to prevent the CPU from
			// sleeping while work is occurring
			if (this.wakeLock == null && !wakeLockUnavailable) 
			{
				wakeLockUnavailable = (PackageManager.PERMISSION_GRANTED != getPackageManager().checkPermission(Manifest.permission.WAKE_LOCK, getPackageName()));
				if (!wakeLockUnavailable)
				{
					PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
					this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SdkService.class.getSimpleName());
					this.wakeLock.setReferenceCounted(true);
				}
			}
			if (this.wakeLock != null)
				this.wakeLock.acquire();
			
			if (this.worker == null)
			{
				DeviceInfoSender.sendNow(this);
				
				// It's first time/new session for worker
				this.handler = new Handler(this);
				
				final boolean isRetry = SdkBootReceiver.isDeferredRun(intent);
				this.worker = new SdkWorkerThread(this, this, isRetry);
				this.worker.awaitHandler();
			}
	
			if (intent != null)
			{
				StatusCode code = AlarmScheduler.fromIntent(intent); 
				if (code != null)
				{
					this.worker.enqueueEvent(code, intent.getExtras());
				}
				else
				{
					if (intent.hasExtra("ED"))
					{
						// This is special case - we have to store given datum on server
						this.worker.enqueueRemoteData(intent.getExtras());
					}
					else
					{
						// Execute command from the given intent
						this.worker.enqueueIntent(intent);
					}
				}
				
				if (SdkBootReceiver.isAutoStart(intent))
				{
					markStarted(this);
					
					EventTracker tracker = new EventTracker(getApplicationContext());
					tracker.sendEvent("__APP_STARTED__");
				}
			}
		}
		catch (RuntimeException e)
		{
			handleError(intent, e);
		}
		catch (Error e)
		{
			handleError(intent, e);
		}
		catch (StorageException e)
		{
			handleError(intent, e);
		}
		finally
		{
			releaseWakeLock();
		}
		
		// Choose how the system treats this service if it gets killed
		final RemoteConfig settings = RemoteConfig.getInstance();
		if(null != settings && 0 != settings.deliveryMode.get())
		{
			Logger.logCode(52, 426);
			return START_NOT_STICKY;
		}
		else
		{
			Logger.logCode(52, 427);
			return START_STICKY;
		}
	}
	
	

	/**
	 * Receives messages from local services here
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case WORKER_FINISHED_WORK:
			{
				// Done processing
				stopSelf();
				break;
			}
			default:
			{
				ErrorReporter.report(52, 53, msg.what);
			}
		}
		return true;
	}  
	
	/**
	 * Called in worker thread as soon as SdkWorkerThread finished processing
	 * Our aim is to send message to SdkService handler - this is simpler in multi-threadded environment
	 */
	@Override
	public void onDone()
	{
		if (this.handler != null)
			this.handler.sendEmptyMessage(WORKER_FINISHED_WORK);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		if (this.worker != null)
			this.worker.cancelPending();
		super.onDestroy();
	}

	private void releaseWakeLock()
	{
		if (wakeLock != null)
			wakeLock.release();
	}
	
	// Shuts down worker thread in case of errors
	private void handleError(Intent errorIntent, Throwable err)
	{
		// Make this service die
		try
		{
			if (worker != null)
				worker.cancelPending();
		}
		catch (Throwable e)
		{
		}
		
		// Now, when we are stopping, try reporting the crash
		try
		{
			String appKey = null;
			try
			{
				if (errorIntent != null)
					appKey = SdkPrefs.getAppKey(this);
			}
			catch (Throwable ignored)
			{
			}
			
			final Bundle extras = errorIntent != null ? errorIntent.getExtras() : null;
			// Ok, will report the error into worker thread now
			CrashReporter.reportAsync(this, this, err, appKey, SdkBootReceiver.getPublisherId(extras));
		}
		catch (Throwable ignored)
		{
			// Could not report - what to do?
		}
	}
	
	private static final int WORKER_FINISHED_WORK = 0;
}
