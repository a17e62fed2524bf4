/*
 * Runs the features that talk to the game's server against GameServer, which is started before
 * each test on a temporary folder and stopped after it. Each test writes text files into that
 * folder, with fields split by " | ", to choose what the server replies. Game.serve sends every
 * HTTP request to the server by setting the proxy properties, and the consent status is set to
 * personalised before any launch. Dialogs that arrive later are caught by awaitDialog, which runs
 * the main looper until an alert newer than the one given is showing. Some checks count how often
 * the cross promotion step has run, across a series of starts.
 */
package com.melberen.helpout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.melberen.helpout.resources.Constants;
import com.melberen.helpout.resources.CredentialsProviderManager;
import com.melberen.helpout.resources.CrossPromotionDataManager;
import com.melberen.helpout.utility.CrossPromotionData;
import com.melberen.helpout.utility.XmlLoader;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** The jobs that talk to the game's server, run against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * JUnit makes a new empty folder for each test and deletes it afterwards, so no file carries
	 * over from one test to the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File data;
	private GameServer server;

	@Before
	public void serve() throws Exception {
		data = folder.getRoot();
		server = Game.serve(data);
		ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The previous dialog is compared by identity, so the same alert shown again does not count.
	 * Null is passed for the first dialog. Game.waitFor gives up after 10 seconds.
	 */
	private static AlertDialog awaitDialog(final Dialog previous) {
		Game.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static CrossPromotionData promotions() {
		return CrossPromotionDataManager.getInstance().getCrossPromotionData();
	}

	@Test
	public void serverMessageShowsOncePerCode() throws Exception {
		// The last field of this message is empty, so the message has no link.
		Game.write(data, "message.txt", "m1 | News | Hello there |");
		Game.install();
		AlertDialog plain = awaitDialog(null);
		assertEquals("Hello there", shadowOf(plain).getMessage().toString());
		assertEquals("News", shadowOf(plain).getTitle().toString());
		assertEquals("OK", plain.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// With no link, the message has only an OK button and the positive button is hidden.
		assertEquals(View.GONE, plain.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		// Cross promotion has not run yet while the message is open.
		assertNull(promotions());
		plain.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Game.idle();
		// closing asks for cross promotion: the first time it only stores empty data
		assertEquals(0, promotions().getnExec());

		// A new code with a link turns the buttons into Cancel and a positive button that opens
		// the link.
		Game.write(data, "message.txt", "m2 | Update | Get it | http://example.org/update");
		HelpOut game = Game.start();
		AlertDialog linked = awaitDialog(plain);
		assertEquals("Cancel", linked.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		linked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertEquals("http://example.org/update", shadowOf(game).getNextStartedActivity().getDataString());
		// Each cross promotion run after the first moves nExec up by one: 0, then 1, then 2 below.
		assertEquals(1, promotions().getnExec());

		// The served message still carries the code that was already shown, so no dialog appears
		// and the latest alert stays the linked one.
		Game.start();
		// the same code shows nothing and goes on to cross promotion
		Game.waitFor(() -> promotions().getnExec() == 2);
		assertSame(linked, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * This test waits several times, and each wait may take up to 10 seconds.
	 */
	@Test(timeout = 60000)
	public void crossPromotionOffersEachCodeOnce() throws Exception {
		Game.write(data, "promotions.txt", "cp1 | Try One | One text | http://example.org/one | cp1.png",
				"cp2 | Try Two | Two text | http://example.org/two");
		// The first launch only fetches and stores the offers. No dialog is shown and no code is
		// recorded.
		Game.install();
		Game.waitFor(() -> promotions() != null);
		assertEquals("", promotions().getCpCodesAsString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		HelpOut game = Game.start();
		AlertDialog first = awaitDialog(null);
		assertEquals("One text", shadowOf(first).getMessage().toString());
		// The first offer has an icon file, and it is shown as the dialog's custom title.
		ImageView icon = (ImageView) shadowOf(first).getCustomTitleView();
		assertNotNull(icon.getDrawable());
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertEquals("http://example.org/one", shadowOf(game).getNextStartedActivity().getDataString());
		// Following the link records cp1 and sets nExec to -1.
		assertEquals("cp1", promotions().getCpCodesAsString());
		assertEquals(-1, promotions().getnExec());

		Game.start();
		AlertDialog second = awaitDialog(first);
		assertEquals("Try Two", shadowOf(second).getTitle().toString());
		// The second offer has no icon, so the dialog keeps a plain title.
		assertNull(shadowOf(second).getCustomTitleView());
		second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.idle();
		// Declining also records the code, so every offer is made once.
		assertEquals("cp1,cp2", promotions().getCpCodesAsString());
	}

	@Test
	public void moreGamesListAndHomeIcon() throws Exception {
		Game.write(data, "games.txt", "1 | First game | Free | http://example.org/g1",
				"2 | Second game | 0.99 $ | http://example.org/g2");
		final HelpOut game = Game.install();
		final ImageView icon = game.findViewById(R.id.HomeButtonMG);
		// The home icon shows only once the games list and its picture have loaded. Tapping it
		// opens the first game's link.
		Game.waitFor(() -> icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null);
		icon.performClick();
		assertEquals("http://example.org/g1", shadowOf(game).getNextStartedActivity().getDataString());

		Views.click(game, "More games");
		assertEquals(3, ((ViewAnimator) game.findViewById(R.id.mainAnimation)).getDisplayedChild());
		final ListView list = game.findViewById(android.R.id.list);
		// The list loads in the background, so the test waits for its adapter to be set and the
		// list to be shown.
		Game.waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		shadowOf(list).populateItems();
		final View row = list.getChildAt(1);
		assertEquals("Second game", ((TextView) row.findViewById(R.id.txtMoreGame)).getText().toString());
		assertEquals("0.99 $", ((TextView) row.findViewById(R.id.lnkMoreGame)).getText().toString());
		// Each row's picture arrives later than its text.
		Game.waitFor(() -> ((ImageView) row.findViewById(R.id.imgMoreGame)).getDrawable() != null);
		shadowOf(list).performItemClick(1);
		assertEquals("http://example.org/g2", shadowOf(game).getNextStartedActivity().getDataString());

		Views.click(game, "Back");
		// The server now lists three games, but the list shown on the second visit still counts
		// two.
		Game.write(data, "games.txt", "1 | First game | Free | http://example.org/g1",
				"2 | Second game | 0.99 $ | http://example.org/g2", "3 | Third game | Free | http://example.org/g3");
		Views.click(game, "More games");
		Game.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("a second visit within 10 minutes shows the cached list", 2, list.getAdapter().getCount());
	}

	@Test
	public void newsNotifyAndList() throws Exception {
		// External storage is reported as mounted before the first launch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Game.write(data, "news.txt", "1 | 2026-11-20 | Old news | Old text | http://example.org/n1",
				"2 | 2026-12-10 | Fresh news | Fresh text | http://example.org/n2");
		Game.write(data, "version.txt", "1.0");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Game.install();
		Game.waitFor(() -> shadowOf(notifications).size() == 1);
		assertEquals("HelpOut news", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
		// Clearing the notifications lets the later checks count only what the next starts post.
		notifications.cancelAll();

		// The counter goes up only for replies to requests whose body contains NewsCount, once
		// HelpOut has handled each reply.
		AtomicInteger counts = Game.handled("NewsCount");
		Game.start();
		Game.waitFor(() -> counts.get() == 1);
		assertEquals("nothing is newer than the date the first start stored", 0, shadowOf(notifications).size());

		// Changing the served version makes the next start post a notification with the "New
		// version" title.
		Game.write(data, "version.txt", "2.0");
		Game.start();
		Game.waitFor(() -> shadowOf(notifications).size() == 1);
		assertEquals("New version", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

		NotificationResponse response = Robolectric.buildActivity(NotificationResponse.class).setup().get();
		final ListView list = response.getListView();
		Game.waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		final View row = list.getChildAt(0);
		// Row 0 holds the second record from the file, so the newer entry comes first. Its date
		// field is shown reformatted as day/month/year.
		assertEquals("Fresh news", ((TextView) row.findViewById(R.id.txtTitolo)).getText().toString());
		assertEquals("10/12/2026", ((TextView) row.findViewById(R.id.txtData)).getText().toString());
		assertEquals("Fresh text", ((TextView) row.findViewById(R.id.txtTesto)).getText().toString());
		Game.waitFor(() -> ((ImageView) row.findViewById(R.id.imgNews)).getDrawable() != null);
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(response).getNextStartedActivity();
		assertEquals("http://example.org/n2", open.getDataString());
	}

	@Test
	public void aReplyThatIsNoXmlEndsTheLoadAndDigestHeadersNameWhatTheyHash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final AtomicInteger failed = new AtomicInteger();
		// The address gives an image, not XML. The callback must still run once, with a null
		// document, instead of the load hanging.
		new XmlLoader("http://www.service-host.example/icons/cp1.png", "", (url, doc) -> {
			if (doc == null) {
				failed.incrementAndGet();
			}
		}, app).start();
		Game.waitFor(() -> failed.get() == 1);
		CredentialsProviderManager credentials = CredentialsProviderManager.getInstance(app);
		// The challenge offers both auth and auth-int quality of protection.
		String challenge = "Digest realm=\"r\", qop=\"auth,auth-int\", nonce=\"n\"";
		// With the last argument false, adding a query to the URL does not change the header at
		// all.
		assertEquals("a query left out of the hash is left out of the uri",
				credentials.createDigestHeader(1, Constants.SERVICE_URL, challenge, false).toString(),
				credentials.createDigestHeader(1, Constants.SERVICE_URL + "?lang=en", challenge, false).toString());
	}
}
