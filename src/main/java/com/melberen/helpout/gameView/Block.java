/*
 * Holds one puzzle block: its grid cell, orientation, two- or three-cell size, whether it is the
 * player's block, and a pixel position and cached bitmap for drawing. On its first call, draw
 * places the block at its grid cell and fetches its image from ImageResourceManager, so later
 * moves come only from the view-position setters.
 */
package com.melberen.helpout.gameView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.melberen.helpout.resources.ImageResourceManager;

public class Block {

	/*******************************************************************************************************************************************
	 * TYPE ---> HORIZONTAL/VERTICAL | 2_SQUARE/3_RECTANGLE
	 *******************************************************************************************************************************************/
	
	private boolean isTwoDim;
	private boolean isHorizontal;
	private int positionGridX;
	private int positionGridY;
	
	private double positionViewX;
	private double positionViewY;
	private Bitmap bitmap;
	/**
	 * Random value fixed per block and passed on each image request.
	 */
	private double tipo;
	private boolean isPlayer;
	private Paint paint;
	
	public Block (boolean isTwoDim, boolean isPlayer, boolean isHorizontal, int positionGridX, int positionGridY){
		this.isTwoDim = isTwoDim;
		this.isPlayer = isPlayer;
		this.isHorizontal = isHorizontal;
		this.positionGridX = positionGridX;
		this.positionGridY = positionGridY;
		this.tipo = Math.random();
		// -1 on both axes marks that draw has not yet computed a pixel position.
		this.positionViewX = -1;
		this.positionViewY = -1;
		paint = new Paint();
	}
	/**
	 * Copies only the grid fields; the rest keep Java defaults (view position 0.0, null paint), so
	 * draw on a copy skips grid placement.
	 */
	public Block(Block newBlock) {
		this.isTwoDim = newBlock.isTwoDim;
		this.isPlayer = newBlock.isPlayer;
		this.isHorizontal = newBlock.isHorizontal;
		this.positionGridX = newBlock.positionGridX;
		this.positionGridY = newBlock.positionGridY;
	}
	
	public void draw(Canvas canvas, int cellDimension, int skin, int myLevel){
		if((positionViewX == -1 && positionViewY == -1)){
			// Border is one fiftieth of the canvas width, so on a 500-pixel canvas a block at grid
			// 2,1 with 80-pixel cells lands at 170,90.
			int addBorder = (int) Math.floor(canvas.getWidth()/50);
			
			positionViewX = positionGridX*cellDimension + addBorder;
			positionViewY = positionGridY*cellDimension + addBorder;
		}

		if(bitmap==null){
			// The bitmap is cached on first draw, so later cellDimension, skin or myLevel values
			// leave this block's image unchanged.
			bitmap = ImageResourceManager.getInstance().getImage(cellDimension, skin, myLevel, tipo, isTwoDim, isHorizontal, isPlayer);
		}
		canvas.drawBitmap(bitmap, (int)positionViewX + 3, (int)positionViewY + 3, paint);
	}
	
	public String print() {
		// Coordinates are concatenated without a separator, so a horizontal two-cell block at 3,4
		// gives "H234".
		return ((isHorizontal) ? "H" : "V") + ((isTwoDim ? 2 : 3)) + positionGridX + positionGridY;
	}

	public double getPositionViewX() {
		return positionViewX;
	}
	public void setPositionViewX(double positionViewX) {
		this.positionViewX = positionViewX;
	}
	public double getPositionViewY() {
		return positionViewY;
	}
	public void setPositionViewY(double positionViewY) {
		this.positionViewY = positionViewY;
	}
	public boolean isTwoDim() {
		return isTwoDim;
	}
	public void setTwoDim(boolean isTwoDim) {
		this.isTwoDim = isTwoDim;
	}
	public boolean isHorizontal() {
		return isHorizontal;
	}
	public void setHorizontal(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
	}
	public int getPositionGridX() {
		return positionGridX;
	}
	public void setPositionGridX(int positionGridX) {
		this.positionGridX = positionGridX;
	}
	public int getPositionGridY() {
		return positionGridY;
	}
	public void setPositionGridY(int positionGridY) {
		this.positionGridY = positionGridY;
	}
	public boolean isPlayer() {
		return isPlayer;
	}

}
