/*
 * Callback for an adblock request: a string result, or an error string.
 */
package com.renlalin.vpnsdk.interfaces;

public interface AdblockListener {
    void onSuccess(String adblock);

    void onFailed(String error);
}
