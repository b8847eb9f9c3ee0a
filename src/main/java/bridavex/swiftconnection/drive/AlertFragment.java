/*
 * Dialog fragment that shows a title and message passed in its arguments Bundle, so both survive
 * when the fragment is recreated. Pressing OK and cancelling both finish the hosting activity,
 * which makes any alert the end of that screen.
 */
package bridavex.swiftconnection.drive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import bridavex.swiftconnection.R;

public class AlertFragment extends DialogFragment {
    private final static String S_TITLE = "title";
    private final static String S_MESSAGE = "message";

    /**
     * Use this factory rather than the constructor, because onCreateDialog reads both keys from
     * getArguments, which is null for a fragment given no arguments.
     */
    public static AlertFragment newInstance(String title, String message) {
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putString(S_TITLE, title);
        args.putString(S_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(S_MESSAGE);
        String title = getArguments().getString(S_TITLE);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }
}
