/*
 * Dialog base that shows a layout chosen by the caller, without a title bar, and listens to its
 * own clicks. Subclasses register views with this and override onClick.
 */
package bridavex.swiftconnection.diglogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class BaseDialog extends Dialog implements View.OnClickListener {
    Activity mActivity;
    private int mLayoutId;

    public BaseDialog(Activity activity, int layoutId) {
        super(activity);
        mActivity = activity;
        mLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedBundle)
    {
        super.onCreate(savedBundle);
        // requestWindowFeature has to run before setContentView, because Android throws an
        // exception once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLayoutId);
    }

    @Override
    public void onClick(View view) {

    }
}
