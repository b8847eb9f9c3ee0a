/*
 * Handles Baidu push callbacks: a bind forwards the channel id to the app as a broadcast, and an
 * arrived or clicked notification goes through DoNotif. DoNotif parses the JSON custom content,
 * finds the matching device row by uuid through the app's content provider, and builds an intent
 * carrying that device's connection data and the alarm details. The target activity comes from
 * GetComponentName, which uses the app's foreground component when there is one and
 * BridaVexActivity otherwise. A clicked notification opens the intent whenever a device matched.
 * An arrived one opens it only while the app is in the foreground.
 */
package bridavex.swiftconnection;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduReceiver extends PushMessageReceiver 
{
    /** TAG to Log */
    public static final String TAG = "__BaiduReceiver__";

    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Static, so the counter is shared by every receiver instance in the process and starts again
     * at 0 with a new process. DoNotif takes the value and increments it even when the
     * notification is later dropped.
     */
    protected static int m_notifyId=0;

    protected String m_registerId;

    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String sChannelId, String requestId) 
    {
    	try
		{
	        Intent i = new Intent();
			// Sent whatever errorCode says. A failure to send is logged, and the logging below
			// still runs.
			i.setAction(BridaVexActivity.CONNECTION_BROADCAST_ACTION);
			i.putExtra("BAIDUID",sChannelId);
			context.sendBroadcast(i);
			Log.i(TAG, "SENDING BAIDU ID : " + sChannelId);
		}
		catch(Exception e) { e.printStackTrace(); }

        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + sChannelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "onMessage : message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);
    }

    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) 
    {
        String notifyString = "onNotificationClicked : title=\"" + title
                + "\" description=\"" + description + "\" "
                + "customContent=" + customContentString;
        Log.d(TAG, notifyString);

        DoNotif(context, description, customContentString,true);
    }

    /**
     * Only the top task is read. The package array has one slot, so the loop checks index 0 and
     * returns the top activity only when it belongs to this app. An empty task list throws here,
     * and DoNotif's catch logs it.
     */
    ComponentName getActivePackagesCompat(Context context) {
		final ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		final ComponentName componentName = taskInfo.get(0).topActivity;
		String[] activePackages = new String[1];
		activePackages[0] = componentName.getPackageName();
		if (activePackages != null) {
			for (int i = 0; i < activePackages.length; i++) {
				if (activePackages[i].equals(context.getPackageName())) {
					return (taskInfo.get(i).topActivity);
				}
			}
		}
		return null;
	}
    
    ComponentName getActivePackages(Context context) {
		final ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		Set<String> activePackages = new HashSet<String>();
		final List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();

		// Collects every package listed by a process of foreground importance.
		for (final ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				activePackages.addAll(Arrays.asList(processInfo.pkgList));
			}
		}

		String[] sActivePack = activePackages
				.toArray(new String[activePackages.size()]);

		if (sActivePack != null) {
			for (int i = 0; i < sActivePack.length; i++) {
				// When this app is among them, the first foreground process listing it is found
				// again and its importanceReasonComponent is returned. That field can be null,
				// which GetComponentName treats like no foreground component.
				if (sActivePack[i].equals(context.getPackageName())) {
					// the foreground process that lists this package
					for (final ActivityManager.RunningAppProcessInfo processInfo : processInfos)
						if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
								&& Arrays.asList(processInfo.pkgList).contains(sActivePack[i]))
							return processInfo.importanceReasonComponent;
				}
			}
		}
		return null;
	}
    
    /**
     * The returned component is always inside this package. A null or foreign result is replaced
     * with BridaVexActivity, isForeGround[0] is cleared and BROUGHT_TO_FRONT is added to flag[0].
     */
    public ComponentName GetComponentName(Context context,boolean[] isForeGround,int[] flag)
    {
    	ComponentName componentInfo;
    	
    	
	    // API 21 and later read the process list, and older releases read the top running task.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) 
	    	componentInfo = getActivePackages(context);
	    else 
	    	componentInfo = getActivePackagesCompat(context);
	    
        // Assumed foreground until the check below replaces the component.
        isForeGround[0] = true;

       if (componentInfo == null
               || !context.getPackageName().equals(componentInfo.getPackageName())) 
       {
        	componentInfo= new ComponentName(context.getPackageName(),
                    context.getString(R.string.rootPackName) + ".BridaVexActivity");
			             
        	isForeGround[0] = false;

        	flag[0] |= Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        }

    	return componentInfo;
    }
    
    /**
     * Subtracted from the notification datetime in that value's own units: a datetime of 1000 is
     * sent as NDateTime 997.
     */
    public final int m_nPreAlarm=3;
    private void DoNotif(Context context, String description, String customContentString,boolean bForceToOpen)
    {
    	int nNotifyId=m_notifyId;
    	
    	m_notifyId++;
        String uuid="";
        PushNotificationWatchType type=new PushNotificationWatchType();
        long datetime=0;
        int channel=0;
        String alert=description;
        
        try
        {
            // Fields are read in order, so a JSON error partway keeps the values already read and
            // leaves the rest at their defaults. For example, a missing channel leaves channel at
            // 0 and type unparsed.
            JSONObject customContent = new JSONObject(customContentString);
            uuid=customContent.getString("uuid");
            datetime=customContent.getLong("datetime");
            channel=customContent.getInt("channel");
            type.parse(customContent.getString("type"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

        
        try
        {
            Uri uri=Uri.parse("content://"+ context.getResources().getString(R.string.providerAuthority)+"/dvr/uuid/"+ uuid);
           
            Log.i(TAG,"alert="+alert);
            Log.i(TAG,"uuid="+uuid);
            Log.i(TAG,"datetime="+datetime);
            Log.i(TAG,"notify: channel="+channel);
 
            Log.i(TAG,"type="+type.toString ());
           
            Log.i(TAG,"uri(uuid)="+uri);

  	        Cursor c= context.getContentResolver().query(uri,null,null,null,null);
                	        
            // Only the first matching row is used. With no row, nothing is opened.
            if(!c.moveToNext())
            {
            	Log.i(TAG,"no match device on the list, uuid="+uuid);
            	return;
            }
            
            boolean[] isForeGround=new boolean[1];
            int[] flag=new int[1];
            // NEW_TASK is needed because the activity is started from a receiver context rather
            // than from an activity.
            flag[0] = Intent.FLAG_ACTIVITY_NEW_TASK;
            
       	    ComponentName componentInfo=GetComponentName(context,isForeGround, flag);
       	    
            Intent intent=new Intent();

        	intent.setComponent(componentInfo);
        	
        	// The row id is sent as a string, the same form that doNotification in the calendar
        	// screen passes on.
        	intent.putExtra("_id", Integer.toString(c.getInt(c.getColumnIndex("_id"))));
        	
			intent.putExtra("user",c.getString(c.getColumnIndex("user")));
			intent.putExtra("password",c.getString(c.getColumnIndex("password")));
			intent.putExtra("host",c.getString(c.getColumnIndex("host")));
			intent.putExtra("port",c.getString(c.getColumnIndex("port")));
        	String sMethod=c.getString(c.getColumnIndex("method"));

        	// Same fallback as doNotification: an empty or missing method becomes connectmethod1.
        	if(sMethod==null|| sMethod.equals("") )
        		intent.putExtra("method",context.getResources().getString(R.string.connectmethod1));
        	else
        		intent.putExtra("method",sMethod);
        	
        	intent.putExtra("NlCoud",true);//enable notification
        	intent.putExtra("NChannel",channel);
        	
        	long lPreAlarm=(datetime-m_nPreAlarm);//move pre-alarm seconds to current
        	
        	intent.putExtra("NDateTime", lPreAlarm);
        	intent.putExtra("NId", nNotifyId);
        	intent.putExtra("NType", type.getType());
        	intent.putExtra("NAlert", alert);  
    		intent.setFlags(flag[0]);
    		
    		// isForeGround is false whenever GetComponentName fell back to BridaVexActivity, so an
    		// arrived notification for a background app is only logged.
    		if(isForeGround[0]||bForceToOpen)
    		{
    			Log.i(TAG,"OPENED");
    			
    		    context.startActivity(intent);
    		}
    		
        }
        catch(Exception e)
        {
        	// Any exception, including a null cursor or an empty task list, is logged and the
        	// notification is dropped.
        	Log.e(TAG,"RECEIVE NOTIF ERROR");
        	e.printStackTrace();
        }        
    }

    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) 
    {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);

        // Passes false, so the screen opens only when the app is already in the foreground.
        DoNotif(context, description, customContentString,false);
    }

    /**
     * The tag callbacks are required overrides and do nothing here.
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Unbinding is only logged.
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);
    }
}
