package com.cydedex.manager;

/**
 * Base of the managers that do their work off the main thread and answer on it.
 */
public abstract class BaseManager {

    public interface SnapshotSaveCallback<T> {
        void onResult(int res, T item);
    }
}
