/*
 * Drives HelpOut through Robolectric as a user would and checks the home, skin browser, awards,
 * score, renaming, sharing, quit overlay, ad consent and the loading of older saves. Each test
 * begins with Game.install, which puts a new User into the UserManager singleton and empties the
 * other shared managers. A later Game.start launches the activity again and keeps what the earlier
 * launch stored, so a test can see state carry across a restart. The screen helper reports which
 * child of the main ViewAnimator is shown: the tests expect 0 for home, 1 for awards, 2 for score
 * and 3 for more games.
 */
package com.melberen.helpout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.melberen.helpout.resources.DataManager;
import com.melberen.helpout.resources.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Date;

/** Home and profile, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * One day in milliseconds. It moves stored dates back by whole days, so the next start counts
	 * as a new calendar day.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * This is the singleton that install refills by reflection, so one field sees the user of
	 * every later launch in the same test.
	 */
	private final UserManager um = UserManager.getInstance();

	private static int screen(HelpOut game) {
		return ((ViewAnimator) game.findViewById(R.id.mainAnimation)).getDisplayedChild();
	}

	@Test
	public void startReachesHomeWithLockedSkinsShown() throws Exception {
		// Only children 1 to 8 are checked. A freshly installed user has unlocked none of them, so
		// each one must show its locked picture from DataManager.
		HelpOut game = Game.install();
		assertEquals(0, screen(game));
		ViewFlipper skins = game.findViewById(R.id.underview);
		assertEquals(10, skins.getChildCount());
		for (int i = 1; i < 9; i++) {
			ImageView picture = (ImageView) ((RelativeLayout) skins.getChildAt(i)).getChildAt(0);
			assertEquals(DataManager.getInstance().getBlockedSkinImageAt(i), Views.picture(picture));
		}
	}

	@Test
	public void dailyVisitCountsOncePerCalendarDay() throws Exception {
		// The install launch itself counts as the first visit, which is why the day count and the
		// score are both 1 straight away.
		Game.install();
		assertEquals(1, um.getDaysOfUnblocking());
		assertEquals(1, um.getScore());
		// A second start on the same calendar day must add neither a day nor a point.
		Game.start();
		assertEquals(1, um.getDaysOfUnblocking());
		assertEquals(1, um.getScore());
		// Moving the last access back by DAY and saving it makes the next start a new day, so both
		// counters go from 1 to 2.
		um.setLastAccessDate(new Date(System.currentTimeMillis() - DAY));
		um.saveUserToStorage();
		Game.start();
		assertEquals(2, um.getDaysOfUnblocking());
		assertEquals(2, um.getScore());
	}

	@Test
	public void skinsBrowseWithWrapAroundAndLockedSkinsDoNotPlay() throws Exception {
		HelpOut game = Game.install();
		ViewFlipper skins = game.findViewById(R.id.underview);
		// Going back from child 0 wraps round to the last child, 9, and going forward from 9 wraps
		// round to 0.
		Views.click(game, "<");
		assertEquals(9, skins.getDisplayedChild());
		Views.click(game, ">");
		assertEquals(0, skins.getDisplayedChild());
		// The fling lands on child 1, which is still locked for a new user.
		Views.fling(skins, 250, 50);
		assertEquals(1, skins.getDisplayedChild());
		Views.click(game, "Play");
		assertEquals("This skin is locked: open more level sets to unlock it.", ShadowToast.getTextOfLatestToast());
		// The game screen's animator is never inflated, so Play did not leave home.
		assertNull(game.findViewById(R.id.main2Animation));
	}

	@Test
	public void scoreAndAwardsComeFromTheSavedUser() throws Exception {
		Game.install();
		// These three completions and the one award are all the progress there is. The score
		// screen must therefore count 3 levels, and the award grid must show award 2 as earned and
		// award 0 as empty.
		um.setLevelCompleted((short) 0, 0, (short) 2);
		um.setLevelCompleted((short) 0, 1, (short) 1);
		um.setLevelCompleted((short) 2, 5, (short) 2);
		um.setAwardAchievedAt(2, 0);
		// The restart below happens on the same day as the install, so no daily point is added and
		// the score stays at exactly 77.
		um.setScore(77);
		um.saveUserToStorage();
		HelpOut game = Game.start();
		Views.click(game, "Score");
		assertEquals(2, screen(game));
		assertEquals("Levels completed: 3", Views.text(game, R.id.ScoreTVLevelsCompleted));
		assertEquals(" x 2", Views.text(game, R.id.ScoreTVNstars));
		assertEquals(" x 1", Views.text(game, R.id.ScoreTVNgems));
		// Install counted one day, and the same-day restart added none.
		assertEquals("Days of play: 1", Views.text(game, R.id.ScoreTVDaysUnblocking));
		assertEquals("77", Views.text(game, R.id.ScoreTVOverallScoreScore));
		assertEquals("Your name", Views.text(game, R.id.ScorePlayerName));

		Views.click(game, "Awards");
		assertEquals(1, screen(game));
		GridView awards = game.findViewById(R.id.awardsGridView);
		shadowOf(awards).populateItems();
		assertEquals(R.drawable.empty_awards, Views.picture((ImageView) awards.getChildAt(0)));
		assertEquals(R.drawable.gem, Views.picture((ImageView) awards.getChildAt(2)));
		assertEquals("77", Views.text(game, R.id.PlayerScore));
		Views.click(game, "Score");
		assertEquals(2, screen(game));
		// Home is reached from the score screen here and from the awards screen below, and both
		// lead back to child 0.
		Views.click(game, "Home");
		assertEquals(0, screen(game));
		Views.click(game, "Awards");
		Views.click(game, "Home");
		assertEquals(0, screen(game));
	}

	/**
	 * Opens the rename dialog from the given name view, types the name and confirms it. The idle
	 * lets the main looper run the posted updates before the caller reads the views.
	 */
	private static void rename(HelpOut game, int button, String name) {
		Views.click(game.findViewById(button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.NewPlayerName)).setText(name);
		dialog.findViewById(R.id.buttonChangePlayerName).performClick();
		Game.idle();
	}

	@Test
	public void playerNameFromAwardsAndScore() throws Exception {
		HelpOut game = Game.install();
		// A bare performClick with no touch sequence leaves home showing, while Views.click does
		// switch screens.
		game.findViewById(R.id.HomeButtonAwards).performClick();
		assertEquals("acts only while pressed", 0, screen(game));
		Views.click(game, "Awards");
		// The 23-character name is cut to its first 15 characters, "A very long pla", both in the
		// stored user and in the label.
		rename(game, R.id.PlayerName, "A very long player name");
		assertEquals("A very long pla", um.getName());
		assertEquals("A very long pla", Views.text(game, R.id.PlayerName));
		Views.click(game, "Score");
		assertEquals("A very long pla", Views.text(game, R.id.ScorePlayerName));
		// The score screen's name view opens the same dialog, and a short name is kept whole.
		rename(game, R.id.ScorePlayerName, "Bo");
		assertEquals("Bo", Views.text(game, R.id.ScorePlayerName));
		// After a restart the name is still the one set last.
		Game.start();
		assertEquals("saved", "Bo", um.getName());
	}

	@Test
	public void shareAndLinks() throws Exception {
		HelpOut game = Game.install();
		// Both buttons wrap a plain send intent carrying share_text in a chooser.
		for (String button : new String[] { "Share", "Twitter" }) {
			Views.click(game, button);
			Intent chooser = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(game.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
		}
		Views.click(game, "Facebook");
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith("http://m.facebook.com/pages/"));
		Views.click(game, "Developer");
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith("https://market.android.com/developer"));
		// With activity checking on, Robolectric refuses to start an intent that no activity
		// resolves. Share then hits that failure and must answer with a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Views.click(game, "Share");
		assertEquals("No app found to share with.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnHomeAsksToQuit() throws Exception {
		HelpOut game = Game.install();
		// Back on home opens the quit overlay and makes it request its medium rectangle ad.
		game.onBackPressed();
		View quit = game.findViewById(R.id.RLQuitGame);
		assertNotNull(quit);
		assertNotNull(((AdView) game.findViewById(R.id.adViewMRect)).getLastRequest());
		Views.click(Views.find(quit, "Stay"));
		assertNull(game.findViewById(R.id.RLQuitGame));
		game.onBackPressed();
		// More games closes the overlay and moves to screen 3. Back from there, and from awards
		// and score in turn, returns to home.
		Views.click(Views.find(game.findViewById(R.id.RLQuitGame), "More games"));
		assertNull(game.findViewById(R.id.RLQuitGame));
		assertEquals(3, screen(game));
		game.onBackPressed();
		assertEquals(0, screen(game));
		for (String screen : new String[] { "Awards", "Score" }) {
			Views.click(game, screen);
			game.onBackPressed();
			assertEquals(0, screen(game));
		}
		// Only back pressed while home is already showing offers Quit, and Quit finishes the
		// activity.
		game.onBackPressed();
		Views.click(Views.find(game.findViewById(R.id.RLQuitGame), "Quit"));
		assertTrue(game.isFinishing());
	}

	/**
	 * Reads the extras that the AdMob adapter was given with the ad view's last request.
	 */
	private static Bundle extras(AdView ad) {
		return ad.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class);
	}

	@Test
	public void adConsentIsAskedOnceAndNonPersonalisedAdsSayNpa() throws Exception {
		HelpOut game = Game.install();
		// The child-directed tag is set on the first start, before the user answers the consent
		// form.
		assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
				MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(form.isShowing());
		// While the form is still unanswered, the quit ad carries the G rating but no npa flag.
		game.onBackPressed();
		Bundle personal = extras((AdView) game.findViewById(R.id.adViewMRect));
		assertEquals("G", personal.getString("max_ad_content_rating"));
		assertNull(personal.getString("npa"));
		// The negative button stores a non-personalised choice.
		form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(game).getConsentStatus());

		// The next start shows no new form, and from then on every ad request, both the quit ad
		// and the game banner, carries npa "1" next to the G rating.
		game = Game.start();
		assertEquals("the pick is kept", form, ShadowAlertDialog.getLatestAlertDialog());
		game.onBackPressed();
		Bundle quit = extras((AdView) game.findViewById(R.id.adViewMRect));
		assertEquals("1", quit.getString("npa"));
		assertEquals("G", quit.getString("max_ad_content_rating"));
		Views.click(Views.find(game.findViewById(R.id.RLQuitGame), "Stay"));
		// Opens level 0 of the first set so the game screen's banner exists and has loaded.
		Board.open(game, 0);
		Bundle banner = extras((AdView) game.findViewById(R.id.adView));
		assertEquals("1", banner.getString("npa"));
		assertEquals("G", banner.getString("max_ad_content_rating"));
	}

	@Test
	public void progressIsSavedAndOldSavesConvert() throws Exception {
		Class<?>[] versions = { com.melberen.helpout.resources.v1.User.class,
				com.melberen.helpout.resources.v2.User.class, com.melberen.helpout.resources.v3.User.class };
		// These four bytes are written as user_v1 before the install, and the file must still hold
		// the same bytes afterwards.
		byte[] truncated = { (byte) 0xAC, (byte) 0xED, 0, 5 };
		Files.write(RuntimeEnvironment.getApplication().getFileStreamPath("user_v1").toPath(), truncated);
		Game.install();
		assertArrayEquals("a save that cannot be read is not written over", truncated,
				Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath("user_v1").toPath()));
		// The solution date lies two days back and must come through each conversion unchanged.
		Date solution = new Date(System.currentTimeMillis() - 2 * DAY);
		// Each older User class is filled through its own setters, looked up by name, then
		// serialized into user_v1, and a fresh install loads it.
		for (Class<?> version : versions) {
			Object old = version.getConstructor().newInstance();
			// Set 2, level 3 is stored with the value 2, and award 7 is given the value 2.
			version.getMethod("setLevelCompleted", short.class, int.class, short.class).invoke(old, (short) 2, 3, (short) 2);
			version.getMethod("setAwardAchievedAt", int.class, int.class).invoke(old, 7, 2);
			version.getMethod("setAvailableSkinsAt", int.class).invoke(old, 3);
			version.getMethod("setName", String.class).invoke(old, version.getName());
			version.getMethod("setScore", int.class).invoke(old, 120);
			version.getMethod("setDaysOfUnblocking", int.class).invoke(old, 5);
			version.getMethod("setLastAccessDate", Date.class).invoke(old, new Date(System.currentTimeMillis() - DAY));
			version.getMethod("setLastAccessSolutionDate", Date.class).invoke(old, solution);
			// Mode 0 is the private file mode. Each pass of the loop writes over the previous
			// version's save.
			try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("user_v1", 0))) {
				out.writeObject(old);
			}
			Game.install();
			assertEquals(2, um.getLevelCompleted((short) 2, 3));
			// Award 7 is the only award that was set, and set 2 reports one award achieved.
			assertEquals(1, um.getAwardsAchievedPerSet(2));
			assertTrue(um.getAwardsAchievedAt(7));
			assertTrue(um.getAvailableSkinsAt(3));
			// Only skin 3 was made available, so skin 4 must stay locked.
			assertFalse(um.getAvailableSkinsAt(4));
			assertEquals(version.getName(), um.getName());
			// The old last access was one day back, so this start adds a day: score 120 becomes
			// 121 and days 5 become 6.
			assertEquals("a new day on top of the old save", 121, um.getScore());
			assertEquals(6, um.getDaysOfUnblocking());
			assertEquals(solution, um.getLastAccessSolutionDate());
		}
		// This start falls on the same day as the last conversion. It therefore loads the v3 user
		// as it was stored, with 121 points and no extra point.
		Game.start();
		assertEquals("the converted user is saved", versions[2].getName(), um.getName());
		assertEquals(121, um.getScore());
	}
}
