package com.cydedex.net.callback;

import java.util.List;

/**
 * The answer of a cloud request that returns a list: its result code and the items (empty on
 * failure).
 */
public interface ListCallback<T> {

    void onResult(int result, List<T> items);
}
