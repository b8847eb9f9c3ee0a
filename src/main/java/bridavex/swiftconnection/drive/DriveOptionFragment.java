package bridavex.swiftconnection.drive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import bridavex.swiftconnection.R;

public class DriveOptionFragment extends DialogFragment {
    interface DriveOptionListener {
        void onImportFromDrive(DriveOptionFragment dlg);
        void onExportToDrive(DriveOptionFragment dlg);
    }

    private DriveOptionListener m_listener;

    /**
     * The listener lives only in a field; only the title goes into the arguments bundle. A
     * fragment the system restores takes its activity as the listener.
     */
    public static DriveOptionFragment newInstance(int title, DriveOptionListener listener) {
        DriveOptionFragment frag = new DriveOptionFragment();
        frag.m_listener = listener;
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (m_listener == null) // restored by the system: the activity is the listener
            m_listener = (DriveOptionListener) getActivity();
        // The negative button imports and the positive button exports.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.gdrive)
                .setNegativeButton(R.string.importgdrive, (dialog, which) -> {
                    m_listener.onImportFromDrive(this);
                })
                .setPositiveButton(R.string.exportgdrive, (dialog, which) -> {
                    m_listener.onExportToDrive(this);
                }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }
}
