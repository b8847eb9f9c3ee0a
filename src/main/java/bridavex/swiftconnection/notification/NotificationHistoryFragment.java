/*
 * Lists the newest 50 notification rows from the application's notification URI, and lets the user
 * pick a pre-alarm offset in seconds, which is kept as a spinner index in an ini file at the
 * external storage root. Initialize reads the saved index, binds a SimpleCursorAdapter to a first
 * query, then starts loader 0, whose callbacks swap new cursors into the same adapter. Tapping a
 * row finds the device by the row's uuid and finishes the host activity with a result holding
 * device details, the channel and the notification time minus the offset. Long-pressing a row
 * opens a confirm dialog that deletes that row by its _id.
 */
package bridavex.swiftconnection.notification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;

import bridavex.swiftconnection.R;
import bridavex.swiftconnection.BridaVexApplication;
import bridavex.swiftconnection.PushNotificationWatchType;

public class NotificationHistoryFragment extends Fragment
		implements AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * File name resolved under m_sSDPath by both loadIniFile and saveIniFile.
	 */
	public static final String ICATCH_NOTIF_CFG_INI = "iCatchNotifSetting.ini";
	/**
	 * Written after the saved value; loadIniFile keeps only the text before its first occurrence,
	 * so a file without it loads as null.
	 */
	public static final String ICATCH_strCLCF = "\r\n";
	ListView mListView;

	SimpleCursorAdapter mAdapter;

	/**
	 * Offsets in seconds; spinner position i stands for m_sListBase[i], so position 3 means 20
	 * seconds, and any saved index must stay within 0 to 5.
	 */
	static public String[] m_sListBase = { "0", "5", "10", "20", "30", "60"};

	public static final String TAG = "__NotificationHistory__";
	NotificationOptionFragment mNotificationOptionDialog;
    /**
     * Set by Initialize; while it is null, saveIniFile writes nothing and returns false.
     */
    protected String m_sSDPath = null;
	/**
	 * A spinner position, not a number of seconds; it indexes m_sListBase when a row is tapped.
	 */
	protected int m_nPreAlarmIndex = 0;
	AlertDialog.Builder mPreAlarmDialog;
    String []m_sList = null;
	/**
	 * Saves the position itself, so reordering m_sListBase changes what already saved files mean.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		m_nPreAlarmIndex = position;
		saveIniFile(String.valueOf(position));

	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/**
	 * Initialize runs here because it looks up R.id.notifList through the activity, not through
	 * the fragment's own view.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Initialize();
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_notifhistory, container, false);

        // Each label is the base value, a space and the localized Second string; built here so
        // initPreAlarmDialog has labels before the settings button can be clicked.
        m_sList = new String[m_sListBase.length];

        for (int i = 0; i < m_sListBase.length; i++) {
            m_sList[i] = m_sListBase[i] + " " + getResources().getString((R.string.Second));
        }

		View buttonSetting = v.findViewById(R.id.button_setting);
		if (buttonSetting != null) {
			buttonSetting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						initPreAlarmDialog();
				}
			});
		}
		return v;
	}

    /**
     * Returns the text of the ini file under sSDPath up to its first CRLF, or null when the path
     * is null, the file is missing or any caught exception occurs, including a file with no CRLF,
     * where indexOf gives -1 and substring throws.
     */
    public static String loadIniFile(String sSDPath) {
        if (sSDPath == null) {
            return null;
        }

        StringBuffer ini = new StringBuffer(sSDPath);

        ini.append('/');
        ini.append(ICATCH_NOTIF_CFG_INI);

        File f = new File(ini.toString());
        if(!f.exists()) {
            return null;
        }

        String sData = null;

        try {
            FileInputStream In = new FileInputStream(ini.toString());
            // The buffer holds available() chars, which for UTF-8 text is at least the decoded
            // length; array() returns the whole backing array, so any unfilled tail is '\0' chars
            // that the substring cuts off once a CRLF has been read.
            CharBuffer memCharBuffer = CharBuffer.allocate(In.available());
            InputStreamReader InStreamReader = new InputStreamReader(In, "utf-8");

            if (memCharBuffer != null)
                InStreamReader.read(memCharBuffer);

            String sContent = new String(memCharBuffer.array());

            InStreamReader.close();
            In.close();

            // only the first line holds the value
            sData = sContent.substring(0, sContent.indexOf(ICATCH_strCLCF));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return sData;
    }

    /**
     * Overwrites the file with sValue plus CRLF and returns true only when every write and close
     * succeeds; a null path or a null or empty value returns false without touching the file.
     */
    protected boolean saveIniFile(String sValue) {
		if (m_sSDPath != null && sValue != null && sValue.length() > 0) {
            StringBuffer ini = new StringBuffer(m_sSDPath);

            ini.append('/');
            ini.append(ICATCH_NOTIF_CFG_INI);
            System.out.println("saveIniFile(" + ini.toString() + ")");
            FileOutputStream f = null;
            try {
                f = new FileOutputStream(ini.toString());
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(f, "utf-8");

                outputstreamwriter.write(sValue, 0, sValue.length());
                // These two chars are what loadIniFile searches for; without them a later load
                // returns null.
                outputstreamwriter.write(ICATCH_strCLCF, 0, 2);

                outputstreamwriter.flush();
                outputstreamwriter.close();
                f.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream again on every path, so it is released even when a write
                // throws.
                if (f != null) {
                    try {
                        f.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
	/**
	 * A new row with a title and a spinner is built on each click; this fragment listens to the
	 * spinner, so each choice is saved at once and the OK button only closes the dialog.
	 */
	protected void initPreAlarmDialog() {
        LinearLayout preAlarmLayout = new LinearLayout(getActivity());
        preAlarmLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView preAlarmTitle = new TextView(getActivity());
        preAlarmTitle.setLayoutParams(
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                          LinearLayout.LayoutParams.MATCH_PARENT));
        preAlarmTitle.setText(R.string.NotifPreAlarm);
        preAlarmTitle.setGravity(Gravity.CENTER);
        preAlarmLayout.addView(preAlarmTitle);

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, m_sList);

        Spinner preAlarmSpinner = new Spinner(getActivity());
        preAlarmSpinner.setGravity(Gravity.CENTER);
        preAlarmSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                                        1.0f));

        preAlarmSpinner.setAdapter(adapter);

			// m_nPreAlarmIndex must lie within 0 to m_sList.length minus 1.
			preAlarmSpinner.setSelection(m_nPreAlarmIndex);

        preAlarmSpinner.setOnItemSelectedListener(this);


        preAlarmLayout.addView(preAlarmSpinner);

        mPreAlarmDialog = new AlertDialog.Builder(getActivity());

        mPreAlarmDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mPreAlarmDialog.setView(preAlarmLayout);
        mPreAlarmDialog.create().show();
	}


	/**
	 * Shows a message that can't be cancelled from outside the dialog; its single button only
	 * closes it.
	 */
	private  void AlertWithOneButton(String Message, String Button, Activity act) {
		AlertDialog.Builder alert= new AlertDialog.Builder(act);
		alert.setMessage(Message)
				.setCancelable(false)
				.setPositiveButton(Button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alert.create().show();
	}

	protected void Initialize() {

			// The ini file lives directly under the external storage root.
			m_sSDPath = Environment.getExternalStorageDirectory().toString();
			String str = loadIniFile(m_sSDPath);

			// When there is no file or no CRLF line, the index stays 0.
			if(str!=null)
			m_nPreAlarmIndex = Integer.parseInt(str);

		// Paired by position with viewsToBindTo: alert goes to text_dvrname, host to text_user,
		// port to text_port, so both arrays must keep the same order.
		String[] columnsToDisplay = { Notification.ALERT, Notification.HOST, Notification.PORT };

		int[] viewsToBindTo = { R.id.text_dvrname, R.id.text_user, R.id.text_port };

		try {
			// The list shows the newest 50 rows by datetime, first from this cursor, then from the
			// loader's one, which onLoadFinished swaps in.
			Cursor cursor = getActivity().getContentResolver().query(((BridaVexApplication) getActivity().getApplication()).getNotifURI(), null, null, null, "datetime DESC LIMIT 50");

			// The flag makes the adapter register a content observer on its cursor.
			mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listview_row_notifhistory, cursor, columnsToDisplay, viewsToBindTo, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);


			// Loader 0 reports to this fragment; its cursor replaces the first query's one in
			// onLoadFinished.
			getLoaderManager().initLoader(0, null, this);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The list is part of the activity's layout, which must already exist when this runs.
		mListView = (ListView) getActivity().findViewById(R.id.notifList);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> mainListView, View view, int position, long id) {

				// The adapter's cursor is moved to the tapped row; uuid links this notification to
				// its device record.
				Cursor rowCursor = (Cursor) mAdapter.getItem(position);
				String uuid = rowCursor.getString(rowCursor.getColumnIndex("uuid"));
				Uri deviceUri = ((BridaVexApplication) getActivity().getApplication()).getURIByUuid(uuid);
				Activity cons=(Activity) view.getContext();
				try {
					Cursor cursor = cons.getContentResolver().query(deviceUri, null,null, null,  null);

					Intent intent = new Intent();
					Bundle b = new Bundle();

					// On an empty result moveToFirst returns false and the next getInt throws
					// CursorIndexOutOfBoundsException, which the catch below turns into the
					// DeviceNotExist alert.
					cursor.moveToFirst();
					b.putString("_id", Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID))));
					b.putString("name", cursor.getString(cursor.getColumnIndex("name")));
					b.putString("user", cursor.getString(cursor.getColumnIndex("user")));
					b.putString("host", cursor.getString(cursor.getColumnIndex("host")));
					b.putString("password", cursor.getString(cursor.getColumnIndex("password")));
					b.putString("port", cursor.getString(cursor.getColumnIndex("port")));
					String method = cursor.getString(cursor.getColumnIndex("method"));
					// A null or empty method falls back to the connectDVR string.
					if (method == null || method.equals("")) {
						b.putString("method", getResources().getString(R.string.connectDVR));
					} else {
						b.putString("method", method);
					}
					b.putBoolean("NlCoud", true);

					// For example, index 2 gives "10", so a stored datetime of 1000 becomes 990;
					// the offset is subtracted from the stored value as it is.
					int preAlarm = Integer.parseInt(m_sListBase[m_nPreAlarmIndex]);
					long datetime = rowCursor.getLong(rowCursor.getColumnIndex("datetime")) - preAlarm ;
					int ch =rowCursor.getInt(rowCursor.getColumnIndex("ch"));


					b.putInt("NChannel", ch);
					b.putLong("NDateTime", datetime);
					b.putInt("NType", PushNotificationWatchType.PLAYBACK);
					b.putInt("NId", 1);

			    	intent.putExtras(b);

			    	// Hands the bundle back as the host activity's result, then closes that
			    	// activity.
			    	cons.setResult(Activity.RESULT_OK, intent);
			    	cons.finish();
				}catch (CursorIndexOutOfBoundsException e){
					String Message= getString(R.string.DeviceNotExist);
					String okButton	=getString(R.string.ok);
					AlertWithOneButton(Message, okButton, cons);
				}
				catch (Exception e) {
				e.printStackTrace();
				}

            }
        });

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
				// The row's _id goes to the dialog as nid and decides which row is deleted.
				Cursor cursor = (Cursor)mAdapter.getItem(pos);
				int _id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
				final Uri notifUri = ((BridaVexApplication) getActivity().getApplication()).getNotifURI();
				// The dialog fragment is made once and reused; its listener keeps the notifUri
				// taken on the first long press.
				if (mNotificationOptionDialog == null) {
					mNotificationOptionDialog = NotificationOptionFragment.newInstance(new NotificationOptionFragment.NotificationOptionListener() {
						@Override
						public void onNotificationDelete(int pos, int nid) {
							Log.d(TAG, "[onNotificationDelete] pos= " + pos + ", notification id= " + nid);
							// Deletes by appending the id to the notification URI, for example id
							// 5 gives the URI followed by /5; the logged result is the count that
							// delete returns.
							Uri u = Uri.withAppendedPath(notifUri, Integer.toString(nid));
							Log.d(TAG, "[onNotificationDelete] res= " + getActivity().getContentResolver().delete(u, null, null));
						}
					});

				}
				// This overload stores pos and _id as arguments before showing.
				mNotificationOptionDialog.show(getFragmentManager(), pos, _id);
				return true;
			}
		});
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri notifURI = ((BridaVexApplication) getActivity().getApplication()).getNotifURI();
		// Same URI, sort order and LIMIT 50 as the first query in Initialize, so the swapped
		// cursor keeps the same order and size.
		return new CursorLoader(getActivity(), notifURI, null, null, null, "datetime DESC LIMIT 50");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Replaces the adapter's current cursor, first the one from Initialize, later each reload.
		mAdapter.swapCursor(cursor);

	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the loader's cursor when the loader is reset.
		mAdapter.swapCursor(null);
	}
}
