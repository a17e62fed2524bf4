/*
 * Checks the bundled level tables through DataManager and WorldModel, with no screen involved. The
 * first test replays every stored solution one move at a time. Each move must sweep only over free
 * cells, must reproduce the recorded layout, and must end with the player's way out clear when it
 * was blocked at the start. The second test checks the lock flag, the gem number and the parent
 * levels of every level, and checks that the gems add up to the award count.
 */
package com.melberen.helpout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melberen.helpout.gameView.Block;
import com.melberen.helpout.gameView.Move;
import com.melberen.helpout.gameView.WorldModel;
import com.melberen.helpout.resources.DataManager;
import com.melberen.helpout.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	private final DataManager dm = DataManager.getInstance();

	@Test
	public void everySolutionReplaysByTheGameRules() {
		// Sets 0 to 15 hold levels; set 16 has none.
		for (int set = 0; set < 16; set++) {
			for (int level = 0; level < dm.getNMaxLevels(set); level++) {
				// Field 3 holds the layouts split by '-': first the starting layout, then one
				// layout after each move.
				String[] layouts = dm.getLevelInfo(set, level)[3].split("-");
				WorldModel wm = new WorldModel(0, level, layouts[0]);
				assertTrue(set + "/" + level + " starts solved", !wayOutFree(wm));
				for (int i = 1; i < layouts.length; i++) {
					Move m = Utility.getMove(wm.getArrayBlocks(), layouts[i]);
					Block b = wm.getArrayBlocks().get(m.getBlockId());
					// A block covers 2 cells when isTwoDim is true and 3 cells otherwise.
					int length = b.isTwoDim() ? 2 : 3;
					int from = Math.min(m.getStartPos(), m.getEndPos());
					int to = Math.max(m.getStartPos(), m.getEndPos());
					assertNotEquals(from, to);
					// the cells the block sweeps over must be free before it moves
					for (int c = from; c < to + length; c++) {
						boolean own = c >= m.getStartPos() && c < m.getStartPos() + length;
						if (!own) {
							assertTrue(set + "/" + level + " step " + i, b.isHorizontal()
									? wm.checkFreeCell(m.getBlockId(), c, b.getPositionGridY())
									: wm.checkFreeCell(m.getBlockId(), b.getPositionGridX(), c));
						}
					}
					if (b.isHorizontal()) {
						b.setPositionGridX(m.getEndPos());
					} else {
						b.setPositionGridY(m.getEndPos());
					}
					// The block prints of all blocks, joined in list order, must equal the layout
					// recorded for this step.
					StringBuilder now = new StringBuilder();
					for (Block block : wm.getArrayBlocks()) {
						now.append(block.print());
					}
					assertEquals(set + "/" + level + " step " + i, layouts[i], now.toString());
				}
				assertTrue(set + "/" + level + " ends blocked", wayOutFree(wm));
			}
		}
	}

	/**
	 * The player is the last block and must be a horizontal 2-cell block on row 2. The way out is
	 * free when every column from its right end up to column 5 is empty. For example, a player at
	 * x 4 starts the loop at 6, checks nothing and counts as free.
	 */
	private static boolean wayOutFree(WorldModel wm) {
		int player = wm.getArrayBlocks().size() - 1;
		Block b = wm.getArrayBlocks().get(player);
		assertTrue(b.isPlayer() && b.isHorizontal() && b.isTwoDim() && b.getPositionGridY() == 2);
		for (int x = b.getPositionGridX() + 2; x < 6; x++) {
			if (!wm.checkFreeCell(player, x, 2)) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void setsGemsAndParentsFollowTheGameRules() {
		// Set 16 has no levels, which closes the range of sets used above.
		assertEquals(0, dm.getNMaxLevels(16));
		Set<String> gems = new HashSet<String>();
		for (int set = 0; set < 16; set++) {
			int n = dm.getNMaxLevels(set);
			// Every set must hold a positive number of levels that is a multiple of 4.
			assertTrue(n > 0 && n % 4 == 0);
			assertNotNull("last level holds a gem", dm.getLevelInfo(set, n - 1)[1]);
			assertEquals("0", dm.getLevelInfo(set, 0)[0]);
			int setGems = 0;
			for (int level = 0; level < n; level++) {
				String[] info = dm.getLevelInfo(set, level);
				if (info[1] != null) {
					int gem = Integer.parseInt(info[1]);
					// Gems 0 to 2 belong to set 0, and gem g from 3 upward belongs to set (g - 3)
					// / 4 + 1. For example, gem 6 belongs to set 1 and gem 7 to set 2.
					assertEquals(set, gem < 3 ? 0 : (gem - 3) / 4 + 1);
					assertTrue(gems.add(info[1]));
					setGems++;
				}
				if (level > 0) {
					// Every level after the first has field 0 set to "1", and each parent in its
					// comma-separated list must come earlier in the set.
					assertEquals("1", info[0]);
					for (String parent : info[2].split(",")) {
						assertTrue(Integer.parseInt(parent) < level);
					}
				}
			}
			assertEquals(set == 0 ? 3 : 4, setGems);
		}
		// Set 0 gives 3 distinct gems and each of the other 15 sets gives 4, so 3 + 60 = 63 gems,
		// the same as the number of awards.
		assertEquals(63, gems.size());
		assertEquals(63, dm.getAwards().length);
		assertEquals(63, dm.getAwardsTaken().length);
	}
}
