/*
 * Shows a list of news items from a CommManager and opens each item's link on click. onCreate
 * registers the activity as a listener and asks for news newer than the date Utility stores.
 * onNewsReceived posts the result through the handler, and newsReceived then installs the adapter
 * and switches the visible frame child. The back key sends the task to the background and finishes
 * the activity.
 */
package com.melberen.helpout;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melberen.helpout.resources.CommManager;
import com.melberen.helpout.resources.Constants;
import com.melberen.helpout.resources.MoreGame;
import com.melberen.helpout.resources.News;
import com.melberen.helpout.resources.NewsAdapter;
import com.melberen.helpout.utility.Utility;

import java.util.Vector;

public class NotificationResponse extends ListActivity implements
		CommManager.CommListener {

	private CommManager newsCommManager;
	private MessageHandler handler;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled here; held-key repeats fall
		// through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			moveTaskToBack(true);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MessageHandler();

		// Sets a static flag on HelpOut that other code can read.
		if (Utility.isKindleFire())
			HelpOut.isAmazonKindle = true;

		newsCommManager = new CommManager(getApplicationContext());
		newsCommManager.addListener(this);
		newsCommManager.loadNews(Utility.readNewsLastDate());

		// Setting the layout after loadNews still works because the handler was made on this
		// thread, so any queued news message runs only after onCreate returns.
		setContentView(R.layout.news);
	}

	// Delivers the received news to the UI thread
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored; the cast relies on onNewsReceived being the only
			// sender of this code.
			if (msg.what == Constants.MSG_NEWS_RECEIVED_MSG)
				newsReceived((Vector<News>) msg.obj);
		}
	}

	@Override
	public void onNewsReceived(Vector<News> news) {
		// News may arrive off the UI thread, so it is posted to the handler, which alone touches
		// views.
		Message msg = handler.obtainMessage(Constants.MSG_NEWS_RECEIVED_MSG, news);
		handler.sendMessage(msg);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked position indexes straight into the adapter's vector, so the list rows and
		// the vector must stay in the same order.
		Vector<News> es = ((NewsAdapter) getListAdapter()).getNews();
		News news = es.get(position);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(news.getLink()));
		// If no app can open the link, the click simply does nothing.
		try {
			startActivity(browserIntent);
		} catch (ActivityNotFoundException exception) {
		}
	}

	private void newsReceived(Vector<News> news) {

		this.setListAdapter(new NewsAdapter(this, R.layout.news_element, news));

		FrameLayout fl = (FrameLayout) findViewById(R.id.news_framelayout);
		// The frame's first child is hidden and its second shown, so the news layout must keep
		// that child order.
		fl.getChildAt(0).setVisibility(View.INVISIBLE);
		fl.getChildAt(1).setVisibility(View.VISIBLE);
		fl.setBackgroundColor(Color.WHITE);
		getListView().setDivider(new ColorDrawable(0x999999ff));
		getListView().setDividerHeight(1);
		fl.requestLayout();
	}

	/**
	 * The remaining listener callbacks are empty; this screen reacts only to news.
	 */
	@Override
	public void onMoreGamesReceived(Vector<MoreGame> games) {

	}

	@Override
	public void onMessagesReceived(Vector<String> messages) {

	}

	@Override
	public void onNewsCountReceived(Vector<Integer> count) {

	}

	@Override
	public void onMoreGamesHPReceived(Vector<MoreGame> games) {

	}

	@Override
	public void onCrossPromotionReceived(Vector<String> params) {

	}
}
