/*
 * Declares a sorted-map contract that adds lookups relative to a given key, first and last entry
 * access and removal, reversed views, and range views with per-bound inclusive flags, all
 * returning this same interface so that navigation can be chained. Key views are typed as
 * MyNavigableSet.
 */
package com.veldalia.utils;

import java.util.Map;
import java.util.SortedMap;

/**
 * 这是个假的NavigableMap
 */
public interface MyNavigableMap<K, V> extends SortedMap<K, V> {
    Map.Entry<K, V> lowerEntry(K key);

    K lowerKey(K key);

    Map.Entry<K, V> floorEntry(K key);

    K floorKey(K key);

    Map.Entry<K, V> ceilingEntry(K key);

    K ceilingKey(K key);

    Map.Entry<K, V> higherEntry(K key);

    K higherKey(K key);

    Map.Entry<K, V> firstEntry();

    Map.Entry<K, V> lastEntry();

    Map.Entry<K, V> pollFirstEntry();

    Map.Entry<K, V> pollLastEntry();

    MyNavigableMap<K, V> descendingMap();

    MyNavigableSet<K> navigableKeySet();

    MyNavigableSet<K> descendingKeySet();

    MyNavigableMap<K, V> subMap(K fromKey, boolean fromInclusive, K toKey, boolean toInclusive);

    MyNavigableMap<K, V> headMap(K toKey, boolean inclusive);

    MyNavigableMap<K, V> tailMap(K fromKey, boolean inclusive);

    /**
     * These two-argument range overrides keep the plain SortedMap return type, so callers get the
     * extra navigation methods only from the boolean-flag overloads above.
     */
    @Override
    SortedMap<K, V> subMap(K fromKey, K toKey);

    @Override
    SortedMap<K, V> headMap(K toKey);

    @Override
    SortedMap<K, V> tailMap(K fromKey);
}
