/*
 * Lists saved DVR host entries from the content URI the application supplies and returns the
 * chosen one to the hosting activity. onActivityCreated calls Initialize, which queries the URI
 * and binds the cursor to the list. A tap puts the entry's fields into the activity's result and
 * finishes it, while a long press or the new button opens DVRInformationActivity in UPDATE or ADD
 * mode. When that activity returns ADD, DELETE or UPDATE as its result code, onActivityResult
 * queries again and swaps the cursor in. The static m_bfirst blocks the back button until an entry
 * has been picked.
 */
package bridavex.swiftconnection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import bridavex.swiftconnection.dvr.DVRHosts;

public class LoginPage extends Fragment {
    public static final String TAG = "__LoginPage__";
    /**
     * Static, so it is shared by all instances in the process; it is cleared on the first item
     * pick and never set back in this class.
     */
    public static boolean m_bfirst = true;
    MySimpleCursorAdapter mAdapter;
    ListView mListView;
    boolean m_bGdriveEnabled = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	Initialize();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// This switches on resultCode, not requestCode. An added, deleted or updated entry causes
    	// the list to be queried again so changes show up.
    	switch(resultCode)
    	{
    	case DVRHosts.ADD:	
    	case DVRHosts.DELETE:	
    	case DVRHosts.UPDATE:
	        // changeCursor closes the old cursor after switching. The adapter is built with flags
	        // 0 and so has no content observer, which makes this requery the only refresh.
	        mAdapter.changeCursor(
	        		getActivity().getContentResolver().query(
	        				((BridaVexApplication)getActivity().getApplication()).getURI(), 
	        				null, 
	        				null, 
	        				null, 
	        				null));
	        break;
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {		 
        View v = inflater.inflate(R.layout.page_login, container, false);    
    	ImageButton btn = (ImageButton)v.findViewById(R.id.button_new);
        btn.setOnClickListener(
        		new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		
        		Intent intent = new Intent();
        		intent.setClass(getActivity(), DVRInformationActivity.class);
	        	Bundle bundle = new Bundle();
	        	// ADD opens a blank entry. The long press uses UPDATE and passes the entry's
	        	// _id.
	        	bundle.putInt(DVRHosts.MODE,DVRHosts.ADD);
				intent.putExtras(bundle);				
	        	startActivityForResult(intent, DVRHosts.ADD);
        	}
        });

        btn = (ImageButton)v.findViewById(R.id.button_back);
        btn.setOnClickListener(
        		new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// Before any entry has been picked, the back button does nothing.
        		if(!m_bfirst)
        		{
	        		Intent intent = new Intent();
	        		Bundle extras = new Bundle();
	            	// Returns RESULT_OK with the text "Back Pressed" under _id in place of an
	            	// entry id.
	            	extras.putString("_id", "Back Pressed");
	            	intent.putExtras(extras);        		
	            	getActivity().setResult(Activity.RESULT_OK, intent);
	            	getActivity().finish();	
        		}
        	}
        });
		
        // Hides the button only when the flag is off and the layout contains it.
        if(!m_bGdriveEnabled)
        {
	        if(v.findViewById(R.id.button_gdrive) != null)
	        {
	        	ImageButton gdrive = (ImageButton)v.findViewById(R.id.button_gdrive);
	        		gdrive.setVisibility(View.GONE);
	        }
        }
        
        return v;
    }

    protected void Initialize()
    {
    	// Columns pair by position with the view ids below; channel goes to the ImageView and so
    	// is drawn by setViewImage.
    	String[] from = new String[] {"name","user","host", "port","version", "channel"};
        Cursor cursor = getActivity().getContentResolver().query(
        		((BridaVexApplication)getActivity().getApplication()).getURI(), 
        		null, 
        		null, 
        		null, 
        		null);
        
        mAdapter =
		    new MySimpleCursorAdapter(
						        	    getActivity(),  
						                R.layout.listview_row_login_dvr, 
						                cursor,                                                 
						                from,                                                 
						                new int[] {R.id.text_dvrname, R.id.text_user,R.id.text_host,R.id.text_port,R.id.text_version, R.id.icon_channel},
										0);
        // Looked up through the activity, which needs the fragment's view already attached;
        // onActivityCreated runs after onCreateView, so it is.
        mListView = (ListView) getActivity().findViewById(R.id.dvrList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(

        	new OnItemClickListener() 
        {
        	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
        		Cursor cursor = mAdapter.getCursor();
        		// The cursor must be moved to the tapped row before any column is read.
        		cursor.moveToPosition(pos);
        		int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        		Activity context = (Activity)view.getContext();
        		Intent intent = new Intent();
        		Bundle extras = new Bundle();
        		// _id is passed as text here, while the long-press path passes it as an int.
        		extras.putString("_id", Integer.toString(_id));
        		extras.putString("name", cursor.getString(cursor.getColumnIndex("name")));
        		extras.putString("user", cursor.getString(cursor.getColumnIndex("user")));
        		extras.putString("host", cursor.getString(cursor.getColumnIndex("host")));
        		extras.putString("password", cursor.getString(cursor.getColumnIndex("password")));
        		extras.putString("port", cursor.getString(cursor.getColumnIndex("port")));
        		String sMethod = cursor.getString(cursor.getColumnIndex("method")); 
        		// An empty or missing method falls back to the connectmethod1 string.
        		if(sMethod != null && !sMethod.equals(""))
    				extras.putString("method",sMethod);
        		else
        			extras.putString("method",getResources().getString(R.string.connectmethod1));
        		intent.putExtras(extras);        		
            	context.setResult(Activity.RESULT_OK, intent);
            	context.finish();
            	// Cleared after the first pick, so the back button works from then on.
            	m_bfirst =false;
			}
		});
        
        mListView.setOnItemLongClickListener(
        		new OnItemLongClickListener()
        {
        	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) 
			{
        		Intent intent = new Intent(getActivity(), DVRInformationActivity.class);

	        	Bundle bundle = new Bundle();
	        	Cursor cursor = mAdapter.getCursor();
	        	cursor.moveToPosition(pos);
	        	bundle.putInt(DVRHosts.MODE,DVRHosts.UPDATE);
	        	// Unlike the tap path, the method is passed as stored, even when null or empty.
	        	bundle.putInt("_id", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
	        	bundle.putString("name", cursor.getString(cursor.getColumnIndex("name")));
	        	bundle.putString("host", cursor.getString(cursor.getColumnIndex("host")));
	        	bundle.putString("port", cursor.getString(cursor.getColumnIndex("port")));
	        	bundle.putString("user", cursor.getString(cursor.getColumnIndex("user")));
	        	bundle.putString("password", cursor.getString(cursor.getColumnIndex("password")));
        		bundle.putString("method", cursor.getString(cursor.getColumnIndex("method")));

	        	intent.putExtras(bundle);
	        	startActivityForResult(intent, DVRHosts.UPDATE);
				// Returning true consumes the long press, so the item click does not also fire.
				return true;            	
			}
		});
    }

    public class MySimpleCursorAdapter extends SimpleCursorAdapter
    {
		public MySimpleCursorAdapter(Context context, int layout, Cursor cur, String[] from, int[] to, int flag)
		{
			super(context, layout, cur, from, to, flag);	
		}
		/**
		 * Example: "16" shows dvricon_16, while "12", null or non-numeric text fall to the unknown
		 * icon, because a parse failure leaves channel at 0.
		 */
		@Override
		public void setViewImage(ImageView view, String value)
		{
			int channel=0;	
			try
			{
				channel=Integer.parseInt(value);
			} catch (NumberFormatException e){}
			switch(channel)
			{
			case 4: 
				view.setImageResource(R.drawable.dvricon_04);
				break;
			case 8: 
				view.setImageResource(R.drawable.dvricon_08);
				break;
			case 9: 
				view.setImageResource(R.drawable.dvricon_09);
				break;
			case 10:
				view.setImageResource(R.drawable.dvricon_10);
				break;
			case 16: 
				view.setImageResource(R.drawable.dvricon_16);
				break;
			case 20: 
				view.setImageResource(R.drawable.dvricon_20);
				break;
			case 32: 
				view.setImageResource(R.drawable.dvricon_32);
				break;
			default:
				view.setImageResource(R.drawable.dvricon_unknow);
			}
		}
    }
}
