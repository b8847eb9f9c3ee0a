/*
 * Edits one push schedule handed over by PushControlActivity and returns it on Save. onCreate
 * reads the index and item, builds the channel list and wires each control to change mData in
 * place; onResume then pushes mData into the widgets. Channel rows open one shared dialog through
 * select, and its OK result is stored by setSelectedChannel in the field matching the row. Save
 * returns the index and edited item with RESULT_OK; Back finishes without a result, so the list
 * screen keeps its old item.
 */
package bridavex.swiftconnection.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import bridavex.swiftconnection.ChannelsAdapter;
import bridavex.swiftconnection.Clock;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;
import bridavex.swiftconnection.R;
import bridavex.swiftconnection.BridaVexApplication;
import bridavex.swiftconnection.push.model.GetPushSchedulingResponseItem;

public class PushControlSetupActivity extends AppCompatActivity {

  /**
   * One adapter shared by all channel dialogs; select resets its checked state each time.
   */
  private ChannelsAdapter mChannelsAdapter;
  ArrayList<HashMap<String, Object>> mChannelsName = new ArrayList<>();
  /**
   * Channel bits checked right after the adapter was built; Cancel restores these.
   */
  int mChannelBits;

  /**
   * Row index and item under edit, both from the intent; mData is changed in place by the
   * listeners and sent back whole on Save.
   */
  int mPos;
  GetPushSchedulingResponseItem mData;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.page_push_control_setup);
    findViewById(R.id.button_back).setOnClickListener(v -> finish());
    // Returns the index and edited item; the list screen replaces its row and sends an Edit.
    findViewById(R.id.button_save_push_schedule).setOnClickListener(v -> {
      Intent intent = new Intent();
      intent.putExtra(PushControlActivity.K_POS, mPos);
      intent.putExtra(PushControlActivity.K_DATA, mData);
      setResult(RESULT_OK, intent);
      finish();
    });

    Intent intent = getIntent();
    mPos = intent.getIntExtra(PushControlActivity.K_POS, -1);
    // A deserialized copy, so edits here leave the list screen's item alone until Save.
    mData = (GetPushSchedulingResponseItem) intent.getSerializableExtra(PushControlActivity.K_DATA);
    initializeChannels();

    Switch enableOn = findViewById(R.id.pushScheduleItem_Enable);
    // The click listener runs after the switch toggled, so isChecked is the new state.
    enableOn.setOnClickListener(v -> mData.enable = enableOn.isChecked());

    ToggleButton[] weekdays = new ToggleButton[] {
        findViewById(R.id.pushScheduleItem_Sun),
        findViewById(R.id.pushScheduleItem_Mon),
        findViewById(R.id.pushScheduleItem_Tue),
        findViewById(R.id.pushScheduleItem_Wed),
        findViewById(R.id.pushScheduleItem_Thu),
        findViewById(R.id.pushScheduleItem_Fri),
        findViewById(R.id.pushScheduleItem_Sat),
    };
    for (int i = 0; i < weekdays.length; i++) {
      final int index = i;
      // Each button sets or clears its own bit of mData.weekDay; index is copied to a final local
      // for the lambda.
      weekdays[index].setOnClickListener(v -> WeekdaysClick(index, weekdays[index].isChecked()));
    }

    RelativeLayout layoutStart = findViewById(R.id.push_schedule_start);
    Clock startClock = findViewById(R.id.push_schedule_startClock);
    TextView text = findViewById(R.id.push_schedule_startText);
    // Tapping the row shows or hides the clock.
    layoutStart.setOnClickListener(v -> startClock.setVisibility(startClock.getVisibility() == View.VISIBLE ? View.GONE: View.VISIBLE));
    startClock.setOnTimeChangedListener((hour, min) -> {
      String time = String.format(Locale.US, "%02d:%02d >", startClock.getHour(), startClock.getMin());
      text.setText(time);

      // Stored as seconds since midnight, e.g. 08:30 gives 8*3600 + 30*60 = 30600.
      mData.begin = (long) (startClock.getHour() * 3600 + startClock.getMin() * 60);
    });

    RelativeLayout layoutEnd = findViewById(R.id.push_schedule_end);
    Clock endClock = findViewById(R.id.push_schedule_endClock);
    TextView endText = findViewById(R.id.push_schedule_endText);
    layoutEnd.setOnClickListener(v -> endClock.setVisibility(endClock.getVisibility() == View.VISIBLE ? View.GONE: View.VISIBLE));
    endClock.setOnTimeChangedListener((hour, min) -> {
      String time = String.format(Locale.US, "%02d:%02d >", endClock.getHour(), endClock.getMin());
      endText.setText(time);

      // Same seconds form as begin, e.g. 23:59 gives 86340.
      mData.end = (long) (endClock.getHour() * 3600 + endClock.getMin() * 60);
    });

    RelativeLayout setSystem = findViewById(R.id.push_schedule_setSystem);
    setSystem.setOnClickListener(v -> {
      // Any positive value counts as on; a tap always stores 1 or 0 and keeps the checkbox in
      // step.
      boolean isChecked = mData.system > 0;
      CheckBox c = findViewById(R.id.push_schedule_setSystem_check);
      c.setChecked(!isChecked);

      mData.system = !isChecked ? 1 : 0;
    });

    RelativeLayout setVLoss = findViewById(R.id.push_schedule_setVLoss);
    // Passes the field's current bits so the dialog opens with them checked; the chosen bits are
    // stored by setSelectedChannel.
    setVLoss.setOnClickListener(v -> select(R.id.push_schedule_setVLoss, mData.vLoss));

    RelativeLayout setMotion = findViewById(R.id.push_schedule_setMotion);
    setMotion.setOnClickListener(v -> select(R.id.push_schedule_setMotion, mData.motion));

    RelativeLayout setSensor = findViewById(R.id.push_schedule_setSensor);
    setSensor.setOnClickListener(v -> select(R.id.push_schedule_setSensor, mData.sensor));

    RelativeLayout setHome = findViewById(R.id.push_schedule_setHome);
    setHome.setOnClickListener(v -> select(R.id.push_schedule_setHome, mData.home));

    RelativeLayout setNight = findViewById(R.id.push_schedule_setNight);
    setNight.setOnClickListener(v -> select(R.id.push_schedule_setNight, mData.night));

    RelativeLayout setAlarm = findViewById(R.id.push_schedule_setAlarm);
    setAlarm.setOnClickListener(v -> select(R.id.push_schedule_setAlarm, mData.alarm));

    RelativeLayout setLine = findViewById(R.id.push_schedule_setLine);
    setLine.setOnClickListener(v -> select(R.id.push_schedule_setLine, mData.rulesLine));

    RelativeLayout setField = findViewById(R.id.push_schedule_setField);
    setField.setOnClickListener(v -> select(R.id.push_schedule_setField, mData.rulesField));

    RelativeLayout setCountIn = findViewById(R.id.push_schedule_setCountIn);
    setCountIn.setOnClickListener(v -> select(R.id.push_schedule_setCountIn, mData.countingIn));

    RelativeLayout setCountOut = findViewById(R.id.push_schedule_setCountOut);
    setCountOut.setOnClickListener(v -> select(R.id.push_schedule_setCountOut, mData.countingOut));

    RelativeLayout setTamper = findViewById(R.id.push_schedule_setTamper);
    setTamper.setOnClickListener(v -> select(R.id.push_schedule_setTamper, mData.tamper));
  }

  @Override
  public void onResume() {
    super.onResume();

    Switch enableOn = findViewById(R.id.pushScheduleItem_Enable);
    // Runs after onCreate and on every return to the screen, so the widgets always reflect mData;
    // setChecked does not fire the click listeners.
    enableOn.setChecked(mData.enable);

    TextView textView = findViewById(R.id.pushScheduleItem_Name);
    textView.setText(mData.name);

    ToggleButton[] weekdays = new ToggleButton[] {
        findViewById(R.id.pushScheduleItem_Sun),
        findViewById(R.id.pushScheduleItem_Mon),
        findViewById(R.id.pushScheduleItem_Tue),
        findViewById(R.id.pushScheduleItem_Wed),
        findViewById(R.id.pushScheduleItem_Thu),
        findViewById(R.id.pushScheduleItem_Fri),
        findViewById(R.id.pushScheduleItem_Sat),
    };
    for (int i = 0; i < weekdays.length; i++) {
      weekdays[i].setChecked((mData.weekDay & 1 << i) > 0);
    }

    Clock startClock = findViewById(R.id.push_schedule_startClock);
    // Back from seconds: 30600 gives hour floor(30600 / 3600) = 8 and minute floor(510 % 60) = 30.
    startClock.setTime((int) Math.floor(mData.begin /3600.0), (int) Math.floor(mData.begin /60.0 % 60));

    Clock endClock = findViewById(R.id.push_schedule_endClock);
    endClock.setTime((int) Math.floor(mData.end /3600.0), (int) Math.floor(mData.end /60.0 % 60));

    CheckBox c = findViewById(R.id.push_schedule_setSystem_check);

    boolean isChecked = mData.system > 0;
    // The checkbox is set only here and by its row's click, both from system > 0.
    c.setChecked(isChecked);
  }

  /*
   * setting channels name -------------------------------------------------------------
   */

  HashMap<String, Object> genChannelItem(int channelIndex, String channel) {
    // Row map for ChannelsAdapter holding the display name and channel id.
    HashMap<String, Object> item = new HashMap<>();
    item.put(ChannelsAdapter.NAME, channel);
    item.put(ChannelsAdapter.ID, channelIndex);
    return item;
  }

  void initializeChannels() {
    // Entry 0 is the all-channels row; real channels follow with ids 1 to n.
    mChannelsName.add(genChannelItem(0, getResources().getString(R.string.all)));
    try {
      Peer peer = ((BridaVexApplication) getApplication()).getPeer();
      if (peer != null) {
        PeerChannel[] channels = peer.getChannels();
        for (int i=0; i < channels.length; i++) {
          // Unnamed channels get CH and their one-based number, e.g. the third is CH3.
          String name = "CH" + (i + 1);
          if (channels[i].getName().length() > 0) {
            name = channels[i].getName();
          }
          mChannelsName.add(genChannelItem(i + 1, name));
        }
      }
    } catch (Exception e) {
      // Any failure reading the peer leaves the rows added so far, at least the all-channels row.
      e.printStackTrace();
    }
    mChannelsAdapter = new ChannelsAdapter(this,
        mChannelsName,
        R.layout.listview_row_backup_channels,
        new String[]{ChannelsAdapter.NAME, ChannelsAdapter.ID},
        new int[]{R.id.backup_channels_name, 0});

    // Read right after construction, so it holds the adapter's initial checked bits.
    mChannelBits = mChannelsAdapter.getChannelsChecked();
  }

  /**
   * Loads channelBits into the adapter before showing it. OK stores the adapter's current bits in
   * the field for id; Cancel resets the adapter to mChannelBits and leaves the field unchanged.
   */
  void select(int id, int channelBits) {
    mChannelsAdapter.setChannelsChecked(channelBits);
    new AlertDialog.Builder(this)
        .setTitle(R.string.channels)
        .setAdapter(mChannelsAdapter, null)
        .setNeutralButton(R.string.ok, (dialog, which) -> {
          dialog.dismiss();
          setSelectedChannel(id, mChannelsAdapter.getChannelsChecked());
        })
        .setNegativeButton(R.string.cancel, (dialog, which) -> {
          dialog.dismiss();
          mChannelsAdapter.setChannelsChecked(mChannelBits);
        })
        .show();
  }

  void setSelectedChannel(int id, int channelBits) {
    // Ids not listed leave mData unchanged; system has its own toggle.
    switch (id) {
      case R.id.push_schedule_setHome:
        mData.home = channelBits;
        break;
      case R.id.push_schedule_setNight:
        mData.night = channelBits;
        break;
      case R.id.push_schedule_setVLoss:
        mData.vLoss = channelBits;
        break;
      case R.id.push_schedule_setMotion:
        mData.motion = channelBits;
        break;
      case R.id.push_schedule_setSensor:
        mData.sensor = channelBits;
        break;
      case R.id.push_schedule_setAlarm:
        mData.alarm = channelBits;
        break;
      case R.id.push_schedule_setField:
        mData.rulesField = channelBits;
        break;
      case R.id.push_schedule_setLine:
        mData.rulesLine = channelBits;
        break;
      case R.id.push_schedule_setCountIn:
        mData.countingIn = channelBits;
        break;
      case R.id.push_schedule_setCountOut:
        mData.countingOut = channelBits;
        break;
      case R.id.push_schedule_setTamper:
        mData.tamper = channelBits;
        break;
    }
  }

  /**
   * Sets or clears bit index, Sunday being bit 0; e.g. weekDay 0 with Saturday checked becomes 1
   * << 6 = 64.
   */
  void WeekdaysClick(int index, boolean isChecked) {
    if (isChecked) {
      mData.weekDay = mData.weekDay | (1 << index);
    } else {
      mData.weekDay = mData.weekDay & ~(1 << index);
    }
  }
}
