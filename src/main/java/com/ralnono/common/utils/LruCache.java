package com.ralnono.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple LRU cache based on LinkedHashMap
 * 
 * @param <K> : generic type for key
 * @param <V> : generic type for value
 */
public class LruCache<K, V> 
{
	/**
	 * Load factor of the backing map
	 */
	private final static float LOAD_FACTOR = 0.75f;
	
	/**
	 * Max size of this cache
	 */
	private int maxSize;
	
	/**
	 * LinkedHashMap that reorder object on access
	 */
	protected LinkedHashMap<K, V> map;
	
	/**
	 * Constructor of a new LruCache
	 * @param maxSize : the max size of this cache. The size is number of element, not memory size.
	 */
	public LruCache(final int maxSize)
	{
		// With maxSize 100, capacity is ceil(133.3) + 1 = 135. 135 × 0.75 ≈ 101 holds the extra
		// entry that exists briefly before eviction, so the map never grows.
		this.maxSize = maxSize;
		//Capacity is deduced according to the max size, required size and load factor
		final int capacity = (int)Math.ceil(maxSize / LOAD_FACTOR) + 1;
		//LinkedHashMap with access ordering
		map = new LinkedHashMap<K, V>(capacity, LOAD_FACTOR, true)
		{
			private static final long serialVersionUID = 1L;

			@Override 
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
			{
				// Runs after each put and removes at most one entry. The hook runs before the
				// removal, on the putting thread, with the cache lock held.
				final boolean evict = size() > LruCache.this.maxSize;
				if (evict)
					onEntryEvicted(eldest);
				return evict;
			}
		};
	}

	/**
	 * Called when an item is evicted from this cache
	 * @param evicted : the evicted entry from the cache
	 */
	protected void onEntryEvicted(Map.Entry<K, V> evicted)
	{
		//Nothing, just an empty point to override
	}
	
	/**
	 * Accessor in the cache
	 * @param key : the key of the object to look for
	 * @return The object corresponding to the key, null if not found
	 */
	public synchronized V get(final K key)
	{
		// Synchronized even for reads, because an access-ordered get reorders the map.
		return map.get(key);
	}
	
	/**
	 * Methods to push an element in the cache
	 * @param key : the key of the new object
	 * @param value : the new object's reference
	 */
	public synchronized void put(K key, V value)
	{
		map.put(key, value);
	}
	
	/**
	 * Cleanup method
	 */
	public synchronized void clear()
	{
		map.clear();
	}
	
	/**
	 * Size accessor
	 * @return The current size of the cache
	 */
	public synchronized int size2()
	{
		return map.size();
	}

	/**
	 * Returns a snapshot copy of all entries.
	 * @return an iterable value of all entries.
	 */
	public synchronized Collection<Map.Entry<K, V>> entries()
	{
		// The list is copied under the lock, so callers can iterate it without holding the lock.
		// Order runs from least to most recently used.
		return new ArrayList<Map.Entry<K, V>>(map.entrySet());
	}
}
