/*
 * Shows the installed versionName in the page_about layout each time the tab's view is created.
 */
package bridavex.swiftconnection;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The "About" tab: the app's name and version.
 */
public class AboutPage extends Fragment {

	public AboutPage() { }

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_about, container, false);
		String version;
		try {
			// The version comes from the package manager's record for this package, looked up
			// through the hosting activity.
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty label is shown when the package lookup fails.
			version = "";
		}
		((TextView) view.findViewById(R.id.text_about_version_number)).setText(version);
		return view;
	}
}
