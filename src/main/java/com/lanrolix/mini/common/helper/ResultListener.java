/*
 * Single-method callback that reports a result as an action id plus an untyped object.
 */
package com.lanrolix.mini.common.helper;

public interface ResultListener {
    public void onResult(int actionId, Object object);
}
