/*
 * Drives the HelpOut activity under Robolectric through the play flow and checks each screen's
 * views against UserManager progress. Each test starts from Game.install(), then steers the game
 * with Views clicks and flings and with Board opens, drags and solves. It writes progress straight
 * into the shared UserManager, so a locked, completed or gem state needs no play. Board.screen
 * numbers screens as the assertions use them: 0 set pages, 1 level grid, 2 game, 3 solution, 4
 * instructions. A new dialog is told from an old one by comparing ShadowAlertDialog's latest
 * dialog with the one latest before it.
 */
package com.melberen.helpout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.melberen.helpout.gameView.Block;
import com.melberen.helpout.gameView.GameView;
import com.melberen.helpout.resources.DataManager;
import com.melberen.helpout.resources.UserManager;
import com.melberen.helpout.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Playing, as a user plays: set pages, level grid, a level from first drag to the completed screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Single shared instance: tests seed progress into it before a click and read the game's own
	 * writes back from it afterwards.
	 */
	private final UserManager um = UserManager.getInstance();

	@Test
	public void setPagesBrowseLockAndOpen() throws Exception {
		HelpOut game = Game.install();
		Views.click(game, "Play");
		assertEquals(0, Board.screen(game));
		ViewFlipper pages = game.findViewById(R.id.ALFlipper);
		View left = game.findViewById(R.id.alllevels_left);
		// A bare performClick, without the pressed state that Views.click sets first, leaves the
		// page where it is.
		left.performClick();
		assertEquals("acts only while pressed", 0, pages.getDisplayedChild());
		// Left from page 0 wraps round to the last page, 16; its point indicator shows setpoint
		// while page 0's shows point.
		Views.click(left);
		assertEquals(16, pages.getDisplayedChild());
		assertEquals(R.drawable.setpoint, Views.picture(game.findViewById(R.id.RLpoint16)));
		assertEquals(R.drawable.point, Views.picture(game.findViewById(R.id.RLpoint0)));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.ALTableLevels).getVisibility());
		Views.click(game.findViewById(R.id.alllevels_right));
		// Right wraps back to page 0, then a swipe from x 250 to x 50 moves one page on, to set 1,
		// whose child 1 is the locked hint.
		Views.fling(pages, 250, 50);
		assertEquals(1, pages.getDisplayedChild());
		RelativeLayout page = (RelativeLayout) pages.getChildAt(1);
		assertEquals("locked set's hint", View.VISIBLE, page.getChildAt(1).getVisibility());
		assertEquals(R.drawable.n0, Views.picture(game.findViewById(R.id.ulUnita)));
		assertEquals(R.drawable.n8, Views.picture(game.findViewById(R.id.mlCentinaia)));
		Views.click(game, "Play");
		assertEquals("a locked set does not open", 0, Board.screen(game));

		Views.fling(pages, 50, 250);
		// Level 0 of set 0 at state 2, plus gems 0 to 2 of set 0: the three gems that unlock set
		// 1.
		um.setLevelCompleted((short) 0, 0, (short) 2);
		for (int gem = 0; gem < 3; gem++) {
			um.setAwardAchievedAt(gem, 0);
		}
		// Round trip 0, 16, 0 so the counter is read on a page shown after the seeding; it now
		// reads n1.
		Views.click(game.findViewById(R.id.alllevels_left));
		Views.click(game.findViewById(R.id.alllevels_right));
		assertEquals(R.drawable.n1, Views.picture(game.findViewById(R.id.ulUnita)));
		Views.click(game.findViewById(R.id.alllevels_right));
		assertEquals(View.INVISIBLE, ((RelativeLayout) pages.getChildAt(1)).getChildAt(1).getVisibility());
		// Skin 1 stays unavailable until set 1 is first opened; opening it both unlocks and
		// selects that skin.
		assertFalse(um.getAvailableSkinsAt(1));
		Views.click(game, "Play");
		assertEquals(1, Board.screen(game));
		assertTrue("the set's skin is unlocked", um.getAvailableSkinsAt(1));
		assertEquals(1, um.getLastSkinSelected());
	}

	@Test
	public void levelGridShowsStatesAndOpensOpenLevels() throws Exception {
		HelpOut game = Game.install();
		// Level 0 perfect (state 2), level 1 plain completion (state 1); level 2 is unplayed and
		// level 3 is the locked gem level.
		um.setLevelCompleted((short) 0, 0, (short) 2);
		um.setLevelCompleted((short) 0, 1, (short) 1);
		Views.click(game, "Play");
		Views.click(game, "Play");
		GridView grid = game.findViewById(R.id.gridView2);
		shadowOf(grid).populateItems();
		// Even cells hold levels (cell 2k is level k, numbered k+1 on screen); odd cells are
		// checked for their connector line.
		assertEquals(R.drawable.block_completed_perfect, Views.picture(grid.getChildAt(0).findViewById(R.id.img)));
		assertEquals("1", ((TextView) ((TableRow) grid.getChildAt(0).findViewById(R.id.LALTableLevels)).getChildAt(0)).getText());
		assertEquals(R.drawable.block_completed, Views.picture(grid.getChildAt(2).findViewById(R.id.img)));
		assertEquals(R.drawable.block_normal, Views.picture(grid.getChildAt(4).findViewById(R.id.img)));
		View gem = grid.getChildAt(6);
		assertEquals(R.drawable.block_lock, Views.picture(gem.findViewById(R.id.img)));
		assertEquals(R.drawable.gem, Views.picture(gem.findViewById(R.id.LALImageViewAward)));
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.verticalLine).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(7).findViewById(R.id.verticalLine).getVisibility());
		// below the last row of levels: a connector cell that leads to no level
		assertEquals(View.INVISIBLE, grid.getChildAt(21).findViewById(R.id.verticalLine).getVisibility());

		// Cell 6, the locked gem level, keeps the grid (1); cell 4, level 3, is open but unplayed
		// and shows instructions (4) before the game (2).
		shadowOf(grid).performItemClick(6);
		assertEquals("a locked level does not open", 1, Board.screen(game));
		shadowOf(grid).performItemClick(4);
		assertEquals("instructions first", 4, Board.screen(game));
		Views.click(game, "Play");
		assertEquals(2, Board.screen(game));
		assertEquals("Level 3", Views.text(game, R.id.txt_level));
		Views.click(game, "Pause");
		Views.click(game, "Levels");
		// Back through Pause and Levels, cell 2 (level 2) skips the instructions and opens the
		// game.
		shadowOf(grid).performItemClick(2);
		assertEquals("instructions only once", 2, Board.screen(game));
	}

	@Test
	public void dragMovesBlocksUpToObstaclesAndWins() throws Exception {
		HelpOut game = Game.install();
		Board.open(game, 0);
		// level 1 of set 0: V210 V222 H214 V220 V204, player H202
		GameView board = Board.draw(game, R.id.gameView);
		// drag takes a block index and a signed cell count along the block's axis: index 2 starts
		// at column 1, so -1 runs into its neighbour and no move is counted.
		Board.drag(game, 2, -1);
		assertEquals("blocked by the block on its left", 1, board.wm.getArrayBlocks().get(2).getPositionGridX());
		assertEquals(" Moves: 0", Views.text(game, R.id.txt_moves));
		// +5 from column 1 stops at column 4 against the wall; then block 1 going +1 moves from
		// row 2 to row 3.
		Board.drag(game, 2, 5);
		assertEquals("stopped by the wall", 4, board.wm.getArrayBlocks().get(2).getPositionGridX());
		Board.drag(game, 1, 1);
		assertEquals(3, board.wm.getArrayBlocks().get(1).getPositionGridY());
		// Back and forth again gives four counted moves against the level's least of 3.
		Board.drag(game, 1, -1);
		Board.drag(game, 1, 1);
		assertEquals(" Moves: 4", Views.text(game, R.id.txt_moves));
		assertEquals(" Least: 3", Views.text(game, R.id.txt_least));
		// The player, last of the six blocks, slides 6 columns off the board; the completed
		// overlay does not show at once, hence the polling.
		Board.drag(game, 5, 6);
		Game.waitFor(() -> game.findViewById(R.id.RLLevelCompleted) != null);
		assertEquals(R.drawable.levelcompleted, Views.picture(game.findViewById(R.id.levelcompleted)));
		// Four moves against a least of three records state 1, not the perfect 2.
		assertEquals(1, um.getLevelCompleted((short) 0, 0));
	}

	@Test
	public void winRecordsScoreStateGemAndResumePoint() throws Exception {
		HelpOut game = Game.install();
		Board.open(game, 0);
		Board.solve(game, 0, 0);
		Game.waitFor(() -> game.findViewById(R.id.RLLevelCompleted) != null);
		assertEquals(R.drawable.levelcompleted_perfect, Views.picture(game.findViewById(R.id.levelcompleted)));
		assertEquals(2, um.getLevelCompleted((short) 0, 0));
		assertEquals("day 1 + level 1 + perfect 2", 4, um.getScore());
		// The resume point moves on to the next level, index 1.
		assertEquals(1, um.getLastLevel());

		// More moves than the least of 3 this time: a plain completion that neither lowers the
		// stored 2 nor adds score.
		Views.click(game, "Repeat");
		Board.drag(game, 2, 5);
		Board.drag(game, 2, -1);
		Board.drag(game, 2, 1);
		Board.drag(game, 1, 1);
		Board.drag(game, 5, 6);
		Game.waitFor(() -> game.findViewById(R.id.RLLevelCompleted) != null);
		assertEquals("the state only rises", 2, um.getLevelCompleted((short) 0, 0));
		assertEquals(4, um.getScore());

		// Levels 1 and 2 perfect and gems 1 and 2 held, yet set 1 stays blocked while gem 0 is
		// missing.
		um.setLevelCompleted((short) 0, 1, (short) 2);
		um.setLevelCompleted((short) 0, 2, (short) 2);
		um.setAwardAchievedAt(1, 0);
		um.setAwardAchievedAt(2, 0);
		assertTrue(Utility.isSetBlocked(1));
		Views.click(game, "Levels");
		GridView grid = game.findViewById(R.id.gridView2);
		// Cell 6 is level index 3, the gem level, open now that level index 2 is completed.
		shadowOf(grid).performItemClick(6);
		Board.solve(game, 0, 3);
		Game.waitFor(() -> game.findViewById(R.id.RLLevelCompleted) != null);
		assertEquals(R.drawable.levelcompleted_award, Views.picture(game.findViewById(R.id.levelcompleted)));
		assertTrue(um.getAwardsAchievedAt(0));
		// Score 4 + 23 = 27, the gem marks award 0, and the resume point moves to index 4.
		assertEquals("+1 +2 +20", 4 + 23, um.getScore());
		assertFalse("three gems open the next set", Utility.isSetBlocked(1));
		assertEquals(4, um.getLastLevel());
	}

	@Test
	public void undoTakesBackTheLastMoveOnOpenLevelsOnly() throws Exception {
		HelpOut game = Game.install();
		Board.open(game, 0);
		GameView board = Board.draw(game, R.id.gameView);
		// Block 2 to column 4, then block 1 from row 2 to 3; Undo takes back only the later move
		// and the count drops from 2 to 1.
		Board.drag(game, 2, 5);
		Board.drag(game, 1, 1);
		Views.click(game, "Undo");
		Board.settle(game);
		assertEquals(2, board.wm.getArrayBlocks().get(1).getPositionGridY());
		assertEquals(4, board.wm.getArrayBlocks().get(2).getPositionGridX());
		assertEquals(" Moves: 1", Views.text(game, R.id.txt_moves));

		// Repeat clears the moves so > is allowed, reaching level 2 while level 1 is still
		// unsolved.
		Views.click(game, "Pause");
		Views.click(game, "Repeat");
		Views.click(game, ">");
		assertEquals("Level 2", Views.text(game, R.id.txt_level));
		board = Board.draw(game, R.id.gameView);
		int id = board.wm.getArrayBlocks().size() - 1;
		Board.drag(game, id, -1);
		// The move still counts there, but Undo refuses with a toast, leaving the count at 1, the
		// pause overlay shut and the board in place.
		Views.click(game, "Undo");
		assertEquals("This level is still locked.", ShadowToast.getTextOfLatestToast());
		assertEquals(" Moves: 1", Views.text(game, R.id.txt_moves));
		assertNull(game.findViewById(R.id.RLPause));
		assertNotNull(board.wm);
	}

	/**
	 * getLatestAlertDialog keeps returning the last dialog ever shown, so only the comparison with
	 * the previous one proves that a new dialog opened.
	 */
	private static AlertDialog dialogAfter(Dialog previous) {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("a new dialog", latest != null && latest != previous && latest.isShowing());
		return latest;
	}

	/**
	 * Idles after the click as Views.click does, so the button's effect is in place before the
	 * caller asserts.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Game.idle();
	}

	private static void win(HelpOut game) {
		Board.solve(game, 0, 0);
		Game.waitFor(() -> game.findViewById(R.id.RLLevelCompleted) != null);
	}

	@Test
	public void pauseOverlayAndItsButtons() throws Exception {
		HelpOut game = Game.install();
		// Latest dialog right after install, kept so that later dialogs can be told apart from it.
		Dialog consent = ShadowAlertDialog.getLatestAlertDialog();
		Board.open(game, 0);
		GameView board = Board.draw(game, R.id.gameView);
		Views.click(game, "Pause");
		assertNotNull(game.findViewById(R.id.RLPause));
		// The pause overlay blocks drags: block 2 stays at column 1.
		Board.drag(game, 2, 5);
		assertEquals("no drags while paused", 1, board.wm.getArrayBlocks().get(2).getPositionGridX());
		game.onBackPressed();
		assertNull("back resumes", game.findViewById(R.id.RLPause));
		Board.drag(game, 2, 5);
		assertEquals(4, board.wm.getArrayBlocks().get(2).getPositionGridX());
		shadowOf(game).clickMenuItem(R.id.menuPause);
		assertNotNull(game.findViewById(R.id.RLPause));
		Views.click(game, "Resume");
		assertNull(game.findViewById(R.id.RLPause));
		Views.click(game, "Pause");
		// Repeat closes the overlay and puts block 2 back at column 1 with no moves.
		Views.click(game, "Repeat");
		assertNull(game.findViewById(R.id.RLPause));
		assertEquals(" Moves: 0", Views.text(game, R.id.txt_moves));
		assertEquals(1, ((GameView) game.findViewById(R.id.gameView)).wm.getArrayBlocks().get(2).getPositionGridX());
		Views.click(game, "Pause");
		// Options shows the consent form; its negative button stores NON_PERSONALIZED.
		Views.click(game, "Options");
		AlertDialog form = dialogAfter(consent);
		press(form, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(game).getConsentStatus());
		// Levels leaves for the grid; cell 0 then reopens level 1, whose pause overlay offers
		// Home.
		Views.click(game, "Levels");
		assertEquals(1, Board.screen(game));
		shadowOf((GridView) game.findViewById(R.id.gridView2)).performItemClick(0);
		Views.click(game, "Pause");
		Views.click(game, "Home");
		assertNotNull(game.findViewById(R.id.mainAnimation));
	}

	@Test
	public void optionsMenuOnlyWhilePlaying() throws Exception {
		HelpOut game = Game.install();
		RoboMenu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		game.onPrepareOptionsMenu(menu);
		// Outside a level the menu is empty; inside one it holds four items, Pause first.
		assertEquals(0, menu.size());
		Dialog consent = ShadowAlertDialog.getLatestAlertDialog();
		Board.open(game, 0);
		menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		game.onPrepareOptionsMenu(menu);
		assertEquals(4, menu.size());
		assertEquals("Pause", menu.getItem(0).getTitle());
		Board.drag(game, 2, 5);
		Board.drag(game, 1, 1);
		// The menu's Undo and Reset act like the on-screen ones: 2 moves, undo to 1, reset to 0.
		shadowOf(game).clickMenuItem(R.id.menuUndo);
		Board.settle(game);
		assertEquals(" Moves: 1", Views.text(game, R.id.txt_moves));
		shadowOf(game).clickMenuItem(R.id.menuResetLevel);
		assertEquals(" Moves: 0", Views.text(game, R.id.txt_moves));
		shadowOf(game).clickMenuItem(R.id.menuShowSolution);
		// Solution asks first; the negative button keeps the level in play, so Pause still opens.
		AlertDialog confirm = dialogAfter(consent);
		assertEquals("Solution", shadowOf(confirm).getTitle().toString());
		press(confirm, AlertDialog.BUTTON_NEGATIVE);
		shadowOf(game).clickMenuItem(R.id.menuPause);
		assertNotNull(game.findViewById(R.id.RLPause));
	}

	@Test
	public void solutionStepsForwardAndBack() throws Exception {
		HelpOut game = Game.install();
		Dialog consent = ShadowAlertDialog.getLatestAlertDialog();
		Board.open(game, 0);
		Views.click(game, "Solution");
		AlertDialog confirm = dialogAfter(consent);
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, Board.screen(game));
		GameView board = Board.draw(game, R.id.gameViewSolution);
		// Field 3 of the level info holds dash-separated layouts, each the concatenated print of
		// every block in list order; layouts[0] is the start, so each > step should match the next
		// one.
		String[] layouts = DataManager.getInstance().getLevelInfo(0, 0)[3].split("-");
		for (int i = 1; i < layouts.length; i++) {
			Views.click(game, ">");
			Board.settle(game);
			StringBuilder shown = new StringBuilder();
			for (Block b : board.wm.getArrayBlocks()) {
				shown.append(b.print());
			}
			assertEquals(layouts[i], shown.toString());
		}
		Block player = board.wm.getArrayBlocks().get(board.wm.getArrayBlocks().size() - 1);
		// One step past the last layout slides the player out, at least 6 cells right in view
		// coordinates.
		Views.click(game, ">");
		Board.settle(game);
		assertTrue("the player slides out", player.getPositionViewX() >= 6 * board.wm.getCellDimension());
		// Back one step: the player's view x is within 3 px of its grid column in row 2.
		Views.click(game, "<");
		Board.settle(game);
		assertEquals(board.wm.fromGridToView(player.getPositionGridX(), 2).x, (int) player.getPositionViewX(), 3);
		// Back again: the first two blocks, 4 characters of print each, match the first 8
		// characters of the second-to-last layout.
		Views.click(game, "<");
		Board.settle(game);
		assertEquals(layouts[layouts.length - 2].substring(0, 8), board.wm.getArrayBlocks().get(0).print() + board.wm.getArrayBlocks().get(1).print());
		Views.click(game, "Repeat");
		assertEquals(2, Board.screen(game));

		// On level 2, a second solution request shows the waiting message instead of the
		// confirmation.
		Views.click(game, ">");
		Views.click(game, "Solution");
		AlertDialog wait = dialogAfter(confirm);
		assertEquals("You have just seen a solution: wait 30 minutes for the next one.", shadowOf(wait).getMessage().toString());
	}

	@Test
	public void previousAndNextLevel() throws Exception {
		HelpOut game = Game.install();
		um.setLevelCompleted((short) 0, 0, (short) 2);
		Board.open(game, 0);
		Views.click(game, "<");
		assertEquals("no level before the first", "Level 1", Views.text(game, R.id.txt_level));
		Views.click(game, ">");
		assertEquals("Level 2", Views.text(game, R.id.txt_level));
		GameView board = Board.draw(game, R.id.gameView);
		// One move on level 2 and < is refused until Repeat clears it.
		Board.drag(game, board.wm.getArrayBlocks().size() - 1, -1);
		Views.click(game, "<");
		assertEquals("not once moves were made", "Level 2", Views.text(game, R.id.txt_level));
		shadowOf(game).clickMenuItem(R.id.menuPause);
		Views.click(game, "Repeat");
		Views.click(game, "<");
		assertEquals("Level 1", Views.text(game, R.id.txt_level));
		// Three > steps reach level 4, the gem level; > from there returns to the grid, not to a
		// level 5.
		Views.click(game, ">");
		Views.click(game, ">");
		Views.click(game, ">");
		assertEquals("Level 4", Views.text(game, R.id.txt_level));
		Views.click(game, ">");
		assertEquals("a gem level leads back to the grid", 1, Board.screen(game));

		// Levels 1 and 2 perfect plus gems 1 and 2, so winning the gem level gives set 0 its third
		// gem.
		for (int level = 1; level < 3; level++) {
			um.setLevelCompleted((short) 0, level, (short) 2);
		}
		um.setAwardAchievedAt(1, 0);
		um.setAwardAchievedAt(2, 0);
		shadowOf((GridView) game.findViewById(R.id.gridView2)).performItemClick(6);
		Board.solve(game, 0, 3);
		Game.waitFor(() -> game.findViewById(R.id.RLLevelCompleted) != null);
		Views.click(game, "Next");
		assertEquals("the third gem leads to the next set's page", 0, Board.screen(game));
		assertEquals(1, ((ViewFlipper) game.findViewById(R.id.ALFlipper)).getDisplayedChild());
	}

	@Test
	public void completedOverlayButtons() throws Exception {
		HelpOut game = Game.install();
		Board.open(game, 0);
		win(game);
		// As on the home and set pages, these buttons need the pressed state that Views.click
		// sets.
		game.findViewById(R.id.levelcompleted_repeat).performClick();
		assertNotNull("acts only while pressed", game.findViewById(R.id.RLLevelCompleted));
		// Repeat, Levels and Next each close the overlay: Repeat resets moves, Levels goes to the
		// grid, Next opens level 2.
		Views.click(game, "Repeat");
		assertNull(game.findViewById(R.id.RLLevelCompleted));
		assertEquals(" Moves: 0", Views.text(game, R.id.txt_moves));
		win(game);
		Views.click(game, "Levels");
		assertEquals(1, Board.screen(game));
		shadowOf((GridView) game.findViewById(R.id.gridView2)).performItemClick(0);
		win(game);
		Views.click(game, "Next");
		assertNull(game.findViewById(R.id.RLLevelCompleted));
		assertEquals("Level 2", Views.text(game, R.id.txt_level));
	}

	@Test
	public void continueOpensTheStoredLevel() throws Exception {
		HelpOut game = Game.install();
		// A fresh install has no Continue row; leaving level 2 for Home adds it.
		assertNull(game.findViewById(R.id.rowContinue));
		Board.open(game, 0);
		Views.click(game, ">");
		Views.click(game, "Pause");
		Views.click(game, "Home");
		assertNotNull(game.findViewById(R.id.rowContinue));
		game.findViewById(R.id.HomeButtonContinue).performClick();
		assertNotNull("acts only while pressed", game.findViewById(R.id.mainAnimation));
		Views.click(game, "Continue");
		assertEquals(2, Board.screen(game));
		assertEquals("Level 2", Views.text(game, R.id.txt_level));

		// what the win of set 15's last level stores: set 16, which holds no levels
		Views.click(game, "Pause");
		Views.click(game, "Home");
		um.setLastLevelSet((short) 16);
		um.setLastLevel(0);
		Views.click(game, "Continue");
		assertNotNull("nothing starts", game.findViewById(R.id.mainAnimation));
	}

	@Test
	public void randomSkinPlaysWithAnAvailableSkin() throws Exception {
		HelpOut game = Game.install();
		// With skin 4 made available, < on the home flipper shows child 9, and the opened level is
		// then in random mode.
		um.setAvailableSkinsAt(4);
		Views.click(game, "<");
		assertEquals(9, ((ViewFlipper) game.findViewById(R.id.underview)).getDisplayedChild());
		Board.open(game, 0);
		assertTrue(um.isRandom());
		// Each reset draws again; over eight draws the skin must be 0 or 4, with a matching top
		// picture.
		for (int i = 0; i < 8; i++) {
			int top = Views.picture(game.findViewById(R.id.upperTableRow));
			assertTrue(top == R.drawable.cute_top || top == R.drawable.wood_top);
			assertTrue(um.getLastSkinSelected() == 0 || um.getLastSkinSelected() == 4);
			shadowOf(game).clickMenuItem(R.id.menuResetLevel);
		}
	}

	@Test
	public void rateDialogAtThe27thCompletion() throws Exception {
		HelpOut game = Game.install();
		Dialog consent = ShadowAlertDialog.getLatestAlertDialog();
		Board.open(game, 0);
		// 26 earlier actions, so this win is the 27th and brings the rate dialog.
		um.setNumAction(26);
		win(game);
		AlertDialog rate = dialogAfter(consent);
		assertEquals("Rate the game", shadowOf(rate).getTitle().toString());
		// Negative is later: viewDialog stays true and the dialog returns at the next 27th.
		press(rate, AlertDialog.BUTTON_NEGATIVE);
		assertTrue("later keeps asking", um.getViewDialog());

		um.setNumAction(26);
		Views.click(game, "Repeat");
		win(game);
		AlertDialog never = dialogAfter(rate);
		// Neutral is never: viewDialog goes false and a later win shows no new dialog.
		press(never, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(um.getViewDialog());
		Views.click(game, "Repeat");
		win(game);
		assertEquals("no longer asked", never, ShadowAlertDialog.getLatestAlertDialog());

		// Positive clears viewDialog too and starts a view of the review page.
		um.setViewDialog(true);
		um.setNumAction(26);
		Views.click(game, "Repeat");
		win(game);
		press(dialogAfter(never), AlertDialog.BUTTON_POSITIVE);
		assertFalse(um.getViewDialog());
		assertEquals("http://www.developer.example/HelpOut/review.htm", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void backInTheLevelScreens() throws Exception {
		HelpOut game = Game.install();
		Dialog consent = ShadowAlertDialog.getLatestAlertDialog();
		// Back: set pages go home, the grid goes to the set pages, instructions ignore it, a game
		// with no moves goes to the grid.
		Views.click(game, "Play");
		game.onBackPressed();
		assertNotNull("set pages go home", game.findViewById(R.id.mainAnimation));
		Views.click(game, "Play");
		Views.click(game, "Play");
		game.onBackPressed();
		assertEquals("grid goes to the set pages", 0, Board.screen(game));
		Views.click(game, "Play");
		GridView grid = game.findViewById(R.id.gridView2);
		shadowOf(grid).performItemClick(0);
		game.onBackPressed();
		assertEquals("instructions stay", 4, Board.screen(game));
		Views.click(game, "Play");
		game.onBackPressed();
		assertEquals("no moves: straight to the grid", 1, Board.screen(game));
		shadowOf(grid).performItemClick(0);
		// With a move made, back asks before leaving; positive leaves to the grid.
		Board.drag(game, 2, 5);
		game.onBackPressed();
		AlertDialog leave = dialogAfter(consent);
		assertEquals("Leave this level? Your moves will be lost.", shadowOf(leave).getMessage().toString());
		press(leave, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, Board.screen(game));
		shadowOf(grid).performItemClick(0);
		// Confirming the solution opens screen 3, and back from there returns to the game.
		Views.click(game, "Solution");
		press(dialogAfter(leave), AlertDialog.BUTTON_POSITIVE);
		game.onBackPressed();
		assertEquals("solution goes back to the game", 2, Board.screen(game));
		win(game);
		game.onBackPressed();
		assertNotNull("completed stays", game.findViewById(R.id.RLLevelCompleted));
	}
}
