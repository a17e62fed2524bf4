/*
 * Keeps one process-wide CrossPromotionData in memory and stores it with Java serialization in a
 * private app file named by Constants.FILENAMECP. Load and save both open that file through the
 * held context, so the Context-taking getInstance must run first. Loading replaces the held data;
 * saving writes whatever is held, null included.
 */
package com.melberen.helpout.resources;

import android.content.Context;

import com.melberen.helpout.utility.CrossPromotionData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class CrossPromotionDataManager {
	private Context context;
	
	private CrossPromotionData crossPromotionData;

	private CrossPromotionDataManager() {

	}

	public static CrossPromotionDataManager getInstance(Context context) {
		CrossPromotionDataManager manager = CrossPromotionDataManagerHolder.INSTANCE;
		// Each call overwrites the shared context, so file access uses the Context from the most
		// recent caller.
		manager.context = context;
		return manager;
	}
	
	/**
	 * Until a Context has been set, context is null and loading or saving throws
	 * NullPointerException.
	 */
	public static CrossPromotionDataManager getInstance() {
		return CrossPromotionDataManagerHolder.INSTANCE;
	}

	/**
	 * Throws FileNotFoundException if nothing has been saved yet.
	 */
	public void loadFromStorage() throws IOException, ClassNotFoundException {
		Object data;
		try (FileInputStream fis = context.openFileInput(Constants.FILENAMECP);
				ObjectInputStream is = new ObjectInputStream(fis)) {
			data = is.readObject();
		}

		// The cast runs after the streams close; an object of another type throws
		// ClassCastException and keeps the previous data.
		crossPromotionData = (CrossPromotionData) data;
	}

	public synchronized void saveToStorage() throws IOException {
		// MODE_PRIVATE overwrites any earlier contents instead of appending.
		try (FileOutputStream fos = context.openFileOutput(Constants.FILENAMECP,
				Context.MODE_PRIVATE);
				ObjectOutput out = new ObjectOutputStream(fos)) {
			out.writeObject(crossPromotionData);
		}
	}

	/**
	 * @return the crossPromotionData
	 */
	public CrossPromotionData getCrossPromotionData() {
		return crossPromotionData;
	}

	/**
	 * @param crossPromotionData
	 *            the crossPromotionData to set
	 */
	public void setCrossPromotionData(CrossPromotionData crossPromotionData) {
		this.crossPromotionData = crossPromotionData;
	}

	private static class CrossPromotionDataManagerHolder {
		private static final CrossPromotionDataManager INSTANCE = new CrossPromotionDataManager();
	}
}
