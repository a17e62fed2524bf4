/*
 * Supplies rows for a list of MoreGame entries. Each row is inflated from the moregame layout and
 * filled with the entry's description and price, and the entry is handed its image view and the
 * hosting activity.
 */
package com.melberen.helpout.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberen.helpout.HelpOut;
import com.melberen.helpout.R;

import java.util.Vector;

public class MoreGamesAdapter extends ArrayAdapter<MoreGame> {
	
	/**
	 * This is the same Vector passed to the superclass, and the count, item lookup and row
	 * building all read it directly.
	 */
	private Vector<MoreGame> moreGames;
	private Context ctx;

	public MoreGamesAdapter(Context context, int textViewResourceId,
			Vector<MoreGame> objects) {
		super(context, textViewResourceId, objects);
		moreGames = objects;
		ctx = context;
	}
	
	public int getCount(){
		return moreGames.size();
	}
	
	public Vector<MoreGame> getMoreGames() {
		return moreGames;
	}

	public MoreGame getItem(int index){
		return moreGames.get(index);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreGame moreGame = moreGames.get(position);
		// The context must be a HelpOut instance, or this cast throws ClassCastException.
		moreGame.setActivity((HelpOut)ctx);

		LinearLayout itemLayout;
		LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row layout is inflated on every call, with no parent attached.
		itemLayout = (LinearLayout) vi.inflate(R.layout.moregame, null);

		TextView txtMoreGame = (TextView) itemLayout.findViewById(R.id.txtMoreGame);
		if(txtMoreGame!=null)
			txtMoreGame.setText(moreGame.getDescription());		
		TextView lnkMoreGame = (TextView) itemLayout.findViewById(R.id.lnkMoreGame);
		if(lnkMoreGame!=null)
			lnkMoreGame.setText(moreGame.getPrice());
		ImageView img = (ImageView) itemLayout.findViewById(R.id.imgMoreGame);
		if(img!=null)
			moreGame.setImageView(img);
		
		return itemLayout;			

	} //fine di getView
	
	public long getItemId(int position) {
		// The list position doubles as the row id.
		return position;
	}

	
} //fine di MoreGamesAdapter
