/*
 * Keeps one in-memory User record for the app, loads it from a private file and saves it back with
 * Java serialization, and exposes its fields through pass-through getters and setters. Callers get
 * the shared instance with getInstance(Context) before loading or saving, because both open the
 * file through the stored context. Loading accepts the current User form or one of three older
 * forms, and copies older data into the current record. If a stored file exists but cannot be read
 * or converted, saving is refused so that file is not overwritten.
 */
package com.melberen.helpout.resources;

import android.content.Context;

import com.melberen.helpout.resources.v4.User;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Date;

public class UserManager {

  /**
   * This is the current-format record that every delegate reads and writes. A load of a
   * current-format file replaces it, while older data is copied into it.
   */
  private User user;
  /**
   * Each call to getInstance(Context) replaces this value. Loading and saving need it set first,
   * since they open files through it.
   */
  private Context context;
  // True while a stored user exists that could not be read: it is not saved over
  private boolean unreadable = false;

  /**
   * The manager starts from an empty current-format User, so the delegates work before any file is
   * loaded.
   */
  private UserManager () {
    user = new User ();
  }

  /**
   * The nested holder creates the single instance on first use of getInstance, and class
   * initialization makes that creation happen once.
   */
  private static class UserManagerHolder {
    private final static UserManager INSTANCE = new UserManager ();
  }
  
  public static UserManager getInstance (Context ctx) { 
    UserManager um = UserManagerHolder.INSTANCE; 
    um.context = ctx;
    return um;
  }
  
  public static UserManager getInstance () { 
    return UserManagerHolder.INSTANCE;
  }

  public void loadUserFromStorage () throws IOException, ClassNotFoundException {
    // The flag is raised only when the file exists. If the file is missing, openFileInput throws
    // FileNotFoundException with the flag still false, so a later save may create the file. The
    // flag is cleared only at the end, so any read or cast failure leaves saving blocked.
    unreadable = context.getFileStreamPath(Constants.USER_FILENAME_V1).exists();
    Object obj;
    try (FileInputStream fis = context.openFileInput(Constants.USER_FILENAME_V1);
        ObjectInputStream ois = new ObjectInputStream(fis)) {
      obj = ois.readObject();
    }
    // the stored object may come from an older version of the User class
    try {
      // Casts are tried for the current form first, then v1, v2 and v3, each failed cast falling
      // through to the next. If the object is none of these, the last ClassCastException leaves
      // the method.
      user = (User) obj;
    } catch (ClassCastException ex1) {
      try {
        convertV1toV4((com.melberen.helpout.resources.v1.User) obj);
      } catch (ClassCastException ex2) {
        try {
          convertV2toV4((com.melberen.helpout.resources.v2.User) obj);
        } catch (ClassCastException ex3) {
          convertV3toV4((com.melberen.helpout.resources.v3.User) obj);
        }
      }
    }
    unreadable = false;
  }

  /**
   * Merges a v1 record into the current user, covering 11 level sets, 8 skins and 43 awards. Only
   * nonzero level scores and true flags are copied, so existing entries in the current user stay
   * where the old value is zero or false.
   */
  private void convertV1toV4 (com.melberen.helpout.resources.v1.User old) {
    for (short i = 0; i < 11; i++) {
      // The number of levels in each set comes from DataManager's current tables, not from the old
      // record.
      for (int j = 0; j < DataManager.getInstance().getNMaxLevels(i); j++) {
        if (old.getLevelCompleted(i, j) > 0)	
          user.setLevelCompleted(i, j, old.getLevelCompleted(i, j));
      }
    }

    // Scalar fields are copied as they are, replacing whatever the current user held.
    user.setScore(old.getScore());
    user.setName(old.getName());
    user.setRandom(old.isRandom());
    user.setLastSkinSelected(old.getLastSkinSelected());
    user.setLastLevelSet(old.getLastLevelSet());
    user.setLastLevel(old.getLastLevel());

    for (int i = 0; i < 8; i++) {
      if (old.getAvailableSkinsAt(i))
        user.setAvailableSkinsAt(i);
    }

    for (int i = 0; i < 43; i++) {
      if (old.getAwardsAchievedAt(i)) {
        // Awards 0-2 belong to set 0, and later awards come in groups of four per set. Index 3
        // gives 0/4+1 = 1, index 6 gives 1, index 7 gives 2, and the last v1 index, 42, gives
        // 39/4+1 = 10, which is the last of the 11 sets read above.
        int aux = ((i < 3) ? 0 : 
          (i - 3) / 4 + 1);
        user.setAwardAchievedAt(i, aux);
      }
    }

    user.setViewDialog(old.getViewDialog());
    user.setNumAction(old.getNumAction());
    user.setLastMessageCode(old.getLastMessageCode());
    user.setLastCrossMarketingCode(old.getLastCrossMarketingCode());
    user.setCrossMarketingCounter(old.getCrossMarketingCounter());	
    user.setLastAccessSolutionDate(old.getLastAccessSolutionDate());
    user.setLastAccessDate(old.getLastAccessDate());
    user.setDaysOfUnblocking(old.getDaysOfUnblocking());	
    user.setInstructions(old.getInstructions());
  }

  /**
   * Performs the same merge as convertV1toV4 for v2 records, with 13 level sets, 9 skins and 51
   * awards. The last award index, 50, maps to 47/4+1 = 12, the thirteenth set.
   */
  private void convertV2toV4 (com.melberen.helpout.resources.v2.User old) {
    for (short i = 0; i < 13; i++) {
      for (int j = 0; j < DataManager.getInstance().getNMaxLevels(i); j++) {
        if (old.getLevelCompleted(i, j) > 0) 
          user.setLevelCompleted(i, j, old.getLevelCompleted(i, j));
      }
    }

    user.setScore(old.getScore());
    user.setName(old.getName());
    user.setRandom(old.isRandom());
    user.setLastSkinSelected(old.getLastSkinSelected());
    user.setLastLevelSet(old.getLastLevelSet());
    user.setLastLevel(old.getLastLevel());

    for (int i = 0; i < 9; i++) {
      if (old.getAvailableSkinsAt(i)) 
        user.setAvailableSkinsAt(i);
    }

    for (int i = 0; i < 51; i++) {
      if (old.getAwardsAchievedAt(i)) {
        int aux = ((i < 3) ? 0 : 
          (i - 3) / 4 + 1);
        user.setAwardAchievedAt(i, aux);
      }
    }

    user.setViewDialog(old.getViewDialog());
    user.setNumAction(old.getNumAction());
    user.setLastMessageCode(old.getLastMessageCode());
    user.setLastCrossMarketingCode(old.getLastCrossMarketingCode());
    user.setCrossMarketingCounter(old.getCrossMarketingCounter());	
    user.setLastAccessSolutionDate(old.getLastAccessSolutionDate());
    user.setLastAccessDate(old.getLastAccessDate());
    user.setDaysOfUnblocking(old.getDaysOfUnblocking());	
    user.setInstructions(old.getInstructions());
  }

  /**
   * Performs the same merge for v3 records, with 14 level sets, 9 skins and 55 awards. The last
   * award index, 54, maps to 51/4+1 = 13, the fourteenth set.
   */
  private void convertV3toV4 (com.melberen.helpout.resources.v3.User old) {
    for (short i = 0; i < 14; i++) {
      for (int j = 0; j < DataManager.getInstance().getNMaxLevels(i); j++) {
        if (old.getLevelCompleted(i, j) > 0) 
          user.setLevelCompleted(i, j, old.getLevelCompleted(i, j));
      }
    }

    user.setScore(old.getScore());
    user.setName(old.getName());
    user.setRandom(old.isRandom());
    user.setLastSkinSelected(old.getLastSkinSelected());
    user.setLastLevelSet(old.getLastLevelSet());
    user.setLastLevel(old.getLastLevel());

    for (int i = 0; i < 9; i++) {
      if (old.getAvailableSkinsAt(i)) 
        user.setAvailableSkinsAt(i);
    }

    for (int i = 0; i < 55; i++) {
      if (old.getAwardsAchievedAt(i)) {
        int aux = ((i < 3) ? 0 : 
          (i - 3) / 4 + 1);
        user.setAwardAchievedAt(i, aux);
      }
    }

    user.setViewDialog(old.getViewDialog());
    user.setNumAction(old.getNumAction());
    user.setLastMessageCode(old.getLastMessageCode());
    user.setLastCrossMarketingCode(old.getLastCrossMarketingCode());
    user.setCrossMarketingCounter(old.getCrossMarketingCounter());	
    user.setLastAccessSolutionDate(old.getLastAccessSolutionDate());
    user.setLastAccessDate(old.getLastAccessDate());
    user.setDaysOfUnblocking(old.getDaysOfUnblocking());	
    user.setInstructions(old.getInstructions());
  }

  public void saveUserToStorage() throws IOException {
    // Writing is refused while a stored file exists that the last load could not read or convert,
    // so that file stays in place for a later attempt.
    if (unreadable)
      throw new IOException("the stored user could not be read and is kept");
    // MODE_PRIVATE replaces any existing file, and the record is always written in the current
    // form. After a converted load, the next save therefore stores the upgraded user.
    try (FileOutputStream fos = context.openFileOutput(Constants.USER_FILENAME_V1, Context.MODE_PRIVATE);
        ObjectOutput oos = new ObjectOutputStream(fos)) {
      oos.writeObject(user);
    }
  }
    
  //
  // User delegates
  //
  public int getNAchievedLevels(int levelSet) { return user.getNAchievedLevels(levelSet); }
  /**
   * The delegates act on whichever User object is current at the time of the call, so a load that
   * replaces it takes effect for them at once. Changes reach the file only through
   * saveUserToStorage.
   */
  public int getNAwardsAchieved() { return user.getNAwardsAchieved(); }
  public short getLastSkinSelected() { return user.getLastSkinSelected(); }
  public void setLastSkinSelected(short lastSkinSelected) { 
    user.setLastSkinSelected(lastSkinSelected); 
  }
  public void setLevelCompleted(short levelSet, int level, short points) { 
    user.setLevelCompleted(levelSet, level, points); 
  }
  public short getLevelCompleted(short levelSet, int level) { 
    return user.getLevelCompleted(levelSet, level); 
  }
  public void setAwardAchievedAt(int awardIndex, int levelSet) { 
    user.setAwardAchievedAt(awardIndex, levelSet); 
  }
  public short getAwardsAchievedPerSet(int levelSet) { 
    return user.getAwardsAchievedPerSet(levelSet); 
  }
  public int getScore() { 
    return user.getScore(); 
  }
  public void setScore(int score) { 
    user.setScore(score); 
  }
  public String getName() { 
    return user.getName(); 
  }
  public void setName(String name) { 
    user.setName(name); 
  }
  public boolean getAwardsAchievedAt(int awardIndex) { 
    return user.getAwardsAchievedAt(awardIndex); 
  }
  public void setAvailableSkinsAt(int index) {
    user.setAvailableSkinsAt(index);
  }
  public boolean getAvailableSkinsAt(int index) {
    return user.getAvailableSkinsAt(index);
  }
  public short getLastLevelSet() {
    return user.getLastLevelSet();
  }
  public void setLastLevelSet(short lastLevelSet) {
    user.setLastLevelSet(lastLevelSet);
  }
  public int getLastLevel() {
    return user.getLastLevel();
  }
  public void setLastLevel(int lastLevel) {
    user.setLastLevel(lastLevel);
  }
  public boolean getViewDialog() {
    return user.getViewDialog();
  }
  public void setViewDialog(boolean viewDialog) {
    user.setViewDialog(viewDialog);
  }
  public int getNumAction() {
    return user.getNumAction();
  }
  public void setNumAction(int numAction) {
    user.setNumAction(numAction);
  }
  public String getLastMessageCode() {
    return user.getLastMessageCode();
  }
  public void setLastMessageCode(String lastMessageCode) {
    user.setLastMessageCode(lastMessageCode);
  }
  public String getLastCrossMarketingCode() {
    return user.getLastCrossMarketingCode();
  }
  public void setLastCrossMarketingCode(String lastCrossMarketingCode) {
    user.setLastCrossMarketingCode(lastCrossMarketingCode);
  }
  public int getCrossMarketingCounter() {
    return user.getCrossMarketingCounter();
  }
  public void setCrossMarketingCounter(int crossMarketingCounter) {
    user.setCrossMarketingCounter(crossMarketingCounter);
  }
  public boolean isRandom() {
    return user.isRandom();
  }
  public void setRandom(boolean random) {
    user.setRandom(random);
  }
  public Date getLastAccessSolutionDate() {
    return user.getLastAccessSolutionDate();
  }
  public void setLastAccessSolutionDate(Date lastAccessSolutionDate) {
    user.setLastAccessSolutionDate(lastAccessSolutionDate);
  }
  public Date getLastAccessDate() {
    return user.getLastAccessDate();
  }
  public void setLastAccessDate(Date lastAccessDate) {
    user.setLastAccessDate(lastAccessDate);
  }
  public int getDaysOfUnblocking() {
    return user.getDaysOfUnblocking();
  }
  public void setDaysOfUnblocking(int daysOfUnblocking) {
    user.setDaysOfUnblocking(daysOfUnblocking);
  }
  public boolean getInstructions() {
    return user.getInstructions();
  }
  public void setInstructions(boolean instructions) {
    user.setInstructions(instructions);
  }

} //fine della classe UserManager
