package com.melberen.helpout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.melberen.helpout.resources.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void startReachesHomeWithLockedSkinsShown() throws Exception {
		HelpOut game = Game.install();
		assertEquals(0, ((ViewAnimator) game.findViewById(R.id.mainAnimation)).getDisplayedChild());
		ViewFlipper skins = game.findViewById(R.id.underview);
		assertEquals(10, skins.getChildCount());
		for (int i = 1; i < 9; i++) {
			ImageView picture = (ImageView) ((RelativeLayout) skins.getChildAt(i)).getChildAt(0);
			assertEquals(DataManager.getInstance().getBlockedSkinImageAt(i), shadowOf(picture.getDrawable()).getCreatedFromResId());
		}
	}
}
