/*
 * List adapter for channel selection, with a check box on each row and each row's checked state
 * kept in mState under the row's id. Row id 0 is a select-all row, and ids 1 to n map to channel
 * bits 0 to n-1 in the bitmask getter and setter. A row click toggles that row, keeps the all row
 * in step with the others and redraws the list.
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

public class ChannelsAdapter extends SimpleAdapter {
    public static final String NAME="channelName", ID="channelId"; 
    
    private List<? extends Map<String, ?>> mList;
    private Context mContext; 
    /**
     * Keys are row ids 0..size-1, all true at the start; ids read from rows must fall in this
     * range for lookups to find a value.
     */
    HashMap<Integer, Boolean> mState = new HashMap<Integer, Boolean>();
    
    public ChannelsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.mList = data;
        this.mContext=context;
        
        //initial
        for(int i=0;i<mList.size();++i){ 
            mState.put(i, true);
        }
        notifyDataSetChanged();
    }

    boolean getChecked(int id){
        // Unboxes the stored Boolean, so id must be an existing key.
        return mState.get(id);
    }
    
    public boolean[] getChannelsCheckedArray(){
        // Skips the all row: element i holds channel id i+1, so the list needs at least the all
        // row.
        boolean[] chSel = new boolean[mState.size()-1];
        for(int i=0;i<chSel.length;++i){
            chSel[i] = mState.get(i+1);
        }
        return chSel;
    }
    
    public int getChannelsChecked(){
        int chbits=0;
        for(int i=0;i<mState.size()-1;++i){
            if(mState.get(i+1)){
                // E.g. ids 1 and 3 checked and 2 not give bits 0 and 2, which is 5.
                chbits |= (1<<i);
            } 
        }
        return chbits;
    }
    
    public void setChannelsChecked(int chbits){
        boolean chTotal=true;
        for(int i=0;i<mState.size()-1;++i){
            if( (chbits&(1<<i)) != 0 ){
                mState.put(i+1, true);
            }else{
                mState.put(i+1, false);
                chTotal=false;
            } 
        }
        // The all row is true only when every channel bit below size-1 is set; higher bits are
        // ignored.
        mState.put(0, chTotal);
        notifyDataSetChanged();
    } 
    

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = convertView;
        
        if(v==null){
            v = inflater.inflate(R.layout.listview_row_backup_channels, null);
        }
        HashMap<String,Object> hmap = (HashMap<String, Object>) getItem(position);
        final int id=(Integer)hmap.get(ID);
        final TextView backupName = (TextView) v.findViewById(R.id.backup_channels_name);
        backupName.setText(hmap.get(NAME).toString());
        
        final CheckBox checked = (CheckBox) v.findViewById(R.id.backup_channels_checked);
        // The box ignores taps; the row click listener below toggles it.
        checked.setClickable(false);
        checked.setChecked( mState.get(id) );
        
        v.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	
                CheckBox  check = (CheckBox)v.findViewById(R.id.backup_channels_checked);
                boolean state = !check.isChecked();
                // The id is read from the data list at the captured position.
                int id=(Integer)((Map)mList.get(position)).get(ID);
                mState.put(id, state);
                check.setChecked(state);
                
                if(id==0){ //check all
                	for(int i=1;i<mState.size();++i){
                		mState.put(i, state);
                	}
                }else{
                    boolean chTotal=true;
                    for(int i=1;i<mState.size();++i){
                        if( !mState.get(i) ){ 
                            chTotal=false;
                            break;
                        } 
                    }
                    // E.g. clearing channel 2 sets row 0 to false; checking the last unchecked
                    // channel sets it back to true.
                    mState.put(0, chTotal);
                }
                // Redraws all rows so that changes made to other ids show.
                notifyDataSetChanged();
            }
        });
        
        
        return v;
    }
}
