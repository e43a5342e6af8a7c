package com.dalrito.sdk;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.dalrito.sdk.task.LaunchReportTask;
import com.dalrito.sdk.util.Logger;

/**
 * Background service of the SDK.
 */
public class SdkService extends Service implements Handler.Callback, Stoppable
{
    private PowerManager.WakeLock wakeLock = null;
    private SdkWorkerThread engine = null;
    private Handler handler = null;
    private boolean noWakeLockPermission = false;

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        boolean isDeferred;
        
        try
        {
            // Acquire a wakelock, but refrain from ever trying again after
            // we have already discovered we don't have suitable permissions.
            // The WakeLock is held only inside this method.
            if(wakeLock == null && !noWakeLockPermission)
            {
                noWakeLockPermission = getPackageManager().checkPermission(
                    Manifest.permission.WAKE_LOCK, getPackageName()) !=
                    PackageManager.PERMISSION_GRANTED;
                
                if(!noWakeLockPermission)
                {
                    PowerManager manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
                    wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
                        SdkService.class.getSimpleName());
                    wakeLock.setReferenceCounted(true);
                }
            }                
            if(wakeLock != null)
                wakeLock.acquire();

            // Initialize engine on first run
            if(engine == null)
            {
                RemoteConfig.init(this);
                LaunchReportTask.launch(this);
                
                handler = new Handler(this);
                isDeferred = SdkBootReceiver.isDeferredRun(intent);
                engine = new SdkWorkerThread(this, this, isDeferred);
                engine.awaitHandler();
            }

            // Send the original intent 
            if(intent != null)
            {
                // First, forward information about automatic start
                if(SdkBootReceiver.isAutoStart(intent))
                    engine.postEvent(StatusCode.AUTO_START, intent.getExtras());
                
                StatusCode code = SdkScheduler.getCommand(intent);
                if(code != null)
                    engine.postEvent(code, intent.getExtras());
                else
                    engine.postIntent(intent);
            }
        }
        catch(RuntimeException e)
        {
            // Errors are reported, not rethrown
            handleError(intent, e);
        }
        catch(Error e)
        {
            handleError(intent, e);
        }
        finally
        {
            releaseWakeLock();
        }
        
        return START_STICKY;
    }
    
    
    @Override
    public boolean handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 0:
            stopSelf();
            break;
            
        default:
            Logger.log(52, 53, new Object[] { Integer.valueOf(msg.what) });
            break;
        }
        return true;
    }

    
    @Override
    public void requestStop()
    {
        if(handler != null)
            handler.sendEmptyMessage(0);
    }
    

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;  // no binding available  
    }
    
    
    private void releaseWakeLock()
    {
        if(wakeLock != null)
            wakeLock.release();      
    }

    
    private void handleError(Intent intent, Throwable t)
    {
        try
        {
            if(engine != null)
                engine.shutdownModules();
        }
        catch(Throwable t2) {}
        
        try
        {
            String accessKey = null;
            try
            {
                if(intent != null) accessKey = SdkPrefs.loadAccessKey(this);
            }
            catch(Throwable t2) {}
            ErrorReporter.report(this, this, t, accessKey);
        }
        catch(Throwable t2) {}
    }
}
