/*
 * Supplies rows for a list of News entries. Each row is inflated from the news_element layout and
 * filled with the entry's title, text and a converted date, and the entry is handed its image view
 * and the hosting activity.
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

import com.melberen.helpout.NotificationResponse;
import com.melberen.helpout.R;

import java.util.Vector;

public class NewsAdapter extends ArrayAdapter<News> {
	
	private Vector<News> news;
	private Context ctx;

	public NewsAdapter(Context context, int textViewResourceId,
			Vector<News> objects) {
		super(context, textViewResourceId, objects);
		news = objects;
		ctx = context;
	}
	
	public int getCount(){
		return news.size();
	}
	
	public Vector<News> getNews() {
		return news;
	}

	public News getItem(int index){
		return news.get(index);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		News newsElement = news.get(position);
		// The context must be a NotificationResponse instance, or this cast throws
		// ClassCastException.
		newsElement.setActivity((NotificationResponse)ctx);
		
		LinearLayout itemLayout;
		LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemLayout = (LinearLayout) vi.inflate(R.layout.news_element, null);

		// Each view is filled only if the layout contains it, so a layout without one of these ids
		// still produces a row.
		TextView txtTitolo = (TextView) itemLayout.findViewById(R.id.txtTitolo);
		if(txtTitolo!=null)
			txtTitolo.setText(newsElement.getTitolo());		
		TextView txtData = (TextView) itemLayout.findViewById(R.id.txtData);
		if(txtData!=null)
			txtData.setText(date_db2human(newsElement.getData()));
		TextView txtTesto = (TextView) itemLayout.findViewById(R.id.txtTesto);
		if(txtTesto!=null)
			txtTesto.setText(newsElement.getTesto());
		ImageView img = (ImageView) itemLayout.findViewById(R.id.imgNews);
		if(img!=null)
			newsElement.setImageView(img);
		
		return itemLayout;			

	} //fine di getView

	//converte la data del DB (yyyy-MM-dd...) nel formato dd/MM/yyyy
	public String date_db2human(String db2Date) {
		// The conversion reads fixed positions: characters 8-9 give the day, 5-6 the month and 0-3
		// the year. A null or empty input gives an empty string, and a non-empty input shorter
		// than 10 characters throws StringIndexOutOfBoundsException.
		String Date = new String();
		if((db2Date==null)||(db2Date.equals(""))) 
			return Date;
		
		Date = db2Date.substring(8,10) + "/" + db2Date.substring(5,7) + "/" + db2Date.substring(0,4);
		
		return Date;
	}
	
	
	public long getItemId(int position) {
		// The list position doubles as the row id.
		return position;
	}

	
} //fine di NewsAdapter
