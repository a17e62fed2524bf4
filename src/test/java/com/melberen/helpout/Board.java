package com.melberen.helpout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewAnimator;

import com.melberen.helpout.gameView.Block;
import com.melberen.helpout.gameView.GameView;
import com.melberen.helpout.gameView.Move;
import com.melberen.helpout.resources.DataManager;
import com.melberen.helpout.utility.Utility;

import static org.robolectric.Shadows.shadowOf;

/** Plays on the game's screens as a user does: taps, and drags on the board. */
final class Board {

	/** From home: play, open the shown set, tap the level in the grid (and pass the instructions). */
	static void open(HelpOut game, int level) {
		Views.click(game, "Play");
		Views.click(game, "Play");
		GridView grid = game.findViewById(R.id.gridView2);
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(level / 4 * 14 + level % 4 * 2);
		if (screen(game) == 4) {
			Views.click(game, "Play");
		}
	}

	static int screen(HelpOut game) {
		return ((ViewAnimator) game.findViewById(R.id.main2Animation)).getDisplayedChild();
	}

	/** Draws the board, which gives it its size. */
	static GameView draw(HelpOut game, int id) {
		GameView view = game.findViewById(id);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getWidth(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return view;
	}

	/** Drags a block from its cell by the given number of cells along its axis, and waits for it to settle. */
	static void drag(HelpOut game, int blockId, int cells) {
		GameView view = draw(game, R.id.gameView);
		Block b = view.wm.getArrayBlocks().get(blockId);
		int cell = view.wm.getCellDimension();
		float x = view.wm.fromGridToView(b.getPositionGridX(), b.getPositionGridY()).x + cell / 2f;
		float y = view.wm.fromGridToView(b.getPositionGridX(), b.getPositionGridY()).y + cell / 2f;
		float dx = b.isHorizontal() ? cells * cell : 0;
		float dy = b.isHorizontal() ? 0 : cells * cell;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
		}
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
		settle(game);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Waits until the sliding blocks have come to rest. */
	static void settle(HelpOut game) {
		Game.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("BlockAdjuster") && t.isAlive()));
		Game.idle();
	}

	/** Plays the level's shortest solution, then drives the player out. */
	static void solve(HelpOut game, int set, int level) {
		String[] layouts = DataManager.getInstance().getLevelInfo(set, level)[3].split("-");
		GameView view = draw(game, R.id.gameView);
		for (int i = 1; i < layouts.length; i++) {
			Move m = Utility.getMove(view.wm.getArrayBlocks(), layouts[i]);
			drag(game, m.getBlockId(), m.getEndPos() - m.getStartPos());
		}
		int player = view.wm.getArrayBlocks().size() - 1;
		drag(game, player, 6 - view.wm.getArrayBlocks().get(player).getPositionGridX());
	}

	private Board() {}
}
