package com.melberen.helpout;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.melberen.helpout.resources.CredentialsProviderManager;
import com.melberen.helpout.resources.CrossPromotionDataManager;
import com.melberen.helpout.resources.UserManager;
import com.melberen.helpout.resources.v4.User;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Starts HelpOut as the launcher does and runs the main thread as Android would. */
final class Game {

	/** A first start: the singletons a new process would have empty are emptied. */
	static HelpOut install() throws Exception {
		Field user = UserManager.class.getDeclaredField("user");
		user.setAccessible(true);
		user.set(UserManager.getInstance(), new User());
		CrossPromotionDataManager.getInstance().setCrossPromotionData(null);
		queue().stop();
		Field queue = CredentialsProviderManager.class.getDeclaredField("queue");
		queue.setAccessible(true);
		queue.set(CredentialsProviderManager.getInstance(RuntimeEnvironment.getApplication()), null);
		return start();
	}

	static RequestQueue queue() throws Exception {
		Field queue = CredentialsProviderManager.class.getDeclaredField("queue");
		queue.setAccessible(true);
		return (RequestQueue) queue.get(CredentialsProviderManager.getInstance(RuntimeEnvironment.getApplication()));
	}

	/** Counts the server's replies to requests of the action, each once HelpOut has handled it. */
	static AtomicInteger handled(final String action) throws Exception {
		final AtomicInteger count = new AtomicInteger();
		queue().addRequestFinishedListener(request -> {
			try {
				if (request.hasHadResponseDelivered() && new String(request.getBody(), StandardCharsets.ISO_8859_1).contains(action)) {
					count.incrementAndGet();
				}
			} catch (AuthFailureError e) {
				throw new AssertionError(e);
			}
		});
		return count;
	}

	/** Launches HelpOut and lets the 3-second splash pass. */
	static HelpOut start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final HelpOut activity = Robolectric.buildActivity(HelpOut.class, launch).setup().get();
		waitFor(() -> activity.findViewById(R.id.mainAnimation) != null);
		return activity;
	}

	/** Starts the server stand-in on the content of the folder and points every request at it. */
	static GameServer serve(File data) throws IOException {
		GameServer server = GameServer.start(data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	static void write(File data, String name, String... lines) throws IOException {
		Files.write(new File(data, name).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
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
