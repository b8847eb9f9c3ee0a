/*
 * Shows notification dialogs for an activity and keeps them in mNotifications until onDestroy
 * dismisses them and clears the list. onNotificationConfirm uses the "NlCoud" extra to pick the
 * cloud or peer dialog, and each factory method shows its dialog right away. onNewIntent and
 * onPause share mHasNotification: a new intent sets it, and the next pause stores an empty Intent
 * and clears it.
 */
package bridavex.swiftconnection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class BaseNotificationActivity extends Activity implements INotification {
	protected static final String TAG="__BaseNotificationActivity__";
	protected boolean mHasNotification = false; 

	 /**
	  * Message codes 176 to 180 for showing, dismissing and updating dialogs and progress.
	  */
	 static final public int
     MESSAGE_DIALOG_SHOW = 176, MESSAGE_DIALOG_DISMISS = 177, 
     MESSAGE_DIALOG_SET_MESSAGE = 178,PROGRESS_SHOW=179, PROGRESS_DISMISS=180;
	 
	 static final public int NOTIFICATION_PLAY_CONFIRM=0x1105;
	
	 @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			if(intent!=null){
				// Stores the new intent so later getIntent calls see its extras; a null intent
				// keeps the old one but still sets the flag below.
				setIntent(intent);
			}
			mHasNotification = true;
		}catch(Exception ex){
			ex.printStackTrace();
			mHasNotification = false;
		}
	} 
	
	 @Override 
	protected void onPause() {
		super.onPause();
		if(mHasNotification){
			mHasNotification = false;
			// After a notification-driven resume, an empty Intent is stored so a later getIntent
			// returns no extras.
			setIntent(new Intent());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlertDialog dialog;
		// Dismisses only the dialogs still showing, then empties the list.
		for(int i=0;i<mNotifications.size();++i){
			dialog = mNotifications.get(i);
			if(dialog.isShowing()) dialog.dismiss();
		}
		mNotifications.clear();
	} 
	
	@Override
	public void onNotificationConfirm(Intent intent, Context context) { 
		Bundle bundle = intent.getExtras();
		AlertDialog newDialog;
		// A missing extras bundle, or a false or absent NlCoud flag, falls through to the peer
		// dialog.
		if(bundle != null && bundle.getBoolean("NlCoud")){
			newDialog = createDialog4Cloud(context, intent);
		}else{
			newDialog = createDialog4Peer(context);
		}
		try{
			// A null from createDialog4Cloud is not stored.
			if(mNotifications!=null&&newDialog!=null)mNotifications.add(newDialog);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void doNotification(Intent intent) {
	}
	
	public AlertDialog createDialog4Cloud(Context context, Intent intent){
		Bundle bundle = intent.getExtras();
		String sMess, sHost, sPort;
		
		try{
		if(context!=null) {
			AlertDialog.Builder bdialog = new AlertDialog.Builder(context); 
 
			if(intent.getStringExtra("NAlert")!=null) 
				sMess = bundle.getString("NAlert");
			else 
				sMess = getString(R.string.emptyMess);
			
			if(intent.getStringExtra("host")!=null) 
				sHost = bundle.getString("host"); 
			else
				sHost = getString(R.string.emptyHost);
			
			if(intent.getStringExtra("port")!=null) 
				sPort = bundle.getString("port"); 
			else
				sPort = getString(R.string.emptyPort);
			
			String msg = sMess + "\n"+getString(R.string.connectTo) + sHost + ":"+sPort+"?";
			bdialog.setMessage(msg);
			bdialog.setTitle(getString(R.string.notification));
			bdialog.setPositiveButton(getString(R.string.ok), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Hands the original intent to doNotification, which does nothing here,
						// then closes the dialog.
						doNotification(intent);
						dialog.dismiss();
					}
				});
			bdialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			AlertDialog newDialog = bdialog.create();
			newDialog.show();
			return newDialog;
		} 
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Reached when context is null or building the dialog throws.
		return null;  
	}
	
	/**
	 * Has only an OK button; it starts BridaVexActivity with "NFinish" set to true.
	 */
	public AlertDialog createDialog4Peer(Context context){
		AlertDialog.Builder bdialog = new AlertDialog.Builder(context); 
		String msg = context.getString(R.string.errorOccured);
		bdialog.setMessage(msg);
		bdialog.setTitle(getString(R.string.notification));
		bdialog.setPositiveButton(getString(R.string.ok), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						Intent intent = new Intent();
						intent.setClass(context, BridaVexActivity.class);
						intent.putExtra("NFinish", true); 
						startActivity(intent);
					}
				});  
		AlertDialog newDialog = bdialog.create();
		newDialog.show();
		return newDialog;
	}
}
