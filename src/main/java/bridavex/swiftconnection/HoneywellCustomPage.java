/*
 * Fragment that inflates the about layout and shows a fixed version string. Its static helper
 * starts another app's main activity through an explicit component name. If that activity cannot
 * be found, the helper opens the app's store listing with a market: URI instead. The lifecycle
 * overrides only write log lines.
 */
package bridavex.swiftconnection;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class HoneywellCustomPage extends Fragment {

    public HoneywellCustomPage() { }
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_about, container, false);
        ((TextView)view.findViewById(R.id.text_about_version_number)).setText("1.4");
        return view;
    }

    @Override public void onResume() {
		super.onResume();

                Log.i("__TabsActivity__", "HoneywellCustomPage.onResume");

	}

    @Override public void onPause() {
		super.onPause();
        Log.i("__TabsActivity__", "HoneywellCustomPage.onPause");
	}

  /**
   * The caller must pass a Context that can start activities.
   */
  public static void invokeCustomFunc(Context context) {
        // open the target app, or its store page when it is not installed
        try{
          // The intent has no action; it is aimed only by the package and class names set below.
          Intent i = new Intent( );
          ComponentName cn = new ComponentName( "com.sunmoretek.mobile.zigbee", //package name of the target activity
             "com.sunmoretek.mobile.zigbee.MainActivity"); //target activity (full name with package name)
          i.setClassName(cn.getPackageName( ), cn.getClassName( ));
          context.startActivity(i);
        }
        catch ( ActivityNotFoundException e ) {      
          // This second startActivity runs outside the try block, so if it fails, the exception
          // reaches the caller.
          Intent i=new Intent( Intent.ACTION_VIEW );
          i.setData(Uri.parse("market://details?id=com.sunmoretek.mobile.zigbee"));
          context.startActivity (i);
        }

  } 
}
