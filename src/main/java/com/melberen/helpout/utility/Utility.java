/*
 * Static helpers for the game. They gate level sets and single levels on the user's progress from
 * UserManager and on level metadata from DataManager, and turn a set-relative level number into a
 * global one. They also rebuild one Move from a compact move code, and keep a last-news date file
 * and an update lock file in one directory on external storage. The methods share no state; every
 * call reads the singletons or the file system afresh.
 */
package com.melberen.helpout.utility;

import android.os.Build;
import android.os.Environment;

import com.melberen.helpout.gameView.Block;
import com.melberen.helpout.gameView.Move;
import com.melberen.helpout.resources.Constants;
import com.melberen.helpout.resources.DataManager;
import com.melberen.helpout.resources.UserManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Utility 
{
	
	public static boolean isKindleFire()
	{
		// True only when the manufacturer string matches and the model either matches exactly or
		// begins with the prefix; the exact matches ignore case, but the startsWith check is
		// case-sensitive.
		return (Build.MANUFACTURER.equalsIgnoreCase("Amazon") && (Build.MODEL.equalsIgnoreCase("Kindle Fire") || Build.MODEL.startsWith("KF")));
	}	
	
	//verifica se una serie di livelli è bloccata o non in base a quanti coppe ha raggiunto l'utente nella serie precedente
	public static boolean isSetBlocked(int setIndex)
	{
		// The first set is always open.
		if (setIndex==0)
			return false;
		// Set index 16 is reported blocked whatever awards the user has.
		if (setIndex==16)
			return true;
		// Any other set opens once the previous set has at least 3 awards; for example, 2 awards
		// in set 4 keep set 5 blocked.
		if (UserManager.getInstance().getAwardsAchievedPerSet(setIndex-1)<3)	
			return true;
		return false;
	}
	
	/**
	 * A first metadata field of "0" opens the level outright. Otherwise the third field is a
	 * comma-separated list of parent level indices in the same set, and the level stays blocked
	 * while any of them is LEVEL_NOT_COMPLETED; a list "3,4" blocks it until levels 3 and 4 are
	 * both completed. A non-numeric entry makes parseInt throw NumberFormatException to the
	 * caller.
	 */
	public static boolean isLevelBlocked(short setIndex, int levelIndex)
	{
		int i;
		String[] parentLevels;
		UserManager um = UserManager.getInstance();
		DataManager dm = DataManager.getInstance();
		String levelInfo[] = dm.getLevelInfo(setIndex, levelIndex);
		if ("0".equals(levelInfo[0]))
		{
			return false;
		}
		else
		{
			parentLevels=levelInfo[2].split(",");
			for (i=0;i<parentLevels.length;i++)
				if (um.getLevelCompleted(setIndex, Integer.parseInt(parentLevels[i]))==Constants.LEVEL_NOT_COMPLETED)
					return true;
		}
		return false;
	}
	
	/**
	 * Adds the level counts of every set before nsets to the set-relative index nlevels and
	 * returns a 1-based global number; with sets of 10 and 12 levels, globalLevel(2, 3) gives
	 * 3+10+12+1 = 26.
	 */
	public static int globalLevel(int nsets, int nlevels)
	{
		DataManager dm = DataManager.getInstance();
		
		for (int i = 0; i<nsets; i++)
			nlevels += dm.getNMaxLevels(i);
		return (nlevels+1);
	}

	/**
	 * moveCode is a run of 4-character block codes, each compared with Block.print() of the
	 * current blocks; the integer division drops a trailing partial chunk, so "ab12cd34" yields
	 * the two items "ab12" and "cd34".
	 */
	public static Move getMove(ArrayList<Block> sfVector, String moveCode)
	{
		//definisco le prossime variabili
		String[] moveCodeItem = new String[moveCode.length()/4];
		Boolean moveFound;
		int i,j;
		int selectedBlock;
		Move m = null;
		ArrayList<Block> gpVector = new ArrayList<Block>(); //copia dei blocchi correnti
		
		//creo una copia dei blocchi correnti
		for (i=0;i<sfVector.size();i++)
		{
			gpVector.add(new Block(sfVector.get(i)));
		}
		
		//creo un vettore dove per ogni blocco specifico se è stato trovato in moveCode oppure no
		boolean[] isMCfoundAtSf = new boolean[sfVector.size()];
		for (i=0;i<moveCodeItem.length;i++)
		{
			moveCodeItem[i] = moveCode.substring(i*4, i*4+4);
		}
		
		//confronto codici blocchi da mossa con blocchi dell'immagine corrente
		String nonMatchedMoveCode = null;
		// Each code marks the first block whose print() matches it; the last code with no match
		// becomes the target, and its characters 2 and 3 are read as grid X and Y digits.
		for (i=0;i<moveCodeItem.length;i++)
		{
			moveFound = false;
			for (j=0;j<gpVector.size();j++)
			{
				if (gpVector.get(j).print().equals(moveCodeItem[i]))
				{
					moveFound = true;
					isMCfoundAtSf[j] = true;
					break;
				}
			}
			if (!moveFound)
				nonMatchedMoveCode = moveCodeItem[i];
		}
		
		selectedBlock = -1;
		// The block to move is the first one that no code matched.
		for (i=0;i<isMCfoundAtSf.length;i++)
		{
			if (!isMCfoundAtSf[i])
			{
				selectedBlock = i;
				break;
			}
		}

		int currentPositionGridXbloccoSelezionato = gpVector.get(selectedBlock).getPositionGridX();
		int currentPositionGridYbloccoSelezionato = gpVector.get(selectedBlock).getPositionGridY();
		int nonMatchedMoveCodePositionGridX = Integer.parseInt(nonMatchedMoveCode.substring(2, 3));
		int nonMatchedMoveCodePositionGridY = Integer.parseInt(nonMatchedMoveCode.substring(3, 4));
		// When X differs, the move runs along X from the block's current X to the target X,
		// otherwise along Y; a block at (1,2) with a target code ending "14" gives a Y move from 2
		// to 4.
		if (currentPositionGridXbloccoSelezionato!=nonMatchedMoveCodePositionGridX)
		{
			m = new Move(selectedBlock,currentPositionGridXbloccoSelezionato,nonMatchedMoveCodePositionGridX);
		}
		else
			m = new Move(selectedBlock,currentPositionGridYbloccoSelezionato,nonMatchedMoveCodePositionGridY);
		
		return m;
	}
	
	/**
	 * Mounted media gives read and write, read-only media gives read only, and any other state
	 * gives neither; the flag picks which of the two is returned.
	 */
	public static boolean getExternalStorageAvailability(boolean onlyReadAccess) {

		boolean availabilityResult = false;
		boolean writeAvailable = false;
		boolean readAvailable = false;

		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			writeAvailable = true;
			readAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			readAvailable = true;
		}

		if (onlyReadAccess)
			availabilityResult = readAvailable;
		else
			availabilityResult = writeAvailable;

		return availabilityResult;
	}
	
	public static void writeNewsLastDate()
	{
		// mkdir creates only this one directory and its result is ignored; if it fails, opening
		// the writer throws an IOException, which is swallowed.
		File file = new File(android.os.Environment.getExternalStorageDirectory(), Constants.NOTIFICATIONS_FILE_DIR);
		file.mkdir();
		file = new File(file,Constants.NOTIFICATIONS_FILE_NAME);
			
		// FileWriter truncates the file, so it holds a single line: today's date in yyyy-MM-dd
		// form.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date myDate = new Date();
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file)))
		{
			bw.write(formatter.format(myDate));
		}
		catch (IOException ex) 
		{
			
		}
	}	
	
	public static String readNewsLastDate()
	{
		// Returned unchanged when the directory or file is missing or unreadable.
		String innerDate = "0000-00-00";
		
		File file = new File(android.os.Environment.getExternalStorageDirectory(), Constants.NOTIFICATIONS_FILE_DIR);
		if (file.exists()==false)
			return innerDate;
		file = new File(file,Constants.NOTIFICATIONS_FILE_NAME);	
		
		// canRead is also false for a missing file, so this covers the case where only the
		// directory exists.
		if (file.canRead()==false)
			return innerDate;
		
		try (BufferedReader br = new BufferedReader(new FileReader(file)))
		{
			String s;
			// Keeps the last line read; on a read error, the last line read before it is returned.
			while ((s = br.readLine())!=null)
			{
				innerDate = s;
			}
		}
		catch (Exception ex) 
		{
			
		}

		return innerDate;
	}
	
	public static boolean readNewsLockFile()
	{
		boolean innerLock = false;
		
		File file = new File(android.os.Environment.getExternalStorageDirectory(), Constants.NOTIFICATIONS_FILE_DIR);
		if (file.exists()==false)
			return innerLock;
		file = new File(file,Constants.UPDATE_LOCK_FILE_NAME);	
		
		// The lock counts as held when the lock file exists and is readable; its content is never
		// read.
		if (file.canRead())
			innerLock = true;
		
		return innerLock;
	}
	
	public static void writeNewsLockFile()
	{
		File file = new File(android.os.Environment.getExternalStorageDirectory(), Constants.NOTIFICATIONS_FILE_DIR);
		file.mkdir();
		file = new File(file,Constants.UPDATE_LOCK_FILE_NAME);
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file)))
		{
			// write(int) stores one character with code 1, not the digit; only the file's presence
			// matters to readNewsLockFile.
			bw.write(1);
		}
		catch (IOException ex) 
		{
			
		}
	}
	
	public static void deleteNewsLockFile()
	{
		File file = new File(android.os.Environment.getExternalStorageDirectory(), Constants.NOTIFICATIONS_FILE_DIR);
		if (file.exists()==false)
			return;
		file = new File(file,Constants.UPDATE_LOCK_FILE_NAME);	
		// The delete result is ignored, so a missing lock file causes no error.
		file.delete();
	}

}
