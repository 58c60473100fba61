/*
 * Callback for adding a client: plain success, or an error string.
 */
package com.renlalin.vpnsdk.interfaces;

public interface AddClientListener {
    void onSuccess();

    void onFailed(String error);
}
