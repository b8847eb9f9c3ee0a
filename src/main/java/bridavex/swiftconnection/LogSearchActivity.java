/*
 * Builds a log search form with a start and end time, a channel set and a log-type set, then opens
 * LogSearchResultActivity with those choices as intent extras. Each time row opens
 * TimeSearchActivity for a result, and onActivityResult stores the returned milliseconds under the
 * matching request code. The channel and log-type lists share ChannelsAdapter and each sits in a
 * dialog. OK saves the adapter's checked state into an int and Cancel writes that saved state
 * back. Notifications received here are forwarded to BridaVexActivity with this screen's short
 * class name attached.
 */
package bridavex.swiftconnection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;

public class LogSearchActivity extends DisplayActivity
{
    public static final String TAG = "__LogSearchActivity__";

    /**
     * Row 0 is the "all" entry and each peer channel follows with ID i+1, so a list position
     * equals its ID.
     */
    ArrayList<HashMap<String,Object>> mChannelsName = new ArrayList<HashMap<String,Object>>();
    ArrayList<HashMap<String,Object>> mLogTypesName = new ArrayList<HashMap<String,Object>>();
    private AlertDialog mLogTypesDialog;
    private AlertDialog mChannelsDialog;
    /**
     * Saved checked state of the channel adapter, taken at startup and on OK; Cancel writes it
     * back so edits made in an open dialog are discarded.
     */
    int mChannelBits;
    /**
     * Same saved-and-restored role as mChannelBits, but for the log-type adapter.
     */
    int mLogTypesBits;
    /**
     * Milliseconds since the epoch; these are the values sent in the "time" extra, not the text
     * shown in the labels.
     */
    private long mEndTimeValue, mStartTimeValue;
    private TextView mEndTime;
    private TextView mStartTime;
    private ChannelsAdapter mChannelsAdapter;
    private ChannelsAdapter mLogTypesAdapter;

    /**
     * Extra key whose long value onActivityResult reads as the picked time.
     */
    public static final String TIMESET = "TimeSet";
    public static final String TIMESET_TIME = "time";

    /**
     * Request codes that tell onActivityResult which of the two time rows launched the picker.
     */
    public static final int TIMESET_START_ID = 10;
    public static final int TIMESET_END_ID = 11;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_log_search);

        // The Event handler is set up first, and both adapters must exist before InitializeDialog
        // because the dialogs capture them through setAdapter.
        InitializeEvent();
        InitializeChannels();

        // Start and end both begin at the same instant, the moment the screen is created, until
        // the user picks other times.
        Calendar c = Calendar.getInstance();
        mStartTimeValue = c.getTimeInMillis();
        mEndTimeValue = c.getTimeInMillis();
        mStartTime = (TextView) findViewById(R.id.logsearch_startTime);
        mEndTime = (TextView) findViewById(R.id.logsearch_endTime);
        mStartTime.setText(TimeInMillisToString(mStartTimeValue));
        mEndTime.setText(TimeInMillisToString(mEndTimeValue));

        InitializeLogTypes();
        // Click handlers may refer to the dialogs before they exist, because the dialogs are built
        // in the next call, before any click can be delivered.
        Initialize();
        InitializeDialog();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The inherited flag is cleared before handling, so each pending notification is processed
        // once per resume.
        if (mHasNotification)
        {
            mHasNotification = false;
            onNotificationConfirm(this.getIntent(), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the current time unchanged; a result without the TIMESET extra
        // sets the time to 0.
        if (resultCode == RESULT_OK)
        {
            long  time = data.getLongExtra(TIMESET, 0);
            // Request codes other than the two time IDs are ignored.
            switch (requestCode)
            {
                case TIMESET_START_ID:
                    Log.i(TAG, "TIMESET_START");
                    mStartTimeValue = time;
                    TextView start = (TextView) findViewById(R.id.logsearch_startTime);
                    start.setText(TimeInMillisToString(mStartTimeValue));
                    break;

                case TIMESET_END_ID:
                    Log.i(TAG, "TIMESET_END");
                    mEndTimeValue = time;
                    TextView endTime = (TextView) findViewById(R.id.logsearch_endTime);
                    endTime.setText(TimeInMillisToString(mEndTimeValue));
                    break;
            }
        }
    }

    private void Initialize()
    {
        ViewGroup layout;
        layout = (ViewGroup) findViewById(R.id.logsearch_startTime_row);
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent calendarRect = new Intent();
                // Both time rows launch the same picker in the same mode; only the request code
                // tells the two results apart.
                calendarRect.putExtra("type", TimeSearchActivity.TimeSearch_LogTypes);
                calendarRect.setClass(v.getContext(),TimeSearchActivity.class);
                ((Activity)v.getContext()).startActivityForResult(calendarRect, TIMESET_START_ID);
            }
        });
        layout = (ViewGroup) findViewById(R.id.logsearch_endTime_row);
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent calendarRect = new Intent();
                calendarRect.putExtra("type", TimeSearchActivity.TimeSearch_LogTypes);
                calendarRect.setClass(v.getContext(), TimeSearchActivity.class);
                ((Activity)v.getContext()).startActivityForResult(calendarRect,TIMESET_END_ID);
            }
        });
        layout = (ViewGroup)findViewById(R.id.logsearch_channels_row);
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Reusing one dialog keeps its adapter's check marks between openings.
                mChannelsDialog.show();
            }
        });
        layout = (ViewGroup)findViewById(R.id.logsearch_logtypes_row);
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                mLogTypesDialog.show();
            }
        });
        Button button = (Button) findViewById(R.id.button_logsearch_search);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), LogSearchResultActivity.class);

                // Index 0 is the start and index 1 the end; timeEnable marks both as always in
                // use.
                long[] time = {mStartTimeValue, mEndTimeValue};
                boolean[] timeEnable = {true, true};
                // The log-type array is passed as returned, while the channel flags are copied
                // element by element into a new array of the same length.
                boolean[] logTypesEnable = mLogTypesAdapter.getChannelsCheckedArray();
                boolean[] channels = mChannelsAdapter.getChannelsCheckedArray();
                boolean[] channelsEnable = new boolean[channels.length];
                for(int i=0; i<channelsEnable.length; i++)
                    channelsEnable[i] = channels[i];

                intent.putExtra("time", time);
                intent.putExtra("timeEnable", timeEnable);
                intent.putExtra("logTypesEnable", logTypesEnable);
                intent.putExtra("channelsEnable", channelsEnable);
                v.getContext().startActivity(intent);
            }
        });
        ImageButton backBtn = (ImageButton) findViewById(R.id.button_back);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void InitializeEvent()
    {
        // No message codes are handled, so every message this Event receives is ignored.
        mEvent = new Event(this, true)
        {
            @Override
            public void HandleMessage(Message msg)
            {
                switch (msg.what)
                {

                }
            }
        };
    }

    /**
     * Keys ChannelsAdapter.NAME and ID must match the from array given to ChannelsAdapter; both log
     * types and channels use this shape.
     */
    private HashMap<String, Object> genLogTypesItem(int id, int res) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put(ChannelsAdapter.NAME, getResources().getString(res));
        item.put(ChannelsAdapter.ID, id);
        return item;
    }

    /**
     * Overload for names already resolved to text, such as peer channel names.
     */
    private HashMap<String, Object> genLogTypesItem(int id, String name) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put(ChannelsAdapter.NAME, name);
        item.put(ChannelsAdapter.ID, id);
        return item;
    }

    /**
     * Thirty-one entries with IDs 0 to 30, each added in ID order so its list position equals its
     * ID; ID 0 is the all-log-types entry.
     */
    private void InitializeLogTypes()
    {
        // logTypes
        mLogTypesName.add(genLogTypesItem(0, R.string.allLogTypes));
        mLogTypesName.add(genLogTypesItem(1, R.string.powerOn));
        mLogTypesName.add(genLogTypesItem(2, R.string.channelRecord));
        mLogTypesName.add(genLogTypesItem(3, R.string.videoLoss));
        mLogTypesName.add(genLogTypesItem(4, R.string.sensor));
        mLogTypesName.add(genLogTypesItem(5, R.string.videoMotion));
        mLogTypesName.add(genLogTypesItem(6, R.string.userLogin));
        mLogTypesName.add(genLogTypesItem(7, R.string.userLogout));
        mLogTypesName.add(genLogTypesItem(8, R.string.exportConfiguration));
        mLogTypesName.add(genLogTypesItem(9, R.string.resetConfiguration));
        mLogTypesName.add(genLogTypesItem(10, R.string.importConfiguration));
        mLogTypesName.add(genLogTypesItem(11, R.string.exportLogs));
        mLogTypesName.add(genLogTypesItem(12, R.string.clearLogs));
        mLogTypesName.add(genLogTypesItem(13, R.string.changeDateTime));
        mLogTypesName.add(genLogTypesItem(14, R.string.chageRecordConfig));
        mLogTypesName.add(genLogTypesItem(15, R.string.hddFormat));
        // From here on the string is resolved first and passed to the String overload, which
        // builds the same map as the resource overload.
        mLogTypesName.add(genLogTypesItem(16, getResources().getString(R.string.setHddRecordFlag)));
        mLogTypesName.add(genLogTypesItem(17, getResources().getString(R.string.systemUpgrade)));
        mLogTypesName.add(genLogTypesItem(18, getResources().getString(R.string.backup)));
        mLogTypesName.add(genLogTypesItem(19, getResources().getString(R.string.setAdminPassword)));
        mLogTypesName.add(genLogTypesItem(20, getResources().getString(R.string.noHdd)));
        mLogTypesName.add(genLogTypesItem(21, getResources().getString(R.string.hddFull)));
        mLogTypesName.add(genLogTypesItem(22, getResources().getString(R.string.hddError)));
        mLogTypesName.add(genLogTypesItem(23, getResources().getString(R.string.mcuError)));
        mLogTypesName.add(genLogTypesItem(24, getResources().getString(R.string.systemError)));
        mLogTypesName.add(genLogTypesItem(25, getResources().getString(R.string.writeError)));
        mLogTypesName.add(genLogTypesItem(26, getResources().getString(R.string.reboot)));
        mLogTypesName.add(genLogTypesItem(27, getResources().getString(R.string.videoLossStop)));
        mLogTypesName.add(genLogTypesItem(28, getResources().getString(R.string.sensorStop)));
        mLogTypesName.add(genLogTypesItem(29, getResources().getString(R.string.videoMotionStop)));
        mLogTypesName.add(genLogTypesItem(30, getResources().getString(R.string.powerOff)));
        /* End Log Types Initialize */

        mLogTypesAdapter = new ChannelsAdapter(
                this,
                mLogTypesName,
                R.layout.listview_row_backup_channels,
                new String[] {ChannelsAdapter.NAME, ChannelsAdapter.ID},
                new int[] { R.id.backup_channels_name, 0 });
        // Initial snapshot, so pressing Cancel before any OK restores the adapter's starting
        // state.
        mLogTypesBits = mLogTypesAdapter.getChannelsChecked();
    }

    private void InitializeChannels()
    {
        // Add Channels
        mChannelsName.add(genLogTypesItem(0, getResources().getString(R.string.all)));
        // If there is no peer, or reading its channels throws, the exception is printed and the
        // list keeps only the "all" row; the adapter is still built.
        try
        {
            if(((BridaVexApplication) getApplication()).getPeer() != null)
            {
                PeerChannel[] channels = ((BridaVexApplication) getApplication()).getPeer().getChannels();
                for (int i=0; i < channels.length; i++)
                {
                    mChannelsName.add(genLogTypesItem(i+1, channels[i].getName()));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /* End Channels Initialize */

        mChannelsAdapter = new ChannelsAdapter(
                this,
                mChannelsName,
                R.layout.listview_row_backup_channels,
                new String[] {ChannelsAdapter.NAME, ChannelsAdapter.ID},
                new int[] { R.id.backup_channels_name, 0 });
        // Initial snapshot for the Cancel button to restore until OK replaces it.
        mChannelBits = mChannelsAdapter.getChannelsChecked();
    }

    private void InitializeDialog()
    {
        // The neutral button acts as OK; the dialog list has no item-click listener, so the check
        // marks change only through the adapter.
        mChannelsDialog = new AlertDialog.Builder(this)
                                        .setTitle(R.string.channels)
                                        .setAdapter(mChannelsAdapter, null)
                                        .setNeutralButton(R.string.ok,
                                        new DialogInterface.OnClickListener()
                                        {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                                // Saves the confirmed choice so a later Cancel
                                                // returns to it.
                                                mChannelBits = mChannelsAdapter.getChannelsChecked();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener()
                                        {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                                // Undoes unsaved edits by writing the last saved
                                                // state back into the adapter.
                                                mChannelsAdapter.setChannelsChecked(mChannelBits);
                                            }
                                        })
                                        .create();
        mLogTypesDialog = new AlertDialog.Builder(this)
                                         .setTitle(R.string.logTypes)
                                         .setAdapter(mLogTypesAdapter, null)
                                         .setNeutralButton(R.string.ok,
                                         new DialogInterface.OnClickListener()
                                         {

                                             @Override
                                             public void onClick(DialogInterface dialog, int which)
                                             {
                                                 dialog.dismiss();
                                                 // Same save-on-OK step as for channels, applied to
                                                 // the log-type adapter.
                                                 mLogTypesBits = mLogTypesAdapter.getChannelsChecked();
                                             }
                                         })
                                         .setNegativeButton(R.string.cancel,
                                         new DialogInterface.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which)
                                             {
                                                 dialog.dismiss();
                                                 // Restores the last confirmed log-type selection,
                                                 // dropping edits made since the dialog opened.
                                                 mLogTypesAdapter.setChannelsChecked(mLogTypesBits);
                                             }
                                         })
                                         .create();
    }

    protected String TimeInMillisToString(long millis)
    {
        // A new formatter is built on each call; it uses the default locale and the default time
        // zone, with a 24-hour clock.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // java.sql.Date extends java.util.Date and keeps the full millisecond value, so the
        // formatter still prints hours, minutes and seconds.
        java.sql.Date date = new java.sql.Date(millis);
        return df.format(date);
    }

    @Override
    public void doNotification(Intent intent)
    {
        // CLEAR_TOP with SINGLE_TOP brings an existing BridaVexActivity to the front and closes
        // the activities above it.
        Intent notify = new Intent(this, BridaVexActivity.class);
        Bundle _Data = intent.getExtras();
		/* Bring BridaVexActivity to the front, clearing the activities above it */
        notify.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NSender carries this activity's short class name to BridaVexActivity along with the
        // original extras.
        _Data.putString("NSender", getComponentName().getShortClassName());
        // The incoming extras are copied onto the new intent together with NSender.
        notify.putExtras(_Data);
        startActivity(notify);
    }

}
