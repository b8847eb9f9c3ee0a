/*
 * Backs a list of IP entries, each a map with a name, ID, port and type, and draws each row as
 * name:port with a DVR/NVR or IP Camera label and a read-only checkbox. Checkbox states live in
 * mState, keyed by the entry's ID. Clicking a row checks its ID, unchecks the previously clicked
 * ID and refreshes the list. It also records that row's name, port and type, which the three
 * getters then return.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPAdapter extends SimpleAdapter {

	public static final String NAME = "ipName";
	public static final String ID = "ipId";
	public static final String PORT = "ipPort";
	public static final String TYPE = "ipType";

	/**
	 * Seeded true for keys 0 to size-1 in the constructor; addItem and row clicks then overwrite
	 * single keys.
	 */
	HashMap<Integer, Boolean> mState = new HashMap<Integer, Boolean>();
	private List<? extends Map<String, ?>> mList;
	private Context mContext;
	private String m_sSelection = "";
	/**
	 * Returned by getPortSelection until the first row click replaces it.
	 */
	private int m_nSelectionPort = 80;// Port Id
	private String m_sType = "";

	/**
	 * Stays -1 until the first row click; after that it holds the ID whose checkbox the next click
	 * on a different row clears.
	 */
	private int m_nSelection = -1;

	public IPAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mList = data;
		mContext = context;

		for (int i = 0; i < mList.size(); i++) {
			mState.put(i, true);
		}
		this.notifyDataSetChanged();

	}

	void addItem(int nPos) {
		mState.put(nPos, false);
	}

	/**
	 * Compares sItem with each row's NAME in turn; a row whose NAME is null never matches, and a
	 * null sItem throws.
	 */
	boolean isDuplicates(String sItem) {
		for (int count = 0; count < this.getCount(); count++) {
			HashMap<String, Object> item = (HashMap<String, Object>) this
					.getItem(count);
			String sName = (String) item.get(NAME);
			if (true == sItem.equals(sName)) {
				return true;
			}
		}
		return false;
	}

	public String getIPSelection() {
		return m_sSelection;
	}

	public int getPortSelection() {
		return m_nSelectionPort;
	}

	public String getTypeSelection() {
		return m_sType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.listview_row_ip, null);
		}

		HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
		/*
		 * Get Item From Display List View
		 */
		int id = (Integer) item.get(ID);

		/*
		 * display IP
		 */
		TextView text = (TextView) row.findViewById(R.id.ip_name);
		// For NAME cam1, PORT 8000 and TYPE DVR the row reads cam1:8000 DVR/NVR; a missing or
		// other TYPE gives cam1:8000 IP Camera.
		text.setText(((item.get(TYPE) != null && item.get(TYPE)
				.toString().equals("DVR")) ? item.get(NAME).toString()
				+ ":" + item.get(PORT).toString() + " DVR/NVR" : item.get(NAME)
				.toString() + ":" + item.get(PORT).toString() + " IP Camera"));

		CheckBox check = (CheckBox) row.findViewById(R.id.ip_checked);
		if (check != null) {
			// Only the row click listener changes selection, so the box just mirrors mState.
			check.setClickable(false);
		}
		// When id is not below mState's size, the box keeps whatever state the reused or freshly
		// inflated view already had.
		if (check != null && mState.size() > id) {
			check.setChecked(mState.get(id));
		}

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * Set ID
				 */
				int nSelect = (Integer) mList.get(position).get(ID);
				mState.put(nSelect, true);
				/*
				 * current has one selection, reset the previous one
				 */
				if (-1 != m_nSelection && m_nSelection != nSelect) {
					mState.put(m_nSelection, false);
				}
				notifyDataSetChanged();

				m_nSelection = nSelect;
				/*
				 * for onclick, m_sSelection is string format
				 */
				m_sSelection = (String) mList.get(position).get(NAME);
				// PORT must be stored as an Integer, or this unboxing cast throws.
				m_nSelectionPort = (Integer) mList.get(position).get(PORT);
				m_sType = (String) mList.get(position).get(TYPE);
			}
		});
		return row;
	}

}
