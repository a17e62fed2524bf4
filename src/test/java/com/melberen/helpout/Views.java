/*
 * Test helpers that act on the activity's visible views: lookup by text, a press-then-click,
 * drawable resource checks and touch flings, each of which idles so posted work finishes before
 * the caller asserts.
 */
package com.melberen.helpout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** Finds shown views by their words and clicks them as a touch does: pressed, then clicked. */
final class Views {

	static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	static View find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			// The first match that is both shown and clickable wins; with none, the AssertionError
			// names the text.
			if (v.isShown() && v.isClickable()) {
				return v;
			}
		}
		throw new AssertionError("no " + text + " shown");
	}

	static void click(Activity activity, String text) {
		click(find(activity, text));
	}

	static void click(View view) {
		// The pressed state wraps performClick because the game's buttons act only while pressed.
		view.setPressed(true);
		view.performClick();
		view.setPressed(false);
		Game.idle();
	}

	static int picture(View view) {
		// The resource id the drawable was created from, read through the Robolectric shadow; the
		// view must be an ImageView.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A quick horizontal swipe over the view. */
	static void fling(View view, float fromX, float toX) {
		// Down, midpoint move and up, 10 ms apart at y 100, dispatched straight to the view.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
		Game.idle();
	}

	private Views() {}
}
