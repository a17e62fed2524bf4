/*
 * Lays out one level set as a grid seven cells wide, followed by 21 blank cells. Even rows
 * alternate four level tiles with three narrow connectors, and odd rows alternate flat connectors
 * with small squares. getView turns a position into a row and a level index. It hands cells tied
 * to an existing level to getViewLevelsNew and the rest to getViewPadding. Tiles are drawn by
 * setImage from the summary built in getLevelInfo, and a connector line appears when hasConnection
 * finds a link in DataManager's level data.
 */
package com.melberen.helpout.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melberen.helpout.R;
import com.melberen.helpout.resources.DataManager;
import com.melberen.helpout.resources.UserManager;
import com.melberen.helpout.utility.Utility;

public class LevelAdapter extends BaseAdapter {
	
	private short levelSet;
	private int cellSize;
	private Typeface typeFontFace;
	private LayoutInflater layoutInflater;
	/**
	 * Shapes as width by height: glp11 is a tile, glp31 a tall connector between side-by-side
	 * tiles, glp13 a flat connector between tiles two rows apart, and glp33 a small square.
	 */
	private AbsListView.LayoutParams glp11;
	private AbsListView.LayoutParams glp13;
	private AbsListView.LayoutParams glp31;
	private AbsListView.LayoutParams glp33;

	public LevelAdapter(short levelSet, Context c, int screenwidth, Typeface typeFontFace, boolean isTablet){
		this.levelSet = levelSet;
		this.typeFontFace=typeFontFace;
		// Four tiles plus three one-third connectors span five tiles, so a 520-pixel screen gives
		// cellSize 100 and 33-pixel connectors.
		this.cellSize = (screenwidth - 20)/5;
		this.layoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		glp11 = new AbsListView.LayoutParams(cellSize, cellSize);
		glp13 = new AbsListView.LayoutParams(cellSize, cellSize/3);
		glp31 = new AbsListView.LayoutParams(cellSize/3, cellSize);
		glp33 = new AbsListView.LayoutParams(cellSize/3, cellSize/3);
	}
	
	/**
	 * Cells follow the new set only when the grid next asks for its count and views.
	 */
	public void setLevelSet(short levelSet){
		this.levelSet = levelSet;
	}
	
	public int getCount() {
		int nLevels = DataManager.getInstance().getNMaxLevels(levelSet);
		int returntemp = 0;
		// Seven cells for each full row of four levels, and two per level in a partial last row.
		returntemp+=7*(nLevels/4) + 2*(nLevels%4);	// riempio le righe con le immagini piene, e le colonne con quelle vuote
		
		// Plus one connector row between consecutive level rows, so 10 levels give 18 + 14 = 32
		// cells here and 53 after the padding below.
		returntemp+=7*(((nLevels%4 == 0) ? nLevels/4 : (nLevels/4)+1)-1);	// riempio le righe vuote
		returntemp+=21;	// per il padding
			
		return returntemp;
	}

	public Object getItem(int position) {
		return null;
	}
	
	/**
	 * Summary read by setImage: a blocked flag of "1" or "0", the award index (null for none), the
	 * user's completion value, and the level number shown to the user.
	 */
	private String[] getLevelInfo(int index){
		String[] string = new String[4];
		
		DataManager dataManager = DataManager.getInstance();
		UserManager userManager = UserManager.getInstance();
		
		String[] stringa = dataManager.getLevelInfo(levelSet, index);
		string[0] = (Utility.isLevelBlocked(levelSet, index)) ? "1" : "0";
		string[1] = stringa[1];
		string[2] = String.valueOf(userManager.getLevelCompleted(levelSet, index));
		string[3] = String.valueOf(Utility.globalLevel(levelSet, index));
		return string;		
	}
	
	/**
	 * True when level index2 lists index1 in the comma-separated third field of its level info;
	 * out-of-range indexes or a first field of "0" mean no link.
	 */
	private boolean hasConnection(int index1, int index2){
		DataManager dataManager = DataManager.getInstance();
		if(index1<0 || index2>=dataManager.getNMaxLevels(levelSet))
			return false;
		String[] stringa = dataManager.getLevelInfo(levelSet, index2);
		if("0".equals(stringa[0]))
			return false;
		String[] s = stringa[2].split(",");
		for(int i=0; i<s.length; i++)
			if(Integer.parseInt(s[i])==index1)
				return true;
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int numblocksX = 0;
		int numblocksY = 0;
		// numblocksX is the tile within the row, and level rows come every other row. Position 30
		// is therefore row 4, offset 2, level 4*2+1 = 9. Odd rows reuse the index of the level row
		// above them.
		numblocksY = position/7;
		numblocksX = (position - 7*(numblocksY))/2;
		if(4*(numblocksY/2)+numblocksX<DataManager.getInstance().getNMaxLevels(levelSet))
			return getViewLevelsNew(position, convertView, parent, numblocksY);
		return getViewPadding(position, convertView, parent, numblocksY);
	}
	
	private View getViewLevelsNew(int position, View convertView, ViewGroup parent, int numblocksY){
		// Seven times an even row is even, so position parity matches offset parity: even
		// positions are tiles, and odd ones are the connectors between them.
		if(numblocksY%2==0){
			if(position%2==0){
				int numblocksX = (position - 7*(numblocksY))/2;
				int index = 4*(numblocksY/2)+numblocksX;
				// Tags record each view's shape; a recycled view of another shape is replaced so
				// its layout params fit.
				if(convertView==null || !convertView.getTag().equals("E")){
					convertView = this.layoutInflater.inflate(R.layout.level_adapter_all, null);
					convertView.setLayoutParams(glp11);
					convertView.setMinimumWidth(cellSize);
					convertView.setTag("E");
				}
				setImage(getLevelInfo(index), convertView);
			}
			else{
				// These are the tiles on either side, so position 19 (row 2, offset 5) links
				// levels 6 and 7.
				int index1 = 4*(numblocksY/2) + ((position-1)-7*(numblocksY))/2;
				int index2 = 4*(numblocksY/2) + ((position+1)-7*(numblocksY))/2;
				if(convertView==null || !convertView.getTag().equals("V")){
					convertView = this.layoutInflater.inflate(R.layout.level_adapter_all, null);
					convertView.setLayoutParams(glp31);
					convertView.setTag("V");
				}
				if((4*(numblocksY/2) + (position-7*(numblocksY))/2)<DataManager.getInstance().getNMaxLevels(levelSet) && hasConnection(index1, index2))
					convertView.findViewById(R.id.verticalLine).setVisibility(View.VISIBLE);
				else convertView.findViewById(R.id.verticalLine).setVisibility(View.INVISIBLE);
			}
		}
		else{
			// In odd rows the parity flips: even positions are the squares at offsets 1, 3 and 5,
			// and odd ones are the connectors under each tile.
			if(position%2==0){
				if(convertView==null || !convertView.getTag().equals("S")){
					convertView = this.layoutInflater.inflate(R.layout.level_adapter_all, null);
					convertView.setLayoutParams(glp33);
					convertView.setTag("S");
				}
				convertView.findViewById(R.id.verticalLine).setVisibility(View.INVISIBLE);
			}
			else{
				// These are the tiles seven positions above and below, so position 7 links levels
				// 0 and 4.
				int index1 = 4*((numblocksY-1)/2) + ((position-7)-7*(numblocksY-1))/2;
				int index2 = 4*((numblocksY+1)/2) + ((position+7)-7*(numblocksY+1))/2;
				if(convertView==null || !convertView.getTag().equals("H")){
					convertView = this.layoutInflater.inflate(R.layout.level_adapter_all, null);
					convertView.setLayoutParams(glp13);
					convertView.setTag("H");
				}
				// The line shows only for a link, and the tile parts of the shared layout are
				// blanked so only the line remains.
				if(hasConnection(index1, index2))
					convertView.findViewById(R.id.verticalLine).setVisibility(View.VISIBLE);
				else convertView.findViewById(R.id.verticalLine).setVisibility(View.INVISIBLE);
				
				((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.empty);
				ImageView imageview = (ImageView)convertView.findViewById(R.id.LALImageViewAward);
				TableLayout tabella = (TableLayout) convertView.findViewById(R.id.LALTableLayout);
				imageview.setVisibility(View.INVISIBLE);
				tabella.setVisibility(View.INVISIBLE);
			}
		}
		convertView.invalidate();
		return convertView;
	}

	/**
	 * Keeps the row's cell shapes so columns stay aligned past the last level, but shows no line
	 * or tile; tile slots in even rows get flat H cells.
	 */
	private View getViewPadding(int position, View convertView, ViewGroup parent, int numblocksY){
		if(numblocksY%2==0){
			if(position%2!=0){
				if(convertView==null || !convertView.getTag().equals("S")){
					convertView = this.layoutInflater.inflate(R.layout.level_adapter_all, null);
					convertView.setLayoutParams(glp33);
					convertView.setTag("S");
				}
				convertView.findViewById(R.id.verticalLine).setVisibility(View.INVISIBLE);
			}
			else{
				if(convertView==null || !convertView.getTag().equals("H")){
					convertView = this.layoutInflater.inflate(R.layout.level_adapter_all, null);
					convertView.setLayoutParams(glp13);
					convertView.setTag("H");
				}
				((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.empty);
				ImageView imageview = (ImageView)convertView.findViewById(R.id.LALImageViewAward);
				TableLayout tabella = (TableLayout) convertView.findViewById(R.id.LALTableLayout);
				imageview.setVisibility(View.INVISIBLE);
				tabella.setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.verticalLine).setVisibility(View.INVISIBLE);
			}
		}
		else{
			if(position%2==0){
				if(convertView==null || !convertView.getTag().equals("S")){
					convertView = this.layoutInflater.inflate(R.layout.level_adapter_all, null);
					convertView.setLayoutParams(glp33);
					convertView.setTag("S");
				}
				convertView.findViewById(R.id.verticalLine).setVisibility(View.INVISIBLE);
			}
			else{
				if(convertView==null || !convertView.getTag().equals("H")){
					convertView = this.layoutInflater.inflate(R.layout.level_adapter_all, null);
					convertView.setLayoutParams(glp13);
					convertView.setTag("H");
				}
				((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.empty);
				ImageView imageview = (ImageView)convertView.findViewById(R.id.LALImageViewAward);
				TableLayout tabella = (TableLayout) convertView.findViewById(R.id.LALTableLayout);
				imageview.setVisibility(View.INVISIBLE);
				tabella.setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.verticalLine).setVisibility(View.INVISIBLE);
			}
			
		}
		
		convertView.invalidate();
		return convertView;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Makes the number row visible first, because a recycled view may still have it hidden from a
	 * locked level.
	 */
	public void setImage(String[] stringa, View view){
		/*
		 *  STRINGA:
		 * 0 block
		 * 1 trophy
		 * 2 levelCompleted: 0 not complete, 1 complete, 2 complete to 100%
		 * 3 myLevel: il livello visibile all'utente
		 */
		
		ImageView imageview = (ImageView)view.findViewById(R.id.img);
		ImageView imageviewAward = (ImageView)view.findViewById(R.id.LALImageViewAward);
		TableLayout tabella = (TableLayout) view.findViewById(R.id.LALTableLayout);
		TableRow levels = (TableRow) view.findViewById(R.id.LALTableLevels);
		levels.setVisibility(View.VISIBLE);
		// Without an award the table shows the level number, which is set only for unlocked
		// levels; with an award, the award image replaces the table.
		if(stringa[1]==null){
			//Livello base
			if(stringa[0].equals("0")){
				TextView textView = (TextView)levels.getChildAt(0);
				textView.setText(stringa[3]);
				textView.setTypeface(typeFontFace);
			}
			imageviewAward.setVisibility(View.INVISIBLE);
			tabella.setVisibility(View.VISIBLE);
		}
		else{
			imageviewAward.setVisibility(View.VISIBLE);
			int award = Integer.parseInt(stringa[1]);
			imageviewAward.setImageResource(DataManager.getInstance().getAwards()[award]);
			tabella.setVisibility(View.INVISIBLE);
		}
		
		// Completion picks the block image. A locked, uncompleted level hides the number row, and
		// a completed one swaps its award for the getAwardsTaken image at the same index.
		if(stringa[2].equals("0"))
			if(stringa[0].equals("0"))	//livello non bloccato
				imageview.setImageResource(R.drawable.block_normal);
			else{	//livello bloccato
				imageview.setImageResource(R.drawable.block_lock);
				levels.setVisibility(View.INVISIBLE);
			}
		else if(stringa[2].equals("1")){
			imageview.setImageResource(R.drawable.block_completed);
			if(stringa[1]!=null)
				imageviewAward.setImageResource(DataManager.getInstance().getAwardsTaken()[Integer.parseInt(stringa[1])]);
		}
		else if(stringa[2].equals("2")){
			imageview.setImageResource(R.drawable.block_completed_perfect);
			if(stringa[1]!=null)
				imageviewAward.setImageResource(DataManager.getInstance().getAwardsTaken()[Integer.parseInt(stringa[1])]);
		}
	}

}
