package com.melberen.helpout;

import android.app.Activity;
import android.view.View;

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
		view.setPressed(true);
		view.performClick();
		view.setPressed(false);
		Game.idle();
	}

	private Views() {}
}
