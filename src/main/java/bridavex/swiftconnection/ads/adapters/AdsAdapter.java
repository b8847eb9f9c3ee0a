/*
 * RecyclerView adapter that shows each AdInfo as an image, looking up mImageForAd by name as a
 * drawable resource in the app's own package. The item count follows mAdData, which starts empty,
 * so the list shows no rows until that list holds entries. Each row comes from
 * recyclerview_row_ads, and AdsViewHolder keeps its ImageView.
 */
package bridavex.swiftconnection.ads.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import bridavex.swiftconnection.R;
import bridavex.swiftconnection.ads.AdInfo;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdsViewHolder> {

    private Activity mActivity;
    /**
     * Starts empty, so getItemCount returns 0 until entries are present.
     */
    private List<AdInfo> mAdData = new ArrayList<>();
    private View.OnClickListener onClickListener;

    public AdsAdapter(Activity activity, View.OnClickListener listener){
        mActivity = activity;
        onClickListener = listener;
    }

    @Override
    public AdsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_row_ads, parent, false);
        return new AdsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdsViewHolder holder, int position) {

        AdInfo ad = mAdData.get(position);

        // getIdentifier turns the stored name into a resource id by name, so mImageForAd must be
        // the bare drawable name with no extension or path.
        int adDrawableResId = mActivity.getResources().getIdentifier(ad.mImageForAd, "drawable", mActivity.getPackageName());

        // getDrawable is called with a null theme, so the drawable is loaded without theme
        // attributes applied.
        holder.ad_iv.setImageDrawable(mActivity.getResources().getDrawable(adDrawableResId, null));

    }

    @Override
    public int getItemCount() {
        return mAdData.size();
    }

    /* ==================================================================================================
    /*                               ads view holder
    /* ================================================================================================== */
    static class AdsViewHolder extends RecyclerView.ViewHolder{

        /**
         * Refers to the same row view as the inherited itemView that super(v) sets.
         */
        View itemView;
        ImageView ad_iv;

        AdsViewHolder(View v){
            super(v);
            itemView = v;
            ad_iv = (ImageView)v.findViewById(R.id.ad_iv);
        }
    }
}
