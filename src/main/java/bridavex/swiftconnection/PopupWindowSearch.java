/*
 * Builds a popup with two buttons, each of which opens a search screen: time search in play mode,
 * or log search. Both buttons follow the same path: close the popup, then check the host
 * activity's Preparing flag, then change shared state and start the screen. The root view built by
 * QuickAction must contain both button ids, or setOnClickListener throws NullPointerException
 * here.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import bridavex.swiftconnection.widget.QuickAction.QuickAction;

public class PopupWindowSearch extends QuickAction{
	public final static String TAG = "__PopoupWindowSearch__";
	
	public PopupWindowSearch(Context context, int id){
		super(context, id);
		
		TextView ButtonTimeSearch = (TextView)mRootView.findViewById(R.id.button_search_time_search);
		TextView ButtonLogSearch = (TextView)mRootView.findViewById(R.id.button_search_log_search);
		
		ButtonTimeSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The popup closes before the Preparing check, so it closes even when no screen is
				// launched.
				dismiss();
				// The view's context must be a BridaVexActivity, or this cast throws
				// ClassCastException. Stream continuation is cleared and no-disconnect set before
				// the search screen starts.
				if(!((BridaVexActivity)v.getContext()).Preparing()){
					((BridaVexActivity)v.getContext()).getPreference().setContinueStream(false);
					((BridaVexActivity)v.getContext()).setNoDisconnected(true);
					Intent intent = new Intent();
					// Only time search gets the "type" extra, which picks play mode; log search is
					// started with no extras.
					intent.putExtra("type", TimeSearchActivity.TimeSearch_Play);
					intent.setClass(v.getContext(), TimeSearchActivity.class);
					// The screen is started from mContext, the context given at construction,
					// while the target class is resolved against the clicked view's context.
					mContext.startActivity(intent);
				}
			}
		});
		
		ButtonLogSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dismiss();
				if(!((BridaVexActivity)v.getContext()).Preparing()){
					((BridaVexActivity)v.getContext()).getPreference().setContinueStream(false);
					((BridaVexActivity)v.getContext()).setNoDisconnected(true);
					Intent intent = new Intent();
					intent.setClass(v.getContext(), LogSearchActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}
}
