/*
 * Holds one player's saved progress as a Serializable object: per-set level results, award flags,
 * unlocked skins, score, name, and the last-used markers and dates. The constructor sizes the
 * twelve per-set level arrays from the DataManager singleton, so DataManager must be ready before
 * any User is created. setLevelCompleted and setAwardAchievedAt keep the running totals
 * nLevelsAchieved, nAwardsAchieved and awardsAchievedPerSet in step with the arrays they write,
 * counting a slot only when it changes from its initial value. Most other members are plain
 * getters and setters over single fields.
 */
package com.melberen.helpout.resources.v1;

import com.melberen.helpout.resources.DataManager;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable after edits to the class, as long
	 * as this value stays unchanged and the fields stay compatible.
	 */
	private static final long serialVersionUID = -9016917399596034392L;
	
	/**
	 * One array per level set 0 to 11, indexed by level; setLevelCompleted treats a slot holding 0
	 * as not yet completed.
	 */
	private short[] levelsCompletedSet0;
	private short[] levelsCompletedSet1;
	private short[] levelsCompletedSet2;
	private short[] levelsCompletedSet3;
	private short[] levelsCompletedSet4;
	private short[] levelsCompletedSet5;
	private short[] levelsCompletedSet6;
	private short[] levelsCompletedSet7;
	private short[] levelsCompletedSet8;
	private short[] levelsCompletedSet9;
	private short[] levelsCompletedSet10;
	private short[] levelsCompletedSet11;
	/**
	 * Holds 17 entries, but setLevelCompleted only ever increments indexes 0 to 11.
	 */
	private int[] nLevelsAchieved;
	private int score;
	private String name;
	/**
	 * Holds 63 flags; nAwardsAchieved and awardsAchievedPerSet count each flag once, when it first
	 * turns true.
	 */
	private boolean[] awardsAchieved;
	private short[] awardsAchievedPerSet;
	private short nAwardsAchieved;
	private boolean[] availableSkins;
	private short lastSkinSelected;
	private short lastLevelSet;
	private int lastLevel;
	private boolean viewDialog;
	private int numAction;
	private String lastMessageCode;
	private String lastCrossMarketingCode;
	private int crossMarketingCounter;
	private boolean random;
	private Date lastAccessSolutionDate;
	private Date lastAccessDate;
	private int daysOfUnblocking;
	private boolean instructions;
	
	public User(){
		
		DataManager dataManager = DataManager.getInstance();
		
		// Lengths are fixed at construction, so a later change in DataManager's level counts does
		// not resize an existing or deserialized User.
		levelsCompletedSet0 = new short[dataManager.getNMaxLevels(0)];
		levelsCompletedSet1 = new short[dataManager.getNMaxLevels(1)];
		levelsCompletedSet2 = new short[dataManager.getNMaxLevels(2)];
		levelsCompletedSet3 = new short[dataManager.getNMaxLevels(3)];
		levelsCompletedSet4 = new short[dataManager.getNMaxLevels(4)];
		levelsCompletedSet5 = new short[dataManager.getNMaxLevels(5)];
		levelsCompletedSet6 = new short[dataManager.getNMaxLevels(6)];
		levelsCompletedSet7 = new short[dataManager.getNMaxLevels(7)];
		levelsCompletedSet8 = new short[dataManager.getNMaxLevels(8)];
		levelsCompletedSet9 = new short[dataManager.getNMaxLevels(9)];
		levelsCompletedSet10 = new short[dataManager.getNMaxLevels(10)];
		levelsCompletedSet11 = new short[dataManager.getNMaxLevels(11)];
		nLevelsAchieved = new int[17];		
		name = new String("Your name");
		awardsAchieved = new boolean[63];
		awardsAchievedPerSet = new short[17];
		availableSkins = new boolean[9];
		
		// A skin starts available only when getSkinSetAt(i) returns 0; every other skin stays
		// locked until setAvailableSkinsAt is called for it.
		for(int i=0; i<availableSkins.length; i++){
			
			if(dataManager.getSkinSetAt(i)==0)
				availableSkins[i] = true;
			else
				availableSkins[i] = false;
		}
		
		// Both start at -1, outside every valid array index, rather than the default 0.
		lastLevelSet = -1;
		lastLevel = -1;
		viewDialog = true;
		numAction = 0;
		crossMarketingCounter = 0;
		lastAccessSolutionDate = null;
		instructions = false;
	}
	
	public int getNAchievedLevels(int index){
		
		return nLevelsAchieved[index];
	}
	
	public int getNAwardsAchieved(){
		
		return nAwardsAchieved;
	}
	
	public short getLastSkinSelected() {
		return lastSkinSelected;
	}
	
	public void setLastSkinSelected(short lastSkinSelected) {
		this.lastSkinSelected = lastSkinSelected;
	}
	
	/**
	 * Only the first call for a given index raises the totals. For example, two calls with index 4
	 * and set 2 leave nAwardsAchieved at 1 and awardsAchievedPerSet[2] at 1. index must lie in
	 * 0..62 and set in 0..16. A set outside that range throws after nAwardsAchieved has already
	 * grown and before the flag is stored.
	 */
	public void setAwardAchievedAt(int index, int set){
		
		if(!awardsAchieved[index]){
			
			nAwardsAchieved++;
			awardsAchievedPerSet[set]++;
		}
		
		awardsAchieved[index] = true;
	}
	
	public boolean getAwardsAchievedAt(int index){
		
		return awardsAchieved[index];
	}
	
	public void setAvailableSkinsAt(int index){
		
		availableSkins[index] = true;
	}
	
	public boolean getAvailableSkinsAt(int index){
		
		return availableSkins[index];
	}

	public short getAwardsAchievedPerSet(int index){
		
		return awardsAchievedPerSet[index];
	}
	
	/**
	 * Replaces the array reference as given; nAwardsAchieved and awardsAchievedPerSet are not
	 * recomputed from it.
	 */
	public void setAwardsAchieved(boolean[] awardsAchieved) {
		this.awardsAchieved = awardsAchieved;
	}

	/**
	 * Any set outside 0..11, including a negative one, reads from set 0. An index beyond the
	 * chosen array's length throws ArrayIndexOutOfBoundsException.
	 */
	public short getLevelCompleted(short set, int index){
		
		short[] auxLevelCompleted = null;
		
		switch(set){
		
		case 0:
			
			auxLevelCompleted = levelsCompletedSet0;
			break;
			
		case 1:
			
			auxLevelCompleted = levelsCompletedSet1;
			break;
			
		case 2:
			
			auxLevelCompleted = levelsCompletedSet2;
			break;
			
		case 3:
			
			auxLevelCompleted = levelsCompletedSet3;
			break;
			
		case 4:
			
			auxLevelCompleted = levelsCompletedSet4;
			break;
			
		case 5:
			
			auxLevelCompleted = levelsCompletedSet5;
			break;
			
		case 6:
			
			auxLevelCompleted = levelsCompletedSet6;
			break;
			
		case 7:
			
			auxLevelCompleted = levelsCompletedSet7;
			break;
			
		case 8:
			
			auxLevelCompleted = levelsCompletedSet8;
			break;
			
		case 9:
			
			auxLevelCompleted = levelsCompletedSet9;
			break;
			
		case 10:
			
			auxLevelCompleted = levelsCompletedSet10;
			break;
			
		case 11:
			
			auxLevelCompleted = levelsCompletedSet11;
			break;
			
		default:
			
			auxLevelCompleted = levelsCompletedSet0;
		}
		
		return auxLevelCompleted[index];
	}

	public void setLevelCompleted(short set, int index, short levelCompleted) {
		
		short[] auxLevelCompleted = null;
		
		switch(set){
		
		case 0:
			
			auxLevelCompleted = levelsCompletedSet0;
			break;
			
		case 1:
			
			auxLevelCompleted = levelsCompletedSet1;
			break;
			
		case 2:
			
			auxLevelCompleted = levelsCompletedSet2;
			break;
			
		case 3:
			
			auxLevelCompleted = levelsCompletedSet3;
			break;
			
		case 4:
			
			auxLevelCompleted = levelsCompletedSet4;
			break;
			
		case 5:
			
			auxLevelCompleted = levelsCompletedSet5;
			break;
			
		case 6:
			
			auxLevelCompleted = levelsCompletedSet6;
			break;
			
		case 7:
			
			auxLevelCompleted = levelsCompletedSet7;
			break;
			
		case 8:
			
			auxLevelCompleted = levelsCompletedSet8;
			break;
			
		case 9:
			
			auxLevelCompleted = levelsCompletedSet9;
			break;
			
		case 10:
			
			auxLevelCompleted = levelsCompletedSet10;
			break;
			
		case 11:
			
			auxLevelCompleted = levelsCompletedSet11;
			break;
			
		// Resetting set makes the count below land on set 0, the array actually written.
		default:
			
			auxLevelCompleted = levelsCompletedSet0;
			set = 0;
		}
		
		// For example, if slot 5 of set 3 holds 0, writing 2 raises nLevelsAchieved[3] from 0 to
		// 1, and a later write of 3 leaves it at 1. Each write onto a slot that still holds 0 adds
		// one, including a write of 0, and no write ever lowers the count. The check must come
		// before the store because it needs the slot's previous value.
		if(auxLevelCompleted[index] == 0)
			nLevelsAchieved[set]++;
		
		auxLevelCompleted[index] = levelCompleted;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getName() {
		return name;
	}

	/**
	 * Replaces the "Your name" string set in the constructor.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public short getLastLevelSet() {
		return lastLevelSet;
	}

	public void setLastLevelSet(short lastLevelSet) {
		this.lastLevelSet = lastLevelSet;
	}

	public int getLastLevel() {
		return lastLevel;
	}

	public void setLastLevel(int lastLevel) {
		this.lastLevel = lastLevel;
	}

	public boolean getViewDialog() {
		return viewDialog;
	}

	public void setViewDialog(boolean viewDialog) {
		this.viewDialog = viewDialog;
	}

	public int getNumAction() {
		return numAction;
	}

	public void setNumAction(int numAction) {
		this.numAction = numAction;
	}

	public String getLastMessageCode() {
		return lastMessageCode;
	}

	public void setLastMessageCode(String lastMessageCode) {
		this.lastMessageCode = lastMessageCode;
	}

	public String getLastCrossMarketingCode() {
		return lastCrossMarketingCode;
	}

	public void setLastCrossMarketingCode(String lastCrossMarketingCode) {
		this.lastCrossMarketingCode = lastCrossMarketingCode;
	}

	public int getCrossMarketingCounter() {
		return crossMarketingCounter;
	}

	public void setCrossMarketingCounter(int crossMarketingCounter) {
		this.crossMarketingCounter = crossMarketingCounter;
	}

	public boolean isRandom() {
		return random;
	}

	public void setRandom(boolean random) {
		this.random = random;
	}

	public Date getLastAccessSolutionDate() {
		return lastAccessSolutionDate;
	}

	/**
	 * Keeps the caller's Date object itself. Because Date is mutable, later changes made to it
	 * through other references show up here too.
	 */
	public void setLastAccessSolutionDate(Date lastAccessSolutionDate) {
		this.lastAccessSolutionDate = lastAccessSolutionDate;
	}

	public Date getLastAccessDate() {
		return lastAccessDate;
	}

	public void setLastAccessDate(Date lastAccessDate) {
		this.lastAccessDate = lastAccessDate;
	}

	public int getDaysOfUnblocking() {
		return daysOfUnblocking;
	}

	public void setDaysOfUnblocking(int daysOfUnblocking) {
		this.daysOfUnblocking = daysOfUnblocking;
	}

	public boolean getInstructions() {
		return instructions;
	}

	public void setInstructions(boolean instructions) {
		this.instructions = instructions;
	}
}
