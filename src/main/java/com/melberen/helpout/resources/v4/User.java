package com.melberen.helpout.resources.v4;

import com.melberen.helpout.resources.Constants;
import com.melberen.helpout.resources.DataManager;

import java.io.Serializable;
import java.util.Date;

/**
 * Store user data. Implements Serializable to allow io operations
 * 
 * @ctor Creates default user with empty achievements, doesn't have selected <br/>
 *       any level pack, and default name
 * 
 * @attributes
 * 
 *             <b>Protected Date lastAccessSolutionDate</b><br/>
 *             It stores the last date when users access to solution classes<br/>
 * 
 *             <b>Protected Date lastAccessDate</b><br/>
 *             It stores the last access date<br/>
 * 
 *             <b>Protected int daysOfunblocking</b><br/>
 *             Days during which users can access solution classes<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet0</b><br/>
 *             It stores the completed level in set 0<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet1</b><br/>
 *             It stores the completed level in set 1<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet2</b><br/>
 *             It stores the completed level in set 2<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet3</b><br/>
 *             It stores the completed level in set 3<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet4</b><br/>
 *             It stores the completed level in set 4<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet5</b><br/>
 *             It stores the completed level in set 5<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet6</b><br/>
 *             It stores the completed level in set 6<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet7</b><br/>
 *             It stores the completed level in set 7<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet8</b><br/>
 *             It stores the completed level in set 8<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet9</b><br/>
 *             It stores the completed level in set 9<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet10</b><br/>
 *             It stores the completed level in set 10<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet11</b><br/>
 *             It stores the completed level in set 11<br/>
 * 
 *             <b>Protected int[] nLevelsAchieved</b><br/>
 *             It has the number of levels achieved per set<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet12</b><br/>
 *             It stores the completed level in set 12<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet13</b><br/>
 *             It stores the completed level in set 13<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet14</b><br/>
 *             It stores the completed level in set 14<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet15</b><br/>
 *             It stores the completed level in set 15<br/>
 * 
 *             <b>Protected short[] levelsCompletedSet16</b><br/>
 *             It stores the completed level in set 16<br/>
 * 
 *             <b>protected String name</b><br/>
 *             User name<br/>
 * 
 *             <b>protected int score</b><br/>
 *             User score<br/>
 * 
 *             <b>protected boolean random</b><br/>
 *             "true" if the user wants random levels selection, and "false" if
 *             the user<br/>
 *             selects it manually<br/>
 * 
 *             <b>protected boolean[] awardsAchieved</b><br/>
 *             Stores the awards achieved for the user<br/>
 * 
 *             <b>protected short[] awardsAchievedPerSet</b><br/>
 *             Stores the number of awards achieved for the user per set of
 *             levels<br/>
 * 
 *             <b>protected boolean[] availableSkins</b><br/>
 *             Stores the available skins for the user. "true" if the skin is
 *             available,<br/>
 *             "false" otherwise<br/>
 * 
 *             <b>protected short lastLevelSet</b><br/>
 *             Stores the index of the last set of levels that user has
 *             selected. If there's<br/>
 *             no valid set, the value should be "-1"<br/>
 * 
 *             <b>protected int lastLevel</b><br/>
 *             Stores the index of the last level that user has selected. If
 *             there's no valid level this value should be "-1"<br/>
 * 
 *             <b>protected short lastSkinSelected</b><br/>
 *             Stores the index of the last skin selected<br/>
 * 
 *             <b>protected boolean viewDialog</b><br/>
 *             "false" if the user doesn't want to see the dialog, "true" if
 *             the user wants to see the dialog<br/>
 * 
 *             <b>protected int numAction</b><br/>
 *             Sets the number of the action<br/>
 * 
 *             <b>protected int crossMarketingCounter</b><br/>
 *             Sets the number of accesses to Crossmarketing<br/>
 * 
 *             <b>protected short nAwardsAchieved</b><br/>
 *             Counts the number of awards achieved<br/>
 * 
 */

public class User implements Serializable {

    /**
     * This value is separate from the other User class, so streams written by one cannot be read
     * back as the other.
     */
    private static final long serialVersionUID = -6467238280178790241L;

    /**
     * Each array is sized by DataManager.getNMaxLevels for its set when the user is built, and
     * indexes past that length throw. A slot holding 0 counts as not completed, so a level id of 0
     * cannot be told apart from an empty slot. Sets 0 to 16 match the 17 entries of
     * nLevelsAchieved and awardsAchievedPerSet.
     */
    protected short[] levelsCompletedSet0 = new short[DataManager.getInstance().getNMaxLevels(0)];
    protected short[] levelsCompletedSet1 = new short[DataManager.getInstance().getNMaxLevels(1)];
    protected short[] levelsCompletedSet2 = new short[DataManager.getInstance().getNMaxLevels(2)];
    protected short[] levelsCompletedSet3 = new short[DataManager.getInstance().getNMaxLevels(3)];
    protected short[] levelsCompletedSet4 = new short[DataManager.getInstance().getNMaxLevels(4)];
    protected short[] levelsCompletedSet5 = new short[DataManager.getInstance().getNMaxLevels(5)];
    protected short[] levelsCompletedSet6 = new short[DataManager.getInstance().getNMaxLevels(6)];
    protected short[] levelsCompletedSet7 = new short[DataManager.getInstance().getNMaxLevels(7)];
    protected short[] levelsCompletedSet8 = new short[DataManager.getInstance().getNMaxLevels(8)];
    protected short[] levelsCompletedSet9 = new short[DataManager.getInstance().getNMaxLevels(9)];
    protected short[] levelsCompletedSet10 = new short[DataManager.getInstance().getNMaxLevels(10)];
    protected short[] levelsCompletedSet11 = new short[DataManager.getInstance().getNMaxLevels(11)];
    protected short[] levelsCompletedSet12 = new short[DataManager.getInstance().getNMaxLevels(12)];
    protected short[] levelsCompletedSet13 = new short[DataManager.getInstance().getNMaxLevels(13)];
    protected short[] levelsCompletedSet14 = new short[DataManager.getInstance().getNMaxLevels(14)];
    protected short[] levelsCompletedSet15 = new short[DataManager.getInstance().getNMaxLevels(15)];
    protected short[] levelsCompletedSet16 = new short[DataManager.getInstance().getNMaxLevels(16)];
    /**
     * Holds one counter per set, 0 to 16, and must stay the same length as the number of
     * levelsCompletedSet arrays.
     */
    protected int[] nLevelsAchieved = new int[Constants.N_SETS];
    /**
     * This placeholder name is shown until setName is called.
     */
    protected String name = Constants.DEF_PLAYER_NAME;
    protected int score;
    protected boolean random;
    /**
     * There are 63 award slots. setAwardsAchieved can replace this array with one of any length,
     * and nAwardsAchieved and awardsAchievedPerSet are not recomputed when that happens.
     */
    protected boolean[] awardsAchieved = new boolean[Constants.N_AWARDS];
    protected short[] awardsAchievedPerSet = new short[Constants.N_SETS];
    /**
     * There are 9 skin slots, matching the constructor loop bound of 9. Which slots start as true
     * depends on DataManager.getSkinSetAt.
     */
    protected boolean[] availableSkins = new boolean[Constants.N_SKINS];
    protected short lastLevelSet;
    protected int lastLevel;
    protected short lastSkinSelected;
    protected boolean viewDialog;
    protected int numAction;

    protected int crossMarketingCounter;
    protected String lastMessageCode;
    protected String lastCrossMarketingCode;
    protected short nAwardsAchieved;
    protected Date lastAccessSolutionDate;
    protected Date lastAccessDate;
    protected int daysOfUnblocking;

    protected boolean instructions;

    /**
     * Builds a user with no completed levels or awards, no last set or level (both -1), the dialog
     * shown and the placeholder name. Every array length is fixed here or read from DataManager
     * while the fields are set up, so the DataManager singleton must be ready before any User is
     * created.
     */
    public User() {
	super();

	DataManager dataManager = DataManager.getInstance();
	// The loop bound must stay equal to the length of availableSkins. A higher bound throws
	// ArrayIndexOutOfBoundsException and a lower one leaves the remaining skins false.
	for (int i = 0; i < Constants.N_SKINS; i++) {
	    if (dataManager.getSkinSetAt(i) == 0) { // skins of set 0 are available from the start
		availableSkins[i] = true;
	    } else {
		availableSkins[i] = false;
	    }
	}
	// -1 marks that no set or level has been chosen yet, so readers must check for it before using
	// these values as indexes.
	lastLevelSet = -1;
	lastLevel = -1;
	viewDialog = true;
	numAction = 0;
	crossMarketingCounter = 0;
	lastAccessSolutionDate = null;
	instructions = false;
    }

    /**
     * Gets an integer with n levels achieved of the set indicated index
     * 
     * @param index
     */
    public int getNAchievedLevels(int index) {

	return nLevelsAchieved[index];
    }

    /**
     * Gets the Nº of awards that user has achieved
     */
    public int getNAwardsAchieved() {

	return nAwardsAchieved;
    }

    /**
     * Gets the index of the last skin selected
     * 
     * @see void setLastSkinSelected(short lastSkinSelected)
     */
    public short getLastSkinSelected() {
	return lastSkinSelected;
    }

    /**
     * Sets the index of the last skin selected
     * 
     * @see short getLastSkinSelected()
     */
    public void setLastSkinSelected(short lastSkinSelected) {
	this.lastSkinSelected = lastSkinSelected;
    }

    /**
     * Set the condition achieved for the award stored in memory
     * 
     * @see boolean getAwardsAchievedAt(int index)
     */
    public void setAwardAchievedAt(int index, int indexSet) {
	// The counters only rise when an award goes from false to true, so marking the same award
	// twice does not count it twice. Awards are never cleared, so the counters never go down.
	// indexSet must be below 17 and index inside the current awardsAchieved array, or the call
	// throws.
	if (awardsAchieved[index] == false) {
	    // This is a short counter, so it cannot grow past 32767.
	    nAwardsAchieved++;
	    awardsAchievedPerSet[indexSet]++;
	}
	awardsAchieved[index] = true;

    }

    /**
     * Gets the condition of the award stored in memory
     * 
     * @see void setAwardAchievedAt(int index, int indexSet)
     */
    public boolean getAwardsAchievedAt(int index) {
	return awardsAchieved[index];
    }

    /**
     * Set the skin set indicated index to available
     */
    public void setAvailableSkinsAt(int index) {
	availableSkins[index] = true;
    }

    /**
     * Gets the condition of the availability of the skin set indicated by index
     */
    public boolean getAvailableSkinsAt(int index) {

	return availableSkins[index];
    }

    /**
     * Gets the award achieved per set achieved
     */
    public short getAwardsAchievedPerSet(int index) {
	return awardsAchievedPerSet[index];
    }

    /**
     * Replaces the awards achieved array
     */

    public void setAwardsAchieved(boolean[] newAwardsAchieved) {
	this.awardsAchieved = newAwardsAchieved;
    }

    /**
     * Get the id of the level completed indicated by set and index
     */
    public short getLevelCompleted(short set, int index) {

	// Set 0, and any set number without a case below, including negatives and values above 16,
	// reads from the set 0 array. When a set is added, it needs a case here and in
	// setLevelCompleted, and nLevelsAchieved must grow to match.
	short[] levelsCompleted = levelsCompletedSet0; // set 0 and unknown sets
	switch (set) {
	case 1:
	    levelsCompleted = levelsCompletedSet1;
	    break;
	case 2:
	    levelsCompleted = levelsCompletedSet2;
	    break;
	case 3:
	    levelsCompleted = levelsCompletedSet3;
	    break;
	case 4:
	    levelsCompleted = levelsCompletedSet4;
	    break;
	case 5:
	    levelsCompleted = levelsCompletedSet5;
	    break;
	case 6:
	    levelsCompleted = levelsCompletedSet6;
	    break;
	case 7:
	    levelsCompleted = levelsCompletedSet7;
	    break;
	case 8:
	    levelsCompleted = levelsCompletedSet8;
	    break;
	case 9:
	    levelsCompleted = levelsCompletedSet9;
	    break;
	case 10:
	    levelsCompleted = levelsCompletedSet10;
	    break;
	case 11:
	    levelsCompleted = levelsCompletedSet11;
	    break;
	case 12:
	    levelsCompleted = levelsCompletedSet12;
	    break;
	case 13:
	    levelsCompleted = levelsCompletedSet13;
	    break;
	case 14:
	    levelsCompleted = levelsCompletedSet14;
	    break;
	case 15:
	    levelsCompleted = levelsCompletedSet15;
	    break;
	case 16:
	    levelsCompleted = levelsCompletedSet16;
	    break;
	}
	return levelsCompleted[index];
    }

    /**
     * Set the id of the level completed indicated by set and index
     */
    public void setLevelCompleted(short set, int index, short id) {

	// Unknown set numbers fall back to the set 0 array, the same as in getLevelCompleted, so reads
	// and writes stay paired.
	short[] levelsCompleted = levelsCompletedSet0; // set 0 and unknown sets
	switch (set) {
	case 1:
	    levelsCompleted = levelsCompletedSet1;
	    break;
	case 2:
	    levelsCompleted = levelsCompletedSet2;
	    break;
	case 3:
	    levelsCompleted = levelsCompletedSet3;
	    break;
	case 4:
	    levelsCompleted = levelsCompletedSet4;
	    break;
	case 5:
	    levelsCompleted = levelsCompletedSet5;
	    break;
	case 6:
	    levelsCompleted = levelsCompletedSet6;
	    break;
	case 7:
	    levelsCompleted = levelsCompletedSet7;
	    break;
	case 8:
	    levelsCompleted = levelsCompletedSet8;
	    break;
	case 9:
	    levelsCompleted = levelsCompletedSet9;
	    break;
	case 10:
	    levelsCompleted = levelsCompletedSet10;
	    break;
	case 11:
	    levelsCompleted = levelsCompletedSet11;
	    break;
	case 12:
	    levelsCompleted = levelsCompletedSet12;
	    break;
	case 13:
	    levelsCompleted = levelsCompletedSet13;
	    break;
	case 14:
	    levelsCompleted = levelsCompletedSet14;
	    break;
	case 15:
	    levelsCompleted = levelsCompletedSet15;
	    break;
	case 16:
	    levelsCompleted = levelsCompletedSet16;
	    break;
	default:
	    set = 0;
	}

	// The count rises only when the slot was empty (0). Overwriting a stored id leaves the count
	// unchanged, while writing 0 into a slot lets the next write count again. Example: writing id
	// 5 and then id 7 at the same index counts one level. An unknown set counts as set 0.
	if (levelsCompleted[index] == 0) {
	    nLevelsAchieved[set]++;
	}

	levelsCompleted[index] = id;
    }

    // Get and Set Methods

    public int getScore() {
	return score;
    }

    public void setScore(int value) {
	score = value;
    }

    public String getName() {
	return name;
    }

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
	return this.viewDialog;
    }

    public void setViewDialog(boolean value) {
	this.viewDialog = value;
    }

    public int getNumAction() {
	return numAction;
    }

    public void setNumAction(int value) {
	numAction = value;
    }

    /**
     * @return the lastMessageCode
     */
    public String getLastMessageCode() {
	return lastMessageCode;
    }

    /**
     * @param lastMessageCode
     *            the lastMessageCode to set
     */
    public void setLastMessageCode(String lastMessageCode) {
	this.lastMessageCode = lastMessageCode;
    }

    /**
     * @return the lastCrossMarketingCode
     */
    public String getLastCrossMarketingCode() {
	return lastCrossMarketingCode;
    }

    /**
     * @param lastCrossMarketingCode
     *            the lastCrossMarketingCode to set
     */
    public void setLastCrossMarketingCode(String lastCrossMarketingCode) {
	this.lastCrossMarketingCode = lastCrossMarketingCode;
    }

    /**
     * @return the counter
     */
    public int getCrossMarketingCounter() {
	return crossMarketingCounter;
    }

    /**
     * @param counter
     *            the counter to set
     */
    public void setCrossMarketingCounter(int counter) {
	this.crossMarketingCounter = counter;
    }

    /**
     * @return the random
     */
    public boolean isRandom() {
	return random;
    }

    /**
     * @param random
     *            the random to set
     */
    public void setRandom(boolean random) {
	this.random = random;
    }

    public Date getLastAccessSolutionDate() {
	return lastAccessSolutionDate;
    }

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

    /**
     * @return the instructions
     */
    public boolean getInstructions() {
	return instructions;
    }

    /**
     * @param instructions
     *            the instructions to set
     */
    public void setInstructions(boolean instructions) {
	this.instructions = instructions;
    }

}
