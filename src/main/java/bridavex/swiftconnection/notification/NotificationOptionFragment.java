/*
 * Asks the user to confirm deleting one notification and, on OK, passes its list position and id
 * to a listener. newInstance stores the listener in a field, and show(manager, pos, nid) puts both
 * values into the arguments before showing, so the OK handler reads them back from getArguments.
 * Cancel only dismisses the dialog.
 */
package bridavex.swiftconnection.notification;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class NotificationOptionFragment extends DialogFragment {

    /**
     * Set only by newInstance and not kept in the arguments, so an instance the system rebuilds
     * has a null listener and OK then deletes nothing.
     */
    private NotificationOptionListener m_listener;

    public static NotificationOptionFragment newInstance(NotificationOptionListener listener) {
        NotificationOptionFragment f = new NotificationOptionFragment();
        f.m_listener = listener;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Notification")
                .setMessage("Are you sure to delete this notification?")
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Bundle bundle = getArguments();
                        // These keys are filled in by show(manager, pos, nid); the inherited show
                        // alone leaves getArguments null.
                        int pos = bundle.getInt("pos");
                        int nid = bundle.getInt("nid");
                        if(m_listener != null)
                            m_listener.onNotificationDelete(pos, nid);
                        dialogInterface.dismiss();
                    }
                }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Arguments are set before the inherited show adds the fragment, so they exist when OK is
     * pressed.
     */
    public void show(FragmentManager manager, int pos, int nid) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        bundle.putInt("nid", nid);
        setArguments(bundle);
        show(manager, NotificationOptionFragment.class.getSimpleName());
    }

    public interface NotificationOptionListener {
        void onNotificationDelete(int pos, int nid);
    }
}
