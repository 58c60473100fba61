/*
 * Bandwidth callback: a string on success, no data on failure.
 */
package com.renlalin.vpnsdk.interfaces;

public interface BandwidthListener {
    void onSuccess(String bandwidth);

    void onFailed();
}
