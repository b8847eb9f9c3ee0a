/*
 * Fragment for the IR remote screen: it builds a RemoteIR from the DVR connection details held by
 * the host activity, then binds each button in page_ir to an IRCommand so a tap sends that
 * command. onCreate must run before onCreateView because the button listeners use m_remoteControl.
 * Buttons are found by resource name, so the layout's ids and the suffixes listed in initButtons
 * must stay in step.
 */
package bridavex.swiftconnection.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import bridavex.swiftconnection.R;
import bridavex.swiftconnection.VirtualControlActivity;

public class RemoteIRPage extends Fragment {

    private RemoteIR m_remoteControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a VirtualControlActivity; any other activity makes this cast throw
        // ClassCastException.
        VirtualControlActivity activity = (VirtualControlActivity) getActivity();
        String host = activity.getDVRInfo("host");
        String port = activity.getDVRInfo("port");
        String user = activity.getDVRInfo("user");
        String password = activity.getDVRInfo("password");

        String baseUrl = "http://" + host + ":" + port;

        m_remoteControl = new RemoteIR(baseUrl, user, password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_ir, container, false);

        initButtons(rootView);

        return rootView;
    }

    void initButtons(View root) {
        // Each entry pairs an id suffix with a command; the full id is btn_ir_ plus the suffix, so
        // "rec" binds btn_ir_rec to Record. The suffix follows the layout's id, not the command's
        // name: left_forward is bound to LeftRewind.
        List<item> list = new ArrayList<>();
        list.add(new item("rec", IRCommand.Record));
        list.add(new item("lock", IRCommand.Lock));
        list.add(new item("01", IRCommand._1));
        list.add(new item("02", IRCommand._2));
        list.add(new item("03", IRCommand._3));
        list.add(new item("04", IRCommand._4));
        list.add(new item("05", IRCommand._5));
        list.add(new item("06", IRCommand._6));
        list.add(new item("07", IRCommand._7));
        list.add(new item("08", IRCommand._8));
        list.add(new item("09", IRCommand._9));
        list.add(new item("mute", IRCommand.Mute));
        list.add(new item("00", IRCommand._0));
        list.add(new item("10_plus", IRCommand._l0Plus));
        list.add(new item("menu_pause", IRCommand.MenuPause));
        list.add(new item("esc", IRCommand.Escape));
        list.add(new item("up_slow", IRCommand.UpSlow));
        list.add(new item("left_forward", IRCommand.LeftRewind));
        list.add(new item("enter_mode", IRCommand.EnterMode));
        list.add(new item("right_forward", IRCommand.RightForward));
        list.add(new item("down_stop", IRCommand.DownStop));
        list.add(new item("play", IRCommand.Play));
        list.add(new item("auto", IRCommand.Auto));
        list.add(new item("pip", IRCommand.PIP));
        list.add(new item("osd", IRCommand.OSD));
        list.add(new item("iris_open", IRCommand.IrisOpen));
        list.add(new item("zoom", IRCommand.Zoom));
        list.add(new item("tour", IRCommand.Tour));
        list.add(new item("iris_close", IRCommand.IrisClose));
        list.add(new item("4_divide", IRCommand._2x2));
        list.add(new item("ptz", IRCommand.PTZ));
        list.add(new item("9_divide", IRCommand._3x3));
        list.add(new item("13_divide", IRCommand._13ch));
        list.add(new item("16_divide", IRCommand._4x4));

        for (int i = 0; i < list.size(); i++) {
            String name = "btn_ir_" + list.get(i).name;
            String packageName = getActivity().getPackageName();
            IRCommand cmd = list.get(i).cmd;

            // getIdentifier returns 0 for a name with no resource, which matches no view here, so
            // findViewById gives null and that entry is skipped; a layout may leave out any of
            // these buttons.
            int id = getResources().getIdentifier(name, "id", packageName);
            Button btn = root.findViewById(id);
            if (btn != null) {
                // cmd is a fresh local on each pass, so every listener keeps its own command.
                btn.setOnClickListener(v -> m_remoteControl.send(cmd));
            }
        }
    }

    /**
     * Holder for one suffix-command pair, read only by initButtons while it binds the buttons.
     */
    class item {
        private String name;
        private IRCommand cmd;

        item (String name, IRCommand cmd) {
            this.name = name;
            this.cmd = cmd;
        }
    }

}
