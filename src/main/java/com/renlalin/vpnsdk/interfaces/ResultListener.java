/*
 * Bare success or failure callback, with no data either way.
 */
package com.renlalin.vpnsdk.interfaces;

public interface ResultListener {
    void onSuccess();

    void onFailed();
}
