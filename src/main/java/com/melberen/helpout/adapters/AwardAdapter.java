/*
 * Supplies the image cells of an awards grid. Cells below the award count show that award's
 * drawable if the user has achieved it, or an empty placeholder if not, and the cells after them
 * are invisible fillers. Award drawables are read once from DataManager, while achievement is
 * asked of UserManager on each getView call.
 */
package com.melberen.helpout.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melberen.helpout.R;
import com.melberen.helpout.resources.DataManager;
import com.melberen.helpout.resources.UserManager;

public class AwardAdapter extends BaseAdapter{
	
	private Context mContext;
	private int[] awards;
	
	public AwardAdapter(Context c){
		awards = DataManager.getInstance().getAwards();
		mContext = c;
	}
	
	public int getCount() {
		// Adds 19 invisible filler cells after the real awards, so 6 awards give 25 cells, and
		// positions 6 to 24 take the last branch of getView.
		return awards.length+19;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {  // if it's not recycled, initialize some attributes
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setAdjustViewBounds(true);
		}
		else{
			imageView = (ImageView) convertView;
		}
		
		if(position<awards.length){
			if(UserManager.getInstance().getAwardsAchievedAt(position)){
				imageView.setImageResource(awards[position]);
				imageView.setVisibility(ImageView.VISIBLE);
			}
			else{
				imageView.setImageResource(R.drawable.empty_awards);
				imageView.setVisibility(ImageView.VISIBLE);
			}
		}
		else{
			imageView.setImageResource(R.drawable.empty_awards);
			imageView.setVisibility(ImageView.INVISIBLE);
		}
		return imageView;
	}

}
