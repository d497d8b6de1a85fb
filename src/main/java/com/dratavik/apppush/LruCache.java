/*
 * Backs the cache with an access-ordered LinkedHashMap whose removeEldestEntry hook enforces the
 * bound after each put; get and put are synchronized on the cache.
 */
package com.dratavik.apppush;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most max values, dropping the least recently used; each dropped value goes to the
 * weak-remove listener.
 */
public class LruCache<K, V> {

    public interface OnWeakRemoveListener {
        void onWeakRemove(Object oldValue);
    }

    private final LinkedHashMap<K, V> mMap;
    private OnWeakRemoveListener mListener;

    public LruCache(final int max) {
        // True selects access order, so a get also refreshes an entry.
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // With max 2, putting a and b, reading a, then putting c gives size 3, so b, now
                // eldest, is removed and handed to the listener.
                if (size() <= max) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onWeakRemove(eldest.getValue());
                }
                return true;
            }
        };
    }

    public void setWeakRemoveListener(OnWeakRemoveListener listener) {
        mListener = listener;
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }
}
