/*
 * Shows a one-row settings list in a RecyclerView, where row 0 is a checkbox bound to the stored
 * value from AppUtility.getBooleanForTryOpenHWdecoder and labelled with setting_text. The adapter
 * serves as the checkbox listener for each row. It reads the row position from the view tag and
 * passes changes for row 0 to the SettingsDialog through setChosenTryOpenHWdecoder.
 */
package bridavex.swiftconnection.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bridavex.swiftconnection.AppUtility;
import bridavex.swiftconnection.R;
import bridavex.swiftconnection.diglogs.SettingsDialog;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> implements CheckBox.OnCheckedChangeListener{

    private Activity mActivity;
    SettingsDialog mSettingsDialog;

    public SettingsAdapter(Activity activity, SettingsDialog settingsDialog){
        mActivity = activity;
        mSettingsDialog = settingsDialog;
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.listview_row_setting, parent, false);
        return new SettingsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {

        // The tag is set before the listener is attached because onCheckedChanged casts it back to
        // Integer to find the row. Since setChecked below runs after the listener is set, a stored
        // value that differs from the box's current state is also sent to the dialog during
        // binding.
        holder.setting_cb.setTag(position);
        holder.setting_cb.setOnCheckedChangeListener(this);

        if(position == 0){
            holder.setting_cb.setChecked(AppUtility.getBooleanForTryOpenHWdecoder(mActivity));
            holder.setting_tv.setText(mActivity.getString(R.string.setting_text));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (Integer)buttonView.getTag();
        if(position == 0)
            mSettingsDialog.setChosenTryOpenHWdecoder(isChecked);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one, so position 0 is the only row ever bound.
        return 1;
    }

    static class SettingsViewHolder extends RecyclerView.ViewHolder {

        public SettingsViewHolder(View v){
            super(v);
            // The row layout listview_row_setting must contain setting_cb and setting_tv for these
            // lookups to find views.
            setting_cb = (CheckBox) v.findViewById(R.id.setting_cb);
            setting_tv = (TextView) v.findViewById(R.id.setting_tv);
        }

        CheckBox setting_cb;
        TextView setting_tv;
    }
}
