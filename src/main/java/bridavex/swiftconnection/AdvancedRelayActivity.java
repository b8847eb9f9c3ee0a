/*
 * Screen for viewing and setting the mode of each relay that the application's peer reports.
 * Initialization wires the relay labels, mode buttons and two duration seek bars, and fetches the
 * peer and its relays. onResume then selects relay 0 through setIndex, which calls RefreshUI.
 * Every mode change goes through doSwitch, which writes to the peer and calls RefreshUI again.
 * RefreshUI reads the mode back from the peer, so the buttons always show the peer's stored state
 * rather than the last click.
 */
package bridavex.swiftconnection;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerRelay;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;

public class AdvancedRelayActivity extends AppCompatActivity {

    /**
     * The integer each constant carries, read through V(), is the value passed to the peer's
     * setRelayMode.
     */
    enum RelayMode {
        Auto (0),
        On (1),
        Off (2),
        Manual (3);
        int _mode;
        RelayMode(int m) {
            _mode = m;
        }
        int V() {
            return _mode;
        }
    }
    /**
     * Turns the peer's integer mode back into a constant; any value outside 0 to 3 falls back to
     * Auto, so getRelayMode(7) gives Auto.
     */
    RelayMode getRelayMode(int m) {
        switch (m) {
            case 0:
                return RelayMode.Auto;
            case 1:
                return RelayMode.On;
            case 2:
                return RelayMode.Off;
            case 3:
                return RelayMode.Manual;
        }
        return RelayMode.Auto;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.page_advanced_relay);
        Initialization();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The selection resets to the first relay on every resume, so a relay picked before the
        // activity was paused is not kept.
        setIndex(0);
    }
    /**
     * For example, secString(5) gives "5 sec.".
     */
    String secString(int sec) {
        return sec + " sec.";
    }
    void Initialization() {
        Button b = (Button)findViewById(R.id.button_back);
        b.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The relay array's length decides how many of the four relay labels are shown below.
        mPeer = ((BridaVexApplication) getApplication()).getPeer();
        mRelays = mPeer.getRelays();

        /* Relay List */
        for(int rid = R.id.button_relay_relay0, rindex = 0;
            rid <= R.id.button_relay_relay3; rid++, rindex++) {
            TextView t = (TextView) findViewById(rid);
            t.setVisibility(rindex >= mRelays.length ? View.GONE : View.VISIBLE);
            // The listener needs a final copy of the index, because rindex keeps changing as the
            // loop runs.
            final int index = rindex ;
            t.setOnClickListener(new TextView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setIndex(index);
                }
            });
        }

        /* Status */
        b = (Button)findViewById(R.id.advanced_relay_on);
        b.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                doSwitch(RelayMode.On);
            }
        });
        b = (Button)findViewById(R.id.advanced_relay_off);
        b.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                doSwitch(RelayMode.Off);
            }
        });
        b = (Button)findViewById(R.id.advanced_relay_auto);
        b.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                doSwitch(RelayMode.Auto);
            }
        });

        b = (Button)findViewById(R.id.advanced_relay_manual);
        b.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                doSwitch(RelayMode.Manual);
            }
        });
        SeekBar seek = (SeekBar) findViewById(R.id.advanced_relay_auto_time);
        TextView recText = (TextView) findViewById(R.id.advanced_relay_auto_text);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
                recText.setText(secString(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                // Releasing the auto bar applies Auto mode at once, using the value the bar now
                // shows.
                doSwitch(RelayMode.Auto);
            }
        });
        seek.setProgress(0);
        recText.setText(secString(0));
        seek = (SeekBar)findViewById(R.id.advanced_relay_manual_time);
        TextView manualText = (TextView)findViewById(R.id.advanced_relay_manual_text);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
                manualText.setText(secString(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // Releasing the manual bar sends nothing; its value reaches the peer only when the
            // Manual button is pressed.
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }
        });
        seek.setProgress(0);
        manualText.setText(secString(0));

        currentRelay = (TextView)findViewById(R.id.advanced_relay_current);
        // This default index only lasts until onResume calls setIndex(0).
        mIndex = 0;
    }
    TextView  currentRelay;
    int  mIndex;
    PeerRelay[] mRelays;
    Peer mPeer;
    /**
     * Every change of the selected relay must go through here, so that the label and the button
     * states follow the new index.
     */
    void setIndex(int index) {
        mIndex = index;
        // string resource of the first relay label, offset by the relay index
        currentRelay.setText(mIndex + R.string.relay1);
        RefreshUI();
    }

    /**
     * The On, Off and Auto buttons are each disabled when their mode is already active, and all
     * three are disabled in Manual. For example, when the mode is Off, On, Auto and Manual stay
     * enabled and only Off is disabled.
     */
    void RefreshUI() {
        RelayMode mode = getRelayMode(mPeer.getRelayMode(mIndex));
        Button b = (Button) findViewById(R.id.advanced_relay_on);
        b.setEnabled(
                mode != RelayMode.On && mode != RelayMode.Manual
        );
        b = (Button) findViewById(R.id.advanced_relay_off);
        b.setEnabled(
                mode != RelayMode.Off && mode != RelayMode.Manual
        );
        b = (Button) findViewById(R.id.advanced_relay_auto);
        b.setEnabled(
                mode != RelayMode.Auto && mode != RelayMode.Manual
        );
        SeekBar auto = (SeekBar)findViewById(R.id.advanced_relay_auto_time);
        // The auto bar shows the relay's stored continue time, while the manual bar always
        // restarts at 0.
        auto.setProgress(mPeer.getRelayContinueTime(mIndex));
        b = (Button)findViewById(R.id.advanced_relay_manual);
        b.setEnabled(mode != RelayMode.Manual);
        SeekBar manual = (SeekBar)findViewById(R.id.advanced_relay_manual_time);
        manual.setEnabled(mode != RelayMode.Manual);
        manual.setProgress(0);
    }

    /**
     * On and Off send a duration of 0. Auto sends the auto bar's progress. Manual does not call
     * setRelayMode; it sends the manual bar's progress through setManualRelayDuration.
     */
    void doSwitch(RelayMode mode) {
        switch(mode) {
            case On:
            case Off:
                mPeer.setRelayMode(mIndex, mode.V(), 0);
                break;
            case Auto: {
                SeekBar v = (SeekBar)findViewById(R.id.advanced_relay_auto_time);
                mPeer.setRelayMode(mIndex, mode.V(), v.getProgress());
                } break;
            case Manual: {
                SeekBar v = (SeekBar)findViewById(R.id.advanced_relay_manual_time);
                mPeer.setManualRelayDuration(mIndex, v.getProgress());
                } break;
        }
        RefreshUI();
    }
    
}
