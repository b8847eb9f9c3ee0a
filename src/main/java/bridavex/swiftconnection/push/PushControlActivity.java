/*
 * Shows this device's push-notification schedules as a list and keeps them in step with the
 * recorder over HTTP. onCreate builds a PushControl from the intent's host, port and credentials,
 * then getPushScheduling fills the shared data list and rebuilds the adapter. Row widgets, the New
 * button and results from PushControlSetupActivity all change data first and then call
 * setPushScheduling, which sends one item as Add or Edit and only logs the reply. Each row keeps
 * its current position in a ViewHolder, so listeners attached once at inflation always act on the
 * row being shown.
 */
package bridavex.swiftconnection.push;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bridavex.swiftconnection.R;
import bridavex.swiftconnection.push.model.GetPushScheduling;
import bridavex.swiftconnection.push.model.GetPushSchedulingDVRRequest;
import bridavex.swiftconnection.push.model.GetPushSchedulingDVRResponse;
import bridavex.swiftconnection.push.model.GetPushSchedulingResponse;
import bridavex.swiftconnection.push.model.GetPushSchedulingResponseItem;
import bridavex.swiftconnection.push.model.SetPushScheduling;
import bridavex.swiftconnection.push.model.SetPushSchedulingDVRRequest;
import bridavex.swiftconnection.push.model.SetPushSchedulingDVRResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushControlActivity extends ListActivity {
  private static final String TAG = "[PushControlActivity]";
  PushControl pushControl;

  /**
   * Extra keys shared with PushControlSetupActivity for the row index and the serialized item;
   * both screens must use the same names.
   */
  public static final String K_POS = "position";
  public static final String K_DATA = "data";

  /**
   * Keys of the map built by MyAdapter.getItem.
   */
  protected static final String K_ID = "ID";
  protected static final String K_ENABLE = "Enable";
  protected static final String K_NAME = "Name";
  protected static final String K_WEEKDAY = "WeekDay";
  /**
   * Request code for the edit screen; onActivityResult acts only on this code.
   */
  static final int SET_PUSH_SCHEDULE = 1;

  /**
   * Schedules in server order; a list position is also the row position and the index passed to
   * and returned from the edit screen.
   */
  List<GetPushSchedulingResponseItem> data = new ArrayList<>();
  /**
   * Device token sent with every request; null if the launching intent had no RegisterID extra.
   */
  String mRegisterID;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.page_push_control);

    Intent intent = getIntent();
    String hostname = intent.getStringExtra("host");
    String port = intent.getStringExtra("port");
    String username = intent.getStringExtra("user");
    String password = intent.getStringExtra("password");
    mRegisterID = intent.getStringExtra("RegisterID");

    // The port is kept as text and joined as given, so a missing host or port puts the text null
    // into the URL.
    String url_prefix = "http://" + hostname + ":" + port;
    pushControl = new PushControl(url_prefix, username, password);

    findViewById(R.id.button_back).setOnClickListener(v -> this.finish());

    findViewById(R.id.button_new).setOnClickListener(v -> {
      // At most seven schedules; further taps are ignored without a message.
      if (data.size() >= 7) {
        // Maximum 7 Settings.
        return;
      }

      GetPushSchedulingResponseItem item = new GetPushSchedulingResponseItem();
      // Default name from the next count, e.g. with two existing items the new one is Item03.
      item.name = "Item0" + (data.size() + 1);
      // The Add request goes out before the item joins the list, and the item carries the defaults
      // of a new GetPushSchedulingResponseItem, including its id.
      setPushScheduling(true, item);
      data.add(item);
      updateItems();
    });

    // Initial load; the list stays empty until the reply arrives.
    getPushScheduling();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch (requestCode) {
      case SET_PUSH_SCHEDULE:
        if (resultCode == RESULT_OK) {
          // Defaults to -1 when the extra is absent, which skips the update.
          int index = intent.getIntExtra(K_POS, -1);
          if (index >= 0) {
            // Replaces the row with the copy edited on the setup screen; it comes back serialized,
            // so it is a new object and the old one is dropped.
            data.set(index, (GetPushSchedulingResponseItem) intent.getSerializableExtra(K_DATA));

            setPushScheduling(false, data.get(index));
            updateItems();
          }
        }
        break;

      default:
        break;
    }
  }

  void updateItems() {
    // Installs a fresh adapter so every row rebinds from data; called after any change to the
    // list's size or content.
    setListAdapter(new MyAdapter(PushControlActivity.this));
  }

  private void getPushScheduling() {
    GetPushSchedulingDVRRequest request = new GetPushSchedulingDVRRequest();
    request.platform = "Hi3520";

    // Query keyed by this device's token and the Android push type.
    GetPushScheduling scheduling = new GetPushScheduling();
    scheduling.deviceToken = mRegisterID;
    scheduling.pushType = "Android";
    request.value = scheduling;

    PushControlService service = pushControl.getService();
    Call<GetPushSchedulingDVRResponse> call = service.getPushScheduling(request);
    call.enqueue(new Callback<GetPushSchedulingDVRResponse>() {
      @Override
      public void onResponse(Call<GetPushSchedulingDVRResponse> call, Response<GetPushSchedulingDVRResponse> response) {
        // Any reply, even one without a body, empties the list first; rows are rebuilt only when
        // an item list was received.
        data.clear();

        GetPushSchedulingResponse rsp = response.body() != null ? response.body().value : null;
        if (rsp == null || rsp.itemList == null) {
          return;
        }

        for (GetPushSchedulingResponseItem item : rsp.itemList) {
          Log.d(TAG, "[onResponse] " + item.toString());
          data.add(item);
        }

        updateItems();
      }

      @Override
      public void onFailure(Call<GetPushSchedulingDVRResponse> call, Throwable t) {
        // Failure is only printed; the list keeps what it had.
        t.printStackTrace();
      }
    });
  }

  /**
   * Copies every field of item into a SetPushScheduling and posts it; isAdd picks Add for a new
   * item and Edit otherwise. Callers update data before calling, so the screen shows the change
   * whatever the reply, which is only logged.
   */
  private void setPushScheduling(boolean isAdd, GetPushSchedulingResponseItem item) {
    SetPushSchedulingDVRRequest request = new SetPushSchedulingDVRRequest();
    request.platform = "Hi3520";

    SetPushScheduling scheduling = new SetPushScheduling();
    scheduling.deviceToken = mRegisterID;
    scheduling.pushType = "Android";
    scheduling.editType = isAdd ? "Add" : "Edit";

    scheduling.id = item.id;
    scheduling.enable = item.enable;
    scheduling.name = item.name;
    scheduling.weekDay = item.weekDay;
    scheduling.begin = item.begin;
    scheduling.end = item.end;

    scheduling.system = item.system;
    scheduling.vLoss = item.vLoss;
    scheduling.motion = item.motion;
    scheduling.sensor = item.sensor;
    scheduling.tamper = item.tamper;
    scheduling.home = item.home;
    scheduling.night = item.night;
    scheduling.alarm = item.alarm;

    scheduling.rulesLine = item.rulesLine;
    scheduling.rulesField = item.rulesField;
    scheduling.countingIn = item.countingIn;
    scheduling.countingOut = item.countingOut;

    request.value = scheduling;

    PushControlService service = pushControl.getService();
    Call<SetPushSchedulingDVRResponse> call = service.setPushScheduling(request);
    call.enqueue(new Callback<SetPushSchedulingDVRResponse>() {
      @Override
      public void onResponse(Call<SetPushSchedulingDVRResponse> call, Response<SetPushSchedulingDVRResponse> response) {
        Log.d(TAG, "[onResponse] " + response.code());
      }

      @Override
      public void onFailure(Call<SetPushSchedulingDVRResponse> call, Throwable t) {
        t.printStackTrace();
      }
    });
  }

  /**
   * Opens the edit screen with the row index and item; the result returns through onActivityResult
   * under SET_PUSH_SCHEDULE.
   */
  void ListItemClick(int position) {
    Intent intent = new Intent();
    intent.setClass(PushControlActivity.this, PushControlSetupActivity.class);
    intent.putExtra(K_POS, position);
    intent.putExtra(K_DATA, data.get(position));
    startActivityForResult(intent, SET_PUSH_SCHEDULE);
  }

  /**
   * Changes the flag locally, then sends the whole item as Edit.
   */
  void EnableClick(int position, boolean isChecked) {
    data.get(position).enable = isChecked;
    setPushScheduling(false, data.get(position));
  }

  /**
   * Sets or clears bit index of the weekday mask, Sunday being bit 0. E.g. mask 5 (Sun, Tue) with
   * Monday checked gives 5 | 2 = 7; unchecking Sunday then gives 7 & ~1 = 6.
   */
  void WeekdaysClick(int position, int index, boolean isChecked) {
    int day = data.get(position).weekDay;
    if (isChecked) {
      day = day | (1 << index);
    } else {
      day = day & ~(1 << index);
    }
    data.get(position).weekDay = day;
    setPushScheduling(false, data.get(position));
  }

  /**
   * Views of one row, found once at inflation and kept in the row view's tag.
   */
  private static class ViewHolder {
    View item;
    TextView name;
    Switch enable;
    TextView time;
    ToggleButton[] weekdays;
    int position; // the row this view shows now
  }

  private class MyAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    MyAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return data.size();
    }

    @Override
    public Object getItem(int position) {
      // Builds a new map on each call from the row index and the shown fields; changing it does
      // not change data.
      HashMap<String, Object> m = new HashMap<>();

      m.put(K_ID, position);
      m.put(K_ENABLE, data.get(position).enable);
      m.put(K_NAME, data.get(position).name);
      m.put(K_WEEKDAY, data.get(position).weekDay);
      return m;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder;

      if(convertView == null) {
        convertView = inflater.inflate(R.layout.listview_row_pushschedule, null);
        holder = new ViewHolder();
        holder.item = convertView.findViewById(R.id.pushScheduleItem);
        holder.name = convertView.findViewById(R.id.pushScheduleItem_Name);
        holder.enable = convertView.findViewById(R.id.pushScheduleItem_Enable);
        holder.time = convertView.findViewById(R.id.pushScheduleItem_Time);

        // Order matters: button i stands for weekday bit i, Sunday first.
        holder.weekdays = new ToggleButton[] {
            convertView.findViewById(R.id.pushScheduleItem_Sun),
            convertView.findViewById(R.id.pushScheduleItem_Mon),
            convertView.findViewById(R.id.pushScheduleItem_Tue),
            convertView.findViewById(R.id.pushScheduleItem_Wed),
            convertView.findViewById(R.id.pushScheduleItem_Thu),
            convertView.findViewById(R.id.pushScheduleItem_Fri),
            convertView.findViewById(R.id.pushScheduleItem_Sat),
        };

        // Listeners read holder.position at click time, so a recycled view acts on the row it
        // shows now.
        holder.enable.setOnClickListener(view -> EnableClick(holder.position, holder.enable.isChecked()));
        for (int i = 0; i < holder.weekdays.length; i++) {
          final ToggleButton button = holder.weekdays[i];
          final int index = i;
          button.setOnClickListener(v -> WeekdaysClick(holder.position, index, button.isChecked()));
        }
        holder.item.setOnClickListener(view -> ListItemClick(holder.position));

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder)convertView.getTag();
      }
      // Must be set on every bind, before any click can reach the listeners above.
      holder.position = position;
      String name = data.get(position).name;
      // Null or empty names fall back to the row index, e.g. row 2 shows 2.
      if (name == null) {
        holder.name.setText(String.format("%s", position));
      } else {
        holder.name.setText(name.isEmpty() ? Integer.toString(position): name);
      }

      // Fixed text; the row does not show the item's begin and end.
      holder.time.setText("00:00 - 24:00 >");
      // setChecked does not fire the click listeners, so binding a row sends no request.
      holder.enable.setChecked(data.get(position).enable);
      for (int i = 0; i < holder.weekdays.length; i++) {
        // << binds tighter than &, so this tests bit i; e.g. mask 6 checks Monday and Tuesday.
        holder.weekdays[i].setChecked((data.get(position).weekDay & 1 << i) > 0);
      }

      return convertView;
    }
  }
}
