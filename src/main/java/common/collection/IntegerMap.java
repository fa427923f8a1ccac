package common.collection;

import androidx.collection.ArrayMap;

/**
 * A small map keyed by integers (list positions), kept in key order; callers also hold it as the
 * ArrayMap it is.
 */
public class IntegerMap<K, V> extends ArrayMap<K, V> {
}
