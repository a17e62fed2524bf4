/*
 * Holds process-wide, time-limited caches: a keyed bitmap cache for the more-games type and one
 * list of MoreGame items. Bitmap entries expire after CACHE_TIME_LIMIT milliseconds and are
 * evicted oldest-first once the per-type limit is passed, with each removed bitmap recycled. Reads
 * move a live entry to the newest end, so eviction follows least-recent use. Public methods are
 * synchronized on the singleton, so the private helpers always run under that lock.
 */
package com.melberen.helpout.resources;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class CacheManager {
	private CacheManager() {}
	
	/*-----------------------
	| Inner class CacheManagerHolder
	|------------------------*/
	private static class CacheManagerHolder {
        /**
         * The holder class is initialised only on the first getInstance call, and the JVM's class
         * initialisation makes that creation happen once.
         */
        private static final CacheManager INSTANCE = new CacheManager();
    }
	
	public static CacheManager getInstance() {
        return CacheManagerHolder.INSTANCE;
    }
	
	/*-----------------------
	| Inner class CacheEntry
	|------------------------*/
	private class CacheEntry {
		
		public CacheEntry(IdBitmap obj, long timestamp) {
			this.obj = obj;
			this.timestamp = timestamp;
		}
		
		public IdBitmap obj;
		public long timestamp;
	}
	
	/*-----------------------
	| Constants
	|------------------------*/
	private final long CACHE_TIME_LIMIT = 600000l;//10 minuti in ms
	
	/**
	 * Indexed by cacheType minus one, so MOREGAMES_CACHE_TYPE 3 reads index 2, a limit of 8
	 * entries.
	 */
	private final int[] CACHE_ENTRY_LIMIT = {8, 2, 8};
	
	public static final int MOREGAMES_CACHE_TYPE = 3;
	
	/*-----------------------
	| Members
	|------------------------*/
	private LinkedHashMap<String, CacheEntry>  moreGamesCache = new LinkedHashMap<String, CacheEntry> ();

	private Vector<MoreGame> moreGames;
	private long moreGamesTime;
	
	/*-----------------------
	| Methods
	|------------------------*/
	public synchronized IdBitmap getEntry(int cacheType, String key) {
		if (cacheType == MOREGAMES_CACHE_TYPE) {
			return getEntry(moreGamesCache, key);
		}
		return null;
	}
	
	public synchronized void putEntry(int cacheType, String key, IdBitmap bitmap) {
		LinkedHashMap<String, CacheEntry> targetMap = null;
		if (cacheType == MOREGAMES_CACHE_TYPE) {
			targetMap = moreGamesCache;
		}
		
		if (targetMap != null) {
			putEntry(targetMap, key, bitmap);
		}
	}
	
	private void cleanOlds(LinkedHashMap<String, CacheEntry> cache) {
		int limit = 0;
		if (cache == moreGamesCache) {
			limit = CACHE_ENTRY_LIMIT[MOREGAMES_CACHE_TYPE - 1];
		}
		
		// A LinkedHashMap iterates in insertion order, so the first key is the oldest; for
		// example, a ninth put removes the earliest key.
		while (cache.size() > limit) {
			Iterator<String> iter = cache.keySet().iterator();
			if (iter.hasNext()) {
				String key = iter.next();
				if (cache.get(key) != null) {
					cache.get(key).obj.recycle();
				}
				
				cache.remove(key);
			}
		}
	}
	
	private void putEntry(LinkedHashMap<String, CacheEntry> cache, String key, IdBitmap bitmap) {
		// An existing key is left untouched, keeping its old timestamp; the new bitmap is not
		// stored.
		if (!cache.containsKey(key)) {
			cache.put(key, new CacheEntry(bitmap, Calendar.getInstance().getTimeInMillis()));
			cleanOlds(cache);
		}
	}
	
	public synchronized Vector<MoreGame> getMoreGames() {
		if (moreGames != null) {
			// A stale list is cleared and null returned, so callers must reload and call
			// putMoreGames.
			if (Calendar.getInstance().getTimeInMillis() - moreGamesTime < CACHE_TIME_LIMIT) {
				return moreGames;
			}
		}
		moreGames = null;
		return null;
	}
	
	public synchronized void putMoreGames(Vector<MoreGame> moreGames) {
		moreGamesTime = Calendar.getInstance().getTimeInMillis();
		this.moreGames = moreGames;
	}
	
	public synchronized void clearMoreGames() {
		moreGames = null;
	}
	
	public synchronized void clearAll() {
		moreGamesCache.clear();
		
		moreGames = null;
		System.gc();
	}
	
	private IdBitmap getEntry(LinkedHashMap<String, CacheEntry> cache, String key) {
		if (cache.containsKey(key)) {
			CacheEntry entry = cache.get(key);
			// An entry stored at time 0 is served until 599999 ms; from 600000 ms it is recycled
			// and removed.
			if (Calendar.getInstance().getTimeInMillis() - entry.timestamp < CACHE_TIME_LIMIT) {
				//First remove and then insert to get most recent elements on top
				cache.remove(key);
				cache.put(key, entry);
				return entry.obj;
			} else {
				if (cache.get(key) != null) {
					cache.get(key).obj.recycle();
				}
				cache.remove(key);//Old item, remove it
			}
		}
		
		return null;
	}
}
