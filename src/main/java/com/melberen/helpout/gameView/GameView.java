/*
 * An ImageView that forwards every touch to an attached HelpOut.GVDragListener and lets an
 * attached WorldModel paint after the normal image drawing. Either public field may be null, which
 * skips that step, and touches are consumed regardless.
 */
package com.melberen.helpout.gameView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melberen.helpout.HelpOut;

public class GameView extends ImageView {

	public GameView(Context context) {
		super(context);
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorldModel wm;
	public HelpOut.GVDragListener gvdl;
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
	    if ( gvdl != null )
	      gvdl.receiveEvent(event);
	    return true;
	  }
	
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
			if(wm != null)
				wm.draw(canvas);

	}
	
	public void setWm(WorldModel wm) {
		this.wm = wm;
	}

}
