package com.melberen.helpout.gameView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.melberen.helpout.resources.ImageResourceManager;

import java.util.ArrayList;

/**
 * Holds the blocks of one puzzle on a 6x6 grid and converts between view pixels and grid cells;
 * sizes are only known after the first draw.
 */
public class WorldModel {

	private ArrayList<Block> arrayBlocks;

	private int cellDimension;
	private int borderDimension;
	private Bitmap bitmap;
	private int skin;
	private int level;
	boolean firstDraw;
	boolean winner;
	
	public WorldModel(int skin, int level, String gameScheme){
		this.skin = skin;
		this.level = level;
		firstDraw = true;
		winner = false;
		
		//Dopo la "-" c'è la ghost. Mi serve solo lo schema
		String simpleGameScheme = gameScheme.split("-")[0];
		
		arrayBlocks = new ArrayList<Block>();
		String blockScheme;
		int from = 0;
		// Each block takes exactly 4 characters: orientation, length code, grid X, grid Y. A
		// scheme whose length is not a multiple of 4 makes substring throw on the last piece.
		int to = 4;
	
		//itero sui blocchi
		while(from<simpleGameScheme.length()){
			blockScheme = simpleGameScheme.substring(from, to);			
			from = to;
			to = to+4;
			
			//Leggo i dati dai campi. L'ultimo blocco è il player
			boolean horizontal = blockScheme.substring(0, 1).equals("H");
			// A length code of 2 gives a two-cell block; any other digit gives a three-cell block.
			boolean twoDim = (Integer.parseInt(blockScheme.substring(1,2)) == 2);
			// "from" has already moved past this block, so it equals the length only for the last
			// block, which is the player.
			boolean player = (from == simpleGameScheme.length());
			// Single digits limit grid coordinates to 0-9.
			int gridX = Integer.parseInt(blockScheme.substring(2,3));
			int gridY = Integer.parseInt(blockScheme.substring(3,4));	
			arrayBlocks.add(new Block(twoDim, player, horizontal, gridX, gridY));
		}		
	}
	
	/**
	 * Animates in steps of 3 pixels with a 5 ms pause each, using postInvalidate so it can run off
	 * the UI thread. If endY is less than startY, nothing moves.
	 */
	public void autoMoveBlockUp(int positionOfABlock, int startY, int endY, int gridX, View caller){
		
		Block block = arrayBlocks.get(positionOfABlock);
		for(int v = startY; v<=endY; v+=3){
			block.setPositionViewY(v);
			postInvalidateCol(gridX, caller);
			sleep();
		}
		
	}
	
	/**
	 * Unlike the auto variants, each step goes through moveBlock, so collisions clamp the
	 * position, and invalidate requires the UI thread.
	 */
	public void moveBlockUp(int positionOfABlock, int startY, int endY, int offsetY, int gridX, View caller){

		for(int v = startY; v<=endY; v+=3){	
			moveBlock(positionOfABlock, (int) getArrayBlocks().get(positionOfABlock).getPositionViewX(),v-offsetY);
			invalidateCol(gridX, caller);	
		}		
	}
	
	public void autoMoveBlockDown(int positionOfABlock, int startY, int endY, int gridX, View caller){
		
		Block block = arrayBlocks.get(positionOfABlock);
		for(int v = startY; v>=endY; v-=3){
			block.setPositionViewY(v);
			postInvalidateCol(gridX, caller);
			sleep();
		}		
	}
	
	public void moveBlockDown(int positionOfABlock, int startY, int endY, int offsetY, int gridX, View caller){

		for(int v = startY; v>=endY; v-=3){	
			moveBlock(positionOfABlock, (int) getArrayBlocks().get(positionOfABlock).getPositionViewX(),v-offsetY);
			invalidateCol(gridX, caller);	
		}
	}

	public void autoMoveBlockLeft(int positionOfABlock, int startX, int endX, int gridY, View caller){
		
		Block block = arrayBlocks.get(positionOfABlock);
		for(int h = startX; h>=endX; h-=3){
			block.setPositionViewX(h);
			postInvalidateRow(gridY, caller);
			sleep();
		}			
	}
	
	public void moveBlockLeft(int positionOfABlock, int startX, int endX, int offsetX, int gridY, View caller){		
		
		for(int h = startX; h>=endX; h-=3){
			moveBlock(positionOfABlock, h-offsetX, (int) getArrayBlocks().get(positionOfABlock).getPositionViewY());
			invalidateRow(gridY, caller);
		}
	}
	
	public void autoMoveBlockRight(int positionOfABlock, int startX, int endX, int gridY, View caller){

		Block block = arrayBlocks.get(positionOfABlock);
		
		for(int h = startX; h<=endX; h+=3){
			block.setPositionViewX(h);
			postInvalidateRow(gridY, caller);
			sleep();
		}
		
		// Winning is checked against the stored grid X, so the grid position must be updated
		// before this runs for the final move to count.
		if (block.isPlayer() && block.getPositionGridX()==4){
			winner = true;
		}
	}
	
	public void moveBlockRight(int positionOfABlock, int startX, int endX, int offsetX, int gridY, View caller){
		
		for(int h = startX; h<=endX; h+=3){
			moveBlock(positionOfABlock, h-offsetX, (int) getArrayBlocks().get(positionOfABlock).getPositionViewY());
			invalidateRow(gridY, caller);
		}
	}
	
	/**
	 * Repaints a full column: from the top border to six cells down.
	 */
	private void invalidateCol(int gridX, View caller){
		caller.invalidate(borderDimension + cellDimension * gridX,
						borderDimension,
						borderDimension + cellDimension * (gridX + 1),
						borderDimension + cellDimension * 6);
	}
	
	private void invalidateRow(int gridY, View caller){
		caller.invalidate(borderDimension,
						borderDimension + cellDimension * gridY,
						borderDimension + cellDimension * 6,
						borderDimension + cellDimension * (gridY + 1));
	}

	/**
	 * The row rectangle is one border wider and taller than in invalidateRow.
	 */
	private void postInvalidateRow(int gridY, View caller){
		caller.postInvalidate(borderDimension,
						borderDimension + cellDimension * gridY,
						borderDimension + cellDimension * 6 + borderDimension,
						borderDimension + cellDimension * (gridY + 1) + borderDimension);
	}

	private void postInvalidateCol(int gridX, View caller){
		caller.postInvalidate(borderDimension + cellDimension * gridX,
						borderDimension,
						borderDimension + cellDimension * (gridX + 1),
						borderDimension + cellDimension * 6);
	}
	
	public void draw(Canvas canvas){

		if(firstDraw){
			// The border is 1/50 of the canvas width, using integer division. For example, 500 px
			// gives a 10 px border and (500-20)/6 = 80 px cells.
			borderDimension =  (int) Math.floor(canvas.getWidth()/50);
			// Until the first draw, both sizes are 0, so grid conversions and invalidations done
			// before it are degenerate.
			cellDimension = (int) Math.floor((canvas.getWidth() - borderDimension * 2)/6);
			firstDraw = false;
			
			// The background is loaded only once. A later change in canvas size is not picked up.
			bitmap = ImageResourceManager.getInstance().getBackgroundImage(canvas, skin, level);

		}
		
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
		
		for (Block block : arrayBlocks)
			block.draw(canvas, cellDimension, skin, level);

	}
	
	private void sleep(){
		try { Thread.sleep(5); }
		catch (InterruptedException e) { e.printStackTrace(); }		
	}
	
	//Controlla se il block sta sul touchX e touchY
	//Ritorna la posizione del blocco nell'ArrayList
	//Ritorna -1 se la casella non è occupata da un blocco
	public int checkIfIsBlock(int touchX, int touchY){

		// Returns the index of the block covering the touched cell, taking its length and
		// orientation into account; returns -1 for an empty cell.
		Block block;
		Point gridPoint =  fromViewToGrid(touchX, touchY, false);

		//itero per controllare la validità del punto
		for(int b=0; b<arrayBlocks.size(); b++){
			block = arrayBlocks.get(b);
			if (block.getPositionGridX() == gridPoint.x && block.getPositionGridY() == gridPoint.y){
				return b;
			} else if (block.isHorizontal() && 
					block.getPositionGridY() == gridPoint.y 
					&& (gridPoint.x-1) == block.getPositionGridX()){
				return b;
			} else if (block.isHorizontal() && 
					block.getPositionGridY() == gridPoint.y 
					&& block.isTwoDim() == false
					&& (gridPoint.x-2) == block.getPositionGridX()){
				return b;
			} else if (!block.isHorizontal() && 
					block.getPositionGridX() == gridPoint.x 
					&& (gridPoint.y-1) == block.getPositionGridY()){
				return b;
			} else if (!block.isHorizontal() && 
					block.getPositionGridX() == gridPoint.x 
					&& block.isTwoDim() == false
					&& (gridPoint.y-2) == block.getPositionGridY()){
				return b;
			}
	
		}
				
		return -1;
		
	}

	//Si limita a muovere il blocco. In modo da verificare se il movimento è stato valido o meno
	//usa la posizione del DRAG BLOCK
	public void moveBlock(int positionOfADragBlock, int touchX, int touchY){
		
		int positionGrid;
		Point gridPoint;
		int blockLength;
		Block block = arrayBlocks.get(positionOfADragBlock);
		
		// blockLength is used as the offset from the head cell to the cell just past the tail.
		if (block.isTwoDim())
			blockLength = 2;
		else
			blockLength = 3;
		
		if (block.isHorizontal()){
			//Prendo il Blocco
			Block selectedBlock = arrayBlocks.get(positionOfADragBlock);
			//Prendo la posizione di xGrid relativa al blocco selezionato
			positionGrid = getArrayBlocks().get(positionOfADragBlock).getPositionGridX();
			
			//Prendo il punto in cui ho toccato
			gridPoint = fromViewToGrid(touchX, touchY, false);
	
			//Controllo verso sinistra.
			for(int k= positionGrid - 1; k>=gridPoint.x; k--)
				if(checkFreeCell(positionOfADragBlock, k, gridPoint.y) == false){
					touchX = fromGridToView(k + 1, gridPoint.y).x;
					break;
				}
			
			//Controllo verso destra.La posizione del Blocco deve essere < dell'altro punto
			for(int k = positionGrid; k<=gridPoint.x; k++)
				if(checkFreeCell(positionOfADragBlock, k + blockLength, gridPoint.y) == false){
					touchX = fromGridToView(k, gridPoint.y).x;
					//Vedo se il blocco toccato è il player
					if (selectedBlock.isPlayer() && k == 4)
						winner = true;
					break;
				}
			
			//settare la nuova posizione in viewX del BlockView supponendo che sia valida.
			getArrayBlocks().get(positionOfADragBlock).setPositionViewX(touchX);
		}
		else{
			
			//Prendo la posizione di yGrid relativa al blocco selezionato
			positionGrid = getArrayBlocks().get(positionOfADragBlock).getPositionGridY();
			
			//Prendo il punto in cui ho toccato
			gridPoint = fromViewToGrid(touchX, touchY, false);
	
			//Controllo verso su
			for(int k= positionGrid - 1; k>=gridPoint.y; k--)
				if(checkFreeCell(positionOfADragBlock, gridPoint.x, k) == false){
					touchY = fromGridToView(gridPoint.x, k + 1).y;
					break;
				}
			
			//Controllo verso Giù
			for(int k= positionGrid; k<=gridPoint.y; k++)
				if(checkFreeCell(positionOfADragBlock, gridPoint.x, k + blockLength) == false){
					touchY = fromGridToView(gridPoint.x, k).y;
					break;
				}
			
			// Vertical blocks never set winner here.
			getArrayBlocks().get(positionOfADragBlock).setPositionViewY(touchY);
		}

	}
	
	
	//per buttare il blocco in cella veloce a lato
	//si basa sulla posizione già salvata sul Block
	public int getBlockGridAlignment(int positionOfADragBlock){
		
		//Prendo il Blocco
		Block selectedBlock = arrayBlocks.get(positionOfADragBlock);
		
		//impostare la sua posizione in gridX e in gridY
		selectedBlock.setPositionGridX(fromViewToGrid((int)selectedBlock.getPositionViewX(),
				(int)selectedBlock.getPositionViewY(), true).x);
		// Rounding snaps to the nearest cell. For example, with an 80 px cell, an offset of 130 px
		// gives 1.625, which rounds to 2.
		selectedBlock.setPositionGridY(fromViewToGrid((int)selectedBlock.getPositionViewX(),
				(int)selectedBlock.getPositionViewY(), true).y);
			
		//ritornare la posizione in X o in Y relativa al blocco corrente
		if (selectedBlock.isHorizontal())
			return fromGridToView(selectedBlock.getPositionGridX(), selectedBlock.getPositionGridY()).x;
		else
			return fromGridToView(selectedBlock.getPositionGridX(), selectedBlock.getPositionGridY()).y;
	}
	
	//il blocco droppato è indicato dalla sua posizione nell'ArrayList
	//per tutti gli altri blocchi prendere le coordinate griglia
	//poi comparare la griglia con la propria controllando ciasceun blocco
	public boolean checkFreeCell(int noHereDragBlock, int xGrid, int yGrid){
		
		Block tempBlock;
		
		// Cells outside 0..5 count as occupied, so the board edge acts as a wall.
		if(xGrid < 0 || xGrid > 5 || yGrid < 0 || yGrid > 5)
			return false;
		
		//itero per controllare la validità del punto
		for(int b=0; b<arrayBlocks.size(); b++){
			
			// The block being dragged is skipped so that it never blocks itself.
			if (b != noHereDragBlock){
				tempBlock = arrayBlocks.get(b);
				if (tempBlock.getPositionGridX() == xGrid && tempBlock.getPositionGridY() == yGrid){
					return false;
				} else if (tempBlock.isHorizontal() && 
						tempBlock.getPositionGridY() == yGrid 
						&& (xGrid-1) == tempBlock.getPositionGridX()){
					return false;
				} else if (tempBlock.isHorizontal() && 
						tempBlock.getPositionGridY() == yGrid 
						&& tempBlock.isTwoDim() == false
						&& (xGrid-2) == tempBlock.getPositionGridX()){
					return false;
				} else if (!tempBlock.isHorizontal() && 
						tempBlock.getPositionGridX() == xGrid 
						&& (yGrid-1) == tempBlock.getPositionGridY()){
					return false;
				} else if (!tempBlock.isHorizontal() && 
						tempBlock.getPositionGridX() == xGrid 
						&& tempBlock.isTwoDim() == false
						&& (yGrid-2) == tempBlock.getPositionGridY()){
					return false;
				}
			}		
		}
		
		return true;
		
	}
	
	//Mi trasferisce da un punto in view ad un point nella griglia.
	//Si blocca quando è fuori dal range
	//si usa la variabile che identifica se arrotondare 
	public Point fromViewToGrid(int viewX, int viewY, boolean roundable){

		int xGrid;
		int yGrid;
		
		//gestione X
		if(viewX < borderDimension){
			// Positions before the border map to -1 and past the grid to 6. Both are out of range
			// for checkFreeCell.
			xGrid = -1;
		}else if(viewX > borderDimension + cellDimension * 6){
			xGrid = 6;
		} else{
			if(roundable)
				xGrid = (int) Math.round((double)(viewX - borderDimension) / (double)cellDimension);
			else
				xGrid = (int) Math.floor((viewX - borderDimension) / cellDimension);
		}
		
		//gestione Y
		if(viewY < borderDimension){
			yGrid = -1;
		}else if(viewY > borderDimension + cellDimension * 6){
			yGrid = 6;
		} else{
			if(roundable)
				yGrid = (int) Math.round((double)(viewY - borderDimension) / (double)cellDimension);
			else
				yGrid = (int) Math.floor((viewY - borderDimension) / cellDimension);
		}
			
		Point gridPoint = new Point(xGrid,yGrid);
		
		return gridPoint;
	}
	
	public Point fromGridToView(int gridX, int gridY){		
		Point viewPoint = new Point(borderDimension + gridX * cellDimension,
				borderDimension + gridY * cellDimension);
		
		return viewPoint;
	}

	public int getCellDimension() {
		return cellDimension;
	}

	public ArrayList<Block> getArrayBlocks() {
		return arrayBlocks;
	}
	
	public boolean isWinner(){
		return winner;
	}
}
