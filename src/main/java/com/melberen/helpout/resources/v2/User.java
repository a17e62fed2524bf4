/*
 * Holds one player's saved progress as a Serializable object: per-set level results for fourteen
 * sets, award flags, unlocked skins, score, name, and the last-used markers and dates. The
 * constructor reads level counts and skin data from the DataManager singleton, so DataManager must
 * be ready first. setLevelCompleted and setAwardAchievedAt keep the counters nLevelsAchieved,
 * nAwardsAchieved and awardsAchievedPerSet in step with the arrays they write. All fields are
 * protected, so subclasses and classes in this package can change them directly and bypass that
 * counter bookkeeping. The remaining members are single-field getters and setters.
 */
package com.melberen.helpout.resources.v2;

import com.melberen.helpout.resources.DataManager;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable {

	/**
	 * The fixed serialVersionUID ties stored instances to this class; changing it makes earlier
	 * serialized data fail to load as this type.
	 */
	private static final long serialVersionUID = 1916163904055346423L;
	
	/**
	 * One array per level set 0 to 13, indexed by level; setLevelCompleted treats 0 in a slot as
	 * not yet completed.
	 */
	protected short[] levelsCompletedSet0;
	protected short[] levelsCompletedSet1;
	protected short[] levelsCompletedSet2;
	protected short[] levelsCompletedSet3;
	protected short[] levelsCompletedSet4;
	protected short[] levelsCompletedSet5;
	protected short[] levelsCompletedSet6;
	protected short[] levelsCompletedSet7;
	protected short[] levelsCompletedSet8;
	protected short[] levelsCompletedSet9;
	protected short[] levelsCompletedSet10;
	protected short[] levelsCompletedSet11;
	protected short[] levelsCompletedSet12;
	protected short[] levelsCompletedSet13;
	/**
	 * Holds 17 entries, of which setLevelCompleted increments only indexes 0 to 13.
	 */
	protected int[] nLevelsAchieved;
	protected int score;
	protected String name;
	/**
	 * The 63 flags are counted once each in nAwardsAchieved and, per set, in awardsAchievedPerSet,
	 * which has 17 entries.
	 */
	protected boolean[] awardsAchieved;
	protected short[] awardsAchievedPerSet;
	protected short nAwardsAchieved;
	protected boolean[] availableSkins;
	protected short lastSkinSelected;
	protected short lastLevelSet;
	protected int lastLevel;
	protected boolean viewDialog;
	protected int numAction;
	protected String lastMessageCode;
	protected String lastCrossMarketingCode;
	protected int crossMarketingCounter;
	protected boolean random;
	protected Date lastAccessSolutionDate;
	protected Date lastAccessDate;
	protected int daysOfUnblocking;
	protected boolean instructions;
	
	public User(){
		
		DataManager dataManager = DataManager.getInstance();
		
		// Each length is read once here. Deserialization does not run this constructor, so a
		// restored object keeps the array lengths it was saved with.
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
		levelsCompletedSet12 = new short[dataManager.getNMaxLevels(12)];
		levelsCompletedSet13 = new short[dataManager.getNMaxLevels(13)];
		nLevelsAchieved = new int[17];		
		name = new String("Your name");
		awardsAchieved = new boolean[63];
		awardsAchievedPerSet = new short[17];
		availableSkins = new boolean[9];
		
		// Unlocked at start only where getSkinSetAt(i) is 0; only setAvailableSkinsAt unlocks the
		// rest later, since no method sets a flag back to false.
		for(int i=0; i<availableSkins.length; i++){
			
			if(dataManager.getSkinSetAt(i)==0)
				availableSkins[i] = true;
			else
				availableSkins[i] = false;
		}
		
		// Starts at -1, which no array index can equal, instead of the default 0.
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
	 * The totals grow only when the flag at index was still false. For example, calls (7, 1), (7,
	 * 1) and (8, 1) end with nAwardsAchieved at 2 and awardsAchievedPerSet[1] at 2. A set outside
	 * 0..16 throws after the total has already been incremented and before the flag is set.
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
	 * Swaps in the given array as is; the award counters keep their old values.
	 */
	public void setAwardsAchieved(boolean[] awardsAchieved) {
		this.awardsAchieved = awardsAchieved;
	}

	/**
	 * Sets outside 0..13, negatives included, fall back to set 0. An index past the end of the
	 * chosen array throws ArrayIndexOutOfBoundsException.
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
			
		case 12:
			
			auxLevelCompleted = levelsCompletedSet12;
			break;
			
		case 13:
			
			auxLevelCompleted = levelsCompletedSet13;
			break;
			
		default:
			
			auxLevelCompleted = levelsCompletedSet0;
		}
		
		return auxLevelCompleted[index];
	}

	/**
	 * Stores levelCompleted into slot index of set, and adds one to that set's count in
	 * nLevelsAchieved if the slot held 0 before the write.
	 */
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
			
		case 12:
			
			auxLevelCompleted = levelsCompletedSet12;
			break;
			
		case 13:
			
			auxLevelCompleted = levelsCompletedSet13;
			break;
			
		default:
			
			// set is reset to 0 so the counter updated below matches the fallback array rather
			// than the caller's out-of-range value.
			auxLevelCompleted = levelsCompletedSet0;
			set = 0;
		}
		
		// For example, if slot 2 of set 13 holds 0, writing 1 raises nLevelsAchieved[13] to 1, and
		// writing 4 there afterwards leaves it at 1. Any write onto a slot still at 0 counts, even
		// a write of 0, and the count never drops. The test reads the old value, so it has to
		// precede the assignment.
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
	 * Overwrites the "Your name" string the constructor assigned.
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
	 * Keeps the passed Date instance itself rather than a copy, so it stays shared with the
	 * caller; a null value is kept as null, as at construction.
	 */
	public void setLastAccessSolutionDate(Date lastAccessSolutionDate) {
		this.lastAccessSolutionDate = lastAccessSolutionDate;
	}

	public Date getLastAccessDate() {
		return lastAccessDate;
	}

	/**
	 * Same shared-reference rule as the date above; this field has no explicit start value and is
	 * null until set.
	 */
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
