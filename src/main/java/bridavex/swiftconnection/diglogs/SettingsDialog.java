/*
 * Settings dialog that lists options in a RecyclerView through SettingsAdapter, which is given
 * this dialog so that setChosenTryOpenHWdecoder can update the pending hardware-decoder choice.
 * That choice is loaded from storage when the dialog is created and held only in a field while the
 * dialog is open. It is written back only when confirm is tapped, and cancel dismisses the dialog
 * without saving.
 */
package bridavex.swiftconnection.diglogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bridavex.swiftconnection.Adapters.SettingsAdapter;
import bridavex.swiftconnection.AppUtility;
import bridavex.swiftconnection.R;

public class SettingsDialog extends BaseDialog  {

    RecyclerView settings_rv;
    TextView cancel_tv;
    SettingsAdapter mSettingsAdapter;
    TextView confirm_tv;

    boolean mChosenTryOpenHWdecoder;

    public SettingsDialog(Activity activity, int layoutId) {
        super(activity, layoutId);

    }

    @Override
    protected void onCreate(Bundle savedBundle)
    {
        super.onCreate(savedBundle);

        // These lookups have to follow super.onCreate, since the views exist only after it has set
        // the content view.
        settings_rv = findViewById(R.id.settings_rv);

        cancel_tv = findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);
        confirm_tv = findViewById(R.id.confirm_tv);
        confirm_tv.setOnClickListener(this);

        // The adapter gets the activity for context and this dialog as its owner.
        mSettingsAdapter = new SettingsAdapter(mActivity, this);
        settings_rv.setAdapter(mSettingsAdapter);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        settings_rv.setLayoutManager(mLayoutManager);

        mChosenTryOpenHWdecoder = AppUtility.getBooleanForTryOpenHWdecoder(mActivity);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.cancel_tv:
                // Cancel refreshes the list but leaves the stored setting untouched.
                mSettingsAdapter.notifyDataSetChanged();
                this.dismiss();
                break;
            case R.id.confirm_tv:
                // Saves the pending choice before the refresh and the dismiss, so the adapter
                // redraws against the new stored value.
                AppUtility.saveBooleanForTryOpenHWdecoder(mActivity, mChosenTryOpenHWdecoder);
                mSettingsAdapter.notifyDataSetChanged();
                this.dismiss();
                break;
        }
    }

    public void setChosenTryOpenHWdecoder(boolean tryOpenHWdecoder) {
        mChosenTryOpenHWdecoder = tryOpenHWdecoder;
    }
}
