package com.elnoren.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache holding at most maxSize entries; when full, the least recently used entry goes.
 */
public class LRUCache<K, V> {

    private final LinkedHashMap<K, V> map;

    public LRUCache(final int maxSize) {
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(K key) {
        return map.remove(key);
    }
}
