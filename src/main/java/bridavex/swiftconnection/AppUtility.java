package bridavex.swiftconnection;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class AppUtility {

	/**
	 * Never returns null: it falls back to BridaVexActivity in this package. isForeGround[0] is
	 * set only for a foreground process, and BROUGHT_TO_FRONT is added to flag[0] only for a
	 * background one. Both arrays need at least one slot.
	 */
	public static ComponentName getApplicationStatus(Context context,boolean[] isForeGround,int[] flag)
	{	
	    ComponentName componentInfo=null;
	    
	    ActivityUtil au = new ActivityUtil(context);
        ActivityManager.RunningAppProcessInfo foregroundApp = au.isForegroundApp();
        
        if(foregroundApp !=null)
        {
        	componentInfo=au.getTopActivityForApp(foregroundApp);

        	isForeGround[0]=true;

        }
        else //application on background
        {
        	ActivityManager.RunningAppProcessInfo backgroundApp = au.isBackgroundApp();
        	if(backgroundApp !=null)
        	{
            	//need it on foreground
            	componentInfo=au.getTopActivityForApp(backgroundApp);

            	flag[0] |= Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        	}
        }
        	
        if(componentInfo==null)
        {
        	String activityName=context.getString(R.string.rootPackName )+".BridaVexActivity";
        	componentInfo= new ComponentName(context.getPackageName(),activityName);
        }
        
		return componentInfo;
	}
	
	/**
	 * Fills act[0] and returns true only when a foreground process is found; otherwise act is left
	 * untouched.
	 */
	public static boolean getTopActivity(Context context,ComponentName[] act)
	{
		boolean bOK=false;
	    ActivityUtil au = new ActivityUtil(context);
        ActivityManager.RunningAppProcessInfo foregroundApp = au.isForegroundApp();
        
        if(foregroundApp !=null)
        {
        	act[0]=au.getTopActivityForApp(foregroundApp);

        	bOK=true;
        }
        
        return bOK;
	}
	
	/** The "try the hardware decoder" setting, kept in the app's preferences. */
	public static boolean getBooleanForTryOpenHWdecoder(Activity activity)
	{
		return activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("tryOpenHWdecoder", false);
	}

	public static void saveBooleanForTryOpenHWdecoder(Activity activity, boolean value)
	{
		activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("tryOpenHWdecoder", value).apply();
	}
}
