/*
 * Lists the backup directory's file names every time the tab resumes, so files saved while the tab
 * was away show up on return.
 */
package bridavex.swiftconnection;

import java.io.File;
import java.util.Arrays;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * The "Backup" tab: the backup files that BackupActivity saved under external storage / @string/appName.
 */
public class BackupFilesPage extends Fragment {
	private ListView mList;

	public BackupFilesPage() { }

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_backup_files, container, false);
		// The list view is kept for onResume, which runs after onCreateView.
		mList = (ListView) view.findViewById(R.id.backupFilesList);
		return view;
	}

	@Override public void onResume() {
		super.onResume();
		File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.appName));
		String[] names = dir.list();
		// File.list returns null when the directory is missing or unreadable; an empty list is
		// shown then.
		if (names == null)
			names = new String[0];
		// Names are sorted alphabetically, for example "a2" before "b1".
		Arrays.sort(names);
		mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
	}
}
