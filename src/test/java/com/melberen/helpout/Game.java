package com.melberen.helpout;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melberen.helpout.resources.CrossPromotionDataManager;
import com.melberen.helpout.resources.UserManager;
import com.melberen.helpout.resources.v4.User;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Starts HelpOut as the launcher does and runs the main thread as Android would. */
final class Game {

	/** A first start: the singletons a new process would have empty are emptied. */
	static HelpOut install() throws Exception {
		Field user = UserManager.class.getDeclaredField("user");
		user.setAccessible(true);
		user.set(UserManager.getInstance(), new User());
		CrossPromotionDataManager.getInstance().setCrossPromotionData(null);
		return start();
	}

	/** Launches HelpOut and lets the 3-second splash pass. */
	static HelpOut start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final HelpOut activity = Robolectric.buildActivity(HelpOut.class, launch).setup().get();
		waitFor(() -> activity.findViewById(R.id.mainAnimation) != null);
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, as replies and timers arrive. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	private Game() {}
}
